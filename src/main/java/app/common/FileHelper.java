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
        if (size >= gbThreshold) {
            return String.format(Locale.US, "%.2fGB", size / (1024f * 1024f * 1024f));
        } else if (size >= 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.2fKB", size / 1024f);
    }

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirectory(String path) {
        return ensureDirectory(path);
    }

    public static boolean deleteFile(File file) {
        return !file.exists() || file.delete();
    }

    /**
     * Deletes the folder and everything under it.
     */
    public static void deleteFolder(String path) {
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
        new File(path).delete();
    }

    /**
     * Writes the database version as text into the file at path.
     */
    public static void setDbVersion(String path, int version) {
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(String.valueOf(version));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
