package sk.talberel.fibonacci.helpers;

import sk.talberel.fibonacci.f.AlertBuilder;

public class AppConfig {

    public final static Boolean enableLogging = true;
    public final static AlertBuilder.AlertType logLevel = AlertBuilder.AlertType.None;
    public final static Boolean useLocalServer = false;

    /**
     * The system property apiBaseUrl, where set, points the app at another server (the stand-in
     * in stubs/); otherwise useLocalServer is fixed to false, so this returns the HTTPS base URL.
     */
    public static String getApiBaseUrl() {
        return System.getProperty("apiBaseUrl", useLocalServer ? "http://203.0.113.5/~demo/app/web/api/" : "https://api.example:443/api/");
    }

}
