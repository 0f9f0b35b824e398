/*
 * Loads a batch of up to ten native ads for the exit screen and hands them out one at a time.
 * initAds settles the unit id, keeps the builder and starts a load. The listener stores a returned
 * batch, sets ad_number to its size and sets isLoaded. On an empty batch or an error, it clears
 * isLoaded and calls initAd on the exit ad handle. getNextNativeAd walks the batch from first to
 * last, then asks for a new batch using the kept builder.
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
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

public class BatMobiForExitHome {
    public static final String ID_NORMAL = "11658_51552";
    /**
     * Created lazily on the first getInstance call.
     */
    private static BatMobiForExitHome mBatMobiAdMaterialList;

    private Context mContext;
    /**
     * Empty until initAds first runs; after that, later ids passed to initAds are ignored.
     */
    public String mBatMobiID = "";
    /**
     * Holds the most recent batch delivered to the listener.
     */
    public MntNative mBatNativeAd;
    private Ad mAd;
    private boolean isLoaded = false;
    /**
     * Number of ads in the current batch not yet handed out. It is set to the batch size on load
     * and lowered by one on each getNextNativeAd call.
     */
    public int ad_number = 0;

    private boolean isShow = false;
    private static final String TAG = "ShowAdExit";
    private MntBuild.Builder mBatMobiBuilder;

    /**
     * Counts finished loads of either outcome, so the debug toast appears only from the second
     * result on.
     */
    private int loadAdNumber = 0;

    public static BatMobiForExitHome getInstance() {
        if (mBatMobiAdMaterialList == null) {
            mBatMobiAdMaterialList = new BatMobiForExitHome();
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
            // The builder is kept so getNextNativeAd can request another batch with the same id,
            // count and creative size.
            mBatMobiBuilder = new MntBuild.Builder(context, "" + mBatMobiID, MntAdType.NATIVE.getType(), mBatMobiInterstitialListener).setAdsNum(10).setCreatives(Ad.AD_CREATIVE_SIZE_320X200);
            MntLib.load(mBatMobiBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private IAdListener mBatMobiInterstitialListener = new IAdListener() {
        @Override
        public void onAdLoadFinish(Object o) {
            // A null result or one that is not an MntNative is ignored, which leaves isLoaded,
            // ad_number and the stored batch unchanged.
            if (o != null && o instanceof MntNative) {
                mBatNativeAd = (MntNative) o;
                if (mBatNativeAd == null || mBatNativeAd.getAds().size() <= 0) {
                    // failed
                    setIsLoaded(false);
                    LogUtil.print("video_show_ad_log", "batMobi导出结果页获取的物料为零");
                    LogUtil.d(TAG, "BatMobi onAdLoadFinish:mBatNativeAd为空或为0");
                    ExitAdHandle.getInstance().initAd();
                    b_2.a(mContext, "ADS_EXIT_BATMOBI_LOAD_FAIL");
                } else {
                    if (loadAdNumber > 0) {
                        if (Tools.isDebugEnabled(VideoEditorApplication.getInstance())) {
                            ToastUtil.show("bm退出广告：失败");
                        }
                    }
                    loadAdNumber++;
                    // Resets the hand-out counter, so any ads left from the previous batch are
                    // dropped.
                    ad_number = mBatNativeAd.getAds().size();
                    setIsLoaded(true);
                    LogUtil.d(TAG, "BatMobi onAdLoadFinish:" + mBatNativeAd.getAds().size());
                    LogUtil.print(TAG, "batMobi退出广告加载成功");
                    b_2.a(mContext, "ADS_EXIT_BATMOBI_LOAD_SUCCESS");
                }
            }
        }

        @Override
        public void onAdError(AdError adError) {
            if (loadAdNumber > 0) {
                if (Tools.isDebugEnabled(VideoEditorApplication.getInstance())) {
                    ToastUtil.show("bm退出广告：失败");
                }
            }
            loadAdNumber++;
            setIsLoaded(false);
            LogUtil.print("video_show_ad_log", "batMobi导出结果页广告加载失败==" + adError.getMsg());
            LogUtil.d(TAG, "BatMobi onAdError:" + adError.getMsg());
            b_2.a(mContext, "ADS_EXIT_BATMOBI_LOAD_FAIL");
            ExitAdHandle.getInstance().initAd();
        }

        @Override
        public void onAdShowed() {

        }

        @Override
        public void onAdClosed() {
        }

        //点击
        @Override
        public void onAdClicked() {
            LogUtil.print("video_show_ad_log", "batMobi导出结果页广告点击");
            b_2.a(mContext, "ADS_EXIT_CLICK");
            b_2.a(mContext, "ADS_EXIT_BATMOBI_CLICK");
        }

    };

    /**
     * Expects initAds to have run so the builder exists. After the decrement, the index is size -
     * ad_number - 1, which walks the batch in order. For a batch of 3: ad_number 3 becomes 2 and
     * gives index 0, then 1 gives index 1, then 0 gives index 2. That last step also clears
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
     * A null or empty id falls back to ID_NORMAL; any other string is used as given.
     */
    private String getAdId(String id,
                           String UNIT_ID_MAIN) {
        if (id == null || id.equals("")) {
            return UNIT_ID_MAIN;
        }
        return id;
    }
}
