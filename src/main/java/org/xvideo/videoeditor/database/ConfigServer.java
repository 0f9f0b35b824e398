/*
 * Derives every server address from getServer's base, which is read from the system property on
 * each call, so setting the property moves all of them at once.
 */
package org.xvideo.videoeditor.database;

/**
 * Addresses of the app's servers. The base address is the system property "tapslide.server",
 * read on each call (by default this machine's loopback, where a replacement may listen).
 */
public final class ConfigServer {

	private ConfigServer() {
	}

	public static String getServer() {
		return System.getProperty("tapslide.server", "http://127.0.0.1:8917/");
	}

	public static String getAppServer() {
		// Ends in a slash, unlike getZoneUrl and getVSZoneUrl.
		return getServer() + "zone/";
	}

	public static String getVSZoneUrl() {
		return getServer() + "vszone";
	}

	/** The flag asks for the backup server; one address serves both here. */
	public static String getZoneUrl(boolean backup) {
		return getServer() + "zone";
	}

	/** The ads server's address, which a call's name completes. */
	public static String getAdsUrl() {
		return getServer() + "ads/?act=";
	}

	public static String getMaterialUrl(boolean backup) {
		// Example: with the default base ending in a slash, this gives the base followed by
		// zone/materialClient/.
		return getZoneUrl(backup) + "/materialClient/";
	}
}
