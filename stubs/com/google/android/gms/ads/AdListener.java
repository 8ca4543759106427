package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's ad listener: onAdLoaded() reports a loaded ad.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
