package com.obsavel.libenjoyvideoeditor.database.entity

/**
 * 配乐/录音：duration 为源文件时长（ms），start_time/end_time 为源内截取范围。
 */
class SoundEntity : BaseEntity() {
    @JvmField var uuid: Int = 1
    @JvmField var soundId: Int = 0
    @JvmField var name: String? = null
    @JvmField var path: String? = null
    @JvmField var local_path: String? = null
    //变声前的原始录音
    @JvmField var originalPath: String = ""
    @JvmField var duration: Long = 0
    @JvmField var volume: Int = 100
    @JvmField var isLoop: Boolean = true
    @JvmField var isCamera: Boolean = false
    @JvmField var isTheme: Boolean = false
    @JvmField var isVoice: Boolean = false
    @JvmField var isVoiceChanged: Boolean = false
    @JvmField var deletable: Boolean = false
    @JvmField var musicset_video: Int = 0
}
