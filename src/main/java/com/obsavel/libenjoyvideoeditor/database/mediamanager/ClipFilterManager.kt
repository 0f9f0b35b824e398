/*
 * Builds FxFilterEntity filter settings and attaches them to one clip or to every clip of a
 * MediaDatabase, then has MyView reload clips and effects. When materialPath exists on disk,
 * initFilterEntity looks inside that directory for a filter file and a config.json "Type";
 * otherwise the numeric filter id is kept and the path is cleared. Removing a filter means
 * assigning a fresh FxFilterEntity. The all-clip functions refresh the view themselves, while the
 * single-clip ones leave refreshing to the caller.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.text.TextUtils
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.initEffectList
import com.obsavel.libenjoyvideoeditor.initMediaClipsList
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import java.io.File
import org.json.JSONObject

fun MediaDatabase.addOrUpdateClipFilter(id: Int, filterId: Int, materialPath: String, mediaClip: MediaClip) {

    val filterEntity = FxFilterEntity()
    filterEntity.uuid = serialUUID
    filterEntity.id = id
    filterEntity.filterPath = materialPath
    // A material on disk wins over filterId, which is then set to -1 and path-resolved by
    // initFilterEntity.
    if (FileUtil.isExistFile(materialPath)) {
        filterEntity.filterId = -1
        initFilterEntity(filterEntity)
    } else {
        filterEntity.filterId = filterId
        filterEntity.filterPath = ""
    }
    filterEntity.startTime = 0f
    // A window from 0 to 1E10 spans the whole clip.
    filterEntity.endTime = 1E10f
    // type is checked after initFilterEntity, so a config.json "Type" of 0, or none, gives
    // strength 0.85.
    if (filterEntity.type == 0) {
        filterEntity.filterPower = 0.85f
    }

    mediaClip.fxFilterEntity = filterEntity
}

fun MediaDatabase.setFilterToAllClip(id: Int, materialPath: String, myView: MyView) {
    val filterEntity = FxFilterEntity()
    filterEntity.uuid = serialUUID
    filterEntity.id = id
    filterEntity.filterPath = materialPath
    if (FileUtil.isExistFile(materialPath)) {
        filterEntity.filterId = -1
        initFilterEntity(filterEntity)
    } else {
        filterEntity.filterId = id
        filterEntity.filterPath = ""
    }
    filterEntity.startTime = 0f
    filterEntity.endTime = 1E10f
    if (filterEntity.type == 0) {
        filterEntity.filterPower = 0.85f
    }
    // Every clip gets the same entity instance, so later changes to it show on all clips.
    for (clip in clipList) {
        clip.fxFilterEntity = filterEntity
    }
    myView.refreshAllClipFilter(this)
}

fun MediaDatabase.deleteAllClipFilters(myView: MyView) {
    // An empty entity stands for no filter.
    val filterEntity = FxFilterEntity()
    for (clip in clipList) {
        clip.fxFilterEntity = filterEntity
    }
    myView.refreshAllClipFilter(this)
}

fun MyView.refreshAllClipFilter(mMediaDB: MediaDatabase) {
    initMediaClipsList(mMediaDB)
    initEffectList(mMediaDB, 0)
    refreshFilterData(18)
}

fun MediaDatabase.deleteClipFilter(mediaClip: MediaClip) {
    mediaClip.fxFilterEntity = FxFilterEntity()
}

fun MyView.refreshCurrentClipFilter(mMediaDB: MediaDatabase) {
    initMediaClipsList(mMediaDB)
    refreshFilterData(18)
}

/**
 * Resolves filterPath from a directory path and sets type from its config.json, printing and
 * swallowing any exception, such as bad JSON.
 */
fun MediaDatabase.initFilterEntity(fxFilterEntity: FxFilterEntity) {
    try {
        val tempFilterPath = fxFilterEntity.filterPath
        val fileFilter = File(tempFilterPath)
        if (fileFilter.exists()) {
            val fileList = fileFilter.list()
            if (fileList != null && fileList.size > 0) {
                // Scanning from the end means the last matching name wins. For example, with
                // ["a.videofx","b.HLFilter"] in "/f/", the path becomes "/f/b.HLFilter".
                for (i in (0 until fileList.size).reversed()) {
                    val string = fileList[i]
                    val isPhotoFxFile = string.endsWith(".HLFilter")
                    if (isPhotoFxFile) {
                        // Plain concatenation, so tempFilterPath must end with a separator.
                        val enFilterPath = tempFilterPath + string
                        fxFilterEntity.filterPath = enFilterPath
                        break
                    }
                    val isPhotoFxFile2 = string.endsWith(".videofx")
                    if (isPhotoFxFile2) {
                        // A .videofx match keeps the directory itself as the path.
                        val enFilterPath = tempFilterPath
                        fxFilterEntity.filterPath = enFilterPath
                        break
                    }
                }
            }

            if (FileUtil.isExistFile(tempFilterPath + "config.json")) {
                val jsonString = FileUtil.read(tempFilterPath + "config.json")
                // An empty config leaves type unchanged.
                if (!TextUtils.isEmpty(jsonString)) {
                    val jsonObj = JSONObject(jsonString)
                    if (jsonObj.has("Type")) {
                        fxFilterEntity.type = jsonObj.getInt("Type")
                    } else {
                        fxFilterEntity.type = 0
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
