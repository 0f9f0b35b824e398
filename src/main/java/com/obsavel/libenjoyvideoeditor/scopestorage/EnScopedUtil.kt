/*
 * Decides whether a path should go through the media API instead of direct file access: only with
 * scoped mode on, Android 10 (Q) or later, and a lowercased path outside /android/data.
 */
package com.obsavel.libenjoyvideoeditor.scopestorage

import android.os.Build

import java.io.File

object EnScopedUtil {
    /**
     * Off by default, so both overloads return false until it is set.
     */
    internal var useScope = false

    fun isUseMediaAPI(file: File): Boolean {
        return if (useScope && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val path = file.absolutePath.lowercase()
            if (path.contains("/android/data")) {
                false
            } else {
                true
            }
        } else {
            false
        }
    }

    fun isUseMediaAPI(filePath: String): Boolean {
        return if (useScope && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val path = filePath.lowercase()
            !path.contains("/android/data")
        } else {
            false
        }
    }

}
