/*
 * Stores the serializable settings of one u3d effect in a theme: its ids and asset path, its start
 * and end times and duration, its title text with path, width-to-height ratio and color, a list of
 * per-text entries, an EffectConfig, and flags for watermark, video theme and appended clip.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import filters.EffectConfig
import java.io.Serializable

/**
 * Every field has a default, so an empty instance can be built. The generated equals and hashCode
 * compare all fields, and copy is shallow, so effectTextList and playControl stay shared with the
 * original.
 */
data class FxThemeU3DEffectEntity(
    //u3d ID
    var uuid: Int = 1,
    @JvmField var type: Int = 0,
    //u3d特效ID
    @JvmField internal var u3dEffectId: Int = 0,
    //u3d特效路径
    @JvmField var u3dEffectPath: String? = null,
    //u3d特效开始时间
    @JvmField internal var gVideoStartTime: Float = 0f,
    //u3d特效结束时间
    @JvmField internal var gVideoEndTime: Float = 0f,
    @JvmField internal var duration: Float = 0f,
    //u3d特效文本
    @JvmField var textTitle: String? = "",
    //u3d特效文本路径
    @JvmField internal var textPath: String? = null,
    //u3d特效文字高度和宽度的比值(文字的WH比)
    @JvmField var textWhRatio: Float = 0f,
    //u3d特效文字颜色
    @JvmField internal var textColor: Int = 0,

    //u3d特效文本
    @JvmField internal var effectTextList: ArrayList<FxThemeU3DEffectTextEntity>? = null,
    //属性
    @JvmField internal var playControl: EffectConfig? = null,
    //是否是水印
    @JvmField internal var isWater: Boolean = false,
    //是否是视频主题
    @JvmField internal var isVideo: Boolean = false,
    //是否是追加素材
    @JvmField internal var isAppendClip: Boolean = false
):Serializable
