/*
 * Manages dynamic texts, which are the entries of totalTextList that carry an FxDynalTextEntity,
 * and pushes them into the render graph. MediaDatabase extensions create, look up, restyle, retime
 * and delete these texts and then call a MyView refresh. Both refresh paths take the
 * mutex_init_data guard and call refreshDynalText, which keeps one FxNode per text in
 * fxNodeManager under the effect id and text id. They then sort the track's nodes, notify the
 * listener and reset the timeline duration. A refresh that arrives while the guard is held is
 * dropped, not queued.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxDynalTextEntity
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.getRefreshEffectId
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.appContext
import device.info.ScreenInfo
import enjoy.log.Logger
import filters.DynamicSubtitleFx
import render.Effect
import render.FxNode
import render.VideoTrack

/**
 * Works in seconds: the window starts at the render time and lasts 2 s, ends at mediaTotalTime if
 * the media is 2 s or shorter, and is otherwise clamped to it. Under 0.5 s gives null: with 8 s of
 * media at 7.7 s, the end clamps to 8.0 and the 0.3 s span is rejected.
 */
fun MediaDatabase.addDynalText(title: String, myView: MyView): TextEntity? {

    var startTime = myView.renderTime / 1000.0f
    val totalDuration: Float = 2000 / 1000.0f

    var endTime: Float
    if (2000 / 1000.0f >= mediaTotalTime) {
        endTime = mediaTotalTime
    } else {
        endTime = startTime + totalDuration
        if (endTime > mediaTotalTime) //超过总时长
        {
            endTime = mediaTotalTime
        }
    }

    if (endTime - startTime < 0.5f) {
        return null
    }

    val textEntity = getText(title, startTime, endTime, 0, myView, null)

    // On screens at least 1080 px wide, a text still at size 50 whose UTF-8 form is at most 10
    // bytes is set to 100: "Hello" (5 bytes) grows, while four CJK characters (12 bytes) stay at
    // 50.
    val screenWidth = ScreenInfo.getScreenWidth(appContext)

    if (screenWidth >= 1080) {
        if (textEntity.size == 50f && title.toByteArray().size <= 10) {
            textEntity.size = 100f
        }
    }

    // The test compares against the value just assigned, so offset_y ends as glViewHeight minus
    // half the text height; a 1920 view with a 120 high text gives 1860.
    textEntity.offset_y = myView.glViewHeight.toFloat()

    if (textEntity.offset_y == myView.glViewHeight.toFloat()) {
        textEntity.offset_y = myView.glViewHeight - textEntity.text_height / 2.0f
    }

    // Every lookup and refresh here treats a text as dynamic only when this part is non-null, so
    // it is created if getText left it null and then given the measured width and height.
    if (textEntity.fxDynalTextEntity == null) {
        textEntity.fxDynalTextEntity = FxDynalTextEntity()
    }

    textEntity.fxDynalTextEntity?.text_width = textEntity.text_width
    textEntity.fxDynalTextEntity?.text_height = textEntity.text_height

    textEntity.border = intArrayOf(0, 0, textEntity.text_width, textEntity.text_height)

    // Times are read back from the entity and stored in milliseconds by truncation, so 1.2345 s
    // becomes 1234.
    startTime = textEntity.startTime
    endTime = textEntity.endTime
    textEntity.gVideoStartTime = (startTime * 1000).toLong()
    textEntity.gVideoEndTime = (endTime * 1000).toLong()

    return textEntity

}


/**
 * Only the first dynamic text with a matching id is removed; stopping right after the removal
 * keeps the loop's iterator from moving on over the changed list.
 */
fun MediaDatabase.deleteDynalText(textEntity: TextEntity) {
    val totalTextList = this.totalTextList

    for (textEntity1 in totalTextList) {
        if (textEntity1.fxDynalTextEntity != null && textEntity1.id == textEntity.id) {
            totalTextList.remove(textEntity1)
            break
        }
    }

}


/**
 * Matches on TextId, not the id field that the delete and refresh paths use, and skips cover and
 * mark texts; the first match in list order wins.
 */
fun MediaDatabase.getDynalTextById(textId: Int): TextEntity? {
    for (text in totalTextList) {
        if (text.fxDynalTextEntity != null && !text.isCoverText && !text.isMarkText && text.TextId == textId) {
            return text
        }
    }
    return null
}


