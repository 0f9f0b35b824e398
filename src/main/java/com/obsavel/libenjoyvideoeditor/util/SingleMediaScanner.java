/*
 * Starts the scan in the constructor with the file's absolute path, no MIME type and no completion
 * callback, so nothing reports when it ends.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands one finished file to the media scanner so galleries list it.
 */
public class SingleMediaScanner {

    public SingleMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
