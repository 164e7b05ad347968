// Stand-in for Google's ad service (not rebuilt here): a banner that shows a plain label once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdRequest request) {
        setText("Advertisement");
    }
}
