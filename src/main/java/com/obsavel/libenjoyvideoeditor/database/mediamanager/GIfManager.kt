/*
 * Adds, finds, removes and retimes GIF stickers kept in the media database, with gVideo times in
 * milliseconds and startTime/endTime in seconds. addGifSticker reads the GIF's duration and picks
 * a display length starting at the current render time. It sizes a border through
 * getGifStickerBorder and builds the entity in getGifSticker, which inserts it and re-sorts the
 * list by start. Lookups scan the list by id or by time. The view refresh, mirror and time updates
 * all pass the same type value 13 to shared sticker helpers.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil
import filters.StickerFx
import java.util.Collections
import java.util.Comparator
import java.util.Locale

/**
 * Returns null for any path whose extension is not gif (case-insensitive), and when less than 500
 * ms is left before the end of the video; otherwise the new entity is already in the list.
 */
fun MediaDatabase.addGifSticker(path: String, myView: MyView): FxStickerEntity? {
    val sticker = FileUtil.getExtensionName(path).lowercase(Locale.ROOT)
    if(sticker == "gif"){
        // Display length in milliseconds; 2000 is used when the GIF can't be read or reports no
        // positive duration.
        var interval = 2000
            val gifInfo = StickerFx.getGifStickerByPath(path, 2000,0)
            if(gifInfo!=null){
                interval = gifInfo.duration
                if (interval <= 0) {
                    interval = 2000
                } else if (interval >= 2000) {
                } else {
                    // Shorter loops are stretched to the smallest multiple of the duration, at
                    // least two, that reaches 2000 ms: 700 gives 1400 then 2100, while 1000 gives
                    // 2000 with no pass through the loop.
                    var i = interval * 2
                    while (i < 2000) {
                        i += interval
                    }
                    interval = i
                }
            }
        // Starts at the view's current render time, which is compared against mediaTotalTime *
        // 1000 as milliseconds.
        val startTime = myView.renderTime.toLong()
        var endTime: Long
        // The sticker is clamped to the end of the whole video
        if (interval >= mediaTotalTime * 1000f) {
            endTime = (mediaTotalTime * 1000).toLong()
        } else {
            endTime = startTime + interval
            if (endTime > mediaTotalTime * 1000) {
                endTime = (mediaTotalTime * 1000).toLong()
            }
        }

        // Example: a total of 10 s and a render time of 9700 ms give end 10000 and a 300 ms span,
        // so nothing is added.
        if (endTime - startTime < 500f) {
            return null
        }
        return getGifSticker(this, path, startTime, endTime, getGifStickerBorder(this, path, myView), myView)
    }
    return null
}
/**
 * Matches component1() against the given entity's id but removes the given object itself; the loop
 * stops right after the removal, so the iterator never steps over the changed list.
 */
fun MediaDatabase.deleteGifSticker(fxStickerEntity: FxStickerEntity) {
    for (entity in mMediaCollection.gifStickerList) {
        if (entity.component1() == fxStickerEntity.id) {
            mMediaCollection.gifStickerList.remove(fxStickerEntity)
            break
        }
    }
}

// Creates a GIF sticker centered in the view, adds it to the list and keeps the list sorted by start time
private fun getGifSticker(
    database: MediaDatabase,
    path: String?,
    gVideoStartTime: Long,
    gVideoEndTime: Long,
    border: IntArray,
    view: MyView
): FxStickerEntity {
    // Width and height are right minus left and bottom minus top of the border.
    val stickerWidth = (border[2] - border[0]).toFloat()
    val stickerHeight = (border[3] - border[1]).toFloat()
    val gifSticker = FxStickerEntity()
    // The serial value is read once, so uuid, id and sort are equal, tying getGifStickerById and
    // the sort ranking in getGifStickerByTime to the same number.
    val serialUUID = database.serialUUID
    gifSticker.uuid = serialUUID
    gifSticker.id = serialUUID
    gifSticker.sort = serialUUID
    gifSticker.path = path
    // The gVideo times stay in milliseconds while startTime and endTime are seconds, e.g. 2500 ms
    // becomes 2.5.
    gifSticker.startTime = (gVideoStartTime / 1000f)
    gifSticker.endTime = (gVideoEndTime / 1000f)
    gifSticker.gVideoStartTime = gVideoStartTime
    gifSticker.gVideoEndTime = gVideoEndTime
    gifSticker.stickerPosX = view.view.width / 2f
    gifSticker.stickerPosY = view.view.height / 2f
    gifSticker.stickerWidth = stickerWidth
    gifSticker.stickerHeight = stickerHeight
    gifSticker.stickerInitWidth = stickerWidth
    gifSticker.stickerInitHeight = stickerHeight
    gifSticker.stickerRotation = 0f
    gifSticker.stickerInitRotation = 0f
    gifSticker.border = border
    // The view's position and size at creation are stored with the sticker.
    gifSticker.stickerModifyViewPosX = view.view.x
    gifSticker.stickerModifyViewPosY = view.view.y
    gifSticker.stickerModifyViewWidth = view.view.width.toFloat()
    gifSticker.stickerModifyViewHeight = view.view.height.toFloat()
    gifSticker.stickerType = "gif"
    database.mMediaCollection.gifStickerList.add(gifSticker)
    // Collections.sort is stable, so stickers with equal start times keep their insertion order.
    Collections.sort(
        database.mMediaCollection.gifStickerList,
        object : Comparator<FxStickerEntity> {
            override fun compare(
                n1: FxStickerEntity,
                n2: FxStickerEntity
            ): Int {
                return n1.startTime.compareTo(n2.startTime)
            }
        })

    return gifSticker
}

