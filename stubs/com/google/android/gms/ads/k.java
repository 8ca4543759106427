package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Mobile Ads SDK's interstitial ad. There is no ad network here: a load is filled
 * with a blank ad and reported loaded through the main looper; showing it uses it up and shows
 * nothing.
 */
public class k {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public k(Context context) {
    }

    /** Sets the ad unit id; the blank ad is the same for every unit. */
    public void a(String adUnitId) {
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void a(e_2 request) {
        loading = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.d();
                }
            }
        });
    }

    /** True while a load is under way. */
    public boolean c() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
