/*
 * Fetches terms text from a remote service and shows it as HTML with clickable links. When online,
 * onCreateView triggers analytics and an interstitial through Main.googlelib and starts a TOS
 * task. Its background step does a GET and returns the body, or null on any exception.
 * onPostExecute then puts the "data" field into tostxt or shows an error message in info.
 */
package com.quaremex.sharedpremium;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTOS extends Fragment {
	private View rootView;
	private CircularProgressView progress;
	private TextView tostxt;
	private TextView info;
	private GoogleLib googlelib;
	private String ua = "Mozilla/5.0 (Linux; Android 5.0; SAMSUNG SM-G900H Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) SampleNetworkApp/2.1 Chrome/34.0.1847.76 Mobile Safari/537.36";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tos, container, false);
		setHasOptionsMenu(true);
		info = (TextView)rootView.findViewById(R.id.info);
		info.setVisibility(View.GONE);
		tostxt = (TextView)rootView.findViewById(R.id.tos);
		// Hidden until a response has arrived and is being parsed.
		tostxt.setVisibility(View.GONE);
		String textinfo;
		// Shared progress view owned by Main; only the running task makes it visible.
		progress = Main.progressView;
		progress.setVisibility(View.GONE);
		/**
		* Checking Connection is available or not
		*/
		if(!GlobalFunction.isOnline(getActivity())) {
			textinfo = "Ops... It looks like you do not have an internet connection.\n"+
				"Please check your internet connection";
			info.setVisibility(View.VISIBLE);
			info.setText(textinfo);
		} else {
			googlelib = Main.googlelib;
			googlelib.analistycs();
			googlelib.displayInterstitial();
			// The request is started only when a connection was detected; otherwise only the
			// offline message is shown.
			new TOS().execute();
		}
		return rootView;
	}
	class TOS extends AsyncTask<String, String, String> {
		private String contents = null;
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				URL url = new URL("http://files.example/4sharedpremium/tos.php");
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestProperty("User-Agent", ua);
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.connect();
				InputStream inst = conn.getInputStream();
				// The body is read as ISO-8859-1 and lines are rejoined with "\n", so JSON spread
				// over several lines still parses.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inst,"iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				inst.close();
				contents = sb.toString();
			} catch (Exception e) {
			}
			// Null here means the request or read failed; onPostExecute then shows the error text.
			return contents;
		}
		@Override
		protected void onPostExecute(String contents) {
			String data;
			progress.setVisibility(View.GONE);
			if(contents != null) {
				try {
					// Made visible before parsing, so on a JSONException the still-empty tostxt
					// and the info message are both visible.
					tostxt.setVisibility(View.VISIBLE);
					JSONObject jsonObj = new JSONObject(contents);
					// The "data" key is required; without it the JSONException branch runs.
					data = jsonObj.getString("data");
					// LinkMovementMethod makes the anchors produced by Html.fromHtml respond to
					// taps.
					tostxt.setMovementMethod(LinkMovementMethod.getInstance());
					tostxt.setText(Html.fromHtml(data));
				} catch (JSONException e) {
					info.setVisibility(View.VISIBLE);
					info.setText("Upss.. Look like something wrong\nPlaese try again");
				}
			} else {
				info.setVisibility(View.VISIBLE);
				info.setText("Upss.. Look like something wrong\nPlaese try again");
			}
		}
	}
}
