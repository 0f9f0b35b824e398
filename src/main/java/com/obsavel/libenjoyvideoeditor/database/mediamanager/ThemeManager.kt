/*
 * Builds a theme description and applies it to a MediaDatabase: clip transitions, overlay effects,
 * theme filters, image durations, appended opening and closing clips, background and EditorConfig
 * settings, and theme music. getTheme turns either a built-in preset or the theme folder's
 * config.json into an FxThemeU3DEntity. initThemeU3D spreads that entity's effects over clipList,
 * applyThemeBackgroundColor sets background_color and EditorConfig, and initThemeSound rebuilds or
 * adjusts soundList. addTheme and deleteTheme run this chain on a new thread and tell
 * ThemeCallback whether the view size changes. isTheme flags on filters, transitions and sounds
 * mark what the theme owns, so it can be replaced or removed later.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.graphics.Color
import android.text.TextUtils

import com.obsavel.tapslide.R
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectTextEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.BitMapUtils
import com.obsavel.libenjoyvideoeditor.util.DeviceUtil
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.appContext

import hl.productor.aveditor.MediaSourceInfo

import app.common.DeviceUtil2
import device.info.ScreenInfo

import java.io.File
import java.util.ArrayList

import org.json.JSONObject

import render.EditorConfig
import render.MediaType

import filters.EffectConfig

/**
 *
 * @param themeId 主题风格id
 * @param themeFilePath 主题文件路径
 */
fun MediaDatabase.addTheme(themeId: Int, themeFilePath: String, w: Int, h: Int, themeCallback: ThemeCallback) {
    // The whole sequence runs on a newly started thread, so clipList, soundList and
    // fxThemeU3DEntity change off the caller's thread, and themeCallback is invoked from that
    // thread. When getTheme returns null, the thread ends without calling themeCallback.
    Thread(Runnable {
        val themeU3DEntity = getTheme(themeId, themeFilePath, w, h)
        if (themeU3DEntity == null) {
            return@Runnable
        }
        // false means theme clip durations are not applied here; image clips that still hold a
        // saved durationTmp get it restored instead. Clips and appended clips are settled first
        // because initThemeSound, called below, takes getTotalDuration(true) as the music end
        // time.
        initThemeU3D(themeU3DEntity, false)

        applyThemeBackgroundColor(themeU3DEntity)
        // The entity is stored only after clips and background are set up, and before
        // initThemeSound reads its musicConfig and u3dThemePath.
        this.fxThemeU3DEntity = themeU3DEntity

        initThemeSound(themeU3DEntity)

        // Elements 1 and 2 of the returned array are compared with w and h. isUpdateSize is true
        // when either differs. For example, w 1080 and h 1920 against returned values 1080 and
        // 1080 gives true.
        val _projectWH = calculateGlViewSizeDynamic(w, h, ScreenInfo.getScreenWidth(appContext))
        val isUpdateSize: Boolean
        if (w == _projectWH[1] && h == _projectWH[2]) {
            isUpdateSize = false
        } else {
            isUpdateSize = true
        }
        //设置返回结果数据
        themeCallback.onSuccess(isUpdateSize)
    }).start()
}


/**
 *
 * @param themeId
 * @param themeFilePath
 */
fun MediaDatabase.applyTheme(themeId: Int, themeFilePath: String) {
    var themeU3DEntity: FxThemeU3DEntity? = null
    // Synchronous form of addTheme without the size check. The 0, 0 size matters only for preset
    // id 1, where w == h selects moveType 1.
    themeU3DEntity = getTheme(themeId, themeFilePath, 0, 0)
    if (themeU3DEntity == null) {
        return
    }
    initThemeU3D(themeU3DEntity, false)
    applyThemeBackgroundColor(themeU3DEntity) //应用主题视频背景色
    this.fxThemeU3DEntity = themeU3DEntity
    // Runs after fxThemeU3DEntity is assigned, in the same order as addTheme, so the music end
    // time reflects the clip list just built.
    initThemeSound(themeU3DEntity)
}

/**
 * 删除主题化风格
 */
fun MediaDatabase.deleteTheme(w: Int, h: Int, themeCallback: ThemeCallback) {
    // Removes theme state on a new thread. Theme filters are reset, image durations are restored,
    // and overlays and transitions are cleared. Appended clips are removed, the background is
    // reset and theme music is dropped, then the callback reports the size change as addTheme
    // does.
    Thread(Runnable {
        val dataList: ArrayList<MediaClip>
        dataList = clipList
        for (mc in dataList) {
            val fxTransEntityNew = mc.fxTransEntityNew
            if (fxTransEntityNew != null && fxTransEntityNew.isTheme) {
                mc.fxTransEntityNew = FxTransEntityNew()
            }
            val fxFilterEntity1 = mc.fxFilterEntity
            // Only a filter flagged isTheme is replaced, so a filter the user picked survives
            // theme removal.
            if (fxFilterEntity1.isTheme) {
                mc.fxFilterEntity = FxFilterEntity()
            }

            val mediaClipTypeImage = mc.mediaClipType

            val durationImage: Long
            if (mediaClipTypeImage === MediaType.Image) {
                // durationTmp holds the duration an image had before initThemeU3D replaced it with
                // a theme duration. A positive value is put back and zeroed, so a second restore
                // does nothing. Example: duration 2400 with durationTmp 3000 becomes 3000, and
                // durationTmp becomes 0.
                durationImage = mc.durationTmp
                if (durationImage > 0) {
                    mc.duration = durationImage
                    mc.durationTmp = 0

                }
            }

            // Each clip loses its overlay and its transition here, whatever its isTheme flag.
            mc.u3dEffectEntityPinP = null
            mc.fxTransEntityNew = null
        }
        //移除所有片头和片尾字幕片段
        if (dataList.size > 0) {
            // At most one appended clip is removed from each end: the last entry first, then the
            // first. Removing the tail first keeps index 0 valid. A list holding one appended clip
            // is emptied by the first check, and the size test then skips the second.
            if (dataList[dataList.size - 1].isAppendClip) {
                dataList.removeAt(dataList.size - 1)
            }
            if (dataList.size > 0) {
                if (dataList[0].isAppendClip) {
                    dataList.removeAt(0)
                }
            }
        }

        //应用主题视频背景色
        applyThemeBackgroundColor(null)
        this.fxThemeU3DEntity = null
        // With a null theme, initThemeSound clears a single theme sound. It stretches a single
        // non-camera sound to the media length, or otherwise calls addCameraClipAudio.
        initThemeSound(null)
        val _projectWH = calculateGlViewSizeDynamic(w, h, ScreenInfo.getScreenWidth(appContext))
        val isUpdateSize: Boolean
        if (w == _projectWH[1] && h == _projectWH[2]) {
            isUpdateSize = false
        } else {
            isUpdateSize = true
        }
        //设置返回结果数据
        themeCallback.onSuccess(isUpdateSize)
    }).start()
}

