/*
 * Adds, finds, deletes and updates sticker entries in a MediaDatabase, and mirrors them as render
 * nodes on a MyView's video track. addSticker works out a length and a start/end window from the
 * playhead and sizes the sticker with getStickerBorder; getSticker then builds the entity, appends
 * it to the sticker list and re-sorts that list by start time. Edits to time or mirror change the
 * entity fields first and then call refreshCurrentFxSticker, which leads into refreshStickerData.
 * That method guards itself with the mutex_init_data flag, creates or updates an FxNode keyed by
 * effect id and sticker id, and pushes the entity's fields to it as string properties.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.util.Log
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.getRefreshEffectId
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil
import enjoy.log.Logger
import filters.StickerFx
import render.EditorConfig
import render.FxNode
import java.io.File
import java.util.Collections
import java.util.Comparator
import java.util.Locale
import org.json.JSONObject

/**
 * Returns null when there is neither a resource id above zero nor a path, or when the clamped
 * window is under 500 ms. Only resId == 0 with a path inspects the file extension; any other call
 * keeps the png type and the 2000 ms default length.
 */
fun MediaDatabase.addSticker(resId: Int, resName: String?, path: String?, myView: MyView): FxStickerEntity? {
    if (resId <= 0 && path == null) {
        return null
    }
    // Default sticker length in ms; for gif and apng files it is replaced by a length built from
    // the file's own timing.
    var gifStartTime = 1000 * 2
    var stickerType = "png"

    if (resId == 0 && path != null) {
        val extName = FileUtil.getExtensionName(path).lowercase(Locale.ROOT)
        if (extName == "gif") {
            stickerType = "gif"
            val gifInfo = StickerFx.getGifStickerByPath(path, 2000, 0)
            if (gifInfo != null && gifInfo.duration > 0) {
                gifStartTime = gifInfo.duration
                // Delays under 2000 ms are doubled, then one more delay is added at a time until
                // the total reaches 2000.
                if (gifStartTime < 2000) {
                    gifStartTime *= 2
                    while (gifStartTime < 2000) {
                        // Example for a 300 ms delay: doubled to 600, then 900, 1200, 1500, 1800
                        // and 2100, where the loop stops; the positive-duration check above keeps
                        // it finite.
                        gifStartTime += gifInfo.duration
                    }
                }
            }
        } else if (extName == "apng") {
            stickerType = "apng"
            val apngInfo = StickerFx.getApngStickerByPath(path, 2000, 0)
            if (apngInfo != null && apngInfo.frameDuration > 0) {
                gifStartTime = apngInfo.frameDuration
                if (gifStartTime < 2000) {
                    // 小于2s延长时间
                    gifStartTime *= 2
                    // Same lengthening as the gif branch, applied to frameDuration; the check for
                    // a positive frameDuration keeps this loop finite.
                    while (gifStartTime < 2000) {
                        gifStartTime += apngInfo.frameDuration
                    }
                }
            }
        } else {
            stickerType = "png"
        }
    }

    // The window starts at the current render position in ms; mediaTotalTime is multiplied by 1000
    // for every comparison with it.
    val gVideoStartTime: Long = myView.renderTime.toLong()
    var gVideoEndTime: Long
    // Example: start 9000, length 2000 and a 10 s project give 11000, which is capped to 10000.
    if (gifStartTime >= mediaTotalTime * 1000) {
        gVideoEndTime = (mediaTotalTime * 1000).toLong()
    } else {
        gVideoEndTime = gVideoStartTime + gifStartTime
        if (gVideoEndTime > mediaTotalTime * 1000) {
            gVideoEndTime = (mediaTotalTime * 1000).toLong()
        }
    }
    // The example above keeps a 1000 ms span, but a start at 9800 leaves 200 ms and the call
    // returns null.
    if (gVideoEndTime - gVideoStartTime < 500F) {
        return null
    }

    //设置贴纸default边界坐标和宽高
    val stickerBorder = getStickerBorder(path, myView)

    // getSticker also inserts the new entity into stickerList, so a non-null result is already
    // stored.
    return getSticker(this,resId, resName, path, stickerType, gVideoStartTime, gVideoEndTime,
        stickerBorder, myView)
}

/**
 * Matches by id but removes the passed object; the break ends iteration right after the list
 * changes, since continuing a for-each over the modified ArrayList would throw
 * ConcurrentModificationException.
 */
