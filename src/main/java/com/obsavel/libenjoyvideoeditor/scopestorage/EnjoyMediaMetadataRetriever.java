/*
 * Extends MediaMetadataRetriever so that setDataSource(String) goes through a content Uri when
 * EnScopedUtil.isUseMediaAPI applies, and otherwise falls back to the normal path behaviour.
 */
package com.obsavel.libenjoyvideoeditor.scopestorage;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import java.io.File;

public class EnjoyMediaMetadataRetriever extends MediaMetadataRetriever {

    @Override
    public void setDataSource(String path) throws IllegalArgumentException {
        boolean android_Q_Path = EnScopedUtil.INSTANCE.isUseMediaAPI(path);
        if (android_Q_Path) {
            // A path starting with "content" is parsed as a Uri here, like the stream
            // helpers.
            Uri fileUri  = path.startsWith("content") ? Uri.parse(path)
                    : FileConversionUtil.getContentUri(ContextUtilKt.appContext, new File(path));
            // Uses the inherited Context and Uri overload, which reads through the app context.
            setDataSource(ContextUtilKt.appContext,fileUri);
        } else {
            // Must use super; calling setDataSource(path) unqualified would re-enter this override
            // and recurse.
            super.setDataSource(path);
        }
    }
}
