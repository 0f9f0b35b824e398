/*
 * Creates, retimes, removes and looks up mosaic effects kept in the media database, and pushes
 * each one to the renderer as an overlay node. addMosaic picks a time window near the view's
 * render time inside the clip under it. It then builds a parameter centred in the GL view and
 * appends it to the mosaic list. updateMosaicTime changes a window and then calls
 * refreshCurrentMosaic, which hands the database to the view and runs refreshMosaicData. That
 * method guards itself with the mutex_init_data flag and creates, updates or removes the FxNode
 * registered in fxNodeManager under the effect id and mosaic id. It then re-sorts the track nodes,
 * notifies the listener and resets the timeline duration.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter
import com.obsavel.libenjoyvideoeditor.getRefreshEffectId
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import enjoy.log.Logger
import render.FxNode

/**
 * 添加马赛克
 */
fun MediaDatabase.addMosaic(
    myView: MyView
): MosaicParameter? {
    // No mosaic is added when no clip lies under the current render time.
    val mediaClip = getMediaClipByTime(myView.getRenderTime()) ?: return null
    //clip的总时长秒数
    val gVideoClipTotalTimeSecond = (mediaClip.gVideoClipEndTime / 1000f - mediaClip.gVideoClipStartTime / 1000f)
    // Clips shorter than half a second get no mosaic.
    if (gVideoClipTotalTimeSecond < 0.5f) {
        return null
    }
    val renderTimeSecond = myView.getRenderTime() / 1000f
    var mosaicStartTime = mediaClip.gVideoClipStartTime / 1000f
    var mosaicEndTime = mediaClip.gVideoClipEndTime / 1000f
    val renderClipRTime = mediaClip.gVideoClipEndTime / 1000f
    // Clips of 0.5 to 2 s keep the whole clip as the window. Example for a clip from 0 to 10 s: at
    // render 8.5 s the 1.5 s left gives 8.5–10; at 9.8 s only 0.2 s is left, giving 9.3–10; at 3 s
    // the result is 3–15.
    if (gVideoClipTotalTimeSecond > 2f) {
        val videoLastTime = renderClipRTime - renderTimeSecond
        if (videoLastTime <= 2f && videoLastTime > 0.5f) {
            //存在合适的0.5秒
            mosaicStartTime = renderTimeSecond
        } else {
            //不存在合适的0.5秒,需要选择新的区间
            //如果renderTime之后不足0.5秒 ,则以当前编辑渲染时间前0.5秒为开始
            if (videoLastTime < 0.5f) {
                // Moving the start back keeps a window of at least 0.5 s that ends at the clip
                // end.
                mosaicStartTime = renderTimeSecond - 0.5f
            } else {
                //正常效果
                mosaicStartTime = renderTimeSecond
                mosaicEndTime = renderTimeSecond + 12f
            }
        }
    }
    // Times are passed in seconds; the helper converts them to milliseconds and also stores the
    // new mosaic in the database list.
    return getMosaicParameter(
        this,
        mosaicStartTime,
        mosaicEndTime,
        myView
    )
}

/**
 * Builds a new mosaic at the centre of the GL view for the given window in seconds, appends it to
 * the database's mosaic list and re-sorts that list.
 */
private fun getMosaicParameter(
    mediaDatabase: MediaDatabase,
    startTime: Float,
    endTime: Float,
    myView: MyView,
): MosaicParameter {
    val border = intArrayOf(0, 0, 0, 0)
    val mosaicParameter = MosaicParameter()
    // One serialUUID read serves as both uuid and id, so the two match for new mosaics.
    val borderid = mediaDatabase.serialUUID
    mosaicParameter.uuid = borderid
    // Slots 0 and 1 of the border stay zero; slots 2 and 3 take the mosaic's default width and
    // height, truncated to Int.
    border[2] = mosaicParameter.mosaicWidth.toInt()
    border[3] = mosaicParameter.mosaicHeight.toInt()
    mosaicParameter.id = borderid
    mosaicParameter.border = border
    mosaicParameter.startTime = startTime
    mosaicParameter.endTime = endTime
    // toLong truncates, so 9.3 s becomes 9300 ms.
    mosaicParameter.gVideoStartTime = (startTime * 1000).toLong()
    mosaicParameter.gVideoEndTime = (endTime * 1000).toLong()
    mosaicParameter.viewWidth = myView.view.width.toFloat()
    mosaicParameter.viewHeight = myView.view.height.toFloat()
    // The offset and the mosaic centre both start at the middle of the GL view, for example 540,
    // 960 for a 1080 by 1920 view.
    mosaicParameter.offset_x = myView.glViewWidth / 2f
    mosaicParameter.offset_y = myView.glViewHeight / 2f
    mosaicParameter.mosaicCenterX = myView.glViewWidth / 2f
    mosaicParameter.mosaicCenterY = myView.glViewHeight / 2f
    mediaDatabase.mMediaCollection.mosaicList.add(mosaicParameter)
    // Keeps the list ordered by start time in seconds.
    mediaDatabase.mMediaCollection.mosaicList.sortWith { o1, o2 -> (o1.startTime.compareTo(o2.startTime)) }
    return mosaicParameter
}

