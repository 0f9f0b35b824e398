/*
 * Gets progress updates and an end: finished with a path, stopped, or failed with text.
 */
package com.obsavel.libenjoyvideoeditor;

/**
 * Progress and end of an export or a media tool job.
 */
public interface IExportListener {
    void onExportUpdateProcess(int progress);

    void onExportFinish(String path);

    void onExportStop();

    void onExportUnException(String exInfo);
}
