/*
 * Keeps one lazily created shared instance that tries incentive ad channels in order, one per
 * initAd call. The channel list comes either from setAdChannel, reordered by upData, or from the
 * AdConfig.INCENTIVE_CHANNEL_ADS defaults through getAdChannel. mAdListIndex marks the next
 * channel to try. initAd reads the name at that index, then on the main looper starts a
 * FaceBookNativeAdShareDialog load for a "FACEBOOK" entry and advances the index.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.FaceBookNativeAdShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 激励广告控制类
 */
public class IncentiveAdHandle {

    private static IncentiveAdHandle mIncentiveAdHandle;
    private Context mContext;
    //广告渠道
    private List<AdItem> mAdChannel;
    //广告渠道顺序
    private int mAdListIndex = 0;

    private IncentiveAdHandle() {
        mContext = VideoEditorApplication.appContext;
    }

    private String getAdChannelId() {//当前渠道id
        // Falls back to entry 0 when the index is past the end, so a stale index yields the first
        // channel's id rather than an out-of-range error.
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAd_id();
    }

    private String getAdChannelName() {//当前渠道名称
        return getAdChannel().get(getAdListIndex()).getName();
    }

    public static IncentiveAdHandle getInstance() {
        if (mIncentiveAdHandle == null) {
            mIncentiveAdHandle = new IncentiveAdHandle();
        }
        return mIncentiveAdHandle;
    }

    //调换渠道优先级
    private List<AdItem> upData(List<AdItem> adItemList) {
        // Only the first two items are compared. If both have the same name, the second is moved
        // to the end, so [A#1, A#2, B] becomes [A#1, B, A#2]. The caller's list is reordered as
        // well, and a copy of it is returned.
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

    /**
     * A missing, empty or one-item list gets every configured name appended with an empty id, so
     * [X] becomes X followed by the config names. Lists of two or more come back unchanged.
     */
    public List<AdItem> getAdChannel() {
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.INCENTIVE_CHANNEL_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.INCENTIVE_CHANNEL_ADS[i]);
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
            if (getAdListIndex() >= AdConfig.INCENTIVE_CHANNEL_ADS.length) {
                return;
            }
            adName = AdConfig.INCENTIVE_CHANNEL_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (adName) {
                    case "FACEBOOK":
                        FaceBookNativeAdShareDialog.getInstace().initNativeAd(mContext,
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
        this.mAdListIndex = mAdListIndex;
    }
}
