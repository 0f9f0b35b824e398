/*
 * Static helpers for the download flow: network availability, free bytes on internal and external
 * storage, file existence, reading a stored size, and task lookup in the application's shared task
 * list. updateDownloadStates reloads that list from the database at most once when it is empty,
 * then turns each listed material's task state into a code in the shared material state map. Both
 * maps are keyed by the material id as a decimal string.
 */
package app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.Material;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;

import app.common.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ServiceUtils {
  /**
   * Shared static fields: readSizeFile returns 0 when a read fails.
   */
  private static int fileSize = 0;
  /**
   * Set to -1 after the first reload in updateDownloadStates, so an empty task list is reloaded
   * from the database at most once.
   */
  private static int loaded = 0 ;

  /**
   * True only for an available, connected active network that is not a mobile network reporting
   * subtype UNKNOWN; a missing ConnectivityManager or no active network gives false.
   */
  public static synchronized boolean isNetworkAvailable(Context paramContext) {
    ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext.getSystemService("connectivity");
    NetworkInfo localNetworkInfo  = null;
    if (localConnectivityManager != null)
      localNetworkInfo =localConnectivityManager.getActiveNetworkInfo();
    return (localNetworkInfo != null) && (localNetworkInfo.isAvailable()) && (
    (!localNetworkInfo .getTypeName().equals("mobile")) || (!localNetworkInfo .getSubtypeName().equals("UNKNOWN"))) &&  ((NetworkInfo.State.CONNECTED.compareTo(localNetworkInfo .getState()) == 0) || (localNetworkInfo .isConnected()));
  }

  /**
   * Task list keys are decimal strings, so id 42 is looked up as "42"; returns null when the list
   * is null or has no such key.
   */
  public static synchronized SiteInfoBean getTaskById(int materialID) {
    SiteInfoBean localObject = null;
    if (VideoEditorApplication.getInstance().taskList != null){
      localObject = (SiteInfoBean)VideoEditorApplication.getInstance().taskList.get("" + materialID);
    }
    return localObject;
  }

  public static boolean fileExists(String paramString){
    File localFile = new File(paramString);
    return localFile.exists();
  }

  /**
   * Free bytes are block size times available blocks, e.g. 4096-byte blocks with 1000 free give
   * 4,096,000.
   */
  public static long getDataAvailableSize(){
    StatFs localStatFs = new StatFs(Environment.getDataDirectory().getPath());
    long size = localStatFs.getBlockSize();
    long count = localStatFs.getAvailableBlocks();
    return size * count;
  }

  /**
   * Returns -1 when external storage is not mounted; getExternalBlockSize follows the same rule.
   */
  public static long getExternalAvailableBlocks(){
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      File localFile = Environment.getExternalStorageDirectory();
      StatFs localStatFs = new StatFs(localFile.getPath());
      return localStatFs.getAvailableBlocks();
    }
    return -1;
  }

  public static long getExternalBlockSize() {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      File localFile = Environment.getExternalStorageDirectory();
      StatFs localStatFs = new StatFs(localFile.getPath());
      return localStatFs.getBlockSize();
    }
    return -1;
  }

  public static long getExternalAvailableSize(){
    return getExternalBlockSize() * getExternalAvailableBlocks();
  }

  /**
   * Reads one int from a companion file named filePath plus ".size"; an empty file or any
   * IOException, including a missing file, gives 0.
   */
  public static int readSizeFile(String filePath){
    try{
      File localFile = new File(filePath + ".size");
      DataInputStream localDataInputStream =new DataInputStream(new FileInputStream(localFile));
      if (localDataInputStream.available() != 0) {
        fileSize = localDataInputStream.readInt();
        localDataInputStream.close();
      } else {
        fileSize = 0;
      }
      return fileSize;
    }catch (IOException e) {
      e.printStackTrace();
      fileSize = 0;
    }

    return fileSize;
  }

  /**
   * Turns the stored task state of each listed Material into a display code in the shared material
   * state map; materials already at code 1 are skipped and materials with no task get no entry.
   */
  public static void updateDownloadStates(Context context, List pressList) {
    Logger.info( "ServiceUtils" , "VideoEditorApplication.getInstance().taskList.size()" + VideoEditorApplication.getInstance().getTaskList().size());
    if ( (VideoEditorApplication.getInstance().getTaskList().size() == 0) && (loaded == 0) ){
      loaded = -1;
      VideoEditorApplication.getInstance().taskList  = VideoEditorApplication.getInstance().getDownloadManager().database.getAllDownloadInfos();
    }
    if (pressList != null) {
      if (pressList.size() > 0) {
        Map mapMaterialMap = VideoEditorApplication.getInstance().getMaterialStateMap();
        Iterator it = pressList.iterator();
        while (it.hasNext()) {
          Material currentItem = (Material) it.next();
          if ((!mapMaterialMap.containsKey(currentItem.getId()+""))
              || (!mapMaterialMap.get(currentItem.getId()+"").equals(1))) {
            SiteInfoBean beanSiteInfo = ServiceUtils.getTaskById(currentItem.getId());
            if (beanSiteInfo != null) {
              Logger.info("ServiceUtils" , "bean.materialVerCode" + beanSiteInfo.materialVerCode);
              Logger.info("ServiceUtils" , "item.getVer_code()" + currentItem.getVer_code());
              Logger.info("ServiceUtils" , "bean.state" + beanSiteInfo.state);
            }
            Logger.info("ServiceUtils" , "bean为空");
            // Task state to code: 2 gives 2, 1 and 6 give 5, 4 gives 4, while 0, -1 and any other
            // state give 1; state 3 is handled below.
            if ((beanSiteInfo != null) && (beanSiteInfo.state == 2)) {
              mapMaterialMap.put(currentItem.getId()+"", Integer.valueOf(2));
              continue;
            }else if ((beanSiteInfo != null) && (beanSiteInfo.state == 3) ) {
              // A completed task is flagged 4 only when its stored version is known (non-zero) and
              // older, e.g. stored 3 against listed 5; otherwise it is 3.
              if ((beanSiteInfo.materialVerCode != 0)
                  && (beanSiteInfo.materialVerCode < currentItem.getVer_code())) {
                mapMaterialMap.put(currentItem.getId()+"", Integer.valueOf(4));
                VideoEditorApplication.getInstance().taskList.remove(currentItem.getId()+"");
                VideoEditorApplication.getInstance().taskList.put(currentItem.getId() + "", beanSiteInfo);
              } else {
                mapMaterialMap.put(currentItem.getId()+"", Integer.valueOf(3));
              }
            }else if ((beanSiteInfo != null) && (beanSiteInfo.state == 6)) {
                Logger.info("ServiceUtils","bean.state == 6,materialMap.put(item.getId(), 5)");
                mapMaterialMap.put(currentItem.getId()+"", Integer.valueOf(5));
            }else if ((beanSiteInfo != null) && (beanSiteInfo.state == 1)) {
              mapMaterialMap.put(currentItem.getId()+"", Integer.valueOf(5));
              continue;
            }else if  ((beanSiteInfo != null) && (beanSiteInfo.state == 4)) {
                mapMaterialMap.put(currentItem.getId()+"", Integer.valueOf(4));
            }else if  ((beanSiteInfo != null) && ((beanSiteInfo.state == 0) || (beanSiteInfo.state ==  -1))) {
                mapMaterialMap.put(currentItem.getId()+"", Integer.valueOf(1));
            }else if (beanSiteInfo != null) {
                mapMaterialMap.put(currentItem.getId()+"", Integer.valueOf(1));
                continue;
            }
            // Reached for states 3, 4, 6, 0 and -1 and for materials without a task; the other
            // branches continue past this logging.
            Logger.info("ServiceUtils","Material_name=" + currentItem.getMaterial_name() + "  materialID=" + currentItem.getId()+ "   下载materialID=" + mapMaterialMap.get(currentItem.getId()+""));
            if  (beanSiteInfo != null) {
              Logger.info("ServiceUtils","  bean.state" + beanSiteInfo.state);
            }
          }
        }
      }
    }
  }
}
