/*
 * Wraps one private preferences file that holds flags, ints and string data. Each call goes
 * through the application context, so no activity is held. A null context makes the getters return
 * the default (0 for getInt) and the setters do nothing. Writes use apply, so a read right after
 * sees the new value while the disk write happens in the background.
 */
package cache

import android.content.Context

/**
 * Small key-value cache in shared preferences: prompt flags and the beat data of each song
 * (JSON, keyed by name, modification time and extension of the song file).
 */
object CacheManager {
    private const val NAME = "music_cache"

    private fun prefs(context: Context?) =
        context?.applicationContext?.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getBoolean(context: Context?, key: String, defaultValue: Boolean) =
        prefs(context)?.getBoolean(key, defaultValue) ?: defaultValue

    fun putBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    fun saveCache(context: Context?, key: String, data: String) {
        prefs(context)?.edit()?.putString(key, data)?.apply()
    }

    /** Returns the cached data for [key], or [defaultValue] when none is stored. */
    fun getCachePath(context: Context?, key: String, defaultValue: String): String =
        prefs(context)?.getString(key, defaultValue) ?: defaultValue

    fun getInt(context: Context?, key: String): Int = prefs(context)?.getInt(key, 0) ?: 0

    fun putInt(context: Context?, key: String, value: Int) {
        prefs(context)?.edit()?.putInt(key, value)?.apply()
    }
}
