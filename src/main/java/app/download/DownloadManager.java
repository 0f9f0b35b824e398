/*
 * Owns the FileDownloadDao for download records: pausing cancels any running fetch and saves the
 * task with state 1, and saveTaskList replaces the application's task list with every stored
 * record.
 */
package app.download;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;

import app.database.FileDownloadDao;

public class DownloadManager {
    public FileDownloadDao database;
    private final int flag;

    public DownloadManager(Context paramContext) {
        this.flag = 1;
        this.database = new FileDownloadDao(paramContext);
    }

    public void pauseDownload(SiteInfoBean siteInfoBean) {
        if (siteInfoBean == null) {
            return;
        }
        siteInfoBean.state = 1;
        // Without a fetch, only the state and database record change.
        if (siteInfoBean.siteFileFecth != null) {
            siteInfoBean.siteFileFecth.cancelTask();
        }
        this.database.updateDownloadInfo(siteInfoBean);
    }

    public void saveTaskList() {
        VideoEditorApplication.getInstance().taskList = this.database.getAllDownloadInfos();
    }
}
