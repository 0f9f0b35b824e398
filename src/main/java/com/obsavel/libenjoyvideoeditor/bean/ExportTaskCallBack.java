/*
 * Gets export progress, then either the output path with its project or an error.
 */
package com.obsavel.libenjoyvideoeditor.bean;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;

/**
 * Progress and end of a tool export run by companion.Tools.
 */
public interface ExportTaskCallBack {
    void onExportProgress(int progress);

    void onVideoExportEnd(String outputPath, MediaDatabase mediaDatabase);

    void onVideoExportError();
}
