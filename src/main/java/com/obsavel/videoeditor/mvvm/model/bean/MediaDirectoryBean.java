/*
 * Media folder entry made of a name, a count and a list of VideoFileData.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.util.ArrayList;

public class MediaDirectoryBean {
    private ArrayList<VideoFileData> videoFileDataList;
    private String name;
    /**
     * Set separately from the list, so nothing keeps it equal to the list size.
     */
    private int count;

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public ArrayList<VideoFileData> getVideoFileDataList() {
        return videoFileDataList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideoFileDataList(ArrayList<VideoFileData> videoFileDataList) {
        this.videoFileDataList = videoFileDataList;
    }
}
