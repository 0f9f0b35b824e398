package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * 预览拖拽视觉特效时间戳数据类
 *
 */
data class FxMoveDragEntity (
    var  uuid : Int = 1,
    @JvmField internal var startTime : Float = 0f,
    @JvmField internal var endTime : Float = 0f,
    @JvmField internal var posX : Float = 0f,
    @JvmField internal var posY : Float = 0f
):Serializable
