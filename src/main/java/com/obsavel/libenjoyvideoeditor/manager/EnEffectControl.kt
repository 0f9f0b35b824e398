package com.obsavel.libenjoyvideoeditor.manager

import android.graphics.PointF
import android.graphics.RectF

import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxDynalTextEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxMoveDragEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentDynalText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentFx
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentMosaic
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentFxSticker
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentText
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.view.CellData

/**
 * 特效的拖放Control
 */
class EnEffectControl {

    /**
     * Set true only by a long-press down and cleared by the matching up when the gesture mode is
     * 1; while it is true, drag moves append new path segments instead of editing existing
     * keyframes.
     */
    private var isMoveDrag = false //是否移动轨迹
    /**
     * Where the recorded chain starts: the render time at the long press, moved to the end of the
     * last kept keyframe when trimming keeps any; the first recorded segment starts at this value.
     */
    private var moveDragDownTime = 0f//拖拽起始时间
    /**
     * The entity's end time from before the long press stretched it to the media end; move and up
     * take the larger of this and the newest segment end, so recording can lengthen the entity but
     * never leaves it shorter than before.
     */
    private var moveDragEndTime = 0f//拖拽终止时间

    /**
     * Segments recorded during the current gesture, in order, each one starting where the previous
     * one ended; cleared on each long-press down and again after up, and copied whole into the
     * entity's moveDragList on up when that list was empty.
     */
    private var moveDragArr: ArrayList<FxMoveDragEntity> = ArrayList()

    /**
     * The segment built most recently; up either builds a final one here or takes the last
     * recorded one, uses it to set the end time, and then resets this to null.
     */
    private var moveArr: FxMoveDragEntity? = null

