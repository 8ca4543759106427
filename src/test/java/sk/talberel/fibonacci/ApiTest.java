/*
 * Tests ApiClient and ApiResponseHandler against the local API server that AppTest starts. The
 * tests check how the JSON envelope of a response is routed to the success, error or failure
 * callback, and that the offline toast does not stop a request. RecordingHandler turns the last
 * callback into one string, so each case needs only one assertEquals.
 */
package sk.talberel.fibonacci;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import sk.talberel.fibonacci.f.AlertBuilder;
import sk.talberel.fibonacci.f.ApiClient;
import sk.talberel.fibonacci.f.ApiResponseHandler;

public class ApiTest extends AppTest {

    /** Records the last callback as "kind:code:text". */
    static class RecordingHandler extends ApiResponseHandler {
        /**
         * Stays null until the first callback; each later callback overwrites it.
         */
        String result;

        @Override
        public void onApiSuccess(String status_code, String message, JSONObject data) {
            // A success records the data, not the message.
            result = "ok:" + status_code + ":" + data;
        }

        @Override
        public void onApiError(String status_code, String message, JSONObject data) {
            // An error records the message, not the data.
            result = "error:" + status_code + ":" + message;
        }

        @Override
        public void onRequestFailure(int code, String error) {
            result = "failure:" + code + ":" + error;
        }
    }

    private static String route(String body) {
        RecordingHandler handler = new RecordingHandler();
        // Feeds the body straight in as an HTTP 200 response, with no network or headers involved.
        handler.onSuccess(200, null, body.getBytes());
        return handler.result;
    }

    @Test
    public void postsTheAppNameAndWarnsWhenOffline() throws Exception {
        // A null active network makes the client treat the device as offline.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecordingHandler handler = new RecordingHandler();

        ApiClient.postRequestWithAlert("app-data", new JSONObject(), handler, AlertBuilder.AlertType.Toast);

        assertEquals(app.getString(R.string.internet_connection_problem), ShadowToast.getTextOfLatestToast());
        // the warning does not stop the request; the stand-in knows the app by its package name
        runUntil(() -> handler.result != null);
        // The JSON object the local server returns as data for the app's package.
        assertEquals("ok:200:{\"adFrequency\":4,\"startAdFrequency\":3,\"displayInterstitialAd\":true}", handler.result);
    }

    @Test
    public void routesTheEnvelope() {
        String failure = "failure:200:" + app.getString(R.string.error_server_communication_error);
        assertEquals("ok:200:{\"a\":1}", route("{\"status\":\"OK\",\"status_code\":\"200\",\"message\":\"\",\"data\":{\"a\":1}}"));
        assertEquals("error:404:gone", route("{\"status\":\"error\",\"status_code\":\"404\",\"message\":\"gone\",\"data\":{}}"));
        // A status that is neither OK nor error counts as a failure, even when the code is 200.
        assertEquals(failure, route("{\"status\":\"later\",\"status_code\":\"200\",\"message\":\"\",\"data\":{}}"));
        // This envelope has no status_code and ends in the generic failure text.
        assertEquals(failure, route("{\"status\":\"ok\",\"message\":\"\",\"data\":{}}"));
        // A body that is not JSON also becomes the generic failure.
        assertEquals(failure, route("<html>not json</html>"));
    }

    @Test
    public void routesHttpFailures() {
        RecordingHandler handler = new RecordingHandler();
        // With no response body, the failure carries the generic server communication text.
        handler.onFailure(500, null, null, new Exception());
        assertEquals("failure:500:" + app.getString(R.string.error_server_communication_error), handler.result);
        // A response body, when present, becomes the failure text as it stands.
        handler.onFailure(503, null, "busy".getBytes(), new Exception());
        assertEquals("failure:503:busy", handler.result);
    }
}
