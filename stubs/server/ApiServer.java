package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, which cannot be had here. It answers POST {base}app-data on
 * 127.0.0.1 with the envelope "status", "status_code", "message", "data": the data are the settings
 * that the settings file holds for the package named in the request's "app" field (adFrequency,
 * startAdFrequency, displayInterstitialAd); an app it holds no settings for gets status error.
 * Point the app at it with the system property apiBaseUrl set to the address that start prints.
 */
public class ApiServer {

    public static final String SETTINGS_FILE = "stubs/server/app-data.json";

    /** Port 0 takes a free one. */
    public static HttpServer start(int port, String settingsFile) throws IOException {
        final JSONObject settings;
        try {
            settings = new JSONObject(new String(Files.readAllBytes(Paths.get(settingsFile)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(settingsFile + ": " + e.getMessage());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/app-data", exchange -> {
            try {
                String app = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).optString("app");
                JSONObject data = settings.optJSONObject(app);
                JSONObject envelope = new JSONObject()
                        .put("status", data != null ? "ok" : "error")
                        .put("status_code", data != null ? "200" : "404")
                        .put("message", data != null ? "" : "no settings for app " + app)
                        .put("data", data != null ? data : new JSONObject());
                send(exchange, 200, envelope.toString());
            } catch (JSONException e) {
                send(exchange, 400, "request is not JSON: " + e.getMessage());
            }
        });
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Arguments: [settings file] [port]. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 0 ? args[0] : SETTINGS_FILE);
        System.out.println("API stand-in at " + baseUrl(server) + " (-DapiBaseUrl=" + baseUrl(server) + ")");
    }
}
