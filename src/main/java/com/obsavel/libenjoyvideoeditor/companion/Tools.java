package com.obsavel.libenjoyvideoeditor.companion;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.IExportListener;
import com.obsavel.libenjoyvideoeditor.bean.ExportTaskCallBack;
import com.obsavel.videoeditor.mvvm.model.bean.SDCardInfoBean;
import com.obsavel.libenjoyvideoeditor.control.DownloadNotification;
import com.obsavel.libenjoyvideoeditor.database.AppInfo;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper;
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileInputStream;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.DeviceUtil;
import com.obsavel.libenjoyvideoeditor.util.ExternalStorage;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.util.SingleMediaScanner;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.MediaSourceInfo;
import hl.productor.aveditor.ffmpeg.AVTools;
import hl.productor.aveditor.ffmpeg.ScopedStorageURI;
import hl.productor.aveditor.ffmpeg.SerializeEditData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import enjoy.log.Logger;

import app.render.WakeLockHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import render.EditorConfig;

public class Tools {

    private static final String TAG = "Tools";
    /**
     * Content URI of the videos on the shared external volume, meant to be queried with
     * VIDEO_PROJECTION so the INDEX_ constants below line up with the cursor columns.
     */
    public static final Uri VIDEO_STORAGE_URI = android.provider.MediaStore.Video.Media.getContentUri("external");
    /**
     * Column order here is the contract for the INDEX_ constants below: INDEX_DURATION is 8
     * because DURATION is the ninth entry, so inserting or reordering a column means renumbering
     * every constant after it.
     */
    public static final String[] VIDEO_PROJECTION = new String[]{
            MediaStore.Video.Media._ID,                // 0
            MediaStore.Video.Media.DATA,               // 1
            MediaStore.Video.Media.DATE_TAKEN,         // 2
            MediaStore.Video.Media.TITLE,              // 3
            MediaStore.Video.Media.MINI_THUMB_MAGIC,   // 4
            MediaStore.Video.Media.MIME_TYPE,          // 5
            MediaStore.Video.Media.DATE_MODIFIED,      // 6
            MediaStore.Video.Media.SIZE,               // 7
            MediaStore.Video.Media.DURATION,           // 8
    };
    /**
     * Cursor positions into VIDEO_PROJECTION; each must match the trailing number on its column in
     * the array above.
     */
    public static final int INDEX_ID = 0;
    public static final int INDEX_DATA_PATH = 1;
    public static final int INDEX_DATE_TAKEN = 2;
    public static final int INDEX_TITLE = 3;
    public static final int INDEX_MIMI_THUMB_MAGIC = 4;
    public static final int INDEX_MIME_TYPE = 5;
    public static final int INDEX_DATE_MODIFIED = 6;
    public static final int INDEX_SIZE = 7;
    public static final int INDEX_DURATION = 8;
    public final static String custom_version = "SDK20132220100204remld2vt7qgg11a";
    public static final String FLURRY_APP_KEY = "YOUR_FLURRY_APP_KEY";
    /**
     * These view codes and the mode codes below share small integers, for example 6 is both
     * EDITOR_BROWSER_VIEW_VIDEO and SAVE_AAC_MODE and 2 is both EDITOR_BROWSER_VIEW and
     * SPLIT_MODE, so a value should only be compared against codes of its own group.
     */
    public static final int FILE_BROWSER_VIEW = 0;
    public static final int RECORDVIDEO_BROWSER_VIEW = 1;
    public static final int EDITOR_BROWSER_VIEW = 2;
    public static final int TRIM_SELECT_BROWSER_VIEW = 3;
    public static final int PRIVATE_LIST_VIEW = 4;
    public static final int RECORDVIDEO_SELECT_VIEW = 5;
    public final static int SPLIT_MODE = 2;
    public final static int MERGE_MODE = 3;
    public final static int FRAME_GRAB_MODE = 5;
    public final static int SAVE_MP3_MODE = 4;
    public final static int EDITOR_BROWSER_VIEW_VIDEO = 6;
    public final static int EDITOR_BROWSER_VIEW_AUDIO = 7;
    public final static int EDITOR_BROWSER_VIEW_IMAGE = 8;
    public final static int SAVE_AAC_MODE = 6;
    public final static int SAVE_AMR_MODE = 7;
    public static final int SORT_ASCENDING = 1;//获取的结果为升序
    public static final int SORT_DESCENDING = 2;//获取的结果为降序
    /**
     * Trim modes stored in SerializeEditData.trimMode; the generic trim branches of the export
     * builders below set TRIM_MODE1.
     */
    public final static int TRIM_MODE0 = 0;
    public final static int TRIM_MODE1 = 1;
    public final static int CLIP_PROCESSING_STATE = 0;
    public static final int MERGING_STATE = 1;
    public static final int MUSIC_ADDING_STATE = 2;
    public static final int OLD_EXPORT_STATE = 3;
    public static int firstUse = 1;
    /**
     * Default screen size in pixels, kept until some caller overwrites these public statics;
     * calScreenPixels returns its values and does not write them here.
     */
    public static int SCREEN_WIDTH = 480;
    public static int SCREEN_HEIGHT = 320;
    public static int GAP_SLIPING = 40;
    public static boolean isStartVersionUpdateFlag = false;
    public static boolean isPlayNow = false;
    public static boolean existExSdcard = false;
    public static boolean needUpdateList = false;
    public static boolean allowExit = true;
    /**
     * Current browser-view code, one of the *_VIEW constants above; it starts at the file browser.
     */
    public static int currtentMode = FILE_BROWSER_VIEW;
    public static boolean isMergeFirstFile = true;
    /**
     * Cached result of getArmArchitecture: -1 means not yet computed, otherwise 6, 7 or a parsed
     * architecture digit; setArmArchitectureExtern can preset it so detection is skipped.
     */
    private static int sArmArchitecture = -1;
    /**
     * One Paint shared by the text-measuring helpers, each of which changes its text size before
     * measuring, so the size it holds afterwards is whatever the last of those calls set.
     */
    public static Paint paint = new Paint();
    /**
     * Process-wide guard set when an instance export starts and cleared when its worker ends or
     * StopVideoExport runs; while it is true, startVideoExport20 on another instance returns
     * without exporting.
     */
    public static boolean isExporting = false;
    /**
     * Bitmaps handled by release(), which recycles each one before dropping the reference.
     */
    private static Bitmap mMissingVideoThumbnailBitmap = null;
    private static Bitmap mVideoOverlay = null;
    public static boolean firstTime = true;
    public static boolean threadIsOn = false;

    /**
     * Constant names follow the packed GLES version read in getGLEsVersion, where the high 16 bits
     * hold the major and the low 16 bits the minor version.
     */
    public enum GL_VERSION {
        GL_00010001, GL_00020000, GL_00030000, GL_00030001, GL_00030002;
    }

    /**
     * Returns 0 for video, 1 for audio, 2 for pictures and 3 otherwise. The order of the checks
     * decides overlaps: 3gp is in both the video and the audio lists, so clip.3gp is reported as 0
     * and never as 1.
     */
    public static int getFileTypeFromName(String opfileName) {
        if (isVideoType(opfileName)) {
            return 0;
        }
        if (isMusicType(opfileName)) {
            return 1;
        }
        if (isPictureType(opfileName)) {
            return 2;
        }
        return 3;//其他
    }

    //鉴别视频选择
    private static boolean isVideoType(String filename) {
        if (filename == null || filename == "") {
            return false;
        }
        boolean isVideo = false;
        filename = filename.toLowerCase();
        // Only the extension decides, and case does not matter, so movie.MKV matches through mkv;
        // a null name returns false before any lookup.
        String ext = FileUtil.getExtensionName(filename);
        if (ext.equalsIgnoreCase("3gp")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("mp4")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("avi")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("mov")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("flv")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("rmvb")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("mkv")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("rm")) {
            isVideo = true;
        }
        return isVideo;
    }

    public static void BmpRGB565toRGBA(Bitmap src, Bitmap dest) {
    }

    //格式化单位
    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * The path is first passed through ScopedStorageURI.resolveUri, and the native probe then
     * works on that resolved form; the result is returned exactly as the native call reports it.
     */
    public static int getAudioRealDuration(String audioPath) {
        return AVTools.nativeGetAudioRealDuration(ScopedStorageURI.resolveUri(audioPath, false));
    }

    public static MediaInfoHelper getMediaInfoHelper(String path) {
        return new MediaInfoHelper(ScopedStorageURI.resolveUri(path, false), false);
    }

