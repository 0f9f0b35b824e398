/*
 * Manages the global filter list, placing filters on the timeline in milliseconds, keeping them
 * sorted by start time and stopping each new or moved one from overlapping its neighbours.
 * addFilter resolves the filter source and hands it to addFilterEntity, which inserts, sorts and
 * computes the end time, rejecting slots shorter than 150 ms. The entity's nodeId, set from
 * serialUUID, is the key under which refreshCurrentFilter registers a render node with
 * fxNodeManager under type 57 and adds it to the video track. updateFilter changes only the
 * source, while updateFilterTime moves bounds within the gaps its neighbours leave and refreshes
 * the node itself.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import enjoy.log.Logger
import filters.ScaleTranslateFilter
import render.LutFilter
import render.Effect
import render.FxNode
import render.RenderUtils
import render.VideoTrack
import java.util.Collections
import java.util.Comparator

/**
 * A materialPath that exists on disk wins: filterId becomes -1 and initFilterEntity fills the
 * entity from the file. Otherwise the built-in filterId is used and the path is cleared. i is the
 * start in milliseconds, and null means the slot was too short.
 */
fun MediaDatabase.addFilter(id: Int, filterId: Int, materialPath: String, i: Int): FxFilterEntity? {
    val fxFilterEntity = FxFilterEntity()
    fxFilterEntity.id = id
    fxFilterEntity.filterPath = materialPath
    if (FileUtil.isExistFile(materialPath)) {
        fxFilterEntity.filterId = -1
        initFilterEntity(fxFilterEntity)
    } else {
        fxFilterEntity.filterId = (filterId)
        fxFilterEntity.filterPath = ("")
    }
    // Entities of type 0 start at a power of 0.85.
    if (fxFilterEntity.type == 0) {
        fxFilterEntity.filterPower = (0.85f)
    }
    if (!addFilterEntity(fxFilterEntity, i)) {
        return null
    }
    return fxFilterEntity
}

/**
 * Inserts and sorts first so that indexOf can find the entity's neighbour. On rejection the entity
 * is removed again and false is returned.
 */
fun MediaDatabase.addFilterEntity(filterEntity: FxFilterEntity, i: Int): Boolean {
        filterEntity.gVideoStartTime = (i.toLong())
        mMediaCollection.filterList.add(filterEntity)
        Collections.sort(
            mMediaCollection.filterList,
            Comparator<FxFilterEntity> { o1, o2 -> //时间序列排列
                o1.gVideoStartTime.toInt().compareTo(o2.gVideoStartTime.toInt())
            })
        val indexOf = mMediaCollection.filterList.indexOf(filterEntity)
        val size = mMediaCollection.filterList.size
        val mediaTotalTime = (mediaTotalTime * 1000).toLong()
        // The last entry (a single entry always lands here) is bounded by the video end, the
        // others by the next filter's start.
        if (size == 1 || indexOf == size - 1) {
            // Example: a total of 10 s and i = 9900 leave 100 ms, under 150, so the filter is
            // rejected; i = 9000 gets 11000, clamped to 10000.
            if (mediaTotalTime - i.toLong() < 150) {
                mMediaCollection.filterList.remove(filterEntity)
                return false
            }
            filterEntity.gVideoEndTime = (filterEntity.gVideoStartTime + 2000)
            if (filterEntity.gVideoEndTime > mediaTotalTime) {
                filterEntity.gVideoEndTime = (mediaTotalTime)
            }
        } else {
            val entity = mMediaCollection.filterList[indexOf + 1]
            val gVideoStartTime: Long = entity.gVideoStartTime
            // Example: with the next filter starting at 3000, i = 2000 gives end 3000 instead of
            // 4000; i = 2900 leaves 100 ms and is rejected.
            if (gVideoStartTime - i.toLong() < 150) {
                mMediaCollection.filterList.remove(filterEntity)
                return false
            }
            filterEntity.gVideoEndTime = (filterEntity.gVideoStartTime + 2000)
            if (filterEntity.gVideoEndTime > gVideoStartTime) {
                filterEntity.gVideoEndTime = (gVideoStartTime)
            }
        }

        filterEntity.startTime = (filterEntity.gVideoStartTime / 1000f)
        filterEntity.endTime = (filterEntity.gVideoEndTime / 1000f)
        // uuid and nodeId are assigned only on success; nodeId is the key refreshCurrentFilter
        // uses to find the render node.
        filterEntity.uuid = (serialUUID)
        filterEntity.nodeId = (filterEntity.uuid)

        return true
}

