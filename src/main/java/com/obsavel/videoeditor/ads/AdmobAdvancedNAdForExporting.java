/*
 * Loads and holds one AdMob native ad shown while exporting, through a singleton created on first
 * use. initAd builds an AdLoader on the application context with a fixed unit id, attaches success
 * and failure callbacks, and then calls loadAds. A successful load stores the ad and sets isLoaded
 * until releaseRes destroys it. A failed load clears the flag and passes control to
 * ExportingAdHandle.initAd. Start, success, failure and open events go to AdEventTracker, with
 * toasts when debug is enabled.
 */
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
import com.obsavel.videoeditor.ads.handle.ExportingAdHandle;

import app.common.ToastUtil;

import java.lang.ref.WeakReference;

import enjoy.log.Logger;

import app.common.NetworkUtil;

import tracking.AdEventTracker;

public class AdmobAdvancedNAdForExporting {
    private static final String PLACEMENT_ID_NORMAL = "ca-app-pub-0000000000000000/0000000002";//admob Native AD

    private static AdmobAdvancedNAdForExporting mFaceBookNativeAd;
    private NativeAd mNativeAppInstallAd;
    public String mPlacementId = "";
    /**
     * Weak reference to the application context. It is only assigned in initAd, which loadAds
     * checks for before using it.
     */
    private WeakReference<Context> mContext;
    /**
     * While it is true, loadAds sends no request. The callbacks, releaseRes and setIsLoaded update
     * it.
     */
    private boolean isLoaded = false;
    private AdLoader adLoader;

    public static AdmobAdvancedNAdForExporting getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new AdmobAdvancedNAdForExporting();
        }
        return mFaceBookNativeAd;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public NativeAd getNativeAppInstallAd() {
        return mNativeAppInstallAd;
    }

    public void initAd() {
        Logger.INSTANCE.info("==========mPlacementId_version=");
        mContext = new WeakReference<>(VideoEditorApplication.getInstance());
        mPlacementId = PLACEMENT_ID_NORMAL;
        AdLoader.Builder builder = new AdLoader.Builder(mContext.get(), mPlacementId);
        // Success callback: it marks the ad loaded and keeps the delivered NativeAd for
        // getNativeAppInstallAd.
        builder.forNativeAd(nativeAppInstallAd -> {
            Logger.INSTANCE.info("=========导出中广告加载成功====admob_def====");
            if (AdGate.INSTANCE.isDebugEnabled(mContext.get())) {
                ToastUtil.show("admob_def导出中广告加载成功：成功");
            }
            setIsLoaded(true);
            mNativeAppInstallAd = nativeAppInstallAd;
            AdEventTracker.getInstance(mContext.get()).trackEvent("导出中广告加载成功", "导出中广告加载成功");
        });

        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError i) {
                super.onAdFailedToLoad(i);
                Logger.INSTANCE.info("======admob_def===导出中广告加载失败=======i=" + i);
                AdEventTracker.getInstance(mContext.get()).trackEvent("导出中广告加载失败", "导出中广告加载失败");
                if (AdGate.INSTANCE.isDebugEnabled(mContext.get())) {
                    ToastUtil.show("admob_def导出中广告加载失败：失败");
                }
                setIsLoaded(false);
                // After a failed load, the exporting placement is handed to
                // ExportingAdHandle.initAd.
                ExportingAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.INSTANCE.info("=====admob_def====导出中广告点击========");
                AdEventTracker.getInstance(mContext.get()).trackEvent("导出中广告点击", "导出中广告点击");
            }


        }).build();
        loadAds();
    }

    private void loadAds() {
        // Loads only when initAd has set the context, no ad is held and the network is available;
        // otherwise the built loader stays idle.
        if (mContext != null && !isLoaded && NetworkUtil.isNetworkAvailable(mContext.get())) {
            adLoader.loadAd(new AdRequest.Builder().build());
            Logger.INSTANCE.info("admob_def导出中广告加载");
            AdEventTracker.getInstance(mContext.get()).trackEvent("导出中广告开始加载", "导出中广告开始加载");
        }
    }

    /**
     * Destroys the held ad and resets the flag, so a later initAd call loads again.
     */
    public void releaseRes() {
        if (mNativeAppInstallAd != null) {
            mNativeAppInstallAd.destroy();
            mNativeAppInstallAd = null;
        }
        isLoaded = false;
    }


    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

}
