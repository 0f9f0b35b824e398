/*
 * Cycles through the My Studio ad names in AdConfig.MySTUDIO_ADS, one per initAd call, and asks
 * AdmobAdvancedNAdForMyStudio to load when the current name is "ADMOB_DEF". A single shared
 * instance keeps the next index and the number of completed passes. The index advances inside a
 * task posted to the main looper. reInitAd restarts the cycle, releaseRes discards the instance
 * and releases the Admob loader, and isLoaded reports that loader's state.
 */
package com.obsavel.videoeditor.ads.handle;

import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForMyStudio;

import java.util.ArrayList;
import java.util.List;

import enjoy.log.Logger;

/**
 * 我的studio广告
 */
public class MyStudioAdHandle {
    // 重复轮询3次后停止
    private static final int repeatCount = 3;
    /**
     * 单例
     */
    private static volatile MyStudioAdHandle mMaterialStoreAdHandle;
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

    private MyStudioAdHandle() {

    }

    /**
     * 获取实体对象
     */
    public static MyStudioAdHandle getInstance() {
        // The volatile field read twice, once outside and once inside the lock, prevents two
        // instances from being created.
        if (mMaterialStoreAdHandle == null) {
            synchronized (MyStudioAdHandle.class) {
                if (mMaterialStoreAdHandle == null)
                    mMaterialStoreAdHandle = new MyStudioAdHandle();
            }
        }
        return mMaterialStoreAdHandle;
    }

    /**
     * 释放资源
     */
    public static void releaseRes() {
        // Existing references keep their old index and counter; the next getInstance call creates
        // a handle starting at 0.
        mMaterialStoreAdHandle = null;
        AdmobAdvancedNAdForMyStudio.getInstance().releaseRes();
    }

    /**
     * 获取广告平台channels列表
     */
    private List<AdItem> getAdChannel() {
        // A missing, empty or one-entry list is filled by appending every MySTUDIO_ADS name with
        // an empty Ad_id after any existing entry.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null)
                mAdChannel = new ArrayList<>();
            for (int i = 0; i < AdConfig.MySTUDIO_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.MySTUDIO_ADS[i]);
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
        // Throws if the index is not below the list size; initAd calls isRepeatFinish first so the
        // index is wrapped.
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
        // Without a list, the name is read from MySTUDIO_ADS by index, and once the index reaches
        // the array length the call returns until reInitAd resets it.
        if (mAdChannel != null) {
            if (isRepeatFinish()) {
                return;
            } else {
                platFormName = getAdChannelName();
            }
        } else if (getAdListIndex() < AdConfig.MySTUDIO_ADS.length) {
            platFormName = AdConfig.MySTUDIO_ADS[getAdListIndex()];
        } else {
            return;
        }
        Logger.INSTANCE.info("MyStudioAdHandle", "==========" + platFormName);
        String finalPlatFormName = platFormName;
        // Because the index moves only when this task runs, calls made in between reuse one name;
        // any name other than ADMOB_DEF just moves the index on.
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("ADMOB_DEF".equals(finalPlatFormName)) {
                AdmobAdvancedNAdForMyStudio.getInstance().initAd();
            }
            setAdListIndex(getAdListIndex() + 1);
        });
    }


    /**
     * 判断重复是否结束
     */
    private boolean isRepeatFinish() {
        // Each wrap counts one pass: with two entries and index 2, repeat becomes 1 and the index
        // 0, and after three wraps the cycle stops.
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
        // The pass counter is zeroed before the index so a cycle that already stopped can run
        // again.
        repeat = 0;
        setAdListIndex(0);
        initAd();
    }

    /**
     * Answers for the Admob loader only, regardless of the current index.
     */
    public boolean isLoaded() {
        return AdmobAdvancedNAdForMyStudio.getInstance().isLoaded();
    }
}
