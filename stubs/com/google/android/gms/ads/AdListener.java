// Stand-in for the Google Mobile Ads (play-services-ads) class of the same name; that library is
// not served by any registry reachable here. Written for this project with only the members it calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
