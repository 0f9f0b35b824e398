/*
 * Keeps a single watermark sticker. addWaterMark empties waterMarkStickerList and then stores one
 * sticker near the bottom-right of the control view that lasts the whole media duration.
 * deleteWaterMark clears that list.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity

/**
 *
 * @param resId 添加水印-资源id
 * @param border [x0,y0,x1,y1]
 * @param margin 水印距右下边缘的距离
 * @param xWidth 当前控制View 的宽度
 * @param yHeight 当前控制View 的高度
 */
fun MediaDatabase.addWaterMark(
    resId: Int,
    border: IntArray,
    margin: Int,
    xWidth: Int,
    yHeight: Int,
) {

    mMediaCollection.waterMarkStickerList.clear()

    // Width and height are border[2] and border[3] themselves, not differences from border[0] and
    // border[1].
    val stickerWidth = border[2].toFloat()
    val stickerHeight = border[3].toFloat()

    val database = this
    val waterMarkSticker = FxStickerEntity().apply {
        uuid = database.serialUUID
        id = 0
        this.path = ""
        this.resId = resId
        this.resName = "watermark"
        startTime = 0f
        endTime = database.mediaTotalTime
        // The position is the sticker's centre, so its right and bottom edges sit margin from the
        // view's edges; width 1080, sticker 200 and margin 20 give x 960 and a right edge at 1060.
        stickerPosX = xWidth / 1.0f - stickerWidth / 2f - margin
        stickerPosY = yHeight / 1.0f - stickerHeight / 2f - margin
        this.stickerWidth = stickerWidth
        this.stickerHeight = stickerHeight
        stickerInitWidth = stickerWidth
        stickerInitHeight = stickerHeight
        this.border = border
        stickerModifyViewWidth = xWidth.toFloat()
        stickerModifyViewHeight = yHeight.toFloat()
    }

    mMediaCollection.waterMarkStickerList.add(waterMarkSticker)
}

/**
 * 删除水印
 */
fun MediaDatabase.deleteWaterMark() {
    mMediaCollection.waterMarkStickerList.clear()
}
