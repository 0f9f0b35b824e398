/*
 * A read-only serializable group with no setters. getTaglist returns the held list object itself,
 * so changes a caller makes to it show in this group.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group of music tags under one name and icon.
 */
public class MusicAllTag implements Serializable {

    private static final long serialVersionUID = 1L;
    private String name;
    private String icon_url;
    private List<MusicTag> taglist;

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public List<MusicTag> getTaglist() {
        return taglist;
    }
}
