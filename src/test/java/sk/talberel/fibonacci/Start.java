/*
 * Runs the app once, from the splash screen to the main screen, under Robolectric and prints what
 * each step shows without asserting anything. The intent the splash starts is handed to a newly
 * built MainActivity, so extras such as show_interstitial_ad carry over. The boot-ad lines read
 * the single interstitial held by the inherited app.
 */
package sk.talberel.fibonacci;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import sk.talberel.fibonacci.helpers.MediaUtils;

/**
 * Starts the app with Robolectric as the host (README: mvn test -Dtest=Start). AppTest starts the
 * API stand-in with its shipped settings and grants the permissions; this runs the splash until it
 * hands off, then MainActivity, and prints what shows.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash shows: " + ((TextView) splash.findViewById(R.id.splashTitle)).getText());
        // The started intent is read only after the splash is finishing; if nothing was started,
        // next is null and the hand-off println throws.
        runUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // getBoolean defaults to true here, so a missing displayInterstitialAd prints true.
        System.out.println("Settings stored: adFrequency=" + prefs.getInt("adFrequency")
                + " adFrequency_boot=" + prefs.getInt("adFrequency_boot")
                + " displayInterstitialAd=" + prefs.getBoolean("displayInterstitialAd", true)
                + " updateTimeServer=" + prefs.getLong("updateTimeServer"));
        System.out.println("Splash hands off to " + next.getComponent().getShortClassName()
                + " with show_interstitial_ad=" + next.getBooleanExtra("show_interstitial_ad", false)
                + "; boot ad loaded: " + app.getInterstitialAd().isLoaded());

        // Because the stub's show() only clears loaded, a false isLoaded afterwards is read as the
        // boot ad having been shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("MainActivity shows: camera " + ShadowCamera.getLastOpenedCameraId() + " open, flash mode "
                + MediaUtils.flashMode + " icon, shutter \"" + ((TextView) main.findViewById(R.id.shutter)).getText()
                + "\"; boot ad shown: " + !app.getInterstitialAd().isLoaded());
        // getLatestDialog gives null when no dialog was made, and isShowing skips one already
        // dismissed.
        Dialog hint = ShadowDialog.getLatestDialog();
        if (hint != null && hint.isShowing()) {
            System.out.println("Swipe hint: " + ((TextView) hint.findViewById(R.id.hint)).getText());
        }
    }
}
