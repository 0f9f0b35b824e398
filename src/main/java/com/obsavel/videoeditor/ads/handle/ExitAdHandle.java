/*
 * Steps through the exit-screen ad names in AdConfig.EXIT_ADS, one per initAd call, and asks the
 * AdmobAdvancedNAdForExit singleton to load when the current name is "ADMOB_DEF". One shared
 * instance keeps the position in mAdListIndex and a pass counter in repeat. The index advances
 * only inside a task posted to the main looper. reInitAd restarts from the first name, and
 * releaseRes drops the instance and releases the Admob loader.
 */
package com.obsavel.videoeditor.ads.handle;

import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForExit;

import java.util.ArrayList;
import java.util.List;

import enjoy.log.Logger;

/**
 * 退出广告
 */
public class ExitAdHandle {
    // 重复轮询3次后停止
    private static final int repeatCount = 3;
    /**
     * 单例
     */
    private static volatile ExitAdHandle mMaterialStoreAdHandle;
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

    private ExitAdHandle() {

    }

    /**
     * 获取实体对象
     */
    public static ExitAdHandle getInstance() {
        // The volatile field plus the second null check inside the lock keep two threads from each
        // creating an instance.
        if (mMaterialStoreAdHandle == null) {
            synchronized (ExitAdHandle.class) {
                if (mMaterialStoreAdHandle == null)
                    mMaterialStoreAdHandle = new ExitAdHandle();
            }
        }
        return mMaterialStoreAdHandle;
    }

    /**
     * 释放资源
     */
    public static void releaseRes() {
        // Callers still holding the old instance keep its index and counter; only later
        // getInstance calls get a fresh one starting at 0.
        mMaterialStoreAdHandle = null;
        AdmobAdvancedNAdForExit.getInstance().releaseRes();
    }

    /**
     * 获取广告平台channels列表
     */
    private List<AdItem> getAdChannel() {
        // A list with zero or one entries gets every EXIT_ADS name appended with an empty Ad_id,
        // so one existing entry plus two configured names gives three.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null)
                mAdChannel = new ArrayList<>();
            for (int i = 0; i < AdConfig.EXIT_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.EXIT_ADS[i]);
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
        // Throws if the index is at or past the list size, which is why initAd runs isRepeatFinish
        // first to wrap it.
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
        // With a list, the call ends once a third pass has finished; without one, the name is read
        // from EXIT_ADS by index, and the call does nothing once the index reaches the array
        // length, until reInitAd resets it.
        if (mAdChannel != null) {
            if (isRepeatFinish()) {
                return;
            } else {
                platFormName = getAdChannelName();
            }
        } else if (getAdListIndex() < AdConfig.EXIT_ADS.length) {
            platFormName = AdConfig.EXIT_ADS[getAdListIndex()];
        } else {
            return;
        }
        Logger.INSTANCE.info("MyStudioAdHandle", "==========" + platFormName);
        String finalPlatFormName = platFormName;
        // Two calls made before this task runs both use the same name; names other than ADMOB_DEF
        // advance the index without loading anything.
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("ADMOB_DEF".equals(finalPlatFormName)) {
                AdmobAdvancedNAdForExit.getInstance().initAd();
            }
            setAdListIndex(getAdListIndex() + 1);
        });
    }


    /**
     * 判断重复是否结束
     */
    private boolean isRepeatFinish() {
        // Reaching the end counts one pass and wraps to 0: with two entries and index 2, repeat
        // rises by one and the index becomes 0, and the third wrap returns true.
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
        // Clearing repeat before the index lets initAd run again even after three passes.
        repeat = 0;
        setAdListIndex(0);
        initAd();
    }

    public boolean isLoaded() {
        return AdmobAdvancedNAdForExit.getInstance().isLoaded();
    }
}
