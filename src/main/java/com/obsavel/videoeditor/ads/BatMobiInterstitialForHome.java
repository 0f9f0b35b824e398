/*
 * Loads one interstitial ad for the home placement and shows it on demand. initAds builds an
 * interstitial request and starts the load. On success the listener stores the returned
 * MntInterstitial and sets isLoaded. On error it clears isLoaded and calls
 * HomeInterstitialAdHandle.getInstance().initAd(). showInterstitialAd displays whatever
 * interstitial was last stored.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.widget.Toast;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntInterstitial;
import com.mnt.MntLib;
import com.umeng.a.b_2;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

public class BatMobiInterstitialForHome {
    /** Log tag */
    private static final String TAG = "ShowAdHome";

    /**
     * Placement ID used when initAds gets a null or empty adId.
     */
    public final static String ID_NORMAL = "BATMOBI_HOME_INTERSTITIAL_PLACEMENT_ID";
    /**
     * Set by the first initAds call; later calls keep it and ignore their adId.
     */
    public String mBatMobiID = "";
    private MntBuild.Builder mBatMobiBuilder;
    private int ad_number = 0;
    public MntInterstitial mBatNativeAd;
    private Ad mAd;
    private Context mContext;
    private boolean isLoaded = false;

    /** 单例 */
    private static BatMobiInterstitialForHome mBatMobiAdMaterialList = null;

    /**
     * 获取ads实例
     */
    public static BatMobiInterstitialForHome getInstance() {
        // Created on first use; all callers share this instance.
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiInterstitialForHome();
        }
        return mBatMobiAdMaterialList;
    }

    /**
     * 初始化ads，预加载物料
     *
     * @param context
     * @param adId AD ID
     */
    public void initAds(final Context context, String adId) {
        try {
            mContext = context;

            LogUtil.log("video_show_ad_log", "batMobi主界面广告初始化并加载物料");
            mBatMobiID = mBatMobiID.equals("") ? getAdId(adId, ID_NORMAL) : mBatMobiID;
            LogUtil.d(TAG, adId + "== BatMobi init = " + mBatMobiID);

            mBatMobiBuilder = new MntBuild.Builder(context, "" + mBatMobiID, MntAdType.INTERSTITIAL.getType(), new IAdListener() {
                @Override
                public void onAdShowed() {
                }

                @Override
                public void onAdLoadFinish(Object loader) {

                    // Results that are not an MntInterstitial are ignored. Unlike the native
                    // loaders there is no result counter, so the debug toast appears on every
                    // successful load.
                    if (loader != null && loader instanceof MntInterstitial) {
                        mBatNativeAd = (MntInterstitial) loader;

                        if (Tools.isDebugMode(mContext)) {
                            ToastUtil.showToast("BatMobi插屏广告加载成功--AdId=" + mBatMobiID, Toast.LENGTH_LONG);
                        }
                        b_2.a(mContext, "ADS_SCREEN_BATMOBI_SHOW_SUCCESS");
                        setIsLoaded(true);
                        LogUtil.log(TAG, "batMobi主界面广告加载成功");
                    }
                }

                @Override
                public void onAdError(AdError error) {

                    // With no counter, every error clears the flag and calls the handle's initAd.
                    setIsLoaded(false);
                    LogUtil.log(TAG, "batMobi主界面广告加载失败==" + error.getMsg());
                    LogUtil.d(TAG, "BatMobi onAdError:" + error.getMsg());
                    b_2.a(mContext, "ADS_SCREEN_BATMOBI_SHOW_FAILD");
                    HomeInterstitialAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdClosed() {
                    b_2.a(mContext, "ADS_SCREEN_CLOSE_SUCCESS");
                }

                @Override
                public void onAdClicked() {
                    b_2.a(mContext, "ADS_SCREEN_CLICK");
                    LogUtil.log("video_show_ad_log", "batMobi导出结果页广告点击");
                    b_2.a(mContext, "ADS_SCREEN_BATMOBI_CLICK");
                }

            }).setAdsNum(10).setCreatives(Ad.AD_CREATIVE_SIZE_320X200);

            // Starts the load, and the listener reports the outcome; any setup exception is
            // printed and swallowed.
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示已加载的插屏广告
     */
    public void showInterstitialAd() {

        // Does nothing before a successful load. It does not check isLoaded and leaves it
        // unchanged, and the application flag is set only when show() was actually called.
        if (mBatNativeAd != null) {
            mBatNativeAd.show();
            VideoEditorApplication.isInterstitialAdShown = true;

        }

    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * adId为空时返回defaultId
     */
    private String getAdId(String adId, String defaultId) {
        // Null and "" both fall back to defaultId.
        if (adId == null || adId.equals("")) {
            return defaultId;
        } else {
            return adId;
        }
    }

}
