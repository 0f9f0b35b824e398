package app.common;

import java.util.Locale;

/**
 * File helpers shared by the app screens.
 */
public abstract class FileHelper {

    /**
     * Formats a byte count: in GB from the given threshold on, else in MB, or KB below 1 MB.
     */
    public static String formatSize(long size, long gbThreshold) {
        if (size >= gbThreshold) {
            return String.format(Locale.US, "%.2fGB", size / (1024f * 1024f * 1024f));
        } else if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.2fKB", size / 1024f);
    }

    /**
     * A file name may not hold a path separator or any of the characters file systems reject.
     */
    public static boolean isInvalidFileName(String name) {
        return name.matches(".*[\\\\/:*?\"<>|].*");
    }

    /**
     * Makes the directory and any missing parents; true when it exists afterwards.
     */
    public static boolean ensureDirectory(String path) {
        java.io.File dir = new java.io.File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
