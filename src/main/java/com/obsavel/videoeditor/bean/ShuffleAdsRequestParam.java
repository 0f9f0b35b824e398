/*
 * Holds the parameters of a shuffle-ads request as plain mutable properties on top of
 * BaseRequestParam. Each field is set and read through a matching getter and setter pair, and none
 * of them checks its value, so callers must fill in the fields before the object is used.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * Any shared request fields come from BaseRequestParam, and nothing here overrides inherited
 * behavior.
 */
public class ShuffleAdsRequestParam extends BaseRequestParam {

    private String module;
    /**
     * This is held as an int rather than a boolean; like every int field here, it reads 0 until
     * its setter is called, and the setter accepts any value.
     */
    private int isFirstOpenApp;
    private int appVerCode;
    private String appVerName;
    private String pkgName;
    //default:0, get new request data : 1
    private int isNotShuffle;
    /**
     * This and every other *Channels field is a free-form string that is stored and returned
     * unchanged, is null until set, and has no format checked here.
     */
    private String exitappSuportedChannels;

    private String homeScreenSuportAdChannels;
    private String exportingSuportAdChannels;
    private String shareSuportedChannels;
    private String materialSupportedChannels;
    private String materialincentiveSupportedChannels;
    private String materiallistSupportedChannels;
    private String incentiveSupportedChannels;

    private String appFeaturedSuportAdChannels;
    private String stickerSelectSupportedChannels;
    private String mystudioSupportedChannels;

    /**
     * Read back unchanged; it is 0 unless setIsNeedZonecode is called.
     */
    private int isNeedZonecode;

    /**
     * Stored and returned as given, and null until set.
     */
    private String umengChannel;

    /**
     * Pass this to setIsNotShuffle, or compare against it, instead of writing a bare 1.
     */
    public static final int GET_NEW_REQUEST_DATA = 1;


    public int getIsNeedZonecode() {
        return isNeedZonecode;
    }

    public void setIsNeedZonecode(int isNeedZonecode) {
        this.isNeedZonecode = isNeedZonecode;
    }

    public String getExitappSuportedChannels() {
        return exitappSuportedChannels;
    }

    public void setExitappSuportedChannels(String exitappSuportedChannels) {
        this.exitappSuportedChannels = exitappSuportedChannels;
    }

    public int getIsNotShuffle() {
        return isNotShuffle;
    }

    /**
     * Values other than 0 and 1 are stored as they are and are not rejected.
     */
    public void setIsNotShuffle(int isNotShuffle) {
        this.isNotShuffle = isNotShuffle;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getAppVerCode() {
        return appVerCode;
    }

    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public String getAppVerName() {
        return appVerName;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public int getIsFirstOpenApp() {
        return isFirstOpenApp;
    }

    public void setIsFirstOpenApp(int isFirstOpenApp) {
        this.isFirstOpenApp = isFirstOpenApp;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getHomeScreenSuportAdChannels() {
        return homeScreenSuportAdChannels;
    }

    public void setHomeScreenSuportAdChannels(String homeScreenSuportAdChannels) {
        this.homeScreenSuportAdChannels = homeScreenSuportAdChannels;
    }

    public String getExportingSuportAdChannels() {
        return exportingSuportAdChannels;
    }

    public void setExportingSuportAdChannels(String exportingSuportAdChannels) {
        this.exportingSuportAdChannels = exportingSuportAdChannels;
    }

    public String getShareSuportedChannels() {
        return shareSuportedChannels;
    }

    public void setShareSuportedChannels(String shareSuportedChannels) {
        this.shareSuportedChannels = shareSuportedChannels;
    }

    /**
     * This accessor pair is spelled "Suported" but reads and writes materialSupportedChannels, so
     * any property name taken from the accessors differs from the field name.
     */
    public String getMaterialSuportedChannels() {
        return materialSupportedChannels;
    }

    public void setMaterialSuportedChannels(String materialSupportedChannels) {
        this.materialSupportedChannels = materialSupportedChannels;
    }

    public String getMaterialincentiveSupportedChannels() {
        return materialincentiveSupportedChannels;
    }

    public void setMaterialincentiveSupportedChannels(String materialincentiveSupportedChannels) {
        this.materialincentiveSupportedChannels = materialincentiveSupportedChannels;
    }

    public String getMateriallistSupportedChannels() {
        return materiallistSupportedChannels;
    }

    public void setMateriallistSupportedChannels(String materiallistSupportedChannels) {
        this.materiallistSupportedChannels = materiallistSupportedChannels;
    }

    public String getIncentiveSupportedChannels() {
        return incentiveSupportedChannels;
    }

    public void setIncentiveSupportedChannels(String incentiveSupportedChannels) {
        this.incentiveSupportedChannels = incentiveSupportedChannels;
    }

    public String getAppFeaturedSuportAdChannels() {
        return appFeaturedSuportAdChannels;
    }

    public void setAppFeaturedSuportAdChannels(String appFeaturedSuportAdChannels) {
        this.appFeaturedSuportAdChannels = appFeaturedSuportAdChannels;
    }

    public String getStickerSelectSupportedChannels() {
        return stickerSelectSupportedChannels;
    }

    public void setStickerSelectSupportedChannels(String stickerSelectSupportedChannels) {
        this.stickerSelectSupportedChannels = stickerSelectSupportedChannels;
    }

    public String getMystudioSupportedChannels() {
        return mystudioSupportedChannels;
    }

    public void setMystudioSupportedChannels(String mystudioSupportedChannels) {
        this.mystudioSupportedChannels = mystudioSupportedChannels;
    }

    public String getUmengChannel() {
        return umengChannel;
    }

    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }
}
