package com.obsavel.videoeditor.export;

import android.os.Handler;
import android.os.Message;

import com.obsavel.libenjoyvideoeditor.IExportListener;

/**
 * Hands the engine's export events to an export screen's handler as the old export engine sent them:
 * 22 progress (state 0), 24 end, 23 stopped end, -1 error with its text.
 */
public class ExportMessages implements IExportListener {
    private final Handler handler;

    public ExportMessages(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onExportUpdateProcess(int progress) {
        Message msg = handler.obtainMessage(22);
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
        handler.obtainMessage(-1, exInfo).sendToTarget();
    }
}
