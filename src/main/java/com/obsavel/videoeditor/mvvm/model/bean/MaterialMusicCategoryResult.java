/*
 * Serializable server response for music categories: a list of music tags, a list of category
 * entries, a next start id, a return code and a message.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：音乐分类结果实体
 * 
 */

public class MaterialMusicCategoryResult implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<MusicTag> musicTaglist;
    private List<MaterialCategory> musicTypelist;
    private int nextStartId;

    /**
     * Stored as received; this class does not interpret it as success or failure.
     */
    private int retCode;

    /**
     * 错误信息描述
     */
    private String retMsg;

    public List<MusicTag> getMusicTaglist() {
        return musicTaglist;
    }

    public List<MaterialCategory> getMusicTypelist() {
        return musicTypelist;
    }

    public int getNextStartId() {
        return nextStartId;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setMusicTaglist(List<MusicTag> musicTaglist) {
        this.musicTaglist = musicTaglist;
    }

    public void setMusicTypelist(List<MaterialCategory> musicTypelist) {
        this.musicTypelist = musicTypelist;
    }

    public void setNextStartId(int nextStartId) {
        this.nextStartId = nextStartId;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    /**
     * Static accessor for the serialization version, which is the constant 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
