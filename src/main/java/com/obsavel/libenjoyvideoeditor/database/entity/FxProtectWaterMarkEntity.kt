package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * 水印 数据类
 *
 */
data class FxProtectWaterMarkEntity (
    var  uuid : Int = 1,
    @JvmField internal var id: String? = null,
    @JvmField internal var gVideoStartTime: Long = 0,
    @JvmField internal var gVideoEndTime : Long = 0,
    @JvmField internal var antiValue: Float = 0.3f
    ):Serializable
