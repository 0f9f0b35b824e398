/*
 * Plain int constants rather than an enum, so they fit MediaClip's int field.
 */
package com.obsavel.libenjoyvideoeditor.tool;

/**
 * Kinds of clip (MediaClip.mediaType).
 */
public class VideoEditData {
    public static final int VIDEO_TYPE = 0;
    public static final int IMAGE_TYPE = 1;
}
