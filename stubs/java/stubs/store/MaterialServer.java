// Stands in for the material server (music categories, music lists, music, theme and FX downloads) on loopback.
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
 * Serves, under /zone/, categories named by its caller, each also a tag of the same id and name; category n holds
 * one music, id 100 + n, tagged with it, whose download is a zip with music.mp3: {@value #SECONDS} s of silent
 * MPEG-1 layer III audio. A theme's or an FX's download is a zip with a config.json of no effects.
 */
public class MaterialServer {

    /** Length of each music. */
    public static final int SECONDS = 8;

    private final HttpServer server;
    private final List<String> categories;

    public MaterialServer(List<String> categories) throws IOException {
        this.categories = categories;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/zone/musicClient/getMusicTypeList.htm", ex -> answer(ex, categoryList()));
        server.createContext("/zone/musicClient/getMusicTagList.htm", ex -> answer(ex, tagList()));
        server.createContext("/zone/musicClient/getMaterialMusicList.htm", ex -> answer(ex, musicList(body(ex))));
        server.createContext("/zone/musicClient/downloadMaterial.htm", this::download);
        server.createContext("/zone/materialClient/reportDownload.htm", ex -> answer(ex, "{\"retCode\":1}"));
        server.createContext("/zone/themeClient/downloadMaterial.htm", this::download);
        server.createContext("/zone/fxClient/downloadMaterial.htm", this::download);
        server.createContext("/zone/themeClient/themeRatingReport.htm", ex -> answer(ex, "{\"retCode\":1}"));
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
            return new JSONObject().put("retCode", 1).put("nextStartId", 0)
                    .put("musicTypelist", types).put("musicTaglist", tags()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray tags() throws JSONException {
        JSONArray tags = new JSONArray();
        for (int i = 0; i < categories.size(); i++) {
            tags.put(new JSONObject().put("id", i + 1).put("name", categories.get(i)));
        }
        return tags;
    }

    /** All tags, in one group. */
    private String tagList() {
        try {
            JSONObject group = new JSONObject().put("name", "Tags").put("icon_url", "").put("taglist", tags());
            return new JSONObject().put("retCode", 1).put("musicTaglist", new JSONArray().put(group)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String musicList(String request) {
        try {
            JSONObject json = new JSONObject(request);
            // A tag's music is asked for by its name, a category's by its id.
            int category = json.has("tagName") ? categories.indexOf(json.getString("tagName")) + 1 : json.getInt("categoryId");
            if (category < 1 || category > categories.size()) {
                return new JSONObject().put("ret", 1).put("materiallist", new JSONArray()).toString();
            }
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
            if (ex.getRequestURI().getPath().contains("/musicClient/")) {
                out.putNextEntry(new ZipEntry("music.mp3"));
                out.write(silentMp3(SECONDS));
            } else {
                // A theme or an FX: its config, with no effects.
                out.putNextEntry(new ZipEntry("config.json"));
                out.write("{\"effectList\":[]}".getBytes(StandardCharsets.UTF_8));
            }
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

    /** MPEG-1 layer III frames, 32 kHz mono at 32 kbit/s, 1152 samples each: all-zero side info decodes as silence. */
    private static byte[] silentMp3(int seconds) {
        int frames = (seconds * 32000 + 1151) / 1152;
        byte[] mp3 = new byte[frames * 144];
        for (int i = 0; i < mp3.length; i += 144) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x18;
            mp3[i + 3] = (byte) 0xC0;
        }
        return mp3;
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
