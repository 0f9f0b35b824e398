/*
 * Copies a MediaClip's type and two times into plain fields when built, so later changes to the
 * clip's float times do not show in this item.
 */
package com.obsavel.videoeditor.entity;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;

import render.MediaType;

/**
 * One clip as the editor's timeline shows it. Times are in seconds: where the clip starts on the
 * timeline and where playback starts inside its source file.
 */
public class ClipItem {
    public MediaType type;
    public float gVideoClipStartTime;
    public float trimStartTime;

    public ClipItem(MediaClip clip) {
        type = clip.mediaClipType;
        gVideoClipStartTime = clip.gVideoClipStartTime;
        trimStartTime = clip.trimStartTime;
    }
}
