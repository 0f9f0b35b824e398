/*
 * Opens an InputStream for a path or File, going through the ContentResolver when
 * EnScopedUtil.isUseMediaAPI says so and using FileInputStream otherwise. In both cases the caller
 * owns the returned stream and must close it.
 */
package com.obsavel.libenjoyvideoeditor.scopestorage;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 *   兼容分区存储适配的FileInputStream类
 */
public class EnjoyFileInputStream {
    public static InputStream getFileInputStream(@NonNull String path) throws FileNotFoundException {
        boolean android_Q_Path = EnScopedUtil.INSTANCE.isUseMediaAPI(path);
        InputStream inputStream = null;
        if (android_Q_Path) {
            ContentResolver contentResolver = ContextUtilKt.appContext.getApplicationContext().getContentResolver();
            Uri fileUri;
            // Strings starting with "content" are already Uris and are parsed directly; any other
            // path is mapped to a content Uri by FileConversionUtil.getContentUri.
            if (path.startsWith("content")) {
                fileUri = Uri.parse(path);
            } else {
                fileUri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, new File(path));
            }
            // openInputStream throws FileNotFoundException when the Uri cannot be opened, which
            // propagates to the caller.
            inputStream = contentResolver.openInputStream(fileUri);
        } else {
            inputStream = new FileInputStream(path);
        }
        return inputStream;
    }

    /**
     * A File is never treated as a content string, so it always goes through
     * FileConversionUtil.getContentUri when the media API applies.
     */
    public static InputStream getFileInputStream(@NonNull File file) throws FileNotFoundException {
        boolean android_Q_Path = EnScopedUtil.INSTANCE.isUseMediaAPI(file);
        InputStream inputStream = null;
        if (android_Q_Path) {
            ContentResolver contentResolver = ContextUtilKt.appContext.getApplicationContext().getContentResolver();
            Uri fileUri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, file);
            inputStream = contentResolver.openInputStream(fileUri);
        } else {
            inputStream = new FileInputStream(file);
        }
        return inputStream;
    }
}
