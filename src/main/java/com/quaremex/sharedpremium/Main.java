/*
 * Host activity and navigation hub. onCreate publishes the progress view and a GoogleLib through
 * static fields for the fragments to use. It makes sure ConfigDB has a config row, records whether
 * this is the first start, and shows the recent list. Menu choices become fragments shown by
 * openFragment in the single frame_container: My Files picks the login form or the user's file
 * list from the stored username, and Logout only clears the credentials. The static AudioPlayer
 * keeps at most one MediaPlayer alive across calls.
 */
package com.quaremex.sharedpremium;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.io.IOException;

public class Main extends AppCompatActivity {
	/**
	 * Static so fragments reach the shared spinner and ads helper without holding this activity.
	 * Both are replaced on every onCreate.
	 */
	public static CircularProgressView progressView;
	public static GoogleLib googlelib;
	/**
	 * Holds the only live player; AudioPlayer releases the previous one before creating the next.
	 */
	private static MediaPlayer audioplayer;
	private ConfigDB configDB;
	private boolean smartmenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		progressView = (CircularProgressView) findViewById(R.id.progress_view);

		googlelib = new GoogleLib(this);
		googlelib.googleadmob();
		googlelib.LoadAds();

		configDB = new ConfigDB(this);
		// A null username means no config row exists yet, so one is inserted before anything reads
		// it.
		if (configDB.select_username() == null) {
			configDB.insert_config();
		}
		// The stored flag is updated at once, so the automatic menu opening happens on the first
		// start only, as BrowseJobsTest checks with a second activity.
		smartmenu = configDB.get_smartmenu() == 0;
		if (smartmenu) {
			configDB.update_smartmenu();
		}

		// Only a fresh start adds the first screen; after recreation the fragment manager restores
		// the previous one, and replacing it would throw that screen away.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_container, new FragmentRecentList()).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		final MenuItem search = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) search.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				Bundle BundleSource = new Bundle();
				BundleSource.putString("query", query);
				FragmentSearch4shared fragment = new FragmentSearch4shared();
				fragment.setArguments(BundleSource);
				search.collapseActionView();
				openFragment(fragment);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		// Cleared before posting, so later calls of this method never open the menu again.
		if (smartmenu) {
			// on the first start only, the menu is shown once it exists
			smartmenu = false;
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					openOptionsMenu();
				}
			});
		}
		return true;
	}

	/** Refresh and Clear History stay hidden unless the shown fragment makes them visible. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.refresh).setVisible(false);
		menu.findItem(R.id.remove).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment;
		// Each case only picks a fragment for openFragment. Logout returns without changing the
		// screen, and unknown ids go to the superclass.
		switch (item.getItemId()) {
			case R.id.recent:
				fragment = new FragmentRecentList();
				break;
			case R.id.category:
				fragment = new FragmentCategory();
				break;
			case R.id.filetype:
				fragment = new FragmentFileType();
				break;
			case R.id.transload:
				fragment = new FragmentTransload();
				break;
			case R.id.favorite:
				fragment = new FragmentFavoriteList();
				break;
			case R.id.history:
				fragment = new FragmentHistory();
				break;
			case R.id.myfiles:
				String username = configDB.select_username();
				// Both null and empty count as logged out; AccountJobsTest sees empty strings
				// after Logout.
				if (username == null || username.isEmpty()) {
					fragment = new FragmentLogin();
				} else {
					fragment = new Fragment_Listfileuser();
				}
				break;
			case R.id.newaccount:
				fragment = new FragmentNewAccount();
				break;
			case R.id.tos:
				fragment = new FragmentTOS();
				break;
			case R.id.logout:
				// The current screen stays as it is; the next My Files choice shows the login form
				// because the username is now empty.
				configDB.remove_usrpwd();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		openFragment(fragment);
		return true;
	}

	private void openFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.popup_show, R.anim.popup_hide);
		fragmentTransaction.replace(R.id.frame_container, fragment);
		// A fragment in the separate file-view container is removed in the same transaction, so
		// switching screens also closes an open file view. Since the transaction is on the back
		// stack, Back restores both.
		Fragment viewfile = fragmentManager.findFragmentById(R.id.frame_viewfile);
		if (viewfile != null) {
			fragmentTransaction.remove(viewfile);
		}
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/** Streams url and shows, inside layout_parent, its name with a control that pauses and resumes it. */
	public static void AudioPlayer(String url, String name, ViewGroup layout_parent, Activity activity) {
		// Releasing before taking the static slot stops any stream that is still playing.
		if (audioplayer != null) {
			audioplayer.release();
		}
		final MediaPlayer player = new MediaPlayer();
		audioplayer = player;
		// The "audioplayer" tag marks the bar, so a bar left in the same parent by an earlier call
		// is removed before the new one is added.
		View old = layout_parent.findViewWithTag("audioplayer");
		if (old != null) {
			layout_parent.removeView(old);
		}
		LinearLayout bar = new LinearLayout(activity);
		bar.setTag("audioplayer");
		TextView title = new TextView(activity);
		title.setText(name);
		final Button control = new Button(activity);
		control.setText("Pause");
		// Stays disabled until onPrepared, since calling start or pause on a MediaPlayer before it
		// is prepared is an illegal state.
		control.setEnabled(false);
		control.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
					control.setText("Play");
				} else {
					player.start();
					control.setText("Pause");
				}
			}
		});
		// The control is child 0 and the title child 1, the order FileJobsTest reads them in.
		bar.addView(control);
		bar.addView(title);
		layout_parent.addView(bar);
		try {
			player.setDataSource(url);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					control.setEnabled(true);
				}
			});
			// prepareAsync returns at once; playback starts and the control is enabled later in
			// onPrepared.
			player.prepareAsync();
		} catch (IOException e) {
			title.setText(name + " cannot be played");
		}
	}
}