fun MediaDatabase.deleteFilter(fxFilterEntity: FxFilterEntity) {
    // Only the list entry is removed; the render node is removed by refreshCurrentFilter with
    // EffectOperateType.Delete, which looks it up by nodeId and does not need the list.
    filterList.remove(fxFilterEntity)
}
/**
 * i is in milliseconds and both bounds are inclusive. Later matches are ignored once one is found,
 * so at a shared boundary such as 2000 between 0–2000 and 2000–4000 the earlier filter in list
 * order is returned.
 */
fun MediaDatabase.getFxFilterEntityByTime(i: Int): FxFilterEntity? {
    var fxFilterEntity: FxFilterEntity? = null
    for (item in filterList) {
        if (i.toLong() >= item.gVideoStartTime && i.toLong() <= item.gVideoEndTime &&
            fxFilterEntity == null
        ) {
            fxFilterEntity = item
        }
    }
    return fxFilterEntity
}

fun MyView.refreshCurrentFilter(mediaDatabase: MediaDatabase, fxFilterEntity: FxFilterEntity, effectOperateType: EffectOperateType) {
        this.fxMediaDatabase = (mediaDatabase)

        // Without a video track or renderer, nothing is changed and only a log line is written.
        val videoTrack: VideoTrack? = this.theVideoTrack
        if (videoTrack == null || this.render == null) {
            Logger.log(EnVideoEditor.logCategory, this.TAG, "MyView.initData return-4")
            return
        }
        // Node lookup uses the type key 57 together with the entity's nodeId.
        var node: FxNode? = this.fxNodeManager.get(57, fxFilterEntity.nodeId)
        if (effectOperateType == EffectOperateType.Delete) {
            if (node != null) {
                videoTrack.removeFilter(node)
                this.fxNodeManager.unregister(57, fxFilterEntity.nodeId)
            }
        } else {
            var effect: Effect? = null
            // A built-in id is tried first; when it yields no effect or only a
            // ScaleTranslateFilter, a LUT from filterPath is used if that file exists.
            if (fxFilterEntity.filterId != -1) {
                effect = EnFxManager.getFxFromId(fxFilterEntity.filterId)
                if (effect == null || effect is ScaleTranslateFilter) {//根据path filterid 添加对应的file——des数据
                    if (FileUtil.isExistFile(fxFilterEntity.filterPath)) {
                        // The LUT level is chosen from the GL view's width/height ratio.
                        val level: Int = RenderUtils.pickLevel(
                            EnFxManager.glViewWidth.toDouble() / EnFxManager.glViewHeight
                        )
                        effect = LutFilter.create(fxFilterEntity.filterPath, level)
                    }
                }
            } else {
                // With filterId -1 only the file path is used; if the file is missing, effect
                // stays null and the node is still created or updated with it.
                if (FileUtil.isExistFile(fxFilterEntity.filterPath)) {
                    val level: Int =
                        RenderUtils.pickLevel(EnFxManager.glViewWidth.toDouble() / EnFxManager.glViewHeight)
                    effect = LutFilter.create(fxFilterEntity.filterPath, level)
                }
            }
            // An existing node is updated in place, with endTime passed to setOffset.
            if (node == null) {
                node = FxNode(effect, fxFilterEntity.startTime, fxFilterEntity.endTime)
            } else {
                node.setStartTime(fxFilterEntity.startTime)
                node.setOffset(fxFilterEntity.endTime)
                node.setEffect(effect)
            }
            // The node is registered and added to the track only when none is registered, so
            // repeated updates don't add the same filter to the track twice.
            if (this.fxNodeManager.get(57, fxFilterEntity.nodeId) == null) {
                this.fxNodeManager.register(57, fxFilterEntity.nodeId, node)
                videoTrack.addFilter(node)
            }
        }
}

/**
 * Same source resolution as addFilter but on an existing entity; times, uuid and nodeId are left
 * alone, and the view is not refreshed here.
 */
