/*
 * Carries the fields of an ad request on top of BaseRequestParam and keeps one shared instance in
 * a static field. getInstace creates that instance lazily and reuses it, setAdMySelfControl may
 * swap or clear it, and getAdMySelfControl reads it without creating one.
 */
package com.obsavel.videoeditor.ads.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * 自营广告请求参数
 */
public class MySelfAdsRequestParam extends BaseRequestParam {

    /**
     * Starts null and stays null until getInstace or setAdMySelfControl assigns it.
     */
    private static MySelfAdsRequestParam sAdMySelfControl = null;
    /**
     * 当前应用版本号
     */
    private int appVerCode;
    /**
     * 当前应用版本名
     */
    private String appVerName;
    /**
     * 语言
     */
    private String lang;
    /**
     * 操作系统
     */
    private String osType;
    /**
     * 应用包名
     */
    private String pkgName;
    /**
     * 请求ID
     */
    private String requesId;
    /**
     * 渠道
     */
    private String umengChannel;

    /**
     * Unlike getInstace, this never creates an instance, so it returns null if neither creator has
     * run yet.
     */
    public static MySelfAdsRequestParam getAdMySelfControl() {
        return sAdMySelfControl;
    }

    public static MySelfAdsRequestParam getInstace() {
        if (sAdMySelfControl == null) {
            sAdMySelfControl = new MySelfAdsRequestParam();
        }
        return sAdMySelfControl;
    }

    /**
     * Passing null makes the next getInstace call build a fresh, empty instance.
     */
    public static void setAdMySelfControl(MySelfAdsRequestParam sAdMySelfControl) {
        MySelfAdsRequestParam.sAdMySelfControl = sAdMySelfControl;
    }

    public int getAppVerCode() {
        return appVerCode;
    }

    public String getAppVerName() {
        return appVerName;
    }

    public String getLang() {
        return lang;
    }

    public String getOsType() {
        return osType;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getRequesId() {
        return requesId;
    }

    public String getUmengChannel() {
        return umengChannel;
    }

    /**
     * appVerCode is an int and reads as 0 until set; the string fields read as null.
     */
    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setRequesId(String requesId) {
        this.requesId = requesId;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }
}
