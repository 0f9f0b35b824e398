/*
 * Builds the file-system paths the editor uses for output, temporary, workspace, cache, log and
 * draft files, all from a root directory and folder name held in static fields. initEditorDir must
 * run before any getter, since until then the root is empty and the hidden folder name is only
 * ".". Most getters append a subfolder to the visible root or to its dot-prefixed hidden twin.
 * They create that directory on each call and return a path that ends with a separator. A few
 * helpers also build export file names and load bitmaps through FileUtil.
 */
package com.obsavel.libenjoyvideoeditor.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.obsavel.tapslide.R;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.util.TimeUtil;

import app.common.Md5Util;

import java.io.File;

import render.EditorConfig;

/**
 * FileManager
 */
public class EnFileManager {
    private static String directoryPath = "";
    private static File directoryFile;
    private static boolean isDirectoryMounted = false;
    public static String VIDEO_EDITOR_ROOT_PATH = "";
    /**
     * Computed once at class load from the empty root name, so it stays "." until initEditorDir
     * recomputes it.
     */
    public static String VIDEO_EDITOR_HIDDEN_PATH = "." + EnFileManager.VIDEO_EDITOR_ROOT_PATH;
    private static String videoOutPutPath = "";

    public static final String U3D_TEXT_PIC_PATH = "textPic" + File.separator;
    /**
     * 临时文件夹路径
     */
    private static final String APP_TMP_PATH = ".tmp";
    /**
     * 工作文件夹路径
     */
    private static final String APP_WORKSPACE_PATH = "workspace";
    /**
     * 缩略图路径
     */
    private static final String APP_IMAGECACHE_PATH = ".imagecache";

    /**
     * 无声音的音频文件 名称
     */
    public final static String BLANK_AAC_NAME = "blank.aac";

    /**
     * 视频预览图名称
     */
    public final static String VIDEO_CAPTURE_OUTPUT_NAME = "videoCapture.jpg";
    public final static String VIDEO_OUTPUT_M4V_NAME = "encode.m4v";
    private static final String DRAFT_BOX_JSON_DIR = "DraftBoxPrj";


    /**
     * 根据初始化路径，初始化目录
     */
    public static void initEditorDir(String rootDir, String dirName) {
        directoryPath = rootDir;
        VIDEO_EDITOR_ROOT_PATH = dirName;
        VIDEO_EDITOR_HIDDEN_PATH = "." + VIDEO_EDITOR_ROOT_PATH;
        // The storage state is read once here and cached, and "mounted" is the state string
        // Android reports for writable external storage. Later changes are not seen until this
        // runs again.
        isDirectoryMounted = Environment.getExternalStorageState().equals("mounted");

    }


    public static File getDirectoryFile() {
        File file = new File(getDirectoryPath());
        return file;
    }

    /**
     * Returns an empty string for a null context. A non-empty name becomes name plus ".mp4".
     * Otherwise the current date is formatted into a "Video_..._by_" pattern with the app name,
     * and sdcardRecordPath is appended after it unchanged.
     */
    public static String getFileNameByCurrentLuanguge(Context context, String sdcardRecordPath, String name) {
        String fileName = null;
        if (context == null) {
            return "";
        }
        if (!TextUtils.isEmpty(name)) {
            fileName = name + ".mp4";
        } else {
            fileName = String.format("Video_%s_by_" + context.getResources().getString(R.string.app_name),
                    TimeUtil.getDate(TimeUtil.getCurTimeMillis(), false)) + sdcardRecordPath;
        }

        return fileName;
    }

    /**
     * 获取封面字幕样式路径
     */
    public static String getCoverSubtitleStyleDir() {
        String coverSubtitleDirPath = "";
        return coverSubtitleDirPath;
    }

    /**
     * Lives in the temporary folder, so asking for this path also creates that folder.
     */
    public static String getVideoM4VName() {
        return getAppTmpPath() + VIDEO_OUTPUT_M4V_NAME;
    }

    public static String getBlankAacPath() {
        return getVideoEditorRootPath() + BLANK_AAC_NAME;
    }

    public static String getCaptureVideoSaveFilePath() {
        return getVideoEditorRootPath() + VIDEO_CAPTURE_OUTPUT_NAME;
    }

    /**
     * 获取字幕样式路径
     */
    public static String getSubtitleStyleDir() {
        String subtitleDirPath = "";
        return subtitleDirPath;
    }

    /**
     * 获取加密水印文件的DIR
     */
    public static String getProtectWaterMarkDir() {
        // Sits under the hidden root, and the folder is created on each call before the path is
        // returned.
        String protectWaterMarkPath = EnFileManager.getVideoEditorRootPathHide() + "protectWaterMark"
                + File.separator;
        FileUtil.mkdirs(protectWaterMarkPath);
        return protectWaterMarkPath;
    }

    public static String getProtectWaterMarkPath() {
        String protectWaterMarkPath = EnFileManager.getProtectWaterMarkDir() + "protectWatermark.png";
        return protectWaterMarkPath;
    }

