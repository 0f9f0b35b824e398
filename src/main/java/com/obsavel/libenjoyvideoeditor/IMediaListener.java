/*
 * Lets the editor preview report a playback stop, the time, and when an effect or the whole
 * preview finished refreshing.
 */
package com.obsavel.libenjoyvideoeditor;

import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType;

/**
 * What the editor preview reports to its screen.
 */
public interface IMediaListener {
    void onPlayStop();

    /**
     * Both in milliseconds.
     */
    void onUpdateCurrentTime(int totalTime, int currentTime);

    void onEffectRefreshComplete(EffectOperateType effectOperateType);

    void onAllRefreshComplete();
}
