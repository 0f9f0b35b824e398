/*
 * Creates, updates and removes the editor's watermark as a sticker or a text entity. The text's
 * on-screen corner comes from a file-level gravity value in a 1–9 grid. addMarkText builds the
 * entity through getMarkText, which adds it to the text list, and then through
 * initMarkSubtitleStyleU3D, which applies the shared gravity and measures the text. Each
 * updateMarkTextLocation call moves that gravity one corner onward and reapplies it. The gravity
 * is held in one variable for the whole process, not per database, so a new mark text takes the
 * corner the last text was moved to.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.tapslide.R
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.appContext
import java.io.File
import filters.StickerFx
import media.ApngInfo
import media.GifInfo

//当前水印位置的方向
private var current_mark_gravity = GRAVITY_RIGHT_LOW
private const val GRAVITY_RIGHT_UPPER = 3
private const val GRAVITY_RIGHT_LOW = 9
private const val GRAVITY_LEFT_UPPER = 1
private const val GRAVITY_LEFT_LOW = 7
//添加水印贴纸
fun MediaDatabase.addMarkSticker(
    path: String,
    myView: MyView
): FxStickerEntity? {
    // An empty path returns null before any sticker is built or stored.
    if (path == "") return null
    val ext = FileUtil.getExtensionName(path).lowercase()
    // The type comes from the lowercased extension, so "GIF" and "gif" both give "gif"; every
    // extension other than gif and apng, such as jpg, gives "png".
    val stickerType = when (ext) {
        "gif" -> {
            val gif: GifInfo? = StickerFx.getGifStickerByPath(path, 2000, 0)
            gif?.let {
                val frame = it.frameDuration
                if (frame > 0 && frame < 1f) {
                    var frameNew = frame * 2
                    while (frameNew < 0.5f) {
                        frameNew += frame
                    }
                }
            }
            "gif"
        }
        "apng" -> {
            val apng: ApngInfo? = StickerFx.getApngStickerByPath(path, 2000, 0)
            apng?.let {
                val frame = it.frameDuration
                if (frame > 0 && frame < 2000) {
                    var frameNew = frame * 2
                    while (frameNew < 2000) {
                        frameNew += frame
                    }
                }
            }
            "apng"
        }
        else -> "png"
    }
    // The sticker starts at 0 ms and ends at the project's total duration, so it covers the whole
    // video.
    return getSticker(
        this, 0, "", path, stickerType,
        0,
        totalDuration.toLong(), getStickerBorder(path, myView), myView
    )
}

//添加水印字幕
fun MediaDatabase.addMarkText(
    title: String,
    effectPath: String,
    myView: MyView
): TextEntity {
    //水印初始居中，只求得宽高即可
    val border = intArrayOf(0, 0, 0, 0)
    // totalDuration is in milliseconds and the entity keeps seconds: 12000 ms becomes an endTime
    // of 12.0.
    val addTextEntity = getMarkText(title, 0f, totalDuration / 1000f, 1, myView)
    addTextEntity.subtitleU3dPath=effectPath
    // This must run before the border is built, because it sets the gravity and the text_width and
    // text_height values read below.
    initMarkSubtitleStyleU3D(addTextEntity,addTextEntity.subtitleU3dId,effectPath,myView,false)
    // The border keeps its left and top at 0, so it holds only the measured size, for example {0,
    // 0, 240, 60}.
    border[2] = addTextEntity.text_width
    border[3] = addTextEntity.text_height
    addTextEntity.border = border
    // The times are converted back to milliseconds, so an endTime of 12.0 gives a gVideoEndTime of
    // 12000.
    addTextEntity.gVideoStartTime = (addTextEntity.startTime * 1000).toLong()
    addTextEntity.gVideoEndTime = (addTextEntity.endTime * 1000).toLong()
    return addTextEntity
}

//根据parkId获取水印字幕
fun MediaDatabase.getMarkById(markId:Int): TextEntity? {
    // The first matching entity in list order is returned, and null is returned when none matches.
    for(item in totalTextList){
        // Only mark texts match: those with no dynamic-text entity that are not cover text.
        if(item.fxDynalTextEntity==null&&!item.isCoverText&&item.isMarkText&&item.TextId==markId){
            return item
        }
    }
    return null
}

//添加水印字幕底层
fun MediaDatabase.getMarkText(
    title: String,
    startTime: Float,
    endTime: Float,
    effectMode: Int, myView: MyView
): TextEntity {
    val textEntity = TextEntity()

    // The text starts at the centre of the GL view, so a 1080x1920 view gives (540, 960).
    val offise_x = myView.glViewWidth / 2.0f
    val offise_y = myView.glViewHeight / 2.0f

    // serialUUID is read once, so uuid, TextId, id and sort all hold the same value.
    val serialUUID = this.serialUUID
    textEntity.uuid = serialUUID
    textEntity.effectMode = effectMode
    textEntity.TextId = serialUUID
    textEntity.id = serialUUID
    textEntity.sort = serialUUID
    textEntity.title = title
    textEntity.size = 50.0f
    textEntity.font_type = "3"
    textEntity.isBold = false
    textEntity.isSkew = false
    textEntity.isShadow = false
    textEntity.textAlpha = 255
    textEntity.subtitleTextAlign = 0
    textEntity.offset_x = offise_x
    textEntity.offset_y = offise_y
    textEntity.rotate = 0f
    textEntity.startTime = startTime
    textEntity.endTime = endTime
    textEntity.textModifyViewPosX = myView.view.x
    textEntity.textModifyViewPosY = myView.view.y
    textEntity.textModifyViewWidth = myView.glViewWidth.toFloat()
    textEntity.textModifyViewHeight = myView.glViewHeight.toFloat()
    textEntity.outline_width = 0
    textEntity.isMarkText = true
    // The entity joins the collection's list here, before any styling, so every caller of this
    // function stores a new text.
    mMediaCollection.textList.add(textEntity)
    val comparator: Comparator<TextEntity> =
        Comparator { n1, n2 -> n1.startTime.compareTo(n2.startTime) }
    //根据开始时间从小到大排序
    java.util.Collections.sort(this.mMediaCollection.textList, comparator)
    return textEntity
}
fun MyView.refreshCurrentMarkText(
    mMediaDB: MediaDatabase,
    textEntity: TextEntity,
    effectOperateType: EffectOperateType
) {
    // The database is handed to the view before the refresh, so the refresh works on this
    // project's data.
    setFxMediaDatabase(mMediaDB)
    // 用于取整
    textEntity.textRotation = Math.round(textEntity.rotate_rest)
    // effectMode is 1 for every text built by addMarkText, so those texts refresh with code 11 and
    // all other modes use code 1.
    if(textEntity.effectMode == 1) {
        refreshTextData(11,
            effectOperateType,
            textEntity
        )
    }else {
        refreshTextData(1,
            effectOperateType,
            textEntity
        )

    }
}

//删除水印贴纸
fun MediaDatabase.deleteMarkSticker(fxStickerEntity:FxStickerEntity){
    // Only the stored list is changed, and removing an entity that is not present leaves the list
    // as it was.
    markStickerList.remove(fxStickerEntity)
}

//删除水印字幕
fun MediaDatabase.deleteMarkText(textEntity:TextEntity){
    // Texts are matched by uuid rather than by reference, so a copy with the same uuid also
    // removes the stored entity.
    val totalTextList = totalTextList
    for (entity in totalTextList) {
        if (entity.uuid == textEntity.uuid) {
            // The break ends the loop right after the removal, so iteration never continues over a
            // list it has just changed.
            totalTextList.remove(entity)
            break
        }
    }
}
fun MyView.refreshCurrentMarkSticker(
    mMediaDB: MediaDatabase,
    fxStickerEntity: FxStickerEntity,
    effectOperateType: EffectOperateType
) {
    setFxMediaDatabase(mMediaDB)

    //更新当前贴纸数据
    refreshStickerData(15,
        effectOperateType,
        fxStickerEntity
    )
}

//水印贴纸底层
private fun getSticker(
    mMediaDB: MediaDatabase,
    resId: Int,
    resName: String, path: String, stickerType: String,
    createTime: Long,
    gVideoEndTime: Long, border: IntArray, it: MyView
): FxStickerEntity {
    // Start and end come from milliseconds: a createTime of 0 and a gVideoEndTime of 12000 give 0
    // s and 12 s.
    var createTimeNew = createTime
    // The size is the border span: a border of {0, 0, 200, 100} gives a 200x100 sticker.
    val stickerWidth = (border[2] - border[0]).toFloat()
    val stickerHeight = (border[3] - border[1]).toFloat()
    val insertSticker = FxStickerEntity()
    insertSticker.uuid = mMediaDB.serialUUID
    insertSticker.id = insertSticker.uuid
    insertSticker.sort = insertSticker.id
    insertSticker.path = path
    insertSticker.resId = resId
    insertSticker.resName = resName
    insertSticker.startTime = createTimeNew / 1000f
    insertSticker.endTime = gVideoEndTime / 1000f
    insertSticker.gVideoStartTime = createTimeNew
    insertSticker.gVideoEndTime = gVideoEndTime
    // The sticker is centred on the view's size, while the text in getMarkText is centred on the
    // GL view's size.
    insertSticker.stickerPosX = it.view.width / 2.0f
    insertSticker.stickerPosY = it.view.height / 2.0f
    insertSticker.stickerWidth = stickerWidth
    insertSticker.stickerHeight = stickerHeight
    insertSticker.stickerInitWidth = stickerWidth
    insertSticker.stickerInitHeight = stickerHeight
    insertSticker.stickerRotation = 0.0f
    insertSticker.stickerInitRotation = 0.0f
    insertSticker.border = border
    insertSticker.stickerModifyViewPosX = it.view.x
    insertSticker.stickerModifyViewPosY = it.view.y
    insertSticker.stickerModifyViewWidth = it.view.width.toFloat()
    insertSticker.stickerModifyViewHeight = it.view.height.toFloat()
    insertSticker.stickerType = stickerType
    // The list is replaced rather than added to, so only one mark sticker exists after each call.
    mMediaDB.mMediaCollection.markStickerList = ArrayList()
    mMediaDB.mMediaCollection.markStickerList.add(insertSticker)
    return insertSticker
}

//更新水印字幕位置
fun MediaDatabase.updateMarkTextLocation(
    findText:TextEntity,myView:MyView): TextEntity {
    // The gravity moves one corner at a time: right-low (9) to left-low (7) to left-upper (1) to
    // right-upper (3) and back to right-low. Any other value, such as a middle cell, restarts at
    // right-low.
    when (findText.subtitleInitGravity) {
        GRAVITY_LEFT_UPPER -> {
            current_mark_gravity= GRAVITY_RIGHT_UPPER
        }
        GRAVITY_LEFT_LOW -> {
            current_mark_gravity= GRAVITY_LEFT_UPPER
        }
        GRAVITY_RIGHT_LOW -> {
            current_mark_gravity= GRAVITY_LEFT_LOW
        }
        GRAVITY_RIGHT_UPPER -> {
            current_mark_gravity= GRAVITY_RIGHT_LOW

        }
        else -> {
            current_mark_gravity= GRAVITY_RIGHT_LOW
        }
    }
    // isTitleChange is false, so the new gravity also moves offset_x and offset_y whenever
    // subtitleInitIsGravity is 1.
    initMarkSubtitleStyleU3D(findText,findText.subtitleU3dId,findText.subtitleU3dPath,myView,false)
    val border = intArrayOf(0, 0, 0, 0)
    border[2] = findText.text_width
    border[3] = findText.text_height
    findText.border = border
    return findText
}

//水印更新title
fun MediaDatabase.updateMarkTextTitle(
    findText:TextEntity,title:String,myView:MyView
): TextEntity {
    findText.title=title
    // isTitleChange is true here, so the title text changes and the border is measured again.
    initSubtitleStyleU3D(findText,findText.subtitleU3dId,findText.subtitleU3dPath,myView,true)
    val border = intArrayOf(0, 0, 0, 0)
    border[2] = findText.text_width
    border[3] = findText.text_height
    findText.border = border
    findText.gVideoStartTime = (findText.startTime * 1000).toLong()
    findText.gVideoEndTime = (findText.endTime * 1000).toLong()
    return findText
}

//初始化水印字幕样式U3D
fun MediaDatabase.initMarkSubtitleStyleU3D(
    findText: TextEntity,
    subtitleU3dId: Int?,
    subtitleU3dPath: String?,
    myView: MyView,
    isTitleChange:Boolean
) {
    // With a null path nothing is styled, and the text keeps its previous gravity, size and
    // offsets.
    if (subtitleU3dPath == null) {
        return
    } else {
        var width = myView.glViewWidth
        var height = myView.glViewHeight
        findText.subtitleU3dPath = subtitleU3dPath
        val prefix = if (!subtitleU3dPath.contains("/")) {
            findText.subtitleU3dPath = subtitleU3dPath + File.separator
            subtitleU3dPath.substring(0, subtitleU3dPath.lastIndexOf("/") + 1)
        } else {
            // For a path that ends with a separator, the last character is dropped and the text is
            // cut after the final "/". For example "a/b/c/" becomes the prefix "a/b/".
            val sub = subtitleU3dPath.substring(0, subtitleU3dPath.length - 1)
            sub.substring(0, sub.lastIndexOf("/") + 1)
        }

        findText.subtitleU3dId = subtitleU3dId
        getFxSubtitleStyleU3D(findText,
            width,
            prefix
        )
        val defaultPaddingRight = appContext.resources.getDimensionPixelSize(R.dimen.mark_margin_right)
        val defaultPaddingBottom = appContext.resources.getDimensionPixelSize(R.dimen.mark_margin_bottom)
        // The gravity is saved even when positioning is skipped below, so updateMarkTextLocation
        // can read it on its next call.
        findText.subtitleIsFadeShow=0
        findText.subtitleInitGravity= current_mark_gravity
        // A title change, or any subtitleInitIsGravity value other than 1, keeps the current
        // offsets, so only a new layout is repositioned.
        if(isTitleChange || findText.subtitleInitIsGravity != 1) return
        // 位置按九宫格 1-9 编号
        when (findText.subtitleInitGravity){
            GRAVITY_LEFT_UPPER -> {//左上
                // The right margin is also used on the left and the bottom margin at the top, so
                // the corners sit the same distance from each edge.
                findText.offset_x = findText.cellWidth / 2f+defaultPaddingRight
                findText.offset_y = findText.cellHeight/ 2f+defaultPaddingBottom
            }
            4 -> {//左中
                findText.offset_x = findText.cellWidth / 2f
                findText.offset_y = height/ 2f
            }
            GRAVITY_LEFT_LOW -> {//左下
                findText.offset_x = findText.cellWidth / 2f+defaultPaddingRight
                findText.offset_y = height - findText.cellHeight / 2f-defaultPaddingBottom
            }
            GRAVITY_RIGHT_UPPER -> {//右上
                findText.offset_x= width - findText.cellWidth / 2f-defaultPaddingRight
                findText.offset_y = findText.cellHeight/ 2f+defaultPaddingBottom
            }
            6 -> {//右中
                findText.offset_x = width.toFloat()-findText.cellWidth/2f
                findText.offset_y = height.toFloat()/2f
            }
            GRAVITY_RIGHT_LOW -> {//右下
                // With width 1080, height 1920, a cell of 200x80 and margins of 20 and 30, the
                // centre is (1080-100-20, 1920-40-30) = (960, 1850).
                findText.offset_x = width - findText.cellWidth / 2f-defaultPaddingRight
                findText.offset_y = height - findText.cellHeight/ 2f-defaultPaddingBottom
            }
            2 -> {//中上
                findText.offset_x = width.toFloat()/2f
                findText.offset_y =findText.cellHeight/ 2f
            }
            5 -> {//中中
                findText.offset_x =width.toFloat()/2f
                findText.offset_y = height.toFloat()/2f
            }
            8 -> {//中下
                findText.offset_x = width.toFloat()/2f
                findText.offset_y = height.toFloat() - findText.cellHeight/ 2f
            }
        }
    }
}
