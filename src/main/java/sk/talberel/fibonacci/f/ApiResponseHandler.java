/*
 * Turns the raw HTTP outcome into three callbacks for subclasses: onApiSuccess, onApiError (which
 * does nothing unless overridden) and onRequestFailure. A successful HTTP body must be a JSON
 * object with string "status", "message" and "status_code" fields and an object "data". A status
 * of "ok" or "error", in any letter case, picks the first or second callback. Anything else, a
 * missing field or non-JSON text calls onRequestFailure with code 200 and the generic
 * server-communication message.
 */
package sk.talberel.fibonacci.f;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import sk.talberel.fibonacci.R;
import sk.talberel.fibonacci.helpers.AndroidApp;
import sk.talberel.fibonacci.helpers.AppConfig;
import sk.talberel.fibonacci.helpers.MediaUtils;

public abstract class ApiResponseHandler extends AsyncHttpResponseHandler {

    private AlertBuilder.AlertType style = AppConfig.logLevel;


    public abstract void onRequestFailure(int code, String error);

    public void onApiError(String status_code, String message, JSONObject data) {
    }

    public abstract void onApiSuccess(String status_code, String message, JSONObject data);


    @Override
    public void onStart() {
        Log.v("API", "Http Request Started");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            // The bytes are decoded with the platform default charset; any exception, including
            // one thrown by the subclass callbacks, is caught and only logged.
            parseResponse(new String(response));
        } catch (Throwable e) {
            Log.e("API", "onSuccess");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        try {
            // A failure without a body reports the generic message string; otherwise the raw body
            // text is passed on as the error.
            if (response == null) {
                onRequestFailure(statusCode, AndroidApp.getContext().getString(R.string.error_server_communication_error));
            } else {
                onRequestFailure(statusCode, new String(response));
            }
        } catch (Throwable e) {
            Log.e("API", "onFailure");
        }
    }

    @Override
    public void onFinish() {
        Log.v("API", "Http Request Finished");
    }

    /**
     * Text that is not JSON is logged and goes to onRequestFailure.
     */
    public void parseResponse(String jsonResponse) {
        try {
            JSONObject responseObject = new JSONObject(jsonResponse);
            handleResponse(responseObject);
        } catch (JSONException e) {
            Log.e("API", e.getMessage());
            Log.e("API", jsonResponse);
            onRequestFailure(200, MediaUtils.getStringRes(R.string.error_server_communication_error));
        }
    }

    public void handleResponse(JSONObject response) {
        try {
            // All four keys are read before the status is checked, so a response missing any of
            // them fails even when its status is "ok".
            String status = response.getString("status");
            JSONObject data = response.getJSONObject("data");
            String message = response.getString("message");

            String status_code = response.getString("status_code");

            if (status.toLowerCase().equals("ok")) {
                onApiSuccess(status_code, message, data);
            } else if (status.toLowerCase().equals("error")) {
                onApiError(status_code, message, data);
            } else {
                onRequestFailure(200, MediaUtils.getStringRes(R.string.error_server_communication_error));
            }
        } catch (JSONException e) {
            Log.e("API", e.getMessage());
            onRequestFailure(200, MediaUtils.getStringRes(R.string.error_server_communication_error));
        }
    }


}
