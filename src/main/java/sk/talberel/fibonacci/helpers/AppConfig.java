package sk.talberel.fibonacci.helpers;

import sk.talberel.fibonacci.f.AlertBuilder;

public class AppConfig {

    public final static Boolean enableLogging = true;
    public final static AlertBuilder.AlertType logLevel = AlertBuilder.AlertType.None;
    public final static Boolean useLocalServer = false;

    /**
     * useLocalServer is fixed to false, so this always returns the HTTPS base URL.
     */
    public static String getApiBaseUrl() {
        return useLocalServer ? "http://203.0.113.5/~demo/app/web/api/" : "https://api.example:443/api/";
    }

}
