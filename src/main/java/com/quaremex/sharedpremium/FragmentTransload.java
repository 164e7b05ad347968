/*
 * Lets the user submit a URL to a remote transload service and opens the resulting file in
 * FragmentViewFile. When online, the input and button appear, and the button is enabled only while
 * the text is longer than 10 characters. A click stores the text in urltransload and starts
 * Transload, which POSTs it as the form field "url". onPostExecute either shows the server's
 * message as HTML in info, or passes the returned "id" through mcrypt.decrypt. In that second case
 * it swaps a FragmentViewFile into frame_viewfile and hides frame_container in one back-stack
 * transaction.
 */
package com.quaremex.sharedpremium;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTransload extends Fragment {
	private View rootView;
	private CircularProgressView progress;
	private EditText texttransload;
	private Button buttontransload;
	private FragmentManager fragmentManager;
	private String ua = "Mozilla/5.0 (Linux; Android 5.0; SAMSUNG SM-G900H Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) SampleNetworkApp/2.1 Chrome/34.0.1847.76 Mobile Safari/537.36";
	/**
	 * Set on each click just before the task starts; doInBackground sends nothing while it is
	 * null.
	 */
	private String urltransload = null;
	B0t1j0MCrypt mcrypt = new B0t1j0MCrypt();
	private TextView info;
	private GoogleLib googlelib;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_transload, container, false);
		setHasOptionsMenu(true);
		fragmentManager  = getFragmentManager();
		String textinfo;
		info = (TextView)rootView.findViewById(R.id.info);
		progress = Main.progressView;
		progress.setVisibility(View.GONE);
		/**
		* Define layout for Transload url
		*/
		texttransload = (EditText)rootView.findViewById(R.id.texttransload);
		texttransload.setHint("URL 4shared Here");
		// The input and button stay hidden unless the connection check passes, leaving only the
		// info text offline.
		texttransload.setVisibility(View.GONE);
		buttontransload = (Button)rootView.findViewById(R.id.buttontransload);
		buttontransload.setText("TRANSLOAD");
		buttontransload.setVisibility(View.GONE);
		info.setText("You can transload url 4shared");
		/**
		* Checking Connection is available or not
		*/
		if(!GlobalFunction.isOnline(getActivity())) {
			textinfo = "Ops... It looks like you do not have an internet connection.\n"+
				"Please check your internet connection";
			info.setText(textinfo);
		} else {
			googlelib = Main.googlelib;
			googlelib.analistycs();
			googlelib.displayInterstitial();

			texttransload.setVisibility(View.VISIBLE);
			buttontransload.setVisibility(View.VISIBLE);
			// Starts disabled; afterTextChanged enables it once the text is long enough.
			buttontransload.setEnabled(false);
			texttransload.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Only the length is checked: 10 characters keep the button disabled, 11
					// enable it, whatever the text contains.
					if(s.length() > 10) {
						buttontransload.setEnabled(true);
					} else {
						buttontransload.setEnabled(false);
					}
				}
			});
			buttontransload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The keyboard is hidden before the request so the result area is not covered.
					GlobalFunction.HideKeyboard(getActivity(), v);
					// Read at click time, so each click sends the current text.
					urltransload = texttransload.getText().toString();
					new Transload().execute();
				}
			});
		}
		return rootView;
	}
	class Transload extends AsyncTask<String, String, String> {
		private String contents = null;
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... args) {
			// With no URL the task returns null, and the generic error text is shown.
			if(urltransload != null) {
				try {
					URL url = new URL("http://files.example/4sharedpremium/transload.php");
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setRequestProperty("User-Agent", ua);
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					Uri.Builder builder = new Uri.Builder()
						.appendQueryParameter("url", urltransload);
					// Percent-encoding keeps any "&" or "=" inside the submitted URL from
					// splitting the form field.
					String query = builder.build().getEncodedQuery();
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(query);
					writer.flush();
					writer.close();
					os.close();
					conn.connect();
					InputStream inst = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(inst,"iso-8859-1"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					inst.close();
					contents = sb.toString();
				} catch (MalformedURLException e) {

				} catch(IOException e) {

				}
			}
			// Only MalformedURLException and IOException are caught; both leave contents null.
			return contents;
		}
		@Override
		protected void onPostExecute(String contents) {
			progress.setVisibility(View.GONE);
			if(contents != null) {
				try {
					JSONObject jsonObj = new JSONObject(contents);
					String error = jsonObj.getString("error");
					String msg = jsonObj.getString("msg");
					// On a server error, msg is rendered as HTML and its links are made tappable.
					if("true".equals(error)) {
						info.setMovementMethod(LinkMovementMethod.getInstance());
						info.setText(Html.fromHtml(msg));
					} else {
						// The "id" key is required on the success path; without it the
						// JSONException branch shows the generic text.
						String fid = jsonObj.getString("id");
						try { 
							// The decrypted id is turned into a String and handed to
							// FragmentViewFile as its "fileid" argument.
							String id_decrypt = new String(mcrypt.decrypt(fid));
							Bundle BundleSource = new Bundle();
							BundleSource.putString("fileid", id_decrypt);
							FragmentViewFile fragment = new FragmentViewFile();
							fragment.setArguments(BundleSource);
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							Fragment countainer = fragmentManager.findFragmentById(R.id.frame_container);
							// The main container is hidden rather than removed, so popping this
							// transaction shows it again.
							fragmentTransaction.hide(countainer);
							Fragment viewfile = fragmentManager.findFragmentById(R.id.frame_viewfile);
							// Any fragment already in frame_viewfile is removed in the same
							// transaction before the new one is placed.
							if(viewfile != null) {
								fragmentTransaction.remove(viewfile);
							}
							// Enter, exit, pop-enter and pop-exit animations, in that order.
							fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter,
								R.anim.fragment_slide_right_exit,
								R.anim.popup_show,
								R.anim.popup_hide);
							fragmentTransaction.replace(R.id.frame_viewfile,fragment);
							// Back then undoes the hide and the replace together.
							fragmentTransaction.addToBackStack(null);
							fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							fragmentTransaction.commit();
						} catch(Exception e) {

						}	
					}
				} catch(JSONException e) {
						// Shown when the response is not valid JSON or lacks "error" or "msg".
						info.setText("Opss.. Look like something wrong\nPlease try again");
				}
			} else {
				// Shown when the request failed or no URL was set.
				info.setText("Opss.. Look like something wrong\nPlease try again");
			}
		}
	}
}
