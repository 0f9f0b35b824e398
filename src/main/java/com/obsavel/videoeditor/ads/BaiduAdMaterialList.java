/*
 * Keeps one lazily created holder for the material list screen's DuNativeAd. initAds picks a unit
 * id, builds the ad and starts loadAd. mListener records each outcome in isLoaded and passes an
 * event key to b_2.a. A failed load hands control to MaterialStoreListAdHandle.initAd. initAds
 * must run first, because loadAd and getNativeAd do nothing useful while mNativeAd is null.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.a.b_2;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.MaterialStoreListAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

public class BaiduAdMaterialList {

    private static final String TAG = "materialList";

    private static BaiduAdMaterialList sBaiduAdExitHome;
    private Context mContext;
    private DuNativeAd mNativeAd;
    public static final int ID_NORMAL = 18041;
    public static final int ID_LITE = 18042;
    private boolean isLoaded = false;
    /**
     * The sentinel -1 means the id is not yet resolved. Whatever initAds resolves first is kept,
     * even 0 when no edition matches and baiduId is unusable.
     */
    public int mBaiduID = -1;

    public static BaiduAdMaterialList getInstance() {
        if (sBaiduAdExitHome == null) {
            sBaiduAdExitHome = new BaiduAdMaterialList();
        }
        return sBaiduAdExitHome;
    }

    private BaiduAdMaterialList() {

    }

    public void initAds(Context context, String baiduId) {

        try {
            mContext = context;
            // Stays 0 when the app is neither the normal nor the lite edition, so an unusable
            // baiduId then gives unit id 0.
            int defaultId = 0;
            if (VideoEditorApplication.isNormalEdition()) {
                defaultId = ID_NORMAL;
            } else if (VideoEditorApplication.isLiteEdition()) {
                defaultId = ID_LITE;
            }
            // The unit id is resolved only on the first call
            mBaiduID = mBaiduID == -1 ? getAdId(baiduId, defaultId) : mBaiduID;
            LogUtil.d("materialList", baiduId + "== baiduMaterial init = " + mBaiduID);
            // Each call replaces any earlier DuNativeAd. An exception here or in loadAd is only
            // printed, which leaves mNativeAd as it was, or null on the first call.
            mNativeAd = new DuNativeAd(context,
                    mBaiduID, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        // Does nothing until initAds has set mNativeAd; each call registers the shared listener
        // again before calling d.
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
     * Built along with the instance and shared by every DuNativeAd this object creates, so
     * callbacks from an ad that was replaced still write the same isLoaded flag.
     */
    DuAdListener mListener = new DuAdListener() {

        @Override
        public void onError(DuNativeAd nativeAd,
                            AdError adError) {
            LogUtil.d("materialList", "baiduMaterial error = " + adError.a());
            setIsLoaded(false);
            b_2.a(mContext, "ADS_MATERIAL_LIST_INIT_BAIDU_AFAILED", adError.a());
            // Only failure reaches MaterialStoreListAdHandle; onAdLoaded never calls it.
            MaterialStoreListAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(DuNativeAd nativeAd) {
            LogUtil.d("materialList", "baiduMaterial sucess Loaded");
            mNativeAd.a();
            setIsLoaded(true);
            b_2.a(mContext, "ADS_MATERIAL_LIST_INIT_BAIDU_SUCCESS");
        }

        @Override
        public void onClick(DuNativeAd ad) {
            b_2.a(mContext, "ADS_MATERIAL_LIST_ONCLICK_BAIDU");
        }


    };

    /**
     * Runs loadAd on every fetch, then returns the current ad, which may still be unloaded or
     * null; isLoaded tells whether a load has succeeded.
     */
    public DuNativeAd getNativeAd() {
        loadAd();
        return mNativeAd;
    }

    /**
     * Parses baiduId as a decimal int, for example "18041" gives 18041. Text StringUtil.isNotEmpty
     * rejects, text like "abc", or a number beyond int range makes valueOf throw or is skipped,
     * and defaultId is returned.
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
