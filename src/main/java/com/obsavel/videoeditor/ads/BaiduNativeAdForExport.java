/*
 * Holds the DuNativeAd shown while a video exports, created eagerly when the class loads. initAds
 * resolves the unit id, builds the ad and calls loadAd. The listener keeps isLoaded in step and
 * reports to b_2.a. It also drives ExportingAdHandle: errors call its initAd, and a success sets
 * its isLoaded field to true. In debug mode, results after the first show a toast.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.umeng.a.b_2;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.StringUtil;

public class BaiduNativeAdForExport {

    private static final String TAG = "ShowAdExport";

    /**
     * Built when the class initialises, so getInstance needs no null check.
     */
    private static BaiduNativeAdForExport sBaiDuAds = new BaiduNativeAdForExport();
    private Context mContext;
    private DuNativeAd mNativeAd;
    private boolean isLoaded = false;
    private final int UNIT_ID_MAIN = 139114;
    /**
     * 0 means unresolved. An unusable baiduId gives UNIT_ID_MAIN, 139114, which later calls then
     * keep.
     */
    public int mBaiduID = 0;
    private int loadAdNumber = 0;

    public static BaiduNativeAdForExport getInstance() {
        return sBaiDuAds;
    }

    private BaiduNativeAdForExport() {

    }

    public void initAds(Context context, String baiduId) {

        try {
            mContext = context;
            mBaiduID = mBaiduID == 0 ? getAdId(baiduId, UNIT_ID_MAIN) : mBaiduID;
            // This holder logs nothing here. A failure is only printed in the catch, and the
            // earlier mNativeAd is kept.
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
                    ToastUtil.showToast("bd导出中：失败");
                }
            }
            // Counts every callback, success or failure, and never resets. From the second result
            // on, debug builds get a toast.
            loadAdNumber++;
            LogUtil.d(TAG, "baidu error===" + adError.a());
            setIsLoaded(false);
            b_2.a(mContext, "ADS_EXPORT_NATIVE_BAIDU_SHOW_FAILD", adError.a());
            // Only this callback calls the handle's initAd. It does not clear the handle's
            // isLoaded, which a success before may have set.
            ExportingAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdLoaded(DuNativeAd nativeAd) {

            if (loadAdNumber > 0) {
                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                    ToastUtil.showToast("bd导出中：成功");
                }
            }
            loadAdNumber++;
            LogUtil.d(TAG, "duNativeAd sucess");
            setIsLoaded(true);
            b_2.a(mContext, "ADS_EXPORT_NATIVE_BAIDU_SHOW_SUCCESS");
            // Copies success into the handle's own flag, next to this holder's isLoaded.
            ExportingAdHandle.getInstance().isLoaded = true;

        }

        @Override
        public void onClick(DuNativeAd ad) {
            b_2.a(mContext, "ADS_EXPORT_CLICK");
            b_2.a(mContext, "ADS_EXPORT_NATIVE_BAIDU_CLICK");
            // Besides the two event keys, a click also shows the background-export tip.
            ToastUtil.showToast(R.string.background_exporting_tips, 80, 5000);
        }


    };

    /**
     * Returns the ad without triggering a load; it is null until initAds succeeds.
     */
    public DuNativeAd getNativeAd() {
        return mNativeAd;
    }

    /**
     * For example, "139114" gives 139114. Empty text, non-numeric text or a number beyond int
     * range falls back to defaultId.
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
