/*
 * Wraps the Mobile Ads banner and interstitial and the analytics tracker for one activity. The
 * constructor prepares the interstitial and a shared request and seeds a timestamp in AdmobDB.
 * displayInterstitial compares against that timestamp, so construction must come before it.
 */
package com.quaremex.sharedpremium;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleLib {
	public AdView mAdView;
	public Activity activity;
	/**
	 * Static, so every new GoogleLib replaces the interstitial and the request for all instances.
	 */
	public static  InterstitialAd interstitial;
	public static  AdRequest adRequest;
	public String bannerID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public String interstitialID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
	public AdmobDB admobDB;
	
	
	public GoogleLib(Activity activities){
		activity = activities;
		
		interstitial = new InterstitialAd(activity);
	    interstitial.setAdUnitId(interstitialID);
	    
	    admobDB = new AdmobDB(activity);
	    
	    adRequest = new AdRequest.Builder().build();
	    
	    Long admobtime = admobDB.get_admob();
	    // A row is inserted only when none exists; displayInterstitial adds to the stored value,
	    // and unboxing a null there would throw.
	    if(admobtime == null){
	    	admobDB.insert_admob();
	    }

	}

	public void googleadmob(){
		LinearLayout adView = (LinearLayout) activity.findViewById(R.id.adView);
		mAdView = new AdView(activity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(bannerID);
		if(mAdView.getAdSize() != null || mAdView.getAdUnitId() != null){
			mAdView.loadAd(adRequest);
		}
		adView.addView(mAdView);
	}
	
	public void analistycs(){
		Tracker t = ((AnalyticsTracking) activity.getApplication()).getTracker(AnalyticsTracking.TrackerName.APP_TRACKER);
		t.setScreenName("com.smart.shared");		
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	

	
	public void LoadAds(){
	    if(!interstitial.isLoaded()){
	        interstitial.loadAd(adRequest);
	    }
	}
	
	/**
	 * If the ad is not loaded yet, this call only starts loading it, so a later call is the
	 * earliest that can show it; e.g. a stored 1,000,000 ms and now 1,300,001 ms shows the ad and
	 * then calls update_admob.
	 */
	public void displayInterstitial() {
        if (interstitial.isLoaded()) {
			Long admobtime = admobDB.get_admob();
			Long timenow = System.currentTimeMillis();
			// show at most once every 5 minutes
			if(timenow > (admobtime + 300000)){ 
				interstitial.show();
				admobDB.update_admob();
			}
        }else{
            interstitial.loadAd(adRequest);
        }
    }
	

}
