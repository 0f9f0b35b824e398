/*
 * Holds eight float image adjustment values, such as luminance, contrast and vignette, each
 * starting at 0.0. As a Serializable data class, it is compared and copied by value.
 */
package com.obsavel.libenjoyvideoeditor.database

import java.io.Serializable

data class AdjustInfo(
    @JvmField internal var luminanceAdjustVal: Float = 0.0f,
    @JvmField internal var contrastAdjustVal: Float = 0.0f,
    @JvmField internal var saturationAdjustVal: Float = 0.0f,
    @JvmField internal var sharpnessAdjustVal: Float = 0.0f,
    @JvmField internal var temperatureAdjustVal: Float = 0.0f,
    @JvmField internal var hueAdjustVal: Float = 0.0f,
    @JvmField internal var shadowHighlightAdjustVal: Float = 0.0f,
    @JvmField internal var vignetteAdjustVal: Float = 0.0f
) : Serializable {
}
