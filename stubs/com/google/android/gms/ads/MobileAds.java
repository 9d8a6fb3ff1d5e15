package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt, and the served SDK reaches
 * for the ad network on every run): initialization completes at once and no ad is ever filled.
 */
public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The listener is called at once, unlike the SDK.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
