/*
 * Opens the system share chooser for a video. shareVideo sends content strings, parsed into a Uri,
 * straight to sendUri, and wraps any other path in a File for sendFile, which first turns the file
 * into a shareable Uri. Both build a SEND intent with the Uri as the stream extra and start the
 * chooser only if some app can handle it; otherwise, and on any exception, nothing is shown and at
 * most a log line is written.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class ShareUtil {
    public static final String TAG = "e1";

    /**
     * Falls back to an empty string on failure, which would make the provider authority in
     * sendFile just ".fileprovider".
     */
    public static String getPackageName(Context context) {
        String pkgName = "";
        try {
            pkgName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgName;
    }

    private static void sendUri(Context context, Uri uri, String type, String title) {
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType(type);
            Intent shareIntent = Intent.createChooser(intent, title);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(shareIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private static void sendFile(Context context, File file, String type, String title) {
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            Uri uri = null;
            // From API 24 the file is exposed through a content Uri from a provider chosen by the
            // MIME type; older versions pass a plain file Uri.
            if (Build.VERSION.SDK_INT >= 24) {
                if ("video/*".equals(type)) {
                    uri = FileProviderHelper.INSTANCE.getUriForFileType(context, FileType.FILE_TYPE_VIDEO, file);
                } else if ("image/*".equals(type)) {
                    uri = FileProviderHelper.INSTANCE.getUriForFileType(context, FileType.FILE_TYPE_IMAGE, file);
                } else if ("audio/*".equals(type)) {
                    uri = FileProviderHelper.INSTANCE.getUriForFileType(context, FileType.FILE_TYPE_AUDIO, file);
                }  else {
                    uri = FileProvider.getUriForFile(context, getPackageName(context) + ".fileprovider", file);
                }
                // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the receiving app read the
                // content Uri.
                intent.addFlags(1);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra("android.intent.extra.STREAM", uri);
            intent.setType(type);
            Intent shareIntent = Intent.createChooser(intent, title);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(shareIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }


    public static void shareVideo(Context context, String filePath, String title) {
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.startsWith("content")) {
                Uri uri = FileProviderHelper.INSTANCE.parseUri(filePath);
                // A null parse result cancels the share without any message.
                if (uri != null) {
                    sendUri(context, uri, "video/*", title);
                }
            } else {
                sendFile(context, new File(filePath), "video/*", title);
            }
        }
    }
}
