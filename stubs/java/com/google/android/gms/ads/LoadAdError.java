// Stand-in for play-services-ads (not served): the error a failed load reports.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** No ad network is reachable here: every load ends, on the main thread, with no fill. */
    static void noFill(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.failed(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.")));
    }

    public interface Callback {
        void failed(LoadAdError error);
    }
}
