/*
 * Plain record of one SD card's number, total and free size and path, with toString joining all
 * four into one line.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

public class SDCardInfoBean {

    public static final int SD_CARD_1 = 1;
    public static final int SD_CARD_2 = 2;
    public static final int SD_CARD_AUTO = 3;

    public int sdCardNum;
    public long totalSize;
    public long freeSize;
    public String sdCardPath;

    @Override
    public String toString() {
        return "SDCardInfoBean " + "sdCardNum:" + sdCardNum + " totalSize:" + totalSize + " freeSize:" + freeSize + " sdCardPath" + sdCardPath;
    }
}
