package com.obsavel.videoeditor;

import android.app.Activity;
import android.content.Context;

import com.dradelor.component.base.BaseApplication;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;

import app.download.DownloadManager;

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
        initAppInfo();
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

    // Material store: app facts sent with requests, and the download tasks.
    public static String language = java.util.Locale.getDefault().getLanguage();
    public static String packageName;
    public static String versionName;
    public static int versionCode;
    /** Download tasks by material id. */
    public java.util.Hashtable<String, SiteInfoBean> taskList = new java.util.Hashtable<>();
    /** Told of the progress and end of every download. */
    public app.download.Logger taskListener;
    private final java.util.Map<String, Integer> materialStateMap = new java.util.concurrent.ConcurrentHashMap<>();
    private final java.util.List<String> downloadingIdList = new java.util.concurrent.CopyOnWriteArrayList<>();
    private DownloadManager downloadManager;

    private void initAppInfo() {
        packageName = getPackageName();
        try {
            android.content.pm.PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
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

    public static int getScreenWidth(Context context, boolean portrait) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return portrait ? Math.min(metrics.widthPixels, metrics.heightPixels)
                : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public java.util.Hashtable<String, SiteInfoBean> getTaskList() {
        return taskList;
    }

    /** Download state by material id: 1 downloading, 3 done, 5 paused. */
    public java.util.Map<String, Integer> getMaterialStateMap() {
        return materialStateMap;
    }

    public java.util.List<String> getDownloadingIdList() {
        return downloadingIdList;
    }

    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(this);
            android.database.sqlite.SQLiteDatabase db = downloadManager.database.dbHelper.obtainDatabase();
            downloadManager.database.dbHelper.createFileDownLogTable(db);
            db.close();
        }
        return downloadManager;
    }
}
