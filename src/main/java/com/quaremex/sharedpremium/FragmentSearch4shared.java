/*
 * Shows paged search results from a remote service in a vertical RecyclerView and loads further
 * pages as the user scrolls. onCreateView checks connectivity, reads the "query" argument,
 * installs a scroll listener and starts the first SearchtList task. Each task POSTs the query and
 * the current page. Its onPostExecute appends the parsed items to searchlistitems, advances page
 * and visibleThreshold, and sets loadmore. The scroll listener starts another task only when
 * loadmore is true and the last visible row has reached visibleThreshold, so page,
 * visibleThreshold and loadmore are state shared between the listener and the task.
 */
package com.quaremex.sharedpremium;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class FragmentSearch4shared extends Fragment {
	private View rootView;
	private View progress;
	private RecyclerView recview;
	private ArrayList<HashMap<String, String>> searchlistitems;
	public RecentListAdapter adapter;
	private ViewGroup layout_parent;
	private LinearLayoutManager linear;
	private TextView info;
	private FragmentManager fragmentManager;
	/**
	 * Fixed browser-like User-Agent sent with every request.
	 */
	private String ua = "Mozilla/5.0 (Linux; Android 5.0; SAMSUNG SM-G900H Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) SampleNetworkApp/2.1 Chrome/34.0.1847.76 Mobile Safari/537.36";
	private String query = null;
	/**
	 * Page number sent with the next request; after a successful response it becomes pagenumber +
	 * 1 when more pages remain.
	 */
	private int page = 1;
	/**
	 * Grows by 10 per successful response. After the first page it is 10, so the listener asks for
	 * more once the row at index 9 is visible (9 + 1 >= 10). The count is a fixed 10 per page,
	 * whatever number of items the page held.
	 */
	private int visibleThreshold = 0;
	/**
	 * Stays false until a response reports a further page; it gates the scroll listener.
	 */
	private boolean loadmore = false;
	private GoogleLib googlelib;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search4shared, container, false);
		setHasOptionsMenu(true);
		fragmentManager = getFragmentManager();
		// The progress view belongs to Main and is shared; it stays hidden until a task's
		// onPreExecute shows it.
		progress = Main.progressView;
		progress.setVisibility(View.GONE);
		String textinfo;
		info = (TextView)rootView.findViewById(R.id.info);
		info.setVisibility(View.GONE);
		recview = (RecyclerView)rootView.findViewById(R.id.recview_search4shared);
		recview.setHasFixedSize(true);
		linear = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recview.setLayoutManager(linear);
		recview.setVisibility(View.GONE);
		layout_parent = (ViewGroup)rootView.findViewById(R.id.layout_container);
		searchlistitems = new ArrayList<HashMap<String, String>>();
		// When offline only the message is shown: no listener is installed, no task runs and
		// googlelib stays unassigned.
		if(!GlobalFunction.isOnline(getActivity())) {
			textinfo = "Ops... It looks like you do not have an internet connection.\n"+
					"Please check your internet connection";
			info.setVisibility(View.VISIBLE);
			info.setText(textinfo);
		} else {
			googlelib = Main.googlelib;
			googlelib.analistycs();
			googlelib.displayInterstitial();
			// Requires arguments to have been set; with a null query nothing loads and the list
			// stays hidden.
			query = getArguments().getString("query");
			if(query != null) {
				recview.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled (RecyclerView recyclerView, int dx, int dy){
						super.onScrolled(recyclerView, dx, dy);
					}
					
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						// Checked only when scrolling comes to rest, not on every scrolled pixel.
						if (newState == RecyclerView.SCROLL_STATE_IDLE) {
							if((linear.findLastVisibleItemPosition() + 1) >= visibleThreshold && 
								loadmore) {
								new SearchtList().execute();
							}
						}
					}
				});
				new SearchtList().execute();
			}
		}
		return rootView;
	}
	class SearchtList extends AsyncTask<String,String,String> {
		private String contents = null;
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected String doInBackground(String... args) {
			try {
				URL url = new URL("http://files.example/4sharedpremium/search4shared.php");
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestProperty("User-Agent", ua);
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				// Form-encoded body with fields "q" and "p"; Uri.Builder percent-encodes both
				// values.
				Uri.Builder builder = new Uri.Builder()
					.appendQueryParameter("q", query)
					.appendQueryParameter("p", Integer.toString(page));
				// This local string shadows the query field and holds the encoded request body,
				// not the search text.
				String query = builder.build().getEncodedQuery();
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();
				conn.connect();
				InputStream inst = conn.getInputStream();
				// The body is decoded as ISO-8859-1 and its lines are rejoined with "\n".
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
			// Any exception leaves contents null, which onPostExecute reports with the generic
			// error text.
			return contents;
		}
		@Override
		protected void onPostExecute(String contents) {
			progress.setVisibility(View.GONE);
			String error;
			String msg;
			int pagenumber;
			int pagestotal;
			if(contents != null) {
				try {
					JSONObject jsonObj = new JSONObject(contents);
					// Both "error" and "msg" must be present, or the JSONException branch shows
					// the generic error.
					error = jsonObj.getString("error");
					msg = jsonObj.getString("msg");
					// Any error value other than the exact string "true", including "false", is
					// handled as success.
					if(!"true".equals(error)) {
						visibleThreshold += 10;
						recview.setVisibility(View.VISIBLE);
						pagenumber = page;
						// isNull is true for a missing key or a JSON null; in either case the page
						// just requested is used.
						if(!jsonObj.isNull("pagenumber")) {
							pagenumber = Integer.parseInt(jsonObj.getString("pagenumber"));
						}
						pagestotal = Integer.parseInt(jsonObj.getString("pagestotal"));
						// Example: pagenumber 2 and pagestotal 3 sets loadmore and page 3;
						// pagenumber 3 clears loadmore and leaves page unchanged.
						if((pagenumber + 1) <= pagestotal) {
							loadmore = true;
							page = pagenumber + 1;
						} else {
							loadmore = false;
						}
						JSONArray jdata = jsonObj.getJSONArray("data");
						int count = jdata.length();
						// Each item needs "id", "name" and "ext". Items are appended, so the list
						// holds every page loaded so far.
						for(int i = 0; i < count; i++) {
							JSONObject item = jdata.getJSONObject(i);
							HashMap<String, String> searchmap = new HashMap<String, String>();
							String id = item.getString("id");
							String name = item.getString("name");
							String ext = item.getString("ext");
							searchmap.put("id",id);
							searchmap.put("name",name);
							searchmap.put("ext",ext);
							searchlistitems.add(searchmap);
						}
						// Records the scroll position before the adapter is rebuilt over the whole
						// list, then restores it so the view does not jump back to the top.
						int firstVisibleItem = linear.findFirstVisibleItemPosition();
						adapter = new RecentListAdapter(getActivity(),searchlistitems,
							fragmentManager);
						recview.setAdapter(adapter);
						linear.scrollToPositionWithOffset(firstVisibleItem, 0);
					} else {
						// A server-reported error shows its msg; the list keeps whatever
						// visibility it already had.
						info.setVisibility(View.VISIBLE);
						info.setText(msg);
					}
				} catch (JSONException e) {
					info.setVisibility(View.VISIBLE);
					info.setText("Opsss.. look like something wrong\nPlease try again");
				}
			} else {
				info.setVisibility(View.VISIBLE);
				info.setText("Opsss.. look like something wrong\nPlease try again");
			}
		}
	}
}
