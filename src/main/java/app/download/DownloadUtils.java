/*
 * Queues material downloads with FileDownloaderService. startDownloadTask asks checkDownloadState
 * whether storage allows the download, then checks the network. It then looks up any known task by
 * material id in the application's shared task list to decide whether the download already exists
 * or must be queued. Queuing goes through addDownloadTask, which rewrites theme and fx URLs and
 * paths, marks the bean queued, starts the service and saves the record. Results pair a user
 * message with a status code.
 */
package app.download;

import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;

import app.common.Logger;
import app.common.StoragePaths;

import org.xvideo.videoeditor.database.ConfigServer;

public abstract class DownloadUtils {
  /**
   * Logs every bean field, then rewrites the bean in place; the caller's object is the one sent to
   * the service and saved.
   */
  public static void addDownloadTask(SiteInfoBean paramSiteInfoBean, Context paramContext){
    Logger.debug("DownloadUtils" , "taskstate == -2addDownloadTaskbean" + paramSiteInfoBean.state + "," + paramSiteInfoBean.materialID + "," + paramSiteInfoBean.materialIcon + "," + paramSiteInfoBean.materialName + "," + paramSiteInfoBean.downloadLength + "," + paramSiteInfoBean.downloadstateHeader + "," + paramSiteInfoBean.fileSize + "," + paramSiteInfoBean.nSplitter + "," + paramSiteInfoBean.place + "," + paramSiteInfoBean.sFileName  + "," + paramSiteInfoBean.sFilePath);
    // Types 5 and 10 move from the generic material endpoint and directory to the theme or fx
    // ones; URL and path are each rewritten only when they contain the generic prefix, and other
    // types pass unchanged.
    if (paramSiteInfoBean.materialType == 5){
      if (paramSiteInfoBean.zipUrl.contains(ConfigServer.getMaterialUrl(Boolean.valueOf(false)) + "downMaterialItem&")){
        paramSiteInfoBean.zipUrl = paramSiteInfoBean.zipUrl.replace(ConfigServer.getMaterialUrl(Boolean.valueOf(false)) + "downMaterialItem&", ConfigServer.getZoneUrl(Boolean.valueOf(false)) + "/themeClient/downloadMaterial.htm?");
      }
      if (paramSiteInfoBean.sFilePath.contains(StoragePaths.getMaterialDir())) {
        paramSiteInfoBean.sFilePath = paramSiteInfoBean.sFilePath.replace(StoragePaths.getMaterialDir(), StoragePaths.getThemeDir());
      }
    }else if  (paramSiteInfoBean.materialType == 10){
      if  (paramSiteInfoBean.zipUrl.contains(ConfigServer.getMaterialUrl(Boolean.valueOf(false)) + "downMaterialItem&")){
        paramSiteInfoBean.zipUrl = paramSiteInfoBean.zipUrl.replace(ConfigServer.getMaterialUrl(Boolean.valueOf(false)) + "downMaterialItem&", ConfigServer.getZoneUrl(Boolean.valueOf(false)) + "/fxClient/downloadMaterial.htm?");
      }
      if  (paramSiteInfoBean.sFilePath.contains(StoragePaths.getMaterialDir())) {
        paramSiteInfoBean.sFilePath = paramSiteInfoBean.sFilePath.replace(StoragePaths.getMaterialDir(), StoragePaths.getFxDir());
      }
    }
    // State -1 marks the task queued, which startDownloadTask later treats like state 0, so a
    // repeat request reports that the download exists.
    paramSiteInfoBean.state = -1;
    paramSiteInfoBean.downloadstateHeader = 2;
    Intent localIntent = new Intent();
    localIntent.setClass(paramContext, FileDownloaderService.class);
    // Runtime fields are dropped before the bean goes into the intent extra, so the service
    // receives it without them.
    paramSiteInfoBean.notification = null;
    paramSiteInfoBean.listener = null;
    paramSiteInfoBean.siteFileFecth = null;
    localIntent.putExtra("download_bean", paramSiteInfoBean);
    try{
      paramContext.startService(localIntent);
    }catch (Exception e){
      e.printStackTrace();
    }
    VideoEditorApplication.getInstance().getDownloadManager().database.updateDownloadInfo(paramSiteInfoBean);
  }

