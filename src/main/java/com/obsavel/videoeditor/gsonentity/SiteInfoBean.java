/*
 * Describes one material download: target directory and file name, material details, byte counts,
 * state, and the listener, notification and Handler that go with it. Progress is derived from
 * downloadLength and fileSize, as 0–1000 for getProgress and 0–100 for getProgressText.
 * setFlagProcess buckets that per-mille value. compareTo orders beans by state. Local music lookup
 * follows the same extension-fallback scheme keyed by the materialID string.
 */
package com.obsavel.videoeditor.gsonentity;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.SiteFileFetch;
import com.obsavel.videoeditor.tool.StoragePaths;

import java.io.File;
import java.io.Serializable;

/**
 * 文件下载信息
 * 
 */


public class SiteInfoBean implements Comparable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 存放目录
     */
    public String sFilePath;
    /**
     * 文件名称
     */
    public String sFileName;
    /**
     * 下载位置
     */
    public int place;
    /**
     * 当原项默认1
     */
    public int nSplitter;

    /**
     * 下载文件下载长度
     */
    public int downloadLength;
    /**
     * 是否显示通知
     */
    public boolean isShowNotification = true;

    /**
     * 素材名称
     */
    public String materialName;

    /**
     * 素材图片链接
     */
    public String materialIcon;

    /**
     * 素材ID
     */
    public String materialID;

    /**
     * 素材音乐ID
     */
    public int musicID;

    /**
     * 素材类型
     */
    public int materialType;

    /**
     * 旧素材版本号
     */

    public int materialOldVerCode;

    /**
     * 素材版本号
     */
    public int materialVerCode;
    /**
     * 价格
     */
    public double materialPrice;
    /**
     * 素材描述
     */
    public String materialPaper;
    /**
     * 素材详细描述
     */
    public String materialDetail;
    /**
     * 发布时间
     */
    public String materialPubTime;

    /**
     * 是否新增标志
     */
    public int materialIsNew;
    /**
     * 图文信息路径
     */
    public String materialPic;
    /**
     * 素材排序
     */
    public int materialSort;
    /**
     * 图文信息
     */
    public String itemList;

    /**
     * 文件总长度
     */
    public int fileSize;
    /**
     * 文件状态
     */
    public int state;
    /**
     * 监听器
     */
    public MaterialDownloadListener listener;

    /**
     * 通知器
     */
    public MaterialDownloadListener notification;

    /**
     * 下载文件线程
     */
    public SiteFileFetch siteFileFecth;

    /**
     * handler
     */
    public Handler handler;
    
    public String musicTagName;

    public String musicCategoryName;
    
    public Drawable dicon;
    
    /**
     * Starts at 1; the comment beside it says it marks whether the first file is being downloaded.
     */
    public int isFirstUrl = 1;//判断是否下载首个文件
    
    /**
     * Read by the constructor: 0 makes it append the package name to zipUrl.
     */
    public int materialCategory = 0;//类别

    public String materialGiphyId = "";//giphyid
    
    public String zipUrl = "";//素材下载地址
    
    public String logId;//请求id
    
    /**
     * Starts at 1.
     */
    public int downloadstateHeader = 1;//header下载状态
    
    /**
     * Bucket index written by setFlagProcess; starts at 1.
     */
    public int flagprocess = 1;

    /**
     * Delegates with empty strings and zeros, except materialType 1 and nSplitter 1. Because
     * materialCategory is 0, zipUrl ends up as "&pkgName=" plus the app package name rather than
     * "". A new logId is also drawn.
     */
    public SiteInfoBean() {
        this(0, "", "", "", "",0, "", "","",0, 1, 0, 0, 0.0, "", "", "", 
        		0, "", 0, "", 0, 0, "", "", 1,  null, null, null);
    }

    public SiteInfoBean(int materialCategory,String materialGiphyId,String zipUrl , String sFilePath, String sFileName,
    		int place, String materialName, String materialIcon, String materialID,
                        int musicID, int materialType, int materialOldVerCode, int materialVerCode,
    		double materialPrice, String materialPaper, String materialDetail, String materialPubTime,
                        int materialIsNew, String materialPic, int materialSort, String itemList, int fileSize,
                        int state,
                        String musicTagName, String musicCategoryName, int nSplitter, MaterialDownloadListener listener,
                        MaterialDownloadListener notification,
                        Handler handler, String... sUrl) {
        this.materialCategory = materialCategory;
        this.materialGiphyId = materialGiphyId;
    	// The package name is joined with '&', so it extends a query string that the given zipUrl
    	// is expected to already have; other categories keep the URL unchanged.
    	if(this.materialCategory == 0){
    		this.zipUrl = zipUrl+"&pkgName="+VideoEditorApplication.appPackageName;
    	}else{
    		this.zipUrl = zipUrl;
    	}
        this.sFilePath = sFilePath;
        this.sFileName = sFileName;
        this.place = place;
        this.materialName = materialName;
        this.materialIcon = materialIcon;
        this.materialID = materialID;
        this.musicID = musicID;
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
        this.fileSize = fileSize;
        this.state = state;
        this.musicTagName = musicTagName;
        this.musicCategoryName = musicCategoryName;
        this.nSplitter = nSplitter;
        this.listener = listener;
        this.notification = notification;
        this.handler = handler;
        // Every construction, including the no-argument one, fetches a fresh request id.
        logId = VSCommunityUtils.getRequestID();
    }

    /**
     * Takes the extension from materialPic, defaulting to ".aac" when it is null, empty or has no
     * dot.
     */
    public String getMusicExtension(){
        String matrialPath = materialPic;
        String suffix = ".aac";
        if(matrialPath != null && !"".equals(matrialPath)){
            int pos = matrialPath.lastIndexOf(".");
            if(pos > -1){
                suffix = matrialPath.substring(pos);
            }
        }
        return suffix;
    }

    /**
     * Same fallback order as the matching method in Material. An unrecognised curPrefix returns ""
     * without checking any file.
     */
    public String getMusicOrAudioPath(String base,String curPrefix){
        String path = "";
        if(".aac".equals(curPrefix)){
            path = base + ".m4a";
            File f = new File(path);
            if(!f.exists()) {
                path = base + ".mp3";
                f = new File(path);
                if(!f.exists()) {
                    return "";

                }
            }

        }else if(".mp3".equals(curPrefix)){
            path = base + ".m4a";
            File f = new File(path);
            if(!f.exists()) {
                path = base + ".aac";
                f = new File(path);
                if(!f.exists()) {
                    return "";

                }
            }
        }else if(".m4a".equals(curPrefix)){
            path = base + ".aac";
            File f = new File(path);
            if(!f.exists()) {
                path = base + ".mp3";
                f = new File(path);
                if(!f.exists()) {
                    return "";

                }
            }
        }
        return path;
    }
    /**
     * Uses the materialID string directly in the path, so a null materialID produces
     * "nullmaterial" in it. Example: materialID "5" and materialPic "a.m4a" checks
     * ".../5material/music.m4a", then music.aac, then music.mp3.
     */
    public String getMusicPath(){
        String musicExtension = getMusicExtension();
        String musicBase = StoragePaths.getMusicRootPath() + File.separator + materialID + "material" + File.separator+"music";
        String musicPath = musicBase + musicExtension;
        File file  = new File(musicPath);
        if(file.exists()){
            return musicPath;
        }else{
            return getMusicOrAudioPath(musicBase, musicExtension);
        }
    }
    /**
     * Per-mille progress. The float casts avoid integer division truncating to 0. Example: 250 of
     * 1000 bytes gives 250. Downloading past fileSize is capped at 1000, and a fileSize of 0 or
     * less returns 0 instead of dividing by zero.
     */
    public int getProgress() {
        if (fileSize > 0) {
            int mProgress = (int) (((float) downloadLength / (float) fileSize) * 1000);
            mProgress = mProgress>1000?1000:mProgress;
            return mProgress;
        }
        return 0;
    }
    /**
     * Percent form of getProgress with the same guards; 250 of 1000 bytes gives 25.
     */
    public int getProgressText() {
        if (fileSize > 0) {
            int mProgress = (int) (((float) downloadLength / (float) fileSize) * 100);
            mProgress = mProgress>100?100:mProgress;
            return mProgress;
        }
        return 0;
    }
    /**
     * Integer division turns per-mille progress into a 1-based bucket: progress 250 with num 100
     * gives 250/100 + 1 = 3. A num of 0 throws ArithmeticException.
     */
    public void setFlagProcess(int num){
    	flagprocess = getProgress()/num + 1;
    }
    /**
     * Orders by state ascending; equal states compare as 0. A null argument yields 0, and any
     * non-SiteInfoBean argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        if (another != null) {
            if (((SiteInfoBean) another).state > state) {
                return -1;
            } else if (((SiteInfoBean) another).state < state) {
                return 1;
            } else {
                return 0;
            }
        }

        return 0;
    }


}
