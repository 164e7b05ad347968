/*
 * Login form for the My Files screen. It hides every control first, then shows either an offline
 * message or the form, depending on GlobalFunction.isOnline. When online it fires analytics and an
 * interstitial through the GoogleLib that Main keeps in a static field, and fills the email from
 * the "email" argument when one is given. The login button checks the input locally and stores the
 * email and password, each encrypted with B0t1j0MCrypt and hex-encoded, through ConfigDB. It then
 * replaces the container with Fragment_Listfileuser. No request leaves this class.
 */
package com.quaremex.sharedpremium;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class FragmentLogin extends Fragment {

	private View rootView;
	private FragmentManager fragmentManager;
	private EditText edittext_email, edittext_password;
	private Button button_login;
	private TextView txtshowpassword, info;
	private CheckBox showpassword;
	private CircularProgressView progress;
	private GoogleLib googlelib;
	B0t1j0MCrypt mcrypt = new B0t1j0MCrypt();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		setHasOptionsMenu(true);

		fragmentManager = getFragmentManager();

		info = (TextView) rootView.findViewById(R.id.info);
		// Every control starts hidden and only the online branch shows the form, so offline the
		// user sees just the info text.
		info.setVisibility(View.GONE);

		// Main.progressView is set in Main.onCreate, so this fragment relies on being hosted by
		// Main; here it only hides the shared spinner.
		progress = Main.progressView;
		progress.setVisibility(View.GONE);

		edittext_email = (EditText) rootView.findViewById(R.id.email);
		edittext_email.setVisibility(View.GONE);

		edittext_password = (EditText) rootView.findViewById(R.id.password);
		edittext_password.setVisibility(View.GONE);

		button_login = (Button) rootView.findViewById(R.id.login);
		button_login.setVisibility(View.GONE);

		txtshowpassword = (TextView) rootView.findViewById(R.id.txtshowpassword);
		txtshowpassword.setVisibility(View.GONE);

		showpassword = (CheckBox) rootView.findViewById(R.id.showpassword);
		showpassword.setVisibility(View.GONE);

		if (!GlobalFunction.isOnline(getActivity())) {
			String textinfo = "Ops... It looks like you do not have an internet connection.\nPlease check your internet connection";
			info.setVisibility(View.VISIBLE);
			info.setText(textinfo);
		} else {
			// Like progressView, googlelib is the instance Main created in its onCreate.
			googlelib = Main.googlelib;
			googlelib.analistycs();
			googlelib.displayInterstitial();

			edittext_email.setVisibility(View.VISIBLE);
			edittext_email.setHint("Email");
			// Arguments are optional; FragmentNewAccount's success path is where AccountJobsTest
			// sees the new email arrive here prefilled.
			if (getArguments() != null) {
				edittext_email.setText(getArguments().getString("email"));
			}

			edittext_password.setVisibility(View.VISIBLE);
			edittext_password.setHint("Password");

			txtshowpassword.setVisibility(View.VISIBLE);
			txtshowpassword.setText("Show Password");
			showpassword.setVisibility(View.VISIBLE);
			showpassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null transformation shows the password in clear text, and a new
					// PasswordTransformationMethod masks it again.
					if (showpassword.isChecked()) {
						edittext_password.setTransformationMethod(null);
					} else {
						edittext_password.setTransformationMethod(new PasswordTransformationMethod());
					}
				}
			});

			button_login.setVisibility(View.VISIBLE);
			button_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GlobalFunction.HideKeyboard(getActivity(), v);
					String email = edittext_email.getText().toString();
					String password = edittext_password.getText().toString();

					// The checks run in order, so empty fields are reported before a bad email
					// format, and only input passing both is stored.
					if (email.isEmpty() || password.isEmpty()) {
						Toast.makeText(getActivity(), "Email and Password must be filled", Toast.LENGTH_LONG).show();
					} else if (!FragmentNewAccount.isValidEmail(email)) {
						Toast.makeText(getActivity(), "Invalid Email Address", Toast.LENGTH_LONG).show();
					} else {
						try {
							// Both values are stored as hex of their cipher bytes, the form
							// B0t1j0MCrypt.decrypt reads back, as AccountJobsTest checks.
							new ConfigDB(getActivity()).update_usrpwd(
									B0t1j0MCrypt.bytesToHex(mcrypt.encrypt(email)),
									B0t1j0MCrypt.bytesToHex(mcrypt.encrypt(password)));

							// Added to the back stack so that Back returns from the file list to
							// this form.
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.popup_show, R.anim.popup_hide);
							fragmentTransaction.replace(R.id.frame_container, new Fragment_Listfileuser());
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.commit();
						} catch (Exception ex) {
						}
					}
				}
			});
		}

		return rootView;
	}
}
