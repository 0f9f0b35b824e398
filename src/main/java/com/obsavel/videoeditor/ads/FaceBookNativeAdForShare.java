/*
 * Keeps one shared queue of Facebook native ads for the share result page, fetched in batches of
 * up to two through a single NativeAdsManager. initNativeAd must run first: it fixes the placement
 * id, creates the manager and starts a load. onAdsLoaded moves every unique ad into the deque and
 * asks Universal Image Loader for each cover image; finished bitmaps are kept by URL for callers
 * of getAdsBitmap. getNextNativeAd hands ads out oldest first and requests a new batch when it
 * takes the last one. A failed load clears material and passes control to ShareAdHandle.initAd.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ShareAdHandle;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

/**
 * The shared instance comes from getInstace, but the constructor is public, so any other instance
 * would keep its own separate queue and manager.
 */
public class FaceBookNativeAdForShare implements NativeAdsManager.Listener {
    /**
     * The ad most recently returned by getNextNativeAd; it is unregistered from its view before
     * the next one takes its place.
     */
    public NativeAd ad;
    public Material material;
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_SHARE";//facebook广告
    private final int AD_NUMBER = 2;
    /**
     * Filled only while empty, so the first resolved id sticks and later facebookAdId values are
     * ignored.
     */
    public String mPalcementId ="";

    private boolean isLoaded;

    private static final String TAG = "ShowAdShare";
    private Context mContext;
    private Deque<NativeAd> mNativeAds;
    private static FaceBookNativeAdForShare mFaceBookNativeAd;

    private boolean isLoading = true;

    /**
     * Counts finished load attempts, successes and errors alike; the debug toasts read it before
     * incrementing, so the very first result never shows one.
     */
    private int loadAdNumber = 0;

    private NativeAdsManager listNativeAdsManager = null;

    /**
     * Cover bitmaps keyed by image URL; this class adds entries and never removes them.
     */
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();

    private SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            LogUtil.log("ADSShare", " facebook ads fail" + failReason);
            // Requests the same URL again with the same target size and this same listener.
            ImageLoader.getInstance().loadImage(imageUri, mImageSize, mImageLoadingListener);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only a non-null bitmap is stored under its URL.
            if (loadedImage != null) {
                mAdsBitmap.put(imageUri, loadedImage);
                LogUtil.log("ADSShare", " facebook ads size" + mAdsBitmap.size());
            }
        }
    };

    /**
     * Set in initNativeAd to the screen width by half that width, e.g. 1080 px wide gives
     * 1080x540.
     */
    private ImageSize mImageSize;

    public FaceBookNativeAdForShare() {
        mNativeAds = new ArrayDeque<NativeAd>();
    }

    public static FaceBookNativeAdForShare getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForShare();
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
     * Prefers the server-supplied id: null or empty adServerId falls back to adId, so (null, X)
     * gives X and (S, X) gives S.
     */
    private String getAdId(String adServerId, String adId) {
        String r = adId;
        if (adServerId == null || adServerId.equals("")) {
            r = adId;
        } else {
            r = adServerId;
        }
        return r;
    }

    /**
     * 初始化广告，获取广告
     */
    public void initNativeAd(Context context,int palcement_id_version,String facebookAdId) {
        // Once a manager exists the call returns at once, so repeat calls start no extra load;
        // palcement_id_version is only logged.
        if (listNativeAdsManager != null) {
            return;
        }
        LogUtil.log("ADSShare","FaceBookNativeAdForShare.initNativeAd palcement_id_version:"+palcement_id_version);

        mContext = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mImageSize = new ImageSize(dm.widthPixels, dm.widthPixels / 2);

        LogUtil.log("ADSShare","FaceBookNativeAdForShare.initNativeAd mPlacementId:"+PLACEMENT_ID_NORMAL);
        if(mPalcementId.equals("")) {
            mPalcementId = getAdId(facebookAdId, PLACEMENT_ID_NORMAL);
        }
        if (listNativeAdsManager == null) {
            // Asks for up to AD_NUMBER, here 2, ads per batch.
            listNativeAdsManager = new NativeAdsManager(mContext, mPalcementId, AD_NUMBER);
        }
        listNativeAdsManager.setListener(this);
        listNativeAdsManager.loadAds();
    }

    @Override
    public void onAdsLoaded() {

        // In debug mode a toast reports reloads only, because loadAdNumber is still 0 when the
        // first result arrives.
        if (loadAdNumber>0 &&  Tools.isDebugMode(VideoEditorApplication.getInstance()))
        {
            ToastUtil.show("fb分享结果页：成功");
        }
        loadAdNumber++;

        isLoading = false;
        // The unique count bounds the loop, so nextNativeAd is called once per distinct ad in the
        // batch.
        int count = listNativeAdsManager.getUniqueNativeAdCount();
        LogUtil.log("ADSShare","FaceBookNativeAdForShare.onAdsLoaded ad number:"+count);
        setIsLoaded(true);
        for (int i = 0; i < count; i++) {
            NativeAd ad = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(ad);
            // Preloads each cover image at mImageSize so it can later be read from getAdsBitmap.
            ImageLoader.getInstance().loadImage(ad.getInternalNativeAd().getAdCoverImage().getUrl(),
                    mImageSize, mImageLoadingListener);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        if (loadAdNumber>0 &&  Tools.isDebugMode(VideoEditorApplication.getInstance()))
        {
            ToastUtil.show("fb分享结果页：失败");
        }
        loadAdNumber++;

        material = null;
        isLoading = false;
        setIsLoaded(false);
        LogUtil.log("ADSShare","FaceBookNativeAdForShare.onAdError errorCode:"+adError.getErrorCode()+" errorMsg:"+adError.getErrorMessage());
        // After a failed batch, control passes to ShareAdHandle.initAd.
        ShareAdHandle.getInstance().initAd();

    }

    /**
     * 是否已经加载完成
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean b) {
        isLoaded = b;
    }

    /**
     * 获取下一个广告，该获取方式轮询方式
     */
    public NativeAd getNextNativeAd() {
        LogUtil.log("ADSShare","FaceBookNativeAdForShare get next ad");
        if (getCount() > 0) {
            // The previous ad is unregistered from its view before it is replaced.
            if (ad != null) {
                ad.unregisterView();
                ad = null;
            }
            LogUtil.log("ADSShare","FaceBookNativeAdForShare get next ad sucess");
            ad = mNativeAds.pollFirst();
            // Taking the last ad starts a new batch at once; the ad just taken is still returned,
            // and isLoaded stays true meanwhile.
            if (getCount() == 0) {
                if (listNativeAdsManager != null) {
                    LogUtil.log("ADSShare", "face book get new 2");
                    listNativeAdsManager.setListener(this);
                    listNativeAdsManager.loadAds();
                    this.isLoading = true;
                }
            }
            // The listener only logs clicks; its other callbacks do nothing.
            ad.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogUtil.log(TAG,    "facebook Ad Clicked");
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
            // An empty queue returns null and starts no load here.
            return null;
        }
    }
}
