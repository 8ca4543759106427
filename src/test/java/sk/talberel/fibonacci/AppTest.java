/*
 * Base class for the Robolectric tests. Before each test it clears the app's static state, starts
 * the local ApiServer on a free port, publishes its address in the "apiBaseUrl" system property,
 * and grants the camera and storage permissions. After each test it stops the server and clears
 * the property. runUntil is how tests wait for HTTP answers, which arrive on other threads and
 * reach the app through the main looper.
 */
package sk.talberel.fibonacci;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.ApiServer;
import sk.talberel.fibonacci.helpers.AndroidApp;
import sk.talberel.fibonacci.helpers.MediaUtils;
import sk.talberel.fibonacci.helpers.Prefs;

/** Runs each test in a fresh app, with the API stand-in on a free port of 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected AndroidApp app;
    protected Prefs prefs;
    protected HttpServer server;

    @Before
    public void setUpApp() throws Exception {
        // The app's singletons outlive a test's application: start each test without them.
        ReflectionHelpers.setStaticField(Prefs.class, "instance", null);
        // flashMode is static as well, so it is reset to 0 (auto) to keep each test's flash icon
        // predictable.
        MediaUtils.flashMode = 0;
        app = (AndroidApp) RuntimeEnvironment.getApplication();
        prefs = Prefs.getInstance();
        // Port 0 lets the system pick a free port; baseUrl reads back the port actually bound.
        server = ApiServer.start(0, ApiServer.SETTINGS_FILE);
        // Set before any request is built. A test may overwrite it, for example to point at a
        // missing path.
        System.setProperty("apiBaseUrl", ApiServer.baseUrl(server));
        // Granted by default so MainActivity opens its camera; a test denies a permission to cover
        // the request path.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDownApp() {
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
        System.clearProperty("apiBaseUrl");
    }

    /** Runs the main looper until the condition holds, while the HTTP client answers from its threads. */
    protected static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition 20 seconds, measured with nanoTime.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) throw new AssertionError("timed out");
            // Idling runs the tasks that HTTP threads posted to the main thread; the sleep gives
            // those threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Launches the splash and runs it until it hands off. */
    protected SplashActivity launchSplash() throws InterruptedException {
        // setup() takes the activity through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishing marks its hand-off to the next screen.
        runUntil(splash::isFinishing);
        return splash;
    }
}
