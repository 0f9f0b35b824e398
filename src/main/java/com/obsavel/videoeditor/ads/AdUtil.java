/*
 * Chooses the title text shown for an ad.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import app.keyboard.AdGate;

import app.common.AppPreferences;

public class AdUtil {
    private static final boolean isShowAdName = false;

    public static String showAdNameTitle(Context context, String oldTitle, String typeCode, String providerName) {
        // debug 版本
        if (AdGate.INSTANCE.isDebugEnabled(context) || !AppPreferences.getAdUrl(context)) {
            // In debug mode, or when getAdUrl is false, the title becomes typeCode==provider; for
            // facebook only the text after the last underscore is kept, so "a_b_42" gives "42".
            return typeCode + "==" + (typeCode.equals("facebook") ? providerName.substring(providerName.lastIndexOf("_") + 1) : providerName);
        }

        if (oldTitle == null || oldTitle.equals("")) {
            return "";
        }
        return oldTitle;
    }
}
