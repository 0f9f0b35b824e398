/*
 * Keeps one shared batch of native ads for the my-studio placement. initAds builds a request for
 * up to 10 native ads at size 320x200 and starts the load. On success the listener stores the
 * returned MntNative, sets ad_number to the batch size and sets isLoaded. getNextNativeAd then
 * hands the ads out one at a time in list order, and requests a new batch from the same MntNative
 * when the count reaches zero. An error or an empty batch clears isLoaded and calls
 * MyStudioAdHandle.getInstance().initAd().
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;
import com.umeng.a.b_2;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ExportUtil;

public class BatMobiForMyVideo {
    /** Log tag */
    private static final String TAG = "ShowAdMyStudio";

    /**
     * Placement ID used when initAds gets a null or empty adId.
     */
    public static final String ID_NORMAL = "BATMOBI_MY_VIDEO_PLACEMENT_ID";
    /**
     * Empty until the first initAds call; once set, later initAds calls keep it and ignore their
     * adId argument.
     */
    public String mBatMobiID = "";
    private MntBuild.Builder mBatMobiBuilder;
    // 计数用于排次序
    public int ad_number = 0;
    /**
     * Counts load results, successes and errors alike; the debug toast is skipped while it is
     * zero, so the first result never shows one.
     */
    private int loadAdNumber = 0;
    /**
     * Set only by the listener, so it stays null until a load succeeds; getNextNativeAd reads ads
     * from it and also uses it to request the next batch.
     */
    public MntNative mBatNativeAd;
    private Ad mAd;
    private Context mContext;
    private boolean isLoaded = false;

    /** 单例 */
    private static BatMobiForMyVideo mBatMobiAdMaterialList = null;

    /**
     * 获取ads实例
     */
    public static BatMobiForMyVideo getInstance() {
        // Created on the first call; every caller then shares this instance and its counters.
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiForMyVideo();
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
            LogUtil.log("video_show_ad_log", "batMobi导出结果页广告初始化并加载物料");
            // Example: a first call with adId "" resolves to ID_NORMAL, and a later call with "x"
            // still keeps ID_NORMAL because mBatMobiID is no longer empty.
            mBatMobiID = mBatMobiID.equals("") ? getAdId(adId, ID_NORMAL) : mBatMobiID;
            LogUtil.d(TAG, adId + "== BatMobi init = " + mBatMobiID);

            mBatMobiBuilder = new MntBuild.Builder(context, "" + mBatMobiID, MntAdType.NATIVE.getType(), new IAdListener() {
                @Override
                public void onAdShowed() {
                }

                @Override
                public void onAdLoadFinish(Object loader) {

                    // A result that is not an MntNative changes no state.
                    if (loader != null && loader instanceof MntNative) {
                        mBatNativeAd = (MntNative) loader;
                        if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                            if (loadAdNumber > 0) {
                                if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                                    ToastUtil.showToast("bm工作室：成功");
                                }
                            }
                            loadAdNumber++;
                            // Resets the countdown to the full batch, for example 10, so
                            // getNextNativeAd starts again at index 0.
                            ad_number = mBatNativeAd.getAds().size();
                            setIsLoaded(true);
                            LogUtil.d(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                            LogUtil.log("video_show_ad_log", "batMobi导出结果页广告加载成功");
                            b_2.a(mContext, "ADS_STUDIO_BATMOBI_LOAD_SUCCESS");
                        } else {
                            // An empty batch is handled like an error: isLoaded is cleared and the
                            // handle's initAd is called.
                            setIsLoaded(false);
                            LogUtil.log("video_show_ad_log", "batMobi导出结果页获取的物料为零");
                            LogUtil.d(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                            MyStudioAdHandle.getInstance().initAd();
                            b_2.a(mContext, "ADS_STUDIO_BATMOBI_LOAD_FAIL");
                        }

                    }
                }

                @Override
                public void onAdError(AdError error) {
                    if (loadAdNumber > 0) {
                        if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                            ToastUtil.showToast("bm工作室：失败");
                        }
                    }
                    loadAdNumber++;
                    setIsLoaded(false);
                    LogUtil.log("video_show_ad_log", "batMobi导出结果页广告加载失败==" + error.getMsg());
                    LogUtil.d(TAG, "BatMobi onAdError:" + error.getMsg());
                    b_2.a(mContext, "ADS_STUDIO_BATMOBI_LOAD_FAIL");
                    MyStudioAdHandle.getInstance().initAd();
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked() {
                    b_2.a(mContext, "ADS_STUDIO_CLICK");
                    LogUtil.log("video_show_ad_log", "batMobi导出结果页广告点击");
                    b_2.a(mContext, "ADS_STUDIO_BATMOBI_CLICK", ExportUtil.getEventLabel());
                }

            }).setAdsNum(10).setCreatives(Ad.AD_CREATIVE_SIZE_320X200);

            // Starts the first load, whose result arrives only through the listener above; any
            // exception during setup is printed and swallowed, so initAds never throws.
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取物料广告对象，物料用完时重新加载
     *
     * @return Ad对象，无可用物料时为null
     */
    public Ad getNextNativeAd() {
        Ad adData = null;
        if (ad_number > 0) {
            // Decrementing first makes the index walk forward: with 10 ads, ad_number 10 becomes 9
            // and gives index 0, the next call gives index 1, and the tenth call gives index 9
            // with ad_number 0.
            ad_number--;
            if (mAd != null) {
                mAd = null;
            }
            if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                mAd = mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                adData = mAd;
                // The batch is used up, so a new one is requested at once; until the listener
                // fires again, isLoaded stays false and further calls return null.
                if (ad_number == 0) {
                    setIsLoaded(false);
                    if (mBatNativeAd != null) {
                        mBatNativeAd.load(mBatMobiBuilder.build());
                    }
                }
            } else {
                if (mBatNativeAd != null) {
                    mBatNativeAd.load(mBatMobiBuilder.build());
                    setIsLoaded(false);
                }
            }
        } else {
            // No ads left: returns null and requests a batch only if one was loaded before, since
            // mBatNativeAd is still null before the first success.
            if (mBatNativeAd != null) {
                mBatNativeAd.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
        }
        return adData;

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
        // Both null and "" count as empty.
        if (adId == null || adId.equals("")) {
            return defaultId;
        } else {
            return adId;
        }
    }

}
