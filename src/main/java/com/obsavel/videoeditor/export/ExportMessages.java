/*
 * Bridges the engine's export callbacks to an Android Handler. start sets the global export flags,
 * chooses the output file and launches EnVideoExport with a new instance of this class as its
 * listener. Each callback then becomes a handler message with a fixed what code, so the screen
 * receives it on the handler's looper thread whatever thread the engine calls from. The handler is
 * the only state, and it is fixed for one export.
 */
package com.obsavel.videoeditor.export;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obsavel.libenjoyvideoeditor.EnVideoExport;
import com.obsavel.libenjoyvideoeditor.IExportListener;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.videoeditor.ExportState;

import app.common.FileHelper;
import app.common.StoragePaths;
import engine.media.player.MediaPlayerController;
import render.EditorConfig;

/**
 * Hands the engine's export events to an export screen's handler as the old export engine sent them:
 * 22 progress (state 0), 24 end, 23 stopped end, -1 error with its text.
 */
public class ExportMessages implements IExportListener {
    private final Handler handler;

    public ExportMessages(Handler handler) {
        this.handler = handler;
    }

    /**
     * Starts the project's export at 30 fps into a new file of the video folder (ExportState.outputPath), in
     * export mode; its events go to the handler, and 21 at once so the progress shows.
     */
    public static EnVideoExport start(Context context, MediaDatabase db, int width, int height, int quality, Handler handler) {
        // Both global flags are set before the export object is built; this class never clears
        // them.
        MediaPlayerController.outPutMode = true;
        EditorConfig.isExporting = true;
        String dir = StoragePaths.getFFVideoDir(3);
        FileHelper.ensureDirectory(dir);
        // The assignment inside the argument list stores the output path in ExportState before the
        // engine receives it, so the screen can read the file name while the export runs.
        EnVideoExport export = new EnVideoExport(context, db, width, height, 30, quality,
                ExportState.outputPath = dir + StoragePaths.getVideoFileName(context), false, new ExportMessages(handler));
        export.startExportVideo();
        handler.sendEmptyMessage(21);
        return export;
    }

    @Override
    public void onExportUpdateProcess(int progress) {
        Message msg = handler.obtainMessage(22);
        // State 0 marks a progress report; both values travel in the message's data bundle.
        msg.getData().putInt("state", 0);
        msg.getData().putInt("progress", progress);
        handler.sendMessage(msg);
    }

    @Override
    public void onExportFinish(String path) {
        handler.sendEmptyMessage(24);
    }

    @Override
    public void onExportStop() {
        handler.sendEmptyMessage(23);
    }

    @Override
    public void onExportUnException(String exInfo) {
        // The error text travels as the message's obj, not in the data bundle like progress.
        handler.obtainMessage(-1, exInfo).sendToTarget();
    }
}
