/*
 * Static helpers for sizes, file names and the file system. Size formatting and name splitting are
 * pure string work, and getNewName and getFileExtension both go through splitFileName. The rest
 * wrap java.io.File calls and either report failure as false or ignore it. copyFile also posts
 * progress to a Handler, and getMetaData reads the app's manifest meta-data through the package
 * manager.
 */
package app.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

/**
 * File helpers shared by the app screens.
 */
public abstract class FileHelper {

    /**
     * Formats a byte count: in GB from the given threshold on, else in MB, or KB below 1 MB.
     */
    public static String formatSize(long size, long gbThreshold) {
        // The caller picks the GB cutoff, while the MB and KB cutoffs are fixed. With 1 GiB as the
        // threshold, 5,242,880 bytes gives "5.00MB" and 1,536 gives "1.50KB".
        if (size >= gbThreshold) {
            return String.format(Locale.US, "%.2fGB", size / (1024f * 1024f * 1024f));
        } else if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.2fKB", size / 1024f);
    }

    /**
     * Splits a file name at its last dot: {"photo", "jpg"}; the extension is null without a dot.
     */
    public static String[] splitFileName(String name) {
        // Null gives {null, null} and "a.tar.gz" gives {"a.tar", "gz"}. ".nomedia" gives an empty
        // base {"", "nomedia"}, and "clip." gives an empty extension.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot < 0) {
            return new String[]{name, null};
        }
        return new String[]{name.substring(0, dot), name.substring(dot + 1)};
    }

    public static long getFileLength(String path) {
        // A path with no file behind it also gives 0, from File.length.
        return path == null ? 0 : new java.io.File(path).length();
    }

    /**
     * A file name may not hold a path separator or any of the characters file systems reject.
     */
    public static boolean isInvalidFileName(String name) {
        // The pattern must match the whole name, so the .* on each side lets one bad character
        // anywhere count; name must not be null.
        return name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /**
     * A stored name is invalid when there is none: such a row can't be listed or renamed.
     */
    public static boolean isInvalid(String name) {
        return name == null || name.trim().isEmpty();
    }

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        // True when the directory already exists or was just created along with its parents; a
        // regular file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectory(String path) {
        return ensureDirectory(path);
    }

    public static boolean deleteFile(File file) {
        // A file that is already absent counts as deleted.
        return !file.exists() || file.delete();
    }

    /**
     * Deletes the folder and everything under it.
     */
    public static void deleteFolder(String path) {
        // listFiles gives null for a plain file or an unreadable folder, so such a path skips the
        // loop and is simply deleted.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFolder(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        // Children go first because a folder must be empty before it can be deleted; failed
        // deletes are ignored.
        new File(path).delete();
    }

    /**
     * Writes the database version as text into the file at path.
     */
    public static void setDbVersion(String path, int version) {
        // Replaces the file's whole content with the number as text, so 3 becomes "3"; write
        // errors are only printed.
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(String.valueOf(version));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A string meta-data value of the application's manifest entry, or the default when it has none.
     */
    public static String getMetaData(android.content.Context context, String key, String defaultValue) {
        try {
            android.os.Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            // A missing bundle, a missing key or a non-string value all give the default, and so
            // does any exception, such as an unknown package name.
            String value = data == null ? null : data.getString(key);
            return value == null ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** The name without its extension: "clip.mp4" gives "clip". */
    public static String getNewName(String name) {
        return splitFileName(name)[0];
    }

    /** The extension without the dot, or null when the name has none. */
    public static String getFileExtension(String name) {
        return splitFileName(name)[1];
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    public static boolean renameFile(String srcPath, String dstPath) {
        return new File(srcPath).renameTo(new File(dstPath));
    }

    public static double bytesToMb(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }

    /**
     * Copies a file, reporting progress to the handler as message 0 with "progress" and "total"
     * (bytes) in its data. False if the copy failed.
     */
    public static boolean copyFile(String srcPath, String dstPath, android.os.Handler handler) {
        File src = new File(srcPath);
        long total = src.length();
        long done = 0;
        // Progress is posted once per buffer read. A 204,800-byte file read in full 64 KB chunks
        // posts 65,536, 131,072, 196,608 and 204,800.
        byte[] buffer = new byte[64 * 1024];
        try (java.io.InputStream in = new java.io.FileInputStream(src);
             java.io.OutputStream out = new java.io.FileOutputStream(dstPath)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // An empty or missing source has a total of 0, so no progress is posted.
                if (handler != null && total > 0) {
                    android.os.Message msg = handler.obtainMessage(0);
                    msg.getData().putLong("progress", done);
                    msg.getData().putLong("total", total);
                    handler.sendMessage(msg);
                }
            }
            return true;
        } catch (IOException e) {
            Logger.error("FileHelper", "copyFile failed: " + e);
            return false;
        }
    }
}
