/*
 * Creates smart-banner AdViews inside a given container, looking up each ad unit id as an
 * encrypted preference value and decrypting it before loading. getInstance hands out one shared
 * manager. ServiceLocator.init must have run first, because createBannerAd reads preferences
 * through ServiceLocator.instance.
 */
package com.gn.codebase.storage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.gn.codebase.util.SecureDialog;

public class BannerAdManager {

    public static BannerAdManager instance;

    private BannerAdManager(Context context) {
    }

    public static synchronized BannerAdManager getInstance(Context applicationContext) {
        if (BannerAdManager.instance == null) {
            instance = new BannerAdManager(applicationContext);
        }
        return instance;
    }

    public AdView createBannerAd(final ViewGroup view, String id) {
        final AdView adView = new AdView(view.getContext());
        // The banner stays hidden until an ad loads, so an empty banner takes no layout space.
        adView.setVisibility(View.GONE);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        // The stored value is the encrypted ad unit id
        String encryptedId = ServiceLocator.instance.getPreferences().getString(id, null);
        try {
            adView.setAdUnitId(SecureDialog.decrypt(encryptedId));
            view.addView(adView);
            AdRequest.Builder request = new AdRequest.Builder();
            adView.loadAd(request.build());
        } catch (Exception e) {
            // Any failure gives null instead of a banner. This includes a missing preference,
            // since decrypt then calls getBytes on null.
            return null;
        }
        return adView;
    }
}
