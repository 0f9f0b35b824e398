/*
 * Serializable configuration holding one transition entity per media id, a list of beat times and
 * an optional trim end time.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfigFrameDataBean implements Serializable {
    //特效转场素材数据
    private HashMap<String/*mediaId*/, FxTransEntityNew> fxTransEntityList;

    //音乐节拍数据
    private ArrayList<Integer> beatsTime;

    //trim end时间
    private Long trimEndTime;

    /**
     * Null until addFxTrans, getFxTrans or setFxTransEntityList has run.
     */
    public HashMap<String, FxTransEntityNew> getFxTransEntityList() {
        return fxTransEntityList;
    }

    /**
     * Creates the map on first use; a second call with the same mediaId replaces the earlier
     * entity.
     */
    public void addFxTrans(String mediaId,FxTransEntityNew fxTrans){
        if (fxTransEntityList==null){
            fxTransEntityList = new HashMap<>();
        }
        fxTransEntityList.put(mediaId,fxTrans);
    }

    /**
     * Get-or-create: a missing id gets a new default FxTransEntityNew stored under it. Calling
     * getFxTrans("a") twice therefore returns the same object and leaves a single entry.
     */
    public FxTransEntityNew getFxTrans(String mediaId) {
        if (fxTransEntityList == null) {
            fxTransEntityList = new HashMap<>();
        }
        if (fxTransEntityList.containsKey(mediaId)) {
            return fxTransEntityList.get(mediaId);
        } else {
            FxTransEntityNew fxTrans = new FxTransEntityNew();
            fxTransEntityList.put(mediaId, fxTrans);
            return fxTrans;
        }
    }

    public void setFxTransEntityList(HashMap<String, FxTransEntityNew> fxTransEntityList) {
        this.fxTransEntityList = fxTransEntityList;
    }

    public ArrayList<Integer> getBeatsTime() {
        return beatsTime;
    }

    public void setBeatsTime(ArrayList<Integer> beatsTime) {
        this.beatsTime = beatsTime;
    }


    /**
     * Boxed, so it is null when never set.
     */
    public Long getTrimEndTime() {
        return trimEndTime;
    }

    public void setTrimEndTime(Long trimEndTime) {
        this.trimEndTime = trimEndTime;
    }
}
