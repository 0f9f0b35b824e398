/*
 * Keeps one lazily created shared instance that tries material store incentive ad channels in
 * order. The channels come from setAdChannel or, by default, from AdConfig.INCENTIVE_MATERIAL_ADS.
 * initAd looks up the name at mAdListIndex, then posts to the main looper a task that starts a
 * FaceBookAdMaterialDialog load for "FACEBOOK" and moves the index on. isAdSuccess reports whether
 * that dialog's loader holds an ad.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.FaceBookAdMaterialDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材商店激励广告控制类
 */
public class MaterialStoreIncentiveAdHandle {

    /**
     * Created on the first getInstance call and never cleared. The constructor is private, so this
     * is the only instance.
     */
    private static MaterialStoreIncentiveAdHandle mMaterialStoreAdHandle;
    private Context mContext;
    //广告渠道
    private List<AdItem> mAdChannel;
    //广告渠道顺序
    private int mAdListIndex = 0;

    private MaterialStoreIncentiveAdHandle() {
        mContext = VideoEditorApplication.appContext;
    }

    private String getAdChannelId() {//当前渠道id
        // The index is clamped to 0 once it reaches the list size, so index 3 on a three-item list
        // returns item 0's id.
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAd_id();
    }

    private String getAdChannelName() {//当前渠道名称
        return getAdChannel().get(getAdListIndex()).getName();
    }

    public static MaterialStoreIncentiveAdHandle getInstance() {
        if (mMaterialStoreAdHandle == null) {
            mMaterialStoreAdHandle = new MaterialStoreIncentiveAdHandle();
        }
        return mMaterialStoreAdHandle;
    }

    //调换渠道优先级
    private List<AdItem> upData(List<AdItem> adItemList) {
        // The loop inspects positions 0 and 1 only. A duplicate name at position 1 is removed and
        // appended, which leaves the size unchanged, so the loop still ends. Lists like [A, B], or
        // an empty list, pass through as they are.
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
        // Defaults are appended, not substituted. A list set with one item keeps that item first,
        // followed by each configured name with an empty id.
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.INCENTIVE_MATERIAL_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.INCENTIVE_MATERIAL_ADS[i]);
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
            if (getAdListIndex() >= AdConfig.INCENTIVE_MATERIAL_ADS.length) {
                return;
            }
            adName = AdConfig.INCENTIVE_MATERIAL_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (adName) {
                    case "FACEBOOK":
                        FaceBookAdMaterialDialog.getInstace().initNativeAd(mContext,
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

    /**
     * 是否有广告
     */
    public boolean isAdSuccess(){
        if(FaceBookAdMaterialDialog.getInstace().isLoaded()){
            return true;
        }else {
            return false;
        }
    }

}