/**
 * Uses the same half-open [startTime, endTime) test in seconds as the sticker lookup; among the
 * overlapping dynamic texts the highest sort wins, and ties keep the earlier entry.
 */
fun MediaDatabase.getDynalTextByTime(nTime: Int): TextEntity? {
    val fTime: Float = nTime.toFloat() / 1000.0f
    var curText: TextEntity? = null

    val textList = totalTextList
    for (text in textList) {
        if (text.fxDynalTextEntity != null && !text.isCoverText && !text.isMarkText
                && fTime >= text.startTime && fTime < text.endTime) {
            if (null == curText || text.sort > curText.sort) {
                curText = text
            }
        }
    }

    return curText
}


/**
 * fxMediaDatabase is replaced before the guard, so the new database stays set even when the
 * refresh is skipped.
 */
fun MyView.refreshAllDynalText(mMediaDB: MediaDatabase, effectOperateType: EffectOperateType) {

    fxMediaDatabase = (mMediaDB)

    if (isReleased) {
        return
    }

    if (mutex_init_data) {
        return
    }

    mutex_init_data = (true)

    if (fxMediaDatabase == null) {
        mutex_init_data = (false)
        return
    }

    val vt = theVideoTrack

    // This return releases mutex_init_data, so later refreshes can run once the track and render
    // are available.
    if (null == vt || this.render == null) {
        mutex_init_data = (false)
        return
    }

    // Every dynamic text is refreshed under the single id from getRefreshEffectId(14), and the
    // nodes are sorted once after the loop rather than per text.
    val effectId = getRefreshEffectId(14)

    val textList = fxMediaDatabase.totalTextList
    for (j in textList.indices) {
        val textEntity = textList[j]
        if (textEntity.fxDynalTextEntity == null) {
            continue
        }

        refreshDynalText(effectId, effectOperateType, textEntity, vt)
    }

    vt.sortNodes()

    iMediaListener?.onEffectRefreshComplete(effectOperateType)

    resetTimelineDuration(fxMediaDatabase)

    mutex_init_data = (false)
    Logger.log(EnVideoEditor.logCategory, TAG, "initData end~")

}


/**
 * rotate_rest is rounded into textRotation (44.6 becomes 45) because refreshDynalText sends
 * textRotation as the rotation property.
 */
fun MyView.refreshCurrentDynalText(
    mMediaDB: MediaDatabase,
    textEntity: TextEntity,
    effectOperateType: EffectOperateType
) {
    fxMediaDatabase = (mMediaDB)
    textEntity.textRotation = (Math.round(textEntity.rotate_rest))
    refreshTextDynalData(14, effectOperateType, textEntity)

}


/**
 * Delete removes and unregisters an existing node and returns before any property work. Add
 * fetches a new effect from getFrameTexture for the text's span, while other types reuse the
 * node's effect. An existing node is kept and only gets new start and offset times.
 */
