/*
 * Keeps the editor's text overlays in step between the MediaDatabase text lists and the render
 * graph. addText picks a time span and calls getText, which builds a TextEntity, copies the style
 * of copyTextEntity while isMultiplexing is on, and inserts it into a clip's list or the
 * collection's list, sorted by start time. Style texts (effectMode 1) load their folder's config
 * through initSubtitleStyleU3D and getFxSubtitleStyleU3D, which set size, duration and placement.
 * Edits change fields and then call refreshCurrentText, which goes through refreshTextData to
 * refreshText or refreshU3DEffectText; these create or update FxNodes registered in fxNodeManager
 * by refresh id and text id, guarded by the mutex_init_data flag. startTime and endTime are in
 * seconds, and gVideoStartTime and gVideoEndTime are in milliseconds.
 */
@file:JvmName("TextManagerKt")

package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.getRefreshEffectId
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.BitMapUtils
import com.obsavel.libenjoyvideoeditor.util.FileUtil

import enjoy.log.Logger

import app.text.TextMeasure

import filters.SubtitleEffect

import render.Effect
import render.FxNode
import render.VideoTrack

import java.io.File
import java.util.Collections

import org.json.JSONObject

/**
 * 添加文字
 *
 * @param title  标题
 * @param myView
 * @return
 */
@Suppress("SdCardPath")
fun MediaDatabase.addText(
    title: String,
    myView: MyView
): TextEntity? {
    // Render time is divided by 1000 to give seconds, the unit of startTime and endTime. Outside
    // slideshow mode a 2 s span is proposed and trimmed to the media length. For example, with a
    // 10 s timeline a render time of 9000 gives 9 to 10 s, which is accepted. A render time of
    // 9800 gives 9.8 to 10 s, which is shorter than 0.5 s, so null is returned and nothing is
    // added.
    var start = myView.renderTime / 1000.0f
    var end: Float
    val clip: MediaClip?
    if (EnVideoEditor.isSlideShowEditor) {
        clip = getMediaClipByTime(myView.renderTime)
        if (clip == null) {
            end = 0f
        } else {
            start = clip.gVideoClipStartTime
            // In slideshow mode the text covers the clip under the render time (clip times are in
            // seconds). It ends one millisecond before the clip end, so 3 s gives 2.999 s. With no
            // clip found, end is 0 and no minimum-length check is made.
            end = clip.gVideoClipEndTime - 0.001f
        }
    } else {
        // When the whole media is 2 s or shorter, end is set to the total length and start is not
        // moved, so the 0.5 s check below decides whether enough room is left after start.
        val timetemp = 2000 / 1000.0f
        // 添加默认的字幕显示时间（2s）
        if (timetemp >= mediaTotalTime) {
            end = mediaTotalTime
        } else {
            end = timetemp + start
            if (end > mediaTotalTime) {
                end = mediaTotalTime
            }
        }
        // 检查添加字幕的时间是否小于0.5s
        if (end - start < 0.5f) {
            return null
        }
        // clip stays null here, so getText puts the new text into the collection-wide list rather
        // than into a clip's list.
        clip = null
    }
    // getText is always called with 0 as its mode argument, so the text is first measured as plain
    // text. If copying from a reused entity switched effectMode to 1, initSubtitleStyleU3D below
    // replaces those sizes from the style config and, with isDelete false, places the text by the
    // config's gravity.
    val text = getText(title, start, end, 0, myView, clip)
    if (text.effectMode == 1) {
        initSubtitleStyleU3D(
            text, text.subtitleU3dId,
            text.subtitleU3dPath, myView, false
        )
    }
    // The border spans the measured box from the origin. The millisecond copies of the times are
    // derived last, so they reflect any end time changed by initSubtitleStyleU3D; for example, a
    // startTime of 1.25 gives 1250.
    text.border = intArrayOf(0, 0, text.text_width, text.text_height)
    text.gVideoStartTime = (text.startTime * 1000).toLong()
    text.gVideoEndTime = (text.endTime * 1000).toLong()
    return text
}

/**
 * 根据id获取文字特效
 *
 * @param textID
 * @return
 */
fun MediaDatabase.getTextById(textID: Int): TextEntity? {
    // Returns the first text whose TextId matches. Dynamic texts (fxDynalTextEntity set), cover
    // texts and mark texts are never returned even when their id matches, and null means there was
    // no match.
    val list = totalTextList
    var resultText: TextEntity? = null
    for (text in list) {
        if (text.fxDynalTextEntity == null) {
            if (!text.isCoverText && !text.isMarkText) {
                if (text.TextId == textID) {
                    resultText = text
                    break
                }
            }
        }
    }
    return resultText
}

/**
 * 根据时间获取文字特效
 *
 * @param time
 * @return
 */
fun MediaDatabase.getTextByTime(time: Int): TextEntity? {
    // time is in milliseconds and is compared, in seconds, against each text's half-open span
    // [startTime, endTime). For example, 2500 becomes 2.5, which matches a text running 2.0 to 3.0
    // but not one running 1.0 to 2.5. When several texts overlap, the one with the largest sort
    // wins; on equal sort the earlier one in the list stays.
    val timetemp = time / 1000.0f
    val totalList = totalTextList
    var resultText: TextEntity? = null
    for (text in totalList) {
        if (text.fxDynalTextEntity == null) {
            if (!text.isCoverText && !text.isMarkText) {
                if (timetemp >= text.startTime && timetemp < text.endTime) {
                    if (resultText == null) {
                        resultText = text
                    } else {
                        if (text.sort > resultText.sort) {
                            resultText = text
                        }
                    }
                }
            }
        }
    }
    return resultText
}

/**
 * 获取某时间点下有几个文字特效
 *
 * @param time
 * @return
 */