// Border is scaled from the image width and the view width, keeping the image aspect ratio
private fun getGifStickerBorder(database: MediaDatabase, path: String, view: MyView): IntArray {
    // Left and top are zero, so border[2] and border[3] are the sticker's width and height.
    val border = IntArray(4)
    border[0] = 0
    border[1] = 0
    val info: IntArray = GraphicUtil.getImageInfo(path)
    // Example: a 400x300 image in a 1080-wide view gives scale 2, width 128*2*1080/720 = 384 and
    // height 0.75*384 = 288; images up to 200 wide use scale 1, giving 192 at the same view width.
    val thumbnailScale = Math.max(1f, info[0] / 200f)
    val imageAspectRatio = 1f * info[1] / info[0]
    border[2] = (128 * thumbnailScale * view.view.width / 720).toInt()
    border[3] = (imageAspectRatio * border[2]).toInt()
    return border
}

/**
 * Linear scan returning the first sticker whose id matches, or null when none does.
 */
fun MediaDatabase.getGifStickerById(id:Int):FxStickerEntity?{
    var itemEntity: FxStickerEntity? = null
    for (entity in gifStickerList) {
        if(id == entity.id){
            itemEntity = entity
            break
        }
    }
    return itemEntity
}

/**
 * time is in milliseconds and is compared in seconds against a half-open range: a sticker from 1.0
 * to 1.5 s covers 1000 ms but not 1500 ms. Among equal sort values, the earliest in the list is
 * kept.
 */
fun MediaDatabase.getGifStickerByTime(time:Int):FxStickerEntity?{
    var itemEntity: FxStickerEntity? = null
    for (entity in gifStickerList) {
        //找出排序最高的当前执行效果
        val startTime = entity.startTime
        val endTime = entity.endTime
        if ((time / 1000f) >= startTime && (time / 1000f) < endTime) {
            if (itemEntity == null || entity.sort > itemEntity.sort) {
                itemEntity = entity
            }
        }
    }
    return itemEntity
}

// Refreshes the GIF sticker node of the entity in the view
fun MyView.refreshCurrentGifSticker(
    mMediaDB: MediaDatabase,
    fxStickerEntity: FxStickerEntity,
    effectOperateType: EffectOperateType
) {
    // The view takes this database before refreshStickerData is called with type 13, the same
    // value the mirror and time updates pass.
    this.fxMediaDatabase = mMediaDB
    refreshStickerData(13,
        effectOperateType,
        fxStickerEntity
    )
}

fun MediaDatabase.updateGifMirror(
    myView: MyView,
    fxStickerEntity: FxStickerEntity
) {
    updateFxStickerMirror(myView, fxStickerEntity, 13)
}

//时间更新操作
fun MediaDatabase.updateGifTime(
    myView: MyView,
    fxStickerEntity: FxStickerEntity,
    gVideoStartTime: Long,
    gVideoEndTime: Long
): Boolean {
    // Returns whatever updateFxStickerTime reports for these millisecond bounds.
    return updateFxStickerTime(myView,
        fxStickerEntity,
        gVideoStartTime,
        gVideoEndTime,
        13
    )
}
