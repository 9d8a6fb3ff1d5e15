package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Mobile Ads SDK's interstitial: it never loads, so show() has nothing to show. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Always false here, unlike the SDK.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
