/*
 * Holds the single DuNativeAd for the material store screen and tracks whether its last load
 * succeeded. initAds resolves the unit id from the argument or from the app edition, builds the ad
 * and calls loadAd. The listener sets isLoaded, sends event keys to b_2.a, and on failure passes
 * control to MaterialStoreAdHandle.initAd. getNativeAd only returns the current ad, so a reload
 * has to go through loadAd or initAds.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.a.b_2;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

public class BaiduAdMaterialStore {

    private static final String TAG = "MaterialStore";

    private static BaiduAdMaterialStore sBaiduAdExitHome;
    private Context mContext;
    private DuNativeAd mNativeAd;
    public static final int ID_NORMAL = 11762;
    public static final int ID_LABS = 11763;
    public static final int ID_LITE = 11764;
    private boolean isLoaded = false;
    /**
     * -1 marks an unresolved id. After the first initAds, later baiduId arguments are ignored,
     * even if the resolved value was 0.
     */
    public int mBaiduID = -1;

    public static BaiduAdMaterialStore getInstance() {
        if (sBaiduAdExitHome == null) {
            sBaiduAdExitHome = new BaiduAdMaterialStore();
        }
        return sBaiduAdExitHome;
    }

    private BaiduAdMaterialStore() {

    }

    public void initAds(Context context, String baiduId) {

        try {
            mContext = context;
            // Three editions have their own default; any other edition leaves 0. For example, labs
            // with an empty baiduId gives 11763.
            int defaultId = 0;
            if (VideoEditorApplication.isNormalEdition()) {

                defaultId = ID_NORMAL;
            } else if (VideoEditorApplication.isLabsEdition()) {
                defaultId = ID_LABS;
            } else if (VideoEditorApplication.isLiteEdition()) {
                defaultId = ID_LITE;
            }
            // The unit id is resolved only on the first call
            mBaiduID = mBaiduID == -1 ? getAdId(baiduId, defaultId) : mBaiduID;
            LogUtil.d(TAG, baiduId + "== baiduMaterial init = " + mBaiduID);
            // A new ad replaces the old one on every call. Failures are printed and swallowed, so
            // callers can't tell from here whether mNativeAd was built.
            mNativeAd = new DuNativeAd(context,
                    mBaiduID, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        // Safe to call before initAds only in the sense that it then does nothing. The listener is
        // registered again on each call.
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


    /**
     * One listener instance serves every ad this holder builds. Its callbacks change isLoaded,
     * which is the state isLoaded() reports.
     */
    DuAdListener mListener = new DuAdListener() {

        @Override
        public void onError(DuNativeAd nativeAd,
                            AdError adError) {
            LogUtil.d(TAG, "baiduMaterial error = " + adError.a());
            setIsLoaded(false);
            b_2.a(mContext, "ADS_MATERIAL_STORE_INIT_BAIDU_FAILED", adError.a());
            // After an error, the store handle's initAd decides what runs next. Success does not
            // notify the handle.
            MaterialStoreAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(DuNativeAd nativeAd) {
            LogUtil.d(TAG, "baiduMaterial sucess Loaded");
            setIsLoaded(true);
            b_2.a(mContext, "ADS_MATERIAL_STORE_INIT_BAIDU_SUCCESS");
        }

        @Override
        public void onClick(DuNativeAd ad) {
            b_2.a(mContext, "ADS_MATERIAL_STORE_ONCLICK_BAIDU");
        }


    };

    /**
     * Returns without starting a load, unlike the material list holder. The result is null before
     * initAds succeeds.
     */
    public DuNativeAd getNativeAd() {
        return mNativeAd;
    }

    /**
     * Returns the parsed int when baiduId is non-empty and numeric. Otherwise it returns
     * defaultId; for example "11762" gives 11762, while "x" or an out-of-range number makes
     * valueOf throw and falls back.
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
