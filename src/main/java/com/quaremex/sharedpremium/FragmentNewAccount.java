/*
 * Builds a sign-up form, but only when GlobalFunction.isOnline reports a connection; otherwise it
 * shows an offline notice instead. Tapping Sign Up reads the five fields into the fragment's
 * String fields and checks that all are filled, that both passwords match and that the email
 * matches Patterns.EMAIL_ADDRESS. It then replaces each value with the hex form of its
 * B0t1j0MCrypt encryption and starts Signup4shared. That task posts the encoded values and, when
 * the JSON reply's "error" is not "true", opens FragmentLogin with the plain email kept in
 * emailsource.
 */
package com.quaremex.sharedpremium;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentNewAccount extends Fragment {

	private View rootView;
	public FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private EditText edittext_newemail, edittext_firstname, edittext_lastname, edittext_newpassword, edittext_confirmpassword;
	private Button button_signup;
	/**
	 * These start empty and are overwritten on each Sign Up tap. After validation they hold
	 * hex-encoded encrypted text, which Signup4shared reads from its background thread, while
	 * emailsource keeps the plain email for the login screen.
	 */
	protected String newemail = "", emailsource, newpassword = "", confirmpassword = "", firstname = "", lastname = "";
	private TextView txtshowpassword, info;
	private CheckBox showpassword;
	/**
	 * Sent as the User-Agent header of the sign-up request.
	 */
	private String ua = "Mozilla/5.0 (Linux; Android 5.0; SAMSUNG SM-G900H Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) SampleAppNetwork/2.1 Chrome/34.0.1847.76 Mobile Safari/537.36";
	private CircularProgressView progress;
	private GoogleLib googlelib;
	/**
	 * One instance per fragment, used for all five field encryptions.
	 */
	B0t1j0MCrypt mcrypt = new B0t1j0MCrypt();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_newaccount, container, false);
		setHasOptionsMenu(true);

		fragmentManager = getFragmentManager();

		// Every control starts hidden, so nothing editable appears until the connectivity check
		// below picks a branch.
		info = (TextView) rootView.findViewById(R.id.info);
		info.setVisibility(View.GONE);
                
                // This is the activity's shared spinner from Main rather than one in this layout,
                // so hiding it here resets it for every screen that uses it.
                progress = Main.progressView;
                progress.setVisibility(View.GONE);

		edittext_newemail = (EditText) rootView.findViewById(R.id.newemail);
		edittext_newemail.setVisibility(View.GONE);

		edittext_newpassword = (EditText) rootView.findViewById(R.id.newpassword);
		edittext_newpassword.setVisibility(View.GONE);

		edittext_confirmpassword = (EditText) rootView.findViewById(R.id.confirmpassword);
		edittext_confirmpassword.setVisibility(View.GONE);

		edittext_firstname = (EditText) rootView.findViewById(R.id.firstname);
		edittext_firstname.setVisibility(View.GONE);

		edittext_lastname = (EditText) rootView.findViewById(R.id.lastname);
		edittext_lastname.setVisibility(View.GONE);

		button_signup = (Button) rootView.findViewById(R.id.signup);
		button_signup.setVisibility(View.GONE);

		txtshowpassword = (TextView) rootView.findViewById(R.id.txtshowpassword);
		txtshowpassword.setVisibility(View.GONE);

		showpassword = (CheckBox) rootView.findViewById(R.id.showpassword);
		showpassword.setVisibility(View.GONE);

		// In the offline branch only the info text becomes visible and no click listeners are
		// attached, so the form cannot be submitted.
		if (!GlobalFunction.isOnline(getActivity())) {
			String textinfo = "Ops... It looks like you do not have an internet connection.\nPlease check your internet connection";
			info.setVisibility(View.VISIBLE);
			info.setText(textinfo);
		} else {
                        // Main.googlelib must already be set, because it is dereferenced at once
                        // before the form is revealed.
                        googlelib = Main.googlelib;
                        googlelib.analistycs();
                        googlelib.displayInterstitial();
                        
			edittext_newemail.setVisibility(View.VISIBLE);
			edittext_newemail.setHint("Email");

			edittext_newpassword.setVisibility(View.VISIBLE);
			edittext_newpassword.setHint("Password");

			edittext_confirmpassword.setVisibility(View.VISIBLE);
			edittext_confirmpassword.setHint("Confirm Password");

			edittext_firstname.setVisibility(View.VISIBLE);
			edittext_firstname.setHint("First Name");

			edittext_lastname.setVisibility(View.VISIBLE);
			edittext_lastname.setHint("Last Name");

			txtshowpassword.setVisibility(View.VISIBLE);
			txtshowpassword.setText("Show Password");
			showpassword.setVisibility(View.VISIBLE);
			// Both password fields are toggled together: a null transformation shows plain text,
			// and a new PasswordTransformationMethod masks it again.
			showpassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (showpassword.isChecked()) {
						edittext_newpassword.setTransformationMethod(null);
						edittext_confirmpassword.setTransformationMethod(null);
					} else {
						edittext_newpassword.setTransformationMethod(new PasswordTransformationMethod());
						edittext_confirmpassword.setTransformationMethod(new PasswordTransformationMethod());
					}

				}
			});

			button_signup.setVisibility(View.VISIBLE);
			button_signup.setText("Sign Up");
			button_signup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GlobalFunction.HideKeyboard(getActivity(), v);
					// The fields are read fresh on every tap, so a retry after a failed check
					// works on the plain text rather than on values encrypted by an earlier tap.
					newemail = edittext_newemail.getText().toString();
					emailsource = newemail;
					newpassword = edittext_newpassword.getText().toString();
					confirmpassword = edittext_confirmpassword.getText().toString();
					firstname = edittext_firstname.getText().toString();
					lastname = edittext_lastname.getText().toString();

					// The checks run in order and only the first failing rule is reported; for
					// example, an empty last name together with mismatched passwords shows only
					// the fill-in message.
					if (newemail.isEmpty() || newpassword.isEmpty() || confirmpassword.isEmpty() || firstname.isEmpty() || lastname.isEmpty()) {
						Toast.makeText(getActivity(), "Email, Password, Confirm Password,  First Name, Last Name must be filled", Toast.LENGTH_LONG).show();
					} else if (!confirmpassword.equals(newpassword)) {
						Toast.makeText(getActivity(), "Password and Confirm Password must be the same", Toast.LENGTH_LONG).show();
					} else if (!isValidEmail(newemail)) {
						Toast.makeText(getActivity(), "Invalid Email Address", Toast.LENGTH_LONG).show();
					} else {
						try {
							// Each value is encrypted and then hex-encoded so it can travel as a
							// form parameter. If any encryption throws, the catch ends the tap
							// without sending a request, and fields already converted keep their
							// encrypted text until the next tap re-reads them.
							newemail = B0t1j0MCrypt.bytesToHex(mcrypt.encrypt(newemail));
							newpassword = B0t1j0MCrypt.bytesToHex(mcrypt.encrypt(newpassword));
							confirmpassword = B0t1j0MCrypt.bytesToHex(mcrypt.encrypt(confirmpassword));
							firstname = B0t1j0MCrypt.bytesToHex(mcrypt.encrypt(firstname));
							lastname = B0t1j0MCrypt.bytesToHex(mcrypt.encrypt(lastname));

							new Signup4shared().execute();
						} catch (Exception ex) {
						}
					}

				}
			});

		}

		return rootView;
	}

	public static final boolean isValidEmail(String target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Runs the sign-up POST off the UI thread. contents stays null if any step throws, and
	 * onPostExecute treats null as a failure.
	 */
	class Signup4shared extends AsyncTask<String, String, String> {
		private String contents = null;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the spinner is visible for the whole
			// request.
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				URL url = new URL("http://files-backend.example/premium/signup.php");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", ua);
				// The connection waits up to 15 s to connect and up to 10 s between reads before
				// throwing.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				// Uri.Builder URL-encodes the five parameters, and getEncodedQuery yields the body
				// as "username=...&password=...&..." with no leading "?".
				Uri.Builder builder = new Uri.Builder().appendQueryParameter("username", newemail).appendQueryParameter("password", newpassword).appendQueryParameter("confirmpass", confirmpassword).appendQueryParameter("firstname", firstname)
						.appendQueryParameter("lastname", lastname);
				String query = builder.build().getEncodedQuery();

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

				// The body is written and its stream closed before connect() and getInputStream;
				// reading the input stream is what completes the exchange and surfaces an HTTP
				// error as an exception.
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				// Each line is rejoined with a trailing "\n"; the JSON parser below ignores these
				// breaks.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();
				contents = sb.toString();

			} catch (Exception ex) {
			}

			return contents;
		}

		@Override
		protected void onPostExecute(String contentst) {
			progress.setVisibility(View.GONE);
			// getString requires both "error" and "msg", so a reply missing either throws
			// JSONException and lands in the catch. Any "error" value other than the exact string
			// "true" counts as success.
			if (contentst != null) {
				try {
					JSONObject jsonObj = new JSONObject(contentst);
					String error = jsonObj.getString("error");
					String msg = jsonObj.getString("msg");
					if (!"true".equals(error)) {
						Toast.makeText(getActivity(), "Signup success, you can login now", Toast.LENGTH_LONG).show();
						Bundle BundleSource = new Bundle();
						// The login screen receives the plain email from emailsource, not the
						// encrypted newemail.
						BundleSource.putString("email", emailsource);
						FragmentLogin fragmentlogin = new FragmentLogin();
						fragmentlogin.setArguments(BundleSource);
						// Replaces the content of frame_container with the login screen and
						// records the step on the back stack, so Back returns to this form. The
						// four animations are, in order, enter, exit, pop-enter and pop-exit.
						fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.popup_show, R.anim.popup_hide);
						fragmentTransaction.replace(R.id.frame_container, fragmentlogin);
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					} else {
						// On failure the server's msg is shown as it arrives.
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A reply that is not JSON or lacks a key, like a null reply below, gets this
					// fixed toast instead of a server message.
					Toast.makeText(getActivity(), "Email, Password, Confirm Password,  First Name, Last Name must be filled", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), "Email, Password, Confirm Password,  First Name, Last Name must be filled", Toast.LENGTH_LONG).show();
			}

		}
	}
}
