/*
 * Serializable server response carrying a list of MusicAllTag entries together with a return code
 * and message.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Material Music tag,子类音乐网站分类的标签
 * 
 */
public class MaterialMusicTagResult implements Serializable {

    /**
     * The lowercase suffix still makes this the long value 1.
     */
    private static final long serialVersionUID = 1l;

    private List<MusicAllTag> musicTaglist;
    private int retCode;

    /**
     * 错误信息描述
     */
    private String retMsg;

    public List<MusicAllTag> getMusicTaglist() {
        return musicTaglist;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setMusicTaglist(List<MusicAllTag> musicTaglist) {
        this.musicTaglist = musicTaglist;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    /**
     * Static accessor that returns that serialization version.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
