package com.obsavel.libenjoyvideoeditor.database

import java.io.Serializable

/** 特效媒体信息相关 */
data class FxMediaInfo(
    @JvmField internal val filterPower: Float = 1.0f,
    // 滤镜强度
    @JvmField internal var renderWidth: Int = 0,
    // 编码输出宽度
    @JvmField internal var renderHeight: Int = 0,
    // 编码输出高度
    @JvmField internal var effectDuration: Float = 1.0f,
    // 特效时长
    @JvmField internal var gVideoEffectStartTime: Float = 0.0f,
    @JvmField internal var gVideoEffectEndTime: Float = 0f,
    @JvmField internal var gVideoClipStartTime: Float = 0.0f,
    @JvmField internal var gVideoClipEndTime: Float = 0f,
    @JvmField internal var trimStartTime: Float = 0.0f,
    @JvmField internal var trimEndTime: Float = 0f,
    @JvmField internal var rotationNew: Int = 0,
    // 当前视频旋转信息
    @JvmField internal var hasEffect: Boolean = false,
    // 是否存在特效
    @JvmField internal var videoCollageEffectPath: String? = null //当前视频中的特效路径
) : Serializable