fun MyView.refreshDynalText(
    effectId: Int,
    effectOperateType: EffectOperateType,
    textEntity: TextEntity,
    vt: VideoTrack
) {

    var fxNode = fxNodeManager.get(effectId, textEntity.id)

    var effect: Effect? = null
    if (null != fxNode) {
        effect = fxNode.getEffect()
    }

    if (effectOperateType === EffectOperateType.Delete) {
        if (null != fxNode) {
            vt.removeCanvasNode(fxNode)
            fxNodeManager.unregister(effectId, textEntity.id)
        }
        return
    }

    if (effectOperateType === EffectOperateType.Add) {
        effect = mAimaTimelineCenter.getTracks().getFrameTexture(textEntity.startTime, textEntity.endTime)
    }

    if (fxNode == null) {
        fxNode = FxNode(effect, textEntity.startTime, textEntity.endTime)
    } else {
        fxNode.setStartTime(textEntity.startTime)
        fxNode.setOffset(textEntity.endTime)
    }

    if (effect is DynamicSubtitleFx) {
        effect.setTypeface(EnVideoEditor.fontTypeFaceMap.get(textEntity.font_type))
    }

    effect?.setView(this)

    // Every field goes over as a string, so Booleans arrive as true or false and a Float size of
    // 50f as 50.0; size is sent under both textSize and textFontSize.
    fxNode.addProperty(effect, -1, "isFadeShow", "0")
    fxNode.addProperty(effect, -1, "title", textEntity.title)
    fxNode.addProperty(effect, -1, "rotation", textEntity.textRotation.toString() + "")
    fxNode.addProperty(effect, -1, "textSize", textEntity.size.toString() + "")
    fxNode.addProperty(effect, -1, "color", textEntity.color.toString() + "")
    fxNode.addProperty(effect, -1, "textPosX", textEntity.offset_x.toString() + "")
    fxNode.addProperty(effect, -1, "textPosY", textEntity.offset_y.toString() + "")
    fxNode.addProperty(effect, -1, "textFontType", textEntity.textFontType.toString() + "")
    fxNode.addProperty(effect, -1, "textFontSize", textEntity.size.toString() + "")
    fxNode.addProperty(effect, -1, "scale", textEntity.scale.toString() + "")
    fxNode.addProperty(effect, -1, "textStartTime", textEntity.startTime.toString() + "")
    fxNode.addProperty(effect, -1, "isBold", textEntity.isBold.toString() + "")
    fxNode.addProperty(effect, -1, "isShadow", textEntity.isShadow.toString() + "")
    fxNode.addProperty(effect, -1, "isSkew", textEntity.isSkew.toString() + "")
    fxNode.addProperty(effect, -1, "textAlpha", textEntity.textAlpha.toString() + "")
    fxNode.addProperty(effect, -1, "textAlign", textEntity.subtitleTextAlign.toString() + "")
    fxNode.addProperty(effect, -1, "mirrorType", textEntity.mirrorType.toString() + "")
    fxNode.addProperty(effect, -1, "outline_width", textEntity.outline_width.toString() + "")
    fxNode.addProperty(effect, -1, "outline_color", textEntity.outline_color.toString() + "")
    fxNode.addProperty(effect, -1, "startColor", textEntity.startColor.toString() + "")
    fxNode.addProperty(effect, -1, "endColor", textEntity.endColor.toString() + "")
    fxNode.addProperty(effect, -1, "direction", textEntity.direction.toString() + "")

    fxNode.addProperty(effect, -1, "outline_startColor", textEntity.outline_startcolor.toString() + "")
    fxNode.addProperty(effect, -1, "outline_endColor", textEntity.outline_endcolor.toString() + "")
    fxNode.addProperty(effect, -1, "outline_direction", textEntity.outline_direction.toString() + "")

    val fxDynalTextEntity = textEntity.fxDynalTextEntity
    if (null != fxDynalTextEntity) {
        fxNode.addProperty(effect, -1, "move_direction", fxDynalTextEntity.move_direction.toString() + "")
        fxNode.addProperty(effect, -1, "move_speed", fxDynalTextEntity.move_speed.toString() + "")
        fxNode.addProperty(effect, -1, "text_width", fxDynalTextEntity.text_width.toString() + "")
        fxNode.addProperty(effect, -1, "text_height", fxDynalTextEntity.text_height.toString() + "")
        fxNode.addProperty(effect, -1, "is_loop", fxDynalTextEntity.is_loop.toString() + "")
    }

    // Each non-null drag is written as start_end_posX_posY followed by a comma, so float fields 0,
    // 1.5, 100 and 200 give 0.0_1.5_100.0_200.0, and an empty list still sends an empty
    // textMoveStr.
    val moveDragList = textEntity.moveDragList
    if (!moveDragList.isEmpty()) {
        val sb = StringBuffer()
        for (moveDrag in moveDragList) {
            if (moveDrag == null) {
                continue
            }
            sb.append(moveDrag.startTime)
            sb.append("_")
            sb.append(moveDrag.endTime)
            sb.append("_")
            sb.append(moveDrag.posX)
            sb.append("_")
            sb.append(moveDrag.posY)
            sb.append(",")
        }
        fxNode.addProperty(effect, -1, "textMoveStr", sb.toString())
    } else {
        fxNode.addProperty(effect, -1, "textMoveStr", "")
    }

    // The "end" property with a null value is pushed after all the others, and the node's type
    // then comes from EnFxManager's order for the effect id.
    fxNode.addProperty(effect, -1, "end", null)

    fxNode.setType(EnFxManager.getFxOrderFromId(effectId))

    // The node is registered and added to the track only when fxNodeManager has none yet, so an
    // update changes the existing node in place without adding it to the track twice.
    if (fxNodeManager.get(effectId, textEntity.id) == null) {
        fxNodeManager.register(effectId, textEntity.id, fxNode)
        vt.addCanvasFx(fxNode)
    }

}


