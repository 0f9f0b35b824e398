/*
 * Loads and holds one AdMob native ad for the exit placement through a singleton created on first
 * use. initAd builds an AdLoader on the application context with a fixed unit id, registers
 * success and failure callbacks, and then calls loadAds. A loaded ad is kept, with isLoaded set,
 * until releaseRes destroys it. A failed load clears the flag and calls ExitAdHandle.initAd. Load,
 * failure and open events go to AdEventTracker, with toasts in debug mode.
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
import com.obsavel.videoeditor.ads.handle.ExitAdHandle;

import app.common.ToastUtil;

import java.lang.ref.WeakReference;

import enjoy.log.Logger;

import app.common.NetworkUtil;

import tracking.AdEventTracker;

public class AdmobAdvancedNAdForExit {
    private static final String PLACEMENT_ID_NORMAL = "ca-app-pub-0000000000000000/0000000001";//admob Native AD

    private static AdmobAdvancedNAdForExit mFaceBookNativeAd;
    private NativeAd mNativeAppInstallAd;
    public String mPlacementId = "";
    /**
     * Weak reference to the application context, set by initAd. loadAds and the callbacks read it,
     * so initAd must run first.
     */
    private WeakReference<Context> mContext;
    /**
     * Gates loadAds: while it is true, no new request is made. The callbacks, releaseRes and
     * setIsLoaded change it.
     */
    private boolean isLoaded = false;
    private AdLoader adLoader;

    public static AdmobAdvancedNAdForExit getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new AdmobAdvancedNAdForExit();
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
        // Runs when a native ad arrives; it sets the flag, then stores the ad for
        // getNativeAppInstallAd.
        builder.forNativeAd(nativeAppInstallAd -> {
            Logger.INSTANCE.info("=========退出原生广告加载成功====admob_def====");
            if (AdGate.INSTANCE.isDebugEnabled(mContext.get())) {
                ToastUtil.show("admob_def退出原生广告加载成功：成功");
            }
            setIsLoaded(true);
            mNativeAppInstallAd = nativeAppInstallAd;
            AdEventTracker.getInstance(mContext.get()).trackEvent("退出原生广告加载成功", "退出原生广告加载成功");
        });

        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError i) {
                super.onAdFailedToLoad(i);
                Logger.INSTANCE.info("======admob_def===退出原生广告加载失败=======i=" + i);
                AdEventTracker.getInstance(mContext.get()).trackEvent("退出原生广告加载失败", "退出原生广告加载失败");
                if (AdGate.INSTANCE.isDebugEnabled(mContext.get())) {
                    ToastUtil.show("admob_def退出原生广告加载失败：失败");
                }
                setIsLoaded(false);
                // After a failed load, the exit placement is handed to ExitAdHandle.initAd.
                ExitAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Logger.INSTANCE.info("=====admob_def====退出原生广告点击========");
                AdEventTracker.getInstance(mContext.get()).trackEvent("退出原生广告点击", "退出原生广告点击");
            }


        }).build();
        loadAds();
    }

    private void loadAds() {
        // Makes no request when an ad is already held or the network is unavailable; in that case
        // initAd builds a loader but loads nothing.
        if (!isLoaded && NetworkUtil.isNetworkAvailable(mContext.get())) {
            adLoader.loadAd(new AdRequest.Builder().build());
            Logger.INSTANCE.info("admob_def退出原生广告加载");
            AdEventTracker.getInstance(mContext.get()).trackEvent("退出原生广告开始加载", "退出原生广告开始加载");
        }
    }

    /**
     * Destroys the held ad and clears the flag, so the next initAd call requests a fresh ad.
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