fun MediaDatabase.getTextCount(time: Int): Int {
    // Unlike the lookups above, this count takes only entries that do have a dynamic-text entity.
    // It compares the millisecond time directly with gVideoStartTime and gVideoEndTime, again as a
    // half-open range.
    var count = 0
    for (text in totalTextList) {
        if (text.fxDynalTextEntity != null) {
            if (!text.isCoverText && !text.isMarkText) {
                if (time >= text.gVideoStartTime && time < text.gVideoEndTime) {
                    count++
                }
            }
        }
    }
    return count
}

/**
 * 读取字幕特效的配置并计算显示尺寸
 *
 * @param item
 * @param viewWidth
 * @param fontPicPath
 */
fun MediaDatabase.getFxSubtitleStyleU3D(
    item: TextEntity,
    viewWidth: Int,
    fontPicPath: String?
) {
    try {
        // The config path is formed by appending directly to subtitleU3dPath, so it relies on that
        // path ending in a separator, which initSubtitleStyleU3D ensures before calling here. If
        // the read gives null, nothing on the item changes, including effectMode. A parse error is
        // caught and printed, and any fields already set keep their new values.
        FileUtil.read("${item.subtitleU3dPath}config.json")?.let {
            val jsonObject = JSONObject(it)
            item.effectMode = 1
            // Durations arrive in milliseconds and are stored in seconds. Missing keys fall back
            // to 0 for sizes and times, 1 for scale, 5 for gravity and 1 for isGravity.
            item.subtitleDuration =
                    (if (jsonObject.has("duration")) jsonObject.getInt("duration") else 0) / 1000.0f
            item.subtitleEditorTime =
                    (if (jsonObject.has("editorTime")) jsonObject.getInt("editorTime") else 0) / 1000.0f
            item.subtitleWidth =
                    if (jsonObject.has("width")) jsonObject.getDouble("width").toFloat() else 0f
            item.subtitleHeight =
                    if (jsonObject.has("height")) jsonObject.getDouble("height").toFloat() else 0f
            item.subtitleTextWidth =
                    if (jsonObject.has("textWidth")) jsonObject.getDouble("textWidth").toFloat() else 0f
            item.subtitleTextHeight =
                    if (jsonObject.has("textHeight")) jsonObject.getDouble("textHeight").toFloat() else 0f
            item.subtitleInitScale =
                    if (jsonObject.has("scale")) jsonObject.getDouble("scale").toFloat() else 1f
            item.subtitleInitGravity =
                    if (jsonObject.has("gravity")) jsonObject.getInt("gravity") else 5
            item.subtitleInitIsGravity =
                    if (jsonObject.has("isGravity")) jsonObject.getInt("isGravity") else 1

            // An alignment already chosen (non-zero) is kept, so reloading the config after the
            // user changed alignment does not overwrite it. Only a load with alignment 0 records
            // the config value, or 2, as both current and initial alignment.
            if (item.subtitleTextAlign == 0) {
                item.subtitleTextAlign =
                        (if (jsonObject.has("textAlign")) jsonObject.getInt("textAlign") else 2)
                item.subtitleTextAlignInit = item.subtitleTextAlign
            }
            // The style is scaled so that its configured width becomes the configured fraction of
            // the view width. With viewWidth 1080, scale 0.5 and width 540, subtitleScale is 1.0,
            // and text_width and cellWidth both round to 540. The bitmap is built after these
            // sizes are set, so it receives the item with its new size and scale.
            item.subtitleScale = viewWidth * item.subtitleInitScale / item.subtitleWidth
            // 修复文字显示区域
            item.text_width = Math.round(item.subtitleWidth * item.subtitleScale)
            item.text_height = Math.round(item.subtitleHeight * item.subtitleScale)
            // 实际的文字特效居中区域
            item.cellWidth = Math.round(item.subtitleWidth * item.subtitleScale)
            item.cellHeight = Math.round(item.subtitleHeight * item.subtitleScale)
            // 更新字幕的bitmap到文字效果上
            BitMapUtils.getSubtitleStyleTextBitMap(item, viewWidth, fontPicPath)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 创建文字特效并加入文字列表
 *
 * @param title
 * @param start
 * @param end
 * @param lyricId
 * @param myView
 * @param clip
 * @return
 */
fun MediaDatabase.getText(
    title: String,
    start: Float,
    end: Float,
    lyricId: Int,
    myView: MyView,
    clip: MediaClip?
): TextEntity {
    // New texts are centred in the GL view unless a reused style supplies a position.
    val posX = myView.glViewWidth / 2f
    val posY = myView.glViewHeight / 2f
    val item = TextEntity()
    // One value read from serialUUID is used as uuid, TextId, id and sort. Sort order among texts
    // therefore follows these values, and getTextByTime relies on sort to choose between
    // overlapping texts.
    val serialUUID = serialUUID
    item.uuid = serialUUID
    // effectMode starts as the lyricId argument but may be replaced below by the reused entity's
    // mode, while the measurement step still tests lyricId.
    item.effectMode = lyricId
    item.TextId = serialUUID
    item.id = serialUUID
    item.sort = serialUUID
    item.title = title
    item.size = 50f

    // 字体
    item.font_type = "3"
    item.isBold = false
    item.isSkew = false
    item.isShadow = false
    item.textAlpha = 255
    item.subtitleTextAlign = 0

    item.offset_x = posX
    item.offset_y = posY
    // In reuse mode the new text copies position, font, colour, mode, style path and id, bold,
    // skew, shadow, alpha and alignment from copyTextEntity, which refreshCurrentText records.
    // Size is copied only when the source is plain text, because style texts take their size from
    // the style config.
    if (isMultiplexing && copyTextEntity != null) {
        item.offset_x = copyTextEntity!!.offset_x
        item.offset_y = copyTextEntity!!.offset_y
        item.font_type = copyTextEntity!!.font_type
        item.color = copyTextEntity!!.color
        item.effectMode = copyTextEntity!!.effectMode
        if (copyTextEntity!!.effectMode == 0) {
            item.size = copyTextEntity!!.size
        }
        item.subtitleU3dPath = copyTextEntity!!.subtitleU3dPath
        item.subtitleU3dId = copyTextEntity!!.subtitleU3dId

        item.isBold = copyTextEntity!!.isBold
        item.isSkew = copyTextEntity!!.isSkew
        item.isShadow = copyTextEntity!!.isShadow
        item.textAlpha = copyTextEntity!!.textAlpha

        item.subtitleTextAlign = copyTextEntity!!.subtitleTextAlign
    }

    // Only mode 0 is measured here. The width and height from TextMeasure serve both as the
    // display box and as the centring cell.
    if (lyricId == 0) {
        TextMeasure.measureTextEntity(item).let {
            item.text_width = it[0]
            item.text_height = it[1]

            item.cellWidth = it[0]
            item.cellHeight = it[1]
        }
    }

    item.rotate = 0f
    item.startTime = start
    item.endTime = end

    // The view's position and GL size at creation time are stored with the text, next to its
    // coordinates.
    item.textModifyViewPosX = myView.view.x
    item.textModifyViewPosY = myView.view.y
    item.textModifyViewWidth = myView.glViewWidth.toFloat()
    item.textModifyViewHeight = myView.glViewHeight.toFloat()

    // A slideshow text that has a clip goes into that clip's list; any other text goes into the
    // collection list. Each list is re-sorted by start time after the add. The sort is stable, so
    // texts with equal starts keep their insertion order.
    if (EnVideoEditor.isSlideShowEditor && clip != null) {
        clip.textList.add(item)
        Collections.sort(clip.textList) { text1, text2 ->
            text1.startTime.compareTo(text2.startTime)
        }
    } else {
        mMediaCollection.textList.add(item)
        Collections.sort(mMediaCollection.textList) { text1, text2 ->
            text1.startTime.compareTo(text2.startTime)
        }
    }
    return item
}

/**
 * 初始化字幕数据
 *
 * @param textItem
 * @param subtitleU3dId
 * @param subtitleU3dPath
 * @param myView
 * @param isDelete
 */
@Suppress("SdCardPath")
fun MediaDatabase.initSubtitleStyleU3D(
    textItem: TextEntity,
    subtitleU3dId: Int?, subtitleU3dPath: String?,
    myView: MyView, isDelete: Boolean
) {
    // A null path leaves the text untouched. Otherwise fontPicPath becomes the parent directory of
    // the style folder, and the stored path is made to end with a separator. For example,
    // "/a/b/fx" gives fontPicPath "/a/b/" and path "/a/b/fx/", while "/a/b/fx/" gives the same
    // fontPicPath and keeps its path.
    if (subtitleU3dPath == null) {
        return
    }
    val viewWidth = myView.glViewWidth
    val viewHeight = myView.glViewHeight
    textItem.subtitleU3dPath = subtitleU3dPath
    val fontPicPath: String
    if (!subtitleU3dPath.endsWith("/")) {
        fontPicPath = subtitleU3dPath.substring(
            0,
            subtitleU3dPath.lastIndexOf("/") + 1
        )
        textItem.subtitleU3dPath =
                subtitleU3dPath + File.separator
    } else {
        val newPath = subtitleU3dPath.substring(
            0,
            subtitleU3dPath.length - 1
        )
        fontPicPath = newPath.substring(
            0,
            newPath.lastIndexOf("/") + 1
        )
    }
    textItem.subtitleU3dId = subtitleU3dId
    // The config is loaded before the timing and placement steps, because both read values it
    // sets: duration, gravity and cell size.
    getFxSubtitleStyleU3D(textItem, viewWidth, fontPicPath)
    // When the style's duration differs from the current span, the text is re-timed to last that
    // duration from its start, capped at the media length. For example, start 3 s, duration 4 s
    // and total 10 s give end 7 s; start 8 s gives end 10 s; a total of 3.5 s gives end 3.5 s.
    // Start never moves, and a duration of 0 makes end equal start.
    if (textItem.subtitleDuration != textItem.endTime - textItem.startTime) {
        if (mediaTotalTime <= textItem.subtitleDuration) {
            textItem.endTime = mediaTotalTime
        } else {
            val endmp =
                    textItem.startTime + textItem.subtitleDuration
            textItem.endTime = endmp
            if (textItem.endTime > mediaTotalTime) {
                textItem.endTime = mediaTotalTime
            }
        }
    }
    textItem.subtitleIsFadeShow = 0
    // isDelete = true 时不重新设定坐标，否则使用字幕中设置的位置坐标
    if (!isDelete && textItem.subtitleInitIsGravity == 1) {
        // Placement follows a 3x3 grid. Gravity 1 to 3 put the text's centre half a cell below the
        // top edge, 4 to 6 at mid-height, and 7 to 9 half a cell above the bottom. Within each
        // row, the first value sits half a cell from the left edge, the second centres
        // horizontally and the third sits half a cell from the right. Other gravity values leave
        // the offsets as they were.
        when (textItem.subtitleInitGravity) {
            1 -> {
                textItem.offset_x = textItem.cellWidth / 2f
                textItem.offset_y = textItem.cellHeight / 2f
            }
            2 -> {
                textItem.offset_x = viewWidth / 2f
                textItem.offset_y = textItem.cellHeight / 2f
            }
            3 -> {
                textItem.offset_x =
                        (viewWidth - textItem.cellWidth / 2f).toFloat()
                textItem.offset_y = textItem.cellHeight / 2f
            }
            4 -> {
                textItem.offset_x = textItem.cellWidth / 2f
                textItem.offset_y = viewHeight / 2f
            }
            5 -> {
                textItem.offset_x = viewWidth / 2f
                textItem.offset_y = viewHeight / 2f
            }
            6 -> {
                textItem.offset_x =
                        (viewWidth - textItem.cellWidth / 2f).toFloat()
                textItem.offset_y = viewHeight / 2f
            }
            7 -> {
                textItem.offset_x = textItem.cellWidth / 2f
                textItem.offset_y =
                        (viewHeight - textItem.cellHeight / 2).toFloat()
            }
            8 -> {
                textItem.offset_x = viewWidth / 2f
                textItem.offset_y =
                        (viewHeight - textItem.cellHeight / 2f).toFloat()
            }
            9 -> {
                textItem.offset_x =
                        (viewWidth - textItem.cellWidth / 2f).toFloat()
                textItem.offset_y =
                        (viewHeight - textItem.cellHeight / 2f).toFloat()
            }
        }
    }
}

/**
 * 删除文字特效
 *
 * @param item
 */
fun MediaDatabase.deleteText(
    item: TextEntity
) {
    // For style texts, the loop looks for the item by id and for any other text whose style path
    // contains the item's path, and it stops once both are known. The item is removed if present.
    // The style's effects are cleared from EnFxManager only when no other text still uses that
    // path.
    val totalTextList = totalTextList
    if (item.effectMode == 1) {
        var findMe = false
        var deleteTextU3dPath = false
        for (text in totalTextList) {
            if (text.id == item.id) {
                findMe = true
                if (deleteTextU3dPath) {
                    break
                }
                continue
            }
            val subtitleU3dPath = text.subtitleU3dPath
            if (subtitleU3dPath != null) {
                if (subtitleU3dPath.contains(item.subtitleU3dPath!!)) {
                    deleteTextU3dPath = true
                    if (findMe) {
                        break
                    }
                }
            }
        }
        if (findMe) {
            totalTextList.remove(item)
        }
        if (!deleteTextU3dPath) {
            EnFxManager.clearSubtitleFxFromU3dPath(item.subtitleU3dPath)
        }
    } else {
        // For plain texts, the first entry with a matching id is removed. The loop ends right
        // after the removal, so iteration never continues past a change to the list.
        for (text in totalTextList) {
            if (text.id == item.id) {
                totalTextList.remove(text)
                break
            }
        }
    }
}

/**
 * 从片段中删除文字特效（仅幻灯片编辑）
 *
 * @param mediaClip
 * @param textItem
 */
fun MediaDatabase.deleteText(
    mediaClip: MediaClip,
    textItem: TextEntity
) {
    // Outside slideshow mode this does nothing. In slideshow mode it removes the first clip text
    // with the same id.
    if (EnVideoEditor.isSlideShowEditor) {
        for (element in mediaClip.textList) {
            if (element.id == textItem.id) {
                mediaClip.textList.remove(element)
                break
            }
        }
    }
}

/**
 * 刷新列表中的所有文字特效
 */
fun MyView.refreshAllText(
    mMediaDB: MediaDatabase,
    effectOperateType: EffectOperateType,
    textList: ArrayList<TextEntity>
) {
    // The database is recorded even when the view has been released or a refresh is already
    // running.
    fxMediaDatabase = mMediaDB
    if (isReleased) {
        return
    }
    // mutex_init_data makes an overlapping refresh return without doing anything. It is cleared on
    // the null-database exit, when the track or render is missing, and after a completed refresh.
    if (mutex_init_data) {
        return
    }
    mutex_init_data = true
    if (fxMediaDatabase == null) {
        mutex_init_data = false
        return
    }
    val videoTrack = theVideoTrack
    if (videoTrack != null && render != null) {
        // Dynamic texts are skipped. Style texts (effectMode 1) go through refreshU3DEffectText
        // with the refresh id for 11, and all others through refreshText with the id for 1. Nodes
        // are sorted once after the whole list, before the listener is told and the timeline
        // length is reset.
        for (fxTextEntity in textList) {
            if (fxTextEntity.fxDynalTextEntity != null) {
                continue
            }
            // Rotation is rounded to a whole number before any node property is written.
            fxTextEntity.textRotation = Math.round(fxTextEntity.rotate_rest)
            if (fxTextEntity.effectMode == 1) {
                val refreshEffectId = getRefreshEffectId(11)
                refreshU3DEffectText(refreshEffectId, effectOperateType, fxTextEntity, videoTrack)
                continue
            }
            val refreshEffectId = getRefreshEffectId(1)
            refreshText(refreshEffectId, effectOperateType, fxTextEntity, videoTrack)
        }
        videoTrack.sortNodes()
        iMediaListener?.onEffectRefreshComplete(effectOperateType)
        resetTimelineDuration(fxMediaDatabase)
        mutex_init_data = false
        Logger.log(EnVideoEditor.logCategory, TAG, "initData end~")
    } else {
        mutex_init_data = false
    }
}

/**
 * 刷新当前文字特效
 */
fun MyView.refreshCurrentText(
    mMediaDB: MediaDatabase,
    textEntity: TextEntity,
    effectOperateType: EffectOperateType
) {
    // In reuse mode, the text being edited becomes the template that getText copies for the next
    // added text.
    if (isMultiplexing) {
        copyTextEntity = textEntity
    }
    fxMediaDatabase = mMediaDB
    textEntity.textRotation = Math.round(textEntity.rotate_rest)
    if (textEntity.effectMode == 1) {
        // Style texts refresh with type 11 and all others with type 1. refreshTextData acts only
        // when no other refresh holds mutex_init_data, so a call made during a running refresh is
        // dropped.
        refreshTextData(11, effectOperateType, textEntity)
    } else {
        refreshTextData(1, effectOperateType, textEntity)
    }
}

/**
 * 刷新普通文字特效的节点参数
 */
fun MyView.refreshText(
    effectId: Int,
    effectOperateType: EffectOperateType,
    textEntity: TextEntity,
    vt: VideoTrack
) {
    // The node is looked up by refresh id and text id. On Delete it is removed from the track and
    // unregistered; if no node exists, Delete does nothing.
    var fxNode: FxNode? = fxNodeManager.get(effectId, textEntity.id)
    var effect: Effect? = fxNode?.getEffect()
    if (effectOperateType == EffectOperateType.Delete) {
        if (fxNode != null) {
            vt.removeCanvasNode(fxNode)
            fxNodeManager.unregister(effectId, textEntity.id)
        }
    } else {
        if (effectOperateType == EffectOperateType.Update) {
            // 移除字幕特效模式下的旧节点
            val oldNode = fxNodeManager.get(55, textEntity.id)
            if (oldNode != null) {
                vt.removeCanvasNode(oldNode)
                fxNodeManager.unregister(55, textEntity.id)
            }
            // On Update, an existing node keeps its effect, and a new overlay texture for the
            // text's span is fetched only when none exists. Add always fetches a new one.
            if (effect == null) {
                effect = mAimaTimelineCenter.getTracks()
                    .getOverlayTexture(textEntity.startTime, textEntity.endTime)
            }
        } else if (effectOperateType == EffectOperateType.Add) {
            effect = mAimaTimelineCenter.getTracks()
                .getOverlayTexture(textEntity.startTime, textEntity.endTime)
        }
        // An existing node is re-timed in place: start gets startTime and setOffset gets endTime.
        if (fxNode == null) {
            fxNode = FxNode(effect, textEntity.startTime, textEntity.endTime)
        } else {
            fxNode.setStartTime(textEntity.startTime)
            fxNode.setOffset(textEntity.endTime)
        }
        // The typeface is looked up by font_type in EnVideoEditor.fontTypeFaceMap and is applied
        // only when the effect is a SubtitleEffect.
        if (effect is SubtitleEffect) {
            effect.setTypeface(EnVideoEditor.fontTypeFaceMap[textEntity.font_type])
        }
        // Every property is passed as a string, with numbers and booleans converted through string
        // templates. The same size value is sent as both textSize and textFontSize.
        fxNode.addProperty(effect, -1, "isFadeShow", "0")
        fxNode.addProperty(effect, -1, "title", textEntity.title)
        fxNode.addProperty(effect, -1, "rotation", "${textEntity.textRotation}")
        fxNode.addProperty(effect, -1, "textSize", "${textEntity.size}")
        fxNode.addProperty(effect, -1, "color", "${textEntity.color}")
        fxNode.addProperty(effect, -1, "textPosX", "${textEntity.offset_x}")
        fxNode.addProperty(effect, -1, "textPosY", "${textEntity.offset_y}")
        fxNode.addProperty(effect, -1, "textFontType", "${textEntity.textFontType}")
        fxNode.addProperty(effect, -1, "textFontSize", "${textEntity.size}")
        fxNode.addProperty(effect, -1, "scale", "${textEntity.scale}")
        fxNode.addProperty(effect, -1, "textStartTime", "${textEntity.startTime}")
        fxNode.addProperty(effect, -1, "isBold", "${textEntity.isBold}")
        fxNode.addProperty(effect, -1, "isShadow", "${textEntity.isShadow}")
        fxNode.addProperty(effect, -1, "isSkew", "${textEntity.isSkew}")
        fxNode.addProperty(effect, -1, "textAlpha", "${textEntity.textAlpha}")
        fxNode.addProperty(effect, -1, "textAlign", "${textEntity.subtitleTextAlign}")
        fxNode.addProperty(effect, -1, "mirrorType", "${textEntity.mirrorType}")
        fxNode.addProperty(effect, -1, "outline_width", "${textEntity.outline_width}")
        fxNode.addProperty(effect, -1, "outline_color", "${textEntity.outline_color}")
        fxNode.addProperty(effect, -1, "startColor", "${textEntity.startColor}")
        fxNode.addProperty(effect, -1, "endColor", "${textEntity.endColor}")
        fxNode.addProperty(effect, -1, "direction", "${textEntity.direction}")
        fxNode.addProperty(effect, -1, "outline_startColor", "${textEntity.outline_startcolor}")
        fxNode.addProperty(effect, -1, "outline_endColor", "${textEntity.outline_endcolor}")
        fxNode.addProperty(effect, -1, "outline_direction", "${textEntity.outline_direction}")
        fxNode.addProperty(effect, -1, "spacing", "${textEntity.spacing}")
        // The move track is one "start_end_x_y" segment per entry, each ending with a comma, so
        // two entries give two comma-terminated segments. An empty list still sends the property,
        // as an empty string.
        if (!textEntity.moveDragList.isEmpty()) {
            // 拼接移动轨迹：开始_结束_x_y,
            val buffer = StringBuffer()
            for (entity in textEntity.moveDragList) {
                buffer.append(entity.startTime)
                buffer.append("_")
                buffer.append(entity.endTime)
                buffer.append("_")
                buffer.append(entity.posX)
                buffer.append("_")
                buffer.append(entity.posY)
                buffer.append(",")
            }
            fxNode.addProperty(effect, -1, "textMoveStr", buffer.toString())
        } else {
            fxNode.addProperty(effect, -1, "textMoveStr", "")
        }
        // The order type comes from id 4, whatever effectId is. A node is registered and added to
        // the track only when none is registered yet, so an Update on an existing node changes its
        // properties without adding it a second time.
        fxNode.addProperty(effect, -1, "end", null)
        fxNode.setType(EnFxManager.getFxOrderFromId(4))
        if (fxNodeManager.get(effectId, textEntity.id) == null) {
            fxNodeManager.register(effectId, textEntity.id, fxNode)
            vt.addCanvasFx(fxNode)
        }
    }
}

/**
 * 按类型刷新单个文字特效
 */
fun MyView.refreshTextData(
    effectType: Int,
    effectOperateType: EffectOperateType,
    textEntity: TextEntity
) {
    // Follows the same guard and finishing sequence as refreshAllText, but for one text and
    // without setting fxMediaDatabase, which refreshCurrentText does before calling. Once the busy
    // flag is set, it is cleared on every exit.
    if (isReleased) {
        return
    }
    if (mutex_init_data) {
        return
    }
    mutex_init_data = true
    if (fxMediaDatabase == null) {
        mutex_init_data = false
        return
    }
    val videoTrack = theVideoTrack
    if (videoTrack != null && render != null) {
        val refreshEffectId = getRefreshEffectId(effectType)
        // An effectType other than 1 or 11 refreshes nothing, yet nodes are still sorted and the
        // listener is still notified.
        when (effectType) {
            1 -> refreshText(refreshEffectId, effectOperateType, textEntity, videoTrack)
            11 -> refreshU3DEffectText(refreshEffectId, effectOperateType, textEntity, videoTrack)
        }
        videoTrack.sortNodes()
        iMediaListener?.onEffectRefreshComplete(effectOperateType)
        resetTimelineDuration(fxMediaDatabase)
        mutex_init_data = false
        Logger.log(EnVideoEditor.logCategory, TAG, "initData end~")
    } else {
        mutex_init_data = false
    }
}

/**
 * 刷新字幕特效文字的节点参数
 */
fun MyView.refreshU3DEffectText(
    effectId: Int,
    effectOperateType: EffectOperateType,
    textEntity: TextEntity,
    vt: VideoTrack
) {
    // The effect comes from EnFxManager by id on every call, not from the existing node. On
    // Update, the old plain-text node registered under id 4 is dropped, mirroring refreshText,
    // which drops the node under id 55.
    val effect: Effect? = EnFxManager.getFxFromId(effectId)
    var fxNode: FxNode? = fxNodeManager.get(effectId, textEntity.id)
    if (effectOperateType == EffectOperateType.Delete) {
        if (fxNode != null) {
            vt.removeCanvasNode(fxNode)
            fxNodeManager.unregister(effectId, textEntity.id)
        }
    } else {
        if (effectOperateType == EffectOperateType.Update) {
            // 移除普通文字模式下的旧节点
            val oldNode = fxNodeManager.get(4, textEntity.id)
            if (oldNode != null) {
                vt.removeCanvasNode(oldNode)
                fxNodeManager.unregister(4, textEntity.id)
            }
        }
        if (fxNode == null) {
            fxNode = FxNode(effect, textEntity.startTime, textEntity.endTime)
        } else {
            fxNode.setStartTime(textEntity.startTime)
            fxNode.setOffset(textEntity.endTime)
        }
        fxNode.addProperty(effect, -1, "rotation", "${textEntity.textRotation}")
        fxNode.addProperty(effect, -1, "textPosX", "${textEntity.offset_x}")
        fxNode.addProperty(effect, -1, "textPosY", "${textEntity.offset_y}")
        // The scale sent is subtitleScale from the style config, not the plain-text scale. Both
        // the style path and the generated text picture path are passed to the node.
        fxNode.addProperty(effect, -1, "scale", "${textEntity.subtitleScale}")
        fxNode.addProperty(effect, -1, "startTime", "${textEntity.startTime}")
        fxNode.addProperty(effect, -1, "u3dPath", "${textEntity.subtitleU3dPath}")
        fxNode.addProperty(effect, -1, "textPath", "${textEntity.subtitleTextPath}")
        fxNode.addProperty(effect, -1, "editorTime", "${textEntity.subtitleEditorTime}")
        fxNode.addProperty(effect, -1, "isFadeShow", "${textEntity.subtitleIsFadeShow}")
        if (!textEntity.moveDragList.isEmpty()) {
            // 拼接移动轨迹：开始_结束_x_y,
            val buffer = StringBuffer()
            for (entity in textEntity.moveDragList) {
                // Null entries in the move track are skipped here, so they add no segment.
                if (entity == null) {
                    continue
                }
                buffer.append(entity.startTime)
                buffer.append("_")
                buffer.append(entity.endTime)
                buffer.append("_")
                buffer.append(entity.posX)
                buffer.append("_")
                buffer.append(entity.posY)
                buffer.append(",")
            }
            fxNode.addProperty(effect, -1, "textMoveStr", buffer.toString())
        } else {
            fxNode.addProperty(effect, -1, "textMoveStr", "")
        }
        fxNode.addProperty(effect, -1, "end", null)
        // Unlike refreshText, the order type here follows the effect id passed in.
        fxNode.setType(EnFxManager.getFxOrderFromId(effectId))
        if (fxNodeManager.get(effectId, textEntity.id) == null) {
            fxNodeManager.register(effectId, textEntity.id, fxNode)
            vt.addCanvasFx(fxNode)
        }
    }
}

/**
 * 启动线程删除图层画面
 *
 */
fun MediaDatabase.releaseTextCache(isDeleteCache: Boolean) {
    // Runs on a new thread, so the caller returns before any file is deleted. Reuse mode is
    // switched off first, but copyTextEntity is left as it is. With isDeleteCache false, every
    // recorded picture path is deleted. With true, a path is kept when a style text that is not
    // dynamic, cover or mark still names it as its subtitleTextPath. The list is emptied only if
    // the loop finishes without an exception.
    Thread {
        try {
            isMultiplexing = false
            for (textPicPath in textPicAddList) {
                var isDeleteFile = true
                if (isDeleteCache) {
                    for (text in totalTextList) {
                        if (text.fxDynalTextEntity == null) {
                            if (!text.isCoverText && !text.isMarkText) {
                                if (text.effectMode == 1) {
                                    if (text.subtitleTextPath == textPicPath) {
                                        isDeleteFile = false
                                    }
                                }
                            }
                        }
                    }
                }
                if (isDeleteFile) {
                    FileUtil.deleteAll(textPicPath)
                }
            }
            textPicAddList.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }.start()
}

/**
 * 设置复用文字参数
 *
 * @param isTrue
 */
fun MediaDatabase.setMultiplexingTextValue(isTrue: Boolean) {
    // Turning reuse off also drops the template, so a later getText cannot copy an old entity.
    // Turning it on keeps any template already set.
    isMultiplexing = isTrue
    if (!isMultiplexing) {
        copyTextEntity = null
    }
}

/**
 * 更新特效的属性
 *
 * @param textItem
 * @param subtitleU3dId
 * @param subtitleU3dPath
 * @param myView
 * @return
 */
@Suppress("SdCardPath")
fun MediaDatabase.updateTextFxEffect(
    textItem: TextEntity,
    subtitleU3dId: Int?,
    subtitleU3dPath: String?, myView: MyView
): TextEntity {
    // An id of 0 or a null path turns the text back into plain text, drops its style and
    // remeasures it. A null id with a non-null path still takes the style branch, which passes
    // isDelete true so the current position is kept.
    if (subtitleU3dId == 0 || subtitleU3dPath == null) {
        textItem.subtitleU3dId = 0

        textItem.subtitleU3dPath = null
        textItem.effectMode = 0
        TextMeasure.measureTextEntity(textItem).let {
            textItem.text_width = it[0]
            textItem.text_height = it[1]

            textItem.cellWidth = it[0]
            textItem.cellHeight = it[1]
        }
    } else {
        initSubtitleStyleU3D(
            textItem,
            subtitleU3dId, subtitleU3dPath, myView, true
        )
    }
    textItem.border = intArrayOf(
        0,
        0,
        textItem.text_width,
        textItem.text_height
    )
    // The millisecond times are recomputed from the second-based ones, because
    // initSubtitleStyleU3D may have changed endTime.
    textItem.gVideoStartTime = (textItem.startTime * 1000).toLong()
    textItem.gVideoEndTime = (textItem.endTime * 1000).toLong()
    return textItem
}

/**
 * 更新文字的属性
 *
 * @param myView
 * @param textEntity
 * @param alignType
 * @param isBold
 * @param isSkew
 * @param isShadow
 * @param outlineWidth
 * @param transparency
 * @param textColor
 * @param outlineColor
 * @param textTypeIndex
 * @param textColor_process
 */
fun MediaDatabase.updateTextSetting(
    myView: MyView, textEntity: TextEntity, alignType: Int? = null,
    isBold: Boolean? = null, isSkew: Boolean? = null, isShadow: Boolean? = null,
    outlineWidth: Int? = null, transparency: Int? = null, textColor: Int? = null,
    outlineColor: Int? = null,
    textTypeIndex: String? = null,
    textColor_process: Int? = null
) {
    // Any argument left null keeps the current value, so callers pass only what changed.
    if (alignType != null) {
        textEntity.subtitleTextAlign = alignType
    }
    if (isBold != null) {
        textEntity.isBold = isBold
    }
    if (isSkew != null) {
        textEntity.isSkew = isSkew
    }
    if (isShadow != null) {
        textEntity.isShadow = isShadow
    }
    if (outlineWidth != null) {
        textEntity.outline_width = outlineWidth
    }
    if (transparency != null) {
        textEntity.textAlpha = transparency
    }
    if (textColor != null) {
        textEntity.color = textColor
    }
    if (textColor_process != null) {
        textEntity.color_process = textColor_process
    }
    if (outlineColor != null) {
        textEntity.outline_color = outlineColor
    }
    // The font index is written to both font_type, which refreshText uses for the typeface lookup,
    // and textFontType, which is sent as a node property.
    if (textTypeIndex != null) {
        textEntity.font_type = textTypeIndex
        textEntity.textFontType = textTypeIndex
    }
    // Style texts redraw their text bitmap. fontPicPath is the part of subtitleTextPath before the
    // last occurrence of EnFileManager.U3D_TEXT_PIC_PATH, or null when there is no text path.
    if (textEntity.effectMode == 1) {
        val fontPicPath: String? = textEntity.subtitleTextPath?.let {
            it.substring(
                0,
                it.lastIndexOf(EnFileManager.U3D_TEXT_PIC_PATH)
            )
        }
        BitMapUtils.getSubtitleStyleTextBitMap(textEntity, myView.glViewWidth, fontPicPath)
    }
    // The refresh runs last, as an Update, after all fields and the bitmap have been changed.
    myView.refreshCurrentText(this, textEntity, EffectOperateType.Update)
}

/**
 * 应用文字设置到所有的文字
 *
 * @param myView
 * @param textItem
 */
fun MediaDatabase.settingApplyAllText(myView: MyView, textItem: TextEntity) {
    // Copies the style fields from textItem to every other text without a dynamic entity;
    // color_process, mirror, size and position are not copied. Cover and mark texts are not
    // excluded here. Style texts among them get their bitmap rebuilt.
    for (text in totalTextList) {
        if (text.fxDynalTextEntity == null) {
            if (text.id != textItem.id) {
                text.subtitleTextAlign = textItem.subtitleTextAlign
                text.isBold = textItem.isBold
                text.isSkew = textItem.isSkew
                text.isShadow = textItem.isShadow
                text.outline_width = textItem.outline_width
                text.textAlpha = textItem.textAlpha
                text.color = textItem.color
                text.outline_color = textItem.outline_color
                text.font_type = textItem.font_type
                text.textFontType = textItem.textFontType

                if (text.effectMode == 1) {
                    val fontPicPath =
                        text.subtitleTextPath?.let { it.substring(0, it.lastIndexOf(EnFileManager.U3D_TEXT_PIC_PATH)) }

                    BitMapUtils.getSubtitleStyleTextBitMap(
                        text, myView.glViewWidth,
                        fontPicPath
                    )
                }
            }
        }
    }
    // The whole list, textItem included, is refreshed in one pass as an Update.
    myView.refreshAllText(
        this, EffectOperateType.Update,
        totalTextList
    )
}

/**
 * 镜像的修改
 *
 * @param myView
 * @param textEntity
 */
fun MediaDatabase.updateTextMirror(myView: MyView, textEntity: TextEntity) {
    // Mirror type cycles 0, 1, 2, 3 and back to 0 on each call. Any other value is left unchanged
    // but is still refreshed.
    when (textEntity.mirrorType) {
        0 -> textEntity.mirrorType = 1
        1 -> textEntity.mirrorType = 2
        2 -> textEntity.mirrorType = 3
        3 -> textEntity.mirrorType = 0
    }
    if (textEntity.effectMode == 1) {
        val fontPicPath =
            textEntity.subtitleTextPath?.let { it.substring(0, it.lastIndexOf(EnFileManager.U3D_TEXT_PIC_PATH)) }

        BitMapUtils.getSubtitleStyleTextBitMap(
            textEntity, myView.glViewWidth,
            fontPicPath
        )
    }
    myView.refreshCurrentText(this, textEntity, EffectOperateType.Update)
}

/**
 * 更新文字特效的时间，refreshType 为 14 时按动态文字刷新
 */
fun MediaDatabase.updateFxTextTime(
    myView: MyView,
    textItem: TextEntity, playStart: Long, playEndTime: Long, refreshType: Int
): Boolean {
    // playStart and playEndTime are in milliseconds, and only the branch matching what changed
    // runs. When both changed, both are stored as given. When only the end changed, playEndTime
    // plus 1 is stored, so 4999 becomes 5000 and endTime becomes 5.0 s. When nothing changed,
    // false is returned and no refresh happens.
    var isUpdate = false
    when {
        playStart != textItem.gVideoStartTime && playEndTime != textItem.gVideoEndTime -> {
            textItem.gVideoStartTime = playStart
            textItem.startTime = playStart / 1000f
            textItem.gVideoEndTime = playEndTime
            textItem.endTime = playEndTime / 1000f
            isUpdate = true
        }
        playStart != textItem.gVideoStartTime -> {
            textItem.gVideoStartTime = playStart
            textItem.startTime = playStart / 1000f
            isUpdate = true
        }
        playEndTime != textItem.gVideoEndTime -> {
            textItem.gVideoEndTime = playEndTime + 1
            textItem.endTime = textItem.gVideoEndTime / 1000f
            isUpdate = true
        }
    }
    if (isUpdate) {
        // Refresh type 14 refreshes through the dynamic-text path; any other value uses
        // refreshCurrentText.
        if (refreshType == 14) {
            myView.refreshCurrentDynalText(
                this, textItem,
                EffectOperateType.Update
            )
        } else {
            myView.refreshCurrentText(
                this, textItem,
                EffectOperateType.Update
            )
        }
    }
    return isUpdate
}

/**
 * 更新文字入场出场时间
 *
 * @param myView
 * @param textItem
 * @param playStart
 * @param playEndTime
 * @return
 */
fun MediaDatabase.updateTextTime(
    myView: MyView, textItem: TextEntity,
    playStart: Long, playEndTime: Long
): Boolean {
    // Passes 1 as the refresh type, so this always takes the non-dynamic refresh.
    val isUpdate: Boolean = updateFxTextTime(
            myView, textItem,
            playStart, playEndTime, 1
    )
    return isUpdate
}

/**
 * 设置标题名称
 */
fun MediaDatabase.updateTextTitle(
    textItem: TextEntity,
    title: String, myView: MyView
): TextEntity {
    // Plain texts are remeasured for the new title. Style texts reload their style with their
    // current id and path and isDelete true, which keeps the position but may re-time endTime from
    // the config duration.
    textItem.title = title
    if (textItem.effectMode == 0) {
        textItem.subtitleU3dId = 0

        textItem.subtitleU3dPath = null
        TextMeasure.measureTextEntity(textItem).let {
            textItem.text_width = it[0]
            textItem.text_height = it[1]

            textItem.cellWidth = it[0]
            textItem.cellHeight = it[1]
        }
    } else {
        initSubtitleStyleU3D(
            textItem,
            textItem.subtitleU3dId, textItem.subtitleU3dPath, myView, true
        )
    }
    textItem.border = intArrayOf(
        0,
        0,
        textItem.text_width,
        textItem.text_height
    )
    // The millisecond copies follow the possibly changed second-based times.
    textItem.gVideoStartTime = (textItem.startTime * 1000).toLong()
    textItem.gVideoEndTime = (textItem.endTime * 1000).toLong()
    return textItem
}

// 复用的文字对象
var copyTextEntity: TextEntity? = null

/**
 * Holds picture paths queued for cleanup. In this file, releaseTextCache is the only reader, and
 * it empties the list.
 */
var textPicAddList = ArrayList<String>()

// 是否正在复用文字
var isMultiplexing = false
