package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * 滤镜特效时间戳数据类
 *
 */
data class FxFilterEntity (
    var  uuid : Int = 1,
    @JvmField var  id: Int = -1,
    @JvmField var index: Int = -1,
    @JvmField var filterId: Int = -1,
    @JvmField var filterPath: String = "",
    @JvmField internal var startTime: Float = 0f,
    @JvmField internal var endTime: Float = 0f,
    @JvmField var isTheme: Boolean = false,
    @JvmField var filterPower: Float = 2.0f,
    @JvmField var type: Int = 0,
    @JvmField var filterGroupId: Int = 0,
    @JvmField internal var nodeId: Int = 0,
    @JvmField var gVideoStartTime: Long = 0,
    @JvmField var gVideoEndTime : Long = 0
) : Serializable
