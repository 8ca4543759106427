/*
 * Sends JSON POST requests to the app's API and reports whether a network is present.
 * postRequestWithAlert adds the configured base URL before the given path and puts the package
 * name into the object as "app". It then encodes the object as UTF-8 JSON and posts it
 * asynchronously with a 30-second timeout, handing the result to the caller's handler.
 */
package sk.talberel.fibonacci.f;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import sk.talberel.fibonacci.R;
import sk.talberel.fibonacci.helpers.AndroidApp;
import sk.talberel.fibonacci.helpers.AppConfig;

public class ApiClient {

    public static void postRequest(String url, JSONObject params, AsyncHttpResponseHandler responseHandler) {
        postRequestWithAlert(url, params, responseHandler, AppConfig.logLevel);
    }


    public static void postRequestWithAlert(String url, JSONObject params, AsyncHttpResponseHandler responseHandler, AlertBuilder.AlertType style) {
        Context context = AndroidApp.getContext();

        // With no network, an alert is built in the given style, but the request below is still
        // sent.
        if (!isNetworkAvailable()) {
            new AlertBuilder()
                    .setStyle(style)
                    .resolveResource(R.string.app_name)
                    .setMessage(R.string.internet_connection_problem)
                    .show();
        }
        url = AppConfig.getApiBaseUrl() + url;

        try {
            // This writes into the caller's own JSONObject, so the object passed in carries the
            // "app" key afterward.
            params.put("app", AndroidApp.getContext().getPackageName());
        } catch (JSONException e) {
            Log.e("API", "error in add token");
        }

        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(30000);

        try {
            client.post(context, url, new ByteArrayEntity(params.toString().getBytes("UTF-8")), "application/json", responseHandler);
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, no request is made and the handler receives no callback.
            e.printStackTrace();
        }
    }


    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) AndroidApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returns true whenever an active network is reported, without checking its connection
            // state further; any exception gives false.
            return connectivityManager.getActiveNetworkInfo() != null;
        } catch (Throwable t) {
            Log.e("API", "error in isNetworkAvailable");
        }
        return false;
    }

}
