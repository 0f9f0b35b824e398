/*
 * Serializable data holder for one music item: its audition start and end, file extension, file
 * size, URL and two long time values. Each field is public and also has a getter and setter that
 * copy the value straight through with no check or conversion, so both access styles see the same
 * state.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;

public class MusicEntity implements Serializable {
    /**
     * 试听的开始时间
     */
    public int auditionBegin;

    /**
     * 试听的结束时间
     */
    public int auditionEnd;

    /**
     * 文件的拓展名
     */
    public String fileExtension;

    /**
     * 文件大小
     */
    public int fileSize;

    /**
     * url is null until set; nothing here validates or encodes it, and ints and longs start at 0.
     */
    public String url;

    /**
     * Neither long time is converted by its accessors, so each keeps whatever unit the caller
     * stored.
     */
    public long listenMusicEntityTime;

    public long musicEntityTime;

    public int getAuditionBegin()
    {
        return auditionBegin;
    }

    public void setAuditionBegin(int auditionBegin)
    {
        this.auditionBegin = auditionBegin;
    }

    public int getAuditionEnd()
    {
        return auditionEnd;
    }

    public void setAuditionEnd(int auditionEnd)
    {
        this.auditionEnd = auditionEnd;
    }

    public String getFileExtension()
    {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension)
    {
        this.fileExtension = fileExtension;
    }

    public int getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(int fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public long getListenMusicEntityTime()
    {
        return listenMusicEntityTime;
    }

    public void setListenMusicEntityTime(long listenMusicEntityTime)
    {
        this.listenMusicEntityTime = listenMusicEntityTime;
    }

    public long getMusicEntityTime()
    {
        return musicEntityTime;
    }

    public void setMusicEntityTime(long musicEntityTime)
    {
        this.musicEntityTime = musicEntityTime;
    }
}
