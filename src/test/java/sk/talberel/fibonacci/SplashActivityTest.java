/*
 * Tests SplashActivity end to end against the local API server. On the first start the splash
 * fetches the settings, stores them in Prefs, schedules the reminder alarm, loads the boot
 * interstitial and hands off to MainActivity. Fetching happens only when due, and a failed fetch
 * still hands off. canShowInitInterstitialAd is checked against the boot counter, the first-start
 * flag, the server switch and connectivity. The last test covers MainActivity's dialog for pushed
 * messages.
 */
package sk.talberel.fibonacci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;

public class SplashActivityTest extends AppTest {

    @Test
    public void firstStartFetchesSettingsShowsBootAdAndHandsOff() throws Exception {
        // launchSplash runs until the splash finishes; the next started activity is the hand-off.
        Intent next = shadowOf(launchSplash()).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("show_interstitial_ad", false));
        // After the first start, "first" is stored as false.
        assertFalse(prefs.getBoolean("first", true));
        // stubs/server/app-data.json holds these for the app's package
        assertEquals(4, prefs.getInt("adFrequency"));
        // The server's startAdFrequency is stored as "adFrequency_boot".
        assertEquals(3, prefs.getInt("adFrequency_boot"));
        assertTrue(prefs.getBoolean("displayInterstitialAd", false));
        // The next fetch is due at a time in the future.
        assertTrue(prefs.getLong("updateTimeServer") > System.currentTimeMillis());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The first start schedules exactly one alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // the boot ad was loaded on the first start; MainActivity shows it, which uses it up
        assertTrue(app.getInterstitialAd().isLoaded());
        // Starting MainActivity with the hand-off intent shows the loaded ad, which uses it up.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertFalse(app.getInterstitialAd().isLoaded());
    }

    @Test
    public void noFetchWhenNotDue() throws Exception {
        prefs.putBoolean("first", false);
        // Not a first start, and the next fetch not due yet, so no fetch happens.
        prefs.putLong("updateTimeServer", System.currentTimeMillis() + 60_000);

        assertNotNull(shadowOf(launchSplash()).getNextStartedActivity());
        // Without a fetch, "adFrequency" keeps its default of 0.
        assertEquals(0, prefs.getInt("adFrequency"));
    }

    @Test
    public void failedFetchStillHandsOff() throws Exception {
        // Pointing at a missing path makes the fetch fail.
        System.setProperty("apiBaseUrl", ApiServer.baseUrl(server) + "missing/");

        assertNotNull(shadowOf(launchSplash()).getNextStartedActivity());
        // The due time stays 0, so the next launch tries the fetch again.
        assertEquals(0, prefs.getLong("updateTimeServer"));
    }

    @Test
    public void bootAdFollowsTheCounterAndTheRules() throws Exception {
        prefs.putBoolean("first", false);
        prefs.putLong("updateTimeServer", System.currentTimeMillis() + 60_000);
        prefs.putInt("adFrequency_boot", 3);

        SplashActivity splash = launchSplash();
        assertTrue("counter 0 shows the ad", app.getInterstitialAd().isLoaded());
        // The counter advances from 0 to 1 on this launch.
        assertEquals(1, prefs.getInt("adFrequency_boot_counter"));
        assertFalse(splash.canShowInitInterstitialAd());
        launchSplash();
        launchSplash();
        // Two more launches take the counter from 1 to 2, then to 0, since it wraps at 3.
        assertEquals("wraps at the frequency", 0, prefs.getInt("adFrequency_boot_counter"));
        assertTrue(splash.canShowInitInterstitialAd());

        prefs.putInt("adFrequency_boot_counter", 1);
        prefs.putInt("adFrequency_boot", 0);
        // A frequency of 0 allows the ad on every launch, whatever the counter is.
        assertTrue("no frequency: every launch", splash.canShowInitInterstitialAd());
        prefs.putInt("adFrequency_boot", 3);
        prefs.putBoolean("first", true);
        // A first start allows the ad even with the counter at 1.
        assertTrue("first start", splash.canShowInitInterstitialAd());
        prefs.putBoolean("displayInterstitialAd", false);
        // The server switch wins even on a first start.
        assertFalse("disabled by the server", splash.canShowInitInterstitialAd());
        prefs.putBoolean("displayInterstitialAd", true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse("offline", splash.canShowInitInterstitialAd());
        launchSplash();
        // An offline launch does not advance the counter, which stays at 1.
        assertEquals("offline launches leave the counter", 1, prefs.getInt("adFrequency_boot_counter"));
    }

    @Test
    public void mainActivityShowsPushedMessage() {
        // Starts MainActivity directly with the extras that an in-app push carries.
        Intent intent = new Intent(app, MainActivity.class).putExtra("title", "News").putExtra("message", "Hello");
        Robolectric.buildActivity(MainActivity.class, intent).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("News", shadowOf(dialog).getTitle());
        assertEquals("Hello", shadowOf(dialog).getMessage());
        assertEquals(app.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }
}
