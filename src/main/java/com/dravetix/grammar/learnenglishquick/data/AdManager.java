/*
 * Starts loading one full-screen ad as soon as it is constructed. showInterstitial displays it
 * only once that load has completed, so a call made earlier does nothing and never waits for the
 * ad.
 */
package com.dravetix.grammar.learnenglishquick.data;

import android.app.Activity;

import com.dravetix.learnenglishquick.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one full-screen ad when created and shows it on request once it has loaded.
 */
public class AdManager {
    private final InterstitialAd interstitialAd;

    public AdManager(Activity activity) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice(activity.getString(R.string.id_device_test))
                .build());
    }

    public void showInterstitial() {
        if (interstitialAd.isLoaded())
            interstitialAd.show();
    }
}
