/*
 * Edits a slideshow timeline held as the ordered FxNode list of a MyView video track. Clip and
 * transition nodes each span startTime up to offset, in seconds, while MediaClip durations are in
 * milliseconds. On a pause, toggleClip or toggleClipWithTrans finds the clip and node under the
 * playhead and shrinks that clip. They then retime the track through cutDurationDirectly,
 * insertTransDirectly or setLastClipDuration, and move text overlays with changeClipSetTextTime.
 * The index helpers count non-transition nodes as clips, so the database clip list and the track
 * nodes must stay in the same order.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.refreshAllData
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import enjoy.log.Logger
import render.LutFilter
import render.FxNode
import render.RenderUtils

/**
 * 切割插入片段
 *
 * @receiver myView
 * @param duration  transDuration
 * @param clipIndex clipIndex
 * @param cutTime   cutTime
 */
fun MyView.insertTransDirectlyAction(
    effectPath: String?,
    duration: Float,
    clipIndex: Int,
    cutTime: Float
) {
    // Without a video track, nothing is changed.
    val videoTrack = theVideoTrack ?: return
    val mClipList = fxMediaDatabase.clipList
    // clipIndex must be at least 1, because the transition joins the clip before it (input 0) to
    // the clip at clipIndex (input 1).
    val clip1 = mClipList[clipIndex - 1]
    val clip2 = mClipList[clipIndex]
    // The effect may be null, and it is only sized to the GL view when present.
    val effect = EnFxManager.getThemeFromU3dPath(effectPath)
    if (effect != null) {
        effect.setSize(glViewWidth, glViewHeight)
    }

    val oldTranCount = videoTrack.transitionSize
    val nodeIndex = transformClipIndexToNodeIndex(clipIndex)
    // The node just before nodeIndex is the outgoing clip. Cutting its end by cutTime makes the
    // transition start at the new end: for example, offset 8 with cutTime 2 gives a transition
    // from 6 to 6 + duration.
    val preTrans = videoTrack.getTransitionAt(nodeIndex - 1)
    preTrans.offset = preTrans.offset - cutTime
    val startTime = preTrans.offset
    val endTime = startTime + duration
    var fxNode = FxNode(effect, startTime, endTime)

    // 首先要获取对应的track
    val importedTrack1 = pool.obtainPin(clip1)
    // Each clip gets a pinned track from the pool, and its renderer feeds one input of the
    // transition node.
    val importedTrack2 = pool.obtainPin(clip2)

    fxNode.setTrack(0, importedTrack1.renderer)
    // A preset filter id takes priority. An id of -1 falls back to a custom LUT file if one
    // exists, with a level picked from the view's aspect ratio. Nothing is added when
    // LutFilter.create returns null.
    if (clip1.hasFiterEffect) {
        val fxId = clip1.fiterEffectID
        if (fxId != -1) {
            fxNode.setEffectAt(0, EnFxManager.getFxFromId(fxId))
        } else if (FileUtil.isExistFile(clip1.filterEffectPath)) {
            val level: Int = RenderUtils.pickLevel(EnFxManager.glViewWidth.toDouble() / EnFxManager.glViewHeight)
            val customEntity = LutFilter.create(clip1.filterEffectPath, level)
            if (customEntity != null) {
                customEntity.setClip(clip1)
                customEntity.load()
                fxNode.addEffect(0, customEntity)
            }
        }
    }

    fxNode.setTrack(1, importedTrack2.renderer)
    // The same filter choice as for clip1 is applied to the incoming side, on input 1.
    if (clip2.hasFiterEffect) {
        val fxId = clip2.fiterEffectID
        if (fxId != -1) {
            fxNode.setEffectAt(1, EnFxManager.getFxFromId(fxId))
        } else if (FileUtil.isExistFile(clip2.filterEffectPath)) {
            val level: Int = RenderUtils.pickLevel(EnFxManager.glViewWidth.toDouble() / EnFxManager.glViewHeight)
            val customEntity = LutFilter.create(clip2.filterEffectPath, level)
            if (customEntity != null) {
                customEntity.setClip(clip2)
                customEntity.load()
                fxNode.addEffect(1, customEntity)
            }
        }
    }

    // The transition goes in at nodeIndex, which pushes the incoming clip node one place later.
    // The returned count bounds the shift loop below.
    val tranCount = videoTrack.insertTransition(fxNode, nodeIndex)

    // Only nodes starting at or after the transition's end are moved, by the net change duration -
    // cutTime. For example, duration 1 and cutTime 2 move them 1 s earlier.
    for (k in nodeIndex + 1 until tranCount) {
        fxNode = videoTrack.getTransitionAt(k)
        if (fxNode.startTime >= endTime) {
            fxNode.startTime = fxNode.startTime + duration - cutTime
            fxNode.offset = fxNode.offset + duration - cutTime
        }
        Logger.log(
            EnVideoEditor.logCategory, "SlideShowManager",
            "==2=====node.start=" + fxNode.startTime + "===node.end+" + fxNode.offset
        )

    }

    // In the Filmola editor, when the incoming clip is the last one, the last node is stretched to
    // the music's end. Its clip duration becomes that span in milliseconds. fxNode here is the
    // last node the loop visited, or the inserted node if the loop never ran.
    if (EnVideoEditor.isFilmolaEditor && clipIndex == mClipList.size - 1) {
        val lastClip = fxMediaDatabase.getClip(clipIndex)
        if (lastClip != null) {
            fxNode.offset = fxMediaDatabase.musicTotalDuration / 1000f
            lastClip.duration = ((fxNode.offset - fxNode.startTime) * 1000).toLong()
            lastClip.endTime = lastClip.duration
        }
    }

    videoTrack.endTime = fxNode.offset

    // Frames are recomputed because node times have changed.
    picMovefx.computeFrames(videoTrack, pool, 1)

}


