package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Mobile Ads SDK's entry point. The served SDK needs Play services and an ad
 * network, neither of which is here, so there is nothing to initialise.
 */
public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
