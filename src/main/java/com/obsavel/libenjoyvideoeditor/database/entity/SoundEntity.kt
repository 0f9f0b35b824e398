/*
 * Describes a piece of music or voice: file paths, source length, volume and looping, plus flags
 * for where it came from, such as the camera, a theme or a recording. Its timing comes from
 * BaseEntity.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

/**
 * Music or recorded voice: duration is the source length (ms), start_time/end_time the part used.
 */
class SoundEntity : BaseEntity() {
    @JvmField var uuid: Int = 1
    @JvmField var soundId: Int = 0
    @JvmField var name: String? = null
    @JvmField var path: String? = null
    @JvmField var local_path: String? = null
    // the recording before a voice change
    @JvmField var originalPath: String = ""
    @JvmField var duration: Long = 0
    @JvmField var volume: Int = 100
    /**
     * Loops by default, unlike FxMusicEntity and FxSoundEntity, whose loop starts false.
     */
    @JvmField var isLoop: Boolean = true
    @JvmField var isCamera: Boolean = false
    @JvmField var isTheme: Boolean = false
    @JvmField var isVoice: Boolean = false
    @JvmField var isVoiceChanged: Boolean = false
    @JvmField var deletable: Boolean = false
    @JvmField var musicset_video: Int = 0
    // as the music picker hands the song over (MusicInf's fields)
    @JvmField var musicTimeStamp: String? = null
    @JvmField var isFromVideo: Boolean = false
    @JvmField var music_type: Int = 0
}