/**
 * 更新Mosaic的时间
 */
fun MediaDatabase.updateMosaicTime(
    myView: MyView,
    mosaicParameter: MosaicParameter,
    gVideoStartTime: Long,
    gVideoEndTime: Long,
    index: Int
): Boolean {
    val updateFile: Boolean
    // Only the fields that differ are written. When only the end changes, it is stored as the
    // given value plus 1 ms, so 5000 becomes 5001 and endTime becomes 5.001.
    if (gVideoStartTime != mosaicParameter.gVideoStartTime && gVideoEndTime != mosaicParameter.gVideoEndTime) {
        updateFile = true
        mosaicParameter.gVideoStartTime = gVideoStartTime
        mosaicParameter.startTime = gVideoStartTime.toFloat() / 1000f
        mosaicParameter.gVideoEndTime = gVideoEndTime
        mosaicParameter.endTime = gVideoEndTime.toFloat() / 1000f
    } else if (gVideoStartTime != mosaicParameter.gVideoStartTime) {
        updateFile = true
        mosaicParameter.gVideoStartTime = gVideoStartTime
        mosaicParameter.startTime = gVideoStartTime.toFloat() / 1000f
    } else if (gVideoEndTime != mosaicParameter.gVideoEndTime) {
        updateFile = true
        mosaicParameter.gVideoEndTime = gVideoEndTime+1
        mosaicParameter.endTime = mosaicParameter.gVideoEndTime.toFloat() / 1000f
    } else {
        updateFile = false
    }
    // The renderer is refreshed only on a real change; the return value tells the caller whether
    // anything changed.
    if (updateFile) {
        myView.refreshCurrentMosaic(this, mosaicParameter, EffectOperateType.Update)
    }
    return updateFile
}

/**
 * 删除莫赛克
 */
fun  MediaDatabase.deleteMosaic(mosaicParameter: MosaicParameter){
    // The loop finds a matching id, then calls remove with the passed object, which matches by
    // equals. At most one entry is removed, and nothing happens when no id matches.
    for (index in mMediaCollection.mosaicList.indices) {
        if (mMediaCollection.mosaicList[index].id == mosaicParameter.id) {
            mMediaCollection.mosaicList.remove(mosaicParameter)
            break
        }
    }
}

/**
 * 获取当前时间的马赛克
 */
fun MediaDatabase.getMosaicByTime(time: Int): MosaicParameter? {
    // Converts milliseconds to seconds for the comparison below; for example, 9500 becomes 9.5,
    // which matches a mosaic spanning 9.3–10.
    val duration = time / 1000f
    var backMosaicParameter: MosaicParameter? = null
    for (mosaicParameter in mosaicList) {
        // The end is exclusive, and there is no break, so the last match in list order wins.
        if (duration >= mosaicParameter.startTime && duration < mosaicParameter.endTime) {
            backMosaicParameter = mosaicParameter
        }
    }
    return backMosaicParameter
}

/**
 * Returns the first mosaic with this id, or null.
 */
fun MediaDatabase.getMosaicById(id: Int): MosaicParameter? {
    var backMosaicParameter: MosaicParameter? = null
    for (mosaicParameter in mosaicList) {
        if (mosaicParameter.id == id) {
            backMosaicParameter = mosaicParameter
            break
        }
    }
    return backMosaicParameter
}

fun MyView.refreshCurrentMosaic(
    mMediaDB: MediaDatabase,
    mosaicParameter: MosaicParameter,
    effectOperateType: EffectOperateType,
) {
    // Sets the database first, because refreshMosaicData returns early when fxMediaDatabase is
    // null.
    this.fxMediaDatabase = mMediaDB
    refreshMosaicData(17, effectOperateType, mosaicParameter)
}