fun MediaDatabase.deleteSticker(fxStickerEntity: FxStickerEntity) {
    for (stickerTmp in mMediaCollection.stickerList) {
        if (stickerTmp.id == fxStickerEntity.id) {
            mMediaCollection.stickerList.remove(fxStickerEntity)
            break
        }
    }
}

/**
 * Watermarks are matched by resName against the given path; only the first match is removed, and a
 * null path does nothing.
 */
fun MediaDatabase.deleteWaterMarkSticker(waterMarkPath: String?) {
    if (waterMarkPath == null) {
        return
    }
    for (stickerTmp in mMediaCollection.waterMarkStickerList) {
        if (stickerTmp.resName.equals(waterMarkPath)) {
            mMediaCollection.waterMarkStickerList.remove(stickerTmp)
            break
        }
    }
}

/**
 * Linear scan that returns the first sticker with a matching id, or null.
 */
fun MediaDatabase.getFxStickerById(curEffectItemID: Int): FxStickerEntity? {
    val stickerList = stickerList
    for (i in stickerList.indices) {
        val fxStickerEntity = stickerList[i]
        if (fxStickerEntity.id == curEffectItemID) {
            return fxStickerEntity
        }
    }

    return null
}

/**
 * 获得当前时间的水印特效
 */
fun MediaDatabase.getFxStickerByTime(streamTime: Int): FxStickerEntity? {
    // Converts ms to seconds to match startTime/endTime, using a half-open interval: at 2500 ms a
    // sticker spanning 2.0 to 3.0 matches, and one ending at 2.5 does not. Among overlapping
    // stickers the highest sort wins; ties keep the earlier one in the list.
    val streamTimeVs = streamTime / 1000f
    var findFxStickerEntity: FxStickerEntity? = null

    val stickerList = stickerList
    for (i in stickerList.indices) {
        val fxStickerEntity = stickerList[i]
        if (streamTimeVs >= fxStickerEntity.startTime && streamTimeVs < fxStickerEntity.endTime) {
            if (findFxStickerEntity == null || fxStickerEntity.sort > findFxStickerEntity.sort) {
                findFxStickerEntity = fxStickerEntity
            }
        }
    }
    return findFxStickerEntity
}

/**
 * Border layout is [left, top, right, bottom]. The sticker is centred in the view, and its initial
 * size and rotation start equal to its current ones.
 */
private fun getSticker(
    mediaDB: MediaDatabase, resId: Int, resName: String?,
    path: String?, stickerType: String, gVideoStartTime: Long, gVideoEndTime: Long,
    stickerBorder: IntArray, fxView: MyView
): FxStickerEntity {

    // 贴纸的宽高
    val sWidth = (stickerBorder[2] - stickerBorder[0]).toFloat()
    val sHeight = (stickerBorder[3] - stickerBorder[1]).toFloat()

    //设置贴纸参数
    val newSticker = FxStickerEntity()
    //设置贴纸uuid主键
    val serialUUID = mediaDB.serialUUID
    // The same serial value becomes uuid, id and sort, so getFxStickerByTime ranks overlapping
    // stickers by it.
    newSticker.uuid = serialUUID
    newSticker.id = serialUUID
    newSticker.sort = serialUUID
    newSticker.path = path
    newSticker.resId = resId
    newSticker.resName = resName
    newSticker.startTime = gVideoStartTime / 1000f
    newSticker.endTime = gVideoEndTime / 1000f
    newSticker.gVideoStartTime = gVideoStartTime
    newSticker.gVideoEndTime = gVideoEndTime
    newSticker.stickerPosX = fxView.view.width / 2f
    newSticker.stickerPosY = fxView.view.height / 2f
    newSticker.stickerWidth = sWidth
    newSticker.stickerHeight = sHeight
    newSticker.stickerInitWidth = sWidth
    newSticker.stickerInitHeight = sHeight
    newSticker.stickerRotation = 0f
    newSticker.stickerInitRotation = 0f
    newSticker.border = stickerBorder
    newSticker.stickerModifyViewPosX = fxView.view.x
    newSticker.stickerModifyViewPosY = fxView.view.y
    newSticker.stickerModifyViewWidth = fxView.view.width.toFloat()
    newSticker.stickerModifyViewHeight = fxView.view.height.toFloat()
    newSticker.stickerType = stickerType
    mediaDB.mMediaCollection.stickerList.add(newSticker)

    // Collections.sort is stable, so a new sticker goes after existing ones that have the same
    // start time.
    Collections.sort(mediaDB.mMediaCollection.stickerList, object : Comparator<FxStickerEntity> {
        override fun compare(n1: FxStickerEntity, n2: FxStickerEntity): Int {
            return n1.startTime.compareTo(n2.startTime)
        }
    })

    return newSticker
}

