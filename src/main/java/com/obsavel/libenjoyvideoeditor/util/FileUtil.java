/*
 * Static helpers for paths, file reading, folders, sizes and deletion, memory figures, the video
 * import limit, and bitmap decoding and saving. The path helpers only split strings on the last
 * '/' and '.', and never touch the disk.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import hl.productor.aveditor.MediaSourceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件操作工具
 */
public class FileUtil {

    /**
     * Shorter side, in pixels, above which a video is too large to import.
     */
    private static final int MAX_VIDEO_SHORT_SIDE = 2160;

    public static boolean isExistFile(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String read(String path) {
        try {
            // Holds the whole file in memory. A null path throws NullPointerException in new File,
            // which also ends in null.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static boolean mkdirs(String path) {
        File dir = new File(path);
        // Also returns false when a plain file already has that name.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * "a/b.mp4" gives "mp4"; a name without a dot gives "".
     */
    public static String getExtensionName(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // The dot must follow the last slash: "a.d/b" gives "", and so does "b.".
        return dot >= 0 && dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "";
    }

    /**
     * The path without its extension: "a/b.mp4" gives "a/b".
     */
    public static String getFileNameNoEx(String path) {
        String ext = getExtensionName(path);
        // "a/b.mp4" is 7 characters long and "mp4" is 3, so this takes substring(0, 3). A null
        // path returns null, because its extension is "".
        return ext.isEmpty() ? path : path.substring(0, path.length() - ext.length() - 1);
    }

    public static String getFileNameByPath(String path) {
        // With no slash, lastIndexOf gives -1, so the whole path comes back.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFilePathByPath(String path) {
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(0, slash) : "";
    }

    /**
     * size in the given unit, two decimals: (1610612736, 1073741824) gives "1.50".
     */
    public static String getFileSizeFormat(long size, long unit) {
        // A unit of 0 makes divide throw ArithmeticException; 1048575 in unit 1048576 rounds up to
        // "1.00".
        return BigDecimal.valueOf(size).divide(BigDecimal.valueOf(unit), 2, RoundingMode.HALF_UP).toPlainString();
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteAll(String path) {
        if (path != null) {
            deleteAll(new File(path));
        }
    }

    private static void deleteAll(File file) {
        // Children are deleted first because File.delete fails on a non-empty folder. listFiles is
        // null for a plain file, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    public static double getTotalMemoryMB(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes, and 1048576 is 1024 × 1024, so 4294967296 bytes give 4096.0 MB.
        return info.totalMem / 1048576.0;
    }

    public static double getMaxHeapMemory() {
        return Runtime.getRuntime().maxMemory() / 1048576.0;
    }

    public static boolean isTooLargeForVideoSize(Context context, String path, boolean isVideo) {
        if (!isVideo) {
            return false;
        }
        MediaSourceInfo info = new MediaSourceInfo(path, false);
        // Taking the shorter side ignores orientation: 3840×2160 gives 2160, which is not above
        // the limit, while 4096×2304 gives 2304 and is too large.
        int shortSide = Math.min(info.width(), info.height());
        info.release();
        return shortSide > MAX_VIDEO_SHORT_SIDE;
    }

    public static Bitmap getBitmapFromSDFile(String path, BitmapFactory.Options opts) {
        return isExistFile(path) ? BitmapFactory.decodeFile(path, opts) : null;
    }

    public static Bitmap getBitmapByRid(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static boolean saveBitmapToSdCardJPG(Bitmap bitmap, String path, int quality) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG, quality, 0);
    }

    public static boolean saveBitmapToSdCardJPG(Bitmap bitmap, String path, int quality, int rotation) {
        return save(bitmap, path, Bitmap.CompressFormat.JPEG, quality, rotation);
    }

    public static boolean saveBitmapToSdCardPNG(Bitmap bitmap, String path, int quality, int rotation) {
        // PNG is lossless, so compress ignores quality for this format.
        return save(bitmap, path, Bitmap.CompressFormat.PNG, quality, rotation);
    }

    /**
     * Writes bitmap, turned by rotation degrees, to path.
     */
    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality, int rotation) {
        if (bitmap == null || path == null) {
            return false;
        }
        Bitmap out = bitmap;
        // Any multiple of 360, including -720, skips the turn; -90 turns the same as 270.
        if (rotation % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            // Makes a new bitmap and leaves the source unchanged: 1920×1080 turned 90 degrees
            // becomes 1080×1920.
            out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        File parent = new File(path).getParentFile();
        if (parent != null) {
            // If the folder still can't be made, opening the stream throws and the method returns
            // false.
            parent.mkdirs();
        }
        try (FileOutputStream os = new FileOutputStream(path)) {
            // Try-with-resources closes the stream after compress; a failed open, write or close
            // returns false.
            return out.compress(format, quality, os);
        } catch (IOException e) {
            return false;
        }
    }
}
