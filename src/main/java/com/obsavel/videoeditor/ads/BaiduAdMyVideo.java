/*
 * Holds the studio video DuNativeAd and drives MyStudioAdHandle when it fails. initAds picks the
 * unit id, builds the ad and calls loadAd. The listener updates isLoaded and counts callbacks in
 * loadAdNumber, and in debug mode it shows a toast for every result after the first. Each error
 * sets mBaiduMyVideoError on the handle, which BaiduAdMyDraft reads, and always calls the handle's
 * initAd.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.a.b_2;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.StringUtil;

public class BaiduAdMyVideo {

    private static final String TAG = "ShowAdMyStudio";

    private static BaiduAdMyVideo sBaiduAdExitHome;
    private Context mContext;
    private final int UNIT_ID_MAIN = 139112;
    /**
     * Unresolved while 0. A baiduId of "0" leaves it at 0, so the next initAds resolves it again.
     */
    public int mBaiduID = 0;
    private DuNativeAd mNativeAd;
    private boolean isLoaded = false;
    /**
     * Counts both error and success callbacks and is never reset, so it only grows.
     */
    private int loadAdNumber = 0;

    public static BaiduAdMyVideo getInstance() {
        if (sBaiduAdExitHome == null) {
            sBaiduAdExitHome = new BaiduAdMyVideo();
        }
        return sBaiduAdExitHome;
    }

    private BaiduAdMyVideo() {
    }

    public void initAds(Context context, String baiduId) {

        try {


            mContext = context;
            // With an empty or non-numeric baiduId this becomes UNIT_ID_MAIN, 139112.
            mBaiduID = mBaiduID == 0 ? getAdId(baiduId, UNIT_ID_MAIN) : mBaiduID;
            LogUtil.d(TAG, baiduId + "== baiduMaterial init = " + mBaiduID);
            // Replaces any earlier ad. An exception is printed and the object keeps its previous
            // mNativeAd.
            mNativeAd = new DuNativeAd(context,
                    mBaiduID, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

            // Diagnostic toast for reloads after the first result
            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast("bd工作室：失败");
                }
            }
            // Worked order: the first error finds 0, shows no toast and makes it 1; a later
            // success finds 1, may toast, and makes it 2.
            loadAdNumber++;

            LogUtil.d(TAG, "duNativeAds onAdError == " + adError.a());
            setIsLoaded(false);
            // Set before initAds runs, so a draft failure that comes later will also call the
            // handle's initAd.
            MyStudioAdHandle.getInstance().mBaiduMyVideoError = true;
            b_2.a(mContext, "ADS_STUDIO_BAIDU_LOAD_FAIL");
            //初始化所有广告平台  重新拉去
            MyStudioAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(DuNativeAd nativeAd) {

            // Same rule as for errors: nothing is shown on the first callback, only from the
            // second onward and only in debug mode.
            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast("bd工作室：成功");
                }
            }
            loadAdNumber++;

            setIsLoaded(true);
            LogUtil.d(TAG, "duNativeAds sucess Loaded");
            b_2.a(mContext, "ADS_STUDIO_BAIDU_LOAD_SUCCESS");
        }

        @Override
        public void onClick(DuNativeAd ad) {
            b_2.a(mContext, "ADS_STUDIO_CLICK");
            b_2.a(mContext, "ADS_STUDIO_BAIDU_CLICK");
        }


    };

    /**
     * Returns without loading; it is null until initAds succeeds.
     */
    public DuNativeAd getNativeAd() {
        return mNativeAd;
    }

    /**
     * Gives the parsed id when baiduId is a valid int string. Empty, non-numeric or out-of-range
     * text gives defaultId.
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
