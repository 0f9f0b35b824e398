/*
 * Holds process-wide state that screens read through static fields and getters: display size,
 * build info, ad and subscription flags, download bookkeeping, music maps, and flags passed
 * between editor and share screens. onCreate sets the instance and context, measures the screen,
 * and starts the editor engine on the app's external files folder. It then sets the engine's
 * output folder, creates the user tables and reads the build info. Synchronized lazy getters
 * create a single download manager and a single draft manager on first use.
 */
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
        // Set before anything else, so getInstance and appContext work for every later startup
        // step, including static helpers that call getInstance.
        instance = this;
        appContext = this;
        super.onCreate();
        // Measured once in pixels at startup; nothing here updates these values after a rotation.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        EnVideoEditor.INSTANCE.initSlideShowEditor(this, getExternalFilesDir(null).getAbsolutePath(),
                getString(R.string.app_name));
        // The engine's output folder, as the export hands it in (the Camera-folder rule reads it).
        com.obsavel.libenjoyvideoeditor.manager.EnFileManager.setVideoOutPutPath(app.common.StoragePaths.getFFVideoDir(3));
        initUserDatabase();
        initAppInfo();
    }

    public static boolean isActivityDestroyed(Context context) {
        // Any context that is not an Activity, such as the application context, counts as
        // destroyed.
        return !(context instanceof Activity) || isActivityInvalid((Activity) context);
    }

    public static boolean isActivityInvalid(Activity activity) {
        // A null activity counts as invalid, and so does one that is finishing but not yet
        // destroyed.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Output path type 2 puts the app's folders on the SD card. */
    public static boolean isSdCardPreferred() {
        // The stored type defaults to 1 when unset, so only an explicit 2 selects the card.
        return app.common.PreferenceStore.getOutputPathType(getInstance(), 1) == 2;
    }

    /** Install-referrer tracking runs until a referrer has been recorded. */
    public static boolean isReferrerTrackingEnabled() {
        // Tracking stays on while the stored value is empty. setLiteReferrer stores the
        // String.valueOf of a number, which is never empty, so one call turns tracking off for
        // good.
        return app.common.PreferenceStore.getPreferenceString(getInstance(), "lite_referrer").isEmpty();
    }

    /** Records where the install came from (0: the lite edition). */
    public void setLiteReferrer(int referrer) {
        app.common.PreferenceStore.putPreference(this, "lite_referrer", String.valueOf(referrer));
    }

    /** The app's own promoted apps, as the ad server lists them (AdMySelfControl fills it). */
    public final java.util.List<com.obsavel.videoeditor.ads.bean.MySelfAdResponse.HomeAppListBean> homeAppList = new java.util.ArrayList<>();
    /** Set to 1 when the ad setup's answer could not be read and the defaults are in use (AdTrafficControl). */
    public static int shuffleParseFailed;
    public static int shuffleFallback;
    /** The language sent with server requests. */
    public static String language = java.util.Locale.getDefault().getLanguage();

    public static boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, and
            // the catch turns that into false.
            getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The store channel the build was made for (the UMENG_CHANNEL meta-data; Google Play unless set). */
    public static boolean isGooglePlayBuild() {
        return "GOOGLEPLAY".equals(app.common.FileHelper.getMetaData(getInstance(), "UMENG_CHANNEL", "GOOGLEPLAY"));
    }

    public static boolean isAppInitialized() {
        // False until onCreate has stored the instance; before then, getInstance returns null.
        return instance != null;
    }

    /** The settings file PreferenceStore keeps (rating reminders among others). */
    public static android.content.SharedPreferences getSharedPrefs() {
        return getInstance().getSharedPreferences("VideoEditor", Context.MODE_PRIVATE);
    }

    /** The user tables (My Studio's videos and audio, music history, downloads) exist from the first start on. */
    private void initUserDatabase() {
        app.database.UserDbHelper helper = new app.database.UserDbHelper(this);
        helper.createAllTables(helper.openDatabase());
    }

    /** This build's name, code and package, sent with server requests. */
    public static String versionName;
    public static int versionCode;
    public static String packageName;

    private void initAppInfo() {
        // Read once at startup; these fields stay null or 0 until onCreate reaches this step.
        versionName = app.common.DeviceUtil2.getVersionName(this);
        versionCode = app.common.DeviceUtil2.getVersionCode(this);
        packageName = getPackageName();
    }

    /** Material downloads by material id (the download table's rows; DownloadManager.saveTaskList reloads them). */
    public java.util.Map<String, com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean> taskList = new java.util.Hashtable<>();
    /** The screen that follows download progress. */
    public app.download.Logger taskListener;
    /**
     * A Hashtable synchronizes each call and rejects null keys and values, so a state must never
     * be put as null.
     */
    private final java.util.Map<String, Integer> materialStateMap = new java.util.Hashtable<>();
    private final java.util.List<String> downloadingIdList = new java.util.ArrayList<>();
    private app.download.DownloadManager downloadManager;

    public java.util.Map<String, com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean> getTaskList() {
        return taskList;
    }

    /** Download state by material id, as the download code writes it. */
    public java.util.Map<String, Integer> getMaterialStateMap() {
        return materialStateMap;
    }

    public java.util.List<String> getDownloadingIdList() {
        return downloadingIdList;
    }

    public synchronized app.download.DownloadManager getDownloadManager() {
        // Because the method is synchronized, threads calling it at the same time share one
        // DownloadManager instead of each creating its own.
        if (downloadManager == null) {
            downloadManager = new app.download.DownloadManager(this);
        }
        return downloadManager;
    }

    /** The music library bundled with the app (name -> fileName, musicName, artist, songId, duration, lang, isShow), under StoragePaths.getPreloadMusicDir(). */
    private static final java.util.Map<String, java.util.Map<String, Object>> musicLibraryMap = new java.util.LinkedHashMap<>();

    public static java.util.Map<String, java.util.Map<String, Object>> getMusicLibraryMap() {
        return musicLibraryMap;
    }

    // The editor's state (EditorActivity)
    public static int screenHeight;
    public static boolean hasTwoSdCards;
    public Activity currentEditor;
    private static boolean highQualityMode;
    /** Theme music by file name: maps of fileName, duration, musicName. */
    private static final java.util.Map<String, Object> themeMusicMap = new java.util.HashMap<>();
    private draft.box.DraftBoxManager draftBoxManager;

    public synchronized draft.box.DraftBoxManager getDraftBoxManager() {
        if (draftBoxManager == null) {
            // Drafts live in a drafts folder under the app's private files directory, and the
            // manager is made only once.
            draftBoxManager = new draft.box.DraftBoxManager(new java.io.File(getFilesDir(), "drafts"));
        }
        return draftBoxManager;
    }

    /** Makes the editor's work folders, puts the built-in transitions' material in place and looks for a second card to export to. */
    public void prepareEditor() {
        app.common.StoragePaths.createTmpDirsAsync();
        com.obsavel.libenjoyvideoeditor.database.mediamanager.TransManagerKt.installTransMaterial(this, app.common.StoragePaths.getTransDir());
        // True only when the storage map holds a non-null entry under externalSdCard.
        hasTwoSdCards = app.common.StorageChecker.getStorageMap().get("externalSdCard") != null;
    }

    /** A new editor starts with no pending render re-init or pause. */
    public static void initEditorState() {
        hl.productor.fxlib.FxConfig.needReinit = false;
        hl.productor.fxlib.FxConfig.isRenderPaused = false;
    }

    /** The engine is started in onCreate; this marks it ready for the editor. */
    public void initEngine() {
        hl.productor.fxlib.FxConfig.initState = 1;
    }

    public static String getProjectName() {
        // The name comes from the current time, so successive calls can give different names.
        return app.common.TimeUtil2.formatTime(System.currentTimeMillis(), false);
    }

    public static java.util.Map<String, Object> getThemeMusicMap() {
        return themeMusicMap;
    }

    public static void setHighQualityMode(boolean highQuality) {
        highQualityMode = highQuality;
    }

    /** High quality exports up to the editor's max video height, otherwise 720p. */
    public void applyEncodeSettings() {
        // highQualityMode starts false, so the limit stays 720 until setHighQualityMode(true) has
        // been called.
        render.EditorConfig.maxEncodeHeight = highQualityMode ? hl.productor.fxlib.FxConfig.maxVideoHeight : 720;
    }

    public static boolean isLargeScreen() {
        // The mask keeps only the size bits of screenLayout. LARGE and XLARGE both pass, because
        // the size constants rise with size.
        int size = appContext.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Ads follow the stored subscription. */
    public static void refreshProState(Context context) {
        // Overwrites the flag on every call, so ads come back once the stored subscription is
        // gone.
        isAdDisabled = app.common.AppPreferences.getGooglePlaySub(context);
    }

    /** Whether ads are off, read now from the subscription. */
    public boolean isAdsDisabled() {
        // Refreshes first, so the answer never comes from a stale flag.
        refreshProState(this);
        return isAdDisabled;
    }

    public static void openPurchasePage(Context context, String utm) {
        android.content.Intent intent = new android.content.Intent(context, com.obsavel.videoeditor.mvvm.ui.activity.GooglePayListActivity.class);
        // NEW_TASK is needed because the context may be the application context, which can't start
        // an activity without it.
        context.startActivity(intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Where the purchase page was asked for (the pro dialog hands it on as the page's utm). */
    public static String proEntry = "utm_source%3Dmaterial";

    /** Pro materials are unlocked by the Pro subscription. */
    public static boolean isProUnlocked() {
        // Unlike isAdDisabled, this reads the stored subscription on each call instead of a cached
        // flag.
        return app.common.AppPreferences.getGooglePlaySub(getInstance());
    }

    /** The store build the app is for; the result page of any but 0 closes at once. */
    public static int marketType = 0;

    /** 0 once the editor has handed a project to the share screen. */
    public static int shareState = 0;
    /** The export's notification, kept while an export screen shows progress there. */
    public static com.obsavel.videoeditor.export.ExportNotifier exportNotification;
    /** Play store address that the share pages' install links start with. */
    public static String marketUrlPrefix = "https://play.google.com/store/";
    /** 0 once the editor has handed an export to the share screen. */
    public static int exportStatus = 0;
    /** Export the project as soon as the editor has opened it. */
    public static boolean isAutoExport = false;

    /** Lists an exported video in My Studio, off the main thread. */
    public void addExportedVideo(final String path, final boolean isShowName, final int ordinal) {
        // GlobalScope on the IO dispatcher ties the import to no screen, so it keeps running after
        // the calling activity closes.
        kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.GlobalScope.INSTANCE, kotlinx.coroutines.Dispatchers.getIO(), kotlinx.coroutines.CoroutineStart.DEFAULT,
                (scope, continuation) -> app.media.loader.MediaFileRepository.INSTANCE.importFile(this, path, isShowName, ordinal, false, (kotlin.coroutines.Continuation) continuation));
    }
}
