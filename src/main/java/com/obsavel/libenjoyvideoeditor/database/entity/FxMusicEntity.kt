/*
 * Carries one music track as the renderer needs it: source and output path, where it plays on the
 * timeline, the trimmed part of the source, volume and looping.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * Music as rendered, times in seconds; trimEndTime 0 means up to the end of the source.
 */
class FxMusicEntity : Serializable {
    @JvmField var uuid: Int = 1
    @JvmField var musicId: Int = 0
    @JvmField var srcPath: String? = null
    @JvmField var dstPath: String? = null
    /**
     * Seconds as floats, unlike SoundEntity's long ms: 1500 ms there is 1.5 here.
     */
    @JvmField var gVideoStartTime: Float = 0f
    @JvmField var gVideoEndTime: Float = 0f
    @JvmField var trimStartTime: Float = 0f
    @JvmField var trimEndTime: Float = 0f
    @JvmField var musicDuration: Float = 0f
    @JvmField var volume: Int = 100
    @JvmField var loop: Boolean = false
}
