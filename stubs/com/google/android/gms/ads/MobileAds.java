package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Mobile Ads SDK's entry point, which cannot be had here: there is no ad network
 * to initialise, so this does nothing.
 */
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
