/*
 * Keeps a table of 24 built-in transitions as three parallel arrays indexed by position (id, name
 * string resource, length in ms) and copies their bundled material out of the app assets. It also
 * sets or clears a clip's transition: each change replaces the clip's FxTransEntityNew and then
 * calls addCameraClipAudio. refreshCurrentTrans then re-initialises the operation data and resets
 * the view.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.content.Context
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.tapslide.R
import com.obsavel.libenjoyvideoeditor.database.MediaClip
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew
import com.obsavel.libenjoyvideoeditor.initOperationData
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager
import com.obsavel.libenjoyvideoeditor.resetData
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import java.io.File

/**
 * Positions in this array are the key for text_trans and trans_duration; addOrUpdateTrans finds a
 * position by looking up an id here.
 */
private var trans_id = intArrayOf(
    90001,
    90002,
    90003,
    90004,
    90005,
    90006,
    90007,
    90008,
    90009,
    90010,
    90011,
    90012,
    90013,
    90014,
    90015,
    90016,
    90017,
    90018,
    90019,
    90020,
    90021,
    90022,
    90023,
    90024
)
private var text_trans = intArrayOf(
    R.string.trans_new_90001,
    R.string.trans_new_90002,
    R.string.trans_new_90003,
    R.string.trans_new_90004,
    R.string.trans_new_90005,
    R.string.trans_new_90006,
    R.string.trans_new_90007,
    R.string.trans_new_90008,
    R.string.trans_new_90009,
    R.string.trans_new_90010,
    R.string.trans_new_90011,
    R.string.trans_new_90012,
    R.string.trans_new_90013,
    R.string.trans_new_90014,
    R.string.trans_new_90015,
    R.string.trans_new_90016,
    R.string.trans_new_90017,
    R.string.trans_new_90018,
    R.string.trans_new_90019,
    R.string.trans_new_90020,
    R.string.trans_new_90021,
    R.string.trans_new_90022,
    R.string.trans_new_90023,
    R.string.trans_new_90024
)
/**
 * Length in ms for each position; the first transition's length is 0.
 */
private val trans_duration = intArrayOf(
    0,
    1000,
    2000,
    3000,
    2000,
    1000,
    3000,
    3000,
    3000,
    3000,
    2000,
    2000,
    1000,
    3000,
    2000,
    1000,
    1000,
    1000,
    1000,
    1000,
    1000,
    1000,
    3000,
    3000
)

/** Name resources of the built-in transitions, by position. */
val transNames: IntArray get() = text_trans

/** Material folder name of the built-in transition at [position] under the transitions dir: its id. */
fun transMaterialName(position: Int): String = trans_id[position].toString()

/** Length in ms of the built-in transition at [position]. */
fun transDurationMs(position: Int): Int = trans_duration[position]

/**
 * The built-in transitions without an engine id ship their material in the app's assets, under
 * trans_new/<id>material; each file missing from [transDir] is copied there.
 */
fun installTransMaterial(context: Context, transDir: String) {
    // An id whose asset folder lists as null is skipped, and files already present are not
    // overwritten; transDir is joined to the folder name directly, so it needs a trailing
    // separator.
    val assets = context.assets
    for (id in trans_id) {
        val folder = "${id}material"
        for (file in assets.list("trans_new/$folder") ?: continue) {
            val target = File(transDir + folder, file)
            if (target.exists()) continue
            target.parentFile?.mkdirs()
            assets.open("trans_new/$folder/$file").use { input -> target.outputStream().use { input.copyTo(it) } }
        }
    }
}

fun MyView.refreshCurrentTrans(mMediaDB: MediaDatabase) {
    // Order is fixed: load operation data from the database, mark a single-effect refresh, then
    // reset the view.
    initOperationData(mMediaDB)
    setSingleEffectRefresh(true)
    resetData(true, 0)
}

fun MediaDatabase.addOrUpdateTrans(mediaClip: MediaClip, fxTransEntityNew: FxTransEntityNew) {
    mediaClip.fxTransEntityNew = fxTransEntityNew
    addCameraClipAudio()
}

/**
 * Delete normal video transition
 */
fun MediaDatabase.deleteTrans(mediaClip: MediaClip) {
    // Clearing installs a new default entity rather than null, so the clip keeps a non-null
    // transition.
    val fr = FxTransEntityNew()
    mediaClip.fxTransEntityNew = fr
    addCameraClipAudio()
}

fun MediaDatabase.addOrUpdateTrans(
    transId: Int,
    materialPath: String,
    durationMs: Int,
    mediaClip: MediaClip
) {
    // Position is -1 for an id not in the table; that index, and the engine id derived from it,
    // are both stored.
    val position = trans_id.indexOf(transId)
    val ften = FxTransEntityNew()
    val serialUUID = serialUUID
    ften.uuid = serialUUID
    ften.effectPath = materialPath
    ften.transId = EnFxManager.getFxTransIdByPosition(position)
    //公共效果默认效果时长为传递过来的时长,普通转场使用转场配置中的时长
    if (position == -1) {
        ften.duration = durationMs / 1000f
    } else {
        ften.duration = trans_duration[position] / 1000f
    }
    ften.index = position
    //公共转场如果路径为空标记不可用
    if (FileUtil.isExistFile(ften.effectPath)) {
        ften.effectMode = 1
    } else {
        ften.effectMode = 0
        ften.effectPath = null
    }
    mediaClip.fxTransEntityNew = ften
    addCameraClipAudio()
}
