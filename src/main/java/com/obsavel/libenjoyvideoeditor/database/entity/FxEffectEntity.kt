/*
 * Ties one span of the rendered picture timeline to the clip or clips it shows, along with the
 * effect, collage and head-text settings of that span. Several fields share names with MediaClip
 * fields.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import com.obsavel.libenjoyvideoeditor.database.MediaClip
import java.io.Serializable

/**
 * One span of the picture timeline: clipEntity0 is the clip; for a transition clipEntity0 is the
 * outgoing and clipEntity1 the incoming clip. startTime/endTime in seconds.
 */
class FxEffectEntity : Serializable {
    @JvmField var clipEntity0: MediaClip? = null
    /**
     * Stays null unless set, as for a span without an incoming clip.
     */
    @JvmField var clipEntity1: MediaClip? = null
    /**
     * In seconds: 2.5 here is 2500 in the ms that BaseEntity uses.
     */
    @JvmField var startTime: Float = 0f
    @JvmField var endTime: Float = 0f
    @JvmField var effectID: Int = -1
    @JvmField var effectPath: String? = null
    @JvmField var effectMode: Int = 0
    @JvmField var effectType: Int = 0
    @JvmField var isAudioValid: Boolean = true
    @JvmField var isVideoCollageClip: Boolean = false
    @JvmField var videoCollageEffectPath: String? = null
    @JvmField var videoCollageProperties: ArrayList<FxVideoCollageProperty>? = null
    @JvmField var isNewEngineHeadTailText: Boolean = false
    @JvmField var newEngineHeadEffectPath: String? = null
    @JvmField var newEngineHeadEffectText: String? = null
}