/**
 * 切割片段
 *
 * @receiver myView
 * @param clipIndex clipIndex
 * @param cutTime   cutTime
 */
fun MyView.cutDurationDirectly(
    mediaDatabase: MediaDatabase,
    clipIndex: Int,
    cutTime: Float,
    nextMediaClip: MediaClip
) {
    // Without a video track, nothing is changed.
    val videoTrack = theVideoTrack ?: return
    val oldTranCount = videoTrack.transitionSize
    val nodeIndex = transformClipIndexToNodeIndex(clipIndex)
    var node = videoTrack.getTransitionAt(nodeIndex)
    // The clip's node end moves earlier by cutTime. For example, offset 8 with cutTime 3 becomes
    // 5.
    node.offset = node.offset - cutTime
    val startTime = node.offset
    // Later nodes starting at or after the new end shift back by the same cutTime. After the loop,
    // node refers to the last node visited.
    for (i in nodeIndex + 1 until oldTranCount) {
        node = videoTrack.getTransitionAt(i)
        if (node.startTime >= startTime) {
            node.startTime = node.startTime - cutTime
            node.offset = node.offset - cutTime
        }
    }

    // In the Filmola editor, when the following node is the track's final node, that node is
    // stretched to the music's end. nextMediaClip then takes that span in milliseconds.
    if (EnVideoEditor.isFilmolaEditor && nodeIndex + 1 == oldTranCount - 1) {
        node.offset = fxMediaDatabase.musicTotalDuration / 1000f
        nextMediaClip.duration = ((node.offset - node.startTime) * 1000).toLong()
        nextMediaClip.endTime = nextMediaClip.duration
    }
    // The track end follows the last node visited, or the cut node when no node follows it.
    videoTrack.endTime = node.offset

}

/**
 * change clip set text time
 *
 * @receiver                mediaDatabase
 * @param clipIndex         clipIndex
 * @param mCurClip          mCurClip
 * @param mNextClip         mNextClip
 * @param myView            myView
 */
