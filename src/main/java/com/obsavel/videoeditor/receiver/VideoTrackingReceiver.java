/*
 * Reads the "referrer" extra from an install-referrer broadcast. When tracking is enabled and the
 * referrer starts with the lite source prefix, in plain or URL-encoded form, it calls
 * setLiteReferrer(0) on the application object.
 */
package com.obsavel.videoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.VideoEditorApplication;
import app.common.Logger;

/**
 * BroadcastReceiver that receives the referrer delivered on Play install.
 */
public class VideoTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("GAV3", "[xxw]com.android.vending.INSTALL_REFERRER");
		if (VideoEditorApplication.isReferrerTrackingEnabled()) {
			String referrer = intent.getStringExtra("referrer");
			if (referrer != null && (referrer.startsWith("utm_source=lite&") ||
					referrer.startsWith("utm_source%3Dlite%26"))) { // 来源于lite版
				((VideoEditorApplication) context.getApplicationContext())
						.setLiteReferrer(0);
			}
		}
	}
}
