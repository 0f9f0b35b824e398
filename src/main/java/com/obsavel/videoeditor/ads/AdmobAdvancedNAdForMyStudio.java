package com.obsavel.videoeditor.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import app.keyboard.AdGate;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.handle.MyStudioAdHandle;

import enjoy.log.Logger;


import java.lang.ref.WeakReference;

import tracking.AdEventTracker;

import app.common.NetworkUtil;

public class AdmobAdvancedNAdForMyStudio {
    private static AdmobAdvancedNAdForMyStudio mFaceBookNativeAd;
    private WeakReference<Context> mContext;
    private static final String PLACEMENT_ID_NORMAL = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";

    public String mPlacementId = "";

    private NativeAd mNativeAppInstallAd;
    /**
     * Lazy singleton with no locking. Two threads making the first call at the same time could
     * each create an instance.
     */
    public static AdmobAdvancedNAdForMyStudio getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new AdmobAdvancedNAdForMyStudio();
        }
        return mFaceBookNativeAd;
    }

    private boolean isLoaded = false;
    private AdLoader adLoader;

    public AdmobAdvancedNAdForMyStudio() {
    }

    public void initAd() {
        Logger.INSTANCE.info( "==========mPlacementId_id_version=");
        mContext = new WeakReference(VideoEditorApplication.getInstance());
        mPlacementId = PLACEMENT_ID_NORMAL;
        // The loader is built against the application context, so it does not hold a reference to
        // any Activity.
        AdLoader.Builder builder = new AdLoader.Builder(mContext.get(), mPlacementId);
        builder.forNativeAd(ad -> {
            // A native ad loaded successfully: mark as loaded and keep the ad.
            Logger.INSTANCE.info("=========工作室广告加载成功====admob_def====");
            if (AdGate.INSTANCE.isDebugEnabled(mContext.get())) {
               Logger.INSTANCE.debug("admob_def工作室广告加载成功：成功");
            }
            setIsLoaded(true);
            mNativeAppInstallAd = ad;
            AdEventTracker.getInstance(mContext.get()).track("工作室广告加载成功", "工作室广告加载成功");

        });
        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError i) {
                super.onAdFailedToLoad(i);
                Logger.INSTANCE.info( "======admob_def===工作室广告加载失败=======i="+i);
                AdEventTracker.getInstance(mContext.get()).track("工作室广告加载失败", "工作室广告加载失败");
                if (AdGate.INSTANCE.isDebugEnabled(mContext.get())) {
                    Logger.INSTANCE.debug("admob_def工作室广告加载失败：失败");
                }
                // A failed load clears the flag and hands control back to MyStudioAdHandle.initAd.
                setIsLoaded(false);
                MyStudioAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.INSTANCE.info("=====admob_def====工作室广告点击========");
                AdEventTracker.getInstance(mContext.get()).track("工作室广告点击", "工作室广告点击");
            }
        }).build();

        loadAds();
    }

    private void loadAds() {
        // A request is sent only after initAd has run, while no ad is loaded, and when the network
        // is up. Otherwise the loader is built but nothing is requested.
        if (mContext != null && !isLoaded && NetworkUtil.isNetworkAvailable(mContext.get())) {
            adLoader.loadAd(new AdRequest.Builder().build());
            Logger.INSTANCE.info("admob_def工作室广告加载");
            AdEventTracker.getInstance(mContext.get()).track("工作室广告开始加载", "工作室广告开始加载");

        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * Destroys the held native ad and clears the flag, so the next initAd is allowed to send a new
     * request.
     */
    public void releaseRes() {
        if (mNativeAppInstallAd != null) {
            mNativeAppInstallAd.destroy();
            mNativeAppInstallAd = null;
        }

        isLoaded = false;
    }

    /**
     * Returns null before the first successful load and after releaseRes.
     */
    public NativeAd getNativeAppInstallAd() {
        return mNativeAppInstallAd;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }
}
