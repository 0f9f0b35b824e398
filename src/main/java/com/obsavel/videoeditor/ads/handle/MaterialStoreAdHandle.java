/*
 * Keeps one lazily created shared instance that tries material store ad channels in order. The
 * channels come from setAdChannel or, by default, from AdConfig.MATERIAL_ADS. initAd reads the
 * name at mAdListIndex and, for "FACEBOOK", starts a FaceBookNativeAdForMaterialStore load on the
 * main looper, then moves the index on. isAdSuccess reports whether that loader already holds a
 * loaded ad.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材商店广告追加公共控制类
 */
public class MaterialStoreAdHandle {

    private static MaterialStoreAdHandle mMaterialStoreAdHandle;
    private Context mContext;
    //广告渠道
    private List<AdItem> mAdChannel;
    //广告渠道顺序
    private int mAdListIndex = 0;

    private MaterialStoreAdHandle() {
        mContext = VideoEditorApplication.appContext;
    }

    private String getAdChannelId() {//当前渠道id
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAd_id();
    }

    private String getAdChannelName() {//当前渠道名称
        return getAdChannel().get(getAdListIndex()).getName();
    }

    public static MaterialStoreAdHandle getInstance() {
        if (mMaterialStoreAdHandle == null) {
            mMaterialStoreAdHandle = new MaterialStoreAdHandle();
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
        if (mAdChannel == null || mAdChannel.size() == 0 || mAdChannel.size() == 1) {
            if (mAdChannel == null) {
                mAdChannel = new ArrayList<>();
            }
            for (int i = 0; i < AdConfig.MATERIAL_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.MATERIAL_ADS[i]);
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
        // Returns once a set list has been exhausted. While no list exists, the bound is the
        // length of AdConfig.MATERIAL_ADS instead, and this method does not create the list.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }
        String adName;
        if (mAdChannel == null) {
            if (getAdListIndex() >= AdConfig.MATERIAL_ADS.length) {
                return;
            }
            adName = AdConfig.MATERIAL_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }
        // Runs later on the main thread, so the index is still unchanged right after initAd
        // returns. getAdChannelId reads the index when run executes and, if no list was set,
        // builds the default list first.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (adName) {
                    case "FACEBOOK":
                        FaceBookNativeAdForMaterialStore.getInstace().initNativeAd(mContext,
                                AdTrafficControl.getInstace().getPlacementIdVersion(), getAdChannelId());
                        break;
                }
                // Advances for any name, matched or not, so each call uses up one channel. With
                // two channels and both tasks run, a third initAd call returns at once.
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
        // Answers only for the Facebook loader; other channel names never start a load in this
        // class.
        if(FaceBookNativeAdForMaterialStore.getInstace().isLoaded()){
            return true;
        }else {
            return false;
        }
    }

}
