/*
 * Turns a MediaDatabase into the state a MyView plays from: clips are normalized to seconds and
 * laid out on one float timeline of clip and transition entries, and the text, subtitle, sticker,
 * 3D, music, sound and voice lists are rescaled to the current GL view size and clamped to that
 * timeline. initOperationData runs these passes in a fixed order, since the layout reads fields
 * the clip pass fills and sets mediaTotalTime, which the music, sound and voice passes clamp
 * against. The layout routine is chosen from translationType and a latency flag written to
 * EditorConfig. Refresh and camera entry points rebuild, then reach resetMediaList through the
 * resetData overloads.
 */
package com.obsavel.libenjoyvideoeditor

import android.text.TextUtils
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxDynalTextEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxEffectEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxMusicEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxSoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxTextEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew
import com.obsavel.libenjoyvideoeditor.database.entity.FxVoiceEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.getStickerList
import com.obsavel.libenjoyvideoeditor.manager.FxTapMusicManager
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil
import color.TextColors
import enjoy.log.Logger
import java.util.Collections
import render.EditorConfig
import render.MediaType

/**
 * Camera entry point: the listener is registered before the rebuild, then resetData(true, 9) goes
 * through the overload chain to resetMediaList(true, 9, false, false).
 */
fun MyView.initCameraData(mMediaDB: MediaDatabase, iCameraListener: ICameraListener){
    setICameraListener(iCameraListener)
    initOperationData(mMediaDB)
    resetData(true, 9)
}
/**
 * Timeline layout used when translationType is not 0: clips are placed one after another on
 * clipPos (seconds), and each clip gets an optional transition entry plus one clip entry, both
 * effectType 2. Type 1 puts the transition before the clip, so the clip starts where it ends;
 * types 2 and 3 start the clip span with the transition. Example, type 1, single play, two videos
 * with fxDuration 3, the second with a 0.5 s transition: clip 0 spans [0,3], the transition
 * [3,3.5], clip 1 [3.5,6.5], and mediaTotalTime becomes 6.5.
 */
private fun MyView.initCardPointEffectListPlayState(
    mMediaDB: MediaDatabase, playType: Int,
    isDoublePlay: Boolean, translationType: Int
) {
    // The existing list object is reused and cleared. For a playType other than 0 or 1 it stays
    // empty and mediaTotalTime is not touched.
    var effectList = mMediaDB.effectList
    if (effectList == null) {
        effectList = ArrayList<FxEffectEntity>()
    }
    effectList.clear()
    var clipTime = ""
    if (playType == 0 || 1 == playType) {
        val clipList = mMediaDB.clipList
        // An empty clip list returns at once, so mediaTotalTime keeps its old value and no trace
        // is logged.
        if (clipList.size == 0) {
            return
        }
        // ArrayList.clone is shallow: the list is new but holds the same MediaClip objects, so
        // every gVideo time written below lands on the database's clips.
        val tempMediaClipList: MutableList<MediaClip> = clipList.clone() as ArrayList<MediaClip>
        if (tempMediaClipList.size == 0) {
            return
        }
        val mediaClipNum = tempMediaClipList.size
        val mediaClip0 = tempMediaClipList[0]
        // When the first clip is an appended one, index 1 is barred from carrying a transition
        // too, not just index 0.
        val isAppendClip = mediaClip0.isAppendClip
        var transDuration = 0.0f
        var clipPos = 0.0f
        clipTime += "{\n"
        if (mediaClipNum > 0) {
            for (i in 0 until mediaClipNum) {
                val mediaClip1 = tempMediaClipList[i]
                // Times are zeroed first so that the "<= 0" fallbacks after the clip entry is
                // built can tell whether this pass already set them.
                mediaClip1.gVideoClipStartTime = 0f
                mediaClip1.gVideoClipEndTime = 0f
                mediaClip1.gVideoEffectStartTime = 0f
                mediaClip1.gVideoEffectEndTime = 0f
                clipTime += "$i:"
                //转场渲染时间轴
                var isShowEffect = false
                // transDuration is carried from the previous iteration, where it was set from this
                // clip's effectDuration by the look-ahead, so a transition shows only when the
                // previous clip saw it coming.
                if (isAppendClip && i > 1 || !isAppendClip && i > 0) {
                    if (mediaClip1.hasEffect) {
                        if (transDuration > 0) {
                            isShowEffect = true
                        }
                    }
                }
                if (isShowEffect) {
                    val fxEffectClipEntity0 = FxEffectEntity()
                    fxEffectClipEntity0.isVideoCollageClip = mediaClip1.isVideoCollageClip
                    fxEffectClipEntity0.isAudioValid = mediaClip1.isAudioValid
                    fxEffectClipEntity0.videoCollageProperties =
                        mediaClip1.videoCollageProperties
                    fxEffectClipEntity0.videoCollageEffectPath =
                        mediaClip1.videoCollageEffectPath
                    var effectId = 0
                    effectId = mediaClip1.effectID
                    // An effectID of -1 means none, so the entity's own default ID is left in
                    // place.
                    if (-1 != effectId) {
                        fxEffectClipEntity0.effectID = effectId
                    }
                    if (mediaClip1.effectPath != null) {
                        fxEffectClipEntity0.effectPath =
                            mediaClip1.effectPath
                    }
                    fxEffectClipEntity0.effectMode = mediaClip1.effectMode
                    // Only a transition with an ID or a path is linked to its two clips; i is at
                    // least 1 here, so i - 1 is in range.
                    if (-1 != fxEffectClipEntity0.effectID ||
                        null != fxEffectClipEntity0.effectPath
                    ) {
                        fxEffectClipEntity0.clipEntity0 = tempMediaClipList[i - 1]
                        fxEffectClipEntity0.clipEntity1 = mediaClip1
                    }
                    fxEffectClipEntity0.effectType = 2
                    // Image clips time the transition by their own effectDuration rather than the
                    // carried transDuration, and every translation type moves clipPos to the
                    // transition's end.
                    if (MediaType.Image === mediaClip1.mediaClipType) {
                        fxEffectClipEntity0.startTime = clipPos
                        fxEffectClipEntity0.endTime = clipPos + mediaClip1.effectDuration
                        mediaClip1.gVideoEffectStartTime =
                            fxEffectClipEntity0.startTime
                        mediaClip1.gVideoEffectEndTime = fxEffectClipEntity0.endTime
                        // Type 1 starts the clip after the transition; types 2 and 3 start the
                        // clip span at the transition start while still advancing clipPos past it.
                        when (translationType) {
                            1 -> {
                                clipPos = fxEffectClipEntity0.endTime
                                mediaClip1.gVideoClipStartTime = clipPos
                            }

                            2, 3 -> {
                                mediaClip1.gVideoClipStartTime =
                                    fxEffectClipEntity0.startTime
                                clipPos = fxEffectClipEntity0.endTime
                            }

                            else -> clipPos = fxEffectClipEntity0.endTime
                        }
                    } else {
                        // For video with type 2 or 3, clipPos stays at the transition start, so
                        // the clip entry below starts at clipPos + transDuration, the transition's
                        // end. A translation type outside 1 to 3 matches no branch, and the entry
                        // keeps FxEffectEntity's default times.
                        when (translationType) {
                            1 -> {
                                fxEffectClipEntity0.startTime = clipPos
                                fxEffectClipEntity0.endTime = clipPos + transDuration
                                mediaClip1.gVideoEffectStartTime =
                                    fxEffectClipEntity0.startTime
                                mediaClip1.gVideoEffectEndTime = fxEffectClipEntity0.endTime
                                clipPos = fxEffectClipEntity0.endTime
                                mediaClip1.gVideoClipStartTime = clipPos
                            }

                            2, 3 -> {
                                fxEffectClipEntity0.startTime = clipPos
                                fxEffectClipEntity0.endTime = clipPos + transDuration
                                mediaClip1.gVideoEffectStartTime =
                                    fxEffectClipEntity0.startTime
                                mediaClip1.gVideoEffectEndTime = fxEffectClipEntity0.endTime
                                mediaClip1.gVideoClipStartTime =
                                    fxEffectClipEntity0.startTime
                            }
                        }
                    }
                    effectList.add(fxEffectClipEntity0)
                    clipTime += "transEffect[" + fxEffectClipEntity0.startTime +
                            "," + fxEffectClipEntity0.endTime + "]"
                }
                // Every clip gets exactly one plain entry with effectID 0 and only itself as
                // clipEntity0, whether or not a transition was added before it.
                val fxEffectClipEntity = FxEffectEntity()
                fxEffectClipEntity.isVideoCollageClip = mediaClip1.isVideoCollageClip
                fxEffectClipEntity.isAudioValid = mediaClip1.isAudioValid
                fxEffectClipEntity.videoCollageProperties =
                    mediaClip1.videoCollageProperties
                fxEffectClipEntity.videoCollageEffectPath =
                    mediaClip1.videoCollageEffectPath
                fxEffectClipEntity.effectID = 0
                fxEffectClipEntity.clipEntity0 = mediaClip1
                fxEffectClipEntity.effectType = 2
                fxEffectClipEntity.effectMode = 0
                var mediaClip2: MediaClip? = null
                var nextTransDuration = 0.0f
                var isNextLoad = false
                // Looks ahead: a next clip that is not appended and has an effect makes its
                // effectDuration the transDuration for the next iteration.
                if (i < mediaClipNum - 1) {
                    mediaClip2 = tempMediaClipList[i + 1]
                    if (!mediaClip2.isAppendClip) {
                        if (mediaClip2.hasEffect) {
                            isNextLoad = true
                            nextTransDuration = mediaClip2.effectDuration
                        }
                    }
                }

                //转场图片 Image渲染时间轴
                if (MediaType.Image === mediaClip1.mediaClipType) {
                    // Images use the same span, [clipPos, clipPos + fxDuration], for every
                    // translation type and for single and double play.
                    fxEffectClipEntity.startTime = clipPos
                    clipPos += mediaClip1.fxDuration
                    fxEffectClipEntity.endTime = clipPos
                    if (!isNextLoad) {
                        transDuration = 0f
                    } else {
                        transDuration = nextTransDuration
                    }
                } else {
                    // Example, type 2, carried transDuration 0.5, clipPos 3: the clip entry starts
                    // at 3.5 while gVideoClipStartTime was already set to 3 by the transition.
                    when (translationType) {
                        1 -> fxEffectClipEntity.startTime = clipPos
                        2, 3 -> fxEffectClipEntity.startTime = clipPos + transDuration
                    }
                    if (isNextLoad) {
                        // A positive gVideoEffectStartTime means a transition was placed in front
                        // of this clip, so the end is measured from the transition start.
                        if (mediaClip1.gVideoEffectStartTime > 0) {
                            mediaClip1.gVideoClipEndTime =
                                mediaClip1.gVideoClipStartTime + mediaClip1.fxDuration
                        } else {
                            mediaClip1.gVideoClipEndTime = clipPos + mediaClip1.fxDuration
                        }
                        // In double play, types 1 and 3 pull clipPos back by the next transition's
                        // length so it overlaps this clip's tail; type 2 does not. Example:
                        // fxDuration 3, next 0.5, clipPos 0 gives clipPos 2.5.
                        if (isDoublePlay) {
                            when (translationType) {
                                1 -> clipPos += mediaClip1.fxDuration - nextTransDuration
                                2 -> clipPos += mediaClip1.fxDuration
                                3 -> clipPos += mediaClip1.fxDuration - nextTransDuration
                            }
                        } else {
                            clipPos += mediaClip1.fxDuration
                        }
                        transDuration = nextTransDuration
                    } else {
                        clipPos += mediaClip1.fxDuration
                        transDuration = 0f
                    }
                    fxEffectClipEntity.endTime = clipPos
                }
                effectList.add(fxEffectClipEntity)
                // Clips without a transition take their span from the clip entry; those with one
                // keep the start set by the transition step.
                if (mediaClip1.gVideoEffectStartTime <= 0) {
                    mediaClip1.gVideoClipStartTime = fxEffectClipEntity.startTime
                }
                if (mediaClip1.gVideoClipEndTime <= 0) {
                    mediaClip1.gVideoClipEndTime = fxEffectClipEntity.endTime
                }
                clipTime += "clipEffect[" + fxEffectClipEntity.startTime +
                        "," + fxEffectClipEntity.endTime + "]"
                // trimIndent reduces the raw string to "clip[start,end]" for the trace log.
                clipTime += """
                    clip[${mediaClip1.gVideoClipStartTime},${mediaClip1.gVideoClipEndTime}]
                    """.trimIndent()
            }
        }

        //全局时间轴总时间
        mMediaDB.mediaTotalTime = clipPos
        // Assigning back matters when a fresh list was built because the database's list was null.
        mMediaDB.effectList = effectList
    }
    clipTime += "}"
    // The trace logs every entry's span; its label only reflects isDoublePlay.
    if (isDoublePlay) {
        Logger.log(
            EnVideoEditor.logCategory, TAG,
            "initCardPointEffectListDoublePlayState" +
                    " TapMusicFunc transType:" + translationType +
                    " clipTime:" + clipTime
        )
    } else {
        Logger.log(
            EnVideoEditor.logCategory, TAG,
            "initCardPointEffectListSinglePlayState" +
                    " TapMusicFunc transType:" + translationType +
                    " clipTime:" + clipTime
        )
    }
}