/**
 * Left and top stay 0, so the right entry is the width and the bottom entry is the height, in view
 * pixels. The width comes from a sibling config.json when one exists; otherwise it comes from the
 * image's first info entry and the view width. The height is the width times the image's second
 * entry over its first.
 */
fun MediaDatabase.getStickerBorder(path: String?, myView: MyView): IntArray {
    val border = IntArray(4)
    border[0] = 0
    border[1] = 0
    var isConfig = false
    var config: JSONObject? = null
    var configPath: String? = ""
    if (path != null) {
        // Takes everything up to and including the last '/' of the path, so config.json is looked
        // for in the sticker's own folder.
        configPath = path.substring(0, path.lastIndexOf("/") + 1) + "config.json"
        isConfig = File(configPath).exists()
    }
    var stickerWHRatio = 1f
    var fxPicWidthHeightRatio = 1f
    if (path != null)  {
        //水印资源的宽高比
        val imgInfo = GraphicUtil.getImageInfo(path)
        fxPicWidthHeightRatio = imgInfo[0].toFloat()
        // Example: a first entry of 400 gives 2.0; anything below 200 gives 1.
        if (fxPicWidthHeightRatio < 200) {
            fxPicWidthHeightRatio = 1.0f
        } else {
            fxPicWidthHeightRatio /= 200.0F
        }
        // Example: entries 400 and 200 give a ratio of 0.5.
        stickerWHRatio = imgInfo[1].toFloat()
        stickerWHRatio = stickerWHRatio * 1F / imgInfo[0]
    }
    if (isConfig) {
        try {
            val s = FileUtil.read(configPath)
            config = JSONObject(s)
            // Defaults to a fraction of 0.2 of the view width when the key is absent; if reading
            // or parsing throws, border[2] stays 0, so the height is 0 too.
            var sizePer = 0.2F
            if (config.has("size")) {
                sizePer = config.getDouble("size").toFloat()
            }
            border[2] = (sizePer * myView.view.width).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } else {
        val width = myView.view.width
        // Example: a 1080 px view with a ratio of 2 gives 128*2*1080/720 = 384, and a 0.5 ratio
        // then gives a height of 192; a null path gives a square of 192.
        border[2] = (128 * fxPicWidthHeightRatio * width / 720).toInt()
    }
    border[3] = (border[2] * stickerWHRatio).toInt()
    return border
}

/**
 * 获得不同水印特效聚合
 */
fun MediaDatabase.getStickerList(fxMode: Int): ArrayList<FxStickerEntity> {
    // Unknown modes get a new empty list that is not stored, so anything added to it is lost.
    return when (fxMode) {
        5 -> stickerList
        6 -> drawStickerList
        7 -> waterMarkStickerList
        48 -> gifStickerList
        51 -> markStickerList
        53 -> videoStickerList
        else -> {
            ArrayList()
        }
    }
}

fun MyView.refreshCurrentFxSticker(
    mMediaDB: MediaDatabase,
    fxStickerEntity: FxStickerEntity,
    effectOperateType: EffectOperateType,
    fxMode: Int
) {
    // Must be set before refreshStickerData, which reads fxMediaDatabase and returns early when it
    // is null.
    this.fxMediaDatabase = mMediaDB
    refreshStickerData(fxMode, effectOperateType, fxStickerEntity)
}

fun MyView.refreshCurrentSticker(
    mMediaDB: MediaDatabase,
    fxStickerEntity: FxStickerEntity,
    effectOperateType: EffectOperateType
) {
    // This path always uses mode 4, and deletes skip initFxStickerEntity.
    if (effectOperateType != EffectOperateType.Delete) {
        initFxStickerEntity(mMediaDB, fxStickerEntity, effectOperateType)
    }
    this.fxMediaDatabase = mMediaDB
    refreshStickerData(4, effectOperateType, fxStickerEntity)
}

fun MyView.refreshStickerData(fxMode: Int,
                              effectOperateType: EffectOperateType,
                              fxStickerEntity: FxStickerEntity) {
    // Every early return made after the flag is set clears it again; a call that arrives while
    // another is running is dropped, not queued.
    if (isReleased) {
        return
    }
    if (mutex_init_data) {
        Logger.log(EnVideoEditor.logCategory, TAG, "MyView.initData return-1")
        return
    }
    mutex_init_data = true
    if (fxMediaDatabase == null) {
        Logger.log(EnVideoEditor.logCategory, TAG, "MyView.initData return-3")
        mutex_init_data = false
        return
    }
    val tempVideoTrack = theVideoTrack
    // This return clears mutex_init_data so later refreshes can run.
    if (tempVideoTrack == null || render == null) {
        Logger.log(EnVideoEditor.logCategory, TAG, "MyView.initData return-4")
        mutex_init_data = false
        return
    }
    val effectId = getRefreshEffectId(fxMode)
    val fx = EnFxManager.getFxFromId(effectId)
    Log.d("FxStickerEntity", "FxStickerEntity-" + "id = " + fxStickerEntity.id)
    // Mark mode is set on each call: on only for effect id 53, which also sets the SDK's
    // trialActive.
    if (fx is StickerFx) {
        if (53 == effectId) {
            //设置 SDK 参数
            EditorConfig.trialActive = true
            fx.setMarkMode(true)
        } else {
            fx.setMarkMode(false)
        }
    }
    // Nodes are keyed by effect id and sticker id; a Delete with no node changes nothing on the
    // track but still re-sorts and notifies.
    var canvasNode = fxNodeManager.get(effectId, fxStickerEntity.id)
    if (effectOperateType == EffectOperateType.Delete) {
        if (canvasNode != null) {
            tempVideoTrack.removeCanvasNode(canvasNode)
            fxNodeManager.unregister(effectId, fxStickerEntity.id)
        }
    } else {
        if (canvasNode == null) {
            canvasNode =
                FxNode(fx, fxStickerEntity.startTime, fxStickerEntity.endTime)
        } else {
            // An existing node is moved by giving setStartTime the start time and setOffset the
            // end time.
            canvasNode.setStartTime(fxStickerEntity.startTime)
            canvasNode.setOffset(fxStickerEntity.endTime)
        }
        // All values are passed as strings, and the "end" property with a null value is added
        // last.
        canvasNode.addProperty(fx, -1, "isFadeShow", "0")
        canvasNode.addProperty(fx, -1, "stickerName", fxStickerEntity.resName)
        canvasNode.addProperty(fx, -1, "stickerPath", fxStickerEntity.path)
        canvasNode.addProperty(fx, -1, "stickerResId", "" + fxStickerEntity.resId)
        canvasNode.addProperty(
            fx,
            -1,
            "stickerRotation",
            "" + fxStickerEntity.stickerRotation
        )
        canvasNode.addProperty(fx, -1, "stickerWidth", "" + fxStickerEntity.stickerWidth)
        canvasNode.addProperty(fx, -1, "stickerHeight", "" + fxStickerEntity.stickerHeight)
        canvasNode.addProperty(fx, -1, "stickerPosX", "" + fxStickerEntity.stickerPosX)
        canvasNode.addProperty(fx, -1, "stickerPosY", "" + fxStickerEntity.stickerPosY)
        canvasNode.addProperty(
            fx,
            -1,
            "stickerStartTime",
            "" + fxStickerEntity.startTime
        )
        canvasNode.addProperty(fx, -1, "stickerEndTime", "" + fxStickerEntity.endTime)
        canvasNode.addProperty(fx, -1, "mirrorType", "" + fxStickerEntity.mirrorType)
        canvasNode.addProperty(fx, -1, "markAlpha", "" + fxStickerEntity.markAlpha)
        if (!fxStickerEntity.moveDragList.isEmpty()) {
            // Each move entry becomes start_end_posX_posY followed by a comma, the last one
            // included; an empty list sends an empty string instead.
            val moveDataBuffer = StringBuffer()
            for (fxMoveDragEntity in fxStickerEntity.moveDragList) {
                moveDataBuffer.append(fxMoveDragEntity.startTime)
                moveDataBuffer.append("_")
                moveDataBuffer.append(fxMoveDragEntity.endTime)
                moveDataBuffer.append("_")
                moveDataBuffer.append(fxMoveDragEntity.posX)
                moveDataBuffer.append("_")
                moveDataBuffer.append(fxMoveDragEntity.posY)
                moveDataBuffer.append(",")
            }
            canvasNode.addProperty(
                fx,
                -1,
                "stickerMoveStr",
                moveDataBuffer.toString()
            )
        } else {
            canvasNode.addProperty(fx, -1, "stickerMoveStr", "")
        }
        canvasNode.addProperty(fx, -1, "stickerType", fxStickerEntity.stickerType)
        // doodleOrNot is "1" only for effect id 6.
        if (6 == effectId) {
            canvasNode.addProperty(fx, -1, "doodleOrNot", "1")
        } else {
            canvasNode.addProperty(fx, -1, "doodleOrNot", "0")
        }
        canvasNode.addProperty(fx, -1, "end", null)
        canvasNode.setType(EnFxManager.getFxOrderFromId(effectId))

        if (53 == effectId) {
            initVideoOverlay(fxStickerEntity, canvasNode)
        }
        // Only new nodes are registered and added; an updated node is already on the track, so
        // this prevents duplicates.
        if (fxNodeManager.get(effectId, fxStickerEntity.id) == null) {
            fxNodeManager.register(effectId, fxStickerEntity.id, canvasNode)
            tempVideoTrack.addCanvasFx(canvasNode)
        }
    }
    // After either branch the nodes are re-sorted, the listener is told, the timeline length is
    // reset and only then is the flag cleared.
    tempVideoTrack.sortNodes()
    iMediaListener?.onEffectRefreshComplete(effectOperateType)
    resetTimelineDuration(fxMediaDatabase)
    mutex_init_data = false
    Logger.log(EnVideoEditor.logCategory, TAG, "initData end~")
}

fun MyView.initFxStickerEntity(
    mMediaDB: MediaDatabase,
    fxStickerEntity: FxStickerEntity,
    effectOperateType: EffectOperateType
) {
}


fun MediaDatabase.updateFxStickerMirror(
    myView: MyView,
    fxStickerEntity: FxStickerEntity,
    fxMode: Int
) {
    val mirrorType = fxStickerEntity.mirrorType
    // Cycles 0→1→2→3→0; a value outside 0 to 3 stays as it is, but the refresh below still runs.
    if (mirrorType == 0) {
        fxStickerEntity.mirrorType = 1
    } else if (mirrorType == 1) {
        fxStickerEntity.mirrorType = 2
    } else if (mirrorType == 2) {
        fxStickerEntity.mirrorType = 3
    } else if (mirrorType == 3) {
        fxStickerEntity.mirrorType = 0
    }
    myView.refreshCurrentFxSticker(
        this,
        fxStickerEntity,
        EffectOperateType.Update,
        fxMode
    )
}


fun MediaDatabase.updateFxStickerTime(
    myView: MyView,
    fxStickerEntity: FxStickerEntity,
    dragBarTime: Long,
    endRawOffset: Long,
    fxMode: Int
): Boolean {
    // Both arguments are in ms. The method returns true, and refreshes, only when start or end
    // differs from the stored value. When both differ both are stored as given; when only the end
    // differs it is stored plus 1, so 5000 becomes 5001 and endTime becomes 5.001.
    var isSetTime = false
    if (dragBarTime != fxStickerEntity.gVideoStartTime
        && endRawOffset != fxStickerEntity.gVideoEndTime
    ) {
        fxStickerEntity.gVideoStartTime = dragBarTime
        fxStickerEntity.startTime = dragBarTime / 1000f
        fxStickerEntity.gVideoEndTime = endRawOffset
        fxStickerEntity.endTime = endRawOffset / 1000f
        isSetTime = true
    } else if (dragBarTime != fxStickerEntity.gVideoStartTime) {
        fxStickerEntity.gVideoStartTime = dragBarTime
        fxStickerEntity.startTime = dragBarTime / 1000f
        isSetTime = true
    } else if (endRawOffset != fxStickerEntity.gVideoEndTime) {
        fxStickerEntity.gVideoEndTime = endRawOffset + 1
        fxStickerEntity.endTime = (fxStickerEntity.gVideoEndTime / 1000f)
        isSetTime = true
    }
    if (isSetTime) {
        myView.refreshCurrentFxSticker(
            this,
            fxStickerEntity,
            EffectOperateType.Update,
            fxMode
        )
    }
    return isSetTime
}

fun MediaDatabase.updateStickerMirror(myView: MyView, fxStickerEntity: FxStickerEntity) {
    // Uses fixed mode 4, the same as refreshCurrentSticker.
    this.updateFxStickerMirror(myView, fxStickerEntity, 4)
}


fun MediaDatabase.updateStickerTime(
    myView: MyView,
    fxStickerEntity: FxStickerEntity,
    dragBarTime: Long,
    endRawOffset: Long
): Boolean {
    // Uses fixed mode 4, like updateStickerMirror.
    return this.updateFxStickerTime(
        myView,
        fxStickerEntity,
        dragBarTime,
        endRawOffset,
        4
    )
}
