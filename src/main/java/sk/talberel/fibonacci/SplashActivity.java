/*
 * Runs the splash screen: it decides whether to refresh ad settings from the server and whether to
 * load a start-up interstitial, then opens MainActivity. With a network, onCreate goes to
 * loadAppDataFromServer. That either posts "app-data" or skips the request, and both request
 * callbacks and the skip path go on to showInitInterstitial. Without a network, onCreate jumps
 * straight to startFirstActivity. The steps share settings stored in Prefs: "first",
 * "updateTimeServer", "adFrequency_boot", "adFrequency_boot_counter" and "displayInterstitialAd".
 */
package sk.talberel.fibonacci;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import sk.talberel.fibonacci.f.ApiClient;
import sk.talberel.fibonacci.f.ApiResponseHandler;
import sk.talberel.fibonacci.helpers.AndroidApp;
import sk.talberel.fibonacci.helpers.MediaUtils;
import sk.talberel.fibonacci.helpers.Prefs;
import sk.talberel.fibonacci.services.AlarmReceiver;

public class SplashActivity extends AppCompatActivity {

    private static final String LOG_TAG = "SplashActivity.class";

    /**
     * Passed to MainActivity as the "show_interstitial_ad" extra; onCreate sets it to true and
     * this class never changes it.
     */
    private boolean showInterstitialAd;
    private Prefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        showInterstitialAd = true;

        prefs = Prefs.getInstance();

        if (MediaUtils.isNetworkAvailable(this)) {
            Log.d(LOG_TAG, "onCreate - network available");
            loadAppDataFromServer();
        } else {
            Log.d(LOG_TAG, "onCreate - network not available");
            startFirstActivity();
        }

    }

    private void loadAppDataFromServer() {
        Log.d(LOG_TAG, "loadAppDataFromServer");
        // server data is fetched on first start and then at most once a day
        if (prefs.getBoolean("first", true) || prefs.getLong("updateTimeServer") <= System.currentTimeMillis()) {

            ApiClient.postRequest("app-data", new JSONObject(), new ApiResponseHandler() {
                @Override
                public void onApiSuccess(String status_code, String message, JSONObject data) {
                    Log.d(LOG_TAG, "loadAppDataFromServer - requestSuccess");
                    Log.d(LOG_TAG, String.valueOf(data));

                    try {
                        // Each setting is read in its own try, so a missing or mistyped key only
                        // skips that value while the others are still saved.
                        int adFrequency = data.getInt("adFrequency");
                        prefs.putInt("adFrequency", adFrequency);
                        Log.d(LOG_TAG, "adFrequency: "+String.valueOf(adFrequency));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        int adFrequency = data.getInt("startAdFrequency");
                        prefs.putInt("adFrequency_boot", adFrequency);
                        Log.d(LOG_TAG, "adFrequency_boot: "+String.valueOf(adFrequency));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        boolean displayInterstitialAd = data.getBoolean("displayInterstitialAd");
                        prefs.putBoolean("displayInterstitialAd", displayInterstitialAd);
                        Log.d(LOG_TAG, "displayInterstitialAd: "+String.valueOf(displayInterstitialAd));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Stamps the next allowed fetch one day ahead; the check above compares the
                    // current time against this value, so an earlier launch skips the request.
                    prefs.putLong("updateTimeServer", System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);

                    AlarmReceiver.scheduleAlarm();

                    showInitInterstitial();
                }

                @Override
                public void onRequestFailure(int statusCode, String error) {
                    Log.d(LOG_TAG, "loadAppDataFromServer - onFailure");
                    Log.d(LOG_TAG, "statusCode" + String.valueOf(statusCode));
                    Log.d(LOG_TAG, error);

                    // A failed request still continues to the interstitial step, so the splash is
                    // not left waiting, and settings saved by earlier fetches stay as they were.
                    showInitInterstitial();
                }
            });
        } else {
            Log.d(LOG_TAG, "loadAppDataFromServer - without loading from server");
            showInitInterstitial();
        }
    }

    private void showInitInterstitial() {
        Log.d(LOG_TAG, "showInitInterstitial");
        // When an ad is allowed, MainActivity opens only after the load finishes, whether it
        // succeeds or fails; the ad is loaded through the application object and not displayed
        // here.
        if (canShowInitInterstitialAd()) {
            ((AndroidApp) getApplication()).loadAd(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.d(LOG_TAG, "showInitInterstitial - onAdFailedToLoad");
                    startFirstActivity();
                }

                @Override
                public void onAdLoaded() {
                    Log.d(LOG_TAG, "showInitInterstitial - onAdLoaded");
                    startFirstActivity();
                }
            });

        } else {
            startFirstActivity();
        }
    }

    private void startFirstActivity() {
        Log.d(LOG_TAG, "startFirstActivity");

        if (ApiClient.isNetworkAvailable()) {
            // advance the boot ad counter, wrapping at the configured frequency
            int frequency = prefs.getInt("adFrequency_boot");
            int adCounter = prefs.getInt("adFrequency_boot_counter") + 1;
            // With frequency 3 the stored counter cycles 0, 1, 2, 0, and canShowInitInterstitialAd
            // runs before this update, so it sees 0 on every third launch; a frequency of 0 or
            // less lets the counter grow without wrapping.
            if (frequency > 0) adCounter %= frequency;

            Prefs.getInstance().putInt("adFrequency_boot_counter", adCounter);
        }

        // Cleared only after the decisions above, because both the fetch check and
        // canShowInitInterstitialAd treat the first start specially.
        Prefs.getInstance().putBoolean("first", false);

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("show_interstitial_ad", showInterstitialAd);
        startActivity(intent);
        // finish removes the splash, so going back from MainActivity does not return to it.
        finish();
    }

    /**
     * Checks run in order: no network or a stored false "displayInterstitialAd" means no ad; a
     * first start or a boot frequency below 1 means an ad.
     */
    public boolean canShowInitInterstitialAd() {
        Log.d(LOG_TAG, "canShowInitInterstitialAd");
        if (!ApiClient.isNetworkAvailable()) return false;
        if (!prefs.getBoolean("displayInterstitialAd", true)) return false;
        if(prefs.getBoolean("first", true)) return true;

        int frequency = prefs.getInt("adFrequency_boot");
        int adCounter = prefs.getInt("adFrequency_boot_counter");

        if (frequency < 1) return true;

        Log.d(LOG_TAG, "canShowInitInterstitialAd - frequency: "+String.valueOf(frequency));
        Log.d(LOG_TAG, "canShowInitInterstitialAd - adCounter: "+String.valueOf(adCounter));

        return adCounter >= 0 && adCounter%frequency == 0;
    }
}
