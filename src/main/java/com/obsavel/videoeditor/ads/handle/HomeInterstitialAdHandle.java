/*
 * Rotates through the home-screen interstitial names in AdConfig.MAIN_ADS, one per initAd call,
 * and starts AdmobInterstitialAdForHome loading when the current name is "ADMOB_DEF". The shared
 * instance tracks which name comes next and how many full passes have been made. The next-name
 * index is bumped inside a task posted to the main looper rather than in the calling thread.
 * reInitAd restarts the rotation, releaseRes clears the instance and releases the interstitial
 * loader, and isLoaded asks that loader.
 */
package com.obsavel.videoeditor.ads.handle;

import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdmobInterstitialAdForHome;

import java.util.ArrayList;
import java.util.List;

import enjoy.log.Logger;

/**
 * 主页插屏
 */
public class HomeInterstitialAdHandle {
    // 重复轮询3次后停止
    private static final int repeatCount = 3;
    /**
     * 单例
     */
    private static volatile HomeInterstitialAdHandle mMaterialStoreAdHandle;
    /**
     * 广告平台集合
     */
    private List<AdItem> mAdChannel;
    /**
     * 当前平台的index
     */
    private int mAdListIndex = 0;
    /**
     * 重复次数
     */
    private int repeat = 0;

    private HomeInterstitialAdHandle() {

    }

    /**
     * 获取实体对象
     */
    public static HomeInterstitialAdHandle getInstance() {
        // The volatile read outside the lock and the null check inside it ensure only one instance
        // is constructed.
        if (mMaterialStoreAdHandle == null) {
            synchronized (HomeInterstitialAdHandle.class) {
                if (mMaterialStoreAdHandle == null)
                    mMaterialStoreAdHandle = new HomeInterstitialAdHandle();
            }
        }
        return mMaterialStoreAdHandle;
    }

    /**
     * 释放资源
     */
    public static void releaseRes() {
        // Only later getInstance calls see a fresh handle at index 0; any handle already obtained
        // keeps its position.
        mMaterialStoreAdHandle = null;
        AdmobInterstitialAdForHome.getInstance().releaseRes();
    }

    /**
     * 获取广告平台channels列表
     */
    private List<AdItem> getAdChannel() {
        // A missing, empty or single-entry list has all MAIN_ADS names appended after whatever it
        // holds, each with an empty Ad_id.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null)
                mAdChannel = new ArrayList<>();
            for (int i = 0; i < AdConfig.MAIN_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.MAIN_ADS[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }
        return mAdChannel;
    }

    /**
     * 获取当前平台名称
     */
    private String getAdChannelName() {
        // Would throw for an index at or beyond the list size; initAd avoids that by calling
        // isRepeatFinish first.
        return getAdChannel().get(getAdListIndex()).getName();
    }

    /**
     * 获取记录当前平台的index
     */
    private int getAdListIndex() {
        return mAdListIndex;
    }

    /**
     * 记录当前平台的index
     */
    private void setAdListIndex(int mAdListIndex) {
        this.mAdListIndex = mAdListIndex;
    }

    /**
     * 初始化广告
     */
    public void initAd() {
        String platFormName = null;
        // With no list, the name is MAIN_ADS at the current index, and once the index reaches that
        // array's length the call returns without posting anything.
        if (mAdChannel != null) {
            if (isRepeatFinish()) {
                return;
            } else {
                platFormName = getAdChannelName();
            }
        } else if (getAdListIndex() < AdConfig.MAIN_ADS.length) {
            platFormName = AdConfig.MAIN_ADS[getAdListIndex()];
        } else {
            return;
        }
        Logger.INSTANCE.info("MyStudioAdHandle", "==========" + platFormName);
        String finalPlatFormName = platFormName;
        // Non-ADMOB_DEF names still move the index on; because the move happens inside this task,
        // calls issued before it runs repeat the same name.
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("ADMOB_DEF".equals(finalPlatFormName)) {
                AdmobInterstitialAdForHome.getInstance().initAd();
            }
            setAdListIndex(getAdListIndex() + 1);
        });
    }


    /**
     * 判断重复是否结束
     */
    private boolean isRepeatFinish() {
        // Running off the end wraps the index to 0 and counts a pass: two entries and index 2
        // gives repeat 1 and index 0, and the check turns true at the third wrap.
        if (getAdListIndex() >= mAdChannel.size()) {
            repeat++;
            setAdListIndex(0);
        }
        return repeat >= repeatCount;
    }

    /**
     * 重新轮询
     */
    public void reInitAd() {
        Logger.INSTANCE.info("==========重新轮询=");
        // repeat is cleared first so the pass limit no longer blocks the fresh initAd.
        repeat = 0;
        setAdListIndex(0);
        initAd();
    }

    public boolean isLoaded() {
        return AdmobInterstitialAdForHome.getInstance().isLoaded();
    }
}
