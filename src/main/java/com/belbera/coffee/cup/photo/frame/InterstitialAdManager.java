/*
 * Wraps one Mobile Ads interstitial so that a new ad keeps being requested. The constructor sets
 * the unit id from resources and starts the first load. showAd shows the ad only when it is ready,
 * then requests the next one.
 */
package com.belbera.coffee.cup.photo.frame;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdManager {
    private InterstitialAd interstitialAd;

    public InterstitialAdManager(Context c) {
        interstitialAd = new InterstitialAd(c);
        // The unit id has to be set before the first loadAd call, so it comes right after
        // construction.
        interstitialAd.setAdUnitId(c.getString(R.string.ADMOB_INTRESTITIAL_ADUNIT_ID));
        this.loadAd();
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public boolean isLoaded() {
        return interstitialAd.isLoaded();
    }

    public void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // The reload runs whether or not an ad was shown, so a call made before loading finishes
        // simply requests again.
        this.loadAd();
    }


}
