/*
 * Keeps one shared queue of Facebook native ads for the home pop-up, loaded in batches of up to
 * five through a single NativeAdsManager. initNativeAd always uses the fixed placement, creates
 * the manager on its first call and starts a load on every call. onAdsLoaded appends each unique
 * ad to the deque and marks the instance loaded. getNextNativeAd returns ads oldest first and asks
 * for a new batch either when it takes the last ad or when it finds the queue empty with no load
 * in flight, clearing isLoaded while that batch is pending.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

public class FaceBookNativeAdPopHome implements NativeAdsManager.Listener {
    public NativeAd ad;
    public Material material;
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_POP_HOME";//facebook广告
    private final int AD_NUMBER = 5;
    public String mPalcementId ="";
    private boolean isLoaded;
    private static final String TAG = "FaceBookNativeAdPopHome";
    private Context mContext;
    private Deque<NativeAd> mNativeAds;
    private static FaceBookNativeAdPopHome mFaceBookNativeAd;
    /**
     * Starts true, so calling getNextNativeAd on an empty queue before the first result does not
     * request a second load.
     */
    private boolean isLoading = true;
    private NativeAdsManager listNativeAdsManager = null;
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();
    public FaceBookNativeAdPopHome() {
        mNativeAds = new ArrayDeque<NativeAd>();
    }

    public static FaceBookNativeAdPopHome getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdPopHome();
        }
        return mFaceBookNativeAd;
    }

    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }


    public int getCount() {
        return mNativeAds.size();
    }

    /**
     * 初始化广告，获取广告
     */
    public void initNativeAd(Context context) {
        mContext = context;

        LogUtil.log(TAG,"FaceBookNativeAdPopHome.initNativeAd mPlacementId:"+PLACEMENT_ID_NORMAL);
        // The id is always the fixed constant here; there is no server or version override.
        mPalcementId = PLACEMENT_ID_NORMAL;
        // The manager is created once, but each call still sets the listener and starts another
        // load.
        if (listNativeAdsManager == null) {
            listNativeAdsManager = new NativeAdsManager(mContext, mPalcementId, AD_NUMBER);
        }
        listNativeAdsManager.setListener(this);

        listNativeAdsManager.loadAds();


    }

    @Override
    public void onAdsLoaded() {
        isLoading = false;
        setLoaded(true);
        int count = listNativeAdsManager.getUniqueNativeAdCount();
        LogUtil.log(TAG,"FaceBookNativeAdPopHome.onAdsLoaded ad number:"+count);
        // Every unique ad in the batch is appended behind any ads still queued.
        for (int i = 0; i < count; i++) {
            NativeAd ad = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(ad);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        // Errors only clear material and state and log; isLoading becomes false, so the next
        // empty-queue getNextNativeAd retries.
        material = null;
        isLoading = false;
        setLoaded(false);
        LogUtil.log(TAG,"FaceBookNativeAdPopHome.onAdError errorCode:"+adError.getErrorCode()+" errorMsg:"+adError.getErrorMessage());

    }

    /**
     * 是否已经加载完成
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setLoaded(boolean b) {
        isLoaded = b;
    }

    /**
     * 获取下一个广告，该获取方式轮询方式
     */
    public NativeAd getNextNativeAd() {
        LogUtil.log(TAG, "FaceBookNativeAdPopHome get next ad ==" + getCount());
        if (getCount() > 0) {
            if (ad != null) {
                ad.unregisterView();
                ad = null;
            }
            LogUtil.log(TAG, "FaceBookNativeAdPopHome get next ad sucess");
            ad = mNativeAds.pollFirst();
            // Taking the last ad starts the next batch and clears isLoaded until onAdsLoaded sets
            // it again.
            if (getCount() == 0) {
                if (listNativeAdsManager != null) {
                    LogUtil.log("FaceBookNativeAdPopHome", "face book get new 2");
                    listNativeAdsManager.setListener(this);
                    listNativeAdsManager.loadAds();
                    setLoaded(false);
                    this.isLoading = true;
                }
            }

            // The listener is attached so the ad has one, but none of its callbacks do anything.
            ad.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                }
            });
            return ad;
        } else {
            // The isLoading guard keeps repeated calls on an empty queue from stacking loads; e.g.
            // after an error it is false, so one reload starts and later calls wait.
            if (listNativeAdsManager != null && !this.isLoading) {
                LogUtil.log(TAG, "face book get another 2");
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds();
                setLoaded(false);
                this.isLoading = true;
            }

            return null;
        }
    }




}
