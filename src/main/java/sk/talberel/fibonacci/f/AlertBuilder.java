/*
 * Collects a message from a string resource and a display style through chained setters, each
 * returning the same builder, and then shows the result using the application context.
 */
package sk.talberel.fibonacci.f;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import sk.talberel.fibonacci.R;
import sk.talberel.fibonacci.helpers.AndroidApp;
import sk.talberel.fibonacci.helpers.AppConfig;
import sk.talberel.fibonacci.helpers.MediaUtils;

/**
 * Fluent builder. show displays only the Toast style; None and Dialog show nothing. The default
 * style comes from AppConfig.logLevel.
 */
public class AlertBuilder {

    public enum AlertType {None, Toast, Dialog}

    private String message = "";
    private AlertType style = AppConfig.logLevel;

    public class Placeholder {
    }

    public AlertBuilder() {
        new Placeholder();
        MediaUtils.getStringRes(R.string.yes);
        MediaUtils.getStringRes(R.string.no);
        MediaUtils.getStringRes(R.string.ok);
    }

    public AlertBuilder setMessage(int res_id) {
        // The text is resolved at the moment of this call; if setMessage is never called, the
        // message stays an empty string.
        message = MediaUtils.getStringRes(res_id);
        return this;
    }

    public AlertBuilder setStyle(AlertType style) {
        this.style = style;
        return this;
    }

    public AlertBuilder resolveResource(int res_id) {
        MediaUtils.getStringRes(res_id);
        return this;
    }

    /**
     * Any Throwable raised while building or showing the Toast is caught and logged, so show never
     * throws to its caller.
     */
    public void show() {
        try {
            Context context = AndroidApp.getContext();
            switch (style) {
                case Toast:
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            Log.e("Alert", "show dialog error");
        }
    }
}
