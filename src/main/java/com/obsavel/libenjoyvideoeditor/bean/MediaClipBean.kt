package com.obsavel.libenjoyvideoeditor.bean

import render.MediaType

/**
 * 片段显示尺寸：orientationType 0 横屏，1 竖屏。
 */
class MediaClipBean {
    @JvmField var width: Int = 0
    @JvmField var height: Int = 0
    @JvmField var rotation: Int = 0
    @JvmField var mediaType: MediaType = MediaType.Unknown
    @JvmField var orientationType: Int = 0
}
