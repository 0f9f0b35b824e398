/*
 * Holds one serializable text entry of a u3d effect, kept in the parent entity's effectTextList.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * The textColor default is -1 here but 0 in FxThemeU3DEffectEntity, so an unset color differs
 * between the two.
 */
data class FxThemeU3DEffectTextEntity(
    var uuid: Int = 1,
    //u3d特效文本
    internal var textTitle: String = "",
    //u3d特效文本路径
    @JvmField internal var textPath: String? = null,
    //u3d特效文字宽度
    internal var textWidth: Float = 0f,
    //u3d特效文字高度
    internal var textHeight: Float = 0f,
    //u3d特效文字缩放
    @JvmField internal var textScale: Float = 0f,
    //u3d特效文字颜色
    internal var textColor: Int = -1,
    //u3d特效文字位置
    internal var textAlign: Int = 0

):Serializable
