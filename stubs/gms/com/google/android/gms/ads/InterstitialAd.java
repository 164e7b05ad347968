// Stand-in for Google's ad service (not rebuilt here): an ad is loaded by loadAd and used up by show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("InterstitialAd", "shown " + adUnitId);
        }
    }
}
