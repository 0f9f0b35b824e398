/*
 * Serializable pair of a head effect path and its text, both non-null strings.
 */
package com.obsavel.libenjoyvideoeditor.database

import java.io.Serializable

data class NewEngineInfo(
        @JvmField internal var newEngineHeadEffectPath: String = "",
        @JvmField internal var newEngineHeadEffectText: String = ""
) : Serializable