    /**
     * Acts only on a long press with all three arguments non-null; a plain press changes nothing
     * here. It keeps the part of the path before the press, so the rest can be recorded again, and
     * extends the sticker to just before the media end so that playback can run past its old end
     * while the new path is drawn.
     */
    private fun fxStickerOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        isLongPress: Boolean,
        mode: Int
    ) {
        if (isLongPress) {//添加滑动拖拽轨迹

            myView?.let { mView ->
                mediaDatabase?.let { database ->
                    fxSticker?.let { entity ->
                        moveDragArr.clear()
                        // renderTime is the view's integer clock; dividing by 1000f gives the
                        // float time unit that entity times use, the same conversion that up
                        // reverses with a multiply by 1000.
                        moveDragDownTime = mView.renderTime / 1000f
                        moveDragEndTime = entity.endTime//记录原拖放时间


                        //删除按下时间之后的轨迹
                        if (entity.moveDragList.isNotEmpty()) {
                            // Keeps entries that start at or before the press time. Example with
                            // entries [0,1], [1,2], [2,3] and a press at 1.5: the first two are
                            // kept, while the third starts at 2 and ends at 3, which is past 1.5,
                            // so the scan stops there.
                            val list = ArrayList<FxMoveDragEntity>()
                            for (moveArr_item in entity.moveDragList) {
                                if (moveArr_item.startTime <= moveDragDownTime) {
                                    list.add(moveArr_item)
                                    continue
                                }

                                // An entry that starts after the press but ends at or before it is
                                // neither kept nor a reason to stop; the scan just moves on to the
                                // next entry.
                                if (moveArr_item.endTime > moveDragDownTime) {
                                    break
                                }

                            }
                            if (list.size > 0) {
                                // The chain resumes at the end of the last kept entry, 2 in the
                                // example above, even when that is later than the press time
                                // itself.
                                moveDragDownTime = list[list.size - 1].endTime
                            }
                            // An empty result leaves moveDragList empty; the move handlers then
                            // keep new segments only in moveDragArr, and up adds them all at once.
                            entity.moveDragList = list

                        }
                        //设置整体结束拖拽时间=影片结束时间
                        entity.endTime = database.mediaTotalTime - 0.01f
                        // Pushes the stretched end time (media total minus 0.01) to the view
                        // before playback starts.
                        mView.refreshCurrentFxSticker(database, entity, EffectOperateType.Update, mode)
                        //开启移动轨迹
                        if (!mView.isPlaying) {
                            // Playback is started so renderTime keeps advancing while the finger
                            // drags; each move stamps its new segment with that advancing time.
                            mView.play()
                        }
                        // Set last, so only the move events that follow this long press take the
                        // recording branch.
                        isMoveDrag = true
                    }
                }
            }

        }
    }

    /**
     * Dispatches on data.mode: 3 applies scale and rotation, 1 moves the sticker and either
     * records a path segment or edits the keyframe at the current time, and any other mode does
     * nothing. Size is computed from stickerInitWidth and stickerInitHeight, which up resets to
     * the current size, so each gesture's scale_sx and scale_sy are taken relative to the size the
     * sticker had when that gesture began.
     */
    private fun fxStickerOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        data: CellData,
        mode: Int
    ) {
        myView?.let { mView ->
            mediaDatabase?.let { database ->
                fxSticker?.let { entity ->

                    when (data.mode) {
                        3 -> {//旋转
                            // Example: an init width of 100 with scale_sx 1.5 gives 150; the init
                            // values stay the same for the whole gesture, so repeated moves do not
                            // compound.
                            entity.stickerWidth = entity.stickerInitWidth * data.scale_sx
                            entity.stickerHeight = entity.stickerInitHeight * data.scale_sy
                            // Turns the gesture angle into the stored angle, measured the other
                            // way round: curRotation -30 gives 30, 30 gives 330 and 0 gives 360.
                            entity.stickerRotation =
                                if (data.curRotation < 0) -data.curRotation else 360 - data.curRotation
                            entity.rotate_init = data.oldRotation
                            // Copies the gesture matrix's nine values into the entity's array, so
                            // the stored matrix matches the width, height and rotation set just
                            // above.
                            data.matrix.getValues(entity.matrix_value)
                            mView.refreshCurrentFxSticker(database,
                                entity,
                                EffectOperateType.Update,
                                mode
                            )
                        }
                        1 -> {//拖动
                            if (isMoveDrag) {//添加自定义轨线
                                // The first segment starts at moveDragDownTime and each later one
                                // starts at the previous segment's end, so the recorded chain has
                                // no gaps between its segments.
                                val size = moveDragArr.size
                                if (size == 0) {
                                    // Example: with the chain start at 2.0 and a first move at
                                    // render time 2400, the segment covers 2.0 to 2.4 and holds
                                    // the finger's center.
                                    moveArr = FxMoveDragEntity(
                                        database.serialUUID,
                                        moveDragDownTime,
                                        mView.renderTime / 1000f,
                                        data.centerX,
                                        data.centerY
                                    )
                                    moveDragArr.add(moveArr!!)
                                    // Segments go into the entity's list as they are made only
                                    // when that list kept entries after trimming; an empty list
                                    // receives the whole buffer on up instead.
                                    if (entity.moveDragList.isNotEmpty()) {
                                        entity.moveDragList.add(moveArr!!)
                                    }
                                } else {
                                    val time = mView.renderTime / 1000f
                                    // A render time of 0 or less makes no segment, and moveArr
                                    // keeps pointing at the previous one.
                                    if (time > 0) {
                                        moveArr = FxMoveDragEntity(
                                            database.serialUUID,
                                            moveDragArr[size - 1].endTime, time,
                                            data.centerX, data.centerY
                                        )
                                        moveDragArr.add(moveArr!!)
                                        if (entity.moveDragList.isNotEmpty()) {
                                            moveArr?.let {
                                                entity.moveDragList.add(
                                                    it
                                                )
                                            }
                                        }
                                    }
                                }

                                // gVideoEndTime follows the larger of the newest segment end and
                                // the original end, times 1000 as a Long. Example: segment end 6.2
                                // over original end 5.0 gives 6200; segment end 4.0 gives 5000.
                                moveArr?.let {
                                    if (it.endTime >= moveDragEndTime) {
                                        entity.gVideoEndTime =
                                            (it.endTime * 1000).toLong()
                                    } else {
                                        entity.gVideoEndTime =
                                            (moveDragEndTime * 1000).toLong()
                                    }
                                }


                            } else {
                                // Without recording, the drag moves existing keyframes instead of
                                // adding new ones: a time at or before the first entry's start
                                // updates the first entry, a time at or after the last entry's end
                                // updates the last one, and anything in between updates the entry
                                // whose start is at or before the time and whose end is after it.
                                val size = entity.moveDragList.size
                                if (size > 0) {
                                    val time = mView.renderTime / 1000f
                                    if (time <= entity.moveDragList[0].startTime) {
                                        entity.moveDragList[0].posX = data.centerX
                                        entity.moveDragList[0].posY = data.centerY
                                    } else if (time >= entity.moveDragList[size - 1].endTime) {
                                        entity.moveDragList[size - 1].posX = data.centerX
                                        entity.moveDragList[size - 1].posY = data.centerY
                                    } else {
                                        // The scan relies on entries being in start order and
                                        // stops at the first entry that starts after the time.
                                        // Example: entries [0,1] and [1,2] at time 1.5 update only
                                        // the second entry.
                                        var i = 0
                                        while (i < entity.moveDragList.size) {
                                            if (entity.moveDragList[i] == null) {
                                                entity.moveDragList.removeAt(i)
                                            } else {
                                                val moveDragEntity = entity.moveDragList[i]
                                                if (time >= moveDragEntity.startTime
                                                    && time < moveDragEntity.endTime
                                                ) {
                                                    moveDragEntity.posX = data.centerX
                                                    moveDragEntity.posY = data.centerY
                                                } else if (moveDragEntity.startTime > time) {
                                                    break
                                                }
                                                i++
                                            }
                                        }

                                    }
                                }
                            }

                            // Playback is paused only when the gesture is not a drag-select; when
                            // isDragSelect is true it keeps running, so renderTime keeps advancing
                            // between recorded segments.
                            if (!data.isDragSelect && mView.isPlaying) {
                                mView.pause()
                            }

                            // The sticker's own position and matrix are set in both branches, so
                            // the preview follows the finger whether or not a path is being
                            // recorded.
                            entity.stickerPosX = data.centerX
                            entity.stickerPosY = data.centerY
                            data.matrix.getValues(entity.matrix_value)
                            mView.refreshCurrentFxSticker(database,
                                entity,
                                EffectOperateType.Update,
                                mode
                            )
                        }
                        else -> {

                        }
                    }

                }
            }
        }
    }

    /**
     * Commits the gesture. For mode 1 it either ends a recording by adding a final segment and
     * fixing the end time, or writes the released position into the keyframe at the current time;
     * then it stores position and matrix and refreshes. Whatever the mode, it copies the current
     * size into the init size, which sets the scale base for the next gesture.
     */
    private fun fxStickerOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        data: CellData,
        mode: Int
    ) {
        myView?.let { mView ->
            mediaDatabase?.let { database ->
                fxSticker?.let { entity ->
                    if (data.mode == 1) {
                        if (isMoveDrag) {//拖拽后添加自定义轨迹

                            // Cleared first, so no later move records, whichever branch follows.
                            isMoveDrag = false
                            if (mView.isPlaying) {
                                mView.pause()
                            }
                            // With no recorded segments the long press only stretched the entity;
                            // the else branch puts back the end time from before the press.
                            if (moveDragArr.size > 0) {
                                val time = mView.renderTime / 1000f
                                //添加一个终点轨迹
                                if (time > 0) {
                                    // The final segment runs from the last recorded end to the
                                    // release time; it is built with start 0, and the next line
                                    // sets the real start.
                                    moveArr = FxMoveDragEntity(
                                        database.serialUUID,
                                        0f, time,
                                        data.centerX, data.centerY
                                    )
                                    moveArr!!.startTime = moveDragArr[moveDragArr.size - 1].endTime
                                    // Keeps the final segment ending at least 0.5 after the
                                    // entity's own start time. Example: entity start 3.0 and
                                    // release at 3.2 give an end of 3.5; a release at 4.0 is left
                                    // as it is.
                                    if (moveArr!!.endTime - entity.startTime < 0.5f) {
                                        moveArr!!.endTime = entity.startTime + 0.5f
                                    }
                                    moveDragArr.add(moveArr!!)
                                } else {
                                    // At a render time of 0 or less no new segment is made, and
                                    // the last recorded segment is used as the final one.
                                    moveArr = moveDragArr[moveDragArr.size - 1]
                                }


                                // The entity ends at the later of the final segment's end and its
                                // end before the press, which replaces the media-end stretch made
                                // on down. Example: a final end of 7.0 over 5.0 gives 7.0, and a
                                // final end of 4.0 gives 5.0.
                                if (moveArr!!.endTime >= moveDragEndTime) {
                                    entity.endTime = moveArr!!.endTime
                                } else {
                                    entity.endTime = moveDragEndTime
                                }
                                entity.gVideoEndTime =
                                    (entity.endTime * 1000).toLong()

                                // A non-empty entity list already got each segment during move, so
                                // only the final one is added here; an empty list gets the whole
                                // buffer at once.
                                if (entity.moveDragList.size > 0) {
                                    entity.moveDragList.add(moveArr!!)
                                } else {
                                    entity.moveDragList.addAll(moveDragArr)
                                }

                            } else {
                                entity.endTime = moveDragEndTime
                                entity.gVideoEndTime = (entity.endTime * 1000).toLong()
                            }
                            // Reset so the next long press starts a fresh chain from its own press
                            // time.
                            moveDragArr.clear()
                            moveArr = null
                            // Puts the playhead 0.001 before the new end, truncated by toInt; an
                            // end of 5.0 gives a value close to 4999.
                            mView.renderTime = ((entity.endTime - 0.001f) * 1000).toInt()
                        } else {
                            //改变自定义轨迹中的坐标
                            val size = entity.moveDragList.size
                            // Same keyframe lookup as in the move handler, applied once more at
                            // the release point with the same before-first and after-last rules.
                            if (size > 0) {
                                val time = mView.renderTime / 1000f
                                if (time <= entity.moveDragList[0].startTime) {
                                    entity.moveDragList[0].posX = data.centerX
                                    entity.moveDragList[0].posY = data.centerY
                                } else if (time >= entity.moveDragList[size - 1].endTime) {
                                    entity.moveDragList[size - 1].posX = data.centerX
                                    entity.moveDragList[size - 1].posY = data.centerY
                                } else {
                                    for (moveDragPip in entity.moveDragList) {
                                        if (time >= moveDragPip.startTime
                                            && time < moveDragPip.endTime
                                        ) {
                                            moveDragPip.posX = data.centerX
                                            moveDragPip.posY = data.centerY
                                        } else if (moveDragPip.startTime > time) {
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        // Runs for mode 1 whether or not a recording was active, so the final
                        // position is always stored on release.
                        entity.stickerPosX = data.centerX
                        entity.stickerPosY = data.centerY
                        data.matrix.getValues(entity.matrix_value)
                        mView.refreshCurrentFxSticker(database,
                            entity,
                            EffectOperateType.Update,
                            mode
                        )
                    }
                    // Outside the mode check, so a scale or rotation gesture (mode 3) also sets
                    // the base: the next gesture's scale_sx multiplies the size this one left.
                    // Example: 100 scaled by 1.5 becomes 150 here, and a next scale of 2 then
                    // gives 300.
                    entity.stickerInitWidth = entity.stickerWidth
                    entity.stickerInitHeight = entity.stickerHeight
                }
            }
        }
    }

    /**
     * Set on a text down only when effectMode is 0; otherwise the value from an earlier gesture,
     * or 50, is used as the base font size.
     */
    private var mFontSize = 50f //基准字体大小
    /**
     * Set on each text down that gets a non-null view, database and text, and multiplied by
     * scale_sx for texts with effectMode 1.
     */
    private var subtitleScale = 0f//基准字幕大小


    /**
     * Shared by all three text kinds. Unlike the sticker version it always captures the scale
     * baselines, even on a plain press, and it skips path recording in the slideshow editor. No
     * refresh happens unless path recording starts.
     */
    private fun fxTextOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        isLongPress: Boolean
    ) {
        myView?.let { mView ->
            mediaDatabase?.let { database ->
                fxText?.let { entity ->
                    if (isLongPress && !EnVideoEditor.isSlideShowEditor) {//添加滑动拖拽轨迹
                        moveDragArr.clear()
                        moveDragDownTime = mView.renderTime / 1000f
                        moveDragEndTime = entity.endTime//记录原拖放时间

                        //删除按下时间之后的轨迹
                        if (entity.moveDragList.isNotEmpty()) {
                            // Same trim as the sticker handler: entries starting at or before the
                            // press are kept, and the chain resumes at the end of the last kept
                            // entry.
                            val list = ArrayList<FxMoveDragEntity>()
                            for (moveArr_item in entity.moveDragList) {
                                if (moveArr_item.startTime <= moveDragDownTime) {
                                    list.add(moveArr_item)
                                    continue
                                }

                                if (moveArr_item.endTime > moveDragDownTime) {
                                    break
                                }

                            }
                            if (list.size > 0) {
                                moveDragDownTime = list[list.size - 1].endTime
                            }
                            entity.moveDragList = list

                        }
                        //设置整体结束拖拽时间=影片结束时间
                        entity.endTime = database.mediaTotalTime - 0.01f
                        // Down takes no mode, so this refresh goes through refreshCurrentText for
                        // all three text kinds.
                        mView.refreshCurrentText(database, entity, EffectOperateType.Update)
                        //开启移动轨迹
                        if (!mView.isPlaying) {
                            mView.play()
                        }
                        isMoveDrag = true
                    }

                    // Only effectMode 0 refreshes the base font size; other modes keep the earlier
                    // value.
                    if (entity.effectMode == 0) {
                        mFontSize = entity.size
                    }

                    subtitleScale = entity.subtitleScale
                }
            }

        }
    }

    /**
     * Mode 3 sets scale, subtitle scale, font size and rotation; mode 1 moves the text and records
     * or edits its path as the sticker handler does. The mode argument picks the refresh: 14 goes
     * through refreshCurrentDynalText and, when scaling, first recomputes the dynamic text's size,
     * while any other value uses refreshCurrentText.
     */
    private fun fxTextOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        data: CellData,
        mode: Int
    ) {
        myView?.let { mView ->
            mediaDatabase?.let { database ->
                fxText?.let { entity ->
                    when (data.mode) {
                        3 -> {
                            entity.scale_sx = data.scale_sx
                            entity.scale_sy = data.scale_sy

                            if (entity.effectMode == 1) {
                                // Subtitle scale is taken relative to the value captured on down.
                                // Example: a captured 1.2 with scale_sx 1.5 gives 1.8.
                                entity.subtitleScale = subtitleScale * data.scale_sx
                            }

                            //字体大小如果放大倍数大于0，则放大字体，放大在基准字体大小上进行放大
                            if (data.scale_sx > 0) {
                                // Size is computed from mFontSize each time, not from the current
                                // size, so repeated moves within one gesture do not compound; a
                                // scale_sx of 0 or less leaves the size as it is.
                                entity.size = Tools.getScaleToFontSize(mFontSize, entity.scale_sx)
                            }

                            data.matrix.getValues(entity.matrix_value)
                            // Text stores the raw curRotation, while stickers convert it into an
                            // angle between 0 and 360.
                            entity.rotate_rest = data.curRotation
                            entity.rotate_init = data.oldRotation



                            if (mode == 14) {//动态字幕
                                // For mode 14, the text's unscaled box, text_width by text_height,
                                // is mapped through the gesture matrix and the size of the result
                                // is stored on the attached dynamic text entity. Example: 100 by
                                // 40 under a uniform scale of 2 becomes 200 by 80; with rotation,
                                // mapRect returns the bounding box of the turned corners, which is
                                // larger.
                                val rectF = RectF(
                                    0f, 0f,
                                    entity.text_width.toFloat(),
                                    entity.text_height.toFloat()
                                )
                                data.matrix.mapRect(rectF)
                                val pointF = PointF(rectF.width(), rectF.height())
                                val dynalText: FxDynalTextEntity? = entity.fxDynalTextEntity
                                // A null fxDynalTextEntity skips the size update, but the refresh
                                // below still runs.
                                dynalText?.text_width = pointF.x.toInt()
                                dynalText?.text_height = pointF.y.toInt()
                                mView.refreshCurrentDynalText(database,
                                    entity,
                                    EffectOperateType.Update
                                )
                            } else {
                                mView.refreshCurrentText(database, entity, EffectOperateType.Update)
                            }
                        }
                        1 -> {
                            // In the slideshow editor a drag only moves the text: no path is
                            // recorded or edited and playback is not paused.
                            if (!EnVideoEditor.isSlideShowEditor) {
                                if (isMoveDrag) {
                                    val size = moveDragArr.size
                                    if (size == 0) {
                                        // The chain is built exactly as for stickers: the first
                                        // segment starts at moveDragDownTime and later ones start
                                        // at the previous segment's end.
                                        moveArr = FxMoveDragEntity(
                                            database.serialUUID,
                                            moveDragDownTime, mView.renderTime / 1000f,
                                            data.centerX, data.centerY
                                        )
                                        moveDragArr.add(moveArr!!)
                                        if (entity.moveDragList.isNotEmpty()) {
                                            entity.moveDragList.add(moveArr!!)
                                        }
                                    } else {
                                        val time = mView.renderTime / 1000f
                                        // A render time of 0 or less adds no segment; moveArr
                                        // still points at the previous one.
                                        if (time > 0) {
                                            moveArr = FxMoveDragEntity(
                                                database.serialUUID,
                                                moveDragArr[size - 1].endTime, time,
                                                data.centerX, data.centerY
                                            )
                                            moveDragArr.add(moveArr!!)
                                            if (entity.moveDragList.isNotEmpty()) {
                                                moveArr?.let {
                                                    entity.moveDragList.add(
                                                        it
                                                    )
                                                }
                                            }
                                        }
                                    }

                                    // Same rule as for stickers: gVideoEndTime is the larger of
                                    // the newest segment end and the original end, times 1000.
                                    moveArr?.let {
                                        if (it.endTime >= moveDragEndTime) {
                                            entity.gVideoEndTime =
                                                (it.endTime * 1000).toLong()
                                        } else {
                                            entity.gVideoEndTime =
                                                (moveDragEndTime * 1000).toLong()
                                        }
                                    }
                                } else {

                                    // Without recording, the drag rewrites the position of the
                                    // keyframe covering the current render time, clamping to the
                                    // first or last entry outside the path's range.
                                    val size = entity.moveDragList.size
                                    if (size > 0) {
                                        val time: Float = mView.renderTime / 1000f
                                        if (time <= entity.moveDragList[0].startTime) {
                                            entity.moveDragList[0].posX = data.centerX
                                            entity.moveDragList[0].posY = data.centerY
                                        } else if (time >= entity.moveDragList[size - 1].endTime) {
                                            entity.moveDragList[size - 1].posX = data.centerX
                                            entity.moveDragList[size - 1].posY = data.centerY
                                        } else {
                                            var i = 0
                                            while (i < entity.moveDragList.size) {
                                                if (entity.moveDragList[i] == null) {
                                                    entity.moveDragList.removeAt(i)
                                                } else {
                                                    val moveDragEntity = entity.moveDragList[i]
                                                    if (time >= moveDragEntity.startTime
                                                        && time < moveDragEntity.endTime
                                                    ) {
                                                        moveDragEntity.posX = data.centerX
                                                        moveDragEntity.posY = data.centerY
                                                    } else if (moveDragEntity.startTime > time) {
                                                        break
                                                    }
                                                    i++
                                                }
                                            }


                                        }
                                    }
                                }

                                // Paused only when the gesture is not a drag-select, so a
                                // drag-select keeps playback and renderTime running.
                                if (!data.isDragSelect) {
                                    if (mView.isPlaying) {
                                        mView.pause()
                                    }
                                }
                            }
                            // offset_x and offset_y hold the text position; they are set outside
                            // the slideshow check, so the text moves in both editors.
                            entity.offset_x = data.centerX
                            entity.offset_y = data.centerY
                            data.matrix.getValues(entity.matrix_value)

                            if (mode == 14) {//动态字幕
                                mView.refreshCurrentDynalText(database,
                                    entity,
                                    EffectOperateType.Update
                                )
                            } else {
                                mView.refreshCurrentText(database, entity, EffectOperateType.Update)
                            }
                        }

                        else -> {

                        }

                    }
                }
            }
        }
    }


    /**
     * Mirrors fxStickerOnUp for text, with the path steps skipped in the slideshow editor. It
     * resets no size base, because text scale is always computed from the baselines captured on
     * down.
     */
    private fun fxTextOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        data: CellData,
        mode: Int
    ) {
        myView?.let { mView ->
            mediaDatabase?.let { database ->
                fxText?.let { entity ->
                    if (data.mode == 1) {
                        if (!EnVideoEditor.isSlideShowEditor) {
                            if (isMoveDrag) {//拖拽后添加自定义轨迹
                                // Cleared before anything else, so no later move keeps recording.
                                isMoveDrag = false
                                if (mView.isPlaying) {
                                    mView.pause()//停止播放
                                }
                                if (moveDragArr.size > 0) {
                                    val time = mView.renderTime / 1000f
                                    //添加一个终点轨迹
                                    if (time > 0) {
                                        // The final segment runs from the last recorded end to the
                                        // release time; its start is filled in right after it is
                                        // built.
                                        moveArr = FxMoveDragEntity(
                                            database.serialUUID,
                                            0f, time,
                                            data.centerX, data.centerY
                                        )
                                        moveArr!!.startTime =
                                            moveDragArr[moveDragArr.size - 1].endTime
                                        // Same 0.5 minimum as for stickers, measured from the
                                        // text's start time.
                                        if (moveArr!!.endTime - entity.startTime < 0.5f) {
                                            moveArr!!.endTime = entity.startTime + 0.5f
                                        }
                                        moveDragArr.add(moveArr!!)
                                    } else {
                                        // At a render time of 0 or less, the last recorded segment
                                        // is used as the final one.
                                        moveArr = moveDragArr[moveDragArr.size - 1]
                                    }

                                    // The end time becomes the later of the final segment's end
                                    // and the end from before the press, replacing the media-end
                                    // stretch from down.
                                    if (moveArr!!.endTime >= moveDragEndTime) {
                                        entity.endTime = moveArr!!.endTime
                                    } else {
                                        entity.endTime = moveDragEndTime
                                    }
                                    entity.gVideoEndTime =
                                        (entity.endTime * 1000).toLong()


                                    // A list that kept entries already got the recorded segments
                                    // during move, so only the final one is added; an empty list
                                    // takes the whole buffer.
                                    if (entity.moveDragList.size > 0) {
                                        entity.moveDragList.add(moveArr!!)
                                    } else {
                                        entity.moveDragList.addAll(moveDragArr)
                                    }

                                } else {
                                    entity.endTime = moveDragEndTime
                                    entity.gVideoEndTime = (entity.endTime * 1000).toLong()
                                }
                                moveDragArr.clear()
                                moveArr = null

                                // Puts the playhead just before the new end, as for stickers; an
                                // end of 5.0 gives a value close to 4999.
                                mView.renderTime = ((entity.endTime - 0.001f) * 1000).toInt()
                            } else {
                                //改变自定义轨迹中的坐标
                                val size = entity.moveDragList.size
                                if (size > 0) {
                                    // Writes the released position into the keyframe covering the
                                    // current render time, using the same first, last and in-range
                                    // rules as move.
                                    val time = mView.renderTime / 1000f
                                    if (time <= entity.moveDragList[0].startTime) {
                                        entity.moveDragList[0].posX = data.centerX
                                        entity.moveDragList[0].posY = data.centerY
                                    } else if (time >= entity.moveDragList[size - 1].endTime) {
                                        entity.moveDragList[size - 1].posX = data.centerX
                                        entity.moveDragList[size - 1].posY = data.centerY
                                    } else {
                                        for (moveDragPip in entity.moveDragList) {
                                            if (time >= moveDragPip.startTime
                                                && time < moveDragPip.endTime
                                            ) {
                                                moveDragPip.posX = data.centerX
                                                moveDragPip.posY = data.centerY
                                            } else if (moveDragPip.startTime > time) {
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Set for mode 1 in both editors and whether or not a path was recorded.
                        entity.offset_x = data.centerX
                        entity.offset_y = data.centerY
                        data.matrix.getValues(entity.matrix_value)

                        if (mode == 14) {//动态字幕
                            mView.refreshCurrentDynalText(database, entity, EffectOperateType.Update)
                        } else {
                            mView.refreshCurrentText(database, entity, EffectOperateType.Update)
                        }
                    }
                }
            }
        }
    }

    /**
     * Base scale captured on effect down; move multiplies it by the gesture's scale_sx. It starts
     * at 0, so a move with no earlier down gives an fxScale of 0.
     */
    private var fxScale = 0f

    /**
     * 特效拖拽,旋转，缩放事件监听
     */
    fun fxEffectOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxEffect: FxU3DEntity?,
        isLongPress: Boolean
    ) {
        // Only captures the base scale; 3D effects have no path recording.
        myView?.let { mView ->
            mediaDatabase?.let { database ->
                fxEffect?.let { entity ->
                    fxScale = entity.fxScale
                }
            }
        }
    }

    /**
     * Mode 3 scales from the captured base and stores rotation, mode 1 moves the effect, and both
     * copy the matrix and refresh. Example: a base of 1.2 and scale_sx 1.5 give fxScale 1.8.
     */
    fun fxEffectOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxEffect: FxU3DEntity?,
        cellData: CellData
    ) {
        myView?.let { mView ->
            mediaDatabase?.let { database ->
                fxEffect?.let { entity ->
                    when (cellData.mode) {
                        3 -> {
                            entity.fxScale = fxScale * cellData.scale_sx
                            entity.rotate_rest = cellData.curRotation
                            entity.rotate_init = cellData.oldRotation
                            cellData.matrix.getValues(entity.matrix_value)
                            mView.refreshCurrentFx(database, entity, EffectOperateType.Update)
                        }
                        1 -> {
                            entity.offset_x = cellData.centerX
                            entity.offset_y = cellData.centerY
                            cellData.matrix.getValues(entity.matrix_value)
                            mView.refreshCurrentFx(database, entity, EffectOperateType.Update)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Only mode 1 writes anything; the result of a scale gesture was already stored by its last
     * move.
     */
    fun fxEffectOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxEffect: FxU3DEntity?,
        cellData: CellData
    ) {
        myView?.let { mView ->
            mediaDatabase?.let { database ->
                fxEffect?.let { entity ->
                    if (cellData.mode == 1) {
                        entity.offset_x = cellData.centerX
                        entity.offset_y = cellData.centerY
                        cellData.matrix.getValues(entity.matrix_value)
                        mView.refreshCurrentFx(database, entity, EffectOperateType.Update)
                    }
                }
            }
        }
    }

    /**
     * 字幕拖拽,旋转，缩放事件监听
     */
    fun textOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        isLongPress: Boolean
    ) {
        // Text, dynamic text and mark text share one down handler; the kinds differ only in the
        // mode their move and up handlers pass.
        fxTextOnDown(myView, mediaDatabase, fxText, isLongPress)
    }

    fun textOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        cellData: CellData
    ) {
        // Passes 1, so the refresh goes through refreshCurrentText.
        fxTextOnMove(myView, mediaDatabase, fxText, cellData, 1)
    }

    fun textOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        cellData: CellData
    ) {
        // Passes 1, matching textOnMove, so the release refresh also uses refreshCurrentText.
        fxTextOnUp(myView, mediaDatabase, fxText, cellData, 1)
    }

    /**
     * 动态字幕拖拽，旋转，缩放事件监听
     */
    fun dynalTextOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        isLongPress: Boolean
    ) {
        // Same down handler as plain text; the dynamic text size is only recomputed on move.
        fxTextOnDown(myView, mediaDatabase, fxText, isLongPress)
    }

    fun dynalTextOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        cellData: CellData
    ) {
        // Passes 14, which makes move recompute the dynamic text size when scaling and refresh
        // through refreshCurrentDynalText.
        fxTextOnMove(myView, mediaDatabase, fxText, cellData, 14)
    }

    fun dynalTextOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        cellData: CellData
    ) {
        // Passes 14 so the release refresh also goes through refreshCurrentDynalText.
        fxTextOnUp(myView, mediaDatabase, fxText, cellData, 14)
    }

    /**
     * 标签拖拽,旋转，缩放事件监听
     */
    fun markTextOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        isLongPress: Boolean
    ) {
        // Same down handler as plain text, including the long-press path recording.
        fxTextOnDown(myView, mediaDatabase, fxText, isLongPress)
    }

    fun markTextOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        cellData: CellData
    ) {
        // Passes 1, the same as plain text.
        fxTextOnMove(myView, mediaDatabase, fxText, cellData, 1)
    }

    fun markTextOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxText: TextEntity?,
        cellData: CellData
    ) {
        // Passes 1, the same as plain text.
        fxTextOnUp(myView, mediaDatabase, fxText, cellData, 1)
    }

    /**
     * 贴纸拖拽,旋转，缩放事件监听
     */
    fun stickerOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        isLongPress: Boolean
    ) {
        // All sticker-like kinds share the fxSticker handlers and differ only in the mode passed
        // on to refreshCurrentFxSticker; stickers pass 4.
        fxStickerOnDown(
            myView,
            mediaDatabase,
            fxSticker,
            isLongPress,
            4
        )
    }

    fun stickerOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        cellData: CellData
    ) {
        // Uses the same mode as stickerOnDown, so the refresh during a drag goes through the same
        // path.
        fxStickerOnMove(myView, mediaDatabase, fxSticker, cellData, 4)
    }

    fun stickerOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        cellData: CellData
    ) {
        // Uses the same mode again; up also resets the sticker's size base.
        fxStickerOnUp(myView, mediaDatabase, fxSticker, cellData, 4)
    }

    /**
     * Gif拖拽,旋转，缩放事件监听
     */
    fun gifOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        isLongPress: Boolean
    ) {
        // Gifs pass 13 to the shared sticker handlers.
        fxStickerOnDown(myView, mediaDatabase, fxSticker, isLongPress, 13)
    }

    fun gifOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        cellData: CellData
    ) {
        // Same mode as gifOnDown.
        fxStickerOnMove(myView, mediaDatabase, fxSticker, cellData, 13)
    }

    fun gifOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        cellData: CellData
    ) {
        // Same mode as gifOnDown.
        fxStickerOnUp(myView, mediaDatabase, fxSticker, cellData, 13)
    }

    fun videoOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        isLongPress: Boolean
    ) {
        // This kind passes 19 to the shared sticker handlers.
        fxStickerOnDown(myView, mediaDatabase, fxSticker, isLongPress, 19)
    }

    fun videoOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        cellData: CellData
    ) {
        // Same mode as videoOnDown.
        fxStickerOnMove(myView, mediaDatabase, fxSticker, cellData, 19)
    }

    fun videoOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        cellData: CellData
    ) {
        // Same mode as videoOnDown.
        fxStickerOnUp(myView, mediaDatabase, fxSticker, cellData, 19)
    }

    /**
     * 涂鸦拖拽,旋转，缩放事件监听
     */
    fun drawOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        isLongPress: Boolean
    ) {
        // This kind passes 6 to the shared sticker handlers.
        fxStickerOnDown(myView, mediaDatabase, fxSticker, isLongPress, 6)
    }

    fun drawOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        cellData: CellData
    ) {
        // Same mode as drawOnDown.
        fxStickerOnMove(myView, mediaDatabase, fxSticker, cellData, 6)
    }

    fun drawOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        cellData: CellData
    ) {
        // Same mode as drawOnDown.
        fxStickerOnUp(myView, mediaDatabase, fxSticker, cellData, 6)
    }

    /**
     * 涂鸦贴纸拖拽,旋转，缩放事件监听
     */
    fun markStickerOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        isLongPress: Boolean
    ) {
        // This kind passes 15 to the shared sticker handlers.
        fxStickerOnDown(myView, mediaDatabase, fxSticker, isLongPress, 15)
    }

    fun markStickerOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        cellData: CellData
    ) {
        // Same mode as markStickerOnDown.
        fxStickerOnMove(myView, mediaDatabase, fxSticker, cellData, 15)
    }

    fun markStickerOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: FxStickerEntity?,
        cellData: CellData
    ) {
        // Same mode as markStickerOnDown.
        fxStickerOnUp(myView, mediaDatabase, fxSticker, cellData, 15)
    }


    /**
     * 马赛克拖拽,旋转，缩放事件监听
     */
    fun mosaicOnDown(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: MosaicParameter?,
        isLongPress: Boolean
    ) {
        // Same long-press setup as the sticker handler, refreshing through refreshCurrentMosaic; a
        // plain press does nothing and captures no baseline.
        myView?.let { mView ->
            mediaDatabase?.let { database ->
                fxSticker?.let { entity ->
                    if (isLongPress) { //添加拖拽轨迹
                        moveDragArr.clear()
                        moveDragDownTime = mView.renderTime / 1000f
                        moveDragEndTime = entity.endTime//记录原拖放时间
                        //删除按下时间之后的轨迹
                        if (entity.moveDragList.isNotEmpty()) {
                            // Keeps entries that start at or before the press time and stops at
                            // the first later entry that also ends after it, as for stickers.
                            val list = ArrayList<FxMoveDragEntity>()
                            for (moveArr_item in entity.moveDragList) {
                                if (moveArr_item.startTime <= moveDragDownTime) {
                                    list.add(moveArr_item)
                                    continue
                                }
                                if (moveArr_item.endTime > moveDragDownTime) {
                                    break
                                }
                            }
                            if (list.size > 0) {
                                // The chain resumes at the end of the last kept entry.
                                moveDragDownTime = list[list.size - 1].endTime
                            }
                            entity.moveDragList = list
                        }
                        //设置整体结束拖拽时间=影片结束时间
                        entity.endTime = database.mediaTotalTime - 0.01f
                        // Pushes the stretched end (media total minus 0.01) before playback
                        // starts.
                        mView.refreshCurrentMosaic(database, entity, EffectOperateType.Update)
                        //开启移动轨迹
                        if (!mView.isPlaying) {
                            mView.play()
                        }
                        // Set last, so the following drag moves take the recording branch.
                        isMoveDrag = true
                    }
                }
            }
        }
    }

    /**
     * Unlike the other kinds, the scale path here is mode 6: the mosaic's center is set, and its
     * size is the bounding box of its original size mapped through the gesture matrix. Mode 1
     * records or edits the path as for stickers, and any other mode does nothing.
     */
    fun mosaicOnMove(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: MosaicParameter?,
        cellData: CellData
    ) {
        myView?.let { mView ->
            mediaDatabase?.let { database ->
                fxSticker?.let { entity ->
                    when (cellData.mode) {
                        6 -> {
                            entity.mosaicCenterX = cellData.centerX
                            entity.mosaicCenterY = cellData.centerY
                            // Example: an original 80 by 60 under a uniform scale of 1.5 gives 120
                            // by 90. Because the size always comes from mosaicOriginWidth and
                            // mosaicOriginHeight, repeated moves do not compound.
                            val rectF = RectF(
                                0f, 0f,
                                entity.mosaicOriginWidth.toFloat(), entity.mosaicOriginHeight.toFloat()
                            )
                            cellData.matrix.mapRect(rectF)
                            val pointF = PointF(rectF.width(), rectF.height())
                            entity.mosaicWidth = pointF.x
                            entity.mosaicHeight = pointF.y
                            cellData.matrix.getValues(entity.matrix_value)
                            mView.refreshCurrentMosaic(database, entity, EffectOperateType.Update)
                        }
                        1 -> {
                            if (isMoveDrag) {
                                //添加自定义轨线
                                val size = moveDragArr.size
                                // The first segment starts at moveDragDownTime and later ones
                                // start at the previous end, so the chain has no gaps.
                                if (size == 0) {
                                    moveArr = FxMoveDragEntity(
                                        database.serialUUID,
                                        moveDragDownTime, mView.renderTime / 1000f,
                                        cellData.centerX, cellData.centerY
                                    )
                                    moveDragArr.add(moveArr!!)
                                    // Added to the entity live only when its list kept entries
                                    // after trimming; otherwise up adds the whole buffer.
                                    if (entity.moveDragList.isNotEmpty()) {
                                        entity.moveDragList.add(moveArr!!)
                                    }
                                } else {
                                    val time = mView.renderTime / 1000f
                                    // A render time of 0 or less adds no segment.
                                    if (time > 0) {
                                        moveArr = FxMoveDragEntity(
                                            database.serialUUID, moveDragArr[size - 1].endTime,
                                            time, cellData.centerX, cellData.centerY
                                        )
                                        moveDragArr.add(moveArr!!)
                                        if (entity.moveDragList.isNotEmpty()) {
                                            moveArr?.let {
                                                entity.moveDragList.add(
                                                    it
                                                )
                                            }
                                        }
                                    }
                                }

                                // gVideoEndTime is the larger of the newest segment end and the
                                // original end, times 1000; segment end 6.2 over original 5.0
                                // gives 6200.
                                moveArr?.let {
                                    if (it.endTime >= moveDragEndTime) {
                                        entity.gVideoEndTime = (it.endTime * 1000).toLong()
                                    } else {
                                        entity.gVideoEndTime = (moveDragEndTime * 1000).toLong()
                                    }
                                }
                            } else {
                                // Without recording, the drag rewrites the keyframe covering the
                                // current render time; before the first start it updates the first
                                // entry, and at or after the last end it updates the last.
                                val size = entity.moveDragList.size
                                if (size > 0) {
                                    val time: Float = mView.renderTime / 1000f
                                    if (time <= entity.moveDragList[0].startTime) {
                                        entity.moveDragList[0].posX = cellData.centerX
                                        entity.moveDragList[0].posY = cellData.centerY
                                    } else if (time >= entity.moveDragList[size - 1].endTime) {
                                        entity.moveDragList[size - 1].posX = cellData.centerX
                                        entity.moveDragList[size - 1].posY = cellData.centerY
                                    } else {
                                        // The scan relies on start order and stops at the first
                                        // entry that starts after the time.
                                        var i = 0
                                        while (i < entity.moveDragList.size) {
                                            if (entity.moveDragList[i] == null) {
                                                entity.moveDragList.removeAt(i)
                                            } else {
                                                val moveDragEntity = entity.moveDragList[i]
                                                if (time >= moveDragEntity.startTime
                                                    && time < moveDragEntity.endTime
                                                ) {
                                                    moveDragEntity.posX = cellData.centerX
                                                    moveDragEntity.posY = cellData.centerY
                                                } else if (moveDragEntity.startTime > time) {
                                                    break
                                                }
                                                i++
                                            }
                                        }
                                    }
                                }
                            }

                            // Pauses unless the gesture is a drag-select, as for stickers and
                            // text.
                            if (!cellData.isDragSelect && mView.isPlaying) {
                                mView.pause()
                            }
                            // The mosaic's own center and matrix follow the finger in both
                            // branches.
                            entity.mosaicCenterX = cellData.centerX
                            entity.mosaicCenterY = cellData.centerY
                            cellData.matrix.getValues(entity.matrix_value)
                            mView.refreshCurrentMosaic(database, entity, EffectOperateType.Update)
                        }
                        else -> {

                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors fxStickerOnUp for mosaics, without the size-base reset, since the mosaic size is
     * always computed from its original size.
     */
    fun mosaicOnUp(
        myView: MyView?,
        mediaDatabase: MediaDatabase?,
        fxSticker: MosaicParameter?,
        cellData: CellData
    ) {
        myView?.let { mView ->
            mediaDatabase?.let { database ->
                fxSticker?.let { entity ->
                    if (cellData.mode == 1) {
                        if (isMoveDrag) {//拖拽后添加自定义轨迹
                            // Cleared first so later moves no longer record.
                            isMoveDrag = false
                            if (mView.isPlaying) { //停止播放
                                mView.pause()
                            }
                            // With no recorded segments, the else branch only puts back the end
                            // time from before the press.
                            if (moveDragArr.size > 0) {
                                val time = mView.renderTime / 1000f
                                //添加一个终点轨迹
                                if (time > 0) {
                                    // The final segment runs from the last recorded end to the
                                    // release time; its start is set on the next line.
                                    moveArr = FxMoveDragEntity(
                                        database.serialUUID,
                                        0f, time,
                                        cellData.centerX, cellData.centerY
                                    )
                                    moveArr!!.startTime = moveDragArr[moveDragArr.size - 1].endTime
                                    // Keeps the final end at least 0.5 after the mosaic's start
                                    // time; start 3.0 and release 3.2 give 3.5.
                                    if (moveArr!!.endTime - entity.startTime < 0.5f) {
                                        moveArr!!.endTime = entity.startTime + 0.5f
                                    }
                                    moveDragArr.add(moveArr!!)
                                } else {
                                    // At a render time of 0 or less, the last recorded segment is
                                    // used as the final one.
                                    moveArr = moveDragArr[moveDragArr.size - 1]
                                }
                                // The end time becomes the later of the final segment's end and
                                // the end from before the press; 7.0 over 5.0 gives 7.0, and 4.0
                                // gives 5.0.
                                if (moveArr!!.endTime >= moveDragEndTime) {
                                    entity.endTime = moveArr!!.endTime
                                } else {
                                    entity.endTime = moveDragEndTime
                                }
                                entity.gVideoEndTime =
                                    (entity.endTime * 1000).toLong()
                                // A list that kept entries already got each segment during move;
                                // an empty list takes the whole buffer.
                                if (entity.moveDragList.size > 0) {
                                    entity.moveDragList.add(moveArr!!)
                                } else {
                                    entity.moveDragList.addAll(moveDragArr)
                                }
                            } else {
                                entity.endTime = moveDragEndTime
                                entity.gVideoEndTime = (entity.endTime * 1000).toLong()
                            }
                            // Reset so the next long press starts a fresh chain.
                            moveDragArr.clear()
                            moveArr = null
                            // Puts the playhead 0.001 before the new end, truncated by toInt.
                            mView.renderTime = ((entity.endTime - 0.001f) * 1000).toInt()
                        } else {
                            //改变自定义轨迹中的坐标
                            val size = entity.moveDragList.size
                            // Writes the released center into the keyframe at the current render
                            // time, with the same first, last and in-range rules as move.
                            if (size > 0) {
                                val time = mView.renderTime / 1000f
                                if (time <= entity.moveDragList[0].startTime) {
                                    entity.moveDragList[0].posX = cellData.centerX
                                    entity.moveDragList[0].posY = cellData.centerY
                                } else if (time >= entity.moveDragList[size - 1].endTime) {
                                    entity.moveDragList[size - 1].posX = cellData.centerX
                                    entity.moveDragList[size - 1].posY = cellData.centerY
                                } else {
                                    for (moveDragEntity in entity.moveDragList) {
                                        if (time >= moveDragEntity.startTime
                                            && time < moveDragEntity.endTime
                                        ) {
                                            moveDragEntity.posX = cellData.centerX
                                            moveDragEntity.posY = cellData.centerY
                                        } else if (moveDragEntity.startTime > time) {
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        // Stored for mode 1 whether or not a recording was active.
                        entity.mosaicCenterX = cellData.centerX
                        entity.mosaicCenterY = cellData.centerY
                        cellData.matrix.getValues(entity.matrix_value)
                        mView.refreshCurrentMosaic(database, entity, EffectOperateType.Update)
                    }
                }
            }
        }
    }
}
