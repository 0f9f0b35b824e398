/*
 * Persists four editor settings in KvStore. Each property reads its own key with a fixed default
 * and writes a new value straight back, so a read returns the last value written.
 */
package com.obsavel.libenjoyvideoeditor.manager

import storage.KvStore

object PrefsManager {

    private const val EDITOR_ACTIVITY_SETTINGS_MUSIC_FADE_FLAG = "edtior_activity_settings_music_fade_flag"
    private const val USE_PICTURE_ANIMATION_FLAG = "use_picture_animation_flag"
    private const val PROTECT_WATER_MARK_FLAG = "protect_water_mark_flag"
    private const val LIBAVFFMPEG_ERROR_LOG_PATH = "libavffmpeg_error_log_path"

    /**
     * Defaults to true when nothing is stored. The cast throws ClassCastException if the key holds
     * a value that is not a Boolean.
     */
    @JvmStatic
    var editorActivitySettingsMusicFadeStatus: Boolean
        get() {
            return KvStore.get(EDITOR_ACTIVITY_SETTINGS_MUSIC_FADE_FLAG, true) as Boolean
        }
        set(value) {
            KvStore.put(EDITOR_ACTIVITY_SETTINGS_MUSIC_FADE_FLAG, value)
        }

    /**
     * Defaults to false until a value has been written.
     */
    @JvmStatic
    var usePictureAnimationState: Boolean
        get() {
            return KvStore.get(USE_PICTURE_ANIMATION_FLAG, false) as Boolean
        }
        set(value) {
            KvStore.put(USE_PICTURE_ANIMATION_FLAG, value)
        }

    /**
     * The string properties turn any stored value into text with toString() and fall back to an
     * empty string when the key is unset.
     */
    @JvmStatic
    var protectWaterMarkInfo: String
        get() {
            return KvStore.get(PROTECT_WATER_MARK_FLAG, "").toString()
        }
        set(value) {
            KvStore.put(PROTECT_WATER_MARK_FLAG, value)
        }

    @JvmStatic
    var libavffmpegErrorLogPath: String
        get() {
            return KvStore.get(LIBAVFFMPEG_ERROR_LOG_PATH, "").toString()
        }
        set(value) {
            KvStore.put(LIBAVFFMPEG_ERROR_LOG_PATH, value)
        }
}
