/*
 * Steps through the export-screen ad names in AdConfig.EXPORTING_ADS, one per initAd call, and
 * triggers the AdmobAdvancedNAdForExporting singleton's load when the current name is "ADMOB_DEF".
 * A single shared instance holds the current position and a count of completed passes. The
 * position moves forward only when a task posted to the main looper runs. reInitAd resets both
 * counters and tries again, and releaseRes discards the instance along with the Admob loader's
 * resources.
 */
package com.obsavel.videoeditor.ads.handle;

import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdmobAdvancedNAdForExporting;

import java.util.ArrayList;
import java.util.List;

import enjoy.log.Logger;

/**
 * 设置导出广告
 */
public class ExportingAdHandle {
    // 重复轮询3次后停止
    private static final int repeatCount = 3;
    /**
     * 单例
     */
    private static volatile ExportingAdHandle mMaterialStoreAdHandle;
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

    private ExportingAdHandle() {

    }

    /**
     * 获取实体对象
     */
    public static ExportingAdHandle getInstance() {
        // Double-checked locking on a volatile field, so concurrent first calls still share one
        // instance.
        if (mMaterialStoreAdHandle == null) {
            synchronized (ExportingAdHandle.class) {
                if (mMaterialStoreAdHandle == null)
                    mMaterialStoreAdHandle = new ExportingAdHandle();
            }
        }
        return mMaterialStoreAdHandle;
    }

    /**
     * 释放资源
     */
    public static void releaseRes() {
        // A later getInstance builds a new handle with index and pass count back at 0; references
        // taken earlier keep the old state.
        mMaterialStoreAdHandle = null;
        AdmobAdvancedNAdForExporting.getInstance().releaseRes();
    }

    /**
     * 获取广告平台channels列表
     */
    private List<AdItem> getAdChannel() {
        // Rebuilds only when the list is missing, empty or has one entry, appending each
        // EXPORTING_ADS name with an empty Ad_id after any entry already present.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null)
                mAdChannel = new ArrayList<>();
            for (int i = 0; i < AdConfig.EXPORTING_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.EXPORTING_ADS[i]);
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
        // Valid only while the index is below the list size; initAd wraps it through
        // isRepeatFinish before calling this.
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
        // If no list exists, the name comes from EXPORTING_ADS at the current index; once the
        // index reaches the array length, further calls return at once.
        if (mAdChannel != null) {
            if (isRepeatFinish()) {
                return;
            } else {
                platFormName = getAdChannelName();
            }
        } else if (getAdListIndex() < AdConfig.EXPORTING_ADS.length) {
            platFormName = AdConfig.EXPORTING_ADS[getAdListIndex()];
        } else {
            return;
        }
        Logger.INSTANCE.info("MyStudioAdHandle", "==========" + platFormName);
        String finalPlatFormName = platFormName;
        // The increment happens here rather than in the caller, so calls made before the main
        // thread runs this task all see the same index.
        new Handler(Looper.getMainLooper()).post(() -> {
            if ("ADMOB_DEF".equals(finalPlatFormName)) {
                AdmobAdvancedNAdForExporting.getInstance().initAd();
            }
            setAdListIndex(getAdListIndex() + 1);
        });
    }


    /**
     * 判断重复是否结束
     */
    private boolean isRepeatFinish() {
        // Each wrap to 0 counts one full pass: with three entries and index 3, repeat becomes 1
        // and the index 0, and the loop stops once repeat reaches 3.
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
        // Resetting both counters before initAd makes it start from the first name even after the
        // pass limit was hit.
        repeat = 0;
        setAdListIndex(0);
        initAd();
    }

    /**
     * Reflects only the Admob loader, whatever name the index currently points at.
     */
    public boolean isLoaded() {
        return AdmobAdvancedNAdForExporting.getInstance().isLoaded();
    }
}
