// Replacement for the app server's country-code lookup (not reachable here): answers on this machine's loopback.
package replacement;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class CountryCodeServer implements AutoCloseable {
    private static final String ACTION = "/shuffleClient/getCountryCode.htm";
    private final HttpServer server;

    /** Serves /zone/1.0.1/shuffleClient/getCountryCode.htm, answering countryCode; port 0 picks a free one. */
    public CountryCodeServer(String countryCode, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/zone/1.0.1" + ACTION, exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = ("{\"actionId\":\"" + ACTION + "\",\"retCode\":\"1\",\"countryCode\":\"" + countryCode + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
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
