package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's ad callback. */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
