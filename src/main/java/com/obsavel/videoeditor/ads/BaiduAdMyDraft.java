/*
 * Holds the DuNativeAd for drafts in the studio and works with BaiduAdMyVideo through flags on
 * MyStudioAdHandle. initAds resolves the unit id, builds the ad and calls loadAd. Every failure
 * marks mBaiduMyVideoDraft on the handle. The handle's initAd is called only when BaiduAdMyVideo
 * has already set mBaiduMyVideoError.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.a.b_2;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.StringUtil;

public class BaiduAdMyDraft {

    private static final String TAG = "MyStudioAd";

    private static BaiduAdMyDraft sBaiduAdExitHome;
    private Context mContext;
    private final int UNIT_ID_MAIN = 139112;
    /**
     * 0 is the unresolved sentinel. If baiduId is "0" it resolves back to 0, so the next initAds
     * resolves the id again.
     */
    public int mBaiduID = 0;

    private DuNativeAd mNativeAd;
    private boolean isLoaded = false;

    public static BaiduAdMyDraft getInstance() {
        if (sBaiduAdExitHome == null) {
            sBaiduAdExitHome = new BaiduAdMyDraft();
        }
        return sBaiduAdExitHome;
    }

    private BaiduAdMyDraft() {

    }

    public void initAds(Context context, String baiduId) {

        try {
            mContext = context;
            // Uses the same default UNIT_ID_MAIN as BaiduAdMyVideo, so with no usable baiduId both
            // holders request unit 139112.
            mBaiduID = mBaiduID == 0 ? getAdId(baiduId, UNIT_ID_MAIN) : mBaiduID;
            LogUtil.d(TAG, baiduId + "== baiduMaterial init = " + mBaiduID);
            mNativeAd = new DuNativeAd(context,
                    mBaiduID, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mNativeAd from initAds; before that it does nothing.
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

            // Set before the check below, so the handle sees the draft failure even when no
            // restart follows.
            MyStudioAdHandle.getInstance().mBaiduMyVideoDraft = true;

            LogUtil.d(TAG, "duNativeAds onAdError == " + adError.a());
            setIsLoaded(false);
            b_2.a(mContext, "ADS_STUDIO_BAIDU_LOAD_FAIL");
            // If the draft fails first, no restart happens here. The restart waits for
            // BaiduAdMyVideo, whose onError always calls initAd.
            if (MyStudioAdHandle.getInstance().mBaiduMyVideoError) {
                //初始化所有广告平台  重新拉去
                MyStudioAdHandle.getInstance().initAd();
            }
        }

        @Override
        public void onAdLoaded(DuNativeAd nativeAd) {
            setIsLoaded(true);
            LogUtil.d(TAG, "duNativeAds sucess Loaded");
            b_2.a(mContext, "ADS_STUDIO_BAIDU_LOAD_SUCCESS");
        }

        @Override
        public void onClick(DuNativeAd ad) {
            // Each click sends two keys: a shared studio key and a Baidu-specific one.
            b_2.a(mContext, "ADS_STUDIO_CLICK");
            b_2.a(mContext, "ADS_STUDIO_BAIDU_CLICK");
        }


    };

    /**
     * Returns the ad as is, with no reload; it is null before initAds succeeds.
     */
    public DuNativeAd getNativeAd() {
        return mNativeAd;
    }

    /**
     * Falls back to defaultId for input that StringUtil.isNotEmpty rejects and for text that
     * Integer.valueOf cannot parse.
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
