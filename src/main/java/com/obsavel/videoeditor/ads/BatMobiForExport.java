/*
 * Loads a batch of up to ten native ads to show while a video exports, and hands them out one at a
 * time. initAds settles the unit id, keeps the builder and starts a load. On success, the listener
 * stores the batch, sets ad_number and marks both this object and ExportingAdHandle as loaded. On
 * an empty batch or an error, it clears isLoaded and calls initAd on the exporting ad handle.
 * getNextNativeAd walks the batch in order and reloads with the kept builder once it is used up.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.view.Gravity;

import com.mnt.Ad;
import com.mnt.AdError;
import com.mnt.IAdListener;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mnt.MntNative;
import com.umeng.a.b_2;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ExportUtil;

public class BatMobiForExport {

    public static final String ID_NORMAL = "11658_92404";
    /**
     * Created lazily on the first getInstance call.
     */
    private static BatMobiForExport mBatMobiAdMaterialList;
    private Context mContext;
    /**
     * Set only on the first initAds call; later ids are ignored.
     */
    public String mBatMobiID = "";
    public MntNative mBatNativeAd;
    private Ad mAd;
    private boolean isLoaded = false;
    /**
     * Ads in the current batch not yet handed out; set on load and lowered by getNextNativeAd.
     */
    public int ad_number = 0;

    private static final String TAG = "ShowAdExport";
    private MntBuild.Builder mBatMobiBuilder;
    /**
     * Counts finished loads of either outcome; the debug toast is skipped for the first one.
     */
    private int loadAdNumber = 0;

    public static BatMobiForExport getInstance() {
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiForExport();
        }
        return mBatMobiAdMaterialList;
    }

    public void initAds(Context context, String id) {
        try {
            mContext = context;
            LogUtil.print("video_show_ad_log", "batMobi导出结果页广告初始化并加载物料");
            if (mBatMobiID.equals("")) {
                mBatMobiID = getAdId(id, ID_NORMAL);
            }
            LogUtil.d(TAG, id + "== BatMobi init = " + mBatMobiID);
            // The builder is kept so later reloads reuse the same id, ad count and creative size.
            mBatMobiBuilder = new MntBuild.Builder(context, "" + mBatMobiID, MntAdType.NATIVE.getType(), mBatMobiInterstitialListener).setAdsNum(10).setCreatives(Ad.AD_CREATIVE_SIZE_320X200);
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private IAdListener mBatMobiInterstitialListener = new IAdListener() {
        @Override
        public void onAdLoadFinish(Object o) {
            // A null or non-MntNative result is ignored and leaves the current state as it is.
            if (o != null && o instanceof MntNative) {
                mBatNativeAd = (MntNative) o;
                if (mBatNativeAd == null || mBatNativeAd.getAds().size() <= 0) {
                    // failed
                    setIsLoaded(false);
                    LogUtil.print("video_show_ad_log", "batMobi导出结果页获取的物料为零");
                    LogUtil.d(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                    ExportingAdHandle.getInstance().initAd();
                    b_2.a(mContext, "ADS_EXPORT_NATIVE_BATMOBI_SHOW_FAILD");
                } else {

                    if (loadAdNumber > 0) {
                        if (Tools.isDebugEnabled(VideoEditorApplication.getInstance())) {
                            ToastUtil.show("bm导出中：成功");
                        }
                    }
                    loadAdNumber++;

                    // Resets the hand-out counter to the new batch size, so the walk starts again
                    // at index 0.
                    ad_number = mBatNativeAd.getAds().size();

                    setIsLoaded(true);
                    LogUtil.d(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                    LogUtil.print(TAG, "batMobi正在导出广告加载成功");
                    b_2.a(mContext, "ADS_EXPORT_NATIVE_BATMOBI_SHOW_SUCCESS", ExportUtil.getExportLabel());
                    // Sets the handle's own flag directly, alongside this object's isLoaded.
                    ExportingAdHandle.getInstance().isLoaded = true;

                }
            }
        }

        @Override
        public void onAdError(AdError adError) {
            if (loadAdNumber > 0) {
                if (Tools.isDebugEnabled(VideoEditorApplication.getInstance())) {
                    ToastUtil.show("bm导出中：失败");
                }
            }
            loadAdNumber++;


            setIsLoaded(false);
            LogUtil.print("video_show_ad_log", "batMobi导出结果页广告加载失败==" + adError.getMsg());
            LogUtil.d(TAG, "BatMobi onAdError:" + adError.getMsg());
            // The event value joins the error message and the export label, for example
            // "timeout=(label)".
            b_2.a(mContext, "ADS_EXPORT_NATIVE_BATMOBI_SHOW_FAILD", adError.getMsg() + "=(" + ExportUtil.getExportLabel() + ")");
            ExportingAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdShowed() {

        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdClicked() {
            b_2.a(mContext, "ADS_EXPORT_CLICK");
            LogUtil.print("video_show_ad_log", "batMobi导出结果页广告点击");
            b_2.a(mContext, "ADS_EXPORT_NATIVE_BATMOBI_CLICK", ExportUtil.getExportLabel());
            // Besides the two events, a click shows the background-exporting tip at the bottom of
            // the screen.
            ToastUtil.showWithGravity(R.string.background_exporting_tips, Gravity.BOTTOM, 5000);
        }

    };

    /**
     * Expects initAds to have run first. After the decrement, the index is size - ad_number - 1:
     * with 2 ads, the first call returns index 0 and the second returns index 1, then clears
     * isLoaded and requests a new batch.
     */
    public Ad getNextNativeAd() {
        Ad nextAd = null;
        if (ad_number > 0) {
            ad_number--;
            if (mAd != null) {
                mAd = null;
            }
            if (mBatNativeAd != null && mBatNativeAd.getAds().size() > 0) {
                mAd = (Ad) mBatNativeAd.getAds().get(mBatNativeAd.getAds().size() - ad_number - 1);
                nextAd = mAd;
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
            if (mBatNativeAd != null) {
                mBatNativeAd.load(mBatMobiBuilder.build());
                setIsLoaded(false);
            }
        }
        return nextAd;
    }



    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }


    /**
     * A null or empty id falls back to ID_NORMAL; otherwise the given id is returned unchanged.
     */
    private String getAdId(String id,
                           String UNIT_ID_MAIN) {
        if (id == null || id.equals("")) {
            return UNIT_ID_MAIN;
        }
        return id;
    }
}
