/*
 * Describes one sound attached to a 3D effect, with its file path, timing, loop flag and volume
 * settings.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

/**
 * volume_tmp defaults to whatever volume was passed, so FxU3DSoundEntity(volume = 40) starts with
 * volume_tmp 40, not 100.
 */
class FxU3DSoundEntity(
    var uuid: Int = 1,
    @JvmField var index: Int = -1,
    @JvmField var soundId: Int = 0,
    @JvmField var path: String? = null,
    @JvmField var fxDuration: Int = 0,
    @JvmField var duration: Long = 0,
    @JvmField var isLoop: Boolean = false,
    @JvmField var volume: Int = 100,
    @JvmField var volume_tmp: Int = volume,
    @JvmField var fxStartTime: Int = 0,
    @JvmField var volume_fixed: Boolean = false
) : BaseEntity() {
    override fun toString(): String {
        // Lists every field except uuid, then appends the string from BaseEntity.
        return "FxU3DSoundEntity(index=$index, soundId=$soundId, path=$path, fxDuration=$fxDuration, duration=$duration, isLoop=$isLoop, volume=$volume, volume_tmp=$volume_tmp, fxStartTime=$fxStartTime, volume_fixed=$volume_fixed) ${super.toString()}"
    }
}
