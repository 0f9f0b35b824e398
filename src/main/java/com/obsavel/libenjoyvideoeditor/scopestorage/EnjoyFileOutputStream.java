/*
 * Opens an OutputStream for a path or File, writing through the ContentResolver when
 * EnScopedUtil.isUseMediaAPI says so and through FileOutputStream otherwise. The one-argument
 * overloads fix append to false and delegate to the two-argument ones, which pick the Uri or file
 * and the write mode.
 */
package com.obsavel.libenjoyvideoeditor.scopestorage;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 *   兼容分区存储适配的FileOutputStream类
 */
public class EnjoyFileOutputStream {
    /**
     * With append false, writes replace existing content instead of adding to it.
     */
    public static OutputStream getFileOutputStream(@NonNull String path) throws FileNotFoundException {
        return getFileOutputStream(path, false);
    }

    /**
     * Same default as the String overload, so the File overload also replaces existing content.
     */
    public static OutputStream getFileOutputStream(@NonNull File file) throws FileNotFoundException {
        return getFileOutputStream(file, false);
    }

    /**
     * Both branches honour append; the media API branch opens the Uri in "wa" mode when appending
     * and in "w" mode otherwise. The caller must close the stream.
     */
    public static OutputStream getFileOutputStream(@NonNull String path, boolean append) throws FileNotFoundException {
        boolean android_Q_Path = EnScopedUtil.INSTANCE.isUseMediaAPI(path);
        OutputStream inputStream = null;
        if (android_Q_Path) {
            ContentResolver contentResolver = ContextUtilKt.appContext.getApplicationContext().getContentResolver();
            Uri fileUri;
            // A "content" prefix means the string is already a Uri; other paths are mapped by
            // FileConversionUtil.getContentUri.
            if (path.startsWith("content")) {
                fileUri = Uri.parse(path);
            } else {
                fileUri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, new File(path));
            }
            // openOutputStream throws FileNotFoundException when the Uri cannot be opened, and it
            // is passed on to the caller.
            inputStream = contentResolver.openOutputStream(fileUri, append ? "wa" : "w");
        } else {
            // FileOutputStream also throws FileNotFoundException when the path is a directory or
            // cannot be created or opened.
            inputStream = new FileOutputStream(path, append);
        }
        return inputStream;
    }

    /**
     * As with the String overload, append is honoured whether or not the media API is used.
     */
    public static OutputStream getFileOutputStream(@NonNull File file, boolean append) throws FileNotFoundException {
        boolean android_Q_Path = EnScopedUtil.INSTANCE.isUseMediaAPI(file);
        OutputStream inputStream = null;
        if (android_Q_Path) {
            ContentResolver contentResolver = ContextUtilKt.appContext.getApplicationContext().getContentResolver();
            Uri fileUri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, file);
            inputStream = contentResolver.openOutputStream(fileUri, append ? "wa" : "w");
        } else {
            inputStream = new FileOutputStream(file, append);
        }
        return inputStream;
    }

}
