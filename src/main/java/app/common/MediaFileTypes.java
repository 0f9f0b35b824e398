/*
 * Classifies a file name or path by its extension alone, without opening the file.
 * getFileExtension takes the text after the last dot, and the three isXxxFile checks compare it
 * case-insensitively against fixed extension lists. getMediaType combines those checks into a
 * single integer code.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

public abstract class MediaFileTypes {
    /**
     * Returns the input itself when there is no dot or the dot is the last character, so "song"
     * and "song." come back unchanged and a bare "mp3" still matches as an extension; null and ""
     * also come back as given.
     */
    public static String getFileExtension(String str) {
        if (str != null && str.length() > 0) {
            // 46 is the code point of '.', so "a.b.mp4" yields index 3 and the result "mp4".
            int lastIndexOf = str.lastIndexOf(46);
            if (lastIndexOf > -1 && lastIndexOf < str.length() - 1) {
                return str.substring(lastIndexOf + 1);
            }
        }
        return str;
    }

    /**
     * Codes are 0 video, 1 audio, 2 image, and -1 for empty input or no match. Order matters:
     * "clip.3gp" is in both the video and audio lists, and the video test runs first, so it
     * returns 0.
     */
    public static int getMediaType(Context context, String str) {
        if (!TextUtils.isEmpty(str)) {
            if (isVideoFile(str)) {
                return 0;
            }
            if (isAudioFile(str)) {
                return 1;
            }
            if (isImageFile(str)) {
                return 2;
            }
        }
        return -1;
    }

    public static boolean isAudioFile(String str) {
        if (str == null || str == "") {
            return false;
        }
        // Lowercasing happens before extraction, so "Track.MP3" gives "mp3".
        String fileExtension = getFileExtension(str.toLowerCase());
        if (!fileExtension.equalsIgnoreCase("mp3") && !fileExtension.equalsIgnoreCase("aac") && !fileExtension.equalsIgnoreCase("3ga") && !fileExtension.equalsIgnoreCase("m4a") && !fileExtension.equalsIgnoreCase("opus") && !fileExtension.equalsIgnoreCase("3gp") && !fileExtension.equalsIgnoreCase("wav") && !fileExtension.equalsIgnoreCase("ape") && !fileExtension.equalsIgnoreCase("flac") && !fileExtension.equalsIgnoreCase("ogg") && !fileExtension.equalsIgnoreCase("vqf") && !fileExtension.equalsIgnoreCase("mod") && !fileExtension.equalsIgnoreCase("aiff") && !fileExtension.equalsIgnoreCase("au") && !fileExtension.equalsIgnoreCase("wma") && !fileExtension.equalsIgnoreCase("ac3") && !fileExtension.equalsIgnoreCase("amr")) {
            return false;
        }
        return true;
    }

    public static boolean isImageFile(String str) {
        if (str == null || str == "") {
            return false;
        }
        String fileExtension = getFileExtension(str.toLowerCase());
        if (!fileExtension.equalsIgnoreCase("jpg") && !fileExtension.equalsIgnoreCase("jpeg") && !fileExtension.equalsIgnoreCase("png") && !fileExtension.equalsIgnoreCase("bmp") && !fileExtension.equalsIgnoreCase("gif")) {
            return false;
        }
        return true;
    }

    public static boolean isVideoFile(String str) {
        if (str == null || str == "") {
            return false;
        }
        String fileExtension = getFileExtension(str.toLowerCase());
        // "3gp" is also in the audio list, so a 3gp name passes both isVideoFile and isAudioFile.
        if (!fileExtension.equalsIgnoreCase("3gp") && !fileExtension.equalsIgnoreCase("mp4") && !fileExtension.equalsIgnoreCase("avi") && !fileExtension.equalsIgnoreCase("mov") && !fileExtension.equalsIgnoreCase("flv") && !fileExtension.equalsIgnoreCase("rmvb") && !fileExtension.equalsIgnoreCase("mkv") && !fileExtension.equalsIgnoreCase("rm") && !fileExtension.equalsIgnoreCase("asf") && !fileExtension.equalsIgnoreCase("asx") && !fileExtension.equalsIgnoreCase("m4v") && !fileExtension.equalsIgnoreCase("mpg") && !fileExtension.equalsIgnoreCase("vob") && !fileExtension.equalsIgnoreCase("wmv") && !fileExtension.equalsIgnoreCase("mts") && !fileExtension.equalsIgnoreCase("webm") && !fileExtension.equalsIgnoreCase("ts") && !fileExtension.equalsIgnoreCase("divx") && !fileExtension.equalsIgnoreCase("f4v")) {
            return false;
        }
        return true;
    }
}
