/*
 * Holds constant ad-source keys and, for each ad placement, the ordered array of keys to use.
 * Every placement lists only the default key except OPEN_ADS, which lists the high, mid and
 * default keys in that order.
 */
package com.obsavel.videoeditor.ads;

public class AdConfig {
    public final static String AD_ADMOB_DEF = "ADMOB_DEF";
    public final static String AD_ADMOB_MID = "ADMOB_MID";
    public final static String AD_ADMOB_HIGH = "ADMOB_HIGH";

    //退出广告配置
    public final static String[] EXIT_ADS = {
            AD_ADMOB_DEF,
    };
    //首页广告配置
    public final static String[] MAIN_ADS = {
            AD_ADMOB_DEF,
    };
    //导出广告配置
    public final static String[] EXPORTING_ADS = {
            AD_ADMOB_DEF,
    };
    //自家广告配置
    public final static String[] MySTUDIO_ADS = {
            AD_ADMOB_DEF,
    };
    //开屏广告配置
    public final static String[] OPEN_ADS = {
            AD_ADMOB_HIGH,
            AD_ADMOB_MID,
            AD_ADMOB_DEF,
    };
    //sticker list ads
    public final static String[] APPSTICKER_ADS = {
            AD_ADMOB_DEF,
    };
    //material list ads
    public final static String[] MATERIAL_LIST_ADS = {
            AD_ADMOB_DEF,
    };
}