fun MediaDatabase.changeClipSetTextTime(
    clipIndex: Int,
    mCurClip: MediaClip, mNextClip: MediaClip?, myView: MyView
) {
    // renderTime is in milliseconds, and the playhead in seconds becomes the boundary between the
    // two clips.
    val currTime = myView.renderTime / 1000f
    val refreshTextList = ArrayList<TextEntity>()
    val curTrans = mCurClip.fxTransEntityNew
    for (textEntity in mCurClip.textList) {
        textEntity.endTime = currTime
        // When the current clip has a transition with index above 1, its texts end just before the
        // transition's middle. For example, currTime 10 with duration 1 gives 10.45.
        if (curTrans != null && curTrans.index > 1) {
            textEntity.endTime = currTime + curTrans.duration / 2 - 0.05f
        }
        refreshTextList.add(textEntity)
    }

    if (mNextClip != null) {
        var textEndtime = 0f
        // A nonzero textEndtime happens only in the Filmola editor when the next clip is the last
        // one. Otherwise, next-clip texts default to 15 s windows.
        if (EnVideoEditor.isFilmolaEditor && clipIndex + 1 == clipList.size - 1) {
            textEndtime = mNextClip.duration / 1000f
        }
        val nextTrans = mNextClip.fxTransEntityNew
        for (textEntity in mNextClip.textList) {
            textEntity.startTime = currTime
            // Next-clip texts start just after the middle of their transition. With currTime 10
            // and duration 1, they start at 10.55.
            if (nextTrans != null && nextTrans.index > 1) {
                textEntity.startTime = currTime + nextTrans.duration / 2 + 0.05f
            }
            if (textEndtime > 0) {
                textEntity.endTime = textEndtime + textEntity.startTime
            } else {
                textEntity.endTime = textEntity.startTime + 15f
            }
            refreshTextList.add(textEntity)
        }

        // Clips from clipIndex + 2 onward get back-to-back 15 s windows starting at currTime + 30.
        // With currTime 10, clip +2 gets 40–55 and clip +3 gets 55–70.
        val startTimeInc = currTime + 30f
        val endTimeInc = startTimeInc + 15f
        var start = startTimeInc
        var end = endTimeInc

        val size = clipList.size
        for (j in clipIndex + 2 until size) {
            changeClipSetTextTime(refreshTextList, j, start, end)
            start = end
            end += 15f
        }
    }

    // Texts from both clips are refreshed together in one update.
    if (refreshTextList.size > 0) {
        myView.refreshAllText(this, EffectOperateType.Update, refreshTextList)
    }
}

/**
 * changeClipSetTextTime
 *
 * @receiver                mediaDatabase.
 * @param refreshTextList   refreshTextList.
 * @param clipIndex         clipIndex.
 * @param start             start.
 * @param end               end.
 */
fun MediaDatabase.changeClipSetTextTime(
    refreshTextList: ArrayList<TextEntity>,
    clipIndex: Int,
    start: Float,
    end: Float
) {
    // A null clip adds nothing. Subtracting 0.001 from end keeps each text just inside its window.
    val clip = getClip(clipIndex)
    if (clip != null) {
        for (textEntity in clip.textList) {
            textEntity.startTime = start
            textEntity.endTime = end - 0.001f
            refreshTextList.add(textEntity)
        }
    }
}

/**
 * 预览过程中暂停处理
 *
 * @param myView    myView
 */
fun MediaDatabase.toggleClip(myView: MyView) {
    // When getClip yields no clip for this index, the pause does nothing.
    val curClipIndex = myView.getCurMediaClipIndex()
    val mCurClip = getClip(curClipIndex) ?: return

    // In the Filmola editor, pausing on the last clip stops playback instead of cutting.
    if (EnVideoEditor.isFilmolaEditor && curClipIndex == clipList.size - 1) {
        myView.iMediaListener?.onPlayStop()
        return
    }

    // If no node covers the playhead, no change is made.
    val node = myView.getFxNodeBaseByTime(myView.renderTime / 1000f) ?: return
    val startTime = node.startTime
    // The old duration is kept so the cut amount can be computed after the clip is shortened.
    val duration = mCurClip.duration.toInt()
    // The new duration is the playhead minus the node's start, in milliseconds. For example, a
    // start of 4 s and renderTime 6500 give 2500. With an old duration of 5000, cutTime becomes
    // 2.5 s.
    mCurClip.duration = (myView.renderTime - startTime * 1000).toLong()
    mCurClip.endTime = mCurClip.duration

    var mNextClip: MediaClip? = null
    val clipCount = clipList.size
    // For the last clip, getClip(curClipIndex + 1) yields null, which leads to
    // setLastClipDuration.
    if (curClipIndex < clipCount) {
        mNextClip = getClip(curClipIndex + 1)
    }

    if (mNextClip != null) {
        myView.cutDurationDirectly(
            this,
            curClipIndex,
            (duration - mCurClip.duration) / 1000f,
            mNextClip
        )
        // Texts are retimed after the track, using the same playhead.
        changeClipSetTextTime(curClipIndex, mCurClip, mNextClip, myView)
    } else {
        myView.setLastClipDuration(
            this,
            curClipIndex,
            (duration - mCurClip.duration) / 1000f
        )
    }
}

