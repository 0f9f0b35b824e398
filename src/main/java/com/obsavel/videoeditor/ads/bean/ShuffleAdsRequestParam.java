/*
 * Holds the parameters of one ad-ordering request on top of whatever BaseRequestParam carries: the
 * app's version code and name, package name, a channel string, one supported-ad-channel string per
 * screen, three integer flags and a module string. Callers fill it through the setters and read it
 * back through the getters. Nothing here validates, parses or combines the values. Int fields
 * start at 0 and String fields at null until set, so a request built without calling a setter
 * carries those defaults.
 */
package com.obsavel.videoeditor.ads.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

/**
 * 请求打乱广告的参数
 */
public class ShuffleAdsRequestParam extends BaseRequestParam {

    /**
     * 当前应用版本号
     */
    private int appVerCode;

    /**
     * 当前应用版本名称
     */
    private String appVerName;

    /**
     * 应用程序包名
     */
    private String pkgName;

    /**
     * umeng渠道
     */
    private String umengChannel;

    /**
     * 首页
     **/
    private String homeScreenSuportAdChannels;


    /**
     * 导出页
     **/
    private String exportingSuportAdChannels;

    /**
     * 分享的页面
     **/
    private String shareSuportedChannels;

    /**
     * 贴纸选择
     **/
    private String stickerSelectSupportedChannels;


    /**
     * 退出应用
     **/
    private String exitappSuportedChannels;


    /**
     * 我的studio
     **/
    private String mystudioSupportedChannels;


    /**
     * 激励广告
     **/
    private String incentiveSupportedChannels;

    /**
     * 素材激励
     **/
    private String materialincentiveSupportedChannels;

    /**
     * 素材商店
     **/
    private String materialSupportedChannels;

    /**
     * 素材列表
     **/
    private String materiallistSupportedChannels;

    /**
     * 应用推荐
     **/
    private String appFeaturedSuportAdChannels;


    /**
     * 是否首次打开应用
     */
    private int isFirstOpenApp;

    /**
     * 是否需要区域编码
     */
    private int isNeedZonecode;

    /**
     * 控制是否需要打乱渠道顺序
     */
    private int isNotShuffle;
    /**
     * 获取新的请求数据
     */
    public static final int GET_NEW_REQUEST_DATA = 1;

    /**
     * Module string with no default; it stays null until setModule is called.
     */
    private String module;

    /**
     * Returns the stored string unchanged, with no check that it lists known channel names.
     */
    public String getAppFeaturedSuportAdChannels() {
        return appFeaturedSuportAdChannels;
    }

    /**
     * Returns 0 when setAppVerCode was never called.
     */
    public int getAppVerCode() {
        return appVerCode;
    }

    public String getAppVerName() {
        return appVerName;
    }

    public String getExitappSuportedChannels() {
        return exitappSuportedChannels;
    }

    public String getExportingSuportAdChannels() {
        return exportingSuportAdChannels;
    }

    public String getHomeScreenSuportAdChannels() {
        return homeScreenSuportAdChannels;
    }

    public String getIncentiveSupportedChannels() {
        return incentiveSupportedChannels;
    }

    /**
     * Returns the first-open flag as an int: 0 unless another value was stored, and no range is
     * enforced.
     */
    public int getIsFirstOpenApp() {
        return isFirstOpenApp;
    }

    /**
     * Int flag with no enforced range; it reads 0 when never set.
     */
    public int getIsNeedZonecode() {
        return isNeedZonecode;
    }

    /**
     * Returns the flag exactly as stored; nothing in this class gives meaning to particular
     * values.
     */
    public int getIsNotShuffle() {
        return isNotShuffle;
    }

    /**
     * The accessor spells "Suported" while the field is materialSupportedChannels, so bean-style
     * tools that derive names from getters see the property as materialSuportedChannels.
     */
    public String getMaterialSuportedChannels() {
        return materialSupportedChannels;
    }

    public String getMaterialincentiveSupportedChannels() {
        return materialincentiveSupportedChannels;
    }

    public String getMateriallistSupportedChannels() {
        return materiallistSupportedChannels;
    }

    public String getModule() {
        return module;
    }

    public String getMystudioSupportedChannels() {
        return mystudioSupportedChannels;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getShareSuportedChannels() {
        return shareSuportedChannels;
    }

    public String getStickerSelectSupportedChannels() {
        return stickerSelectSupportedChannels;
    }

    /**
     * Returns the channel string as stored, or null if it was never set.
     */
    public String getUmengChannel() {
        return umengChannel;
    }

    public void setAppFeaturedSuportAdChannels(String appFeaturedSuportAdChannels) {
        this.appFeaturedSuportAdChannels = appFeaturedSuportAdChannels;
    }

    /**
     * Stores any int, including zero or negative codes.
     */
    public void setAppVerCode(int appVerCode) {
        this.appVerCode = appVerCode;
    }

    public void setAppVerName(String appVerName) {
        this.appVerName = appVerName;
    }

    public void setExitappSuportedChannels(String exitappSuportedChannels) {
        this.exitappSuportedChannels = exitappSuportedChannels;
    }

    public void setExportingSuportAdChannels(String exportingSuportAdChannels) {
        this.exportingSuportAdChannels = exportingSuportAdChannels;
    }

    public void setHomeScreenSuportAdChannels(String homeScreenSuportAdChannels) {
        this.homeScreenSuportAdChannels = homeScreenSuportAdChannels;
    }

    public void setIncentiveSupportedChannels(String incentiveSupportedChannels) {
        this.incentiveSupportedChannels = incentiveSupportedChannels;
    }

    /**
     * Accepts any int, not only 0 or 1.
     */
    public void setIsFirstOpenApp(int isFirstOpenApp) {
        this.isFirstOpenApp = isFirstOpenApp;
    }

    public void setIsNeedZonecode(int isNeedZonecode) {
        this.isNeedZonecode = isNeedZonecode;
    }

    /**
     * Any int is stored; how a non-zero value is read is left to the code that consumes the
     * request.
     */
    public void setIsNotShuffle(int isNotShuffle) {
        this.isNotShuffle = isNotShuffle;
    }

    /**
     * Shares the "Suported" spelling with its getter but writes the materialSupportedChannels
     * field.
     */
    public void setMaterialSuportedChannels(String materialSupportedChannels) {
        this.materialSupportedChannels = materialSupportedChannels;
    }

    public void setMaterialincentiveSupportedChannels(String materialincentiveSupportedChannels) {
        this.materialincentiveSupportedChannels = materialincentiveSupportedChannels;
    }

    public void setMateriallistSupportedChannels(String materiallistSupportedChannels) {
        this.materiallistSupportedChannels = materiallistSupportedChannels;
    }

    /**
     * Stores the module string as given, null included.
     */
    public void setModule(String module) {
        this.module = module;
    }

    public void setMystudioSupportedChannels(String mystudioSupportedChannels) {
        this.mystudioSupportedChannels = mystudioSupportedChannels;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setShareSuportedChannels(String shareSuportedChannels) {
        this.shareSuportedChannels = shareSuportedChannels;
    }

    public void setStickerSelectSupportedChannels(String stickerSelectSupportedChannels) {
        this.stickerSelectSupportedChannels = stickerSelectSupportedChannels;
    }

    /**
     * Overwrites any earlier value; passing null clears it.
     */
    public void setUmengChannel(String umengChannel) {
        this.umengChannel = umengChannel;
    }
}
