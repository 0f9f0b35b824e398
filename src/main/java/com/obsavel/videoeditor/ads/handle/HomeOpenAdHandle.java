/*
 * Rotates through the app-open ad names in AdConfig.OPEN_ADS, one per initAd call, and hands each
 * name, with an empty ad id, to the AdmobOpenAdForHome singleton together with the application
 * context. Unlike the other handles, it forwards every name rather than only "ADMOB_DEF". The
 * shared instance tracks the next index and completed passes, and the index advances in a task
 * posted to the main looper. reInitAd restarts from the first name, and releaseRes clears the
 * instance and releases the open-ad loader.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdmobOpenAdForHome;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import enjoy.log.Logger;

/**
 * 主页打开广告
 */
public class HomeOpenAdHandle {
    // 重复轮询3次后停止
    private static final int repeatCount = 3;
    /**
     * 单例
     */
    private static volatile HomeOpenAdHandle mMaterialStoreAdHandle;
    /**
     * 广告平台集合
     */
    private List<AdItem> mAdChannel;
    /**
     * Holds the application context weakly, so get() returns null if that context has been
     * collected.
     */
    private final WeakReference<Context> mContext;
    /**
     * 当前平台的index
     */
    private int mAdListIndex = 0;
    /**
     * 重复次数
     */
    private int repeat = 0;
    private HomeOpenAdHandle() {
        // Captured once at construction; a new instance after releaseRes reads the application
        // context again.
        mContext = new WeakReference<>(VideoEditorApplication.getAppContext());
    }

    /**
     * 获取实体对象
     */
    public static HomeOpenAdHandle getInstance() {
        // Double-checked locking over the volatile field gives one instance even with concurrent
        // first calls.
        if (mMaterialStoreAdHandle == null) {
            synchronized (HomeOpenAdHandle.class) {
                if (mMaterialStoreAdHandle == null)
                    mMaterialStoreAdHandle = new HomeOpenAdHandle();
            }
        }
        return mMaterialStoreAdHandle;
    }

    /**
     * 释放资源
     */
    public static void releaseRes() {
        // Handles obtained before this call keep their index and pass count; only later
        // getInstance calls start fresh.
        mMaterialStoreAdHandle = null;
        AdmobOpenAdForHome.getInstance().releaseRes();
    }

    /**
     * 获取广告平台channels列表
     */
    private List<AdItem> getAdChannel() {
        // Builds or tops up the list only when it is missing, empty or has one entry, appending
        // every OPEN_ADS name with an empty Ad_id.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null)
                mAdChannel = new ArrayList<>();
            for (int i = 0; i < AdConfig.OPEN_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.OPEN_ADS[i]);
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
        // Expects an index below the list size; initAd wraps it via isRepeatFinish before calling
        // this.
        return getAdChannel().get(getAdListIndex()).getName();
    }

    /**
     * 获取当前平台的广告ID，index越界时取第一个
     */
    private String getAdChannelId() {
        // Falls back to the first entry when the index is out of range: with three entries and
        // index 3 it returns entry 0's id. Calling getAdChannel here may build the list as a side
        // effect.
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAd_id();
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
        // With no list, the name is OPEN_ADS at the current index, and once the index reaches that
        // length the call returns without loading.
        if (mAdChannel != null) {
            if (isRepeatFinish()) {
                return;
            } else {
                platFormName = getAdChannelName();
            }
        } else if (getAdListIndex() < AdConfig.OPEN_ADS.length) {
            platFormName = AdConfig.OPEN_ADS[getAdListIndex()];
        } else {
            return;
        }
        Logger.INSTANCE.info("MyStudioAdHandle", "==========" + platFormName);
        String finalPlatFormName = platFormName;
        // Whatever the name, the loader is called with it, an empty id and the weakly held
        // context, which may be null; calls issued before this task runs all reuse the same index.
        new Handler(Looper.getMainLooper()).post(() -> {
            AdmobOpenAdForHome.getInstance().initAd(mContext.get(),finalPlatFormName,"");
            setAdListIndex(getAdListIndex() + 1);
        });
    }


    /**
     * 判断重复是否结束
     */
    private boolean isRepeatFinish() {
        // Hitting the end counts a pass and wraps to 0: three entries and index 3 gives repeat 1
        // and index 0, and the third wrap returns true.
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
        // Clearing repeat first lets initAd proceed even after the pass limit was reached.
        repeat = 0;
        setAdListIndex(0);
        initAd();
    }
}
