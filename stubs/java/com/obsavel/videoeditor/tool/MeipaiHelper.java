// Stand-in for the Meipai share SDK helper (the SDK is not served): no Meipai app, so a share never finishes.
package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MeipaiHelper {
    public interface MeipaiCallback {
        void onShareFinished();
    }

    /** The SDK's share api; it handles no intent without the Meipai app. */
    public static class Api {
        public boolean handleIntent(Intent intent, Object handler) {
            return false;
        }
    }

    private static final MeipaiHelper INSTANCE = new MeipaiHelper();
    public final Api api = new Api();

    public static MeipaiHelper getInstance() {
        return INSTANCE;
    }

    public static boolean isInstalled(Context context) {
        return false;
    }

    public static boolean isVersionSupported(Context context) {
        return false;
    }

    /** Without the Meipai app there is nothing to share to: the callback is not called. */
    public static boolean share(Activity activity, MeipaiCallback callback, String path) {
        return false;
    }
}
