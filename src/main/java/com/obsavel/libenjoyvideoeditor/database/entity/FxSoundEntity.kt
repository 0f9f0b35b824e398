package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * 渲染用特效音，时间单位为秒。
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
