package sk.talberel.fibonacci.helpers;

import android.content.Context;

import com.google.android.gms.ads.n;

import sk.talberel.fibonacci.R;

public class AndroidApp extends androidx.multidex.MultiDexApplication {
    private com.google.android.gms.ads.k interstitialAd;

    public static com.google.android.gms.ads.e_2 buildAdRequest() {
        com.google.android.gms.ads.e_2.a builder = new com.google.android.gms.ads.e_2.a();
        builder.b("31567330D0D4297B82B9AD199F67A7C6");
        builder.b("1230DDC29B90BB886B386FF947EBC485");
        builder.b("26A2AFDE0170AE8BFD80768D37BC3568");
        builder.b("215E9490709D574DAF9D01B6747C00FD");
        builder.b("7FEF89A80A42372BEC7C3013C57A412A");
        return builder.a();
    }

    /**
     * Returns null until onCreate has assigned instance. Prefs.getInstance() without a context
     * depends on this.
     */
    public static Context getContext() {
        return instance;
    }

    /**
     * Creates the interstitial ad for the configured ad unit id.
     */
    private com.google.android.gms.ads.k createInterstitialAd() {
        com.google.android.gms.ads.k interstitialAd1;
        interstitialAd1 = new com.google.android.gms.ads.k(this);
        interstitialAd1.a(getString(R.string.interstitial_ad_unit_id));
        return interstitialAd1;
    }

    /**
     * Created once on first use and then reused for every later load.
     */
    public com.google.android.gms.ads.k getInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = createInterstitialAd();
        }
        return interstitialAd;
    }

    public void loadAd(com.google.android.gms.ads.AdListener adRequest) {
        // Ensures interstitialAd is non-null before it is used below.
        getInterstitialAd();
        interstitialAd.a(adRequest);

        if (!interstitialAd.c()) {
            interstitialAd.a(buildAdRequest());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    private static AndroidApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        n.a(getApplicationContext(), getString(R.string.app_ad_unit_id));
        // Before this assignment, getContext() returns null.
        instance = this;
        e.a.c.c_2.a(this);
    }
}
