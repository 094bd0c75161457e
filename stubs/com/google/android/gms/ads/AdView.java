// Stand-in for the Google Mobile Ads (play-services-ads) class of the same name; that library is
// not served by any registry reachable here. Written for this project with only the members it calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Banner view that never serves an ad: there is no ad server, so loadAd only records the request. */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private AdListener adListener;
    private String adUnitId;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Records the request; onAdLoaded is never called. */
    public void loadAd(AdRequest request) {
        this.lastRequest = request;
    }
}
