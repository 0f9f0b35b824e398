/*
 * Serializable music item holding its id, artists and extra attributes, plus client-side data: a
 * fetched music entity and an audition entity, each with a long time value, a state, a progress, a
 * position and a material type. Every client-side field except materialType is public, and most
 * also have getters and setters, so direct writes and setter calls change the same value.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 类的概要:项目音乐实体类
 * 
 */
public class ItemsStationsEntity implements Serializable {

    /**
     * 内编号
     */
    private String itemID;

    /**
     * 艺人信息
     */
    private List<ArtistEntity> artists;

    /**
     * 更多的音乐属性值
     */
    private DataInfoEntity datainfo;

    /**
     * 为了获取音乐实际数据
     */
    public long musicEntityTime;
    
    /**
     * Public, so it can be read or replaced directly as well as through getMusicEntity and
     * setMusicEntity.
     */
    public MusicEntity musicEntity;
    
    /**
     * Written directly as well as through setState and setProgress; position has no accessor at
     * all.
     */
    public int state = 0;
    public int progress = 0;
    public int position = 0;
    
    public long getMusicEntityTime() {
        return musicEntityTime;
    }

    public void setMusicEntityTime(long musicEntityTime) {
        this.musicEntityTime = musicEntityTime;
    }
    
    public MusicEntity getMusicEntity() {
        return musicEntity;
    }

    public void setMusicEntity(MusicEntity musicEntity) {
        this.musicEntity = musicEntity;
    }
    /**
     * 为了获取试听实际数据
     */
    public MusicEntity listenMusicEntity;
    
    /**
     * 为了获取试听数据与音乐数据的更新时间间隔
     */
    public long listenMusicEntityTime;
    
    public MusicEntity getListenMusicEntity() {
        return listenMusicEntity;
    }

    public void setListenMusicEntity(MusicEntity listenMusicEntity) {
        this.listenMusicEntity = listenMusicEntity;
    }

    public long getListenMusicEntityTime() {
        return listenMusicEntityTime;
    }

    public void setListenMusicEntityTime(long listenMusicEntityTime) {
        this.listenMusicEntityTime = listenMusicEntityTime;
    }
    
    /**
     * Private, unlike the client-side fields around it, so it changes only through
     * setMaterialType.
     */
    private int materialType;
    
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMaterialType() {
        return materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }
    
    /**
     * Sets state, progress and position to 0, the same values their initializers already give.
     */
    public ItemsStationsEntity(){
        this.state = 0;
        this.progress = 0;
        this.position = 0;
    }
    
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public List<ArtistEntity> getArtists() {
        return artists;
    }

    public void setArtists(List<ArtistEntity> artists) {
        this.artists = artists;
    }

    public DataInfoEntity getDatainfo() {
        return datainfo;
    }

    public void setDatainfo(DataInfoEntity dataInfo) {
        this.datainfo = dataInfo;
    }
}
