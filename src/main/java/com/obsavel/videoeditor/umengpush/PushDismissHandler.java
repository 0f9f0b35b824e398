/*
 * Rebuilds the message from the JSON in the intent's "uMessage" extra and passes it to UTrack as
 * dismissed. A missing or malformed extra is caught and only printed, so no dismissal is reported.
 */
package com.obsavel.videoeditor.umengpush;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/** A push notification cleared by the user: reports the message as dismissed. */
public class PushDismissHandler {

	public static void onDismiss(Context context, Intent intent) {
		try {
			UMessage msg = new UMessage(new JSONObject(intent.getStringExtra("uMessage")));
			UTrack.getInstance(context).trackMsgDismissed(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