/**
 * 都有转场的情况
 *
 * @param myView    myView
 */
fun MediaDatabase.toggleClipWithTrans(myView: MyView, fxTransEntityNew: FxTransEntityNew) {
    val curClipIndex = myView.getCurMediaClipIndex()

    val mCurClip = getClip(curClipIndex) ?: return

    if (EnVideoEditor.isFilmolaEditor && curClipIndex == clipList.size - 1) {
        myView.iMediaListener?.onPlayStop()
        return
    }
    val node = myView.getFxNodeBaseByTime(myView.renderTime / 1000f) ?: return

    val startTime = node.startTime
    val duration = mCurClip.duration.toInt()
    // The clip is shortened exactly as in toggleClip: new duration = renderTime − node start ×
    // 1000.
    mCurClip.duration = (myView.renderTime - startTime * 1000).toLong()
    mCurClip.endTime = mCurClip.duration
    var mNextClip: MediaClip? = null
    val clipCount = clipList.size
    if (curClipIndex < clipCount) {
        mNextClip = getClip(curClipIndex + 1)
    }

    if (mNextClip != null) {
        // The next clip receives the transition entity. The transition is then inserted for clip
        // index curClipIndex + 1, between the current clip and the next one.
        mNextClip.fxTransEntityNew = fxTransEntityNew

        myView.insertTransDirectly(
            fxTransEntityNew.effectPath, fxTransEntityNew.duration,
            curClipIndex + 1, (duration - mCurClip.duration) / 1000f
        )
    } else {
        myView.setLastClipDuration(
            this,
            curClipIndex,
            (duration - mCurClip.duration) / 1000f
        )
    }
    // Texts are retimed in both branches. changeClipSetTextTime accepts a null next clip.
    changeClipSetTextTime(curClipIndex, mCurClip, mNextClip, myView)
}

/**
 * 后面的剪切时长 剪掉自己的时长
 *
 * @receiver            view
 * @param clipIndex     clipIndex
 * @param cutTime       cutTime
 */
fun MyView.setLastClipDuration(
    mediaDatabase: MediaDatabase,
    clipIndex: Int,
    cutTime: Float
) {
    val refreshTextList = ArrayList<TextEntity>()

    val videoTrack = theVideoTrack ?: return

    // Only the clip's own node is shortened, since no node follows it.
    val nodeIndex = transformClipIndexToNodeIndex(clipIndex)
    val node = videoTrack.getTransitionAt(nodeIndex)
    node.offset = node.offset - cutTime

    // The clip's texts are stretched over the node's new span.
    mediaDatabase.changeClipSetTextTime(refreshTextList, clipIndex, node.startTime, node.offset)


    videoTrack.endTime = node.offset


    if (refreshTextList.size > 0) {
        refreshAllText(mediaDatabase, EffectOperateType.Update, refreshTextList)
    }
}

/**
 * 1：1，2，3...
 * 1,(1),2,3...
 *
 * @receiver            mediaDatabase
 * @param soundEntity   soundEntity
 * @param beatsArray    beatsArray
 */
fun MediaDatabase.makeMusicVideo(
    soundEntity: SoundEntity,
    beatsArray: ArrayList<Int>
) {
    // The sound is attached to all clips before their durations are set from the beats.
    addMusicToAllClip(soundEntity)

    val soundEndTime = soundEntity.end_time.toInt()
    val sp_soundDuration = soundEntity.start_time.toInt()
    // Beat values share the unit of clip durations, since transition seconds are multiplied by
    // 1000 before being subtracted. beatsArray needs at least clipCount - 1 entries, and at least
    // one entry for a single clip.
    val clipCount = clipList.size
    var duration = 0
    if (clipCount > 0) {
        for (index in 0 until clipCount) {
            val clip = clipList[index]
            // when picks the first matching branch, so a single clip uses the first-clip rule.
            // With a sound start of 0, beats [2000, 4500], an end of 7000 and 3 clips, the
            // durations are 2000, 2500 and 2500.
            when (index) {
                0 -> {
                    clip.fxTransEntityNew = null
                    duration = beatsArray[index] - sp_soundDuration
                }
                clipCount - 1 -> {
                    duration = soundEndTime - beatsArray[index - 1]
                }
                else -> {
                    duration = beatsArray[index] - beatsArray[index - 1]
                }
            }
            //有转场减去转场时长
            if (clip.isHasTrans) {
                val trans = clip.fxTransEntityNew
                val transDuration = if (trans != null) trans.duration * 1000 else 0f
                if (duration > transDuration) {
                    clip.setDuration(duration - transDuration.toInt())
                } else {
                    clip.setDuration(duration)
                    clip.fxTransEntityNew = null
                }
            } else {
                clip.setDuration(duration)
            }
            clip.endTime = clip.duration
        }
    }

}