fun MyView.refreshMosaicData(type: Int, effectOperateType: EffectOperateType, mosaicParameter: MosaicParameter) {
    if (isReleased()) return
    // A call made while the flag is set returns without work; every early return below clears the
    // flag before leaving.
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
    if (theVideoTrack == null || render == null) {
        Logger.log(EnVideoEditor.logCategory, TAG, "MyView.initData return-4")
        mutex_init_data = false
        return
    }
    val refreshEffectId = getRefreshEffectId(type)
    val fx = EnFxManager.getFxFromId(refreshEffectId)
    // Nodes are looked up by the effect id together with the mosaic id, so each mosaic has its own
    // node.
    var node = fxNodeManager.get(refreshEffectId,mosaicParameter.id)
    // A delete with no registered node changes nothing on the track.
    if (effectOperateType == EffectOperateType.Delete) {
        if (node != null) {
            theVideoTrack!!.removeOverlay(node)
            fxNodeManager.unregister(refreshEffectId, mosaicParameter.id)
        }
    } else {
        // A new node spans the mosaic's start and end in seconds.
        if (node == null) {
            node = FxNode(fx, mosaicParameter.startTime, mosaicParameter.endTime)
        } else {
            node.startTime = mosaicParameter.startTime
            node.offset= mosaicParameter.endTime
        }
        // All properties are sent as strings; -1 is passed as given for every property.
        node.addProperty(fx, -1, "mosaicWidth", "" + mosaicParameter.mosaicWidth)
        node.addProperty(fx, -1, "mosaicHeight", "" + mosaicParameter.mosaicHeight)
        node.addProperty(fx, -1, "mosaicOriginWidth", "" + mosaicParameter.mosaicOriginWidth)
        node.addProperty(fx, -1, "mosaicOriginHeight", "" + mosaicParameter.mosaicOriginHeight)
        node.addProperty(fx, -1, "mosaicTopleftX", "" + mosaicParameter.mosaicTopleftX)
        node.addProperty(fx, -1, "mosaicTopleftY", "" + mosaicParameter.mosaicTopleftY)
        node.addProperty(fx, -1, "viewWidth", "" + mosaicParameter.viewWidth)
        node.addProperty(fx, -1, "viewHeight", "" + mosaicParameter.viewHeight)
        node.addProperty(fx, -1, "startTime", "" + mosaicParameter.startTime)
        node.addProperty(fx, -1, "endTime", "" + mosaicParameter.endTime)
        // Each non-null drag entry becomes "start_end_x_y," with the position shifted by half the
        // mosaic size; for example, posX 300 with width 100 gives 250. An empty list sends an
        // empty string.
        if (mosaicParameter.moveDragList.isNotEmpty()) {
            val stringBuffer = StringBuffer()
            for (borderDrag in mosaicParameter.moveDragList) {
                if (borderDrag == null) continue
                stringBuffer.append(borderDrag.startTime).append("_")
                stringBuffer.append(borderDrag.endTime).append("_")
                stringBuffer.append(
                    borderDrag.posX - mosaicParameter.mosaicWidth / 2f
                ).append("_")
                stringBuffer.append(
                    borderDrag.posY - mosaicParameter.mosaicHeight / 2f
                ).append(",")
            }
            node.addProperty(fx, -1, "mosaicMoveStr", stringBuffer.toString())
        } else {
            node.addProperty(fx, -1, "mosaicMoveStr", "")
        }
        // Only new nodes are registered and added to the track, at the order given for this effect
        // id; existing nodes were edited in place.
        if (fxNodeManager.get(refreshEffectId,mosaicParameter.id) == null) {
            fxNodeManager.register(refreshEffectId,mosaicParameter.id, node)
            theVideoTrack!!.addOverlay(node, EnFxManager.getFxOrderFromId(refreshEffectId))
        }
    }
    // This runs for deletes and for adds or updates, and the flag is released only after the
    // timeline duration is reset.
    theVideoTrack!!.sortNodes()
    if (iMediaListener != null) {
        iMediaListener!!.onEffectRefreshComplete(effectOperateType)
    }
    resetTimelineDuration(fxMediaDatabase)
    mutex_init_data = false
    Logger.log(EnVideoEditor.logCategory, TAG, "initData end~")
}