/**
 * Takes the raw effect id (14 for dynamic text) and converts it with getRefreshEffectId itself;
 * the guard and the closing steps match refreshAllDynalText but cover only this one text.
 */
fun MyView.refreshTextDynalData(
    effectId: Int,
    effectOperateType: EffectOperateType,
    textEntity: TextEntity
) {

    if (isReleased) {
        return
    }

    if (mutex_init_data) {
        return
    }

    mutex_init_data = (true)

    if (fxMediaDatabase == null) {
        mutex_init_data = (false)
        return
    }

    val vt = theVideoTrack

    // As in refreshAllDynalText, this return releases mutex_init_data.
    if (null == vt || this.render == null) {
        mutex_init_data = (false)
        return
    }

    refreshDynalText(getRefreshEffectId(effectId), effectOperateType, textEntity, vt)

    vt.sortNodes()

    iMediaListener?.onEffectRefreshComplete(effectOperateType)

    resetTimelineDuration(fxMediaDatabase)

    mutex_init_data = (false)
    Logger.log(EnVideoEditor.logCategory, TAG, "initData end~")

}


/**
 * Copies alignment, bold, skew, shadow, outline width and colour, alpha, colour and both font
 * fields to every other dynamic text. Size, position and start and end colours are not copied, and
 * the source text is left as it is. All dynamic texts are then refreshed as updates.
 */
fun MediaDatabase.settingApplyAllDynalText(myView: MyView, textEntity: TextEntity) {
    for (text in totalTextList) {
        if (text.fxDynalTextEntity == null || text.id == textEntity.id) {
            continue
        }
        text.subtitleTextAlign = textEntity.subtitleTextAlign
        text.isBold = textEntity.isBold
        text.isSkew = textEntity.isSkew
        text.isShadow = textEntity.isShadow
        text.outline_width = textEntity.outline_width
        text.textAlpha = textEntity.textAlpha
        text.color = textEntity.color
        text.outline_color = textEntity.outline_color
        text.font_type = textEntity.font_type
        text.textFontType = textEntity.textFontType
    }
    myView.refreshAllDynalText(this, EffectOperateType.Update)
}


/**
 * Returns updateTextTitle's result for a dynamic text and the same object, untouched, for any
 * other.
 */
fun MediaDatabase.updateDyanlTextTitle(
    textEntity: TextEntity,
    title: String,
    myView: MyView
): TextEntity {
    if (textEntity.fxDynalTextEntity == null) {
        //非霸屏字幕
        return textEntity
    }
    return updateTextTitle(textEntity, title, myView)
}


/**
 * Each null argument leaves its field unchanged, and a font_type sets both font_type and
 * textFontType; afterwards only this text is refreshed.
 */
fun MediaDatabase.updateDynalText(
    myView: MyView,
    textEntity: TextEntity,
    textAlign: Int? = null,
    bold: Boolean? = null,
    skew: Boolean? = null,
    shadow: Boolean? = null,
    outlineWidth: Int? = null,
    alpha: Int? = null,
    color: Int? = null,
    outlineColor: Int? = null,
    font_type: String? = null): Unit {
    if (null != textAlign) {
        textEntity.subtitleTextAlign = textAlign
    }
    if (null != bold) {
        textEntity.isBold = bold
    }
    if (null != skew) {
        textEntity.isSkew = skew
    }
    if (null != shadow) {
        textEntity.isShadow = shadow
    }
    if (null != outlineWidth) {
        textEntity.outline_width = outlineWidth
    }
    if (null != alpha) {
        textEntity.textAlpha = alpha
    }
    if (color != null) {
        textEntity.color = color
    }
    if (outlineColor != null) {
        textEntity.outline_color = outlineColor
    }

    if (font_type != null) {
        textEntity.font_type = font_type
        textEntity.textFontType = font_type
    }

    myView.refreshCurrentDynalText(this, textEntity, EffectOperateType.Update)
}


/**
 * 14 is the same effect id that refreshCurrentDynalText uses, and the Boolean comes straight from
 * updateFxTextTime.
 */
fun MediaDatabase.updateDynalTextTime(
    myView: MyView,
    findText: TextEntity,
    gOldTextStartTime: Long,
    gOldTextEndTime: Long
): Boolean {
    return updateFxTextTime(myView, findText, gOldTextStartTime, gOldTextEndTime, 14)
}