/**
 * 底图自带音乐文字片段重设
 *
 * @receiver            mediaDatabase
 * @param myView        myView
 */
fun MediaDatabase.resetSlideShowData(myView: MyView) {
    val clipCount = clipList.size
    if (clipCount > 0) {
        for (index in 0 until clipCount) {
            val clip = getClip(index)
            if (clip != null) {
                // Clips with mediaType 1 lose their transition and are fixed at 15000 ms. Other
                // clips keep their duration.
                if (clip.mediaType == 1) {
                    clip.fxTransEntityNew = null
                    clip.duration = 15000L
                    clip.endTime = clip.duration
                }
                // The texts of clip n are placed in the slot n × 15 to (n + 1) × 15 seconds.
                for (textEntity in clip.textList) {
                    textEntity.startTime = index * 15f
                    textEntity.endTime = (index + 1) * 15f
                }
            }
        }
    }

    if (soundList.size > 0) {
        val sound = soundList[0]
        sound.gVideoStartTime = 0
        // The first sound spans one slot more than the clips: 3 clips give 0 to 60000.
        sound.gVideoEndTime = ((clipCount + 1) * 15f * 1000).toLong()
    }

    // The playhead returns to the start before everything is refreshed.
    myView.renderTime = 0

    myView.refreshAllData(this)
}

/**
 * Index of the clip under the current render time, -1 while a transition is playing.
 *
 * @receiver myView
 */
fun MyView.getCurMediaClipIndex(): Int {
    val videoTrack = theVideoTrack
    val currTime = renderTime / 1000f
    // A negative time or a missing track gives clip 0.
    if (currTime < 0 || videoTrack == null) {
        return 0
    }
    // clipIndex counts the clip nodes passed so far. A node that covers the time yields the next
    // clip index, or -1 if that node is a transition.
    var clipIndex = -1
    try {
        for (i in 0 until videoTrack.transitionSize) {
            val node = videoTrack.getTransitionAt(i)
            // Node spans are half-open. With nodes clip 0–5, transition 5–6 and clip 6–10, time 7
            // gives index 1, and time 5.5 gives -1.
            if (currTime >= node.startTime && currTime < node.offset) {
                return if (node.isTransition) -1 else clipIndex + 1
            }
            if (!node.isTransition) {
                clipIndex++
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // When no node covers the time, the result is the last clip's index. After an exception, it is
    // the count reached so far.
    return clipIndex
}

/**
 * Node of the video track that covers the given time in seconds.
 *
 * @receiver myView
 * @param time time
 */
fun MyView.getFxNodeBaseByTime(time: Float): FxNode? {
    val videoTrack = theVideoTrack ?: return null
    for (i in 0 until videoTrack.transitionSize) {
        val node = videoTrack.getTransitionAt(i)
        // The first node whose half-open span holds the time is returned. A time at or past every
        // offset gives null.
        if (time >= node.startTime && time < node.offset) {
            return node
        }
    }
    return null
}

/**
 * Maps a clip index to its node index in the video track, skipping transition nodes.
 *
 * @receiver myView
 * @param clipIndex clipIndex
 */
fun MyView.transformClipIndexToNodeIndex(clipIndex: Int): Int {
    val videoTrack = theVideoTrack ?: return clipIndex
    // nodeIndex is the position of the node being checked, and index counts the clip nodes seen.
    var nodeIndex = -1
    var index = -1
    for (k in 0 until videoTrack.transitionSize) {
        val node = videoTrack.getTransitionAt(k)
        nodeIndex++
        if (!node.isTransition) {
            index++
        }
        // The loop stops at the clipIndex-th clip node. With nodes clip, transition, clip, clip,
        // clipIndex 1 maps to node 2.
        if (index == clipIndex) {
            break
        }
    }
    // A clipIndex past the last clip gives the final node's index, and an empty track gives -1.
    return nodeIndex
}
