/*
 * Static file-path helpers: an existence check that turns any error into false, splitting a name
 * at its last dot, taking the text after the last separator, and a MIME lookup fed by the split's
 * extension.
 */
package app.common;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

public abstract class FileUtil2 {
    public static boolean fileExists(String path) {
        try {
            if (!new File(path).exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns a two-slot array, and for null or empty input both slots stay null; "clip.mp4" gives
     * clip and mp4, "notes" and "archive." give an empty extension, ".hidden" gives an empty base.
     */
    public static String[] splitFileName(String fileName) {
        String[] sourceStrArray = new String[2];
        if (!TextUtils.isEmpty(fileName)) {
            int point = fileName.lastIndexOf(".");
            if (point == -1) {
                sourceStrArray[0] = fileName;
                sourceStrArray[1] = "";
            } else {
                sourceStrArray[0] = fileName.substring(0, point);
                sourceStrArray[1] = point + 1 < fileName.length() ? fileName.substring(point + 1) : "";
            }
        }
        return sourceStrArray;
    }

    public static String getFileName(String file) {
        if (file != null && file.length() > 0) {
            int seperate = file.lastIndexOf(File.separator);
            if (seperate <= -1 || seperate >= file.length()) {
                return null;
            }
            return file.substring(seperate + 1, file.length());
        }
        return null;
    }

    public static String getMimeType(String path) {
        String extend = splitFileName(new File(path).getName())[1];
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extend);
    }
}
