/*
 * Wraps one Google Mobile Ads interstitial whose state is held in static fields shared by every
 * instance. init builds the ad once and attaches a listener that keeps isDisplay and loadState in
 * step with the ad's life. loadAds then uses the mode to only fetch, only show a cached ad, or
 * fetch and show once loading ends. loadState moves from idle to doing to successful, and back to
 * idle on failure or close. closeAd can send a Back key from a background thread to dismiss a
 * showing ad unless the user left the app through it.
 */
package com.obsavel.videoeditor.ads;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * 插屏广告管理类
 */
public class InterstitialAdUtil {

    /**
     * Static, so it is built with whatever Context is first passed to init and then reused.
     */
    private static InterstitialAd interstitial = null;
    private static InterstitialAdUtil interstitialAdUtil;
    //是否允许自动关闭广告
    private static boolean permitAutoCloseAd = true;
    //广告是否正在展示
    private static boolean isDisplay = false;
    //广告加载模式
    private static int loadMode = 0;
    //广告加载状态
    private static int loadState = 0;
    /**
     * Modes for loadAds: load only caches an ad, show only displays an already cached one, load
     * and show displays it as soon as it arrives.
     */
    public static final int MODE_LOAD_ONLY = 0;
    public static final int MODE_SHOW_ONLY = 1;
    public static final int MODE_LOAD_AND_SHOW = 2;
    /**
     * Values of loadState; loadAds starts nothing while it is DOING.
     */
    public static final int STATE_LOAD_IDLE = 0;
    public static final int STATE_LOAD_DOING = 1;
    public static final int STATE_LOAD_SUCCESSFUL = 2;
    //广告自动关闭时间
    private static final int AD_AUTO_CLOSE_DELAY_TIME = 6000;
    //是否启用广告自动关闭
    private static final boolean ENABLE_AD_AUTO_CLOSE = false;
    private static final String AD_UNIT_ID_NORMAL = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_NORMAL";
    private static final String AD_UNIT_ID_Lite = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID_LITE";

    public InterstitialAdUtil(Context context) {
        super();
        init(context);
    }

    /**
     * The Context matters only on the first call, which builds the instance.
     */
    public static InterstitialAdUtil getInstance(Context context) {
        if (interstitialAdUtil == null) {
            interstitialAdUtil = new InterstitialAdUtil(context);
        }
        return interstitialAdUtil;
    }

    /**
     * 初始化广告
     */
    public void init(Context context) {
        // The ad and its listener are set up once; later init calls with another Context change
        // nothing.
        if (interstitial == null) {
            interstitial = new InterstitialAd(context);
            interstitial.setAdUnitId(AD_UNIT_ID_Lite);

            AdListener listener = new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    setDisplayState(true);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A load made in load-and-show mode is shown right away, before the state is
                    // marked successful.
                    if (loadMode == MODE_LOAD_AND_SHOW) {
                        displayInterstitial();
                    }
                    setLoadState(STATE_LOAD_SUCCESSFUL);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    //点击广告之后，不会自动关闭广告
                    permitAutoCloseAd = false;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Failure resets both states, so the next loadAds may try again.
                    setDisplayState(false);
                    setLoadState(STATE_LOAD_IDLE);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    setDisplayState(false);
                    setLoadState(STATE_LOAD_IDLE);
                }
            };

            interstitial.setAdListener(listener);
        }
    }

    /**
     * 加载广告
     */
    public void loadAds(int loadMode) {
        // Requests are ignored while an ad is on screen or a load is in flight; these checks run
        // before setLoadMode, so a rejected call keeps the earlier mode.
        if (isDisplay) {
            return;
        }
        if (loadState == STATE_LOAD_DOING) {
            return;
        }

        setLoadMode(loadMode);

        //如果仅展示广告，则要求广告缓存已经就绪
        if (loadMode == MODE_SHOW_ONLY && !isLoaded()) {
            return;
        }
        // With an ad already cached nothing is reloaded: both show modes display it and load-only
        // returns with it kept.
        if (isLoaded()) {
            if (loadMode == MODE_LOAD_AND_SHOW || loadMode == MODE_SHOW_ONLY) {
                displayInterstitial();
            }
            return;
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("32F995FBE35508C11B7F5DF4A0F010B0")
                .addTestDevice("0435CE93DE35CA05C2A03369E01858F3")
                .addTestDevice("C3C4018433C38479DF6562908DB9A97E")
                .addTestDevice("6450B6BA6EDA22C37DD2838F6C0680FD")
                .build();

        // The state becomes DOING before loadAd, so a second call made before the result is turned
        // away.
        setLoadState(STATE_LOAD_DOING);
        interstitial.loadAd(adRequest);
    }

    private static void displayInterstitial() {
        // The guard blocks a second show; each show allows auto close again, and a click that
        // leaves the app clears it.
        if (!isDisplay && interstitial.isLoaded()) {
            interstitial.show();
            setDisplayState(true);
            permitAutoCloseAd = true;
        }
    }

    public static boolean isLoaded() {
        // Before init has built the ad this reports false.
        if (interstitial != null) {
            return interstitial.isLoaded();
        } else {
            return false;
        }
    }

    public static boolean isDisplay() {
        return isDisplay;
    }

    private static void setDisplayState(boolean display) {
        InterstitialAdUtil.isDisplay = display;
    }

    private void setLoadMode(int loadMode) {
        InterstitialAdUtil.loadMode = loadMode;
    }

    private static void setLoadState(int loadState) {
        InterstitialAdUtil.loadState = loadState;
    }

    /**
     * 自动关闭广告
     */
    public static void closeAd() {
        // The Back key is sent from a new thread, because Instrumentation.sendKeyDownUpSync cannot
        // be called on the main thread.
        if (permitAutoCloseAd) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The display state is cleared before the key is sent, so a second closeAd on
                    // the same ad sends no extra Back.
                    if (InterstitialAdUtil.isDisplay()) {
                        InterstitialAdUtil.setDisplayState(false);
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    }
                }
            }).start();
        }
    }

    /**
     * 定时自动关闭广告
     *
     * @param delayMillis 定时
     */
    private static void closeAdTimer(long delayMillis) {
        // The Handler uses the calling thread's Looper and calls closeAd after delayMillis.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InterstitialAdUtil.closeAd();
            }
        };
        handler.sendEmptyMessageDelayed(0, delayMillis);
    }
}
