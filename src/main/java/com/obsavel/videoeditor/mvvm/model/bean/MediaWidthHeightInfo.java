/*
 * Holds a public int array and prints it, so {1080, 1920} appears as
 * "ImageDetailInfoWidthHeightInfo{widthHeightArray=[1080, 1920]}" and a null array as "null".
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.util.Arrays;

/**
 * 图片详情页信息
 *
 */

public class MediaWidthHeightInfo {
    public int[] widthHeightArray;

    @Override
    public String toString() {
        return "ImageDetailInfoWidthHeightInfo{" +
                "widthHeightArray=" + Arrays.toString(widthHeightArray) +
                '}';
    }
}