  /**
   * Returns -2 when the download can start; -3 (no SD card), -6 (SD card full),
   * -7 (internal storage full) or -8 (storage full) otherwise.
   */
  public static int checkDownloadState(SiteInfoBean siteInfo, Context paramContext){
    // An empty list is reloaded from the database first, so the lookup below sees persisted tasks.
    if (VideoEditorApplication.getInstance().getTaskList().size()==0){
      VideoEditorApplication.getInstance().getDownloadManager().saveTaskList();
    }

    // Reassigning siteInfo changes only this method's copy, so startDownloadTask repeats the
    // lookup itself.
    SiteInfoBean localSiteInfoBean = (SiteInfoBean)VideoEditorApplication.getInstance().getTaskList().get(siteInfo.materialID);
    if (localSiteInfoBean != null) {
      if (localSiteInfoBean.state != 3) {
        siteInfo = localSiteInfoBean;
      } else {
        // A stored task in state 3 is replaced by the incoming bean, whose place and fileSize are
        // then checked.
        VideoEditorApplication.getInstance().getTaskList().remove(siteInfo.materialID);
        VideoEditorApplication.getInstance().getTaskList().put(siteInfo.materialID, siteInfo);
      }
      if (siteInfo.place == 0){
        if (!StoragePaths.isExternalStorageMounted())
          return -3;
        if (ServiceUtils.getExternalAvailableSize() < siteInfo.fileSize)
          return -6;
      }else{
        if (ServiceUtils.getDataAvailableSize() < siteInfo.fileSize)
          return -7;
      }
      return -2;
    }else if (ServiceUtils.getExternalAvailableSize() > siteInfo.fileSize) {
      siteInfo.place = 0;
      return -2;
    }else{
      return -8;
    }
  }

  public static String [] startDownloadTask(SiteInfoBean siteInfo, Context paramContext){
    int i = checkDownloadState(siteInfo, paramContext);

    Logger.debug("DownloadUtils","taskState" + i);
    // This check runs after checkDownloadState, so the task list may already be reloaded and a
    // state-3 task replaced when code -1 is returned.
    if (!ServiceUtils.isNetworkAvailable(paramContext))
      return new String [] {"网络错误，请检查网络状态", "-1"};
    if (i == -3)
      return new String [] {"您的SD不存在，或插入不正确", "-3"};
    if (i == -6)
      return new String [] {"SD卡空间已满", "-6"};
    if (i == -7)
      return new String [] {"内存空间已满", "-7"};
    if (i == -8)
      return new String [] {"存储空间已满", "-8"};
    SiteInfoBean localObject =  (SiteInfoBean)VideoEditorApplication.getInstance().getTaskList().get(siteInfo.materialID);
    if (localObject != null) {
      if (localObject.state != 3) {
        siteInfo = localObject;
      } else {
        VideoEditorApplication.getInstance().getTaskList().remove(siteInfo.materialID);
        VideoEditorApplication.getInstance().getTaskList().put(siteInfo.materialID, siteInfo);
      }
      Logger.debug("DownloadUtils", "bean.state" + siteInfo.state);
      // States 0 and -1 set i to 0, so nothing is queued; state 1, which pauseDownload sets, gives
      // i = 1 and is re-queued below.
      if ((siteInfo.state == 0) || (siteInfo.state == -1)) {
        VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfo.materialID, Integer.valueOf(1));
        i = 0;
      }else if (siteInfo.state == 1) {
        VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfo.materialID, Integer.valueOf(1));
        i = 1;
      }else if (siteInfo.state == 2){
        // The last four characters of the joined path are dropped before the check, e.g. "/m" and
        // "a.bin" test "/m/a"; if that file is missing, downloadLength resets to 0 and the task is
        // re-queued without marking the material.
        String str = localObject.sFilePath + "/" + siteInfo.sFileName;
        if (ServiceUtils.fileExists(str.substring(0 , -4 + str.length()))){
          VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfo.materialID, Integer.valueOf(1));
          i = 0;
        }else{
          i = 2;
          localObject.downloadLength = 0;
        }
      }
      // Only a result of 1 or 2 re-queues a known task here; i stays -2 for a known task in any
      // other state, so it is queued once below.
      if (i != 0 && i != -2){
        addDownloadTask(siteInfo, paramContext);
      }
    }
    if (i == -2){
      Logger.info("DownloadUtils", "bean.materialID" + siteInfo.materialID + "bean.sFilePath" +siteInfo.sFilePath);
      addDownloadTask(siteInfo, paramContext);
      VideoEditorApplication.getInstance().getMaterialStateMap().put(siteInfo.materialID, Integer.valueOf(1));
    }
    // i is 0 only when the task was found queued, running or already on disk; both messages carry
    // status code "0".
    if (i == 0)
      return new String [] {siteInfo.materialName + "下载已存在!", "0"};
    else
      return new String [] {siteInfo.materialName + "已开始下载!", "0"};

  }
}
