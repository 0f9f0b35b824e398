/*
 * Holds one advertised app and turns a JSON payload into a list of these records. parseApps reads
 * an array from either the "app_list" or the "myApps" key. It copies the description, icon path,
 * name, download URL, id and sequence number from each element. The fields the payload does not
 * carry get fixed defaults, and the channel is always "system". Everything else is plain
 * accessors, and any parse failure returns null.
 */
package com.obsavel.videoeditor.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdAppInfo {
    private String  appName;                            //广告名称(app)
    private String  pkgName;                            
    private String  reponseId;                          //响应id   
    /**
     * A numeric response id kept next to the string reponseId; parseApps sets it to 0.
     */
    private long    reponseId_;                         
    private int     id;                                 //我们后台的id
    private int     seq_no;                             //id顺序标记
    private String  downUrl;                            //APK下载链接
    private String  appIconPath;                        //图标服务器路径
    private String  appdis;                             //广告APP描述 appInformation
    private String  channel;                            //渠道
    private String  impression_;                        //报点地址
    private String  click_;                             //点击地址
    /**
     * Holds an ad object of any type; parseApps always leaves it null.
     */
    private Object  AdObject;                           //广告对象(第三方app对象)
    
    /**
     * Returns null, never an empty list, when neither key exists, when the array is empty, or when
     * anything throws. A single element missing "des", "icon_name", "app_name", "download_url",
     * "id" or "seq_no" makes getString or getInt throw JSONException, so the whole batch is
     * dropped rather than returned in part.
     */
    public static ArrayList<AdAppInfo> parseApps(String adAppsJson) {
        try {
            JSONObject data = new JSONObject(adAppsJson);
            JSONArray ads = null;
            // "app_list" is checked first, so if a payload has both keys, "myApps" is ignored.
            if(data.has("app_list")) {
                ads = data.getJSONArray("app_list");
            } else if (data.has("myApps")) {
                ads = data.getJSONArray("myApps");
            }
            
            if(ads == null) {
                return null;
            }
            int size = ads.length();
            // An array that exists but has no elements is treated the same as no array.
            if (size <= 0) {
                return null;
            }
            
            ArrayList<AdAppInfo> appInfoList = new ArrayList<AdAppInfo>();
            
            for(int i=0; i < size; i++) {
                JSONObject js_obj = ads.getJSONObject(i);
                
                AdAppInfo appInfo = new AdAppInfo();
                appInfo.setAppdis(
                        js_obj.getString("des"));
                appInfo.setAppIconPath(js_obj.getString("icon_name"));
                appInfo.setAppName(
                        js_obj.getString("app_name"));
                
                // These fields have no JSON source here, so they get fixed empty or zero values
                // instead of being left null.
                appInfo.setPkgName("");
                appInfo.setReponseId("");
                appInfo.setReponseId_(0);
                appInfo.setAdObject(null);
                appInfo.setDownUrl(js_obj.getString("download_url"));
                appInfo.setId(js_obj.getInt("id"));
                appInfo.setSeq_no(js_obj.getInt("seq_no"));
                appInfo.setChannel("system");
                appInfoList.add(appInfo);
            }
            return appInfoList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public Object getAdObject() {
        return AdObject;
    }
    public String getAppIconPath() {
        return appIconPath;
    }
    public String getAppName() {
        return appName;
    }
    public String getAppdis() {
        return appdis;
    }
    public String getChannel() {
        return channel;
    }
    public String getClick_() {
        return click_;
    }
    public String getDownUrl() {
        return downUrl;
    }
    
    public int getId() {
        return id;
    }
    
    public String getImpression_() {
        return impression_;
    }
    public String getPkgName() {
        return pkgName;
    }
    public String getReponseId() {
        return reponseId;
    }
    public long getReponseId_() {
        return reponseId_;
    }
    public int getSeq_no() {
        return seq_no;
    }
    public void setAdObject(Object adObject) {
        AdObject = adObject;
    }
    public void setAppIconPath(String appIconPath) {
        this.appIconPath = appIconPath;
    }
    public void setAppName(String appName) {
        this.appName = appName;
    }
    public void setAppdis(String appdis) {
        this.appdis = appdis;
    }
    public void setChannel(String channel) {
        this.channel = channel;
    }
    public void setClick_(String click_) {
        this.click_ = click_;
    }
    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setImpression_(String impression_) {
        this.impression_ = impression_;
    }
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
    public void setReponseId(String reponseId) {
        this.reponseId = reponseId;
    }
    public void setReponseId_(long reponseId_) {
        this.reponseId_ = reponseId_;
    }
    
    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }
    

}
