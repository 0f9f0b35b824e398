// Stands in for the material server (music categories, music lists, downloads) on loopback.
package stubs.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves, under /zone/, categories named by its caller; category n holds one music, id 100 + n, whose download
 * is a zip with music.mp3 holding the music's name.
 */
public class MaterialServer {

    private final HttpServer server;
    private final List<String> categories;

    public MaterialServer(List<String> categories) throws IOException {
        this.categories = categories;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/zone/musicClient/getMusicTypeList.htm", ex -> answer(ex, categoryList()));
        server.createContext("/zone/musicClient/getMaterialMusicList.htm", ex -> answer(ex, musicList(body(ex))));
        server.createContext("/zone/musicClient/downloadMaterial.htm", this::download);
        server.createContext("/zone/materialClient/", ex -> answer(ex, "{\"retCode\":1}"));
        server.start();
    }

    /** The base address to give the app as its "tapslide.server" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private String categoryList() {
        try {
            JSONArray types = new JSONArray();
            for (int i = 0; i < categories.size(); i++) {
                types.put(new JSONObject().put("id", i + 1).put("name", categories.get(i)).put("ver_code", 1));
            }
            JSONArray tags = new JSONArray().put(new JSONObject().put("id", 1).put("name", categories.get(0)));
            return new JSONObject().put("retCode", 1).put("nextStartId", 0)
                    .put("musicTypelist", types).put("musicTaglist", tags).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String musicList(String request) {
        try {
            int category = new JSONObject(request).getInt("categoryId");
            JSONObject music = new JSONObject().put("id", 100 + category).put("material_type", 7)
                    .put("material_name", musicName(category)).put("ver_code", 1)
                    .put("material_pic", "music.mp3").put("itemlist", new JSONArray());
            return new JSONObject().put("ret", 1).put("materiallist", new JSONArray().put(music)).toString();
        } catch (JSONException e) {
            return "{\"ret\":0}";
        }
    }

    private String musicName(int category) {
        return categories.get(category - 1) + " music";
    }

    private void download(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        int id = Integer.parseInt(query.replaceAll(".*materialId=(\\d+).*", "$1"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("music.mp3"));
            out.write(musicName(id - 100).getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        byte[] file = zip.toByteArray();
        if (query.contains("isFirst=1")) {
            // The download's length comes in a header of its own.
            ex.getResponseHeaders().add("ContentLengths", String.valueOf(file.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("RANGE");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        ex.sendResponseHeaders(200, file.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(file, from, file.length - from);
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
