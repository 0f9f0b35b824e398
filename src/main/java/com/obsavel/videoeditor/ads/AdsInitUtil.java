package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.os.Handler;

import app.common.AppPreferences;

public class AdsInitUtil {

    public static Boolean is_ads_init = false;

    public AdsInitUtil() {
    }


    /**
     * If either Google Play subscription flag is set, no ads are initialised. Otherwise ad
     * selection is handed to AdTrafficControl.
     */
    public static void initAllAds(Context context, Handler handler) {
        if (AppPreferences.getGooglePlaySubRemoveWaterMarkAndAds(context) || AppPreferences.getGooglePlaySub(context)) {
            return;
        }
        AdTrafficControl.getInstance().getShuffleAdType(context, handler);
    }

}
