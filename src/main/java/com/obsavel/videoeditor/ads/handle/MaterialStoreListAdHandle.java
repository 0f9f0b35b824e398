/*
 * Keeps one lazily created shared instance that steps through material store list ad channels. The
 * channels come from setAdChannel or, by default, from AdConfig.MATERIAL_LIST_ADS. initAd picks
 * the name at mAdListIndex, logs it under the "materialList" tag, and posts to the main looper a
 * task that only advances the index. No ad is loaded here.
 */
package com.obsavel.videoeditor.ads.handle;

import android.content.Context;
import android.os.Handler;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdConfig;
import com.obsavel.videoeditor.ads.AdItem;
import app.common.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材商店列表广告控制类
 */
public class MaterialStoreListAdHandle {

    private static MaterialStoreListAdHandle mMaterialStoreAdHandle;
    private Context mContext;
    //广告渠道
    private List<AdItem> mAdChannel;
    //广告渠道顺序
    private int mAdListIndex = 0;

    private MaterialStoreListAdHandle() {
        mContext = VideoEditorApplication.appContext;
    }

    private String getAdChannelId() {//当前渠道id
        return getAdChannel().get(getAdListIndex() >= getAdChannel().size() ? 0 : getAdListIndex()).getAd_id();
    }

    private String getAdChannelName() {//当前渠道名称
        return getAdChannel().get(getAdListIndex()).getName();
    }

    public static MaterialStoreListAdHandle getInstance() {
        if (mMaterialStoreAdHandle == null) {
            mMaterialStoreAdHandle = new MaterialStoreListAdHandle();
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
            for (int i = 0; i < AdConfig.MATERIAL_LIST_ADS.length; i++) {
                AdItem adItem = new AdItem();
                adItem.setName(AdConfig.MATERIAL_LIST_ADS[i]);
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
        // Once a set list is exhausted, each call returns without logging. With no list set, the
        // config array length bounds the index instead.
        if (mAdChannel != null && getAdListIndex() >= mAdChannel.size()) {
            return;
        }
        String adName;
        if (mAdChannel == null) {
            if (getAdListIndex() >= AdConfig.MATERIAL_LIST_ADS.length) {
                return;
            }
            adName = AdConfig.MATERIAL_LIST_ADS[getAdListIndex()];
        } else {
            adName = getAdChannelName();
        }
        // Logs the chosen name before the index moves.
        Logger.debug("materialList","==="+adName);
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after initAd returns. Two calls made before this task
                // runs both read the same index and log the same name.
                setAdListIndex(getAdListIndex() + 1);
            }
        });
    }

    public void setAdChannel(List<AdItem> mAdChannel) {
        // upData moves a second entry whose name matches the first to the end, so [A, A, B]
        // becomes [A, B, A].
        this.mAdChannel = upData(mAdChannel);
    }

    public void setAdListIndex(int mAdListIndex) {
        this.mAdListIndex = mAdListIndex;
    }

}
