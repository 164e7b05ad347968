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

@SuppressWarnings("deprecation")
public class FragmentFavoriteList extends Fragment {
	private View rootView;
	private CircularProgressView progress;
	private FragmentManager fragmentManager;
	private TextView info;
	private RecyclerView recview;
	private LinearLayoutManager linear;
	private FavoriteAdapter adapter;
	private ArrayList<HashMap<String, String>> favoritelist;
	private FavoriteDB FavoriteDB;
	private GoogleLib googlelib;

	public FragmentFavoriteList() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_favoritelist, container,
				false);
		setHasOptionsMenu(true);
		fragmentManager = getFragmentManager();

		info = (TextView) rootView.findViewById(R.id.info);
		info.setVisibility(View.GONE);
		
		recview = (RecyclerView) rootView.findViewById(R.id.recview_favoritelist);
		recview.setHasFixedSize(true);
		linear = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recview.setLayoutManager(linear);
		recview.setVisibility(View.GONE);

		// The database is opened before the connectivity check, although only the online branch
		// reads it.
		FavoriteDB = new FavoriteDB(getActivity());

		progress = Main.progressView;
		progress.setVisibility(View.GONE);

		Boolean isInternetPresent = GlobalFunction.isOnline(getActivity());

		if (!isInternetPresent) {
			String textinfo = "Ops... It looks like you do not have an internet connection.\nPlease check your internet connection";
			info.setVisibility(View.VISIBLE);
			info.setText(textinfo);
		} else {
			int getcountdb = FavoriteDB.getcount_favorite();
			// Counting first means an empty list is never loaded or shown; the message takes its
			// place.
			if(getcountdb == 0){
				String textinfo = "Ops... You have not Favorite List";
				info.setVisibility(View.VISIBLE);
				info.setText(textinfo);
			}
			else{
				googlelib = Main.googlelib;
				googlelib.analistycs();
				googlelib.displayInterstitial();
				
				recview.setVisibility(View.VISIBLE);
				favoritelist = FavoriteDB.favoritelist();
				// Gets the activity, rows, database, fragment manager and info TextView, all
				// created in this method.
				adapter = new FavoriteAdapter(getActivity(), favoritelist, FavoriteDB, fragmentManager, info);		
				recview.setAdapter(adapter);					
			}
		}
		return rootView;
	}		
}
