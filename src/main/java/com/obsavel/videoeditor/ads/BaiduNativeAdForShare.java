/*
 * Keeps one shared native-ad object for the share result screen. initAds stores the context,
 * settles the unit id, builds the ad object and starts a load. The callbacks in mListener record
 * the outcome in isLoaded, which callers read along with getNativeAd. On a load error, the
 * callback also calls initAd on the share ad handle.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.duapps.ad.a_2;
import com.duapps.ad.c_2;
import com.umeng.a.b_2;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.StringUtil;

/**
 * 适配百度
 */
public class BaiduNativeAdForShare {
    private Context mContext = null;
    private boolean isLoaded = false;
    // 百度广告
    private com.duapps.ad.e mNativeAd;
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object; the
     * private constructor stops any other copy being made.
     */
    private static BaiduNativeAdForShare sBaiDuAds = new BaiduNativeAdForShare();
    private static final String TAG = "ShowAdShare";
    private final int UNIT_ID_MAIN = 21709;
    //百度广告ID
    public int mBaiduID = 0;

    private BaiduNativeAdForShare() {
    }

    public static BaiduNativeAdForShare getInstance() {
        return sBaiDuAds;
    }

    public void initAds(Context mContext, String id) {
        try {
            this.mContext = mContext;
            // 百度广告
            mBaiduID = mBaiduID == 0 ? getAdId(id, UNIT_ID_MAIN) : mBaiduID;
            LogUtil.d(TAG, "baidu initAds id" + mBaiduID);
            // Each call replaces the previous ad object, and loadAd then attaches mListener to the
            // new one.
            mNativeAd = new com.duapps.ad.e(mContext, mBaiduID, 1);
            mNativeAd.a();
            loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        // Does nothing until initAds has built the ad object.
        if (mNativeAd != null) {
            mNativeAd.a(mListener);
            mNativeAd.d();
        }
    }

    /**
     * Counts finished loads, whether they succeed or fail. The debug toast is skipped for the
     * first result and shown from the second one on.
     */
    private int loadAdNumber = 0;
    // 百度广告
    c_2 mListener = new c_2() {

        @Override
        public void onAdLoaded(com.duapps.ad.e arg0) {
            if (loadAdNumber > 0) {
                if (Tools.isDebugEnabled(VideoEditorApplication.getInstance())) {
                    ToastUtil.show("bd分享结果页：成功");
                }
            }
            loadAdNumber++;
            LogUtil.d(TAG, "duNativeAd sucess");
            setIsLoaded(true);
            b_2.a(mContext, "ADS_FINISH_NATIVE_BAIDU_SHOW_SUCCESS");
        }

        //错误
        @Override
        public void onError(com.duapps.ad.e arg0, a_2 arg1) {
            if (loadAdNumber > 0) {
                if (Tools.isDebugEnabled(VideoEditorApplication.getInstance())) {
                    ToastUtil.show("bd分享结果页：失败");
                }
            }
            loadAdNumber++;
            LogUtil.d(TAG, "baidu error");
            // Clears the flag before initAd runs on the share ad handle.
            setIsLoaded(false);
            b_2.a(mContext, "ADS_FINISH_NATIVE_BAIDU_SHOW_FAILD", arg1.a());
            ShareAdHandle.getInstance().initAd();
        }

        //点击
        @Override
        public void onClick(com.duapps.ad.e arg0) {
            b_2.a(mContext, "ADS_SHARE_CLICK");
            b_2.a(mContext, "ADS_FINISH_NATIVE_BAIDU_CLICK");
        }
    };

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public com.duapps.ad.e getNativeAd() {
        return mNativeAd;
    }

    /**
     * Returns the parsed id only when StringUtil.isNumeric accepts the string. "12345" gives
     * 12345. "abc", or a numeric string too large for an int (Integer.valueOf throws and the catch
     * swallows it), gives the fallback 21709.
     */
    private int getAdId(String id, int UNIT_ID_MAIN) {
        try {
            if (StringUtil.isNumeric(id)) {
                return Integer.valueOf(id);
            }
        } catch (Exception e) {
        }
        return UNIT_ID_MAIN;
    }
}
