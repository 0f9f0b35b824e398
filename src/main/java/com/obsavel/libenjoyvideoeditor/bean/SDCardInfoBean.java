/*
 * Plain holder filled for each card; the sizes are longs because byte counts exceed the int range.
 */
package com.obsavel.libenjoyvideoeditor.bean;

/**
 * Size of one storage card in bytes; sdCardNum 1 is the built-in card, 2 the removable one.
 */
public class SDCardInfoBean {
    public int sdCardNum;
    public String sdCardPath;
    public long totalSize;
    public long freeSize;
}
