/*
 * Runs material downloads as an Android started service. Each start intent carries a serialized
 * SiteInfoBean, which is wrapped in a SiteFileFetcher and queued on a single worker thread, then
 * saved to the download database and registered in the application's task map and downloading-id
 * list. The service is also the fetcher-side Logger: logException sets the bean's state to 6 and
 * posts a what=3 message that the handler shows as a toast, while info decrements the static
 * runningCount.
 */
package com.obsavel.videoeditor.materialdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;

import app.common.ToastUtil;

import app.download.Logger;
import app.download.SiteFileFetcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloaderService extends Service implements Logger {
    /**
     * Static, so every instance shares it; each info() call lowers it by one.
     */
    public static int runningCount = -1;
    /**
     * With one thread, queued fetchers run one after another in the order they were submitted.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    public static boolean cancelled;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 3 messages, which logException sends, are handled, and no toast is shown
            // when the message text is null or empty.
            if (msg.what == 3) {
                String materialName = msg.getData().getString("materialName");
                String message = msg.getData().getString("msg");
                if (!(message == null || message.equals(""))) {
                    ToastUtil.showMessage(materialName + message, -1, 0);
                }

            }
        }
    };


    @Override
    public void debug(Object o) {
    }

    @Override
    public synchronized void logException(Exception e, final String msg, final Object data) {
        // Reporting runs on a new thread, so synchronized covers only starting that thread, not
        // the work inside it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // While the static cancelled flag is set, a failure is neither recorded on the
                // bean nor shown.
                if (cancelled) {
                    return;
                }
                // data must be the SiteInfoBean of the failed download, or this cast throws.
                SiteInfoBean bean = (SiteInfoBean) data;
                bean.state = 6;
                Message message = new Message();
                message.what = 3;
                message.getData().putString("materialName", bean.materialName);
                message.getData().putString("materialID", bean.materialID);
                message.getData().putString("msg", msg);
                handler.sendMessage(message);
            }
        }).start();

    }

    @Override
    public void info(Object o) {
        app.common.Logger.error("FileDownloaderService", "updateFinish");
        runningCount--;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent is skipped, so nothing is queued or saved for that start.
        if (null != intent) {
            SiteInfoBean bean = (SiteInfoBean) intent
                    .getSerializableExtra("download_bean");
            app.common.Logger.error("FileDownloaderService", "bean" + bean.state + bean.materialID + bean.materialIcon + bean.materialName + bean.downloadLength + "  " +
                    bean.downloadstateHeader + "  " +
                    bean.fileSize + "  " +
                    bean.nSplitter + "  " +
                    bean.place + "  " +
                    bean.sFileName + "  " +
                    bean.sFilePath);
            // The bean carries this service, which supplies the Logger callbacks above, and its
            // state is set to -1 before queuing.
            bean.notification = this;
            bean.state = -1;
            if (VideoEditorApplication.getInstance().taskListener != null)
                bean.listener = VideoEditorApplication.getInstance().taskListener;
            SiteFileFetcher fileFetcher = new SiteFileFetcher(bean);
            // A fetcher already marked completed after construction is not queued, saved or
            // registered, and the method returns without calling super.onStart.
            if (fileFetcher.completed) {
                return;
            }
            bean.siteFileFecth = fileFetcher;
            executor.execute(fileFetcher);

            // This runs after queuing, so the fetcher may already be working; the task-map put
            // replaces any earlier bean with the same materialID.
            VideoEditorApplication.getInstance().getDownloadManager().database.saveDownloadInfo(bean);
            VideoEditorApplication.getInstance().getTaskList().put(bean.materialID, bean);

            // The contains check keeps each materialID in the downloading list at most once.
            if (!VideoEditorApplication.getInstance().getDownloadingIdList().contains(bean.materialID)) {
                VideoEditorApplication.getInstance().getDownloadingIdList().add(bean.materialID);
            }
        }
        super.onStart(intent, startId);
    }


}
