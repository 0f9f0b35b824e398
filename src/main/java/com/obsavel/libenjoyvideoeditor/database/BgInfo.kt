/*
 * Stores background settings as a blur amount, an optional image path, a color flag and RGB
 * components, with the color components starting at -1 rather than 0.
 */
package com.obsavel.libenjoyvideoeditor.database

import java.io.Serializable

data class BgInfo(
    @JvmField internal var imageBKBlurValue: Int = 0,
    @JvmField internal var imageBKPath: String? = null,
    @JvmField internal var isUseColor: Boolean = false,
    @JvmField internal var red_value: Float = -1f,
    @JvmField internal var green_value: Float = -1f,
    @JvmField internal var blue_value: Float = -1f
) : Serializable {
}
