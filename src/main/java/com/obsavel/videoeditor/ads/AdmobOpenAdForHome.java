package com.obsavel.videoeditor.ads;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.keyboard.AdGate;

import app.resid.ResourceIds;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.obsavel.videoeditor.ads.handle.HomeOpenAdHandle;

import enjoy.log.Logger;


import java.lang.ref.WeakReference;

import tracking.AdEventTracker;

public class AdmobOpenAdForHome {
    private static final String PLACEMENT_ID_HIGH = "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID";
    private FullScreenContentCallback fullScreenContentCallback;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private WeakReference<Context> mContext;

    private static volatile AdmobOpenAdForHome mNativeAd;
    public String mPlacementId = "";

    private boolean isLoaded = false;

    private ProgressDialog pd;
    private AppOpenAd mAppOpenAd;

    /**
     * Double-checked locking. The field is volatile, so a thread cannot see a partly built
     * instance.
     */
    public static AdmobOpenAdForHome getInstance() {
        if (mNativeAd == null) {
            synchronized (AdmobOpenAdForHome.class) {
                if (mNativeAd == null) {
                    mNativeAd = new AdmobOpenAdForHome();
                }
            }
        }
        return mNativeAd;
    }

    public AdmobOpenAdForHome() {

    }

    // Falls back to the default id when the given one is empty
    private String getAdId(String adId, String defaultId) {
        return TextUtils.isEmpty(adId) ? defaultId : adId;
    }


    /**
     * Each call rebuilds both callbacks and always requests a load. There is no isLoaded or
     * network check here.
     */
    public void initAd(Context context, String adName, String adId) {
        Logger.INSTANCE.info( "==========mPlacementId_version=");
        mContext = new WeakReference(context);
        mPlacementId = getAdId(adId, PLACEMENT_ID_HIGH);

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                AdEventTracker.getInstance(mContext.get()).track("开屏广告加载失败", "开屏广告加载失败");

                HomeOpenAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                super.onAdLoaded(appOpenAd);
                if (mContext == null) {
                    return;
                }
                AdEventTracker.getInstance(mContext.get()).track("开屏广告加载成功", "开屏广告加载成功");

                mAppOpenAd = appOpenAd;
                setIsLoaded(true);
            }
        };
        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the flag and the ad on dismissal stops the same ad from being shown
                // twice before reInitAd loads another.
                setIsLoaded(false);
                mAppOpenAd = null;
                HomeOpenAdHandle.getInstance().reInitAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                setIsLoaded(false);
                mAppOpenAd = null;
                HomeOpenAdHandle.getInstance().reInitAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AdEventTracker.getInstance(mContext.get()).track("开屏广告展示成功", "开屏广告展示成功");

            }
        };

        loadAds();

    }

    private void loadAds() {
        AdEventTracker.getInstance(mContext.get()).track("开屏广告开始加载", "开屏广告开始加载");

        AdRequest request = new AdRequest.Builder().build();
        // Requests a portrait-only open ad.
        AppOpenAd.load(
                mContext.get(), mPlacementId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * isLoaded is not reset here. mContext stays null until initAd runs again.
     */
    public void releaseRes() {
        if (mAppOpenAd != null) {
            mAppOpenAd = null;
        }
        if (mContext != null) {
            mContext = null;
        }
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
        Logger.INSTANCE.info("isLoaded-----" + isLoaded);
    }


    /**
     * Shows a progress dialog, then after 1000 ms dismisses it and shows the ad if one is held.
     * new Handler() binds to the calling thread's looper, so this must be called from a thread
     * that has one.
     */
    public void showAd(Activity context) {
        if (context != null && !context.isFinishing()) {
            pd = ProgressDialog.show(context, "", context.getString(ResourceIds.progressMessage));
            new Handler().postDelayed(() -> {
                if (context.isFinishing()) {
                    return;
                }
                Dialog dialog = pd;
                if (dialog != null && dialog.isShowing()) {
                    try {
                        pd.dismiss();
                    } catch (Throwable e) {
                        Logger.INSTANCE.info(e.toString());
                    }
                }
                if (mAppOpenAd != null) {
                    // Because pd is a field, a second call within the one-second delay replaces
                    // it, and the earlier dialog is not dismissed by this task.
                    if (AdGate.INSTANCE.isDebugEnabled(mContext.get())) {
                      Logger.INSTANCE.debug("开屏广告展示--AdId=" + mPlacementId);
                    }
                    mAppOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                    mAppOpenAd.show(context);
                }
            }, 1000L);
        }
    }


}
