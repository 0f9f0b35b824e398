/*
 * Base class of timeline entities; subclasses add their own fields on top of these four times.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

/**
 * Timing shared by timeline entities: gVideo* is the span on the timeline, start_time/end_time the
 * trim inside the source, all in ms.
 */
open class BaseEntity : Serializable {
    @JvmField var gVideoStartTime: Long = 0
    @JvmField var gVideoEndTime: Long = 0
    @JvmField var start_time: Long = 0
    @JvmField var end_time: Long = 0

    /**
     * Subclasses such as SoundEntity inherit this method, so it prints only the four times.
     */
    override fun toString(): String {
        return "BaseEntity(gVideoStartTime=$gVideoStartTime, gVideoEndTime=$gVideoEndTime, start_time=$start_time, end_time=$end_time)"
    }
}
