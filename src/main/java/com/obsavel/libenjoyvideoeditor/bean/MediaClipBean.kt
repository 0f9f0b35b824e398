/*
 * Holds a clip's displayed size, rotation and kind, which default to zero and Unknown until
 * filled.
 */
package com.obsavel.libenjoyvideoeditor.bean

import render.MediaType

/**
 * Displayed clip size; orientationType 0 landscape, 1 portrait.
 */
class MediaClipBean {
    @JvmField var width: Int = 0
    @JvmField var height: Int = 0
    @JvmField var rotation: Int = 0
    @JvmField var mediaType: MediaType = MediaType.Unknown
    @JvmField var orientationType: Int = 0
}