/**
 * Performs the same clip cleanup as deleteTheme, but synchronously and without a callback. It
 * leaves background_color, EditorConfig and soundList as they are and only drops fxThemeU3DEntity.
 */
fun MediaDatabase.clearTheme() {
    val dataList: ArrayList<MediaClip>
    dataList = clipList
    for (mc in dataList) {
        val fxTransEntityNew = mc.fxTransEntityNew
        if (fxTransEntityNew != null && fxTransEntityNew.isTheme) {
            mc.fxTransEntityNew = FxTransEntityNew()
        }
        val fxFilterEntity1 = mc.fxFilterEntity
        if (fxFilterEntity1.isTheme) {
            mc.fxFilterEntity = FxFilterEntity()
        }

        val mediaClipTypeImage = mc.mediaClipType

        val durationImage: Long
        if (mediaClipTypeImage === MediaType.Image) {
            durationImage = mc.durationTmp
            if (durationImage > 0) {
                mc.duration = durationImage
                mc.durationTmp = 0

            }
        }

        mc.u3dEffectEntityPinP = null
        mc.fxTransEntityNew = null
    }
    //移除所有片头和片尾字幕片段
    if (dataList.size > 0) {
        if (dataList[dataList.size - 1].isAppendClip) {
            dataList.removeAt(dataList.size - 1)
        }
        if (dataList.size > 0) {
            if (dataList[0].isAppendClip) {
                dataList.removeAt(0)
            }
        }
    }
    this.fxThemeU3DEntity = null
}

/**
 * 风格配置
 */
