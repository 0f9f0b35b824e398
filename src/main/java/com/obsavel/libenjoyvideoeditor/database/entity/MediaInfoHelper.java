/*
 * Probes a media file once in the constructor and stores its width, height, rotation, duration and
 * audio codec. Getters return the stored values, so they still answer after release(), which frees
 * the probe. Setters change only the stored values, never the file.
 */
package com.obsavel.libenjoyvideoeditor.database.entity;

import hl.productor.aveditor.MediaSourceInfo;

/**
 * Size, rotation, duration and codec of a media file, as the engine's probe reads them. A file
 * the probe can't read gives zeros.
 */
public class MediaInfoHelper {
    private MediaSourceInfo source;
    private int width;
    private int height;
    private int rotation;
    private int durationMs;
    private String audioCodecName;

    /**
     * Keeps the probe in source until release(), so call release() once the values are read.
     */
    public MediaInfoHelper(String path, boolean desktopMix) {
        source = new MediaSourceInfo(path, desktopMix);
        width = source.width();
        height = source.height();
        rotation = source.rotation();
        durationMs = source.durationMs();
        audioCodecName = source.audioCodecName();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    public String getAudioCodecName() {
        return audioCodecName;
    }

    public void release() {
        source.release();
    }
}
