/*
 * Holds the measured size of a moving text and how it scrolls: direction, speed and whether it
 * repeats.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * Size and scrolling of a moving text.
 */
class FxDynalTextEntity : Serializable {
    @JvmField var text_width: Int = 0
    @JvmField var text_height: Int = 0
    @JvmField var move_direction: Int = 0
    @JvmField var move_speed: Float = 0f
    @JvmField var is_loop: Boolean = false
}
