/*
 * Holds one transition's settings as a Serializable data class whose ids default to -1.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * All fields except uuid are plain Java fields without getters or setters.
 */
data class FxTransEntityNew(
   var uuid: Int = 1,

   @JvmField var id: Int = -1,//转场id
   @JvmField var index: Int = -1,
   @JvmField var transId: Int = -1,
   @JvmField var effectPath: String? = null,
   @JvmField var duration: Float = 0f,
   @JvmField var isTheme: Boolean = false,//转场来之主题还是转场
   @JvmField var effectMode: Int = 0
) : Serializable
