/*
 * Keeps one shared queue of Facebook native ads for the share dialog, loaded in batches of up to
 * five through a single NativeAdsManager. initNativeAd picks the placement from a server id when
 * one is given, otherwise from the version number, then creates the manager once and starts a load
 * on every call. onAdsLoaded appends each unique ad to the deque, and getNextNativeAd hands them
 * out oldest first, reloading when the queue runs out. A click on a handed-out ad sets
 * isOnClicked, clears one pending click flag on VideoEditorApplication and, on older Android,
 * starts AdsService. Load errors pass control to IncentiveAdHandle.initAd.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.IncentiveAdHandle;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.service.AdsService;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayDeque;
import java.util.Deque;

public class FaceBookNativeAdShareDialog implements NativeAdsManager.Listener {
    public NativeAd ad;
    public Material material;
    private final String PLACEMENT_ID_LABS = "YOUR_FB_PLACEMENT_ID_SHARE_DIALOG_LABS";//facebook广告
    private final String PLACEMENT_ID_NORMAL = "YOUR_FB_PLACEMENT_ID_SHARE_DIALOG_NORMAL";//facebook广告
    private final String PLACEMENT_ID_LITE = "YOUR_FB_PLACEMENT_ID_SHARE_DIALOG_LITE";//facebook广告
    private final int AD_NUMBER = 5;
    public String mPalcementId ="";

    private boolean isLoaded;

    private static final String TAG = "ShareDialog";
    private Context mContext;
    private Deque<NativeAd> mNativeAds;
    private static FaceBookNativeAdShareDialog mFaceBookNativeAd;

    private boolean isLoading = true;

    private NativeAdsManager listNativeAdsManager = null;

    private ImageSize mImageSize;

    /**
     * Set true by the click listener of a handed-out ad; this class never resets it.
     */
    public boolean isOnClicked=false;

    public FaceBookNativeAdShareDialog() {
        mNativeAds = new ArrayDeque<NativeAd>();
    }

    public static FaceBookNativeAdShareDialog getInstace() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new FaceBookNativeAdShareDialog();
        }
        return mFaceBookNativeAd;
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

        LogUtil.log(TAG,"FaceBookNativeAdShareDialog.initNativeAd palcement_id_version:"+palcement_id_version);

        mContext = context;
        String PLACEMENT_ID = PLACEMENT_ID_NORMAL;
        // Version 3 selects the lite placement; any other value selects the normal one.
        if(palcement_id_version==3) {
            PLACEMENT_ID = PLACEMENT_ID_LITE;
        } else {
            PLACEMENT_ID = PLACEMENT_ID_NORMAL;
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mImageSize = new ImageSize(dm.widthPixels, dm.widthPixels / 2);

        // Resolved only while empty; e.g. version 3 with an empty facebookAdId gives the lite id,
        // and later calls keep it whatever they pass.
        if(mPalcementId.equals("")) {
            mPalcementId = getAdId(facebookAdId, PLACEMENT_ID);
        }

        LogUtil.log(TAG,"FaceBookNativeAdShareDialog.initNativeAd mPlacementId:"+mPalcementId);

        // The manager is created once, yet each call still starts another load.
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
        LogUtil.log(TAG,"FaceBookNativeAdShareDialog.onAdsLoaded ad number:"+count);
        for (int i = 0; i < count; i++) {
            NativeAd ad = listNativeAdsManager.nextNativeAd();
            mNativeAds.addLast(ad);
        }

    }

    @Override
    public void onAdError(AdError adError) {
        material = null;
        isLoading = false;
        setLoaded(false);
        LogUtil.log(TAG,"FaceBookNativeAdShareDialog.onAdError errorCode:"+adError.getErrorCode()+" errorMsg:"+adError.getErrorMessage());
        // After a failed batch, control passes to IncentiveAdHandle.initAd.
        IncentiveAdHandle.getInstance().initAd();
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
        LogUtil.log(TAG, "faceBook getNativeAd == " + mNativeAds.size());
        if (getCount() > 0) {
            if (ad != null) {
                ad.unregisterView();
                ad = null;
            }
            LogUtil.log(TAG, "FaceBookNativeAdShareDialog get next ad sucess");
            ad = mNativeAds.pollFirst();
            // Taking the last ad starts the next batch, while the ad just taken is still returned.
            if (getCount() == 0) {
                if (listNativeAdsManager != null) {
                    LogUtil.log(TAG, "face book get new 2");
                    listNativeAdsManager.setListener(this);
                    listNativeAdsManager.loadAds();
                    this.isLoading = true;
                }
            }
            ad.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    isOnClicked = true;

                    // At most one pending flag is cleared per click: pendingAdClickFlag first,
                    // otherwise pendingExtraAdClickFlag.
                    if (VideoEditorApplication.pendingAdClickFlag) {
                        VideoEditorApplication.pendingAdClickFlag = false;
                    } else if (VideoEditorApplication.pendingExtraAdClickFlag) {
                        VideoEditorApplication.pendingExtraAdClickFlag = false;
                    }

                    // Below API level 23 a click also starts AdsService, using the context saved
                    // in initNativeAd.
                    if(Build.VERSION.SDK_INT < 23) {
                        mContext.startService(new Intent(mContext, AdsService.class));
                    }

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
            // On an empty queue a reload starts only when none is in flight, so repeated calls do
            // not stack loads.
            if (listNativeAdsManager != null && this.isLoading == false) {
                LogUtil.log(TAG, "face book get another 2");
                listNativeAdsManager.setListener(this);
                listNativeAdsManager.loadAds();
                this.isLoading = true;
            }
            return null;
        }
    }


}
