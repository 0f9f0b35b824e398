/*
 * Carries a click count, a page string and a channel id on top of BaseRequestParam, each set and
 * read through plain accessors with no checks.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

public class OnClickBannerRequest extends BaseRequestParam {
    /**
     * Both int fields read 0 until set.
     */
    private int clickCount;
    private String page;
    private int channelId;

    public int getChannelId() {
        return channelId;
    }

    public int getClickCount() {
        return clickCount;
    }

    public String getPage() {
        return page;
    }

    public void setChannelId( int channelId ) {
        this.channelId = channelId;
    }

    public void setClickCount( int clickCount ) {
        this.clickCount = clickCount;
    }

    public void setPage( String page ) {
        this.page = page;
    }
}
