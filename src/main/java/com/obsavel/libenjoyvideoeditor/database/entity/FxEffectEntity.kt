package com.obsavel.libenjoyvideoeditor.database.entity

import com.obsavel.libenjoyvideoeditor.database.MediaClip
import java.io.Serializable

/**
 * 时间轴上的一段画面：clipEntity0 为片段本身；转场时 clipEntity0 为前一片段、clipEntity1 为后一片段。
 * startTime/endTime 单位为秒。
 */
class FxEffectEntity : Serializable {
    @JvmField var clipEntity0: MediaClip? = null
    @JvmField var clipEntity1: MediaClip? = null
    @JvmField var startTime: Float = 0f
    @JvmField var endTime: Float = 0f
    @JvmField var effectID: Int = -1
    @JvmField var effectPath: String? = null
    @JvmField var effectMode: Int = 0
    //2 片段/转场
    @JvmField var effectType: Int = 0
    @JvmField var isAudioValid: Boolean = true
    @JvmField var isVideoCollageClip: Boolean = false
    @JvmField var videoCollageEffectPath: String? = null
    @JvmField var videoCollageProperties: ArrayList<FxVideoCollageProperty>? = null
    @JvmField var isNewEngineHeadTailText: Boolean = false
    @JvmField var newEngineHeadEffectPath: String? = null
    @JvmField var newEngineHeadEffectText: String? = null
}
