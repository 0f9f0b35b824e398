/*
 * Keeps one DuNativeAd for the sticker picker. initAds always derives the unit id from the app
 * edition, builds the ad and calls loadAd, and getNativeAd calls loadAd again on each fetch.
 * Listener callbacks set isLoaded and pass event keys to b_2.a. No other handle is called on
 * failure.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.a.b_2;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

public class BaiduAdStickerSelect {

    private static final String TAG = "StickerAd";

    private static BaiduAdStickerSelect sBaiduAdExitHome;
    private Context mContext;
    private DuNativeAd mNativeAd;
    public static final int ID_NORMAL = 18731;
    /**
     * Both editions share one value, 18731.
     */
    public static final int ID_LITE = 18731;
    private boolean isLoaded = false;
    public int mBaiduID = -1;

    public static BaiduAdStickerSelect getInstance() {
        if (sBaiduAdExitHome == null) {
            sBaiduAdExitHome = new BaiduAdStickerSelect();
        }
        return sBaiduAdExitHome;
    }

    private BaiduAdStickerSelect() {

    }

    public void initAds(Context context) {

        try {
            mContext = context;
            int defaultId = 0;
            // Any edition other than normal or lite leaves defaultId at 0.
            if (VideoEditorApplication.isNormalEdition() || VideoEditorApplication.isLiteEdition()) {
                defaultId = ID_NORMAL;
            }
            // getAdId parses this string straight back, so it always returns defaultId: 18731 for
            // normal or lite, 0 otherwise.
            String baiduId = defaultId + "";
            // Since -1 is the sentinel, a resolved 0 is kept and never recomputed.
            mBaiduID = mBaiduID == -1 ? getAdId(baiduId, defaultId) : mBaiduID;
            LogUtil.d(TAG, "baiduMaterial init = " + mBaiduID);
            mNativeAd = new DuNativeAd(context,
                    mBaiduID, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No-op before initAds; otherwise it registers the listener again and calls d.
     */
    public void loadAd() {
        if (mNativeAd != null) {
            mNativeAd.a(mListener);
            mNativeAd.d();
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }


    DuAdListener mListener = new DuAdListener() {

        @Override
        public void onError(DuNativeAd nativeAd,
                            AdError adError) {
            LogUtil.d(TAG, "baiduMaterial error = " + adError.a());
            setIsLoaded(false);
            // Unlike the other holders, failure here triggers no fallback. isLoaded stays false
            // until a later load succeeds.
            b_2.a(mContext, "ADS_STICKER_LIST_INIT_BAIDU_FAILED", adError.a());
        }

        @Override
        public void onAdLoaded(DuNativeAd nativeAd) {
            LogUtil.d(TAG, "baiduMaterial sucess Loaded");
            setIsLoaded(true);
            b_2.a(mContext, "ADS_STICKER_LIST_INIT_BAIDU_SUCCESS");
        }

        @Override
        public void onClick(DuNativeAd ad) {
            b_2.a(mContext, "ADS_STICKER_ONCLICK_BAIDU");
        }


    };

    /**
     * Every fetch starts loadAd. The returned ad may not have finished loading, or may be null if
     * initAds failed.
     */
    public DuNativeAd getNativeAd() {
        loadAd();
        LogUtil.d(TAG, "baiduMaterial loadAd()");
        return mNativeAd;
    }

    /**
     * Parses baiduId or returns defaultId. With the string built in initAds, both paths give the
     * same number.
     */
    private int getAdId(String baiduId, int defaultId) {
        try {
            if (StringUtil.isNotEmpty(baiduId)) {
                return Integer.valueOf(baiduId);
            }
        } catch (Exception e) {
        }
        return defaultId;
    }


}
