/*
 * Data class holding a mosaic region's size, top-left and center coordinates, view size, 3x3
 * matrix, timing and timed move segments. The center setters derive the top-left corner from width
 * or height, and getMoveDragEntity picks the segment active at a given second.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

data class MosaicParameter(var uuid: Int = 1,
        @JvmField var id: Int = 0,
        @JvmField var mosaicWidth: Float = 500f,
        @JvmField var mosaicHeight: Float = 250f,
        @JvmField var mosaicOriginWidth: Float = 500f,
        @JvmField var mosaicOriginHeight: Float = 250f,
        @JvmField var mosaicTopleftX: Float = 500f,
        @JvmField var mosaicTopleftY: Float = 12f,
        @JvmField internal var mosaicCenterX: Float = 500f,
        @JvmField internal var mosaicCenterY: Float = 500f,
        @JvmField internal var viewWidth: Float = 607f,
        @JvmField internal var viewHeight: Float = 1080f,
        @JvmField var matrix_value: FloatArray = FloatArray(3 * 3),
        //前实验素材内匹配移动纯字符串
        @JvmField internal var mosaicMoveStr: String? = null,
        //前实验素材内匹配移动数组
        @JvmField internal var mosaicMoveArr: Array<FloatArray>? = null,
        @JvmField internal var moveDragList: ArrayList<FxMoveDragEntity> = ArrayList(),
        @JvmField internal var mosaicModifyViewWidth: Float = 0f,
        @JvmField internal var mosaicModifyViewHeight: Float = 0f,
        @JvmField internal var startTime: Float = 0f,
        @JvmField internal var endTime: Float = 0f,
        @JvmField var effectMode: Int = 0,
        @JvmField var offset_x: Float = 0f,
        @JvmField var offset_y: Float = 0f,
        var border: IntArray? = null

) : BaseEntity() {

    /**
     * Reads start_time from BaseEntity, not the startTime field, and divides by 1000, so 2500
     * gives 2.5.
     */
    val startTimeSec: Float
        get() = start_time.toFloat() / 1000f

    val endTimeSec: Float
        get() = end_time.toFloat() / 1000f

    fun setMosaicCenterX(offset_x: Float) {
        this.offset_x = offset_x
        // Top-left is the center minus half the width, e.g. center 600 with width 500 gives 350,
        // so set mosaicWidth first.
        mosaicTopleftX = offset_x - mosaicWidth / 2
    }

    fun setMosaicCenterY(offset_y: Float) {
        this.offset_y = offset_y
        mosaicTopleftY = offset_y - mosaicHeight / 2
    }

    /**
     * 获取时间点内的移动片段
     */
    fun getMoveDragEntity(timeSec: Float): FxMoveDragEntity? {
        val size = moveDragList.size
        if (size > 0) {
            //time早于第一个
            if (timeSec <= moveDragList[0].startTime) {
                return moveDragList[0]
            }
            //time晚于最后一个
            if (timeSec >= moveDragList[size - 1].endTime) {
                return moveDragList[size - 1]
            }
            var start = moveDragList[0].startTime
            var end = 0.0f
            // Each entity also covers the gap after the previous entity's end, since start rolls
            // forward; with segments 0–2 and 3–5, time 2.5 returns the second.
            for (moveDragEntity in moveDragList) {
                end = moveDragEntity.endTime
                if (timeSec >= start && timeSec < end) {
                    return moveDragEntity
                } else {
                    start = end
                }
            }
        }
        // Reached on an empty list, or when no half-open range matches, e.g. in an unsorted list.
        return null
    }
}
