/*
 * Pairs a VideoFileData with its MediaInfoHelper.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper;

public class VideoFileDataDetailBean {

    /**
     * 每个文件的宽高信息（读取大文件优化）
     */
    public MediaInfoHelper mediaInfoHelper;

    public VideoFileData videoFileData;

    @Override
    public String toString() {
        // mediaInfoHelper must be set before calling toString or a NullPointerException is thrown;
        // a null videoFileData just prints null.
        return "VideoFileDataDetailBean{" +
                "widthHeightArray=" + mediaInfoHelper.toString() +
                ", videoFileData=" + videoFileData +
                '}';
    }
}
