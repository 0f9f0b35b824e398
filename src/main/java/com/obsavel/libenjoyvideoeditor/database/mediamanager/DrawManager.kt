/*
 * Extension functions that add, find, delete and refresh user-drawn stickers held in the
 * collection's drawStickerList. addDrawSticker picks a window of up to 2 s starting at the render
 * time. It then builds an FxStickerEntity from a Rect and the view's geometry and keeps the list
 * sorted by start time. Time lookups choose the highest sort among overlapping stickers, and the
 * mirror, time and render updates pass the value 6 on to shared sticker helpers.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.graphics.Rect
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import java.util.Collections

/**
 * Times here are in milliseconds while mediaTotalTime is in seconds, hence the ×1000. If the media
 * is 2 s or shorter, the window ends at the media end; otherwise it ends at start + 2000, clamped
 * to the media end. A window under 500 ms gives null: with 10 s of media and renderTime 9600, the
 * end clamps to 10000 and the 400 ms span is rejected.
 */
fun MediaDatabase.addDrawSticker(path: String,
                   rect: Rect,
                   myView: MyView): FxStickerEntity? {
    var gVideoStartTime: Long = myView.renderTime.toLong()
    var gVideoEndTime: Long

    if ((2000.toLong().toFloat()) >= mediaTotalTime * 1000.0f) {
        gVideoEndTime = (mediaTotalTime * 1000.0f).toLong()
    } else {
        gVideoEndTime = 2000 + gVideoStartTime
        if (gVideoEndTime > mediaTotalTime * 1000.0f) {
            gVideoEndTime = (mediaTotalTime * 1000.0f).toLong()
        }
    }

    if (gVideoEndTime - gVideoStartTime < 0.5f * 1000) {
        return null
    }

    val border = getDrawStickerBorder(this, rect, myView)
    return getDrawSticker(this, rect, path, gVideoStartTime, gVideoEndTime, border, myView)

}


/**
 * Once an entry with the same id is found, the passed object itself is removed; break ends the
 * index loop, whose range was fixed before the list shrank.
 */
fun MediaDatabase.deleteDrawSticker(fxStickerEntity: FxStickerEntity) {
    for (i in mMediaCollection.drawStickerList.indices) {
        val fxStickerEntity1 = mMediaCollection.drawStickerList[i]
        if (fxStickerEntity1.id == fxStickerEntity.id) {
            mMediaCollection.drawStickerList.remove(fxStickerEntity)
            break
        }
    }
}


/**
 * The sticker is centred on the rect with zero rotation, and its times are kept in both seconds
 * and milliseconds. One serialUUID value fills uuid, id and sort. After the append, the list is
 * re-sorted by startTime.
 */
private fun getDrawSticker(database: MediaDatabase,
                           rect: Rect,
                           path: String,
                           gVideoStartTime: Long,
                           gVideoEndTime: Long,
                           border: IntArray, view: MyView): FxStickerEntity {
    val width = (border[2] - border[0]).toFloat()
    val height = (border[3] - border[1]).toFloat()
    val sticker = FxStickerEntity()
    val stickerId = database.serialUUID
    sticker.uuid = stickerId
    sticker.resId = 0
    sticker.resName = "UserAddSticker"
    sticker.id = stickerId
    sticker.path = path
    sticker.sort = stickerId
    sticker.startTime = gVideoStartTime.toFloat() / 1000.0f
    sticker.endTime = gVideoEndTime.toFloat() / 1000.0f
    sticker.gVideoStartTime = gVideoStartTime
    sticker.gVideoEndTime = gVideoEndTime
    sticker.stickerPosX = rect.exactCenterX()
    sticker.stickerPosY = rect.exactCenterY()
    sticker.stickerWidth = width
    sticker.stickerHeight = height
    sticker.stickerInitWidth = width
    sticker.stickerInitHeight = height
    sticker.stickerRotation = 0.0f
    sticker.stickerInitRotation = 0.0f
    sticker.border = border
    sticker.stickerModifyViewPosX = view.view.x
    sticker.stickerModifyViewPosY = view.view.y
    sticker.stickerModifyViewWidth = view.view.width.toFloat()
    sticker.stickerModifyViewHeight = view.view.height.toFloat()
    sticker.stickerType = "png"
    database.mMediaCollection.drawStickerList.add(sticker)
    val comp = Comparator { n1: FxStickerEntity, n2: FxStickerEntity -> n1.startTime.compareTo(n2.startTime) }
    Collections.sort(database.mMediaCollection.drawStickerList, comp)
    return sticker

}


/**
 * Anchors the rect's size at 0,0, so border[2] and border[3] are the width and height.
 */
private fun getDrawStickerBorder(database: MediaDatabase,
                         rect: Rect, view: MyView): IntArray {
    return intArrayOf(0, 0, rect.width(), rect.height())
}


fun MediaDatabase.getDrawStickerById(stickerId: Int): FxStickerEntity? {
    val drawStickers = drawStickerList
    for (fxStickerEntity in drawStickers) {
        if (fxStickerEntity.id == stickerId) {
            return fxStickerEntity
        }
    }
    return null
}


/**
 * Matches the half-open span [startTime, endTime) in seconds, so at 1000 ms a sticker ending at
 * 1.0 s is skipped; on equal sort the earlier list entry is kept.
 */
fun MediaDatabase.getDrawStickerByTime(nTime: Int): FxStickerEntity? {
    val fTime = nTime.toFloat() / 1000.0f
    var curDrawSticker: FxStickerEntity? = null
    val stickerList = drawStickerList
    for (sticker in stickerList) {
        if (fTime >= sticker.startTime && fTime < sticker.endTime) {
            // 保证最终返回的是最顶部的那个贴纸
            if (curDrawSticker == null || sticker.sort > curDrawSticker.sort) {
                curDrawSticker = sticker
            }
        }
    }
    return curDrawSticker
}


fun MyView.refreshCurrentDrawSticker(mMediaDB: MediaDatabase, fxStickerEntity: FxStickerEntity,
                              effectOperateType: EffectOperateType) {
    fxMediaDatabase = mMediaDB
    refreshStickerData(6, effectOperateType, fxStickerEntity)
}


fun MediaDatabase.updateDrawMirror(myView: MyView,
                     fxStickerEntity: FxStickerEntity) {
    updateFxStickerMirror(myView, fxStickerEntity, 6)
}


fun MediaDatabase.updateDrawTime(myView: MyView,
                   fxStickerEntity: FxStickerEntity,
                   gOldStickerStartTime: Long,
                   gOldStickerEndTime: Long): Boolean {
    return updateFxStickerTime(myView, fxStickerEntity, gOldStickerStartTime, gOldStickerEndTime, 6)
}
