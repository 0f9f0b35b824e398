/*
 * Download task record for a material or music package: it holds the source URL, target path and
 * name, the material's catalogue data, the byte counts and state of the download, and the fetcher,
 * loggers and Handler that drive it. Progress is derived from downloadLength and fileSize, and
 * sorting with compareTo groups tasks by state. The music helpers build the expected local file
 * path from materialID and the extension found in materialPic, then fall back to the other two
 * audio extensions when that file is missing.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.VideoEditorApplication;

import app.common.StoragePaths;

import java.io.File;
import java.io.Serializable;

import app.download.Logger;
import app.download.SiteFileFetcher;

public class SiteInfoBean implements Comparable, Serializable {

  private static final long serialVersionUID = 1L;
  public SiteFileFetcher siteFileFecth;
  public int downloadLength;
  public int downloadstateHeader = 1;
  public Drawable dicon;
  public boolean isShowNotification = true;
  public int isFirstUrl = 1; // 镜像下载方式，判断是否第一次请求原始下载地址
  public int flagprocess = 1; // 是否刷新进度条
  // 素材管理所需属性-begin
  public int materialCategory; // 下载路径类别(0为substore,1为其余，2、3 为音乐)
  public String materialGiphyId; // GIPHY唯一标识符
  public String zipUrl; // 下载地址URL
  public String sFilePath; // 路径
  public String sFileName; // 文件名称
  public int place; // 进度条位置
  public String materialName; // 素材名称
  public String materialIcon; // 素材图标(在素材中心的material_new表中的material_icon)
  public String materialID; // 素材ID(在素材中心的material_new表中的material_sort_index)
  public int musicID; // 素材内音乐ID
  public int materialType; // 素材类别(0为背景，1为片头片尾,2为转场,3为effect)
  public int materialOldVerCode; // 旧的素材版本号(即要更新的素材版本号)
  public int materialVerCode; // 素材最新版本号
  public double materialPrice; // 素材价格
  public String materialPaper; // 素材描述
  public String materialDetail; // 素材详细介绍
  public String materialPubTime; // 素材发布时间
  public int materialIsNew; // 是否是最新素材,0否,1是
  public String materialPic; // 素材展示url地址,用分号隔开
  public int materialSort; // 素材下载状态排序，主要用于界面下载音乐的正在下载 下载等待 下载暂停的排序
  public String itemList; // 素材包内文件列表(以回车/n区分)
  public int fileSize; // 文件大小
  public int state; // 下载状态,1为下载等待,2为:下载暂停,3为:正在下载,4为:安装等待,5为:安装中,6为:已安装
  public String musicTagName; // 音乐标签名字
  public String musicCategoryName; // 音乐所处分类名称
  public String logId;

  // 对素材的管理所需属性-end

  // ===============文件保存与aidl使用==========
  public int nSplitter; // 分割数目，由于文件已经从服务端获得，故由本地配置
  public Logger listener; // 日志记录对象
  public Logger notification; // 广播日志
  public Handler handler;

  /**
   * Defaults: materialType 1, nSplitter 1, state 0, no loggers or Handler, and empty strings
   * elsewhere; because materialCategory is 0, zipUrl becomes just the &pkgName= parameter.
   */
  public SiteInfoBean() {
    this(
        0,
        "",
        "",
        "",
        "",
        0,
        "",
        "",
        "",
        0,
        1,
        0,
        0,
        0,
        "",
        "",
        "",
        0,
        "",
        0,
        "",
        0,
        0,
        "",
        "",
        1,
        null,
        null,
        null);
  }

  /**
   * Orders by state ascending; beans with equal state compare as 0.
   */
  @Override
  public int compareTo(Object an) {
    // A null argument compares as equal; any non-null argument is cast to SiteInfoBean, so another
    // type throws ClassCastException.
    if (an != null) {
      // Example: this.state 1 against another state 3 gives -1, so a waiting task sorts before a
      // downloading one.
      if (((SiteInfoBean) an).state > state) {
        return -1;
      } else if (((SiteInfoBean) an).state < state) {
        return 1;
      } else {
        return 0;
      }
    } else {
      return 0;
    }
  }

  /**
   * @return 音乐的扩展名
   */
  public String getMusicExtension() {
    // The extension is read from materialPic, not from zipUrl or sFileName.
    String musicExtension = "";

    if (this.materialPic == null || "".equals(this.materialPic)) {
      musicExtension = ".aac"; // 系统默认为aac格式
    } else {
      // Keeps the dot, e.g. "a/b.mp3" gives ".mp3"; a value with no dot keeps the ".aac" default.
      int lastDot = this.materialPic.lastIndexOf(".");
      musicExtension = lastDot < 0 ? ".aac" : this.materialPic.substring(lastDot);
    }

    return musicExtension;
  }

  /**
   * 按原后缀名查找本地存在的其他格式的音乐文件
   *
   * @param songPath 不带后缀名的音乐文件路径
   * @param songPathExtension 原后缀名
   * @return 存在的文件路径，都不存在时为空字符串
   */
  public String getMusicOrAudioPath(String songPath, String songPathExtension) {

    // Tries the two other formats in a fixed order and returns the first that exists; an extension
    // other than .aac, .mp3 or .m4a returns the empty string without touching the file system.
    String finalSongPath = "";

    // For .aac the order is .m4a then .mp3; for .mp3 it is .m4a then .aac; for .m4a it is .aac
    // then .mp3. The original extension itself is never tried here.
    if (".aac".equals(songPathExtension)) {
      finalSongPath = songPath + ".m4a";
      if (!new File(finalSongPath).exists()) {
        finalSongPath = songPath + ".mp3";
        if (!new File(finalSongPath).exists()) {
          finalSongPath = "";
        }
      }
    } else if (".mp3".equals(songPathExtension)) {
      finalSongPath = songPath + ".m4a";
      if (!new File(finalSongPath).exists()) {
        finalSongPath = songPath + ".aac";
        if (!new File(finalSongPath).exists()) {
          finalSongPath = "";
        }
      }
    } else if (".m4a".equals(songPathExtension)) {
      finalSongPath = songPath + ".aac";
      if (!new File(finalSongPath).exists()) {
        finalSongPath = songPath + ".mp3";
        if (!new File(finalSongPath).exists()) {
          finalSongPath = "";
        }
      }
    }
    return finalSongPath;
  }

  /**
   * 根据materialID，获取音乐元数据的目录
   *
   * @return songPath
   */
  public String getMusicPath() {
    String musicExtension = getMusicExtension();
    String musicDir = StoragePaths.getMusicDownloadDir();
    // Example: materialID 12 and extension .mp3 give musicDir/12material/music.mp3.
    String songPath =
        musicDir
            + File.separator
            + this.materialID
            + "material"
            + File.separator
            + "music"
            + musicExtension;
    if (new File(songPath).exists()) {
      return songPath;
    } else {
      // If that file is missing, the path is rebuilt without an extension so getMusicOrAudioPath
      // can append alternatives; the result is empty when none exists.
      songPath =
          musicDir
              + File.separator
              + this.materialID
              + "material"
              + File.separator
              + "music";
      songPath = getMusicOrAudioPath(songPath, musicExtension);
    }

    return songPath;
  }

  /**
   * 获取音乐下载的进度
   *
   * @return 进度
   */
  public int getProgress() {
    // A fileSize of 0 or below returns 0, which also avoids dividing by zero.
    if (fileSize > 0) {
      // Per-mille value: downloadLength 250 of fileSize 1000 gives 250; the float division keeps
      // the fraction before the cast, and values past 1000 are clamped.
      int p = (int) ((float) downloadLength / (float) fileSize * 1000);
      return p > 1000 ? 1000 : p;
    }
    return 0;
  }

  /**
   * 获取音乐下载的进度百分比
   *
   * @return 进度百分比
   */
  public int getProgressText() {
    if (fileSize > 0) {
      // Same ratio on a 0 to 100 scale: 250 of 1000 gives 25, clamped at 100.
      int p = (int) ((float) downloadLength / (float) fileSize * 100);
      return p > 100 ? 100 : p;
    }
    return 0;
  }

  /**
   * 设置一个进度条刷新的参数
   *
   * @param flagprocess 各个界面进度条刷新的参数
   */
  public void setFlagProcess(int flagprocess) {
    // The parameter shadows the field, so the divisor is the argument, which must not be 0.
    // Example: progress 250 and argument 100 give 2, and the field becomes 3.
    int flag = getProgress() / flagprocess;
    this.flagprocess = flag + 1;
  }

  // 自定义的构造函数
  public SiteInfoBean(
      int materialCategory,
      String materialGiphyId,
      String zipUrl,
      String sPath,
      String sFileName,
      int place,
      String materialName,
      String materialIcon,
      String materialSortIndex,
      int musicId,
      int materialType,
      int materialOldVerCode,
      int materialVerCode,
      double materialPrice,
      String materialPaper,
      String materialDetail,
      String materialPubTime,
      int materialIsNew,
      String materialPic,
      int materialSort,
      String itemList,
      int sFileSize,
      int state,
      String musicTagName,
      String musicCategoryName,
      int nSplitter,
      Logger listener,
      Logger notification,
      Handler handler,
      String... flag) {
    this.materialCategory = materialCategory;
    this.materialGiphyId = materialGiphyId;
    // Only category 0 gets the &pkgName= parameter with the application's package name appended;
    // other categories keep zipUrl as given.
    if (materialCategory == 0) {
      this.zipUrl = zipUrl + "&pkgName=" + VideoEditorApplication.packageName;
    } else {
      this.zipUrl = zipUrl;
    }
    this.sFilePath = sPath;
    this.sFileName = sFileName;
    this.place = place;
    this.materialName = materialName;
    this.materialIcon = materialIcon;
    this.materialID = materialSortIndex; // 将素材的sortid抽象成了音乐的ID
    this.musicID = musicId;
    this.materialType = materialType;
    this.materialOldVerCode = materialOldVerCode;
    this.materialVerCode = materialVerCode;
    this.materialPrice = materialPrice;
    this.materialPaper = materialPaper;
    this.materialDetail = materialDetail;
    this.materialPubTime = materialPubTime;
    this.materialIsNew = materialIsNew;
    this.materialPic = materialPic;
    this.materialSort = materialSort;
    this.itemList = itemList;
    this.fileSize = sFileSize;
    this.state = state;
    this.musicTagName = musicTagName;
    this.musicCategoryName = musicCategoryName;
    this.nSplitter = nSplitter;
    this.listener = listener;
    this.notification = notification;
    this.handler = handler;
    // logId is taken from VSCommunityUtils.getRequestID() each time a bean is constructed,
    // including through the no-argument constructor.
    logId = VSCommunityUtils.getRequestID();
  }
}
