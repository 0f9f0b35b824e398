/*
 * Decodes a Bitmap either straight from a file path or through the app's ContentResolver, chosen
 * per path by EnScopedUtil.isUseMediaAPI. The path overloads pick a Uri when the media API applies
 * and pass it to getBitmapFromUri, which opens a read-only descriptor, decodes it and closes it
 * again. Any failure while opening or decoding the Uri yields null rather than an exception.
 */
package com.obsavel.libenjoyvideoeditor.scopestorage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class EnjoyBitmapFactory extends BitmapFactory {
    /**
     * Resolves to this class's two-argument decodeFile, not BitmapFactory's, so the media API
     * check applies here too.
     */
    public static Bitmap decodeFile(String pathName) {
        return decodeFile(pathName, null);
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri, Options options) {
        Bitmap image = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Mode "r" opens read-only; an unreadable Uri throws, is caught below, and leaves
            // image null.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (null != parcelFileDescriptor && parcelFileDescriptor.getFileDescriptor() != null) {
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                // Null options use the plain overload; otherwise options go with a null padding
                // Rect.
                if (options == null) {
                    image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                } else {
                    image = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the descriptor even when decoding throws; a failed close
            // is ignored.
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (IOException e) {
            }
        }
        return image;
    }

    public static Bitmap decodeFile(String pathName, Options options) {
        Bitmap bitmap = null;
        boolean android_Q_Path = EnScopedUtil.INSTANCE.isUseMediaAPI(pathName);
        if (android_Q_Path) {
            Uri fileUri;
            if (pathName.startsWith("content")) {
                // The content string is passed through FileUtil.getFileNameNoEx before parsing.
                fileUri = Uri.parse(FileUtil.getFileNameNoEx(pathName));
            } else {
                fileUri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, new File(pathName));

            }
            bitmap = getBitmapFromUri(ContextUtilKt.appContext, fileUri, options);
        } else {
            // Qualified with BitmapFactory because an unqualified decodeFile(String, Options) here
            // would call this method again and recurse forever.
            bitmap = BitmapFactory.decodeFile(pathName, options);
        }
        return bitmap;
    }

}
