package com.obsavel.videoeditor;

import android.app.Activity;
import android.content.Context;

import com.dradelor.component.base.BaseApplication;

/**
 * The application: the process-wide state and settings that the screens read.
 */
public class VideoEditorApplication extends BaseApplication {

    private static VideoEditorApplication instance;
    public static Context appContext;
    /** Ads are shown unless this is set. */
    public static boolean isAdDisabled;
    public static int screenWidth;
    /** The locale tag ("en-US") that DeviceUtil2 caches. */
    public static String y;

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        appContext = this;
        super.onCreate();
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isActivityDestroyed(Context context) {
        return !(context instanceof Activity) || isActivityInvalid((Activity) context);
    }

    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** True when the user chose the SD card as the output location (output path type 1). */
    public static boolean isSdCardPreferred() {
        return app.common.PreferenceStore.getOutputPathType(appContext, 0) == 1;
    }
}
