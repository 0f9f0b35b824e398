/*
 * Keeps one lazily created shared instance that tries share ad channels in order. The channels
 * come from setAdChannel or, by default, from AdConfig.SHARE_ADS. initAd reads the name at
 * mAdListIndex and posts a main-looper task that starts a FaceBookNativeAdForShare load for
 * "FACEBOOK", then advances the index.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForShare;

import java.util.ArrayList;
import java.util.List;

/**
 *  分享广告控制类
 */
public class ShareAdHandle {

    /**
     * Holds the single instance returned by getInstance, created on the first call.
     */
    private static ShareAdHandle mMaterialStoreAdHandle;
    private Context mContext;
    //广告渠道
    private List<AdItem> mAdChannel;
    //广告渠道顺序
    private int mAdListIndex = 0;

    private ShareAdHandle() {
        mContext = VideoEditorApplication.appContext;
    }

    private String getAdChannelId() {//当前渠道id
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAd_id();
    }

    private String getAdChannelName() {//当前渠道名称
        // There is no bounds fallback here, unlike getAdChannelId. initAd calls this only after
        // confirming the index is below the list size.
        return getAdChannel().get(getAdListIndex()).getName();
    }

    public static ShareAdHandle getInstance() {
        if (mMaterialStoreAdHandle == null) {
            mMaterialStoreAdHandle = new ShareAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    //调换渠道优先级
    private List<AdItem> upData(List<AdItem> adItemList) {
        AdItem adItem = null;
        for (int i = 0; i < adItemList.size(); i++) {
            if (i == 0) {
                adItem = adItemList.get(0);
            } else if (i == 1 && adItemList.get(i).getName().equals(adItem.getName())) {//需要切换渠道顺序
                adItemList.add(adItemList.remove(1));
            }
        }
        List<AdItem> list = new ArrayList<>();
        list.addAll(adItemList);
        return list;
    }

    public List<AdItem> getAdChannel() {
        // Lists with two or more items are returned untouched. Shorter or missing ones get every
        // AdConfig.SHARE_ADS name appended with an empty id.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.SHARE_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.SHARE_ADS[i]);
                adItem.setAd_id("");
                mAdChannel.add(adItem);
            }
        }
        return mAdChannel;
    }

    public int getAdListIndex() {
        return mAdListIndex;
    }

    public void initAd() {
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }
        String adName;
        if (mAdChannel == null) {
            if (getAdListIndex() >= AdConfig.SHARE_ADS.length) {
                return;
            }
            adName = AdConfig.SHARE_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The string switch compares by equals, so only the exact name "FACEBOOK" starts a
                // load; any other name just advances the index.
                switch (adName) {
                    case "FACEBOOK":
                        FaceBookNativeAdForShare.getInstace().initNativeAd(mContext,
                                AdTrafficControl.getInstace().getPlacementIdVersion(), getAdChannelId());
                        break;
                }
                setAdListIndex(getAdListIndex() + 1);
            }
        });
    }

    public void setAdChannel(List<AdItem> mAdChannel) {
        this.mAdChannel = upData(mAdChannel);
    }

    public void setAdListIndex(int mAdListIndex) {
        // Setting 0 restarts the walk from the first channel. Nothing else in this class moves the
        // index backwards.
        this.mAdListIndex = mAdListIndex;
    }

}
