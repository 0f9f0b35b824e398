/*
 * Holds one sticker or caption overlay's editing state: display times, position, size and
 * rotation, view-window values, a nine-value matrix, mirroring, volume, alpha and trim times. Its
 * motion is kept as moveDragList, an ordered list of timed segments, and getMoveDragEntity picks
 * the segment in effect at a given time.
 */
package com.obsavel.libenjoyvideoeditor.database.entity

data class FxStickerEntity(
    var uuid: Int = 1,
    @JvmField var id: Int = 0,
    @JvmField internal var sort: Int = 0,
    @JvmField var path: String? = null,
    @JvmField var resId: Int = 0,
    @JvmField var resName: String? = null,

    //标记所显示的时长
    @JvmField var startTime: Float = 0f,
    @JvmField var endTime: Float = 0f,
    @JvmField internal var stickerType: String? = null,

    //动画的坐标
    @JvmField var stickerPosX: Float = 0f,
    @JvmField var stickerPosY: Float = 0f,
    //动画的宽、高
    @JvmField var stickerWidth: Float = 0f,
    @JvmField var stickerHeight: Float = 0f,
    @JvmField var stickerInitWidth: Float = 0f,
    @JvmField var stickerInitHeight: Float = 0f,
    @JvmField var stickerRotation: Float = 0f,
    @JvmField var stickerInitRotation: Float = 0f,
    @JvmField var rotate_init: Float = 0f,

    //贴纸和字幕传的修改View窗口可视数据
    @JvmField internal var stickerModifyViewPosX: Float = 0f,
    @JvmField internal var stickerModifyViewPosY: Float = 0f,
    @JvmField var stickerModifyViewWidth: Float = 0f,
    @JvmField var stickerModifyViewHeight: Float = 0f,
    @JvmField var matrix_value: FloatArray = FloatArray(9),
    var border: IntArray? = null,
    @JvmField var moveDragList: ArrayList<FxMoveDragEntity> = ArrayList(),
    //镜像
    @JvmField var mirrorType: Int = 0,

    //声音
    @JvmField internal var volume: Float = 1.0f,

    //透明度
    @JvmField internal var markAlpha: Int = 100,
    @JvmField internal var trimStartTime: Float = 0f,
    @JvmField internal var trimEndTime: Float = 0f,

    @JvmField internal var duration:Long = 0L,

    //编辑创建贴纸和字幕时，显示到时时间轴上的时间
    @JvmField var fxStartTime: Float = 0f,
    @JvmField var fxEndTime: Float = 0f
) : BaseEntity() {

    /**
     * 根据时间日判断动效点数据
     */
    fun getMoveDragEntity(time: Float): FxMoveDragEntity? {
        // Stays null when the list is empty.
        var moveDragEntity: FxMoveDragEntity? = null
        val moveDragList = this.moveDragList
        if (moveDragList.size > 0) {
            // Starts at the first segment's start and then tracks the previous segment's end, so
            // each segment covers the span from the previous end to its own end.
            var mediaTotalTime = moveDragList[0].startTime
            // Times at or before the first start, and at or after the last end, clamp to the first
            // or last segment.
            if (time <= mediaTotalTime) {
                return moveDragList[0]
            }
            if (time >= moveDragList[moveDragList.size - 1].endTime) {
                return moveDragList[moveDragList.size - 1]
            }
            for (mediaDragItem in moveDragList) {
                // Example: for segments ending at 2 and 5 and starting at 0, time 3 fails the
                // first (3 < 2 is false), sets the bound to 2, then matches the second.
                if (time >= mediaTotalTime && time < mediaDragItem.endTime) {
                    moveDragEntity = mediaDragItem
                    break
                }
                mediaTotalTime = mediaDragItem.endTime
            }
        }
        // Null also when no span matches, as can happen if end times are not ascending.
        return moveDragEntity

    }

}
