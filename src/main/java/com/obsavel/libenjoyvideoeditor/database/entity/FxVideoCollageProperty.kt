/*
 * Serializable data class holding one collage item's image index, rotation, scale, position,
 * last_index and render size; its generated equals compares the arrays by reference.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

data class FxVideoCollageProperty(var uuid: Int = 1,
        @JvmField internal var imageIndex: Int = 0,
        @JvmField internal var rotation: Float = 0f,
        @JvmField internal var scale: Float = 0f,
        @JvmField internal var position: FloatArray? = null,
        @JvmField internal var last_index: IntArray? = null,
        @JvmField internal var renderWidth: Int = 0,
        @JvmField internal var renderHeight: Int = 0
) : Serializable
