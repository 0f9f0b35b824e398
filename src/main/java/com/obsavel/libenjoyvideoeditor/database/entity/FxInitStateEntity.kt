/*
 * Tracks whether a U3D effect finished loading for its span; false until set.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

/**
 * Load state of one U3D effect over its timeline span (ms).
 */
class FxInitStateEntity {
    @JvmField var gVideoStartTime: Long = 0
    @JvmField var gVideoEndTime: Long = 0
    @JvmField var initFinished: Boolean = false
}
