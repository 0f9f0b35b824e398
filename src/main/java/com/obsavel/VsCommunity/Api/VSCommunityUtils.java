/*
 * Makes request ids and checks the network before community requests.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;

import app.common.NetworkUtil;

import java.util.UUID;

/**
 * Request ids and the network check of community requests.
 */
public class VSCommunityUtils {

	public static String getRequestID() {
		// A random UUID with its hyphens removed, which leaves 32 lowercase hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getRequestID(Context context) {
		return getRequestID();
	}

	public static boolean isConnectNetWork(Context context, boolean showTip) {
		return NetworkUtil.isNetworkAvailable(context);
	}
}
