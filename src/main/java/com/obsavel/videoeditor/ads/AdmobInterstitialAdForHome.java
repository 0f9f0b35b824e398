package com.obsavel.videoeditor.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.keyboard.AdGate;

import app.resid.ResourceIds;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.event.AdEvent;
import com.obsavel.videoeditor.ads.handle.HomeInterstitialAdHandle;

import org.greenrobot.eventbus.EventBus;

import enjoy.log.Logger;


import java.lang.ref.WeakReference;

import tracking.AdEventTracker;

import app.common.NetworkUtil;

public class AdmobInterstitialAdForHome {
    public static final String PLACEMENT_ID_HIGH = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static AdmobInterstitialAdForHome mFaceBookNativeAd;
    private FullScreenContentCallback fullScreenContentCallback;
    private WeakReference<Context> mContext;
    public String mPlacementId = "";

    /**
     * Lazy singleton with no locking. releaseRes can null this field, and the next call then
     * creates a fresh instance that needs initAd again.
     */
    public static AdmobInterstitialAdForHome getInstance() {
        if (mFaceBookNativeAd == null) {
            mFaceBookNativeAd = new AdmobInterstitialAdForHome();
        }
        return mFaceBookNativeAd;
    }

    private boolean isLoaded = false;
    private InterstitialAdLoadCallback interstitialAdLoadCallback;

    private InterstitialAd mInterstitialAd;


    public AdmobInterstitialAdForHome() {

    }


    public void initAd() {
        Logger.INSTANCE.info( "==========mPlacementId_version=");
        mContext = new WeakReference(VideoEditorApplication.getInstance());
        mPlacementId = PLACEMENT_ID_HIGH;
        // Dismissing the ad, or failing to show it, posts AdEvent 10001, clears the flag and asks
        // HomeInterstitialAdHandle to reload.
        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Logger.INSTANCE.info("=======onAdLoaded=onAdDismissedFullScreenContent======");
                EventBus.getDefault().post(new AdEvent(10001));
                setIsLoaded(false);
                HomeInterstitialAdHandle.getInstance().reInitAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Logger.INSTANCE.info("=======onAdLoaded=onAdFailedToShowFullScreenContent======");
                EventBus.getDefault().post(new AdEvent(10001));
                mInterstitialAd = null;
                setIsLoaded(false);
                HomeInterstitialAdHandle.getInstance().reInitAd();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                Logger.INSTANCE.info("=======onAdLoaded=onAdShowedFullScreenContent======");
            }
        };
        interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Logger.INSTANCE.info( "==========首页插屏广告加载失败====error:" + loadAdError);
                AdEventTracker.getInstance(mContext.get()).track("首页插屏广告加载失败", "首页插屏广告加载失败");

                if (AdGate.INSTANCE.isDebugEnabled(mContext.get())) {
                  Logger.INSTANCE.debug("AdMob------首页插屏广告加载失败--AdId=" + mPlacementId);
                }
                // A failed load clears the flag and hands control back to
                // HomeInterstitialAdHandle.initAd.
                setIsLoaded(false);
                HomeInterstitialAdHandle.getInstance().initAd();
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                Logger.INSTANCE.info("========首页插屏广告加载成功======:"+ interstitialAd.getResponseInfo().getMediationAdapterClassName());
                AdEventTracker.getInstance(mContext.get()).track("首页插屏加载成功", "首页插屏加载成功");

                mInterstitialAd = interstitialAd;
                setIsLoaded(true);
                if (AdGate.INSTANCE.isDebugEnabled(mContext.get())) {
                   Logger.INSTANCE.debug("首页插屏广告加载成功--AdId=" + mPlacementId);
                }
            }
        };
        // The start event is tracked even when loadAds sends nothing because an ad is already
        // loaded or the network is down.
        AdEventTracker.getInstance(mContext.get()).track("首页插屏广告开始加载", "首页插屏广告开始加载");
        loadAds();
    }

    private void loadAds() {
        // mContext is set only in initAd, so this must not run before it.
        if (!isLoaded && NetworkUtil.isNetworkAvailable(mContext.get())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(mContext.get(), mPlacementId, adRequest, interstitialAdLoadCallback);
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * The static instance is dropped only when an ad was held. With no ad, only the flag is reset.
     */
    public void releaseRes() {
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
            mFaceBookNativeAd = null;
        }
        isLoaded = false;
    }

    public void setIsLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
        Logger.INSTANCE.info("isLoaded-----" + isLoaded);
    }

    private Activity currentActivity;
    private ProgressDialog pd;
    /**
     * Runs on the main looper, so the progress dialog and the ad are both handled on the UI
     * thread. It does nothing when the activity is null or finishing.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (currentActivity == null) {
                return;
            }
            if (currentActivity.isFinishing()) {
                return;
            }
            if (pd != null && pd.isShowing()) {
                try {
                    // Any Throwable from dismiss is logged and ignored, so the ad can still be
                    // shown.
                    pd.dismiss();
                } catch (Throwable e) {
                    Logger.INSTANCE.info(e.toString());
                }
            }
            // Shows only when an ad object is held and isLoaded is true. The callback is attached
            // first so that dismissal triggers the reload.
            if (mInterstitialAd != null) {
                if (isLoaded) {
                    if (fullScreenContentCallback != null) {
                        mInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }
                    mInterstitialAd.show(currentActivity);
                    AdEventTracker.getInstance(mContext.get()).track("首页插屏展示成功", "首页插屏展示成功");
                }
            }
        }
    };

    /**
     * Does nothing when no ad is held. The activity is stored in a field, and the handler reads it
     * one second later.
     */
    public void showInterstitialAd(Activity activity) {
        currentActivity = activity;
        if (mInterstitialAd != null) {
            if (activity != null && !activity.isFinishing()) {
                pd = ProgressDialog.show(activity, "", activity.getString(ResourceIds.progressMessage));
            }
            // The message is queued even when no dialog was shown. The handler then returns early
            // if the activity is null or finishing.
            handler.sendEmptyMessageDelayed(0, 1000L);
        }
    }
}
