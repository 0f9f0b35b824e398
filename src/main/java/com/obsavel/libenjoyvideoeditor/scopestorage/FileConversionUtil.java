/*
 * Looks a file up by its path in the media store's external files table; the id of the first
 * matching row becomes the content Uri.
 */
package com.obsavel.libenjoyvideoeditor.scopestorage;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Content Uri of a file in the media store; a file the store does not list keeps its file Uri.
 */
public class FileConversionUtil {

    public static Uri getContentUri(Context context, File file) {
        Uri files = MediaStore.Files.getContentUri("external");
        // Matches the absolute path as exact text, without canonicalising it. Try-with-resources
        // closes the cursor, and a null cursor falls through to the file Uri.
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(files, cursor.getLong(0));
            }
        }
        return Uri.fromFile(file);
    }
}
