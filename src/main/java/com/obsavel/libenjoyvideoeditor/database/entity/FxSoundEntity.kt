/*
 * One effect sound as the renderer plays it: source, timeline span, trimmed part, length, volume
 * and looping; loop starts false.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * An effect sound as rendered, times in seconds.
 */
class FxSoundEntity : Serializable {
    @JvmField var uuid: Int = 1
    @JvmField var srcPath: String? = null
    @JvmField var gVideoStartTime: Float = 0f
    @JvmField var gVideoEndTime: Float = 0f
    @JvmField var trimStartTime: Float = 0f
    @JvmField var trimEndTime: Float = 0f
    @JvmField var soundDuration: Float = 0f
    @JvmField var volume: Int = 100
    @JvmField var loop: Boolean = false
}
