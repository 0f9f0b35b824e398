/*
 * Carries the banner request's click count, page and channel id plus an icon id, on top of
 * BaseRequestParam, each with unchecked accessors.
 */
package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.entity.BaseRequestParam;

public class OnClickShuffleIconRequest extends BaseRequestParam {
    private int clickCount;
    private String page;
    private int channelId;
    /**
     * Like the other int fields, this reads 0 until setIconId runs, and page stays null until set.
     */
    private int iconId;

    public int getChannelId() {
        return channelId;
    }

    public int getClickCount() {
        return clickCount;
    }

    public int getIconId() {
        return iconId;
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

    public void setIconId( int iconId ) {
        this.iconId = iconId;
    }

    public void setPage( String page ) {
        this.page = page;
    }
}
