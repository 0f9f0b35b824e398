package org.xvideo.videoeditor.database;

/**
 * Addresses of the app's servers. The base address is the system property "tapslide.server",
 * read on each call (by default this machine's loopback, where a replacement may listen).
 */
public class ConfigServer {

	public static String getServer() {
		return System.getProperty("tapslide.server", "http://127.0.0.1:8917/");
	}

	public static String getAppServer() {
		return getServer() + "zone/";
	}

	public static String getVSZoneUrl() {
		return getServer() + "vszone";
	}
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import app.common.PreferenceStore;
 * Addresses of the material server. The base address is a setting: the preference
 * "material_server_url" when set, else the string resource of the same name (empty: none).
public final class ConfigServer {
    public static final String KEY_SERVER_URL = "material_server_url";
    private ConfigServer() {
    }
    public static void setZoneUrl(String url) {
        PreferenceStore.putPreference(VideoEditorApplication.getInstance(), KEY_SERVER_URL, url);
    }
    /** The flag asks for the backup server; one address serves both here. */
    public static String getZoneUrl(boolean backup) {
        VideoEditorApplication app = VideoEditorApplication.getInstance();
        String url = PreferenceStore.getPreferenceString(app, KEY_SERVER_URL);
        return url.isEmpty() ? app.getString(R.string.material_server_url) : url;
    }
    public static String getMaterialUrl(boolean backup) {
        return getZoneUrl(backup) + "/materialClient/";
    }
}
