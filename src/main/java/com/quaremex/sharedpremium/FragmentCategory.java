/*
 * Shows a fixed list of ten categories in a vertical RecyclerView, or a no-connection message when
 * GlobalFunction.isOnline reports no network. When online, onCreateView builds one map per
 * category from the two parallel arrays and hands the list, with the fragment manager, to
 * CategoryAdapter. The progress indicator comes from Main.progressView and is shared with the
 * other list screens, so this fragment only hides it.
 */
package com.quaremex.sharedpremium;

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

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentCategory extends Fragment {
	private View rootView;
	private CircularProgressView progress;
	private FragmentManager fragmentManager;
	private TextView info;
	private RecyclerView recview;
	private LinearLayoutManager linear;
	private CategoryAdapter adapter;
	private ArrayList<HashMap<String, String>> categoryitems;
	private GoogleLib googlelib;
	
	/**
	 * Category ids. Each entry pairs by index with catName, and the loop reads catName[i] for
	 * every i of this array, so both arrays must keep the same length and order.
	 */
	String[] catArray = {"apps"
				,"archive"
				,"books_office"
				,"game"
				,"mobile_palm"
				,"music"
				,"photo"
				,"program"
				,"video"
				,"web"};
	
	/**
	 * Display names that match catArray index by index; for example, index 3 pairs "game" with
	 * "Game Pc".
	 */
	String[] catName = {"Android iOS"
				,"Archive"
				,"Book"
				,"Game Pc"
				,"Mobile Apps"
				,"Music"
				,"Photo"
				,"Pc Apps"
				,"Video"
				,"Web Html"};
	
	public FragmentCategory() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_category, container,
				false);
		setHasOptionsMenu(true);
		fragmentManager = getFragmentManager();

		info = (TextView) rootView.findViewById(R.id.info);
		info.setVisibility(View.GONE);
		
		recview = (RecyclerView) rootView.findViewById(R.id.recview_category);
		recview.setHasFixedSize(true);
		linear = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recview.setLayoutManager(linear);
		// The list and the message both start hidden, and the connectivity branch below makes
		// exactly one of them visible.
		recview.setVisibility(View.GONE);

		// Other screens share this view, so it is hidden here in case an earlier screen left it
		// showing.
		progress = Main.progressView;
		progress.setVisibility(View.GONE);
		
		Boolean isInternetPresent = GlobalFunction.isOnline(getActivity());

		if (isInternetPresent) {
			googlelib = Main.googlelib;
			googlelib.analistycs();
			googlelib.displayInterstitial();
			
			recview.setVisibility(View.VISIBLE);
			categoryitems = new ArrayList<HashMap<String, String>>();
			// Each map carries an "id" key and a "name" key, which is the row shape
			// CategoryAdapter receives.
			for(int i=0; i<catArray.length; i++){
				HashMap<String, String> catMap = new HashMap<String, String>();
				catMap.put("id", catArray[i]);
				catMap.put("name", catName[i]);
				categoryitems.add(catMap);
			}
			adapter = new CategoryAdapter(categoryitems, fragmentManager);		
			recview.setAdapter(adapter);
		} else {
			String textinfo = "Ops... It looks like you do not have an internet connection.\nPlease check your internet connection";
			info.setVisibility(View.VISIBLE);
			info.setText(textinfo);
		}
		return rootView;
	}

}
