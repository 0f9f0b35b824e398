/*
 * Carries one text in the form the renderer draws: content, span, font and colours, position,
 * rotation, scale, alignment and alpha, styling flags, outline, and the settings of subtitle
 * effects and moving text. It is a plain Serializable holder with only public, mutable fields.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * A text as rendered, converted from a TextEntity to the output size; startTime/endTime in seconds.
 */
class FxTextEntity : Serializable {
    @JvmField var uuid: Int = 1
    @JvmField var id: Int = 0
    @JvmField var content: String? = null
    @JvmField var startTime: Float = 0f
    @JvmField var endTime: Float = 0f
    @JvmField var textColor: Int = 0
    @JvmField var textFontType: String? = null
    @JvmField var textSize: Float = 0f
    @JvmField var textFontSize: Float = 0f
    @JvmField var textRotation: Int = 0
    @JvmField var textPosX: Float = 0f
    @JvmField var textPosY: Float = 0f
    /**
     * A scale of 1 keeps the size unchanged.
     */
    @JvmField var scale: Float = 1f
    @JvmField var textAlign: Int = 0
    /**
     * Alpha runs from 0 to 255; the default 255 is fully opaque.
     */
    @JvmField var textAlpha: Int = 255
    @JvmField var spacing: Float = 0f
    @JvmField var isBold: Boolean = false
    @JvmField var isShadow: Boolean = false
    @JvmField var isSkew: Boolean = false
    @JvmField var mirrorType: Int = 0
    @JvmField var effectMode: Int = 0
    @JvmField var outline_width: Int = 0
    @JvmField var outline_color: Int = 0
    @JvmField var startColor: Int = 0
    @JvmField var endColor: Int = 0
    @JvmField var direction: Int = 0
    @JvmField var outline_startcolor: Int = 0
    @JvmField var outline_endcolor: Int = 0
    @JvmField var outline_direction: Int = 0
    @JvmField var subtitleU3dPath: String? = null
    @JvmField var subtitleTextPath: String? = null
    @JvmField var subtitleEditorTime: Float = 0f
    @JvmField var subtitleIsFadeShow: Int = 0
    /**
     * Has a non-null type and starts empty, so it can be iterated without a null check.
     */
    @JvmField var moveDragList: ArrayList<FxMoveDragEntity> = ArrayList()
    @JvmField var fxDynalTextEntity: FxDynalTextEntity? = null
}
