package com.obsavel.videoeditor;

import android.app.Activity;
import android.content.Context;

import com.dradelor.component.base.BaseApplication;
import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.tapslide.R;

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
        EnVideoEditor.INSTANCE.initSlideShowEditor(this, getExternalFilesDir(null).getAbsolutePath(),
                getString(R.string.app_name));
    }

    public static boolean isActivityDestroyed(Context context) {
        return !(context instanceof Activity) || isActivityInvalid((Activity) context);
    }

    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Output path type 2 puts the app's folders on the SD card. */
    public static boolean isSdCardPreferred() {
        return app.common.PreferenceStore.getOutputPathType(getInstance(), 1) == 2;
    }

    /** Install-referrer tracking runs until a referrer has been recorded. */
    public static boolean isReferrerTrackingEnabled() {
        return app.common.PreferenceStore.getPreferenceString(getInstance(), "lite_referrer").isEmpty();
    }

    /** Records where the install came from (0: the lite edition). */
    public void setLiteReferrer(int referrer) {
        app.common.PreferenceStore.putPreference(this, "lite_referrer", String.valueOf(referrer));
    }
}
