/*
 * Builds path strings for the app's folders on two roots. Most live under the app-specific
 * external files directory named after appName. The FFVideo preview and temp folders instead sit
 * under appName on shared storage, chosen between the primary volume and a removable SD card. Some
 * getters create their directory through FileHelper.ensureDirectory before returning it, while
 * others only build the string, so those paths may not exist yet. The SD card lookup is cached in
 * storageMap after its first use.
 */
package app.common;

import android.content.Context;
import android.os.Environment;

import com.dradelor.component.base.BaseApplication;
import com.obsavel.libenjoyvideoeditor.companion.Tools;
import com.obsavel.libenjoyvideoeditor.util.TimeUtil;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.File;
import java.util.Map;

import app.resid.ResourceIds;

public abstract class StoragePaths {
    private static String appName = "1TapSlide";
    /**
     * Computed once at class load from the primary external storage root, ending in a separator.
     */
    private static String dcimDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator);

    /**
     * Holds appName followed by File.separator, "1TapSlide/", set in the static block below.
     */
    public static final String appNameWithSeparator;
    /**
     * Filled lazily by getSdCardPath; null means it has not been fetched yet.
     */
    static Map storageMap = null;

    static {
        StringBuilder sb2 = new StringBuilder();
        sb2.append(appName);
        sb2.append(File.separator);
        appNameWithSeparator = sb2.toString();
    }

    public static void createPreviewAndTmpDirs() {
        FileHelper.ensureDirectory(getPreviewDir(1));
        FileHelper.ensureDirectory(getTempDir(1));
    }

    /**
     * Runs on a new thread, so the directories may not exist when this returns. It creates the app
     * tmp folder first, then the preview and temp folders under the primary-storage FFVideo root
     * (mode 1).
     */
    public static void createTmpDirsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileHelper.ensureDirectory(StoragePaths.getTmpDir());
                StoragePaths.createPreviewAndTmpDirs();
            }
        }).start();
    }

    public static String getAppExternalDir() {
        // getExternalFilesDir with appName gives the app-specific folder on primary external
        // storage; each getter built on getAppExternalDir or getBaseDir shares this root.
        return BaseApplication.Companion.getInstance().getExternalFilesDir(appName).getAbsolutePath();
    }

    public static String getAppName() {
        return appName;
    }

    public static String getAudioDir() {
        String appExternalDir = getAppExternalDir();
        String str = appExternalDir + File.separator + "audio";
        FileHelper.ensureDirectory(str);
        return str;
    }

    /**
     * Produces "Video_<date>_by_<string>.mp3", where the date comes from TimeUtil.getDate for the
     * current time and the string is a localized resource placed inside the format pattern.
     */
    public static String getAudioFileName(Context context) {
        return String.format("Video_%s_by_" + context.getResources().getString(ResourceIds.idLowerF),
                TimeUtil.getDate(TimeUtil.getCurTimeMillis(), false)) + ".mp3";
    }

    public static String getBaseDir() {
        return getAppExternalDir();
    }

    public static String getBlankAacPath() {
        return getAppName() + "blank.aac";
    }

    /**
     * Creates the folder with File.mkdirs directly and keeps the trailing separator, unlike
     * getAudioDir, whose path has none.
     */
    public static String getCacheDir() {
        String appExternalDir = getAppExternalDir();
        String str = appExternalDir + File.separator + "Cache" + File.separator;
        File file = new File(str);
        if (!file.exists()) {
            file.mkdirs();
        }
        return str;
    }

    public static String getCompressDir() {
        String appExternalDir = getAppExternalDir();
        // A null base path returns null before any directory is created; getTmpDir and
        // getWorkspaceDir do the same.
        if (appExternalDir == null) {
            return null;
        }
        String str = appExternalDir + File.separator + "compress" + File.separator;
        FileHelper.ensureDirectory(str);
        return str;
    }

    public static String getDatabaseDir() {
        String appExternalDir = getAppExternalDir();
        String str = appExternalDir + File.separator + "workspace" + File.separator + "databases" + File.separator;
        FileHelper.ensureDirectory(str);
        return str;
    }

    /**
     * Primary storage is chosen only when it is mounted and the SD card is not preferred.
     * Otherwise getSdCardPath is used, which itself falls back to primary storage when no card
     * path is found.
     */
    public static String getDefaultStorageRoot() {
        String sdCardPath;
        if (isExternalStorageMounted()) {
            if (!VideoEditorApplication.isSdCardPreferred()) {
                sdCardPath = getExternalStorageRoot();
            } else {
                sdCardPath = getSdCardPath();
            }
        } else {
            sdCardPath = getSdCardPath();
        }
        return sdCardPath;
    }

    public static String getExternalStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 1 selects primary storage, 2 the SD card, and anything else the default root. For example,
     * mode 1 with root R gives R/1TapSlide/FFVideo/, and getPreviewDir(1) then appends Preview/.
     */
    public static String getFFVideoDir(int i10) {
        String externalStorageRoot;
        if (1 == i10) {
            externalStorageRoot = getExternalStorageRoot();
        } else if (2 == i10) {
            externalStorageRoot = getSdCardPath();
        } else {
            externalStorageRoot = getDefaultStorageRoot();
        }
        String str = externalStorageRoot;
        return str + File.separator + appName + File.separator + "FFVideo" + File.separator;
    }

    /**
     * Path only: unlike getThemeDir and getFxDir, no directory is created here or for fx-sound,
     * preload music, subtitle styles or transitions.
     */
    public static String getFiltersDir() {
        String baseDir = getBaseDir();
        return baseDir + File.separator + "filters_new" + File.separator;
    }

    public static String getFxSoundDir() {
        String baseDir = getBaseDir();
        return baseDir + File.separator + "fx-sound" + File.separator;
    }

    public static String getMaterialDir() {
        String appExternalDir = getAppExternalDir();
        String str = appExternalDir + File.separator + "material";
        FileHelper.ensureDirectory(str);
        return str;
    }

    public static String getMusicDownloadDir() {
        String appExternalDir = getAppExternalDir();
        String str = appExternalDir + File.separator + "music/download";
        FileHelper.ensureDirectory(str);
        return str;
    }

    public static String getPreloadMusicDir() {
        String baseDir = getBaseDir();
        return baseDir + File.separator + "music" + File.separator + "preload" + File.separator;
    }

    /**
     * Not created here; createPreviewAndTmpDirs creates this folder and the temp folder for mode
     * 1.
     */
    public static String getPreviewDir(int i10) {
        String fFVideoDir = getFFVideoDir(i10);
        return fFVideoDir + "Preview" + File.separator;
    }

    public static String getRootDirWithSeparator() {
        String appExternalDir = getAppExternalDir();
        String str = appExternalDir + File.separator;
        FileHelper.ensureDirectory(str);
        return str;
    }

    /**
     * Tries three sources in order: the "externalSdCard" entry of the storage map, then
     * Tools.getExtStoragesPath(), then the primary storage root. The map is fetched on the first
     * call and reused afterwards.
     */
    public static String getSdCardPath() {
        String str;
        if (storageMap == null) {
            storageMap = StorageChecker.getStorageMap();
        }
        File file = (File) storageMap.get("externalSdCard");
        if (file == null) {
            String extStoragesPath = Tools.getExtStoragesPath();
            if (extStoragesPath == null) {
                return getExternalStorageRoot();
            }
            str = extStoragesPath;
        } else {
            str = file.getAbsolutePath();
        }
        return str;
    }

    public static String getSubtitleStyleDir() {
        String baseDir = getBaseDir();
        return baseDir + File.separator + "subtitle-style" + File.separator;
    }

    public static String getTempDir(int i10) {
        String fFVideoDir = getFFVideoDir(i10);
        return fFVideoDir + "Tmp" + File.separator;
    }

    public static String getThemeDir() {
        String baseDir = getBaseDir();
        String str = baseDir + File.separator + "theme_new" + File.separator;
        FileHelper.ensureDirectory(str);
        return str;
    }

    public static String getFxDir() {
        String baseDir = getBaseDir();
        String str = baseDir + File.separator + "fx_new" + File.separator;
        FileHelper.ensureDirectory(str);
        return str;
    }

    public static String getTmpDir() {
        String appExternalDir = getAppExternalDir();
        if (appExternalDir == null) {
            return null;
        }
        String str = appExternalDir + File.separator + "tmp" + File.separator;
        FileHelper.ensureDirectory(str);
        return str;
    }

    public static String getTransDir() {
        String baseDir = getBaseDir();
        return baseDir + File.separator + "trans_new" + File.separator;
    }

    /**
     * Resolved through Context.getDatabasePath, so this file sits in the app's internal database
     * folder, not under the external root.
     */
    public static File getUserDatabaseFile(Context context) {
        return context.getDatabasePath("VideoShowUserDB.db");
    }

    /**
     * Same pattern as getAudioFileName, but the timestamp comes from TimeUtil2 and the suffix is
     * .mp4.
     */
    public static String getVideoFileName(Context context) {
        return String.format("Video_%s_by_" + context.getResources().getString(ResourceIds.idLowerF),
                TimeUtil2.formatTime(TimeUtil2.currentTimeMillis(), false)) + ".mp4";
    }

    public static String getWorkspaceDir() {
        String appExternalDir = getAppExternalDir();
        if (appExternalDir == null) {
            return null;
        }
        String str = appExternalDir + File.separator + "workspace" + File.separator;
        FileHelper.ensureDirectory(str);
        return str;
    }

    public static boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        // Read-only media counts as mounted; these are the values of Environment.MEDIA_MOUNTED and
        // MEDIA_MOUNTED_READ_ONLY.
        return "mounted".equals(externalStorageState) || "mounted_ro".equals(externalStorageState);
    }
}
