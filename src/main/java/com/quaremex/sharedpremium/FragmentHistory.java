package com.quaremex.sharedpremium;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentHistory extends Fragment {
	private View rootView;
	private CircularProgressView progress;
	private FragmentManager fragmentManager;
	private TextView info;
	private RecyclerView recview;
	private LinearLayoutManager linear;
	private AdapterHistory adapter;
	private ArrayList<HashMap<String, String>> historylist;
	private HistoryDB HistoryDB;
	private GoogleLib googlelib;
	
	public FragmentHistory() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_history, container,
				false);
		setHasOptionsMenu(true);
		fragmentManager = getFragmentManager();

		info = (TextView) rootView.findViewById(R.id.info);
		info.setVisibility(View.GONE);
		
		recview = (RecyclerView) rootView.findViewById(R.id.recview_history);
		recview.setHasFixedSize(true);
		linear = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recview.setLayoutManager(linear);
		recview.setVisibility(View.GONE);

		// Created before the connectivity check, so the clear action has a database even when the
		// list was never loaded.
		HistoryDB = new HistoryDB(getActivity());

		progress = Main.progressView;
		progress.setVisibility(View.GONE);

		Boolean isInternetPresent = GlobalFunction.isOnline(getActivity());

		if (!isInternetPresent) {
			String textinfo = "Ops... It looks like you do not have an internet connection.\nPlease check your internet connection";
			info.setVisibility(View.VISIBLE);
			info.setText(textinfo);
		} else {
			googlelib = Main.googlelib;
			googlelib.analistycs();
			googlelib.displayInterstitial();

			// Counting first means no adapter is built for an empty history.
			int getcountdb = HistoryDB.getcount_history();
			if(getcountdb == 0){
				String textinfo = "Ops... You have not Favorite List";
				info.setVisibility(View.VISIBLE);
				info.setText(textinfo);
			}
			else{
				recview.setVisibility(View.VISIBLE);
				historylist = HistoryDB.historylist();
				adapter = new AdapterHistory(getActivity(), historylist, fragmentManager);		
				recview.setAdapter(adapter);
			}
		}
		return rootView;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem remove = menu.findItem(R.id.remove);
		remove.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		remove.setVisible(true);
		
		remove.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				dialog_remove_all();
				// Returning true marks the click as handled.
				return true;
			}
		});
		super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only the Yes button changes data, and the deletion takes effect at once; Cancel just
	 * dismisses the dialog.
	 */
	public void dialog_remove_all() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity(), R.style.AlertDialog);
		builder.setTitle("Clear History");
		builder.setMessage("Are you sure Clear all history?\nYour history list cannot be restored");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						// the list is only loaded when there was history to show
						if (historylist != null) {
							historylist.clear();
							// Notifying the adapter empties the visible list at once. The database
							// is then cleared whether or not a list was loaded.
							adapter.notifyDataSetChanged();
						}
						HistoryDB.delAll();
					}
				});
		builder.setNeutralButton("Cancel",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

}
