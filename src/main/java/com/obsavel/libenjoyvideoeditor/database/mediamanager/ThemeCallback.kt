/*
 * Single callback a theme change reports through when it is done.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

/** Told when a theme was applied or removed; true when the preview size has to change. */
interface ThemeCallback {
    fun onSuccess(isUpdateSize: Boolean)
}