fun MediaDatabase.getTheme(fxThemeId: Int, themeFilePath: String, w: Int, h: Int): FxThemeU3DEntity? {
    // Id 1 is a built-in preset that needs no config file. moveType is 1 for a square size and 2
    // otherwise. It has a single type 2 transition effect of 1 second with an empty path. Image
    // durations are 2.4 s for the first image and 1.4 s for later ones.
    if (fxThemeId == 1) {
        val fxThemeU3DEntity = FxThemeU3DEntity()
        if (w == h) {
            fxThemeU3DEntity.moveType = 1
        } else {
            fxThemeU3DEntity.moveType = 2
        }
        fxThemeU3DEntity.fxThemeId = fxThemeId
        fxThemeU3DEntity.u3dThemePath = ""
        fxThemeU3DEntity.isTransRand = 0
        fxThemeU3DEntity.backgroundColor = 3

        // initThemeSound only builds a track from a value wrapped in braces, so a bare file name
        // like this one yields no theme track there.
        fxThemeU3DEntity.musicConfig = "music_romantic_moonlight.aac"
        fxThemeU3DEntity.clipDuration = floatArrayOf(2.4f, 1.4f)
        fxThemeU3DEntity.clipStartFlag = false
        fxThemeU3DEntity.clipEndFlag = false
        val u3dEffectEntity = FxThemeU3DEffectEntity()
        u3dEffectEntity.type = 2
        u3dEffectEntity.duration = 1f
        u3dEffectEntity.u3dEffectId = fxThemeId
        u3dEffectEntity.u3dEffectPath = ""
        fxThemeU3DEntity.u3dThemeEffectArr.add(u3dEffectEntity)
        return fxThemeU3DEntity
    } else {
        // Any JSONException is caught at the end, and the function then returns null; missing
        // effectList, type, duration, start_time, end_time or path in any effect, or malformed
        // JSON, each cause one. Then no partial entity reaches the caller.
        try {
            val fxThemeU3DEntity = FxThemeU3DEntity()
            fxThemeU3DEntity.fxThemeId = fxThemeId
            fxThemeU3DEntity.clipStartFlag = false
            fxThemeU3DEntity.clipEndFlag = false
            val path = themeFilePath + File.separator + "config.json"
            // When FileUtil.read yields null, the function returns null instead of parsing.
            val json: String? = FileUtil.read(path)

            if (json == null) {
                return null
            }
            val result = JSONObject(json)
            val arrays = result.getJSONArray("effectList")
            val len = arrays.length()
            // The do-while walks i from 0 to len - 1. The len > 0 guard keeps an empty effectList
            // from reading index 0.
            if (len > 0) {
                var i = 0
                do {
                    val o = arrays.getJSONObject(i)
                    val u3dEffectEntity = FxThemeU3DEffectEntity()

                    u3dEffectEntity.type = o.getInt("type")
                    val effectConfig = EffectConfig()
                    u3dEffectEntity.playControl = effectConfig
                    // play_mode defaults to 0 when absent. The same duration feeds both the
                    // effect's own length and its playback length.
                    effectConfig.play_mode = if (o.has("play_mode")) o.getInt("play_mode") else 0
                    //解析特效内部的时间
                    u3dEffectEntity.playControl?.effectSelfDuration = o.getInt("duration").toFloat() / 1000
                    //设置特效的播放时间
                    u3dEffectEntity.duration = o.getInt("duration").toFloat() / 1000
                    // start_time and end_time are whole milliseconds in the config and stored as
                    // seconds, like duration above. For example, 2500 becomes 2.5f.
                    u3dEffectEntity.gVideoStartTime = o.getInt("start_time").toFloat() / 1000
                    u3dEffectEntity.gVideoEndTime = o.getInt("end_time").toFloat() / 1000
                    //特效id
                    u3dEffectEntity.u3dEffectId = fxThemeId
                    //特效路径
                    val effectPath = o.getString("path")
                    // A relative path is joined to the theme folder: folder /x/themes/t1 with path
                    // fx/a becomes /x/themes/t1/fx/a. A leading slash points into a sibling theme
                    // folder. themeFilePath is cut after its last slash and the slash is dropped
                    // from the path, so /t2/fx/a becomes /x/themes/t2/fx/a.
                    if (!effectPath.startsWith("/")) {

                        u3dEffectEntity.u3dEffectPath = themeFilePath + File.separator + effectPath
                    } else {//判断/打头
                        //以/打头的为其他主题文件夹，需要处理
                        //获取上级目录，获取主题各类型目录
                        val fxTheme = themeFilePath.substring(0, themeFilePath.lastIndexOf("/") + 1)
                        u3dEffectEntity.u3dEffectPath = fxTheme + effectPath.substring(1)
                    }
                    //获取文字宽高比
                    if (o.has("text_wh_ratio")) {
                        // text_color is read only for effects that carry text_wh_ratio. A string
                        // Color.parseColor rejects is logged, and the earlier textColor stays.
                        if (o.has("text_color")) {
                            //容错处理
                            try {
                                u3dEffectEntity.textColor = Color.parseColor(o.getString("text_color"))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        // A positive textWhRatio later makes initThemeU3D render the title bitmap
                        // for opening and closing effects.
                        u3dEffectEntity.textWhRatio = o.getDouble("text_wh_ratio").toFloat()
                    }
                    if (o.has("is_append_clip")) {
                        val is_append_clip: Boolean
                        // is_append_clip values 1 and 3 both mark an appended clip. Value 3 also
                        // sets isVideo, which makes initThemeU3D insert it through
                        // addClipAppendForVideoHeader. Other values such as 0 or 2 leave
                        // isAppendClip false.
                        is_append_clip = o.getInt("is_append_clip") == 1 || o.getInt("is_append_clip") == 3
                        u3dEffectEntity.isAppendClip = is_append_clip
                        if (o.getInt("is_append_clip") == 3) {
                            u3dEffectEntity.isVideo = true
                        }
                    }

                    if (o.has("is_water")) {
                        u3dEffectEntity.isWater = o.getInt("is_water") == 1
                    }

                    // Type 3 (opening) and type 4 (closing) set the flags that
                    // initThemeU3DClipTitle requires before it re-inserts those clips. Both flags
                    // start false above.
                    if (u3dEffectEntity.type == 3) {
                        fxThemeU3DEntity.clipStartFlag = true
                    }
                    if (u3dEffectEntity.type == 4) {
                        fxThemeU3DEntity.clipEndFlag = true
                    }
                    // A type 6 text watermark may carry textPicList; each entry becomes one
                    // FxThemeU3DEffectTextEntity in effectTextList.
                    if (u3dEffectEntity.type == 6) {
                        //解析textPicList
                        if (o.has("textPicList")) {
                            //文字片头水印设置
                            val textPicListArray = o.getJSONArray("textPicList")
                            val textPicListArrayLen = textPicListArray.length()
                            if (textPicListArrayLen > 0) {
                                var j = 0
                                do {
                                    val p = textPicListArray.getJSONObject(j)
                                    val effectTextEntity = FxThemeU3DEffectTextEntity()
                                    // Missing layout keys fall back to alignment 2 and width,
                                    // height and scale of 1.
                                    if (p.has("text_align")) {
                                        effectTextEntity.textAlign = p.getInt("text_align")
                                    } else {
                                        effectTextEntity.textAlign = 2
                                    }
                                    if (o.has("text_color")) {
                                        //容错处理
                                        try {
                                            u3dEffectEntity.textColor = Color.parseColor(p.getString("text_color"))
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                    }
                                    if (p.has("text_width")) {
                                        effectTextEntity.textWidth = p.getDouble("text_width").toFloat()
                                    } else {
                                        effectTextEntity.textWidth = 1f
                                    }
                                    if (p.has("text_height")) {
                                        effectTextEntity.textHeight = p.getDouble("text_height").toFloat()
                                    } else {
                                        effectTextEntity.textHeight = 1f
                                    }
                                    if (p.has("text_scale")) {
                                        effectTextEntity.textScale = p.getDouble("text_scale").toFloat()
                                    } else {
                                        effectTextEntity.textScale = 1f
                                    }
                                    //如果语言为zh-CN获取中文配置
                                    if (DeviceUtil2.getLanguage().equals("zh-CN", ignoreCase = true)) {
                                        if (p.has("text_content_zh")) {
                                            effectTextEntity.textTitle = p.getString("text_content_zh")
                                        }
                                    }
                                    // The Chinese text is used only when the language is zh-CN and
                                    // text_content_zh exists. Otherwise, while the title is still
                                    // empty, text_content_en fills it. A zh-CN device whose entry
                                    // has only English text therefore shows English.
                                    if (effectTextEntity.textTitle.length == 0) {
                                        if (p.has("text_content_en")) {
                                            effectTextEntity.textTitle = p.getString("text_content_en")
                                        }
                                    }
                                    // effectTextList is created lazily, on the first text entry of
                                    // this effect.
                                    if (u3dEffectEntity.effectTextList == null) {
                                        u3dEffectEntity.effectTextList = ArrayList()
                                    }
                                    u3dEffectEntity.effectTextList!!.add(effectTextEntity)
                                    if (j + 1 < textPicListArrayLen) {
                                        j = j + 1
                                    } else {
                                        break
                                    }
                                } while (true)
                            }
                        }
                    }
                    fxThemeU3DEntity.u3dThemeEffectArr.add(u3dEffectEntity)
                    if (i + 1 < len) {
                        i = i + 1
                    } else {
                        break
                    }
                } while (true)
            }
            // An absent musicConfig becomes an empty string, which makes initThemeSound skip theme
            // music.
            fxThemeU3DEntity.musicConfig = if (result.has("musicConfig")) result.getString("musicConfig") else ""

            fxThemeU3DEntity.isTransRand = if (result.has("isTransRand")) result.getInt("isTransRand") else 0

            // backgroundColor, moveType and filterId keep the entity's own defaults when their
            // keys are missing.
            fxThemeU3DEntity.backgroundColor = if (result.has("backgroundColor")) result.getInt("backgroundColor") else fxThemeU3DEntity.backgroundColor

            fxThemeU3DEntity.moveType = if (result.has("moveType")) result.getInt("moveType") else fxThemeU3DEntity.moveType

            fxThemeU3DEntity.filterId = if (result.has("filterId")) result.getInt("filterId") else fxThemeU3DEntity.filterId

            if (result.has("clip_duration")) {
                try {
                    val clip_durationArr = result.getJSONArray("clip_duration")
                    // clip_duration holds two millisecond values, one for the first image and one
                    // for each later image. For example, [3000, 2000] gives 3.0f and 2.0f. A
                    // shorter array or a bad entry is logged, and the earlier clipDuration is kept
                    // because the assignment never happens.
                    fxThemeU3DEntity.clipDuration = floatArrayOf(clip_durationArr.getInt(0).toFloat() / 1000, clip_durationArr.getInt(1).toFloat() / 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            if (result.has("supportSizes")) {
                try {
                    val supportSizeArr = result.getJSONArray("supportSizes")
                    // The array is sized before it is filled. If an entry fails to parse, the
                    // positions from that entry on stay 0.
                    fxThemeU3DEntity.supportSize = IntArray(supportSizeArr.length())
                    val supportSizeArrLen = supportSizeArr.length()
                    if (supportSizeArrLen > 0) {
                        var j = 0
                        do {
                            fxThemeU3DEntity.supportSize!![j] = supportSizeArr.getInt(j)
                            if (j + 1 < supportSizeArrLen) {
                                j = j + 1
                            } else {
                                break
                            }
                        } while (true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // The trailing separator lets initThemeSound append the music file's relative path
            // directly.
            fxThemeU3DEntity.u3dThemePath = themeFilePath + File.separator
            return fxThemeU3DEntity
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    // Reached only for ids other than 1 whose parsing threw.
    return null
}

/**
 * Removes appended clips from the ends, then sorts the theme's effects by type. Type 2 is
 * transition, 3 opening, 4 closing, 5 overlay and 6 text watermark; only the first type 6 is kept,
 * and a later opening or closing effect replaces an earlier one. Without a watermark, it sets
 * durations, filters, overlays and transitions on each clip. Last, it re-inserts opening and
 * closing clips.
 */
fun MediaDatabase.initThemeU3D(themeU3DEntity: FxThemeU3DEntity, is_original_image_duration: Boolean) {
    // dataList is clipList itself, so the removals and the later addClipAppend insertions change
    // the same list.
    val dataList = clipList
    //移除所有片头和片尾字幕片段
    if (dataList.size > 0) {
        if (dataList[dataList.size - 1].isAppendClip) {
            dataList.removeAt(dataList.size - 1)
        }
        if (dataList.size > 0) {
            if (dataList[0].isAppendClip) {
                dataList.removeAt(0)
            }
        }
    }
    var i: Int
    val u3dEffectEntityTran = ArrayList<FxThemeU3DEffectEntity>()
    val u3dEffectEntityPinP = ArrayList<FxThemeU3DEffectEntity>()
    var u3dEffectEntityTextPic: FxThemeU3DEffectEntity? = null
    var u3dEffectEntityTitleStart: FxThemeU3DEffectEntity? = null
    var u3dEffectEntityTitleEnd: FxThemeU3DEffectEntity? = null
    i = 0
    val themeEffects = themeU3DEntity.u3dThemeEffectArr
    val themeEffectCount = themeEffects.size
    while (i < themeEffectCount) {
        val td = themeEffects[i]
        if (td.type == 2) {
            //转场
            u3dEffectEntityTran.add(td)
        } else if (td.type == 3) {
            //片头
            u3dEffectEntityTitleStart = td
        } else if (td.type == 4) {
            //片尾
            u3dEffectEntityTitleEnd = td
        } else if (td.type == 5) {
            //挂画
            u3dEffectEntityPinP.add(td)
        } else if (td.type == 6) {
            //文字水印
            if (u3dEffectEntityTextPic == null) {
                u3dEffectEntityTextPic = td
            }
        }
        i++
    }
    val ufTranCount: Int
    ufTranCount = u3dEffectEntityTran.size
    val ufpinpCount: Int
    ufpinpCount = u3dEffectEntityPinP.size
    //没有文字水印时才设置片段的转场、挂画和滤镜
    val mediaClipCount: Int
    // A theme with a type 6 effect skips all per-clip work. Clips then keep their transitions,
    // overlays, filters and durations, and only the opening and closing handling below runs.
    if (u3dEffectEntityTextPic == null) {
        // With neither transitions nor overlays, the last else branch gives each clip a default
        // theme transition and clears its overlay.
        if (ufTranCount > 0 || ufpinpCount > 0) {
            if (themeU3DEntity.isTransRand == 0) {
                // mediaClipCount is the last index, not the count. For an empty list it is -1 and
                // the loop is skipped; otherwise k runs from 0 to it inclusive.
                mediaClipCount = dataList.size - 1
                if (mediaClipCount >= 0) {
                    var k = 0
                    var k_trans = 0
                    var k_pip = 0
                    do {
                        val mediaClip = dataList[k]
                        // When the project was opened with isOpenFromVcp set, durations are left
                        // untouched in this ordered branch.
                        if (!isOpenFromVcp) {
                            var clipDuration: FloatArray? = null
                            val mediaClipType = mediaClip.mediaClipType
                            if (mediaClipType === MediaType.Image) {
                                // Theme durations apply only to images, only when the caller asks
                                // for them, and only while isUpDurtion is false.
                                if (is_original_image_duration && !isUpDurtion) {
                                    clipDuration = themeU3DEntity.clipDuration
                                }
                            }
                            //判断是否启用配置的图片分区时间
                            //设置配置的片头时间
                            if (clipDuration != null && clipDuration.size > 1) {
                                //设置第一个图片或者设置非第一个图片
                                if (k == 0 && clipDuration[0] > 0) {
                                    // The current duration is saved to durationTmp before being
                                    // replaced, which lets deleteTheme, clearTheme and the
                                    // branches below restore it. With clipDuration [2.4, 1.4], the
                                    // first image becomes 2400 and later images 1400, in
                                    // milliseconds.
                                    mediaClip.durationTmp = mediaClip.duration
                                    mediaClip.duration = (clipDuration[0] * 1000).toLong()
                                } else if (k > 0 && clipDuration[1] > 0) {
                                    mediaClip.durationTmp = mediaClip.duration
                                    mediaClip.duration = (clipDuration[1] * 1000).toLong()
                                } else {
                                    val durationImage: Long
                                    // A non-positive entry for this position means no theme
                                    // duration, so a saved duration is restored instead.
                                    durationImage = mediaClip.durationTmp
                                    if (durationImage > 0) {
                                        mediaClip.duration = durationImage
                                        mediaClip.durationTmp = 0

                                    }
                                }
                            } else {
                                val mediaClipTypeImage = mediaClip.mediaClipType

                                val durationImage: Long
                                if (mediaClipTypeImage === MediaType.Image) {
                                    durationImage = mediaClip.durationTmp
                                    if (durationImage > 0) {
                                        mediaClip.duration = durationImage
                                        mediaClip.durationTmp = 0

                                    }
                                }
                            }
                        }
                        //设置当前方案配置的滤镜
                        val fxFilterEntity = mediaClip.fxFilterEntity
                        // A theme filter is installed when the theme's filterId is positive and
                        // the clip has no filter, a filterId of 0 or less, or an earlier theme
                        // filter. A user filter with a positive id is kept. When the theme has no
                        // filter, an earlier theme filter is swapped for an empty FxFilterEntity.
                        if (themeU3DEntity.filterId > 0 && ((fxFilterEntity?.filterId ?: 0) <= 0 || fxFilterEntity == null || fxFilterEntity.isTheme)) {
                            val fxFilterEntityTmp = FxFilterEntity()
                            fxFilterEntityTmp.isTheme = true
                            fxFilterEntityTmp.filterId = themeU3DEntity.filterId
                            fxFilterEntityTmp.startTime = 0f
                            fxFilterEntityTmp.endTime = 10000000000.0f
                            mediaClip.fxFilterEntity = fxFilterEntityTmp
                        } else if (fxFilterEntity != null && fxFilterEntity.isTheme) {
                            mediaClip.fxFilterEntity = FxFilterEntity()
                        }
                        if (ufpinpCount > 0) {
                            // Overlays cycle by modulo: with 3 overlay effects, clips 0 to 4 get
                            // entries 0, 1, 2, 0, 1. With none, the overlay is cleared.
                            mediaClip.u3dEffectEntityPinP = u3dEffectEntityPinP[k_pip++ % ufpinpCount]
                        } else {
                            mediaClip.u3dEffectEntityPinP = null
                        }

                        // Clip 0 gets no transition here and keeps whatever fxTransEntityNew it
                        // has. The transition counter starts at clip 1, so with 2 transition
                        // effects, clips 1, 2 and 3 get entries 0, 1, 0.
                        if (k != 0) {
                            //转场处理
                            var u3dEffectEntitiTran: FxThemeU3DEffectEntity? = null
                            if (ufTranCount > 0) {
                                u3dEffectEntitiTran = u3dEffectEntityTran[k_trans++ % ufTranCount]
                            }
                            val fxTransEntityNew = FxTransEntityNew()
                            // Preset id 1 uses transId 2010 with effectMode 0. Other themes set
                            // index and transId to -1 with effectMode 1 and rely on effectPath.
                            if (themeU3DEntity.fxThemeId == 1) {
                                fxTransEntityNew.effectMode = 0
                                fxTransEntityNew.transId = 2010
                            } else {
                                fxTransEntityNew.index = -1
                                fxTransEntityNew.transId = -1
                                fxTransEntityNew.effectMode = 1
                            }
                            fxTransEntityNew.isTheme = true
                            if (u3dEffectEntitiTran != null) {
                                fxTransEntityNew.effectPath = u3dEffectEntitiTran.u3dEffectPath
                                // A non-positive effect duration leaves the duration that
                                // FxTransEntityNew starts with.
                                if (u3dEffectEntitiTran.duration > 0) {
                                    fxTransEntityNew.duration = u3dEffectEntitiTran.duration
                                }
                                mediaClip.fxTransEntityNew = fxTransEntityNew
                            } else {
                                // When the theme has overlays but no transitions, each clip after
                                // the first ends up with no transition.
                                mediaClip.fxTransEntityNew = null
                            }
                        }
                        if (k + 1 <= mediaClipCount) {
                            k = k + 1
                        } else {
                            break
                        }
                    } while (true)
                }
            } else {
                // Random branch: EnFxManager.getALLValuesThemeTrans yields one value per clip
                // index. Values are used minus one as list indexes, so they are read as 1-based
                // effect numbers.
                val mediaClipSize = dataList.size
                //随机分配转场和挂画
                val u3dEffectTranArr: IntArray
                u3dEffectTranArr = EnFxManager.getALLValuesThemeTrans(mediaClipSize, ufTranCount)
                val u3dEffectPIPArr: IntArray
                u3dEffectPIPArr = EnFxManager.getALLValuesThemeTrans(mediaClipSize, ufpinpCount)

                if (mediaClipSize > 0) {
                    var p = 0
                    do {
                        val mediaClip = dataList[p]
                        // Unlike the ordered branch, this branch does not check isOpenFromVcp, so
                        // image durations are handled for each clip.
                        var clipDuration: FloatArray? = null
                        val mediaClipType = mediaClip.mediaClipType
                        if (mediaClipType === MediaType.Image) {
                            if (is_original_image_duration && !isUpDurtion) {
                                clipDuration = themeU3DEntity.clipDuration
                            }
                        }
                        //判断是否启用配置的图片分区时间
                        //设置配置的片头时间
                        if (clipDuration != null && clipDuration.size > 1) {
                            //设置第一个图片或者设置非第一个图片
                            if (p == 0 && clipDuration[0] > 0) {
                                mediaClip.durationTmp = mediaClip.duration
                                mediaClip.duration = (clipDuration[0] * 1000).toLong()
                            } else if (p > 0 && clipDuration[1] > 0) {
                                mediaClip.durationTmp = mediaClip.duration
                                mediaClip.duration = (clipDuration[1] * 1000).toLong()
                            } else {
                                val durationImage: Long
                                durationImage = mediaClip.durationTmp
                                if (durationImage > 0) {
                                    mediaClip.duration = durationImage
                                    mediaClip.durationTmp = 0

                                }
                            }
                        } else {
                            val mediaClipTypeImage = mediaClip.mediaClipType

                            val durationImage: Long
                            if (mediaClipTypeImage === MediaType.Image) {
                                durationImage = mediaClip.durationTmp
                                if (durationImage > 0) {
                                    mediaClip.duration = durationImage
                                    mediaClip.durationTmp = 0

                                }
                            }
                        }
                        //设置当前方案配置的滤镜
                        val fxFilterEntity = mediaClip.fxFilterEntity
                        if (themeU3DEntity.filterId > 0 && ((fxFilterEntity?.filterId ?: 0) <= 0 || fxFilterEntity == null || fxFilterEntity.isTheme)) {
                            val fxFilterEntityTmp = FxFilterEntity()
                            fxFilterEntityTmp.isTheme = true
                            fxFilterEntityTmp.filterId = themeU3DEntity.filterId
                            fxFilterEntityTmp.startTime = 0f
                            fxFilterEntityTmp.endTime = 10000000000.0f
                            mediaClip.fxFilterEntity = fxFilterEntityTmp
                        } else if (fxFilterEntity != null && fxFilterEntity.isTheme) {
                            mediaClip.fxFilterEntity = FxFilterEntity()
                        }
                        //挂画
                        if (ufpinpCount > 0) {
                            val index_u3d_2 = u3dEffectPIPArr[p]
                            // The overlay for clip p is the randomly assigned entry; a value of 1
                            // selects the first overlay effect.
                            mediaClip.u3dEffectEntityPinP = u3dEffectEntityPinP[index_u3d_2 - 1]
                        } else {
                            mediaClip.u3dEffectEntityPinP = null
                        }

                        var u3dTransEntity: FxTransEntityNew? = null
                        // As in the ordered branch, clip 0 keeps its existing transition.
                        if (p != 0) {
                            //转场处理
                            var u3dEffectEntitiTran: FxThemeU3DEffectEntity? = null
                            var index_u3d_tmp = 0
                            if (ufTranCount > 0) {
                                index_u3d_tmp = u3dEffectTranArr[p]
                                // index_u3d_tmp is read from the random array only when
                                // transitions exist; otherwise u3dEffectEntitiTran stays null and
                                // the transition is cleared.
                                u3dEffectEntitiTran = u3dEffectEntityTran[index_u3d_tmp - 1]

                            }
                            u3dTransEntity = FxTransEntityNew()
                            u3dTransEntity.isTheme = true
                            if (themeU3DEntity.fxThemeId == 1) {
                                u3dTransEntity.effectMode = 0
                                u3dTransEntity.transId = 2010
                            } else {
                                u3dTransEntity.index = -1
                                u3dTransEntity.transId = -1
                                u3dTransEntity.effectMode = 1
                            }
                            if (u3dEffectEntitiTran != null) {
                                u3dTransEntity.effectPath = u3dEffectEntitiTran.u3dEffectPath
                                if (u3dEffectEntitiTran.duration > 0) {
                                    u3dTransEntity.duration = u3dEffectEntitiTran.duration
                                }
                                mediaClip.fxTransEntityNew = u3dTransEntity
                            } else {
                                mediaClip.fxTransEntityNew = null
                            }
                        }
                        if (p + 1 < mediaClipSize) {
                            p = p + 1
                        } else {
                            break
                        }
                    } while (true)
                }
            }
        } else {
            // Every clip, clip 0 included, gets a fresh default theme transition and loses its
            // overlay. Filters and durations are not touched in this branch.
            val mediaClipCountRandThemeTransTmp = dataList.size
            //所有转场都使用默认的转场
            if (mediaClipCountRandThemeTransTmp > 0) {
                var p = 0
                do {
                    val mediaClip = dataList[p]
                    val fxTransEntityNew = FxTransEntityNew()
                    fxTransEntityNew.isTheme = true
                    fxTransEntityNew.effectMode = 0
                    fxTransEntityNew.transId = 2010
                    mediaClip.u3dEffectEntityPinP = null
                    mediaClip.fxTransEntityNew = fxTransEntityNew
                    if (p + 1 < mediaClipCountRandThemeTransTmp) {
                        p = p + 1
                    } else {
                        break
                    }
                } while (true)
            }

        }
    }


    // Opening and closing clips are handled even when a text watermark suppressed the per-clip
    // work. With a positive textWhRatio, the title is themeTitle when set, otherwise a string
    // resource, and BitMapUtils.getThemeClipBitMap renders it from the theme folder.
    if (u3dEffectEntityTitleStart != null) {
        //判断当前项目是否需要添加片头片尾数据
        if (u3dEffectEntityTitleStart.textWhRatio > 0) {
            //文字水印设置
            val customInfo = themeTitle
            if (customInfo == null) {
                u3dEffectEntityTitleStart.textTitle = appContext.getString(R.string.theme_clip_start_default_text)
            } else {
                u3dEffectEntityTitleStart.textTitle = customInfo
            }
            BitMapUtils.getThemeClipBitMap(themeU3DEntity.u3dThemePath, u3dEffectEntityTitleStart)
        }
        // The opening clip goes to index 0, with its seconds turned into milliseconds: 2.5 becomes
        // 2500.
        if (u3dEffectEntityTitleStart.isAppendClip) {
            if (u3dEffectEntityTitleStart.isVideo) {
                addClipAppendForVideoHeader(0, (u3dEffectEntityTitleStart.duration * 1000).toInt(), u3dEffectEntityTitleStart.u3dEffectPath, u3dEffectEntityTitleStart.textTitle)
            } else {
                addClipAppend(0, (u3dEffectEntityTitleStart.duration * 1000).toInt())
            }

        }
    }
    if (u3dEffectEntityTitleEnd != null) {
        //判断当前项目是否需要添加片头片尾数据
        if (u3dEffectEntityTitleEnd.textWhRatio > 0) {
            //文字水印设置
            val customInfo = themeTail
            // For the closing clip, themeTail is used when set, otherwise the closing-text string
            // resource.
            if (customInfo == null) {
                u3dEffectEntityTitleEnd.textTitle = appContext.getString(R.string.theme_clip_end_default_text)
            } else {
                u3dEffectEntityTitleEnd.textTitle = customInfo
            }
            BitMapUtils.getThemeClipBitMap(themeU3DEntity.u3dThemePath, u3dEffectEntityTitleEnd)
        }
        //添加片尾片段
        if (u3dEffectEntityTitleEnd.isAppendClip) {
            if (u3dEffectEntityTitleEnd.isVideo) {
                // dataList is clipList, so its size already counts an opening clip added above,
                // and the closing clip lands at the very end.
                addClipAppendForVideoHeader(dataList.size, (u3dEffectEntityTitleEnd.duration * 1000).toInt(), u3dEffectEntityTitleEnd.u3dEffectPath, u3dEffectEntityTitleEnd.textTitle)
            } else {
                addClipAppend(dataList.size, (u3dEffectEntityTitleEnd.duration * 1000).toInt())
            }

        }
    }
}

/**
 * 重新设置主题风格时
 */
fun MediaDatabase.initThemeU3DClipTitle(themeU3DEntity: FxThemeU3DEntity?, is_original_image_duration: Boolean) {
    // Re-inserts only the opening and closing clips and leaves per-clip effects alone. Unlike
    // initThemeU3D, it needs clipStartFlag or clipEndFlag. It renders the title bitmap only when
    // is_original_image_duration is false, and it keeps the title already on the effect instead of
    // reading themeTitle or themeTail.
    if (themeU3DEntity == null || themeU3DEntity.u3dThemeEffectArr == null) {
        return
    }
    val dataList: ArrayList<MediaClip> = clipList
    //移除所有片头和片尾字幕片段
    if (dataList.isEmpty()) {
        // An empty clip list returns before anything is removed or added, so no appended clip is
        // put into an empty project.
        return
    }
    val lastClip: MediaClip = dataList[dataList.size - 1]
    if (lastClip.isAppendClip) {
        dataList.removeAt(dataList.size - 1)
    }
    if (dataList.size > 0) {
        val firstClip = dataList[0]
        if (firstClip.isAppendClip) {
            dataList.removeAt(0)
        }
    }
    var i: Int
    var u3dEffectEntityTitleStart: FxThemeU3DEffectEntity? = null
    var u3dEffectEntityTitleEnd: FxThemeU3DEffectEntity? = null
    i = 0
    val themeEffects = themeU3DEntity.u3dThemeEffectArr
    val themeEffectCount = themeEffects.size
    while (i < themeEffectCount) {
        val td = themeEffects[i]
        if (td.type == 3) {
            //片头
            u3dEffectEntityTitleStart = td
        } else if (td.type == 4) {
            //片尾
            u3dEffectEntityTitleEnd = td
        }
        // Scanning stops as soon as both an opening and a closing effect have been found.
        if (u3dEffectEntityTitleStart != null && u3dEffectEntityTitleEnd != null) {
            break
        }
        i++
    }
    // clipStartFlag is set by getTheme when a type 3 effect exists. Preset id 1 leaves it false,
    // so it gets no opening clip here.
    if (themeU3DEntity.clipStartFlag) {
        //片头
        if (u3dEffectEntityTitleStart != null) {
            if (!is_original_image_duration) {
                if (u3dEffectEntityTitleStart.textWhRatio > 0) {
                    BitMapUtils.getThemeClipBitMap(themeU3DEntity.u3dThemePath, u3dEffectEntityTitleStart)
                }
            }
            if (u3dEffectEntityTitleStart.isAppendClip) {
                if (u3dEffectEntityTitleStart.isVideo) {
                    addClipAppendForVideoHeader(0, (u3dEffectEntityTitleStart.duration * 1000).toInt(), u3dEffectEntityTitleStart.u3dEffectPath, u3dEffectEntityTitleStart.textTitle)
                } else {
                    addClipAppend(0, (u3dEffectEntityTitleStart.duration * 1000).toInt())
                }
            }
        }
    }
    if (themeU3DEntity.clipEndFlag) {
        //片尾
        if (u3dEffectEntityTitleEnd != null) {
            if (!is_original_image_duration) {
                if (u3dEffectEntityTitleEnd.textWhRatio > 0) {
                    BitMapUtils.getThemeClipBitMap(themeU3DEntity.u3dThemePath, u3dEffectEntityTitleEnd)
                }
            }
            //添加片尾片段
            if (u3dEffectEntityTitleEnd.isAppendClip) {
                if (u3dEffectEntityTitleEnd.isVideo) {
                    // As in initThemeU3D, dataList.size already includes an opening clip added
                    // above, placing the closing clip last.
                    addClipAppendForVideoHeader(dataList.size, (u3dEffectEntityTitleEnd.duration * 1000).toInt(), u3dEffectEntityTitleEnd.u3dEffectPath, u3dEffectEntityTitleEnd.textTitle)
                } else {
                    addClipAppend(dataList.size, (u3dEffectEntityTitleEnd.duration * 1000).toInt())
                }
            }
        }
    }

}

/**
 * 重新设置风格时
 */
fun MediaDatabase.rebuildTheme() {
    //重新导入项目时，更新主题风格片头片尾的时间显示
    val themeId = fxThemeU3DEntity
    // A missing theme, or an fxThemeId of 0 or less, makes this a no-op. Theme image durations are
    // requested only when load_type is "image".
    if (themeId == null || themeId.fxThemeId <= 0) {
        return
    }
    initThemeU3D(themeId, load_type == "image")


    // Afterwards, a lone non-camera theme sound is stretched to end at totalDuration.
    if (soundList.size == 1) {
        if (!soundList[0].isCamera) {
            if (soundList[0].isTheme) {
                soundList[0].gVideoEndTime = totalDuration.toLong()
            }
        }
    }
}


/**
 * 重新设置风格时更新主题音乐的结束时间
 */
fun MediaDatabase.rebuildThemeSoundTime() {
    // Applies the same sound end-time update as rebuildTheme without reapplying the theme to the
    // clips.
    val themeId = fxThemeU3DEntity
    if (themeId == null || themeId.fxThemeId <= 0) {
        return
    }

    if (soundList.size == 1) {
        if (!soundList[0].isCamera) {
            if (soundList[0].isTheme) {
                soundList[0].gVideoEndTime = totalDuration.toLong()
            }
        }
    }
}

/**
 * 应用当前主题视频背景色
 */
fun MediaDatabase.applyThemeBackgroundColor(themeU3DEntity: FxThemeU3DEntity?) {
    // EditorConfig is changed only while it is disabled, or while it is enabled but
    // useNativeRender is false. With no theme and EditorConfig enabled, nothing happens. With no
    // theme and EditorConfig disabled, background_color and the quality level both become 2.
    if (themeU3DEntity == null) {
        if (!EditorConfig.isEnabled()) {
            this.background_color = 2
            EditorConfig.setQualityLevel(2)
            EditorConfig.defaultTrackIndex = -0x1000000
        }
    } else {
        // The theme's backgroundColor becomes both background_color and the quality level, and
        // EditorConfig is disabled before the level is examined.
        if (!EditorConfig.isEnabled()) {
            this.background_color = themeU3DEntity.backgroundColor
            EditorConfig.setQualityLevel(this.background_color)
            EditorConfig.setEnabled(false)
            if (EditorConfig.getQualityLevel() == 1) {
                EditorConfig.defaultTrackIndex = -0x1
            } else if (EditorConfig.getQualityLevel() == 2) {
                EditorConfig.defaultTrackIndex = -0x1000000
            } else if (EditorConfig.getQualityLevel() == 3) {
                // Level 3 turns EditorConfig on only with useNativeRender. Without it,
                // backgroundColor 3 ends as level 2, disabled, while background_color stays 3.
                EditorConfig.defaultTrackIndex = -0x1000000
                EditorConfig.setEnabled(true)
                if (!EditorConfig.useNativeRender) {
                    EditorConfig.setQualityLevel(2)
                    EditorConfig.defaultTrackIndex = -0x1000000
                    EditorConfig.setEnabled(false)
                }
            } else {
                EditorConfig.setEnabled(false)
                EditorConfig.defaultTrackIndex = -0x1000000
            }
        } else if (!EditorConfig.useNativeRender) {
            EditorConfig.setQualityLevel(2)
            EditorConfig.defaultTrackIndex = -0x1000000
            EditorConfig.setEnabled(false)
        }
    }
}


/**
 * 当前主题风格是否支持该比例
 */
fun MediaDatabase.getIsThemeSupportSize(ratio: Int): Boolean {
    // No theme or no supportSizes list gives false. Otherwise the list is searched linearly:
    // supportSizes [1, 3] with ratio 3 gives true.
    val themeId = fxThemeU3DEntity
    if (themeId == null) {
        return false
    }
    val size = themeId.supportSize ?: return false
    var isSupport = false
    for (item in size) {
        if (ratio == item) {
            isSupport = true
            break
        }
    }
    return isSupport
}



/**
 * 增加片头或片尾片段
 */
fun MediaDatabase.addClipAppend(index: Int, duration: Int) {
    // Inserts a placeholder image clip at index. index must lie between 0 and clipList.size, or
    // ArrayList.add throws. Index 0 is tagged -1 and any other position -2.
    val clip = MediaClip()
    clip.path = EnFileManager.getAppWorkSpaceHidePath() + "1.png"
    clip.fileSize = 0
    clip.video_w_real = 4
    clip.video_h_real = 6
    clip.video_w = 4
    clip.video_h = 6
    clip.duration = duration.toLong()
    clip.mediaType = VideoEditData.IMAGE_TYPE
    clip.mediaClipType = MediaType.Image
    clip.isAppendClip = true
    clip.isNewEngineHeadTailText = false
    // The -1 and -2 tags tell an opening placeholder from a closing one.
    if (index == 0) {
        clip.index = -1
    } else {
        clip.index = -2
    }
    clipList.add(index, clip)
}

/**
 * 增加视频类型的片头或片尾片段
 */
fun MediaDatabase.addClipAppendForVideoHeader(index: Int, duration: Int
                                              , newEngineHeadEffectPath: String?, newEngineHeadEffectText: String?) {
    // Inserts a video clip for an opening or closing effect: the file is 0.mp4 inside the effect
    // folder, and the folder and title text go with it. Index rules match addClipAppend.
    val clip = MediaClip()
    clip.path = newEngineHeadEffectPath + "/0.mp4"
    clip.fileSize = 0
    clip.video_w_real = 800
    clip.video_h_real = 800
    clip.video_w = 800
    clip.video_h = 800
    clip.duration = duration.toLong()
    clip.mediaType = VideoEditData.VIDEO_TYPE
    clip.mediaClipType = MediaType.Video
    clip.isAppendClip = true
    clip.isNewEngineHeadTailText = true
    clip.newEngineHeadEffectPath = newEngineHeadEffectPath
    clip.newEngineHeadEffectText = newEngineHeadEffectText
    if (index == 0) {
        clip.index = -1
    } else {
        clip.index = -2
    }
    clipList.add(index, clip)
}

/**
 * 初始化主题风格音乐
 */
fun MediaDatabase.initThemeSound(themeId: FxThemeU3DEntity?) {
    // Theme music replaces the sounds only when soundList is empty or holds just one theme sound,
    // the theme is non-null and musicConfig is non-empty. Anything else goes to the adjustment
    // branch at the bottom.
    val musicList = soundList
    if ((musicList.size == 0 ||
                    (musicList.size == 1 && musicList[0].isTheme)) &&
            themeId != null && !TextUtils.isEmpty(themeId.musicConfig)) {
        try {
            // 获取当前预览音量大小并且备份
            val currVolume = if (musicList.size >= 1 && !musicList[0].isCamera) {
                musicList[0].volume
            } else {
                100
            }
            // soundList is cleared before any track is built. If the config below fails, is not
            // wrapped in braces, or names a missing file, the project ends up with no theme music.
            musicList.clear()
            upCameraClipAudio()
            //获取音乐参数判断是否配置的音乐
            val currEnd = getTotalDuration(true)
            val value = themeId.musicConfig ?: return
            if (value.startsWith("{") && value.endsWith("}")) {
                try {
                    val result = JSONObject(value)
                    // The music path is relative to u3dThemePath, which getTheme ends with a
                    // separator.
                    val path = themeId.u3dThemePath + result.getString("path")
                    //先判断音乐文件存不存在
                    if (File(path).exists()) {
                        //获取语言
                        val language = DeviceUtil2.getLanguage()
                        val langDefault = DeviceUtil.getLang()
                        //设置默认的音乐名称
                        var musicName = ""
                        // The music name is looked up under the device language, then
                        // DeviceUtil.getLang, then "en". isNull treats a missing key and a JSON
                        // null alike, and with none of them present the name stays empty.
                        if (!result.isNull(language)) {
                            musicName = result.getString(language)
                        } else if (!result.isNull(langDefault)) {
                            musicName = result.getString(langDefault)
                        } else if (!result.isNull("en")) {
                            musicName = result.getString("en")
                        }

                        //获取音轨时长
                        val metaData = MediaSourceInfo.getMediaSourceDurationMs(path)
                        // A track is added only when the reported duration is positive. The saved
                        // volume is then copied onto soundList[0].
                        if (metaData > 0) {
                            addClipAudio(0,
                                    musicName,
                                    path, 0, metaData.toLong(), metaData.toLong(),
                                    true, 0, currEnd,
                                    false, true)
                            soundList[0].volume = currVolume
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    } else {
        if (musicList.size > 0) {
            // A lone theme sound is dropped, for instance when the theme is removed or has no
            // music.
            if (musicList.size == 1 && musicList[0].isTheme) {
                //关闭主题
                soundList.clear()
            } else if (musicList.size == 1 && !musicList[0].isCamera) {
                //直接修改音乐的结束时间为视频总时长
                val totalDuration = mediaTotalTime
                // A lone non-camera user sound is kept and its end moved to mediaTotalTime times
                // 1000.
                soundList[0].gVideoEndTime = (totalDuration * 1000).toLong()
            } else {
                // Reached with several sounds, or with one camera sound.
                addCameraClipAudio()
            }
        }
    }
}
