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

public class FragmentFileList extends Fragment {
	private View rootView;
	private CircularProgressView progress;
	private FragmentManager fragmentManager;
	private TextView info;
	private RecyclerView recview;
	private LinearLayoutManager linear;
	/**
	 * Rebuilt from the whole accumulated list each time a page arrives.
	 */
	public RecentListAdapter adapter;
	private String ua = "Mozilla/5.0 (Linux; Android 5.0; SAMSUNG SM-G900H Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) SampleClient/2.1 Chrome/34.0.1847.76 Mobile Safari/537.36";
	/**
	 * Both stay empty when neither argument is present, and are then sent empty.
	 */
	private String post_type = "", post_source = "";
	/**
	 * page is the next page to request and starts at 1. visibleThreshold grows by 10 with each
	 * successful page, so after two pages it is 20.
	 */
	private int page = 1, visibleThreshold = 0;
	private ArrayList<HashMap<String, String>> filelistitems;
	/**
	 * Set to true only when the last reply reported a page after the one it returned.
	 */
	private boolean loadmore=false;
	private GoogleLib googlelib;
	public FragmentFileList() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_filelist, container,
				false);
		setHasOptionsMenu(true);

		fragmentManager = getFragmentManager();

		progress = Main.progressView;
		progress.setVisibility(View.GONE);
		
		info = (TextView) rootView.findViewById(R.id.info);
		info.setVisibility(View.GONE);

		recview = (RecyclerView) rootView.findViewById(R.id.recview_filelist);
		recview.setHasFixedSize(true);
		linear = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recview.setLayoutManager(linear);
		recview.setVisibility(View.GONE);
		filelistitems = new ArrayList<HashMap<String, String>>();

		Boolean isInternetPresent = GlobalFunction.isOnline(getActivity());
		if (!isInternetPresent) {
			String textinfo = "Ops... It looks like you do not have an internet connection.\nPlease check your internet connection";
			info.setVisibility(View.VISIBLE);
			info.setText(textinfo);
		} else {
			googlelib = Main.googlelib;
			googlelib.analistycs();
			googlelib.displayInterstitial();
			
			
			// The caller must set the arguments. When both keys are present, "category" wins.
			Bundle BundleSource = this.getArguments();
			String typecat = BundleSource.getString("category");
			String typefile = BundleSource.getString("filetype");
			
			if(typecat != null){
				post_type = "category";
				post_source = typecat;
			}
			else if(typefile != null){
				post_type = "filetype";
				post_source = typefile;
			}
			
			recview.setOnScrollListener(new RecyclerView.OnScrollListener() {
			    @Override
			    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			        super.onScrolled(recyclerView, dx, dy);
			    }
			    @Override
			    public void onScrollStateChanged(RecyclerView recyclerView,int newState) {  
			    // The check runs only once scrolling stops, not on every scroll event.
			    if (newState == RecyclerView.SCROLL_STATE_IDLE) {  
			        // Holds the index of the last visible row. Example: with threshold 20,
			        // reaching index 19 gives 19+1 >= 20 and requests the next page if loadmore is
			        // true.
			        int totalItemCount = linear.findLastVisibleItemPosition();
			        if (totalItemCount+1 >= visibleThreshold && loadmore==true){
			           new FileList().execute();
			        } 
			    }  
			   }  
			});
			new FileList().execute();
		}
		return rootView;
	}

	class FileList extends AsyncTask<String, String, String> {
		private String contents = null;

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				
				URL url=new URL("http://filelist.example/4sharedpremium/smartfilelist.php");
				final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", ua);
				// Timeouts are in milliseconds: 10 s to read and 15 s to connect.
				conn.setReadTimeout(10000 );
				conn.setConnectTimeout(15000 );
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);      

				// The parameters travel in the POST body as an encoded form, for example
				// type=category&source=game&p=2.
				Uri.Builder builder = new Uri.Builder()
										.appendQueryParameter("type", post_type)
										.appendQueryParameter("source", post_source)
										.appendQueryParameter("p", Integer.toString(page));
				String query = builder.build().getEncodedQuery();

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();

				conn.connect();

				InputStream is = conn.getInputStream();

				// Decodes the reply as ISO-8859-1 and adds a newline after each line; the JSON
				// parser ignores that whitespace.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				is.close();

				contents = sb.toString();
			} catch (Exception e) {

			}

			// Returns null when any step above threw, because contents is set only after the whole
			// reply has been read.
			return contents;
		}

		@Override
		protected void onPostExecute(String contentst) {
			progress.setVisibility(View.GONE);
			// A null body and a JSON parse failure both end in the same try-again message.
			if (contentst != null) {
				try {
					JSONObject jsonObj = new JSONObject(contentst);
					// Both "error" and "msg" must be present, or the JSONException branch runs.
					// error is compared as the string "true".
					String error = jsonObj.getString("error");
					String msg = jsonObj.getString("msg");
					if ("true".equals(error)) {
						info.setVisibility(View.VISIBLE);
						info.setText(msg);
					} else {
												
						// Grows by 10 for each page received, whatever number of rows that page
						// holds.
						visibleThreshold = visibleThreshold+10;
						
						recview.setVisibility(View.VISIBLE);
						int pagenumber =  page;
						// Keeps the requested page when the reply has no "pagenumber" or it is
						// null.
						if (!jsonObj.isNull("pagenumber")) {
							pagenumber = Integer.parseInt(jsonObj.getString("pagenumber"));
						}
						
						String pages_total = jsonObj.getString("pagestotal");
						if(pages_total!=null){
							int  pagestotal  =  Integer.parseInt(pages_total);
							// Example: pagenumber 2 of pagestotal 3 sets page to 3 and keeps
							// loadmore true; pagenumber 3 of 3 sets it to false.
							if((pagenumber+1) <= pagestotal){
								loadmore = true;
								page = pagenumber+1;
							}
							else{
								loadmore = false;
							}
						}else {
							loadmore = false;
						}
						
						// Every item needs "id", "name" and "ext". If one lacks them, rows already
						// read stay in the list, but the adapter is not rebuilt and the error
						// message appears.
						JSONArray jdata = jsonObj.getJSONArray("data");
						int count = jdata.length();
						for (int i = 0; i < count; i++) {
							JSONObject item = jdata.getJSONObject(i);
							HashMap<String, String> filelistmap = new HashMap<String, String>();

							String id = item.getString("id");
							String name = item.getString("name");
							String ext = item.getString("ext");
														
							filelistmap.put("id", id);
							filelistmap.put("name", name);
							filelistmap.put("ext", ext);

							filelistitems.add(filelistmap);
						}
						
						// Setting a new adapter resets the scroll position, so the first visible
						// index is saved here and restored afterwards to keep the user in place.
						int firstVisibleItem = linear.findFirstVisibleItemPosition();
						adapter = new RecentListAdapter(getActivity(), filelistitems, fragmentManager);		
						recview.setAdapter(adapter);
						linear.scrollToPositionWithOffset(firstVisibleItem, 0);
					}
				} catch (JSONException e) {
					info.setVisibility(View.VISIBLE);
					info.setText("Ups.. looking something wrong\nPlease try again");
				}
			} else {
				info.setVisibility(View.VISIBLE);
				info.setText("Ups.. looking something wrong\nPlease try again");
			}
		}
	}
}
