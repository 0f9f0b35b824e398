/*
 * Serializable music list item carrying playback, download, trim and display state in public
 * fields. It implements EntityIndexable by using name as the index field, so getFieldIndexBy and
 * setFieldIndexBy read and overwrite the same value that callers see as name.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;

public class MusicInf implements Serializable, EntityIndexable {
    public boolean selected;
    public boolean isNullData;//true:没有更多数据，且给出没有更多数据页

    public int adType = 0;//0 正常广告， 1下载按钮
    public String name;

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexByString) {
        name = indexByString;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {

    }

    /**
     * last_time and adType start at 0; the other fields take Java defaults (false, 0 or null)
     * until assigned.
     */
    public long last_time = 0;


    public boolean isplay;

    /**
     * is asset false,  presetSound true
     */
    public boolean type;
    public long size;

    public String musicExpress;

    public String path;
    public long songId;
    public ItemsStationsEntity info;

    public long albumId;
    public String albumArtist;

    public String time;

    public String musicName;
    public String musicTimeStamp;
    public String categoryID;

    public String express;

    public String iconPath;

    public int progress;

    public String artist;

    public int duration;

    public int music_type;//0历史 1收藏2下载
    public String musicUser;

    public int fileState;//0默认 1下载中 2 下载失败

    public int trimStatrTime;
    public int trimEndTime;
    public int soundId;


}
