package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * 渲染用配乐，时间单位为秒；trimEndTime 为 0 表示截取到源文件末尾。
 */
class FxMusicEntity : Serializable {
    @JvmField var uuid: Int = 1
    @JvmField var musicId: Int = 0
    @JvmField var srcPath: String? = null
    @JvmField var dstPath: String? = null
    @JvmField var gVideoStartTime: Float = 0f
    @JvmField var gVideoEndTime: Float = 0f
    @JvmField var trimStartTime: Float = 0f
    @JvmField var trimEndTime: Float = 0f
    @JvmField var musicDuration: Float = 0f
    @JvmField var volume: Int = 100
    @JvmField var loop: Boolean = false
}
