/*
 * Holds one 3D theme's settings and its list of effect entries; every constructor parameter has a
 * default, so an empty instance can be made and filled in later.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * Generated equals and hashCode compare the three array fields by reference, so equal contents
 * still differ.
 */
data class FxThemeU3DEntity(
   var uuid: Int = 1,

   @JvmField var fxThemeId: Int = 0,
   @JvmField internal var fxThemeName: String? = null,
   @JvmField var u3dThemePath: String? = null,
   @JvmField internal var isTransRand: Int = 0,//是否随机转场
   @JvmField internal var musicConfig: String? = null,
   @JvmField internal var backgroundColor: Int = 3,
   @JvmField internal var moveType: Int = 0,
   @JvmField internal var filterId: Int = -1,
   @JvmField internal var clipDuration: FloatArray? = null,
   @JvmField internal var supportSize: IntArray? = null,
   @JvmField var u3dThemeEffectArr: ArrayList<FxThemeU3DEffectEntity> = arrayListOf(),
   @JvmField var clipStartFlag: Boolean = true,
   @JvmField var clipEndFlag: Boolean = true,
   @JvmField internal var musicTimeStamp: IntArray? = null
) : Serializable
