/*
 * Shows a list of files for the account stored in ConfigDB, fetched from a web service.
 * onCreateView hides the shared progress view, the info text and the list, then checks
 * connectivity. Offline, it shows a message and stops. Online, it logs an analytics screen view,
 * may show an interstitial ad, reads the stored username and password and starts a ListFileUser
 * task. That task POSTs the credentials and then, on the UI thread, shows the server's error
 * message, fills userlistitems and attaches a UserFileListAdapter, or on a network or JSON failure
 * offers a reload dialog that starts a fresh task.
 */
package com.quaremex.sharedpremium;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Listfileuser extends Fragment {
	
	private GoogleLib googlelib;
	private View rootView;
	/**
	 * Holds one map per file with keys id, fileid, link, name, size and ext; this same list object
	 * is handed to UserFileListAdapter.
	 */
	private ArrayList<HashMap<String, String>> userlistitems;
	private RecyclerView recview;
	private LinearLayoutManager linear;
	private CircularProgressView progress;
	private ConfigDB configDB;
	/**
	 * Filled from ConfigDB only on the online path, and sent as form fields by ListFileUser.
	 */
	private String username;
	private String password;
	private FragmentManager fragmentManager;
	private TextView info;
	/**
	 * Sent as the User-Agent header of the listing request.
	 */
	private String ua = "Mozilla/5.0 (Linux; Android 5.0; SAMSUNG SM-G900H Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) ExampleNetwork/2.1 Chrome/34.0.1847.76 Mobile Safari/537.36";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_listfileuser, container, false);
		
		setHasOptionsMenu(true);
		
		fragmentManager = getFragmentManager();
		
		// The progress view belongs to Main and is shared, so this fragment only toggles its
		// visibility; ListFileUser shows it while the request runs.
		progress = Main.progressView;
		progress.setVisibility(View.GONE);
		
		info = (TextView) rootView.findViewById(R.id.info);
		info.setVisibility(View.GONE);
		
		recview = (RecyclerView) rootView.findViewById(R.id.recview_listfileuser);
		recview.setHasFixedSize(true);
		
		linear = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recview.setLayoutManager(linear);
        recview.setVisibility(View.GONE);
			
		userlistitems = new ArrayList<HashMap<String, String>>(); 
		
		/**
		 * Testing Internet				
		*/
		
		if(!GlobalFunction.isOnline(getActivity())){
			String textinfo = "Ops... It looks like you do not have an internet connection.\nPlease check your internet connection";					
			info.setVisibility(View.VISIBLE);
		    info.setText(textinfo);					
		}else{
			
			// Only this branch touches googlelib, ConfigDB and the network; the offline branch
			// leaves the list hidden and starts no request.
			googlelib = Main.googlelib;
		
			googlelib.analistycs();
			
			googlelib.displayInterstitial();
			
			configDB = new ConfigDB(getActivity());
			username = configDB.select_username();
			password = configDB.select_password();
			
			// A new task object is created for each run because an AsyncTask instance can execute
			// only once; diaolog_reload follows the same rule.
			new ListFileUser().execute();
		
		}


		return rootView;
	}
	
	/**
	 * Called from onPostExecute on the UI thread when the response is missing or is not the
	 * expected JSON; each tap on Reload starts another ListFileUser.
	 */
	public void diaolog_reload(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialog);
        builder.setMessage("Ups.. Look Like Something Wrong\nClick Reload to try again");
        builder.setPositiveButton("Reload", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
	        	new ListFileUser().execute();
	        }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}

	class ListFileUser extends AsyncTask<String, String, String>{
		/**
		 * Stays null unless the whole request and read succeed; onPostExecute treats null as
		 * failure.
		 */
		private String contents = null;
		private UserFileListAdapter adapter;

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			try{
				URL url = new URL("https://service.example/premium/getAllItems.php");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", ua);
				// Reads give up after 10 s without data and connecting gives up after 15 s; either
				// timeout throws, which leaves contents null.
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// Credentials go in the POST body as a form-encoded query, e.g.
				// username=a%20b&password=c, not in the URL.
				Uri.Builder builder = new Uri.Builder()
				.appendQueryParameter("username", username)
				.appendQueryParameter("password", password);
				String query = builder.build().getEncodedQuery();

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter( new OutputStreamWriter(os, "UTF-8"));
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();

				// The connection is already open once getOutputStream has been called, so this
				// call is ignored.
				conn.connect();

				InputStream is = conn.getInputStream();
				// Decodes as ISO-8859-1, one char per byte; each line is rejoined with a trailing
				// newline, which the JSON parser treats as whitespace.
				BufferedReader reader = new BufferedReader( new InputStreamReader(is, "iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null){
					sb.append(line + "\n");
				}
				is.close();
				contents = sb.toString();
			}catch(Exception e){}	
			return contents;
		}
		
		@Override
		protected void onPostExecute(String contentst) {
			progress.setVisibility(View.GONE);
			if(contentst != null){
				try {
					// Expects an object with error, msg and, when error is not true, a data array;
					// a missing key throws JSONException and leads to the reload dialog.
					JSONObject jsonObj = new JSONObject(contentst);
					String error = jsonObj.getString("error");
					String msg = jsonObj.getString("msg");
					// getString turns a JSON boolean true into the string "true", so either form
					// of the flag selects the error branch.
					if("true".equals(error)){				
						info.setVisibility(View.VISIBLE);
						info.setText(msg);	
					}else{
						recview.setVisibility(View.VISIBLE);
						// Each data element must carry all six fields; one bad element aborts the
						// loop, leaving earlier elements in userlistitems but no adapter set.
						JSONArray jdata = jsonObj.getJSONArray("data");
						int count = jdata.length();
						for(int i=0;i<count;i++){
							JSONObject item = jdata.getJSONObject(i);
							HashMap<String, String> fileusermap = new HashMap<String, String>();
							String id = item.getString("id");
							String fileid = item.getString("fileid");
							String link = item.getString("link");
							String name = item.getString("name");
							String size = item.getString("size");
							String ext = item.getString("ext");
							fileusermap.put("id",id);
							fileusermap.put("fileid", fileid);
							fileusermap.put("link", link);
							fileusermap.put("name", name);
							fileusermap.put("size", size);
							fileusermap.put("ext",  ext);
							userlistitems.add(fileusermap);
						}
						// The adapter is created only after the loop, so the list appears
						// complete; an empty data array gives a visible but empty list.
						adapter = new UserFileListAdapter(getActivity(), userlistitems, fragmentManager);
						recview.setAdapter(adapter);
					}
				}catch (JSONException e) {
					diaolog_reload();
				}
			}else{
				diaolog_reload();
			}
					
		}
	}
}