    public static String getDumpPath() {
        String dumpPath = EnFileManager.getVideoEditorRootPath() + "dump" + File.separator;
        FileUtil.mkdirs(dumpPath);
        return dumpPath;
    }

    /**
     * Works like getDumpPath(), but a non-null name adds one more level: name "a" gives
     * <root>/dump/a/. A null name yields the plain dump folder.
     */
    public static String getDumpPath(String name) {
        String dumpPath = EnFileManager.getVideoEditorRootPath() + "dump" + File.separator;
        if (name != null) {
            dumpPath = dumpPath + name + File.separator;
        }
        FileUtil.mkdirs(dumpPath);
        return dumpPath;
    }

    public static String getLibavffmpegErrorLogPathDir() {
        String libavErrorLogPath = EnFileManager.getVideoEditorRootPathHide() + "glog";
        FileUtil.mkdirs(libavErrorLogPath);
        return libavErrorLogPath;
    }

    /**
     * Every path built from this one runs this mkdirs, so just asking for a sub-path creates the
     * visible root.
     */
    public static String getVideoEditorRootPath() {
        String path = getDirectoryPath() + File.separator + VIDEO_EDITOR_ROOT_PATH + File.separator;
        FileUtil.mkdirs(path);
        return path;
    }

    /**
     * Unlike the visible root, this only builds the string, and callers that need a folder create
     * a subfolder under it.
     */
    public static String getVideoEditorRootPathHide() {
        String path = getDirectoryPath() + File.separator + VIDEO_EDITOR_HIDDEN_PATH + File.separator;
        return path;
    }


    public static String getAppWorkSpaceHidePath() {
        String path = getVideoEditorRootPathHide() + APP_WORKSPACE_PATH + File.separator;
        FileUtil.mkdirs(path);
        return path;
    }

    public static String getAppWorkSpacePath() {
        String rootPath = getVideoEditorRootPath();
        if (rootPath != null) {
            String path = rootPath + APP_WORKSPACE_PATH + File.separator;
            FileUtil.mkdirs(path);
            return path;
        } else {
            return null;
        }

    }

    public static String getAppTmpPath() {
        String rootPath = getVideoEditorRootPath();
        if (rootPath != null) {
            String path = rootPath + APP_TMP_PATH + File.separator;
            FileUtil.mkdirs(path);
            return path;
        } else {
            return null;
        }
    }


    public static String getDirectoryPath() {
        return directoryPath;
    }

    public static boolean isDirectoryMounted() {
        return isDirectoryMounted;
    }

    /**
     * 获得草稿箱 json文件目录
     */
    public static String getDraftDirPathJsonPrj() {
        // Resolves to the same place as getAppWorkSpaceHidePath() plus DraftBoxPrj, built directly
        // from the parts.
        String path = getDirectoryPath() + File.separator + VIDEO_EDITOR_HIDDEN_PATH + File.separator + APP_WORKSPACE_PATH + File.separator + DRAFT_BOX_JSON_DIR + File.separator;
        FileUtil.mkdirs(path);
        return path;
    }

    /**
     * 获取缩略图缓存文件路径
     */
    public static String getImageCachePath(String path) {
        // The cache file name joins the MD5 of the source path, the current size limit and the
        // source extension. For example, photo.jpg with a limit of 1080 becomes <md5>.1080.jpg, so
        // the same source cached at a different limit gets a separate file.
        String outpath = getDirectoryPath() + File.separator + VIDEO_EDITOR_HIDDEN_PATH + File.separator + APP_IMAGECACHE_PATH
                + File.separator;
        FileUtil.mkdirs(outpath);
        TimeUtil.setLastTimeMillis();
        int imgName = EditorConfig.getSizeLimit(true);
        String imgPathMD5 = Md5Util.md5(path) + "." + imgName + "." + FileUtil.getExtensionName(path);
        String outPathStr = outpath + imgPathMD5;
        return outPathStr;
    }

    /**
     * Held only in memory and never derived or checked here, so getVideoOutPutPath returns ""
     * until this is called.
     */
    public static void setVideoOutPutPath(String path) {
        videoOutPutPath = path;
    }


    public static String getVideoOutPutPath() {
        return videoOutPutPath;
    }


    public static Bitmap getBitmapByPath(String bitmapPath) {
        Bitmap bitmap = FileUtil.getBitmapFromSDFile(bitmapPath, null);
        return bitmap;
    }

    public static Bitmap getBitmapByRid(int resId) {
        // Uses the application-wide context from ContextUtilKt, so no Context argument is needed.
        Bitmap bitmap = FileUtil.getBitmapByRid(ContextUtilKt.appContext, resId);
        return bitmap;
    }

    public static Bitmap getBitmapByPath(String bitmapPath, BitmapFactory.Options opts) {
        Bitmap bitmap = FileUtil.getBitmapFromSDFile(bitmapPath, opts);
        return bitmap;
    }


}
