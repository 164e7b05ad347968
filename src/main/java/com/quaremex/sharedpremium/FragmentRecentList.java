/*
 * Shows the server's recent items in a RecyclerView. When GlobalFunction.isOnline reports a
 * connection, onCreateView starts RecentList at once, and the options-menu refresh item clears
 * recentlistitems and starts it again. The task posts a single empty "recentlist" parameter and
 * parses the JSON reply's "data" array into maps keyed "id", "name" and "ext". It then hands the
 * shared list to a new RecentListAdapter, while error replies show the server's msg as HTML in the
 * info view.
 */
package com.quaremex.sharedpremium;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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

public class FragmentRecentList extends Fragment {

	private View rootView;
	/**
	 * Filled by RecentList and passed to each adapter it creates; the refresh click clears it
	 * first so that one load's items are not appended to another's.
	 */
	private ArrayList<HashMap<String, String>> recentlistitems;
	private RecyclerView recview;
	public RecentListAdapter adapter;
	private LinearLayoutManager linear;
	private String ua = "Mozilla/5.0 (Linux; Android 5.0; SAMSUNG SM-G900H Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) SampleAppNetwork/2.1 Chrome/34.0.1847.76 Mobile Safari/537.36";
	private FragmentManager fragmentManager;
	private TextView info;
	private CircularProgressView progress;
	private GoogleLib googlelib;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_recent_list, container, false);
		setHasOptionsMenu(true);

		fragmentManager = getFragmentManager();

                // This is the shared spinner from Main, so showing and hiding it here affects
                // every screen that uses it.
                progress = Main.progressView;
                progress.setVisibility(View.GONE);
                
		info = (TextView) rootView.findViewById(R.id.info);
		info.setVisibility(View.GONE);

		recview = (RecyclerView) rootView.findViewById(R.id.recview_recentlist);
		// A fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
		// change.
		recview.setHasFixedSize(true);
		linear = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recview.setLayoutManager(linear);
		recview.setVisibility(View.GONE);

		recentlistitems = new ArrayList<HashMap<String, String>>();

		// No request is made here when offline. The refresh item set up in onPrepareOptionsMenu is
		// not gated by this check, so it can still start a request.
		if (!GlobalFunction.isOnline(getActivity())) {
			String textinfo = "Ops... It looks like you do not have an internet connection.\nPlease check your internet connection";
			info.setVisibility(View.VISIBLE);
			info.setText(textinfo);
		} else {
                        googlelib = Main.googlelib;
                        googlelib.analistycs();
                        googlelib.displayInterstitial();
			new RecentList().execute();
		}

		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Expects the activity's menu to contain R.id.refresh; the item is made visible and its
		// listener is reattached on every menu preparation.
		MenuItem refresh = menu.findItem(R.id.refresh);
		refresh.setVisible(true);
		refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		refresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Clears the list before the new task so that it ends up holding only the latest
				// reply.
				recentlistitems.clear();
				new RecentList().execute();
				return true;
			}
		});
	}

	class RecentList extends AsyncTask<String, String, String> {
		private String contents = null;

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				URL url = new URL("http://files-backend.example/premium/recentlist.php");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", ua);
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				// The request carries one parameter, "recentlist", with an empty value, so the
				// body is "recentlist=".
				Uri.Builder builder = new Uri.Builder().appendQueryParameter("recentlist", "");
				String query = builder.build().getEncodedQuery();

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

				writer.write(query);
				writer.flush();
				writer.close();
				os.close();
				conn.connect();

				InputStream is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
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
			if (contentst != null) {
				try {
					// Both "error" and "msg" are required even on success, and any "error" other
					// than "true" is treated as success.
					JSONObject jsonObj = new JSONObject(contentst);
					String error = jsonObj.getString("error");
					String msg = jsonObj.getString("msg");
					if (!"true".equals(error)) {
						recview.setVisibility(View.VISIBLE);
						JSONArray jdata = jsonObj.getJSONArray("data");
						// Each entry's three string fields are copied into a new map. An entry
						// missing any of them throws, the remaining entries are skipped and the
						// generic message is shown, while entries already added stay in the list
						// without an adapter.
						for (int i = 0, count = jdata.length(); i < count; i++) {
							JSONObject item = jdata.getJSONObject(i);
							HashMap<String, String> recentlistmap = new HashMap<String, String>();
							String id = item.getString("id");
							String name = item.getString("name");
							String ext = item.getString("ext");
							recentlistmap.put("id", id);
							recentlistmap.put("name", name);
							recentlistmap.put("ext", ext);

							recentlistitems.add(recentlistmap);

						}
						// Every successful load builds a new adapter over the same list rather
						// than updating the previous one.
						adapter = new RecentListAdapter(getActivity(), recentlistitems, fragmentManager);
						recview.setAdapter(adapter);

					} else {
						info.setVisibility(View.VISIBLE);
						// LinkMovementMethod makes links in the HTML-formatted msg clickable.
						info.setMovementMethod(LinkMovementMethod.getInstance());
						info.setText(Html.fromHtml(msg));
					}
				} catch (JSONException e) {
					// Unparseable replies and a null reply from a failed request both show this
					// generic message.
					info.setVisibility(View.VISIBLE);
					info.setText("Opss.. Look like something wrong\nPlease try again");
				}
			} else {
				info.setVisibility(View.VISIBLE);
				info.setText("Opss.. Look like something wrong\nPlease try again");
			}

		}
	}

}
