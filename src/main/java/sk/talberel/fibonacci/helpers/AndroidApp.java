/*
 * Application subclass that installs multidex, initializes the Mobile Ads SDK and publishes itself
 * through a static field, so helpers without a Context can reach one. It also owns one
 * interstitial ad, created on first use and loaded through loadAd with a request from
 * buildAdRequest.
 */
package sk.talberel.fibonacci.helpers;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import sk.talberel.fibonacci.R;

public class AndroidApp extends androidx.multidex.MultiDexApplication {
    private InterstitialAd interstitialAd;

    /**
     * Every request carries the same fixed set of test device ids, and a fresh builder is made on
     * each call.
     */
    public static AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("317F317D691DDAC617EF0583C1D36ECE");
        builder.addTestDevice("124388B5F45CCC38C745575143F60621");
        builder.addTestDevice("264E8CE7652DCC88D439C3EB26D37405");
        builder.addTestDevice("215DA02ECEA51E8BA047BB27B4AEF7AD");
        builder.addTestDevice("7F0393BB245FA4B80D0826C1F9276D06");
        return builder.build();
    }

    public static Context getContext() {
        // Returns null until onCreate has stored the instance, so callers such as
        // Prefs.getInstance() must run after application start-up.
        return instance;
    }

    /**
     * Creates the interstitial ad for the configured ad unit id.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        return ad;
    }

    /**
     * Creates one interstitial per application on first call and returns that same object
     * afterwards.
     */
    public InterstitialAd getInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = createInterstitialAd();
        }
        return interstitialAd;
    }

    public void loadAd(AdListener adListener) {
        getInterstitialAd();
        // Each call replaces the listener, so only the most recent caller hears the ad's events; a
        // load already in flight is not restarted.
        interstitialAd.setAdListener(adListener);

        if (!interstitialAd.isLoading()) {
            interstitialAd.loadAd(buildAdRequest());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded by the time application code runs.
        androidx.multidex.MultiDex.install(this);
    }

    private static AndroidApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_unit_id));
        instance = this;
        e.a.c.c_2.a(this);
    }
}
