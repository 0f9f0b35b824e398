/*
 * Blocking JSON posts to the material server on the caller's thread, which therefore cannot be
 * Android's main thread. Each public method goes through the private post, which sends the body as
 * UTF-8 and returns the reply decoded as UTF-8; failures become an empty string or a callback.
 */
package report;

import org.xvideo.videoeditor.database.ConfigServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the material server: the JSON parameters are posted to the action's address.
 */
public final class ReportApi {

    private ReportApi() {
    }

    /**
     * Returns the server's answer to the action, or "" when it can't be reached.
     */
    public static String signRequest(String actionId, String json) {
        try {
            // An IOException, including an HTTP error status, becomes an empty answer, so callers
            // cannot tell it from an empty reply.
            return post(actionId, json);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void reportDownload(int materialType, String materialName, String json, ReportCallback callback) {
        try {
            // The failure message is prefixed with the material name; both callbacks run on this
            // thread.
            callback.onSuccess(post("/materialClient/reportDownload.htm?materialType=" + materialType, json));
        } catch (IOException e) {
            callback.onFailed(materialName + ": " + e.getMessage());
        }
    }

    /** Posts the JSON to the action and hands the answer, or the failure, to the callback. */
    public static void post(String actionId, String json, ReportCallback callback) {
        try {
            callback.onSuccess(post(actionId, json));
        } catch (IOException e) {
            callback.onFailed(e.getMessage());
        }
    }

    private static String post(String actionId, String json) throws IOException {
        // The action id is appended as it is to the zone address, so it starts with a slash, as
        // reportDownload's does.
        HttpURLConnection conn = (HttpURLConnection) new URL(ConfigServer.getZoneUrl(false) + actionId).openConnection();
        // Connecting and reading each give up after 20 seconds.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        // Enabling output makes the connection send a POST.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 400 and above throw before the body is read.
        if (conn.getResponseCode() >= 400) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        return body.toString("UTF-8");
    }
}
