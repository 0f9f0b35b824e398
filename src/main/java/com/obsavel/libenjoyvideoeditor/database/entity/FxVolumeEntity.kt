/*
 * Serializable pair of integer start and end times for a volume span.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

import java.io.Serializable

class FxVolumeEntity : Serializable {
    @JvmField var startTime: Int = 0
    @JvmField var endTime: Int = 0
}
