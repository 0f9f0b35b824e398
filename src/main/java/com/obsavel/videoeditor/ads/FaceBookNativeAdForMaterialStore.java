/*
 * Keeps a queue of native ads for the material store, filled by one NativeAdsManager that asks for
 * three ads per load, and hands them out one at a time. initNativeAd picks a placement from the
 * version number and starts the first load. onAdsLoaded appends every unique ad to the deque, and
 * getNextNativeAd pops them, requesting the next batch when it takes the last one. Load failures
 * are passed to MaterialStoreAdHandle. The instance is a lazily created singleton.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.obsavel.videoeditor.ads.handle.MaterialStoreAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

public class FaceBookNativeAdForMaterialStore implements NativeAdsManager.Listener {

    private final static String TAG = "MaterialStore";
    private static FaceBookNativeAdForMaterialStore sFaceBookNativeAdForMaterialStore = null;
    public NativeAd ad;
    private final String PLACEMENT_ID_LABS = "YOUR_FB_PLACEMENT_ID_STORE_LABS";
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_STORE_NORMAL";
    private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_STORE_LITE";
    private final int AD_NUMBER = 3;
    private Context mContext;
    /**
     * Created once in initNativeAd and reused for every later load.
     */
    private NativeAdsManager listNativeAdsManager = null;
    private boolean isLoaded = false;
    private boolean isLoading = true; //是否正在取广告
    private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();
    private ImageSize mImageSize;
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();
    public String mPalcementId = "";

    public static FaceBookNativeAdForMaterialStore getInstace() {
        if (null == sFaceBookNativeAdForMaterialStore) {
            sFaceBookNativeAdForMaterialStore = new FaceBookNativeAdForMaterialStore();
        }
        return sFaceBookNativeAdForMaterialStore;
    }

    public FaceBookNativeAdForMaterialStore() {

    }

    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }

    public int getCount() {
        return mNativeAds.size();
    }

    public NativeAd getNextNativeAd() {
        LogUtil.d(TAG, "face book get next ad");
        if (getCount() > 0) {

            // The previously handed-out ad is detached from its view before a new one takes its
            // place.
            if (ad != null) {
                ad.unregisterView();
                ad = null;
            }
            LogUtil.d(TAG, "face book get next ad sucess");
            ad = mNativeAds.pollFirst();
            // When this call empties the queue, the next batch is requested at once: with three
            // queued, the third call triggers loadAds.
            if (getCount() == 0) {
                if (listNativeAdsManager != null) {
                    LogUtil.d(TAG, "face book get new 3");
                    listNativeAdsManager.setListener(this);
                    listNativeAdsManager.loadAds();
                    isLoading = true;
                }
            }
            ad.setAdListener(mAdListener);
            return ad;
        }
        // Null whenever the deque is empty, such as before the first load finishes.
        return null;
    }

    public void initNativeAd(Context context, int version, String platcementId) {
        try {
            // Repeat calls return early once the manager exists; if the NativeAdsManager
            // constructor throws, the exception is caught and printed, the field stays null, and a
            // later call tries again.
            if (listNativeAdsManager != null) {
                return;
            }
            LogUtil.d(TAG, "face book init == " + isLoading);
            this.mContext = context;
            String mPlacementId = null;
            // Version 1 and any unlisted value use the normal placement, 2 the labs one and 3 the
            // lite one; this choice is only the fallback when no placement id is given.
            switch (version) {
                case 1:
                    mPlacementId = PLACEMENT_ID_NORMAL;
                    break;
                case 2:
                    mPlacementId = PLACEMENT_ID_LABS;
                    break;
                case 3:
                    mPlacementId = PLACEMENT_ID_LITE;
                    break;
                default:
                    mPlacementId = PLACEMENT_ID_NORMAL;

            }
            // An already stored mPalcementId wins, then a non-empty platcementId, then the
            // version's default; version 3 with platcementId "" gives the lite placement.
            mPalcementId = mPalcementId.equals("") ? getAdId(platcementId, mPlacementId) : mPalcementId;
            listNativeAdsManager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
            listNativeAdsManager.setListener(this);
            listNativeAdsManager.loadAds();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onAdError(AdError adError) {
        isLoading = false;
        setIsLoaded(false);
        LogUtil.d(TAG, "face book ad error" + adError.getErrorMessage());
        // Marks nothing loaded and hands control to MaterialStoreAdHandle.initAd; ads already
        // queued are kept.
        MaterialStoreAdHandle.getInstance().initAd();
    }

    @Override
    public void onAdsLoaded() {
        isLoading = false;
        setIsLoaded(true);
        NativeAd nativeAd = null;
        // The manager's unique ad count sets how many ads are appended, each behind those still
        // queued.
        int adNumber = listNativeAdsManager.getUniqueNativeAdCount();
        LogUtil.d(TAG, "face book ad number ==" + adNumber);

        for (int i = 0; i < adNumber; i++) {
            nativeAd = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(nativeAd);
        }
    }

    /**
     * Returns defVal when adId is null or empty.
     */
    private String getAdId(String adId, String defVal) {
        return adId == null || adId.equals("") ? defVal : adId;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * One listener shared by every ad from getNextNativeAd; apart from logging clicks, its
     * callbacks do nothing.
     */
    NativeAdListener mAdListener = new NativeAdListener() {
        @Override
        public void onError(Ad ad, AdError error) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil.d(TAG, " facebook click");
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }

        @Override
        public void onMediaDownloaded(Ad ad) {

        }
    };

    private SimpleImageLoadingListener mImageLoadingListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingFailed(final String imageUri, View view, FailReason failReason) {
            LogUtil.d(TAG, " facebook ads fail" + failReason);
            // A failed image is requested again with the same size and listener, so a further
            // failure returns to this method.
            ImageLoader.getInstance().loadImage(imageUri, mImageSize, mImageLoadingListener);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only non-null bitmaps are stored, keyed by URI; a repeated URI replaces the earlier
            // entry.
            if (loadedImage != null) {
                mAdsBitmap.put(imageUri, loadedImage);
                LogUtil.d(TAG, " facebook ads size" + mAdsBitmap.size());
            }
        }
    };

}