/**
 * Chooses and runs the timeline layout. It first scans video clips for one whose pixel count
 * reaches 1920 * 1080 * 4 = 8,294,400, then sets EditorConfig.isPlayerCapable and
 * EditorConfig.lowLatency from that result and other EditorConfig values. lowLatency then picks
 * double or single play, and translationType picks which layout routine runs.
 */
fun MyView.initEffectList(mMediaDB: MediaDatabase, playType: Int) {
    val size = mMediaDB.clipList.size
    var isBigResBg = 0
    if (size > 0) {
        for (i in 0 until size) {
            // A failure on one clip is printed and the scan goes on with the next clip.
            try {
                val mediaClip = mMediaDB.clipList[i]
                if (mediaClip.mediaClipType === MediaType.Video) {
                    val resolution = mediaClip.width * mediaClip.height
                    // Example: a 3840 x 2160 video gives exactly 8,294,400 pixels, meets the
                    // threshold and stops the scan.
                    if (resolution >= 1920 * 1080 * 4) {
                        isBigResBg = 1
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    // A waterMarkFlag of 2 or more forces true; otherwise it needs lastCameraId of at least 2 and
    // no oversized video.
    if (EditorConfig.waterMarkFlag >= 2) {
        EditorConfig.isPlayerCapable = true
    } else {
        EditorConfig.isPlayerCapable = EditorConfig.lastCameraId >= 2 && isBigResBg == 0
    }
    // When WriterWidth is at least deflaterMode, lowLatency follows the same rule as
    // isPlayerCapable; otherwise waterMarkFlag gives no override and averyMode must also reach
    // deflaterMode.
    if (EditorConfig.WriterWidth >= EditorConfig.deflaterMode) {
        if (EditorConfig.waterMarkFlag >= 2) {
            EditorConfig.lowLatency = true
        } else {
            EditorConfig.lowLatency = EditorConfig.lastCameraId >= 2 && isBigResBg == 0
        }
    } else {
        EditorConfig.lowLatency =
            EditorConfig.lastCameraId >= 2 && isBigResBg == 0 && EditorConfig.averyMode >= EditorConfig.deflaterMode
    }

    Logger.log(
        EnVideoEditor.logCategory, TAG,
        "fxMediaDatabase.getTranslationType() " + mMediaDB.translationType
    )
    // Type 0 uses the general layout, with lowLatency choosing double play; any other value goes
    // to the card-point layout, which gets lowLatency as its double-play flag.
    when (mMediaDB.translationType) {
        0 -> {
            if (EditorConfig.lowLatency) {
                initEffectListDoublePlay(this, mMediaDB, playType)
            } else {
                initEffectListSinglePlay(this, mMediaDB, playType)
            }
        }
        else ->
            initCardPointEffectListPlayState(
                mMediaDB, playType,
                EditorConfig.lowLatency,
                mMediaDB.translationType
            )
    }
}

/**
 * Single-play wrapper: same layout, with isDoublePlay false.
 */
private fun initEffectListSinglePlay(
    enjoyOpenGl_view: MyView, mMediaDB: MediaDatabase,
    playType: Int
) {
    enjoyOpenGl_view.initEffectListPlayState(mMediaDB, playType, false)
}

/**
 * Double-play wrapper: same layout, with isDoublePlay true.
 */
private fun initEffectListDoublePlay(
    enjoyOpenGl_view: MyView, mMediaDB: MediaDatabase,
    playType: Int
) {
    enjoyOpenGl_view.initEffectListPlayState(mMediaDB, playType, true)
}

/**
 * General timeline layout for translationType 0. Each clip gets a plain entry and, after the first
 * real clip, an optional transition entry that overlaps the clip's start. Durations here can be
 * shortened or removed to fit the clips. Double-play example, two videos with displayDuration 3,
 * the second with a 0.5 s transition: clip 0 entry [0,2.5] and span [0,3]; transition [2.5,3];
 * clip 1 entry [3,5.5] and span [2.5,5.5]; total 5.5. Single play gives a transition [3,3.5] and a
 * total of 6.5.
 */
private fun MyView.initEffectListPlayState(
    mMediaDB: MediaDatabase, playType: Int,
    isDoublePlay: Boolean
) {
    var effectList = mMediaDB.effectList
    if (effectList == null) {
        effectList = ArrayList<FxEffectEntity>()
    }
    effectList.clear()
    var clipTime = ""
    if (playType == 0 || 1 == playType) {
        val clipList = mMediaDB.clipList
        if (clipList.size == 0) {
            return
        }
        // Shallow copy, so the timing fields and the transition shortening below write straight
        // into the database's clips and persist into later rebuilds.
        val tempMediaClipList: MutableList<MediaClip> = clipList.clone() as ArrayList<MediaClip>
        val mediaClipNum = tempMediaClipList.size
        val clip = tempMediaClipList[0]
        val isAppendClip = clip.isAppendClip
        var transDuration = 0.0f
        var clipPos = 0.0f
        clipTime += "{\n"
        if (mediaClipNum > 0) {
            for (i in 0 until mediaClipNum) {
                val mediaClip1 = tempMediaClipList[i]
                mediaClip1.gVideoClipStartTime = 0f
                mediaClip1.gVideoClipEndTime = 0f
                mediaClip1.gVideoEffectStartTime = 0f
                mediaClip1.gVideoEffectEndTime = 0f
                clipTime += "$i:"

                //转场渲染时间轴
                var isShowEffect = false
                if (isAppendClip && i > 1 || !isAppendClip && i > 0) {
                    // Head/tail text clips may also take a transition slot, as long as a carried
                    // duration is positive.
                    if (mediaClip1.hasEffect || mediaClip1.isNewEngineHeadTailText) {
                        if (transDuration > 0) {
                            isShowEffect = true
                        }
                    }
                }
                if (isShowEffect) {
                    var transEffectDuration = 0.0f
                    transEffectDuration = transDuration
                    val fxEffectClipEntity0 = FxEffectEntity()
                    fxEffectClipEntity0.isNewEngineHeadTailText = mediaClip1.isNewEngineHeadTailText
                    fxEffectClipEntity0.isVideoCollageClip = mediaClip1.isVideoCollageClip
                    fxEffectClipEntity0.isAudioValid = mediaClip1.isAudioValid
                    fxEffectClipEntity0.videoCollageProperties =
                        mediaClip1.videoCollageProperties
                    fxEffectClipEntity0.videoCollageEffectPath =
                        mediaClip1.videoCollageEffectPath
                    var effectId = 0
                    effectId = mediaClip1.effectID
                    if (-1 != effectId) {
                        fxEffectClipEntity0.effectID = effectId
                    }
                    if (mediaClip1.effectPath != null) {
                        fxEffectClipEntity0.effectPath =
                            mediaClip1.effectPath
                    }
                    fxEffectClipEntity0.effectMode = mediaClip1.effectMode
                    // With neither an ID nor a path, no entry is added and the clip's effect times
                    // stay 0, though the trace still records the unused entity's times.
                    if (-1 == fxEffectClipEntity0.effectID &&
                        null == fxEffectClipEntity0.effectPath
                    ) {
                    } else {
                        fxEffectClipEntity0.clipEntity0 = tempMediaClipList[i - 1]
                        fxEffectClipEntity0.clipEntity1 = mediaClip1
                        fxEffectClipEntity0.effectType = 2
                        // Image transitions use the clip's own effectDuration and push clipPos
                        // forward. Video ones use the carried duration and leave clipPos alone, so
                        // the clip entry starts at the transition's end.
                        if (MediaType.Image === mediaClip1.mediaClipType) {
                            fxEffectClipEntity0.startTime = clipPos
                            fxEffectClipEntity0.endTime = clipPos + mediaClip1.effectDuration
                            clipPos += mediaClip1.effectDuration
                        } else {
                            fxEffectClipEntity0.startTime = clipPos
                            fxEffectClipEntity0.endTime = clipPos + transEffectDuration
                        }
                        effectList.add(fxEffectClipEntity0)
                        // A positive effect start is what later makes the clip's end be measured
                        // from the transition start.
                        mediaClip1.gVideoEffectStartTime = fxEffectClipEntity0.startTime
                        mediaClip1.gVideoEffectEndTime = fxEffectClipEntity0.endTime
                        mediaClip1.gVideoClipStartTime = fxEffectClipEntity0.startTime
                    }
                    clipTime += "transEffect[" + fxEffectClipEntity0.startTime +
                            "," + fxEffectClipEntity0.endTime + "]"
                }
                val fxEffectClipEntity = FxEffectEntity()
                fxEffectClipEntity.isVideoCollageClip = mediaClip1.isVideoCollageClip
                fxEffectClipEntity.isAudioValid = mediaClip1.isAudioValid
                fxEffectClipEntity.videoCollageProperties =
                    mediaClip1.videoCollageProperties
                fxEffectClipEntity.videoCollageEffectPath =
                    mediaClip1.videoCollageEffectPath
                fxEffectClipEntity.effectID = 0
                fxEffectClipEntity.clipEntity0 = mediaClip1
                fxEffectClipEntity.effectType = 2
                fxEffectClipEntity.effectMode = 0
                // Head/tail text data rides on the plain clip entry, not on the transition entry.
                fxEffectClipEntity.isNewEngineHeadTailText = mediaClip1.isNewEngineHeadTailText
                fxEffectClipEntity.newEngineHeadEffectPath = mediaClip1.newEngineHeadEffectPath
                fxEffectClipEntity.newEngineHeadEffectText = mediaClip1.newEngineHeadEffectText
                var mediaClip2: MediaClip? = null
                // The default of Image matters only for the last clip, which has no next clip and
                // so never loads a transition.
                var mediaClip2Type = MediaType.Image
                var nextTransDuration = 0.0f
                var isNextLoad = false
                if (i < mediaClipNum - 1) {
                    mediaClip2 = tempMediaClipList[i + 1]
                    mediaClip2Type = mediaClip2.mediaClipType
                    if (!mediaClip2.isAppendClip) {
                        if (mediaClip2.hasEffect) {
                            isNextLoad = true
                            nextTransDuration = mediaClip2.effectDuration
                        }
                    }
                }

                //转场图片 Image渲染时间轴
                if (MediaType.Image === mediaClip1.mediaClipType) {
                    fxEffectClipEntity.startTime = clipPos
                    // A collage clip whose effect file exists starts at 0 and does not add to
                    // clipPos: if clipPos is 0 or less it becomes the larger of clipPos and
                    // fxDuration, otherwise the smaller. Examples: clipPos 0 with fxDuration 4
                    // gives 4; clipPos 6 gives 4; clipPos 2 stays 2.
                    if (mediaClip1.isVideoCollageClip && FileUtil.isExistFile(mediaClip1.videoCollageEffectPath)) {
                        fxEffectClipEntity.startTime = 0f
                        if (clipPos <= 0) {
                            if (mediaClip1.fxDuration > clipPos) {
                                clipPos = mediaClip1.fxDuration
                            }
                        } else {
                            if (mediaClip1.fxDuration < clipPos) {
                                clipPos = mediaClip1.fxDuration
                            }
                        }
                    } else {
                        clipPos += mediaClip1.fxDuration
                    }
                    fxEffectClipEntity.endTime = clipPos
                    if (!isNextLoad) {
                        transDuration = 0f
                    } else {
                        // Only an image followed by a video in double play is checked. The next
                        // transition stays if both clips are longer than it; if not, it drops to 1
                        // s (written to the next clip) when both exceed 1 s; otherwise it is
                        // removed. Example: this clip 0.8 s, next 5 s, transition 2 s: both tests
                        // fail and the next clip's hasEffect is cleared.
                        if (MediaType.Video === mediaClip2Type) {
                            if (isDoublePlay) {
                                if (mediaClip2!!.fxDuration > nextTransDuration && mediaClip1.fxDuration > nextTransDuration) {
                                    transDuration = nextTransDuration
                                } else if (mediaClip2.fxDuration > 1.0f && mediaClip1.fxDuration > 1.0f) {
                                    mediaClip2.effectDuration = 1.0f
                                    transDuration = 1.0f
                                } else {
                                    mediaClip2.hasEffect = false
                                    mediaClip2.effectDuration = 0f
                                    transDuration = 0f
                                }
                            } else {
                                transDuration = nextTransDuration
                            }
                        } else {
                            transDuration = nextTransDuration
                        }
                    }
                } else {
                    // The carried transDuration shifts the start so the clip entry begins where an
                    // incoming transition ends.
                    fxEffectClipEntity.startTime = clipPos + transDuration
                    if (isNextLoad) {
                        // 下一个片段的转场时长，过长时缩短为1秒或取消转场
                        var nextEffectDuration = 1.0f
                        // Double play measures what is left of this clip after its incoming
                        // transition. Example: fxDuration 3, incoming 0.5, next transition 3, next
                        // clip 4 s: 2.5 > 3 fails, both exceed 1, so the next clip's
                        // effectDuration is set to 1 and nextEffectDuration keeps its initial 1.
                        if (isDoublePlay) {
                            if (mediaClip1.fxDuration - transDuration > nextTransDuration &&
                                mediaClip2!!.fxDuration > nextTransDuration
                            ) {
                                nextEffectDuration = nextTransDuration
                            } else if (mediaClip1.fxDuration - transDuration > 1.0f &&
                                mediaClip2!!.fxDuration > 1.0f
                            ) {
                                mediaClip2.effectDuration = 1.0f
                            } else {
                                mediaClip2!!.hasEffect = false
                                mediaClip2.effectDuration = 0f
                                nextEffectDuration = 0f
                            }
                        } else {
                            // Single play tests only the next clip's fxDuration. The 1-second
                            // fallback again relies on the initial value of nextEffectDuration.
                            if (mediaClip2!!.fxDuration > nextTransDuration) {
                                nextEffectDuration = nextTransDuration
                            } else if (mediaClip2.fxDuration > 1.0f) {
                                mediaClip2.effectDuration = 1.0f
                            } else {
                                mediaClip2.hasEffect = false
                                mediaClip2.effectDuration = 0f
                                nextEffectDuration = 0f
                            }
                        }
                        transDuration = nextEffectDuration
                        // The end is fixed before clipPos moves; it is taken from the transition
                        // start when one precedes the clip, otherwise from the current clipPos.
                        if (mediaClip1.gVideoEffectStartTime > 0) {
                            mediaClip1.gVideoClipEndTime =
                                mediaClip1.gVideoClipStartTime + mediaClip1.displayDuration
                        } else {
                            mediaClip1.gVideoClipEndTime = clipPos + mediaClip1.displayDuration
                        }
                        if (mediaClip1.isVideoCollageClip && FileUtil.isExistFile(mediaClip1.videoCollageEffectPath)) {
                            fxEffectClipEntity.startTime = 0f
                            if (clipPos <= 0) {
                                if (mediaClip1.displayDuration > clipPos) {
                                    clipPos = mediaClip1.displayDuration
                                }
                            } else {
                                if (mediaClip1.displayDuration < clipPos) {
                                    clipPos = mediaClip1.displayDuration
                                }
                            }
                        } else {
                            // Double play pulls clipPos back by the outgoing transition so the
                            // next clip's transition overlaps this clip's tail.
                            if (isDoublePlay) {
                                clipPos += mediaClip1.displayDuration - transDuration
                            } else {
                                clipPos += mediaClip1.displayDuration
                            }
                        }
                    } else {
                        // With no outgoing transition, the next clip starts with nothing carried
                        // over.
                        transDuration = 0f
                        if (mediaClip1.isVideoCollageClip && FileUtil.isExistFile(mediaClip1.videoCollageEffectPath)) {
                            fxEffectClipEntity.startTime = 0f
                            if (clipPos <= 0) {
                                if (mediaClip1.displayDuration > clipPos) {
                                    clipPos = mediaClip1.displayDuration
                                }
                            } else {
                                if (mediaClip1.displayDuration < clipPos) {
                                    clipPos = mediaClip1.displayDuration
                                }
                            }
                        } else {
                            clipPos += mediaClip1.displayDuration
                        }
                    }
                    fxEffectClipEntity.endTime = clipPos
                }
                effectList.add(fxEffectClipEntity)
                // Clips without a transition take their span from the entry; a clip whose
                // transition was dropped for lack of an ID and path also falls back here.
                if (mediaClip1.gVideoEffectStartTime <= 0) {
                    mediaClip1.gVideoClipStartTime = fxEffectClipEntity.startTime
                }
                if (mediaClip1.gVideoClipEndTime <= 0) {
                    mediaClip1.gVideoClipEndTime = fxEffectClipEntity.endTime
                }
                clipTime += "clipEffect[" + fxEffectClipEntity.startTime +
                        "," + fxEffectClipEntity.endTime + "]"
                clipTime += """
                    clip[${mediaClip1.gVideoClipStartTime},${mediaClip1.gVideoClipEndTime}]
                    """.trimIndent()

                // Slide-show text follows its clip's span (both in seconds).
                if (EnVideoEditor.isSlideShowEditor) {
                    // Runs once the span is final, so each text entry gets the fallback-filled
                    // start and end.
                    for (textEntity in mediaClip1.textList) {
                        textEntity.startTime = mediaClip1.gVideoClipStartTime
                        textEntity.endTime = mediaClip1.gVideoClipEndTime
                    }
                    for (textEntity in mediaClip1.textList) {
                        textEntity.startTime = mediaClip1.gVideoClipStartTime
                        textEntity.endTime = mediaClip1.gVideoClipEndTime
                    }
                }
            }
        }

        //全局时间轴总时间
        mMediaDB.mediaTotalTime = clipPos
        // Assigning back matters when a fresh list was built because the database's list was null.
        mMediaDB.effectList = effectList
    }
    clipTime += "}"
    // Only the log label differs between the two modes.
    if (isDoublePlay) {
        Logger.log(
            EnVideoEditor.logCategory, TAG,
            "initEffectListDoublePlay TapMusicFunc clipTime:$clipTime\n"
        )
    } else {
        Logger.log(
            EnVideoEditor.logCategory, TAG,
            "initEffectListSinglePlay TapMusicFunc clipTime:$clipTime\n"
        )
    }
}

/**
 * Prepares one clip for layout, in place, and returns the same object. Times in ms become seconds,
 * fxDuration is derived, transition and filter fields are copied from their entities (a default
 * entity is attached when missing), and width, height and rotation are settled. Example: startTime
 * -5 becomes 0, and endTime 0 with duration 8000 becomes 8000, so trim is 0 to 8 and fxDuration is
 * 8.
 */
fun MyView.initFxMediaClipEntity(
    mediaClip: MediaClip,
    i: Int
): MediaClip {
    // Any mediaType other than VIDEO_TYPE is treated as an image.
    if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) { //视频
        mediaClip.mediaClipType = MediaType.Video
    } else {
        mediaClip.mediaClipType = MediaType.Image
    }
    // fxIndex is 1-based: list position 0 gets 1.
    mediaClip.fxIndex = i + 1
    mediaClip.setVideoCollageProperties(mediaClip.videoCollageProperties)
    //start
    if (mediaClip.startTime < 0) {
        mediaClip.startTime = 0
    }
    //end
    if (mediaClip.endTime <= 0) {
        mediaClip.endTime = mediaClip.duration
    }
    mediaClip.trimStartTime = mediaClip.startTime / 1000.0f
    mediaClip.trimEndTime = mediaClip.endTime / 1000.0f
    // When the trimmed end is not after the start (e.g. start 5000, end 3000), the full duration
    // in seconds is used instead.
    if (mediaClip.trimEndTime > mediaClip.trimStartTime) mediaClip.fxDuration =
        mediaClip.trimEndTime - mediaClip.trimStartTime else mediaClip.fxDuration =
        mediaClip
            .duration / 1000.0f
    val fxTransEntityNew = mediaClip.fxTransEntityNew
    // After this block, fxTransEntityNew is never null, so later passes can read it without a
    // check.
    if (fxTransEntityNew != null) {
        mediaClip.effectDuration = fxTransEntityNew.duration
        mediaClip.effectID = fxTransEntityNew.transId
        mediaClip.effectPath = fxTransEntityNew.effectPath
        mediaClip.effectMode = fxTransEntityNew.effectMode
    } else {
        val transEntity = FxTransEntityNew()
        mediaClip.fxTransEntityNew = transEntity
        mediaClip.effectDuration = transEntity.duration
        mediaClip.effectID = transEntity.transId
        mediaClip.effectPath = transEntity.effectPath
        mediaClip.effectMode = transEntity.effectMode
    }
    // A collage clip whose effect file exists never has a transition; otherwise any ID other than
    // -1 or any non-null path enables one.
    mediaClip.hasEffect =
        if (mediaClip.isVideoCollageClip &&
            FileUtil.isExistFile(mediaClip.videoCollageEffectPath)
        ) false else mediaClip.effectID != -1 ||
                mediaClip.effectPath != null
    val fxFilterEntity = mediaClip.fxFilterEntity
    if (fxFilterEntity != null) {
        mediaClip.fiterEffectID = fxFilterEntity.filterId
        mediaClip.filterEffectPath = fxFilterEntity.filterPath
        // Filter power is copied only for type 0 filters; other types keep the clip's existing
        // power.
        if (fxFilterEntity.type == 0) {
            mediaClip.filterPower = fxFilterEntity.filterPower
        }
    } else {
        val filterEntity = FxFilterEntity()
        mediaClip.fxFilterEntity = filterEntity
        mediaClip.fiterEffectID = filterEntity.filterId
        mediaClip.filterEffectPath = filterEntity.filterPath
        if (filterEntity.type == 0) {
            mediaClip.filterPower = filterEntity.filterPower
        }
    }
    // The filter counts as present unless the ID is -1 and the path is null or points to no file.
    mediaClip.hasFiterEffect =
        !(mediaClip.fiterEffectID == -1 &&
                (mediaClip.filterEffectPath == null || !FileUtil.isExistFile(mediaClip.filterEffectPath!!))
                )
    if (mediaClip.mediaClipType === MediaType.Image) {
        var lastImageWidth: Int
        var lastImageHeight: Int
        // Cached image sizes are preferred. If not stored, they are read from the file (indices 1
        // and 2); if that also yields 0, the cache path is dropped and the real sizes are used;
        // otherwise the read sizes are stored for next time.
        if (mediaClip.cacheImagePath != null && FileUtil.isExistFile(mediaClip.cacheImagePath!!)) {
            lastImageWidth = mediaClip.video_w_real_cache_image
            lastImageHeight = mediaClip.video_h_real_cache_image
            if (lastImageWidth == 0 || lastImageHeight == 0) {
                val imageWHArray = GraphicUtil.getImageInfo(mediaClip.cacheImagePath!!)
                lastImageWidth = imageWHArray[1]
                lastImageHeight = imageWHArray[2]
                if (lastImageWidth == 0 || lastImageHeight == 0) {
                    mediaClip.cacheImagePath = null
                    lastImageWidth = mediaClip.video_w_real
                    lastImageHeight = mediaClip.video_h_real
                } else {
                    mediaClip.video_w_real_cache_image = lastImageWidth
                    mediaClip.video_h_real_cache_image = lastImageHeight
                }
            }
        } else {
            lastImageWidth = mediaClip.video_w_real
            lastImageHeight = mediaClip.video_h_real
            if (lastImageWidth == 0 || lastImageHeight == 0) {
                // Sizes read from the original file here are not stored back, so they are read
                // again on every rebuild while the real sizes remain 0.
                val imageWHArray = GraphicUtil.getImageInfo(mediaClip.path)
                lastImageWidth = imageWHArray[1]
                lastImageHeight = imageWHArray[2]
            }
        }
        mediaClip.width = lastImageWidth
        mediaClip.height = lastImageHeight
        // No wrap to 0 to 359 is applied: video_rotate 90 with lastRotation 90 gives 360.
        mediaClip.rotationNew = mediaClip.video_rotate + (360 - mediaClip.lastRotation)
        Logger.log(
            EnVideoEditor.logCategory, TAG,
            "pic mediaClip.topleftXLoc=" + mediaClip.topleftXLoc
                    + "mediaClip.topleftYLoc=" + mediaClip.topleftYLoc
                    + "adjustWidth=" + mediaClip.adjustWidth
                    + "adjustHeight=" + mediaClip.adjustHeight
                    + "fxMediaClipEntity.rotationNew = " + mediaClip.rotationNew
        )
    } else {
        mediaClip.width = mediaClip.video_w_real
        val lastImageWidth = mediaClip.width
        mediaClip.height = mediaClip.video_h_real
        val lastImageHeight = mediaClip.height
        // Only video clips get picWidth and picHeight here; images keep their previous values.
        mediaClip.picWidth = lastImageWidth
        mediaClip.picHeight = lastImageHeight
        mediaClip.rotationNew = mediaClip.video_rotate + (360 - mediaClip.lastRotation)
        Logger.log(
            EnVideoEditor.logCategory, TAG,
            "video mediaClip.topleftXLoc=" + mediaClip.topleftXLoc
                    + "mediaClip.topleftYLoc=" + mediaClip.topleftYLoc
                    + "adjustWidth=" + mediaClip.adjustWidth
                    + "adjustHeight=" + mediaClip.adjustHeight
                    + "fxMediaClipEntity.rotationNew = " + mediaClip.rotationNew
                    + "fxMediaClipEntity.video_rotation = " + mediaClip.video_rotate
        )
    }
    mediaClip.rotation = mediaClip.video_rotate
    return mediaClip
}

/**
 * Rebuilds the sound list from fxSoundEntityList. Times go from ms (whole values, via toInt) to
 * seconds, end times are cut to mediaTotalTime, and entries that start at or after the end, or end
 * up shorter than 0.01 s, are dropped. Example: 2500 to 9000 ms with a total of 7.0 gives 2.5 to
 * 7.0. Must run after the timeline layout.
 */
fun MyView.initFxSoundList(
    mMediaDB: MediaDatabase
): ArrayList<FxSoundEntity> {
    var fxSoundList = mMediaDB.fxSoundList
    if (fxSoundList == null) {
        fxSoundList = ArrayList<FxSoundEntity>()
    }
    // clear goes through a synchronized view backed by the same list; the adds below use the list
    // directly.
    val fxSoundListSyn = Collections.synchronizedCollection(fxSoundList)
    fxSoundListSyn.clear()
    // With no source list, the cleared list is returned as is.
    val listSound = mMediaDB.fxSoundEntityList ?: return fxSoundList
    val totalTime = mMediaDB.mediaTotalTime
    val size = listSound.size
    if (size > 0) {
        for (i in 0 until size) {
            val entity = listSound[i]
            if (entity.gVideoStartTime < entity.gVideoEndTime &&
                !TextUtils.isEmpty(entity.path)
            ) {
                val gVideoStartTime = entity.gVideoStartTime.toInt()
                val gVideoEndTime = entity.gVideoEndTime.toInt()
                val fxSoundEntity = FxSoundEntity()
                // A uuid of 1 is replaced by serialUUID on the source entity too, so later
                // rebuilds keep the new value.
                if (entity.uuid == 1) {
                    entity.uuid = mMediaDB.serialUUID
                }
                fxSoundEntity.uuid = entity.uuid
                fxSoundEntity.srcPath = entity.path
                fxSoundEntity.gVideoStartTime = gVideoStartTime / 1000.0f
                fxSoundEntity.gVideoEndTime = gVideoEndTime / 1000.000f
                fxSoundEntity.soundDuration = entity.duration / 1000.0f
                fxSoundEntity.loop = entity.isLoop
                fxSoundEntity.trimStartTime = entity.start_time / 1000.0f
                val duration = entity.duration
                val end = entity.end_time
                val start = entity.start_time
                // A trimEndTime of 0 marks the untrimmed case. Example: duration 10000, start 0,
                // end 10000 gives 0, while an end of 8000 gives 8.0.
                if (duration == end - start) {
                    fxSoundEntity.trimEndTime = 0.0f
                } else {
                    fxSoundEntity.trimEndTime = end / 1000.0f
                }
                fxSoundEntity.volume = entity.volume
                if (fxSoundEntity.gVideoStartTime >= totalTime) {
                    continue
                }
                if (fxSoundEntity.gVideoEndTime > totalTime) {
                    fxSoundEntity.gVideoEndTime = totalTime
                }
                if (fxSoundEntity.gVideoEndTime - fxSoundEntity.gVideoStartTime < 0.01) {
                    continue
                }
                fxSoundList.add(fxSoundEntity)
            }
        }
    }
    return fxSoundList
}

/**
 * Rescales 3D items in place from the view size they were last edited on to the current GL view
 * size, then stores the new size so a second call at the same size changes nothing. Example:
 * 720x1280 to 1080x1920 scales offsets and fxScale by 1.5; 720x1280 to 1080x1280 scales X by 1.5,
 * Y by 1 and fxScale by min = 1.
 */
private fun MyView.initFxU3DList(
    mMediaDB: MediaDatabase, isPlayEditor: Boolean
) {
    var videoWidth: Int
    var videoHeight: Int
    val fxU3DListSrc = mMediaDB.fxU3DEntityList
    if (fxU3DListSrc.size < 1 || view == null) {
        return
    }
    videoWidth = glViewWidth
    videoHeight = glViewHeight
    if (fxU3DListSrc.size > 0) {
        var scale = 1f
        var scaleX: Float
        var scaleY: Float
        for (fxU3DEntity in fxU3DListSrc) {
            if (fxU3DEntity.uuid == 1) {
                fxU3DEntity.uuid = mMediaDB.serialUUID
            }
            // Items never sized before take the current view size, giving scale 1.
            if (fxU3DEntity.fxModifyViewWidth == 0.0f) {
                fxU3DEntity.fxModifyViewWidth = videoWidth.toFloat()
                fxU3DEntity.fxModifyViewHeight = videoHeight.toFloat()
            }
            scaleX = videoWidth / fxU3DEntity.fxModifyViewWidth
            scaleY = videoHeight / fxU3DEntity.fxModifyViewHeight
            scale = Math.min(scaleX, scaleY)
            fxU3DEntity.offset_x = fxU3DEntity.offset_x * scaleX
            fxU3DEntity.offset_y = fxU3DEntity.offset_y * scaleY
            fxU3DEntity.fxScale = fxU3DEntity.fxScale * scale
            fxU3DEntity.fxModifyViewWidth = videoWidth.toFloat()
            fxU3DEntity.fxModifyViewHeight = videoHeight.toFloat()
        }
    }
}

/**
 * Normalizes every clip in order and resets the tap-music stamps. The first playable clip (index 1
 * when the first is an appended clip and there are more clips) gets a fresh default transition
 * entity first, so it carries only default transition values after normalization.
 */
fun MyView.initMediaClipsList(
    mMediaDB: MediaDatabase
) {
    val size = mMediaDB.clipList.size
    if (size == 0) {
        return
    }
    val clipList = mMediaDB.clipList
    val mediaClip0 = clipList[0]
    val mediaClip: MediaClip = if (mediaClip0.isAppendClip && size > 1) {
        clipList[1]
    } else {
        clipList[0]
    }
    mediaClip.fxTransEntityNew = FxTransEntityNew()
    if (size > 0) {
        for (i in 0 until size) {
            val mediaClip1 = clipList[i]
            if (mediaClip1.uuid == 1) {
                mediaClip1.uuid = mMediaDB.serialUUID
            }
            // The list index is passed so fxIndex follows list order.
            initFxMediaClipEntity(mediaClip1, i)
        }
    }
    // The rate is reset to 1.0 before the stamps are rebuilt from the freshly normalized clips.
    FxTapMusicManager.getInstance().setVideoTotalTimeRate(1.0f)
    FxTapMusicManager.getInstance().initFxTapMusicStamps(mMediaDB)
}

/**
 * Rebuilds music entries from soundList: ms become seconds, the end is clamped to mediaTotalTime,
 * and a clamped end is also written back to the source in ms. Example: total 6.5 and an end of
 * 8000 give 6.5 here and 6500 on the source. Must run after the timeline layout.
 */
fun MyView.initMusicList(
    mMediaDB: MediaDatabase,
    isSkipEndTime: Boolean
): ArrayList<FxMusicEntity> {
    var musicList = mMediaDB.musicList
    if (musicList == null) {
        musicList = ArrayList<FxMusicEntity>()
    }
    val listMusic = mMediaDB.soundList
    musicList.clear()
    val number = listMusic.size
    if (number > 0) {
        for (i in 0 until number) {
            // Null and empty-path sources, and sources whose end is not after their start, are
            // skipped.
            val tempSound = listMusic[i] ?: continue
            if (tempSound.gVideoStartTime >= tempSound.gVideoEndTime) continue
            if (TextUtils.isEmpty(tempSound.path)) {
                continue
            }
            val musicEntity = FxMusicEntity()
            if (tempSound.uuid == 1) {
                tempSound.uuid = mMediaDB.serialUUID
            }
            musicEntity.uuid = tempSound.uuid

            musicEntity.musicId = tempSound.soundId
            musicEntity.dstPath = tempSound.path
            musicEntity.srcPath = musicEntity.dstPath
            musicEntity.loop = tempSound.isLoop
            musicEntity.trimStartTime = tempSound.start_time / 1000.0f
            // A trimEndTime of 0 marks an untrimmed sound, as in the sound pass.
            if (tempSound.duration == tempSound.end_time - tempSound.start_time) {
                musicEntity.trimEndTime = 0.0f
            } else {
                musicEntity.trimEndTime = tempSound.end_time / 1000.0f
            }
            musicEntity.gVideoStartTime = tempSound.gVideoStartTime / 1000.0f
            // With isSkipEndTime, the end keeps FxMusicEntity's default, and the checks below
            // judge that default.
            if (!isSkipEndTime) musicEntity.gVideoEndTime = tempSound.gVideoEndTime / 1000.0f
            musicEntity.volume = tempSound.volume
            musicEntity.musicDuration = tempSound.duration / 1000.0f
            val videoTotalTime = mMediaDB.mediaTotalTime
            if (musicEntity.gVideoStartTime >= videoTotalTime) {
                continue
            }
            if (musicEntity.gVideoEndTime > videoTotalTime) {
                musicEntity.gVideoEndTime = videoTotalTime
                tempSound.gVideoEndTime = (videoTotalTime * 1000).toLong()
            }
            if (musicEntity.gVideoEndTime - musicEntity.gVideoStartTime < 0.01) {
                continue
            }
            musicList.add(musicEntity)
        }
    }
    return musicList
}

/**
 * Full rebuild in order: clips, timeline (playType 0), text, subtitles, six sticker classes, 3D
 * items, music, voices, sounds, then the theme LUT flag. The timeline must come before music,
 * voices and sounds, which clamp to mediaTotalTime.
 */
fun MyView.initOperationData(mediaDatabase: MediaDatabase) {
    Logger.log(EnVideoEditor.logCategory, TAG, "Init initOperationData() start")
    // While mutexInitDataState is set, nothing is rebuilt and fxMediaDatabase is not replaced;
    // this function does not change the flag.
    if (mutexInitDataState) {
        return
    }
    fxMediaDatabase = mediaDatabase
    val mMediaDB = fxMediaDatabase
    if (mMediaDB != null) {
        initMediaClipsList(mMediaDB)
        initEffectList(mMediaDB,0)
        mMediaDB.textList =
            initTextListMulti(mMediaDB)
        mMediaDB.subtitleStyleList =
            initSubtitleStyleListMulti(mMediaDB, true)
        // Each sticker class is chosen by its classify code.
        mMediaDB.mMediaCollection.stickerList =
            initStickerListMulti(mMediaDB, 5)
        mMediaDB.mMediaCollection.gifStickerList =
            initStickerListMulti(mMediaDB, 48)
        mMediaDB.mMediaCollection.videoStickerList =
            initStickerListMulti(mMediaDB, 53)
        mMediaDB.mMediaCollection.markStickerList =
            initStickerListMulti(mMediaDB, 51)
        mMediaDB.mMediaCollection.drawStickerList =
            initStickerListMulti(mMediaDB, 6)
        mMediaDB.mMediaCollection.waterMarkStickerList =
            initStickerListMulti(mMediaDB, 7)
        initFxU3DList(mMediaDB, true)
        mMediaDB.musicList = initMusicList(mMediaDB, false)
        initVoiceList(
            mMediaDB
        )
        mMediaDB.fxSoundList = initFxSoundList(mMediaDB)
        // True only when a theme exists and its moveType is not 0.
        EditorConfig.isLutInThemeEffect =
            mMediaDB.fxThemeU3DEntity != null && mMediaDB.fxThemeU3DEntity?.moveType != 0
        Logger.log(EnVideoEditor.logCategory, TAG, "Init initOperationData() end")
    }
}

/**
 * Builds copies of one class of stickers. Times are offset by the cover and appended clip
 * durations, and positions are moved to the current GL view by relative coordinates. Returns an
 * empty list with no stickers or no view.
 */
fun MyView.initStickerListMulti(
    mMediaDB: MediaDatabase, stickerClassify: Int
): ArrayList<FxStickerEntity> {
    val fxStickerList = ArrayList<FxStickerEntity>()
    val listSticker = mMediaDB.getStickerList(stickerClassify)
    var videoWidth: Int
    var videoHeight: Int
    val number = listSticker.size
    if (number == 0) {
        return fxStickerList
    }
    if (view == null) {
        return fxStickerList
    }
    videoWidth = glViewWidth
    videoHeight = glViewHeight
    // Requires at least one clip whenever stickers exist; otherwise the !! throws.
    val mediaClipTitle = mMediaDB.getClip(0)!!
    var StartAppendTime = 0.0f
    var EndAppendTime = 0.0f
    // Example: a cover of 3000 ms followed by an appended clip of 2000 ms gives an offset of 5 s,
    // so a sticker at 1 to 4 s gets fx times 6 to 9, while gVideo times stay 1000 to 4000 ms,
    // unshifted.
    if (mediaClipTitle.isAppendCover) {
        StartAppendTime = mediaClipTitle.duration / 1000.0f
        if (mMediaDB.clipList.size > 1) {
            val mediaClip1 = mMediaDB.getClip(1)!!
            if (mediaClip1.isAppendClip) {
                EndAppendTime = mediaClip1.duration / 1000.0f
            }
        }
    } else {
        if (mediaClipTitle.isAppendClip) {
            EndAppendTime = mediaClipTitle.duration / 1000.0f
        }
    }
    for (fxStickerEntityTemp in listSticker) {
        if (fxStickerEntityTemp.uuid == 1) {
            fxStickerEntityTemp.uuid = mMediaDB.serialUUID
        }
        val fxStickerEntity = fxStickerEntityTemp.copy()
        fxStickerEntity.fxStartTime = StartAppendTime + EndAppendTime + fxStickerEntityTemp.startTime
        fxStickerEntity.fxEndTime = StartAppendTime + EndAppendTime + fxStickerEntityTemp.endTime
        fxStickerEntity.gVideoStartTime = (fxStickerEntityTemp.startTime * 1000).toLong()
        fxStickerEntity.gVideoEndTime = (fxStickerEntityTemp.endTime * 1000).toLong()
        val x = videoWidth.toFloat()
        val stickerModifyViewWidth =
            fxStickerEntityTemp.stickerModifyViewWidth
        val y = videoHeight.toFloat()
        val stickerModifyViewHeight =
            fxStickerEntityTemp.stickerModifyViewHeight
        // Example: posX 360 on a 720 wide edit view is 0.5 of the width, which becomes 540 on a
        // 1080 wide view.
        val relativeX = fxStickerEntityTemp.stickerPosX / stickerModifyViewWidth
        val relativeY = fxStickerEntityTemp.stickerPosY / stickerModifyViewHeight
        val scaleX = x / stickerModifyViewWidth
        val scaleY = y / stickerModifyViewHeight
        val scale = Math.min(scaleX, scaleY)
        fxStickerEntity.stickerPosX = relativeX * x
        fxStickerEntity.stickerPosY = relativeY * y
        fxStickerEntity.stickerModifyViewWidth = x
        fxStickerEntity.stickerModifyViewHeight = y

        //MyView比例改变时缩放拖动轨迹
        if (scale != 1.0f && !fxStickerEntityTemp.moveDragList.isEmpty()) {
            for (tempFxMoveDragEntity in fxStickerEntityTemp.moveDragList) {
                tempFxMoveDragEntity.posX *= scale
                tempFxMoveDragEntity.posY *= scale
            }
        }
        fxStickerEntity.moveDragList = fxStickerEntityTemp.moveDragList
        fxStickerList.add(fxStickerEntity)
    }
    return fxStickerList
}

/**
 * Builds subtitle-style text (effectMode 1) from totalTextList. Positions and sizes are rescaled
 * to the current view, and the new offsets and view size are written back to the source so the
 * next rebuild at the same size gives scale 1. Cover text keeps its own times; other text is
 * offset by cover and appended clip durations.
 */
private fun MyView.initSubtitleStyleListMulti(
    mMediaDB: MediaDatabase, isFade: Boolean
): ArrayList<FxTextEntity> {
    var listSubtitleStyle = mMediaDB.subtitleStyleList
    if (listSubtitleStyle == null) {
        listSubtitleStyle = ArrayList<FxTextEntity>()
    }
    listSubtitleStyle.clear()
    val listSrc = mMediaDB.totalTextList
    if (listSrc.size < 1) {
        return listSubtitleStyle
    }
    if (view == null) {
        return listSubtitleStyle
    }
    val videoWidth = glViewWidth
    val videoHeight = glViewHeight
    val x = view!!.x
    val y = view!!.y
    val number = listSrc.size
    if (number > 0) {
        var scale = 1f
        var scaleX: Float
        var scaleY: Float
        var StartAppendTime = 0.0f
        var EndAppendTime = 0.0f
        val mediaClipTitle = mMediaDB.getClip(0)
        if (mediaClipTitle != null) {
            if (mediaClipTitle.isAppendCover) {
                StartAppendTime = mediaClipTitle.duration / 1000.0f
                if (mMediaDB.clipList.size > 1) {
                    val mediaClip1 = mMediaDB.getClip(1)!!
                    if (mediaClip1.isAppendClip) {
                        EndAppendTime = mediaClip1.duration / 1000.0f
                    }
                }
            } else {
                if (mediaClipTitle.isAppendClip) {
                    EndAppendTime = mediaClipTitle.duration / 1000.0f
                }
            }
        }
        for (textEntityOld in listSrc) {
            if (textEntityOld.effectMode != 1) continue
            if (textEntityOld.endTime <= textEntityOld.startTime) continue
            // With isFade, the source's fade flag is reset to 0 before it is copied.
            if (isFade) textEntityOld.subtitleIsFadeShow = 0
            val fxTextEntity = FxTextEntity()
            if (textEntityOld.uuid == 1) {
                textEntityOld.uuid = mMediaDB.serialUUID
            }
            fxTextEntity.uuid = textEntityOld.uuid
            fxTextEntity.id = textEntityOld.id
            fxTextEntity.content = textEntityOld.title
            fxTextEntity.textColor = textEntityOld.color
            // Values 1 to 36 are palette indices into TextColors.colors; others pass through
            // unchanged.
            if (1 <= fxTextEntity.textColor && fxTextEntity.textColor <= 36) {
                fxTextEntity.textColor = TextColors.colors[fxTextEntity.textColor]
            }
            fxTextEntity.textFontType = textEntityOld.font_type
            fxTextEntity.textSize = 1f
            fxTextEntity.textRotation = Math.round(textEntityOld.rotate_rest)
            // Text never sized before takes the current view size and view position, giving scale
            // 1.
            if (textEntityOld.textModifyViewWidth == 0.0f) {
                textEntityOld.textModifyViewWidth = videoWidth.toFloat()
                textEntityOld.textModifyViewHeight = videoHeight.toFloat()
                textEntityOld.textModifyViewPosX = x
                textEntityOld.textModifyViewPosY = y
            }
            // Example: offset_x 100 on a 720 wide view moves to 150 on 1080; with heights 1280 and
            // 1920, scale is 1.5, so size 20 becomes font size 30.
            scaleX = videoWidth / textEntityOld.textModifyViewWidth
            scaleY = videoHeight / textEntityOld.textModifyViewHeight
            val relativeX = textEntityOld.offset_x / textEntityOld.textModifyViewWidth
            val relativeY = textEntityOld.offset_y / textEntityOld.textModifyViewHeight
            scale = Math.min(scaleX, scaleY)
            fxTextEntity.textPosX = relativeX * videoWidth
            fxTextEntity.textPosY = relativeY * videoHeight
            fxTextEntity.textFontSize = scale * textEntityOld.size
            textEntityOld.offset_x = fxTextEntity.textPosX
            textEntityOld.offset_y = fxTextEntity.textPosY
            textEntityOld.textModifyViewWidth = videoWidth.toFloat()
            textEntityOld.textModifyViewHeight = videoHeight.toFloat()

            //MyView比例改变时缩放拖动轨迹
            if (scale != 1.0f && !textEntityOld.moveDragList.isEmpty()) {
                for (tempFxMoveDragEntity in textEntityOld.moveDragList) {
                    tempFxMoveDragEntity.posX *= scale
                    tempFxMoveDragEntity.posY *= scale
                }
            }
            if (textEntityOld.isCoverText) {
                fxTextEntity.startTime = textEntityOld.startTime
                fxTextEntity.endTime = textEntityOld.endTime
            } else {
                fxTextEntity.startTime = StartAppendTime + EndAppendTime + textEntityOld.startTime
                fxTextEntity.endTime = StartAppendTime + EndAppendTime + textEntityOld.endTime
            }
            fxTextEntity.moveDragList = textEntityOld.moveDragList
            fxTextEntity.effectMode = textEntityOld.effectMode
            fxTextEntity.subtitleEditorTime = textEntityOld.subtitleEditorTime
            fxTextEntity.subtitleU3dPath = textEntityOld.subtitleU3dPath
            fxTextEntity.subtitleTextPath = textEntityOld.subtitleTextPath
            fxTextEntity.subtitleIsFadeShow = textEntityOld.subtitleIsFadeShow
            // The subtitle's own scale is multiplied by the view scale.
            fxTextEntity.scale = scale * textEntityOld.subtitleScale
            fxTextEntity.outline_width = textEntityOld.outline_width
            fxTextEntity.outline_color = textEntityOld.outline_color
            Logger.log(
                EnVideoEditor.logCategory, "SubtitleByStyle",
                "xxw initSubtitleStyleListMult() textEntity.subtitleIsFadeShow:" +
                        fxTextEntity.subtitleIsFadeShow
            )
            Logger.log(
                EnVideoEditor.logCategory, "SubtitleByStyle",
                "xxw initSubtitleStyleListMult() textEntity.textPosX:" +
                        fxTextEntity.textPosX + " | " + fxTextEntity.textPosY
            )
            listSubtitleStyle.add(fxTextEntity)
        }
    }
    return listSubtitleStyle
}

/**
 * Builds plain text (effectMode 0) the same way as subtitles, copying more style fields and a
 * scaled dynamic-text box. Cover text is skipped when ConfigCompanion.isCoverTextShow is false.
 * Offsets and view size are written back to the source.
 */
private fun MyView.initTextListMulti(
    mMediaDB: MediaDatabase
): ArrayList<FxTextEntity> {
    var listText = mMediaDB.textList
    if (listText == null) {
        listText = ArrayList<FxTextEntity>()
    }
    listText.clear()
    val listSrc = mMediaDB.totalTextList
    if (listSrc.size < 1) {
        return listText
    }

    if (view == null) {
        return listText
    }

    val videoWidth = glViewWidth
    val videoHeight = glViewHeight
    val x = view!!.x
    val y = view!!.y
    val number = listSrc.size
    if (number > 0) {
        var scale: Float
        var scaleX: Float
        var scaleY: Float
        var StartAppendTime = 0.0f
        var EndAppendTime = 0.0f
        val mediaClipTitle = mMediaDB.getClip(0)
        if (mediaClipTitle != null) {
            if (mediaClipTitle.isAppendCover) {
                StartAppendTime = mediaClipTitle.duration / 1000.0f
                if (mMediaDB.clipList.size > 1) {
                    val mediaClip1 = mMediaDB.getClip(1)!!
                    if (mediaClip1.isAppendClip) {
                        EndAppendTime = mediaClip1.duration / 1000.0f
                    }
                }
            } else {
                if (mediaClipTitle.isAppendClip) {
                    EndAppendTime = mediaClipTitle.duration / 1000.0f
                }
            }
        }
        for (textEntityOld in listSrc) {
            if (textEntityOld.effectMode != 0) continue
            if (textEntityOld.endTime <= textEntityOld.startTime) continue
            if(!ConfigCompanion.isCoverTextShow && textEntityOld.isCoverText) continue
            val fxTextEntity = FxTextEntity()
            if (textEntityOld.uuid == 1) {
                textEntityOld.uuid = mMediaDB.serialUUID
            }
            fxTextEntity.uuid = textEntityOld.uuid
            fxTextEntity.id = textEntityOld.id
            fxTextEntity.content = textEntityOld.title
            fxTextEntity.textColor = textEntityOld.color
            if (1 <= fxTextEntity.textColor && fxTextEntity.textColor <= 36) {
                fxTextEntity.textColor = TextColors.colors[fxTextEntity.textColor]
            }
            fxTextEntity.textFontType = textEntityOld.font_type
            fxTextEntity.textSize = 1f
            fxTextEntity.textRotation = Math.round(textEntityOld.rotate_rest)
            // Scale is fixed at 1 here; view scaling goes into textFontSize instead.
            fxTextEntity.scale = 1f
            if (textEntityOld.textModifyViewWidth == 0.0f) {
                textEntityOld.textModifyViewWidth = videoWidth.toFloat()
                textEntityOld.textModifyViewHeight = videoHeight.toFloat()
                textEntityOld.textModifyViewPosX = x
                textEntityOld.textModifyViewPosY = y
            }
            scaleX = videoWidth / textEntityOld.textModifyViewWidth
            scaleY = videoHeight / textEntityOld.textModifyViewHeight
            val relativeX = textEntityOld.offset_x / textEntityOld.textModifyViewWidth
            val relativeY = textEntityOld.offset_y / textEntityOld.textModifyViewHeight
            scale = Math.min(scaleX, scaleY)
            fxTextEntity.textPosX = relativeX * videoWidth
            fxTextEntity.textPosY = relativeY * videoHeight
            fxTextEntity.textFontSize = scale * textEntityOld.size
            textEntityOld.offset_x = fxTextEntity.textPosX
            textEntityOld.offset_y = fxTextEntity.textPosY
            textEntityOld.textModifyViewWidth = videoWidth.toFloat()
            textEntityOld.textModifyViewHeight = videoHeight.toFloat()
            val fxDynalTextEntityTemp = textEntityOld.fxDynalTextEntity
            if (fxDynalTextEntityTemp != null) {
                val fxDynalTextEntity = FxDynalTextEntity()
                fxTextEntity.fxDynalTextEntity = fxDynalTextEntity
                // The dynamic box scales per axis and truncates: width 200 with scaleX 1.5 gives
                // 300; height 55 with scaleY 0.9 gives 49.
                fxDynalTextEntity.text_width = (fxDynalTextEntityTemp.text_width * scaleX).toInt()
                fxDynalTextEntity.text_height = (fxDynalTextEntityTemp.text_height * scaleY).toInt()
                fxDynalTextEntity.move_direction = fxDynalTextEntityTemp.move_direction
                fxDynalTextEntity.move_speed = fxDynalTextEntityTemp.move_speed
                fxDynalTextEntity.is_loop = fxDynalTextEntityTemp.is_loop
            }

            //MyView比例改变时缩放拖动轨迹
            if (scale != 1.0f && !textEntityOld.moveDragList.isEmpty()) {
                for (tempFxMoveDragEntity in textEntityOld.moveDragList) {
                    tempFxMoveDragEntity.posX *= scale
                    tempFxMoveDragEntity.posY *= scale
                }
            }
            if (textEntityOld.isCoverText) {
                fxTextEntity.startTime = textEntityOld.startTime
                fxTextEntity.endTime = textEntityOld.endTime
            } else {
                fxTextEntity.startTime = StartAppendTime + EndAppendTime + textEntityOld.startTime
                fxTextEntity.endTime = StartAppendTime + EndAppendTime + textEntityOld.endTime
            }
            fxTextEntity.moveDragList = textEntityOld.moveDragList
            fxTextEntity.effectMode = textEntityOld.effectMode
            fxTextEntity.isBold = textEntityOld.isBold
            fxTextEntity.isShadow = textEntityOld.isShadow
            fxTextEntity.isSkew = textEntityOld.isSkew
            fxTextEntity.textAlpha = textEntityOld.textAlpha
            fxTextEntity.textAlign = textEntityOld.subtitleTextAlign
            fxTextEntity.mirrorType = textEntityOld.mirrorType
            fxTextEntity.outline_width = textEntityOld.outline_width
            fxTextEntity.outline_color = textEntityOld.outline_color
            fxTextEntity.startColor = textEntityOld.startColor
            fxTextEntity.endColor = textEntityOld.endColor
            fxTextEntity.direction = textEntityOld.direction
            fxTextEntity.outline_startcolor = textEntityOld.outline_startcolor
            fxTextEntity.outline_endcolor = textEntityOld.outline_endcolor
            fxTextEntity.outline_direction = textEntityOld.outline_direction
            fxTextEntity.spacing = textEntityOld.spacing
            listText.add(fxTextEntity)
        }
    }
    return listText
}

/**
 * Clamps the database's voice entries in place to the timeline, in ms: with a total of 6.5 s, a
 * voice at 5000 to 8000 ends at 6500. Voices starting at or after the total, or with an empty path
 * or a non-positive span, are left unchanged; nothing is returned.
 */
private fun MyView.initVoiceList(
    mMediaDB: MediaDatabase
) {
    val number: Int
    val listVoice = mMediaDB.voiceList
    number = listVoice.size
    if (number > 0) {
        for (i in 0 until number) {
            val tempVoice = listVoice[i]
            if (tempVoice.gVideoStartTime >= tempVoice.gVideoEndTime) continue
            if (TextUtils.isEmpty(tempVoice.path)) {
                continue
            }
            val voiceEntity = FxVoiceEntity()
            if (tempVoice.uuid == 1) {
                tempVoice.uuid = mMediaDB.serialUUID
            }
            val videoTotalTime = (mMediaDB.mediaTotalTime * 1000).toLong()
            if (tempVoice.gVideoStartTime >= videoTotalTime) {
                continue
            }
            if (tempVoice.gVideoEndTime > videoTotalTime) {
                tempVoice.gVideoEndTime = videoTotalTime
            }
        }
    }
}

/** A threaded refresh ends in message 54 (refresh type 0) to the view's handler. */
@JvmOverloads
fun MyView.refreshAllData(mMediaDB: MediaDatabase, isThread: Boolean = false) {
    // An empty clip list passes -1 as the upper index.
    setInitDataIndex(0, mMediaDB.clipList.size - 1)
    initOperationData(mMediaDB)
    resetData(true, 0, isThread)
}

fun MyView.refreshAllMediaClip(
    mMediaDB: MediaDatabase,
    mediaClip: MediaClip
) {
    initOperationData(mMediaDB)
    // The render position is read after the rebuild, so it uses the clip's fresh start time,
    // truncated from seconds to an Int.
    val mc = mMediaDB.getClip(mediaClip.index)
    if (mc != null) {
        renderTime = mc.getGVideoClipStartTime().toInt()
    }
    resetData(true, 0)
}

/**
 * Non-threaded reset; isPlay becomes the isGenerateThumb argument at the end of the chain.
 */
fun MyView.resetData(isPlay: Boolean, mPriority: Int) {
    resetData(isPlay, mPriority, false)
}

fun MyView.resetData(isPlay: Boolean, mPriority: Int, isThread: Boolean) {
    Logger.log(
        EnVideoEditor.logCategory,
        TAG,
        "Init resetData refresh:$isPlay type:$mPriority isThread:$isThread"
    )
    resetData(isPlay, mPriority, isThread, false)
}

/**
 * End of the overload chain; isPlayEditor is false unless a caller passes it.
 */
fun MyView.resetData(
    isGenerateThumb: Boolean,
    mPriority: Int,
    isThread: Boolean,
    isPlayEditor: Boolean
) {
    Logger.log(
        EnVideoEditor.logCategory, TAG,
        "Init resetData refresh:" + isGenerateThumb +
                " type:" + mPriority + " isThread:" + isThread
    )
    resetMediaList(isGenerateThumb, mPriority, isThread, isPlayEditor)
}

/**
 * Maps a refresh priority to an effect ID; listed priorities have fixed IDs (1 gives 4, 11 gives
 * 55), and any other value, including 0, gives 5.
 */
fun getRefreshEffectId(mPriority: Int): Int {
    var effectId: Int
    when (mPriority) {
        1 -> effectId = 4
        6 -> effectId = 6
        11 -> effectId = 55
        12 -> effectId = 47
        13 -> effectId = 48
        14 -> effectId = 50
        15 -> effectId = 51
        17 -> effectId = 49
        19 -> effectId = 53

        else -> effectId = 5
    }
    return effectId
}