fun MediaDatabase.updateFilter(id: Int, filterId: Int, materialPath: String, fxFilterEntity: FxFilterEntity): FxFilterEntity {
        fxFilterEntity.id = id
        fxFilterEntity.filterPath = materialPath
        if (FileUtil.isExistFile(materialPath)) {
            fxFilterEntity.filterId = -1
            initFilterEntity(fxFilterEntity)
        } else {
            fxFilterEntity.filterId = filterId
            fxFilterEntity.filterPath = ""
        }
        if (fxFilterEntity.type == 0) {
            fxFilterEntity.filterPower = 0.85f
        }
    return fxFilterEntity
}
fun MediaDatabase.updateFilterTime(myView: MyView, filterEntity: FxFilterEntity,gVideoStartTime:Long, gVideoEndTime :Long):Boolean {
    var updatelist = false
    // Three cases: both bounds changed, only the end, or only the start; identical values change
    // nothing and return false.
    if (gVideoEndTime != filterEntity.gVideoEndTime && gVideoStartTime != filterEntity.gVideoStartTime) {
        val indexOf = filterList.indexOf(filterEntity)
        // The end is clamped to the next filter's start unless this is the last filter, which
        // takes the requested end.
        if (filterList.size == 1 || indexOf == filterList.size - 1) {
            filterEntity.gVideoEndTime = (gVideoEndTime)
        } else {
            filterEntity.gVideoEndTime = (gVideoEndTime)
            val fxFilterEntity2 = filterList[indexOf + 1]
            if (filterEntity.gVideoEndTime > fxFilterEntity2.gVideoStartTime) {
                filterEntity.gVideoEndTime = (fxFilterEntity2.gVideoStartTime)
            }
        }
        // The start is clamped to the previous filter's end unless this is the first. Example: if
        // the previous filter ends at 3000, a requested start of 2500 becomes 3000.
        if (filterList.size == 1 || indexOf == 0) {
            filterEntity.gVideoStartTime = (gVideoStartTime)
        } else {
            filterEntity.gVideoStartTime = (gVideoStartTime)
            val fxFilterEntity2 = filterList[indexOf - 1]
            if (filterEntity.gVideoStartTime < fxFilterEntity2.gVideoEndTime) {
                filterEntity.gVideoStartTime = (fxFilterEntity2.gVideoEndTime)
            }
        }
        filterEntity.startTime = (filterEntity.gVideoStartTime / 1000f)
        filterEntity.endTime = (filterEntity.gVideoEndTime / 1000f)
        updatelist = true
    } else if (gVideoEndTime != filterEntity.gVideoEndTime) {
        val indexOf = filterList.indexOf(filterEntity)
        if (filterList.size == 1 || indexOf == filterList.size - 1) {
            filterEntity.gVideoEndTime = (gVideoEndTime)
        } else {
            filterEntity.gVideoEndTime = (gVideoEndTime)
            val fxFilterEntity2 = filterList[indexOf + 1]
            if (filterEntity.gVideoEndTime > fxFilterEntity2.gVideoStartTime) {
                filterEntity.gVideoEndTime = (fxFilterEntity2.gVideoStartTime)
            }
        }
        filterEntity.endTime = (filterEntity.gVideoEndTime / 1000f)
        updatelist = true
    } else if (gVideoStartTime != filterEntity.gVideoStartTime) {
        val indexOf = filterList.indexOf(filterEntity)
        if (filterList.size == 1 || indexOf == 0) {
            filterEntity.gVideoStartTime = (gVideoStartTime)
        } else {
            filterEntity.gVideoStartTime = (gVideoStartTime)
            val fxFilterEntity2 = filterList[indexOf - 1]
            if (filterEntity.gVideoStartTime < fxFilterEntity2.gVideoEndTime) {
                filterEntity.gVideoStartTime = (fxFilterEntity2.gVideoEndTime)
            }
        }
        filterEntity.startTime = (filterEntity.gVideoStartTime / 1000f)
        updatelist = true
    }
    // Only a real change refreshes the view node, as an Update, and the return value tells the
    // caller whether anything moved.
    if (updatelist) {
        myView.refreshCurrentFilter(this,filterEntity,EffectOperateType.Update)
    }
    return updatelist
}