    /**
     * Takes the text after the last slash: /sdcard/DCIM/a.mp4 gives a.mp4 and a name without a
     * slash comes back whole. split drops trailing empty pieces, so /sdcard/DCIM/ gives DCIM,
     * while a lone slash splits to an empty array and the method logs and returns an empty string;
     * a null path throws.
     */
    public static String getNameFromPath(String path) {
        String name = "";
        String[] pos = path.split("/");
        if (pos.length > 0) {
            name = pos[pos.length - 1];
        } else
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "UNIPLAYER", "Path formar error???????");
        return name;
    }

    /**
     * Returns the lower-cased text after the last dot of the file name only, so dots in directory
     * names are ignored: /a.dir/Clip.MP4 gives mp4, /a.dir/clip gives null, and clip. gives null
     * because a dot in last place is rejected. Null or empty input also gives null.
     */
    public static String getExtNameFromPath(String path) {
        if (path == null || path.length() <= 0)
            return null;
        String name = getNameFromPath(path);
        name = name.toLowerCase();
        int dot = name.lastIndexOf('.');

        if ((dot > -1) && (dot < (name.length() - 1))) {
            return name.substring(dot + 1).toLowerCase();
        }

        return null;
    }

    /**
     * Smallest of four values; findXY uses it to find the top-left corner of four points.
     */
    public static int getMin(int a, int b, int c, int d) {
        int min = a;
        if (b < min) {
            min = b;
        }
        if (c < min) {
            min = c;
        }
        if (d < min) {
            min = d;
        }
        return min;
    }

    /**
     * Returns the spread of the four values, largest minus smallest, tracking both ends in one
     * pass: (3, 10, 7, 1) gives 10 - 1 = 9.
     */
    public static int getMax(int a, int b, int c, int d) {
        int max;
        int min;
        if (a > b) {
            max = a;
            min = b;
        } else {
            max = b;
            min = a;
        }
        if (max < c) {
            max = c;
        }
        if (min > c) {
            min = c;
        }
        if (max < d) {
            max = d;
        }
        if (min > d) {
            min = d;
        }
        return max - min;
    }

    /**
     * mps holds four points as x0, y0, x1, y1 and so on, and must have at least eight entries; the
     * result is the top-left corner of their bounding box, each coordinate truncated toward zero
     * first. A null array gives null.
     */
    public static int[] findXY(float[] mps) {
        if (mps == null) {
            return null;
        }
        int x = getMin((int) mps[0], (int) mps[2], (int) mps[4],
                (int) mps[6]);
        int y = getMin((int) mps[1], (int) mps[3], (int) mps[5],
                (int) mps[7]);
        int[] point = new int[]{x, y};
        return point;
    }

    /**
     * Same eight-value layout as findXY; because getMax returns the spread, the result is the
     * width and height of the bounding box, e.g. corners (10,20), (110,20), (110,70), (10,70) give
     * {100, 50}.
     */
    public static int[] findMaxSize(float[] mps) {
        if (mps == null) {
            return null;
        }
        int x = getMax((int) mps[0], (int) mps[2], (int) mps[4],
                (int) mps[6]);
        int y = getMax((int) mps[1], (int) mps[3], (int) mps[5],
                (int) mps[7]);
        int[] size = new int[]{x, y};
        return size;
    }

    //返回屏幕宽高及密度
    //mScreen_w:宽度
    //mScreen_h:高度
    //density:屏幕密度系数
    public static float[] calScreenPixels(Activity activity) {
        float[] Sizes = new float[3];
        DisplayMetrics dm;
        dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        // Density is the scale from dp to pixels, e.g. 2.0 means one dp spans two pixels.
        float density = dm.density;
        Sizes[0] = screenWidth;
        Sizes[1] = screenHeight;
        Sizes[2] = density;

        return Sizes;
    }

    //格式化毫秒时间输出字符 例如返回13:24:35
    public static String getTimeString(int time) {
        // A negative time means unknown and prints placeholders instead of digits.
        if (time < 0) {
            return String.format("--:--:--");
        }
        // Milliseconds are truncated to whole seconds and then split: 3725000 gives 3725 s, hours
        // 1, minutes (3725 - 3600) / 60 = 2, seconds 5, printed as 01:02:05. Hours are not wrapped
        // at 24 and %02d only pads, so 100 hours prints as 100.
        int second = time / 1000;
        int hours = second / 3600;
        int minute = (second - hours * 3600) / 60;
        int sec = (second - hours * 3600 - minute * 60);
        return String.format("%02d:%02d:%02d", hours, minute, sec);
    }

    //去掉扩展名
    public static String getFileNameNoEx(String filename) {
        // Cuts at the last dot, so a.b.mp4 gives a.b and .nomedia gives an empty string; without a
        // dot, and for null or empty input, the argument comes back unchanged. Unlike
        // getExtNameFromPath the dot may sit in a directory name, so /x.y/clip gives /x.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    //返回GLES支持
    public static GL_VERSION getGLEsVersion(Context context) {
        // Reads the GLES version the device configuration declares, packed as major shifted left
        // by 16 plus minor.
        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        final ConfigurationInfo configurationInfo = am
                .getDeviceConfigurationInfo();

        int glEsVersion = configurationInfo.reqGlEsVersion;

        // Only these five packed values are recognised; any other version, older or newer, falls
        // back to 2.0.
        switch (glEsVersion) {
            case 0x00010001:// 65537
                return GL_VERSION.GL_00010001;
            case 0x00020000:// 131072
                return GL_VERSION.GL_00020000;
            case 0x00030000:// 196608
                return GL_VERSION.GL_00030000;
            case 0x00030001:// 196609
                return GL_VERSION.GL_00030001;
            case 0x00030002:// 196610
                return GL_VERSION.GL_00030002;

            default:
                break;
        }
        return GL_VERSION.GL_00020000;

    }

    //获取外部存储卡路径
    public static String getExtStoragesPath() {
        // Candidate mount points taken from /proc/mounts, kept in file order because the choice
        // below depends on position.
        ArrayList<String> lst = new ArrayList<String>();
        Scanner s = null;
        String p1;
        try {
            // Each /proc/mounts line reads device, mount point, type, options, so arr[1] below is
            // the mount point. Lines mentioning secure or asec are dropped before the device
            // prefix is checked.
            s = new Scanner(new File("/proc/mounts"));
            while (s.hasNext()) {
                String str = s.nextLine();
                if (!str.contains("secure") && !str.contains("asec")) {
                    if (str.startsWith("/dev/block/vold/")) {
                        String[] arr = str.split(" ");
                        if (arr != null && arr.length > 1)
                            lst.add(arr[1]);
                        continue;
                    }
                    if (str.startsWith("/dev/fuse")) {
                        String[] arr = str.split(" ");
                        if (arr != null && arr.length > 1)
                            lst.add(arr[1]);
                        continue;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // If /proc/mounts cannot be opened the list stays empty and the method ends up
            // returning null.
            e.printStackTrace();
        } finally {
            if (s != null)
                s.close();
        }
        p1 = EnFileManager.getDirectoryPath();
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "VIDEOEDIT", "Environment.getExternalStorageDirectory " + p1);
        for (int i = 0; i < lst.size(); i++) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "VIDEOEDIT", "sdcard info_" + i + ":" + lst.get(i));
        }

        // With two or more candidates the second one is the answer unless it equals the primary
        // directory; with exactly one, that one is the answer unless it equals the primary
        // directory; otherwise null. For example [/mnt/a, /mnt/b] with primary /mnt/a returns
        // /mnt/b.
        if (lst.size() > 1) {
            if (p1.equals(lst.get(1))) {
                return null;
            }
            return lst.get(1);
        }
        if (lst.size() <= 0)
            return null;
        if (!lst.get(0).equals(p1)) {
            return lst.get(0);
        }
        return null;
    }

    /**
     * 获取根储存目录
     */
    public static String getExternalStoragePath() {
        // Falls back to the root path rather than null when EnFileManager reports its directory
        // unmounted, so callers always get a path.
        String sdcardPath = null;
        if (EnFileManager.isDirectoryMounted()) {
            sdcardPath = EnFileManager.getDirectoryPath();
        } else
            sdcardPath = "/";
        return sdcardPath;
    }

    /**
     * Returns the name before its last dot, or null when there is no dot or the dot is the last
     * character: pic.jpg gives pic and pic. gives null. Case is kept as passed.
     */
    public static String getAvailableName(String picName) {
        picName.toLowerCase();
        int dot = picName.lastIndexOf('.');
        if ((dot > -1) && (dot < (picName.length() - 1))) {
            return picName.substring(0, dot);
        }
        return null;
    }


    /**
     * 获取剩余空间，单位KB
     */
    public static long getAvailaleSize() {
        // Free space of the EnFileManager directory in KB: available blocks times block size,
        // divided by 1024, e.g. 1000 blocks of 4096 bytes give 4000. An unmounted directory gives
        // 0.
        if (EnFileManager.isDirectoryMounted()) {
            File path = EnFileManager.getDirectoryFile();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getAvailableBlocks();
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "", "block大小:" + blockSize + ",block数目:" + totalBlocks + ",总大小:" + totalBlocks * blockSize / 1024 + "KB");
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "", "可用的block数目：:" + availableBlocks + ",剩余空间:" + availableBlocks * blockSize / 1024 + "KB");
            return availableBlocks * blockSize / 1024;
        }
        return 0;
    }

    /**
     * Builds one entry per storage location found, numbered 1 for the sdCard key and 2 for
     * externalSdCard, with sizes in bytes. It returns an empty list when the directory is
     * unmounted and null when anything throws, so callers must handle both.
     */
    private static ArrayList<SDCardInfoBean> getAllSDCardMemory() {
        ArrayList<SDCardInfoBean> list = new ArrayList<SDCardInfoBean>();
        if (EnFileManager.isDirectoryMounted()) {
            try {
                Map<String, File> storageLocations = ExternalStorage.getAllStorageLocations();
                File sdCard = storageLocations.get("sdCard");
                File externalSdCard = storageLocations.get("externalSdCard");
                if (sdCard != null) {
                    StatFs stat = new StatFs(sdCard.getPath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    long availableBlocks = stat.getAvailableBlocks();
                    SDCardInfoBean bean = new SDCardInfoBean();
                    bean.totalSize = totalBlocks * blockSize;
                    bean.freeSize = blockSize * availableBlocks;
                    bean.sdCardNum = 1;
                    bean.sdCardPath = sdCard.getPath();
                    list.add(bean);
                }
                if (externalSdCard != null) {
                    StatFs stat = new StatFs(externalSdCard.getPath());
                    long blockSize = stat.getBlockSize();
                    long totalBlocks = stat.getBlockCount();
                    long availableBlocks = stat.getAvailableBlocks();
                    SDCardInfoBean bean = new SDCardInfoBean();
                    bean.totalSize = totalBlocks * blockSize;
                    bean.freeSize = blockSize * availableBlocks;
                    bean.sdCardNum = 2;
                    bean.sdCardPath = externalSdCard.getPath();
                    list.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }

    // 找不到指定卡或其剩余空间为0时，返回第一张卡的剩余空间
    public static long getSDCardFreeMemory(int sdCardNum) {
        // Sizes here are bytes. A requested card with exactly 0 free bytes also takes the
        // fallback, since 0 cannot be told apart from not found; a null or empty list gives 0.
        ArrayList<SDCardInfoBean> list = getAllSDCardMemory();
        long freeSize = 0;
        if (list != null && list.size() > 0) {
            for (SDCardInfoBean bean : list) {
                if (bean.sdCardNum == sdCardNum) {
                    freeSize = bean.freeSize;
                    break;
                }
            }
            if (freeSize == 0) {
                return list.get(0).freeSize;
            }
        }
        return freeSize;
    }

    /**
     * Same lookup and fallback as getSDCardFreeMemory, truncated to whole KB.
     */
    public static long getSDCardFreeMemoryKB(int sdCardNum) {
        return getSDCardFreeMemory(sdCardNum) / 1024;
    }

    /**
     * Unlike the free-space lookup there is no fallback: an unknown card number, or a null or
     * empty list, gives 0 bytes.
     */
    public static long getSDCardTotalMemory(int sdCardNum) {
        ArrayList<SDCardInfoBean> list = getAllSDCardMemory();
        long totalSize = 0;
        if (list != null && list.size() > 0) {
            for (SDCardInfoBean bean : list) {
                if (bean.sdCardNum == sdCardNum) {
                    totalSize = bean.totalSize;
                }
            }
        }
        return totalSize;
    }

    /**
     * Returns an empty string for a missing or empty versionName and also when the package lookup
     * throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 执行FF命令
     */
    public static void readyForVideoFFExport(final Activity activity,
                                             final Handler handler, ArrayList<String> fileName,
                                             String savePath, final int start, final int end,
                                             int degree, int output_w, int output_h, String tmpPath, boolean isNoAudio) {
        // The old integer speed level is converted to a multiplier first; the call runs as a
        // single non-batch job, so a progress polling thread is started for it.
        Tools.readyForVideoFFExport_DetailedSpeed(activity,
                handler, fileName,
                savePath,
                start, end,
                Tools.getSpeedFromOldIntSpeed(degree), output_w,
                output_h, tmpPath, isNoAudio, false);
    }

    /**
     * 将旧的整数速度档位转换为速度倍率
     */
    public static float getSpeedFromOldIntSpeed(int degree) {
        // Maps levels 1 to 20 to a multiplier, with 10 meaning normal speed: 5 gives 0.5, 15 gives
        // 2 and 20 gives 4. Level 0, negative levels and anything above 20 keep the initial 0.25.
        float newSpeed = 0.25f;
        switch (degree) {
            case 1:
                newSpeed = 0.28f;
                break;
            case 2:
                newSpeed = 0.31f;
                break;
            case 3:
                newSpeed = 0.36f;
                break;
            case 4:
                newSpeed = 0.42f;
                break;
            case 5:
                newSpeed = 0.5f;
                break;
            case 6:
                newSpeed = 0.56f;
                break;
            case 7:
                newSpeed = 0.63f;
                break;
            case 8:
                newSpeed = 0.71f;
                break;
            case 9:
                newSpeed = 0.83f;
                break;
            case 10:
                newSpeed = 1f;
                break;
            case 11:
                newSpeed = 1.11f;
                break;
            case 12:
                newSpeed = 1.25f;
                break;
            case 13:
                newSpeed = 1.43f;
                break;
            case 14:
                newSpeed = 1.67f;
                break;
            case 15:
                newSpeed = 2f;
                break;
            case 16:
                newSpeed = 2.22f;
                break;
            case 17:
                newSpeed = 2.5f;
                break;
            case 18:
                newSpeed = 2.86f;
                break;
            case 19:
                newSpeed = 3.33f;
                break;
            case 20:
                newSpeed = 4f;
                break;
            default:
                break;
        }
        return newSpeed;
    }

    public static void readyForVideoFFExportBatch(final Activity activity,
                                                  final Handler handler, ArrayList<FastSlowElement> elementList,
                                                  int speedLevel, String ffTmpDir) {
        // Converts the level with the same table, then the float variant does all the work.
        readyForVideoFFExportBatchFloat(activity,
                handler, elementList,
                getSpeedFromOldIntSpeed(speedLevel),
                ffTmpDir);
    }


    public static void readyForVideoFFExportBatchFloat(final Activity activity,
                                                       final Handler handler, final ArrayList<FastSlowElement> elementList,
                                                       final float speed,
                                                       final String ffTmpDir) {
        // Everything runs on one new thread; the caller returns at once and learns of progress and
        // completion only through messages to handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // First pass: the expected output length of each element, source milliseconds
                // divided by speed, so batch progress can be weighed by duration. Example:
                // elements of 10000 and 6000 ms at speed 2 give 5000 and 3000, total 8000.
                long totalElementsDuration = 0, currentTotalDuration = 0;
                long doDurationList[] = new long[elementList.size()];
                // Cleared here so that FFBatchHandler keeps rescheduling its 500 ms tick until the
                // second loop below has finished.
                isFFExportEnd = false;
                for (int i = 0; i < elementList.size(); i++) {
                    FastSlowElement element = elementList.get(i);
                    int doDuration = element.endTime - element.startTime;
                    // Opened only to read the source duration for getNeedHandleDuration and
                    // released right after.
                    MediaSourceInfo mediaInfo = new MediaSourceInfo(
                            element.inputFile, true);
                    doDuration = getNeedHandleDuration(element.startTime,
                            doDuration, mediaInfo.durationMs());
                    doDurationList[i] = (long) (doDuration / speed);
                    totalElementsDuration += doDurationList[i];
                    mediaInfo.release();
                }
                // Bound to the main looper, so progress messages are built and sent on the main
                // thread while this worker stays in the loop below.
                FFBatchHandler batchHandler = new FFBatchHandler(Looper.getMainLooper(), handler, totalElementsDuration);
                batchHandler.start();

                for (int index = 0; index < elementList.size(); index++) {
                    FastSlowElement element = elementList.get(index);
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(element.inputFile);
                    // Tells the handler which slice of the total this element covers: for the
                    // second element of the example above it gets 3000 and 5000, so 40% native
                    // progress reports 5000 + 1200 = 6200 of 8000.
                    batchHandler.setCurrentDuration(doDurationList[index], currentTotalDuration);
                    // Null activity and handler plus isBatch true mean no per-element polling
                    // thread is started, so only FFBatchHandler reports progress.
                    readyForVideoFFExport_DetailedSpeed(null,
                            null, list,
                            element.outPutFileTmp, element.startTime,
                            element.endTime, speed, element.outputWidth,
                            element.outputHeight, ffTmpDir, element.outputVolueMute, true);
                    currentTotalDuration += doDurationList[index];
                }
                // Set before stop so a tick already running does not reschedule itself; stop then
                // removes any tick still queued.
                isFFExportEnd = true;
                batchHandler.stop();
                if (handler != null) {
                    // Final message: arg1 and arg2 both 100 with obj true mark completion, and the
                    // bundle carries the processed elements; progress messages carry obj false.
                    Message msg = new Message();
                    msg.arg1 = 100;
                    msg.arg2 = 100;
                    Bundle data = new Bundle();
                    data.putBoolean("isSpeedSelectAll", true);
                    data.putSerializable("elements", elementList);
                    msg.setData(data);
                    msg.obj = true;
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 获取干预fastslow后的视频真实时长
     *
     * @param startTime
     * @param curMediaDuration
     * @param totalDuration
     * @return
     */
    static int getNeedHandleDuration(int startTime, int curMediaDuration, int totalDuration) {
        // Picks how many milliseconds of source an element covers. A positive span (end minus
        // start) is used as is; otherwise a positive start gives the rest of the file, e.g. start
        // 3000, end 0 and a 10000 ms file give 7000; otherwise the whole file length.
        if (curMediaDuration > 0) return curMediaDuration;
        if (startTime > 0) return Math.abs(totalDuration - startTime);
        return totalDuration;
    }


    /**
     * 执行FF命令，速度参数为实数倍率
     */
    public static void readyForVideoFFExport_DetailedSpeed(
            final Activity activity, final Handler handler,
            ArrayList<String> fileName, String savePath, final int start,
            final int end, float speed, int output_w, int output_h,
            String tmpPath, boolean isNoAudio, boolean isBatch) {
        // Built fresh on each call around the app temp directory, which is created further down if
        // it is missing.
        final SerializeEditData finalEditData = new SerializeEditData(EnFileManager.getAppTmpPath());
        finalEditData.ffSpeed = speed;

        // Longest side allowed for the output: the larger of the EditorConfig default width and
        // height.
        int streamMaxLen = EditorConfig.defaultHeight > EditorConfig.defaultWidth ? EditorConfig.defaultHeight
                : EditorConfig.defaultWidth;

        // Fits the larger side to streamMaxLen, scales the other side by the same factor and
        // rounds it down to a multiple of 8. With streamMaxLen 1920, 2500x1005 gives scale 0.768,
        // 1005 * 0.768 = 771.84, rounded 772, minus 772 % 8 = 4, so 1920x768. Sizes within the
        // limit pass unchanged, even when not divisible by 8.
        if (Math.max(output_w, output_h) > streamMaxLen) {
            if (output_w >= output_h) {
                float scale = (float) streamMaxLen / (float) output_w;
                int videoscale = Math.round(scale * output_h);
                videoscale = videoscale - videoscale % 8;
                output_h = videoscale;
                output_w = streamMaxLen;
            } else {
                float scale = (float) streamMaxLen / (float) output_h;
                int videoscale = Math.round(scale * output_w);
                videoscale = videoscale - videoscale % 8;
                output_h = streamMaxLen;
                output_w = videoscale;
            }
        }

        finalEditData.compressWidth = output_w;
        finalEditData.compressHeight = output_h;

        // Volume 0 mutes the output audio; 1 keeps it.
        if (isNoAudio) {
            finalEditData.ffVideoVolume = 0;
        } else {
            finalEditData.ffVideoVolume = 1;
        }

        // 先初始化一些公用的东西
        int startTrimTime[] = {0, 0, 0, 0, 0};
        // 初始化裁剪起始时间数组
        int startDurationTime[] = {0, 0, 0, 0, 0};
        // 初始化裁剪时长数组
        // 最多只有5段裁剪视频
        finalEditData.editType = 0;
        // One trim segment: the arrays have five slots but only slot 0 is filled, with start and
        // end minus start, so end must not be below start or the duration turns negative.
        finalEditData.trimTotalNum = 1;
        finalEditData.trimOnlyAudioOrNot = 0;
        startTrimTime[0] = start;
        finalEditData.trimStartTime = startTrimTime;
        startDurationTime[0] = end - start;
        finalEditData.trimDuration = startDurationTime;
        // 赋值给滤镜处理输入路径
        finalEditData.inputFilePath = new ArrayList<String>();
        // Only the first path in fileName is used, and an empty list throws here.
        finalEditData.inputFilePath.add(fileName.get(0));

        // 输出滤镜处理路径
        finalEditData.trimFilePath = new ArrayList<String>();
        finalEditData.trimFilePath.add(savePath);

        File file_contents = new File(EnFileManager.getAppTmpPath());
        if (!file_contents.exists()) {
            file_contents.mkdirs();
        }


        // A batch call is polled by FFBatchHandler instead, so this polling thread is started only
        // when isBatch is false.
        if (!isBatch) {
            new Thread(new Runnable() {
                public void run() {
                    // An interrupted sleep sets needHandle false; the next pass only resets it and
                    // restarts the loop, so the following send comes without a pause.
                    boolean needHandle = true;
                    try {
                        Thread.sleep(200);
                    } catch (Exception e1) {
                        needHandle = false;
                    }
                    while (true) {
                        if (!needHandle) {
                            needHandle = true;
                            continue;
                        }
                        // Each tick sends native progress in arg1 out of 100, with obj false
                        // meaning still running; the loop stops after a send made while
                        // isFFExportEnd is true, which is its initial value and the value the
                        // batch path leaves behind.
                        if (handler != null) {
                            Message msg = new Message();
                            msg.arg1 = AVTools.nativeGetProgress();
                            msg.arg2 = 100;
                            msg.obj = false;
                            msg.what = 0;
                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "FF", "nativeGetTranscodingRunningInfo call result:" + msg.arg1 + "/" + msg.arg2);
                            handler.sendMessage(msg);
                            if (isFFExportEnd) break;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (Exception e) {
                            needHandle = false;
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 执行reverse转码
     */
    public static void readyForVideoReverseExport(final IExportListener iExportListener,
                                                  ArrayList<String> fileName, final String savePath,
                                                  final int start, final int end,
                                                  int videoWith, int videoHeight) {
        // Same size cap and single-segment layout as readyForVideoFFExport_DetailedSpeed, but with
        // editType 6 and no speed or volume fields.
        final SerializeEditData finalEditData = new SerializeEditData(EnFileManager.getAppTmpPath());

        int streamMaxLen = EditorConfig.defaultHeight > EditorConfig.defaultWidth ? EditorConfig.defaultHeight
                : EditorConfig.defaultWidth;

        if (Math.max(videoWith, videoHeight) > streamMaxLen) {
            if (videoWith >= videoHeight) {
                float scale = (float) streamMaxLen / (float) videoWith;
                int videoscale = Math.round(scale * videoHeight);
                videoscale = videoscale - videoscale % 8;
                videoHeight = videoscale;
                videoWith = streamMaxLen;
            } else {
                float scale = (float) streamMaxLen / (float) videoHeight;
                int videoscale = Math.round(scale * videoWith);
                videoscale = videoscale - videoscale % 8;
                videoHeight = streamMaxLen;
                videoWith = videoscale;
            }
        }

        finalEditData.compressWidth = videoWith;
        finalEditData.compressHeight = videoHeight;

        // 先初始化一些公用的东西
        int startTrimTime[] = {0, 0, 0, 0, 0};
        // 初始化截取起始时间数组
        int startDurationTime[] = {0, 0, 0, 0, 0};
        // 初始化截取时长数组
        // 最多只有5段截取视频
        finalEditData.editType = 6;
        finalEditData.trimTotalNum = 1;
        finalEditData.trimOnlyAudioOrNot = 0;
        startTrimTime[0] = start;
        finalEditData.trimStartTime = startTrimTime;
        startDurationTime[0] = end - start;
        finalEditData.trimDuration = startDurationTime;
        // 赋值给滤镜处理输入路径
        finalEditData.inputFilePath = new ArrayList<String>();
        // Only the first input path is used; an empty list throws.
        finalEditData.inputFilePath.add(fileName.get(0));

        // 输出滤镜处理路径
        finalEditData.trimFilePath = new ArrayList<String>();
        finalEditData.trimFilePath.add(savePath);

        // Worker thread: it holds a wake lock so the device keeps running through the blocking
        // native reverse, and releases it after the listener calls.
        new Thread(new Runnable() {
            public void run() {
                WakeLockHolder wlh = new WakeLockHolder().acquire(ContextUtilKt.appContext, "Tools::ReverseExport");
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "REVERSE", "nativeVideoReverse call begin");
                // Clearing the flag before the native call keeps the polling thread below running
                // until the call returns.
                isReverseExportEnd = false;
                AVTools.nativeReverse(finalEditData.contentStorageAdapt());
                isReverseExportEnd = true;

                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "REVERSE", "nativeVideoReverse call end");
                // Once the native call returns, the shared stop flag in EditorClipCompanion picks
                // the outcome: set means onExportStop, clear means a final progress of 100
                // followed by onExportFinish with savePath.
                if (iExportListener != null) {
                    Message msg = new Message();
                    msg.arg1 = 100;
                    msg.arg2 = 100;
                    if (EditorClipCompanion.isStopReverseExport) {
                        msg.obj = false;
                        iExportListener.onExportStop();
                    } else {
                        msg.obj = true;
                        // 0:程序操作完成时回调
                        iExportListener.onExportUpdateProcess(100);
                        iExportListener.onExportFinish(savePath);
                    }
                }
                wlh.release();

            }
        }).start();

        // Reverse编辑只要进度更新就好
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The 200 ms head start gives the worker time to clear isReverseExportEnd; a
                    // loop that ran first would see the initial true and stop after a single
                    // report.
                    Thread.sleep(200);
                } catch (Exception e1) {
                }
                do {
                    // Reports are skipped while the stop flag is set or there is no listener, but
                    // the loop keeps waiting for the end flag.
                    if (!EditorClipCompanion.isStopReverseExport && iExportListener != null) {
                        int progress = AVTools.nativeGetProgress();
                        iExportListener.onExportUpdateProcess(progress);
                        if (isReverseExportEnd)
                            return;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                } while (!isReverseExportEnd);
            }
        }).start();
    }

    /**
     * Completion flags shared between each export's worker or batch thread and its polling code;
     * true means no export of that kind is running. They are single statics, so two concurrent
     * exports of the same kind would share one flag.
     */
    public static boolean isFFExportEnd = true;
    public static boolean isReverseExportEnd = true;
    public static boolean isVoiceChangeExportEnd = true;

    /**
     * 执行变声转码
     */
    public static void readyForVoiceChangeExport(final IExportListener iExportListener,
                                                 ArrayList<String> fileName, final String savePath,
                                                 final int start, final int end,
                                                 double frenquencyChangeRatio) {
        // Builds a single-segment job with editType 7 and the frequency ratio; no output size is
        // set for it.
        final SerializeEditData finalEditData = new SerializeEditData(EnFileManager.getAppTmpPath());

        // 先初始化一些公用的东西
        int startTrimTime[] = {0, 0, 0, 0, 0};
        // 初始化截取起始时间数组
        int startDurationTime[] = {0, 0, 0, 0, 0};
        // 初始化截取时长数组
        // 最多只有5段截取视频
        finalEditData.editType = 7;
        finalEditData.trimTotalNum = 1;
        finalEditData.trimOnlyAudioOrNot = 0;
        startTrimTime[0] = start;
        finalEditData.trimStartTime = startTrimTime;
        startDurationTime[0] = end - start;
        finalEditData.trimDuration = startDurationTime;
        // 赋值给滤镜处理输入路径
        finalEditData.inputFilePath = new ArrayList<String>();
        finalEditData.inputFilePath.add(fileName.get(0));

        // 输出滤镜处理路径
        finalEditData.trimFilePath = new ArrayList<String>();
        finalEditData.trimFilePath.add(savePath);

        //设置频率变化比例
        finalEditData.frenquencyChangeRatio = frenquencyChangeRatio;

        // Runs the blocking native tone change on its own thread, without a wake lock, then
        // reports stop or finish through the same EditorClipCompanion flag the reverse export
        // uses.
        new Thread(new Runnable() {
            public void run() {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "REVERSE", "nativeVideoReverse call begin");
                isVoiceChangeExportEnd = false;
                AVTools.nativeAudioChangeTone(finalEditData.contentStorageAdapt());
                isVoiceChangeExportEnd = true;

                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "REVERSE", "nativeVideoReverse call end");
                if (iExportListener != null) {
                    if (EditorClipCompanion.isStopReverseExport) {
                        iExportListener.onExportStop();
                    } else {
                        // 0:程序操作完成时回调
                        iExportListener.onExportUpdateProcess(100);
                        iExportListener.onExportFinish(savePath);
                    }
                }
            }
        }).start();

        // 只需更新进度
        new Thread(new Runnable() {
            // Same polling scheme as the reverse export, with the same 200 ms head start, but
            // ticking every 200 ms and ending on isVoiceChangeExportEnd.
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (Exception e1) {
                }
                do {
                    if (!EditorClipCompanion.isStopReverseExport && iExportListener != null) {
                        int progress = AVTools.nativeGetProgress();
                        iExportListener.onExportUpdateProcess(progress);
                        if (isVoiceChangeExportEnd)
                            return;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                } while (!isVoiceChangeExportEnd);
            }
        }).start();
    }


    /**
     * Main-thread ticker for readyForVideoFFExportBatchFloat: every 500 ms it turns the native
     * percentage for the current element into milliseconds of the whole batch and forwards that to
     * mainHandler. Durations are held as int, cast down from the long values the caller computes.
     */
    public static class FFBatchHandler extends Handler {

        /**
         * int 总时长
         */
        public int totalDuration;
        /**
         * Expected output length, in ms, of the element now being processed.
         */
        public int curElementDuration;
        /**
         * Sum of the expected output lengths of the elements already finished.
         */
        public int handleredDuration;

        public Handler mainHandler;

        public FFBatchHandler(Looper looper, Handler handler, long totalElementsDuration) {
            super(looper);
            this.totalDuration = (int) totalElementsDuration;
            this.mainHandler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 444 is the tick code used by start and by the rescheduling below; any other code is
            // ignored.
            if (msg.what == 444) {
                int progress = AVTools.nativeGetProgress();
                // Continuing the batch example, 40% on a 3000 ms element adds 1200 to
                // handleredDuration; arg2 is the batch total, so the receiver gets a ratio of
                // milliseconds rather than a percentage.
                float percent = (float) progress / 100f;
                int result = (int) (curElementDuration * percent);
                if (mainHandler != null) {
                    Message msgToUI = new Message();
                    msgToUI.arg1 = handleredDuration + result;
                    msgToUI.arg2 = totalDuration;
                    msgToUI.obj = false;
                    msgToUI.what = 0;
                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "FF", "nativeGetTranscodingRunningInfo call result:" + msgToUI.arg1 + "/" + msgToUI.arg2);
                    mainHandler.sendMessage(msgToUI);
                }
                // Reschedules only while the batch worker has not set isFFExportEnd; stop() also
                // removes any pending tick.
                if (!isFFExportEnd) {
                    sendEmptyMessageDelayed(444, 500);
                }
            }
        }

        /**
         * Called by the batch worker before each element starts; the values are written on the
         * worker thread and read on the main thread in handleMessage.
         */
        public void setCurrentDuration(long curElementDuration, long handleredDuration) {
            this.curElementDuration = (int) curElementDuration;
            this.handleredDuration = (int) handleredDuration;
        }

        public void start() {
            // The first tick comes after 500 ms, not at once.
            sendEmptyMessageDelayed(444, 500);
        }

        public void stop() {
            // A null token removes every pending message and callback of this handler.
            removeCallbacksAndMessages(null);
        }

    }


    /**
     * One clip of the batch speed export. It is Serializable so the whole list can travel in the
     * completion Bundle through putSerializable; startTime and endTime feed getNeedHandleDuration,
     * and outPutFileTmp is the path each job is given as output.
     */
    public static class FastSlowElement implements Serializable {

        /**
         * 快慢速输入文件
         */
        public String inputFile;

        /**
         * 快慢速转码起始时间
         */
        public int startTime;

        /**
         * 快慢速转码结束时间
         */
        public int endTime;

        /**
         * 输出结果
         */
        public String outputFile;

        /**
         * 转码中临时结果
         */
        public String outPutFileTmp;

        /**
         * 输出结果宽
         */
        public int outputWidth;

        /**
         * 输出结果高
         */
        public int outputHeight;

        /**
         * 输出结果是否静音
         */
        public boolean outputVolueMute;

        /**
         * 在storyboard播放轴上的位置
         */
        public int storyboardPosition;

        @Override
        public String toString() {
            return "FastSlowElement{" +
                    "inputFile='" + inputFile + '\'' +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", outputFile='" + outputFile + '\'' +
                    ", outPutFileTmp='" + outPutFileTmp + '\'' +
                    ", outputWidth=" + outputWidth +
                    ", outputHeight=" + outputHeight +
                    ", outputVolueMute=" + outputVolueMute +
                    ", storyboardPosition=" + storyboardPosition +
                    '}';
        }

    }

    /**
     * Builds the changelog asset name from the UI locale: forceEn gives
     * changelog/changelog_en.txt, Chinese adds the country, e.g. changelog/changelog_zh_CN.txt,
     * and other languages add only the language, e.g. changelog/changelog_fr.txt. The asset is not
     * checked here; readPath takes a fallback name for a missing one.
     */
    public static String getAssetsPath(Context context, boolean forceEn) {
        String path = "changelog/changelog";
        if (forceEn) {
            return String.format("%s%s", path + "_en", ".txt");
        }
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale.getLanguage().equals("zh")) {
            path = String.format("%s_%s_%s%s", path, locale.getLanguage(), locale.getCountry(), ".txt");
        } else {
            path = String.format("%s_%s%s", path, locale.getLanguage(), ".txt");
        }
        return path;
    }

    // 读取assets文件，找不到时读取备用文件
    public static String readPath(Context context, String fileName, String fallbackFileName) {
        // Reads an asset as text line by line, adding a newline after each line, the last one
        // included. Only a missing first asset triggers the fallback; if the fallback is missing
        // too, its exception reaches the outer catch and the result is an empty string, and an IO
        // error mid-read returns the lines read so far.
        String content = "";
        BufferedReader reader = null;
        try {
            try {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            } catch (FileNotFoundException e) {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fallbackFileName)));
            }
            String line;
            while ((line = reader.readLine()) != null) {
                content = content + line + "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * 鉴别是否支持转码格式
     *
     * @return
     */
    public static boolean isConvertVideoType(String filename) {
        // Extensions accepted for conversion. avi, flv, rmvb, mkv and rm also pass isVideoType,
        // while asf, asx, mpg, vob and wmv count only here, so getFileTypeFromName reports those
        // five as 3.
        if (TextUtils.isEmpty(filename))
            return false;
        filename = filename.toLowerCase();
        boolean isVideo = false;
        String ext = FileUtil.getExtensionName(filename);
        if (ext.equalsIgnoreCase("avi")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("flv")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("rmvb")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("mkv")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("rm")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("asf")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("asx")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("mpg")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("vob")) {
            isVideo = true;
        } else if (ext.equalsIgnoreCase("wmv")) {
            isVideo = true;
        }
        return isVideo;
    }


    /**
     * Same extension test as the other type checks; gif and both heif and heic count as pictures,
     * and null or empty names give false.
     */
    private static boolean isPictureType(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        String ext = FileUtil.getExtensionName(filename.toLowerCase());
        return ext.equalsIgnoreCase("jpg")
                || ext.equalsIgnoreCase("jpeg")
                || ext.equalsIgnoreCase("png")
                || ext.equalsIgnoreCase("bmp")
                || ext.equalsIgnoreCase("heif")
                || ext.equalsIgnoreCase("heic")
                || ext.equalsIgnoreCase("gif");
    }

    //鉴别音频选择
    private static boolean isMusicType(String filename) {
        // 3gp is listed here too, but getFileTypeFromName never reaches this list for it because
        // the video check runs first.
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        String ext = FileUtil.getExtensionName(filename.toLowerCase());
        return ext.equalsIgnoreCase("mp3")
                || ext.equalsIgnoreCase("aac")
                || ext.equalsIgnoreCase("3ga")
                || ext.equalsIgnoreCase("m4a")
                || ext.equalsIgnoreCase("3gp")
                || ext.equalsIgnoreCase("wav")
                || ext.equalsIgnoreCase("ape")
                || ext.equalsIgnoreCase("flac")
                || ext.equalsIgnoreCase("ogg")
                || ext.equalsIgnoreCase("vqf")
                || ext.equalsIgnoreCase("mod")
                || ext.equalsIgnoreCase("aiff")
                || ext.equalsIgnoreCase("au")
                || ext.equalsIgnoreCase("wma")
                || ext.equalsIgnoreCase("ac3")
                || ext.equalsIgnoreCase("amr");
    }

    /**
     * 检测webview缓存数据库是否可能已损坏
     *
     * @param context
     */
    public static final boolean webViewIsProbablyCorrupt(Context context) {
        // Opens or creates the database of that name in the app's private database directory (mode
        // 0) and closes it at once. Any throwable, including a failure to open a damaged file,
        // counts as corrupt; a successful open counts as sound.
        try {
            SQLiteDatabase webviewCache = context.openOrCreateDatabase("webviewCache.db", 0, null);
            if (webviewCache == null) {
                return true;
            } else {
                webviewCache.close();
                return false;
            }
        } catch (Throwable e) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "UniPlayer", e.getMessage());
            return true;
        }
    }


    private static void addLoadLibUmeng(String event, HashMap map) {
    }

    /**
     * Only EXIF orientations 6, 3 and 8 are recognised. The return is a rotation index: 0 for no
     * rotation, 1 for 90, 2 for 180 and 3 for 270.
     */
    static public int exifToDegreesNew(int exifOrientation) {

        int exitDegree = 0;

        if (exifOrientation == 6) {
            exitDegree = 90;
        } else if (exifOrientation == 3) {
            exitDegree = 180;
        } else if (exifOrientation == 8) {
            exitDegree = 270;
        }
        // exitDegree only ever holds 0, 90, 180 or 270 here, so the final else is reached only for
        // orientation 8.
        if (exitDegree == 0) {
            // 0:0旋转 S 方向模式
            return 0;
        } else if (exitDegree == 90) {
            // 1:90度旋转 W
            return 1;
        } else if (exitDegree == 180) {
            // 2:180度旋转 N
            return 2;
        } else {
            // 3:270度旋转 E
            return 3;
        }
    }

    // 视频编辑裁剪导出
    public static int musicTrimSplitMergeByJNI(SerializeEditData finalEditData) {
        // Runs synchronously on the calling thread and returns the native result, passing the
        // native side what contentStorageAdapt returns.
        return AVTools.nativeAVTrim(finalEditData.contentStorageAdapt());
    }

    public static void nativeAbortTranscoding() {
        // Aborts the native job in progress; the instance method StopVideoExport does the same and
        // also clears its own flags.
        AVTools.nativeAbort();
    }

    private static void loadV7soAndCheckAuthroity() {
        // Loading and the authority check run in order; an exception from either is printed and
        // swallowed, so callers cannot tell whether loading succeeded.
        try {
            AVEditorEnvironment.ensureLoaded();
            AVEditorEnvironment.checkAuthority(ContextUtilKt.appContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void LoadLib() {
        DeviceUtil.getCpuArchi();
        loadV7soAndCheckAuthroity();
        // firstTime is cleared whether or not loading succeeded.
        firstTime = false;
    }


    /**
     * Presets the cached value; any value other than -1 makes getArmArchitecture return it without
     * detection.
     */
    public static void setArmArchitectureExtern(int param) {
        sArmArchitecture = param;
    }

    public static int getArmArchitecture() {
        if (sArmArchitecture != -1) {
            return sArmArchitecture;
        }
        String deviceName = DeviceUtil.getCpuArchi();
        // A CPU string from DeviceUtil containing V7 or V8, in any case, is reported as 7 without
        // reading /proc/cpuinfo.
        if (deviceName != null) {
            if (deviceName.toUpperCase().contains("V7")
                    || deviceName.toUpperCase().contains("V8")) {
                sArmArchitecture = 7;
                addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V7_1", null);
                return sArmArchitecture;
            }
        }
        try {
            // Otherwise /proc/cpuinfo is scanned line by line. A line containing neon after its
            // first character marks SIMD support, but only lines before the CPU architecture line
            // count, because the loop stops there.
            InputStream fis = EnjoyFileInputStream.getFileInputStream("/proc/cpuinfo");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            int bAdvancedSIMD = 0;
            try {
                while (true) {
                    String line = br.readLine();
                    String[] pairs = line.split(":");
                    int j = line.indexOf("neon");
                    if (j > 0) {
                        bAdvancedSIMD = 1;
                    }
                    if (pairs.length != 2)
                        continue;
                    String key = pairs[0].trim();
                    String val = pairs[1].trim();
                    if (key.compareToIgnoreCase("CPU architecture") == 0) {
                        // Only the first character of the value is parsed, so 7 gives 7 and 8
                        // gives 8; a non-digit throws and the outer catch sets 7.
                        sArmArchitecture = Integer.parseInt(val.substring(
                                0, 1));
                        if (sArmArchitecture == 6) {
                            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V6_1", null);
                        } else {
                            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V7_2", null);
                        }
                        // Without neon seen so far the result is lowered to 6, whatever digit was
                        // parsed.
                        if (bAdvancedSIMD == 0) {
                            sArmArchitecture = 6;
                            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V6_2", null);
                        }
                        break;
                    }
                }
            } finally {
                br.close();
                isr.close();
                fis.close();
                // Runs on every exit from the loop and turns a still-unset value into 6. When the
                // file ends without an architecture line, readLine returns null and split throws,
                // so this first sets 6 and the outer catch then replaces it with 7.
                if (sArmArchitecture == -1) {
                    addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V6_3", null);
                    sArmArchitecture = 6;
                }
            }
        } catch (Exception e) {
            // Any failure, opening the file or parsing it, settles on 7.
            sArmArchitecture = 7;
            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V7_3", null);
        }
        if (sArmArchitecture == 6) {
            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V6_4", null);
        } else {
            addLoadLibUmeng("LOAD_LIB_GET_ARCHI_V7_4", null);
        }
        // The result stays in sArmArchitecture, so the file is read at most once per process.
        return sArmArchitecture;
    }

    public static void setFXMode(int fxmode) {
    }

    public static int getFramerateExt() {
        return 0;
    }

    public static int getBitrateExt() {
        return 0;
    }

    public static int getVideoHeightExt() {
        return 0;
    }

    public static int getVideoWidthExt() {
        return 0;
    }

    /**
     * Width available per character: 300 px for hello gives 60. Integer division truncates, and an
     * empty text divides by zero.
     */
    public static int getTextSize(String text, int width) {
        int size = width / text.length();
        return size;
    }

    /**
     * Height of the tight bounding box of the glyphs at that size, measured with the shared paint;
     * it is not the font's line height, so different strings at the same size can give different
     * heights.
     */
    public static int getTextHight(String text, int text_size) {
        Rect rect = new Rect();
        paint.setTextSize(text_size);
        paint.getTextBounds(text, 0, text.length(), rect);
        int hight = rect.height();
        return hight;
    }

    /**
     * Width of the glyphs' tight bounds, not the advance width, so leading and trailing spacing is
     * not counted.
     */
    public static int getTextWidth(String text, float text_size) {
        Rect rect = new Rect();
        paint.setTextSize(text_size);
        paint.getTextBounds(text, 0, text.length(), rect);
        int width = rect.width();
        return width;
    }

    /**
     * Measures only the first text_position characters, which must lie between 0 and
     * text.length().
     */
    public static int getTextWidth(String text, int text_size, int text_position) {
        Rect rect = new Rect();
        paint.setTextSize(text_size);
        paint.getTextBounds(text, 0, text_position, rect);
        return rect.width();
    }

    public static float getScaleToFontSize(float ratio, float fontSize) {
        float result = fontSize;
        // Plain product: ratio 1.5 on size 20 gives 30, and both the ratio and the result are
        // logged.
        result = ratio * fontSize;
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "字体改变了  0 =" + ratio);
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "字体改变了  1 =" + result);
        return result;
    }

    public static boolean isPermitWaterMark(Context context, int addWaterMarkWay) {
        return false;
    }

    public static String getJson(String fileName, Context context) {

        // Joins the asset's lines with no separator, so line breaks are lost, which JSON text
        // tolerates; any failure, a missing asset included, returns null.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return stringBuilder.toString();
    }

    private static AppInfo createInfoForString(String str) {
        if (str.equals("")) {
            return null;
        }
        String[] split = str.split("\n");
        AppInfo info = new AppInfo();
        info.title = split[0];
        info.info = "";
        for (int k = 0; k < split.length; k++) {
            if (k != 0) {
                info.info += split[k] + "\n";
            }
        }
        return info;
    }

    /**
     * Blocks are separated by a blank line, that is two newlines in a row. An empty block, as in
     * text that starts with a blank line, adds a null entry, so callers must skip nulls; three
     * newlines in a row leave a leading newline on the next block, which gives it an empty title.
     */
    public static ArrayList<AppInfo> createInfos(String str) {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        String[] split = str.split("\n\n");
        for (String string : split) {
            AppInfo info = createInfoForString(string);
            list.add(info);
        }
        return list;

    }

    public static List<HashMap<String, String>> getJsonData(String jsonStr) {

        try {
            List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

            // Expects an array of objects, each with title and info; one missing key makes
            // getString throw, and the whole result becomes null rather than a partial list.
            JSONArray arrays = new JSONArray(jsonStr);
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject obj = arrays.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("title", obj.getString("title"));
                map.put("info", obj.getString("info"));
                list.add(map);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    public static void filterBitmap(Bitmap bmp, int filtersNum) {
    }

    public static void release() {
        // Recycles both cached bitmaps and drops the references so a later call finds null;
        // System.gc only requests a collection.
        if (mMissingVideoThumbnailBitmap != null) {
            mMissingVideoThumbnailBitmap.recycle();
        }
        if (mVideoOverlay != null) {
            mVideoOverlay.recycle();
            mVideoOverlay = null;
        }
        mMissingVideoThumbnailBitmap = null;
        mVideoOverlay = null;
        System.gc();
    }

    public static void showExportVideoInfo(long freeSizeKB, long needSizeKB, int outputWidth, int outputHeight, long originSizeKB) {
        // Only debuggable builds log anything; isApkDebugable caches its answer after the first
        // check.
        if (!isApkDebugable(ContextUtilKt.appContext)) {
            return;
        }
        // Shifting left by 10 multiplies by 1024, turning KB into bytes: 2048 KB becomes 2097152.
        long freeSize = freeSizeKB << 10;
        long needSize = needSizeKB << 10;
        long originSize = originSizeKB << 10;
        String info;
        // A non-zero outputWidth selects the size variant, else a non-zero origin size selects the
        // origin variant, else only free and needed space are logged.
        if (outputWidth != 0) {
            info = "Export Video Info:\noutPutWidth:" + outputWidth + "\noutPutHeight:" + outputHeight + "\nfreeSize:"
                    + FileUtil.getFileSizeFormat(freeSize, 1073741824L) + "\nneedSize:"
                    + FileUtil.getFileSizeFormat(needSize, 1073741824L);
        } else if (originSize != 0) {
            info = "Export Video Info:\norignSize:" + FileUtil.getFileSizeFormat(originSize, 1073741824L) + "\nfreeSize:"
                    + FileUtil.getFileSizeFormat(freeSize, 1073741824L) + "\nneedSize:"
                    + FileUtil.getFileSizeFormat(needSize, 1073741824L);
        } else {
            info = "Export Video Info:\nfreeSize:" + FileUtil.getFileSizeFormat(freeSize, 1073741824L) + "\nneedSize:"
                    + FileUtil.getFileSizeFormat(needSize, 1073741824L);
        }
        // Line breaks become spaces so the whole info logs as one line.
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "Tools", info.replaceAll("\n", " "));
    }

    /**
     * Instance fields below belong to the single export started by the constructor.
     */
    public Dialog dialog;
    private Context context;
    private Activity localActivity;
    public boolean mResultNoError = true;
    private int mVideoExportType = 0;            //表示编辑导出的功能编号
    private String editorType = "";
    private SerializeEditData mEditData = null;                //编辑数据结构
    public long mVideoEditingStartTime;                // 程序运行开始时间
    public long mVideoEditingEndTime;  // 程序运行结束时间
    public double mVideoEditingDuration; // 运行时间，单位秒
    /**
     * Daemon timer, so it does not keep the process alive; stopTimerTask cancels and nulls it, and
     * a null timer makes handleFinish return at once.
     */
    private Timer mTimer = new Timer(true);        //创建计时
    public boolean mContinueProcessing = true;    //是否继续
    private IExportListener iExportListener;
    /**
     * The pair written by the timer task and read in case 0 of mHandler.
     */
    private int[] mResult = new int[]{0, 0};
    private Handler mHandler;                        //消息处理
    /**
     * Id of the download notification; -1 when there is none, as the show methods set it.
     */
    int ex_id = -1;
    public int mExportState = 0;

    private boolean isBgExport;
    String exportName;

    /**
     * True for two seconds after a first back press; see onBackPressed.
     */
    boolean isfinished;

    // 发起转码请求
    public Tools(Activity context, int videoExportType, MediaDatabase mediaDB, SerializeEditData editData, String editorType, Boolean isTrimVideoTranscode) {
        // A null activity, or neither database nor edit data, leaves an inert object: no export
        // starts and neither mHandler nor the timer task is set up.
        if (context == null) {
            return;
        }

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "正在导出");
        // Keeps the application context rather than the activity; the activity is only passed on
        // to startVideoExport20 for finishing and dialog checks.
        this.context = ContextUtilKt.appContext;
        if (mediaDB == null && editData == null) {
            return;
        }
        this.mResultNoError = true;
        this.mVideoExportType = videoExportType;
        this.mEditData = editData;
        this.editorType = editorType;
        // isTrimVideoTranscode is unboxed in the worker, so it must not be null.
        this.isTrimVideoTranscode = isTrimVideoTranscode;

        startVideoExport20(context);
    }

    private SeekBar mProgress = null;
    private Boolean isTrimVideoTranscode;//是否是需要裁剪视频并转码

    private void startVideoExport20(final Activity activity) {
        // Only one instance export runs at a time: while isExporting is set, this logs and
        // returns, leaving this instance without a handler or a timer task.
        if (isExporting) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "Tools", "startVideoExport20 is exporting~");
            return;
        }
        isExporting = true;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // The wake lock covers only the native call and is released before the result is
                // posted.
                WakeLockHolder wlh = new WakeLockHolder().acquire(ContextUtilKt.appContext, "Tools::VideoExport20");
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "Tools", "startVideoExport20 begin exporting");
                mVideoEditingStartTime = SystemClock.uptimeMillis(); // 获取程序运行开始时间
                int result;

                // Selection order matters: isTrimVideoTranscode skips native work and reports
                // success; otherwise a non-zero compress width and height pick the compress job
                // whatever the editType; then editType 5, then 6, and every other type, 0
                // included, goes to the trim call.
                if (isTrimVideoTranscode) {
                    result = 0;
                } else if (mEditData.compressWidth != 0
                        && mEditData.compressHeight != 0) {
                    // 压缩转码程序
                    result = AVTools.nativeVideoCompress(mEditData.contentStorageAdapt());
                } else if (mEditData.editType == 5) {
                    result = AVTools.nativeMultiAVTrim(mEditData.contentStorageAdapt());
                } else if (mEditData.editType == 6) {
                    result = AVTools.nativeReverse(mEditData.contentStorageAdapt());
                } else if (mEditData.editType == 0) {
                    // 视频裁剪程序
                    result = AVTools.nativeAVTrim(mEditData.contentStorageAdapt());
                } else {
                    // 视频裁剪程序
                    result = AVTools.nativeAVTrim(mEditData.contentStorageAdapt());
                }
                wlh.release();
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "Tools", "startVideoExport20 end exporting");
                // A non-zero native result means failure and posts code 1; zero posts code 2 after
                // timing the run, e.g. uptime 10000 at start and 13500 at end give 3.5 s.
                if (result != 0) {
                    mHandler.sendEmptyMessage(1);

                } else {
                    mVideoEditingEndTime = SystemClock.uptimeMillis(); // 获取程序运行结束时间

                    // 程序运行结束时间与开始时间的时间差为程序的运行时间，单位为秒
                    mVideoEditingDuration = (mVideoEditingEndTime - mVideoEditingStartTime) / 1000.0;
                    mHandler.sendEmptyMessage(2);

                }
                // Cleared on both outcomes so the next export can start; the timer keeps ticking
                // until a handler case stops it.
                isExporting = false;
            }

        });

        // The worker and the timer task read mHandler when they send, so it is created before
        // either starts: a native call that fails at once must find it.
        mHandler = new Handler() {
            // The no-argument Handler binds to the looper of the thread that calls
            // startVideoExport20, so the export must be started from a thread with a looper,
            // normally the main thread, and every case below runs there.
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                // A bundle carrying errcode tears everything down: timer, native job, dialog and
                // activity. getData gives an empty bundle for the plain messages sent in this
                // class, so only a sender that sets errcode takes this path, and dialog must then
                // be non-null.
                if (data != null && data.getString("errcode") != null) {
                    stopTimerTask();
                    StopVideoExport();
                    dialog.dismiss();
                    activity.finish();
                    if (isBgExport)
                        DownloadNotification.delete(ex_id);
                    return;
                }
                switch (msg.what) {
                    case 0: // 将底层返回的处理进度进行显示
                        // mResult is written by the timer task as {100, native progress}, so a
                        // progress tick only shows
                        // something once both entries are positive and the first is at least the
                        // second. pp is the second as a percentage of the first, for example {200,
                        // 50} gives 25. Values over 100 are clamped only for the views.
                        if (mResult[0] > 0 && mResult[1] > 0 && mResult[0] >= mResult[1]) {
                            int pp = mResult[1] * 100 / mResult[0];
                            if (mExportTaskCallBack != null) {
                                mExportTaskCallBack.onExportProgress(pp);
                            }
                            if (iExportListener != null) {
                                iExportListener.onExportUpdateProcess(pp);
                            }
                            if (mProgress != null) {
                                if (pp <= 100) {
                                    mProgress.setProgress(pp);
                                } else {
                                    mProgress.setProgress(100);
                                }
                            }
                            if (mExportTitleTextView != null) {
                                if (pp <= 100) {
                                    mExportTitleTextView.setText(pp + "/" + "100");
                                } else {
                                    mExportTitleTextView
                                            .setText("100/100");
                                }
                            }
                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "正在导出=" + pp);

                            // The notification is updated only for a background export.
                            if (isBgExport)
                                DownloadNotification.update(exportName, ex_id, pp);
                        }
                        break;
                    case 1:
                        // On failure the timer stops and the dialog closes; only
                        // mExportTaskCallBack is told, while iExportListener and exportCallback
                        // get no call.
                        stopTimerTask();
                        if (dialog != null) {
                            dialog.dismiss();
                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "startVideoExport case 1 ");
                        }
                        if (mExportTaskCallBack != null) {
                            mExportTaskCallBack.onVideoExportError();
                        }

                        break;
                    case 2: // 完成视频合成
                        handleFinish(activity);
                        break;
                }
            }
        };
        worker.start();

        // Runs on the timer's own thread; it only stores values and posts code 0, leaving every UI
        // step to mHandler.
        TimerTask task = new TimerTask() {
            public void run() {
                int progress = AVTools.nativeGetProgress();
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "VIDEOEDIT", "javaget exportprogress " + progress);
                mResult[1] = progress;
                mResult[0] = 100;

                mHandler.sendEmptyMessage(0);
            }
        };

        // 设置每隔500ms获取一次进度
        mTimer.schedule(task, 0, 500);

    }

    private TextView mExportTitleTextView = null;

    private MediaDatabase mMediaDB = null;
    String outputPath = null;

    private void handleFinish(Activity mActivity) {
        // A cancelled timer means the export was stopped or already finished, so a late completion
        // message is ignored here.
        if (mTimer == null) {
            return;
        }
        if (isBgExport)
            DownloadNotification.update(exportName, ex_id, 100);
        if (mProgress != null) {
            mProgress.setProgress(100);
        }

        stopTimerTask();
        //根据不同的分类，分别获取不同的输出路径
        if (mEditData.editType == 0) {
            outputPath = mEditData.trimFilePath.get(0);
        } else if (mEditData.editType == 5) {
            outputPath = mEditData.trimFilePath.get(0);
        } else if (mEditData.editType == 6) {
            outputPath = mEditData.trimFilePath.get(0);
        } else {
            outputPath = "";
        }

        try {
            // Dismissed only while the activity is alive and the dialog is showing; any exception
            // from dismissing is swallowed.
            if (mActivity != null && !mActivity.isFinishing()
                    && dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "dialog.dismiss handleFinish");
        // Completion is announced in this order: exportCallback, mExportTaskCallBack, the media
        // scanner on the output file, then iExportListener.
        if (exportCallback != null) {
            exportCallback.onComplete(outputPath, mMediaDB);
        }
        if (mExportTaskCallBack != null) {
            mExportTaskCallBack.onVideoExportEnd(outputPath, mMediaDB);
        }

        new SingleMediaScanner(ContextUtilKt.appContext, new File(outputPath));
        if (iExportListener != null) {
            iExportListener.onExportFinish(outputPath);
        }
    }

    /**
     * 停止计时器
     */
    public void stopTimerTask() {
        // The null check makes repeated calls harmless, so the handler cases, onBackPressed and
        // handleFinish can each call it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public interface ExportCallback {
        public void onComplete(String outputpath, MediaDatabase mMediaDB);
    }

    ExportCallback exportCallback;

    public void setOnExportCallback(ExportCallback exportCallback) {
        this.exportCallback = exportCallback;
    }
    private ExportTaskCallBack mExportTaskCallBack;

    public void setOnGetTaskCallback(ExportTaskCallBack exportTaskCallBack) {
        mExportTaskCallBack = exportTaskCallBack;
    }

    /**
     * Tri-state cache: -1 not yet checked, 0 not debuggable, 1 debuggable.
     */
    private static int isApkDebugableFlag = -1;

    @Deprecated
    public static boolean isApkDebugable(Context context) {
        if (isApkDebugableFlag == 1) {
            return true;
        } else if (isApkDebugableFlag == 0) {
            return false;
        } else {
            // A null context falls back to the application context; an exception returns false
            // without caching, so the next call checks again.
            if (context == null) {
                context = ContextUtilKt.appContext.getApplicationContext();
            }
            boolean result = false;
            try {
                ApplicationInfo info = context.getApplicationInfo();
                // FLAG_DEBUGGABLE is set in the application flags when the manifest marks the app
                // debuggable.
                result = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                if (result) {
                    isApkDebugableFlag = 1;
                } else {
                    isApkDebugableFlag = 0;
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public static void readyForVideoExport(Activity activity, int style, ArrayList<String> path
            , String outputPath, String para, int seek_p, int seek_d, int tablet_w, int tablet_h) {
        // Delegates with mspEditParaLen 0 and empty extra data.
        readyForVideoExport(activity, style, path, outputPath, para, seek_p, seek_d, tablet_w, tablet_h, 0, "");
    }

    public static SerializeEditData readyForVideoExportWithData(Context context, int editType, ArrayList<String> path
            , String outputPath, String para, int seek_p, int seek_d, int compressWidth, int compressHeight, int mspEditParaLen) {
        // Fills a SerializeEditData for the chosen editType and returns it, or returns null after
        // finishing the context when that context is an Activity.
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "Tools.readyForVideoExport inputPath:" + path.get(0)
            + "\noutputPath:" + outputPath
            + "\nstartTime:" + seek_p + " endTime:" + seek_d
            + "\ncompressWidth:" + compressWidth + " compressHeight:" + compressHeight
            );

        SerializeEditData new_editData = new SerializeEditData(EnFileManager.getAppTmpPath());

        boolean dataReady = false;
        // editType 0: one trim segment from seek_p to seek_d; the job is audio-only when the
        // output name is an audio type, e.g. out.mp3, but not out.3gp, which counts as video.
        if (editType == 0) {
            new_editData.editType = 0;
            // 表示视频裁剪
            new_editData.trimTotalNum = 1;
            new_editData.compressWidth = compressWidth;
            new_editData.compressHeight = compressHeight;
            if (getFileTypeFromName(outputPath) == 1) {
                new_editData.trimOnlyAudioOrNot = 1;
            } else {
                new_editData.trimOnlyAudioOrNot = 0;
            }
            int startTrimTime[] = {0, 0, 0, 0, 0};
            // 初始化裁剪起始时间数组
            int startDurationTime[] = {0, 0, 0, 0, 0};
            // 初始化裁剪时长数组
            startTrimTime[0] = seek_p;
            new_editData.trimStartTime = startTrimTime;

            startDurationTime[0] = seek_d - seek_p;
            new_editData.trimDuration = startDurationTime;
            // 输入路径
            new_editData.inputFilePath = new ArrayList<String>();
            new_editData.inputFilePath.add(path.get(0));

            // 输出路径
            new_editData.trimFilePath = new ArrayList<String>();
            new_editData.trimFilePath.add(outputPath);

            String tmpPath2 = EnFileManager.getAppTmpPath();
            File file_content2 = new File(tmpPath2);
            if (!file_content2.exists()) {
                file_content2.mkdirs();
            }
            dataReady = true;
        } else if (editType == 5) {
            new_editData.editType = 5;
            new_editData.compressWidth = compressWidth;
            new_editData.compressHeight = compressHeight;
            if (getFileTypeFromName(outputPath) == 1) {
                new_editData.trimOnlyAudioOrNot = 1;
            } else {
                new_editData.trimOnlyAudioOrNot = 0;
            }
            // editType 5 carries no segments: trimTotalNum 0 and empty arrays, with tempDir set to
            // the temp directory.
            new_editData.trimTotalNum = 0;
            int[] startTrimTime = {};
            // 初始化裁剪起始时间数组
            int[] startDurationTime = {};
            // 初始化裁剪时长数组
            new_editData.trimStartTime = startTrimTime;
            new_editData.trimDuration = startDurationTime;

            // 输入路径
            new_editData.inputFilePath = new ArrayList<String>();
            new_editData.inputFilePath.add(path.get(0));
            // 输出路径
            new_editData.trimFilePath = new ArrayList<String>();
            new_editData.trimFilePath.add(outputPath);

            String tmpPath2 = EnFileManager.getAppTmpPath();
            File file_content2 = new File(tmpPath2);
            if (!file_content2.exists()) {
                file_content2.mkdirs();
            }
            new_editData.tempDir = tmpPath2;
            dataReady = true;
        } else if (editType == 6) {
            // reverse编辑
            new_editData.editType = editType;
            new_editData.trimTotalNum = 1;
            new_editData.compressWidth = compressWidth;
            new_editData.compressHeight = compressHeight;
            if (getFileTypeFromName(outputPath) == 1) {                //判断输出文件是否是音频
                new_editData.trimOnlyAudioOrNot = 1;
            } else {
                new_editData.trimOnlyAudioOrNot = 0;
            }
            int startTrimTime[] = {0, 0, 0, 0, 0};
            int startDurationTime[] = {0, 0, 0, 0, 0};
            startTrimTime[0] = seek_p;
            new_editData.trimStartTime = startTrimTime;

            startDurationTime[0] = seek_d - seek_p;
            new_editData.trimDuration = startDurationTime;
            // 赋值给滤镜处理输入路径
            new_editData.inputFilePath = new ArrayList<String>();
            new_editData.inputFilePath.add(path.get(0));

            // 输出滤镜处理路径
            new_editData.trimFilePath = new ArrayList<String>();
            new_editData.trimFilePath.add(outputPath);

            String tmpPath2 = EnFileManager.getAppTmpPath();
            File file_content2 = new File(tmpPath2);
            if (!file_content2.exists()) {
                file_content2.mkdirs();
            }
            dataReady = true;
        } else if (editType != 1 && editType != 2) {
            // 视频裁剪模块
            new_editData.editType = 0;
            new_editData.trimTotalNum = 1;
            new_editData.compressWidth = compressWidth;
            new_editData.compressHeight = compressHeight;
            new_editData.trimMode = TRIM_MODE1;
            dataReady = !(seek_p == 0 && seek_d == 0);
            new_editData.trimOnlyAudioOrNot = 0;
            int startTrimTime[] = {0, 0, 0, 0, 0};
            // 初始化裁剪起始时间数组
            int startDurationTime[] = {0, 0, 0, 0, 0};
            // 初始化裁剪时长数组
            startTrimTime[0] = seek_p;
            new_editData.trimStartTime = startTrimTime;

            startDurationTime[0] = seek_d - seek_p;
            new_editData.trimDuration = startDurationTime;
            // 赋值给滤镜处理输入路径
            new_editData.inputFilePath = new ArrayList<String>();
            new_editData.inputFilePath.add(path.get(0));
            // 输出滤镜处理路径
            new_editData.trimFilePath = new ArrayList<String>();
            new_editData.trimFilePath.add(outputPath);

            String tmpPath2 = EnFileManager.getAppTmpPath();
            File file_content2 = new File(tmpPath2);
            if (!file_content2.exists()) {
                file_content2.mkdirs();
            }
        }
        // Only prepared data is returned; on the null path the caller's activity has been asked to
        // finish.
        if (dataReady) {
            return new_editData;
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        return null;
    }

    /**
     * Builds edit data for style 0 (single trim with audio detection) or any style except 1 and 2
     * (plain TRIM_MODE1 trim), following the same layout as readyForVideoExportWithData, and
     * finishes the activity on every path.
     */
    public static void readyForVideoExport(Activity activity, int style, ArrayList<String> path
            , String outputPath, String para, int seek_p, int seek_d, int tablet_w, int tablet_h, int mspEditParaLen, String exportExtraData) {
        SerializeEditData new_editData;
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), null, "Tools.readyForVideoExport inputPath:" + path.get(0)
            + "\noutputPath:" + outputPath
            + "\nstartTime:" + seek_p + " endTime:" + seek_d
            + "\ncompressWidth:" + tablet_w + " compressWidth:" + tablet_w
            );

        String tmpPath = EnFileManager.getAppTmpPath();

        new_editData = new SerializeEditData(tmpPath);

        boolean finishActivity = false;
        int trimExportType = TRIM_MODE1;
        // 如果是音频
        if (style == 0) {
            new_editData.editType = 0;
            // 表示视频裁剪
            new_editData.trimTotalNum = 1;
            new_editData.compressWidth = tablet_w;
            new_editData.compressHeight = tablet_h;
            if (getFileTypeFromName(outputPath) == 1) {
                new_editData.trimOnlyAudioOrNot = 1;
            } else {
                new_editData.trimOnlyAudioOrNot = 0;
            }
            int startTrimTime[] = {0, 0, 0, 0, 0};
            // 初始化裁剪起始时间数组
            int startDurationTime[] = {0, 0, 0, 0, 0};
            // 初始化裁剪时长数组
            // 最多只有5段裁剪视频
            startTrimTime[0] = seek_p;
            new_editData.trimStartTime = startTrimTime;

            startDurationTime[0] = seek_d - seek_p;
            new_editData.trimDuration = startDurationTime;
            // 输入路径
            new_editData.inputFilePath = new ArrayList<String>();
            new_editData.inputFilePath.add(path.get(0));

            // 输出路径
            new_editData.trimFilePath = new ArrayList<String>();
            new_editData.trimFilePath.add(outputPath);

            String tmpPath2 = EnFileManager.getAppTmpPath();
            File file_content2 = new File(tmpPath2);
            if (!file_content2.exists()) {
                file_content2.mkdirs();
            }
            finishActivity = true;
        } else if (style != 1 && style != 2) {
            new_editData.editType = 0;
            // 表示视频裁剪
            new_editData.trimTotalNum = 1;
            new_editData.compressWidth = tablet_w;
            new_editData.compressHeight = tablet_w;
            new_editData.trimMode = trimExportType;
            finishActivity = !(seek_p == 0 && seek_d == 0);
            new_editData.trimOnlyAudioOrNot = 0;
            int startTrimTime[] = {0, 0, 0, 0, 0};
            // 初始化裁剪起始时间数组
            int startDurationTime[] = {0, 0, 0, 0, 0};
            // 初始化裁剪时长数组
            // 最多只有5段裁剪视频
            startTrimTime[0] = seek_p;
            new_editData.trimStartTime = startTrimTime;

            startDurationTime[0] = seek_d - seek_p;
            new_editData.trimDuration = startDurationTime;

            new_editData.inputFilePath = new ArrayList<String>();
            new_editData.inputFilePath.add(path.get(0));
            // 输出滤镜处理路径
            new_editData.trimFilePath = new ArrayList<String>();
            new_editData.trimFilePath.add(outputPath);

            String tmpPath2 = EnFileManager.getAppTmpPath();
            File file_content2 = new File(tmpPath2);
            if (!file_content2.exists()) {
                file_content2.mkdirs();
            }
        }
        if (finishActivity) {
            activity.finish();
        } else {
            activity.finish();
        }
    }

    /**
     * 开始导出视频
     *
     * @param mContext
     */
    public void showExportDialog(Activity mContext) {
        // Marks the export as foreground: with isBgExport false, progress and completion skip the
        // download notification.
        isBgExport = false;
        exportName = "";
        ex_id = -1;
    }

    public void setIExportListener(IExportListener iExportListener) {
        this.iExportListener = iExportListener;
    }

    public void showTransCodeVideoForTrimDialog(Activity mContext, Boolean showDialog) {
        // Same reset as showExportDialog.
        isBgExport = false;
        exportName = "";
        ex_id = -1;
    }

    public void StopVideoExport() {
        // Clears the shared isExporting guard so a new export may start, then asks the native side
        // to abort; the worker still posts its result when the native call returns.
        isExporting = false;
        mContinueProcessing = false;
        AVTools.nativeAbort();
    }

    public void setDimAmount(Dialog dialog, float dimAmount) {
        // dimAmount runs from 0, no dimming, to 1, fully black behind the dialog; the dialog must
        // already have a window.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = dimAmount; // 遮罩层透明程度
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 关闭对话框依托的Activity之前处理函数
     * 两秒内再次返回或要求删除时停止导出
     */
    public void onBackPressed(Boolean exportV1, Boolean withDelete) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "cxs", "onBackPressed");
        // A second press within two seconds, or any call with withDelete, tears the export down;
        // otherwise the press only opens the two-second window.
        if (isfinished || withDelete) {
            stopTimerTask();
            StopVideoExport();
            if (dialog != null) {
                dialog.dismiss();
            }
            if (null != localActivity) {
                // exportV1 is unboxed, so it must be non-null; when it is true the activity is
                // left open.
                if (!exportV1)
                    localActivity.finish();

            }
            if (isBgExport)
                DownloadNotification.delete(ex_id);

            // 导出退出需要删除已经产生的文件
            String delName = null;
            // A partly written output is deleted only for a non-zero export type with edit types
            // 0, 5 or 6, the same types whose output path handleFinish reports.
            if (mVideoExportType != 0 && mEditData != null) {
                if ((mEditData.editType == 0 || mEditData.editType == 5 || mEditData.editType == 6)
                        && mEditData.trimFilePath != null && mEditData.trimFilePath.size() > 0) {
                    delName = mEditData.trimFilePath.get(0);
                }
            }
            if (delName != null) {
                File file_del = new File(delName);
                if (file_del.exists()) {
                    file_del.delete();
                }
            }
        } else {
            // 首次返回时只做标记，两秒后复位
            new Thread() {
                @Override
                public void run() {
                    // An interrupted sleep leaves isfinished true, so the next press tears the
                    // export down.
                    isfinished = true;
                    try {
                        Thread.sleep(2000);
                        isfinished = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }


    //删除并通知
    public void deleNotifily() {
        // Removes the notification only for a background export; a foreground export has none.
        if (isBgExport) {
            DownloadNotification.delete(ex_id);
        }
    }

}
