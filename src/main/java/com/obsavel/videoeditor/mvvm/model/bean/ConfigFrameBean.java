/*
 * Row model for a multi-type list: it wraps a MediaClip with its list position, whether the row is
 * a transition entry, a transition state and index, and a selected flag.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ConfigFrameBean implements MultiItemEntity {
    /**
     * Starts at 0 and changes only through setTransIndex, because the constructor does not take
     * it.
     */
    private int transIndex = 0;

    MediaClip mediaClip;

    private int itemType;
    private int position;

    private boolean isTrans;

    private int transState;

    private boolean isSelected;

    public ConfigFrameBean(MediaClip clip, int itemType, int position, boolean isTrans, int transState) {
        this.mediaClip = clip;
        this.itemType = itemType;
        this.position = position;
        this.isTrans = isTrans;
        this.transState = transState;
    }

    /**
     * Returns the type fixed at construction, which the multi-item adapter uses to choose the row
     * layout.
     */
    @Override
    public int getItemType(){
        return itemType;
    }

    public MediaClip getMediaClip() {
        return mediaClip;
    }

    public int getPosition() {
        return position;
    }

    public boolean isTrans() {
        return isTrans;
    }

    public int getTransState() {
        return transState;
    }

    public void setTransState(int transState) {
        this.transState = transState;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getTransIndex() {
        return transIndex;
    }

    public void setTransIndex(int transIndex) {
        this.transIndex = transIndex;
    }
}
