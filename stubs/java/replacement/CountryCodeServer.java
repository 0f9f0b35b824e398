// Replacement for the app server (not reachable here): country code, ad setup and promoted apps, on this machine's loopback.
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CountryCodeServer implements AutoCloseable {
    private static final String BASE = "/zone/1.0.1";
    private final HttpServer server;
    private final List<String[]> apps = new ArrayList<>();

    /**
     * Serves the app server's actions under /zone/1.0.1: getCountryCode.htm answers countryCode,
     * getShuffleInfo.htm an ad setup with no ad channels, getAppInfo.htm the promoted apps added
     * with {@link #promote}. Port 0 picks a free one.
     */
    public CountryCodeServer(String countryCode, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE + "/shuffleClient/getCountryCode.htm", exchange -> {
            JsonObject answer = answer(exchange);
            answer.addProperty("countryCode", countryCode);
            send(exchange, answer);
        });
        server.createContext(BASE + "/shuffleClient/getShuffleInfo.htm", exchange -> send(exchange, answer(exchange)));
        server.createContext(BASE + "/shuffleClient/getAppInfo.htm", exchange -> {
            JsonObject answer = answer(exchange);
            JsonArray list = new JsonArray();
            synchronized (apps) {
                for (String[] app : apps) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", list.size() + 1);
                    item.addProperty("package_name", app[0]);
                    item.addProperty("app_name", app[1]);
                    item.addProperty("app_brief", app[2]);
                    item.addProperty("click_url", "market://details?id=" + app[0]);
                    list.add(item);
                }
            }
            answer.add("homeAppList", list);
            send(exchange, answer);
        });
        server.start();
    }

    /** Adds an app to the promoted apps that getAppInfo.htm lists. */
    public CountryCodeServer promote(String packageName, String name, String brief) {
        synchronized (apps) {
            apps.add(new String[]{packageName, name, brief});
        }
        return this;
    }

    private static JsonObject answer(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        JsonObject answer = new JsonObject();
        answer.addProperty("actionId", exchange.getRequestURI().getPath().substring(BASE.length()));
        answer.addProperty("retCode", "1");
        return answer;
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The base address to give the app as its "tapslide.server" setting. */
    public String baseAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
