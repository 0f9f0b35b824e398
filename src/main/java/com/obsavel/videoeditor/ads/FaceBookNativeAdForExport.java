/*
 * Keeps a queue of native ads for the export screen, filled in batches by one NativeAdsManager and
 * handed out one at a time. initNativeAd must run first: it creates the manager once and starts a
 * load that ends in onAdsLoaded or onAdError. onAdsLoaded queues each unique ad and fetches its
 * cover image into mAdsBitmap. getNextNativeAd pops ads and starts the next load when it takes the
 * last one. The instance is a lazily created singleton, and both load callbacks report to
 * ExportingAdHandle.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Hashtable;

public class FaceBookNativeAdForExport implements NativeAdsManager.Listener {

    private static final String TAG = "FaceBookNativeAdForExport";
    public NativeAd ad;
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_EXPORT";
    /**
     * Ads requested from the manager per load; onAdsLoaded queues however many unique ads the
     * manager reports, not this number.
     */
    private final int AD_NUMBER = 2;
    private Context mContext;
    private NativeAdsManager listNativeAdsManager = null;

    private boolean isLoading = true; //是否正在取广告
    /**
     * Ads waiting to be shown, oldest first: appended in onAdsLoaded and taken from the front in
     * getNextNativeAd.
     */
    private Deque<NativeAd> mNativeAds = new ArrayDeque<NativeAd>();
    private static FaceBookNativeAdForExport mFaceBookNativeAd = null;
    private ImageSize mImageSize;
    private boolean isLoaded = false;
    /**
     * Counts finished loads, success or failure, so that the debug toasts skip the first result.
     */
    private int loadAdNumber = 0;

    /**
     * Cover bitmaps keyed by image URI, filled by mImageLoadingListener for each ad queued in
     * onAdsLoaded.
     */
    private Hashtable<String, Bitmap> mAdsBitmap = new Hashtable<String, Bitmap>();
    public String mPalcementId = "";

    public static FaceBookNativeAdForExport getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdForExport();
        }
        return mFaceBookNativeAd;
    }

    public FaceBookNativeAdForExport() {

    }

    public Hashtable<String, Bitmap> getAdsBitmap() {
        return mAdsBitmap;
    }

    public int getCount() {
        return mNativeAds.size();
    }

    public NativeAd getNextNativeAd() {
        LogUtil.d(TAG, "FaceBookNativeAdForShare get next ad");
        if (getCount() > 0) {
            // The previously handed-out ad is detached from its view before the field is replaced.
            if (ad != null) {
                ad.unregisterView();
                ad = null;
            }
            LogUtil.d(TAG, "FaceBookNativeAdForShare get next ad sucess");
            ad = mNativeAds.pollFirst();
            // Taking the last queued ad starts the next batch at once: with two queued, the first
            // call leaves one and the second leaves zero and calls loadAds.
            if (getCount() == 0) {
                if (listNativeAdsManager != null) {
                    LogUtil.d(TAG, "face book get new 2");
                    listNativeAdsManager.setListener(this);
                    listNativeAdsManager.loadAds();
                    isLoading = true;
                }
            }
            // A new listener is set on each handed-out ad; only a click does anything, showing the
            // background exporting tip at the bottom of the screen.
            ad.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError error) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    ToastUtil.showWithGravity(R.string.background_exporting_tips, Gravity.BOTTOM, 5000);
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                }
            });
            return ad;
        }
        // Null whenever the deque is empty, such as before the first load finishes.
        return null;
    }

    public void initNativeAd(final Context context, int version, String platcementId) {
        // Once a manager exists, further calls return at once, so the first call fixes the
        // context, image size and placement.
        if (listNativeAdsManager != null) {
            return;
        }
        LogUtil.d(TAG, "FaceBookNativeAdForShare.initNativeAd palcement_id_version:" + version);
        this.mContext = context;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Cover images are fetched at full screen width and half of it as height, with integer
        // division: a width of 1080 gives 1080 x 540.
        mImageSize = new ImageSize(screenWidth, screenWidth / 2);
        String mPlacementId = PLACEMENT_ID_NORMAL;
        LogUtil.d(TAG, "FaceBookNativeAdForShare.initNativeAd mPlacementId:" + mPlacementId);
        // A placement already stored in mPalcementId wins, then a non-empty platcementId, then the
        // built-in default; with mPalcementId empty and platcementId null, the default is used.
        mPalcementId = mPalcementId.equals("") ? getAdId(platcementId, mPlacementId) : mPalcementId;
        if (listNativeAdsManager == null) {
            listNativeAdsManager = new NativeAdsManager(context, mPalcementId, AD_NUMBER);
        }
        listNativeAdsManager.setListener(this);
        listNativeAdsManager.loadAds();

    }

    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onAdError(AdError adError) {
        // The first result shows no toast; from the second on, a failure toast appears when
        // Tools.isDebugMode is true.
        if (loadAdNumber > 0) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("fb导出中：失败");
            }
        }
        loadAdNumber++;
        isLoading = false;
        // Marks nothing loaded and passes control to ExportingAdHandle.initAd; ads still queued
        // from an earlier batch stay in the deque.
        setIsLoaded(false);
        LogUtil.d(TAG, "FaceBookNativeAdForShare.onAdError errorCode:" + adError.getErrorCode() + " errorMsg:" + adError.getErrorMessage());
        ExportingAdHandle.getInstance().initAd();
    }

    @Override
    public void onAdsLoaded() {
        if (loadAdNumber > 0) {
            if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
                ToastUtil.show("fb导出中：成功");
            }
        }
        loadAdNumber++;
        isLoading = false;
        NativeAd nativeAd = null;
        // Each unique ad of the batch is appended behind any still queued, and its cover image is
        // requested at mImageSize, with the result arriving later in mImageLoadingListener.
        int adNumber = listNativeAdsManager.getUniqueNativeAdCount();
        LogUtil.d(TAG, "FaceBookNativeAdForShare.onAdsLoaded ad number:" + adNumber);
        setIsLoaded(true);
        for (int i = 0; i < adNumber; i++) {
            nativeAd = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(nativeAd);
            ImageLoader.getInstance().loadImage(nativeAd.getInternalNativeAd().getAdCoverImage().getUrl(), mImageSize, mImageLoadingListener);
        }
        ExportingAdHandle.getInstance().isLoaded = true;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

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
            // Only non-null bitmaps are stored; a repeated URI replaces the earlier bitmap.
            if (loadedImage != null) {
                mAdsBitmap.put(imageUri, loadedImage);
                LogUtil.d(TAG, " facebook ads size" + mAdsBitmap.size());
            }
        }
    };

    private String getAdId(String adId, String defVal)
    {
        // Returns defVal when adId is null or empty, so getAdId("", d) gives d.
        return  adId == null || adId.equals("") ? defVal : adId;
    }

}
