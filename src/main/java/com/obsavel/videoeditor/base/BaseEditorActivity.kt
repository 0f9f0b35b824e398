/*
 * Base activity for editor screens, holding the project's MediaDatabase and the MyView preview.
 * Subclasses set the width and height and assign mediaDatabase before calling createEditorView.
 * That method swaps in a fresh MyView inside rl_timeline_box, strips "HLFilter" filters and video
 * collage effects from the database, and then loads the cleaned data into the view. Playback and
 * audio helpers act on the current view and do nothing when it is null. releaseEditorView stops
 * and frees the view and empties the container.
 */
package com.obsavel.videoeditor.base

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.Toast
import com.dradelor.component.base.BaseActivity
import com.obsavel.libenjoyvideoeditor.IMediaListener
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity
import com.obsavel.libenjoyvideoeditor.refreshAllData
import app.common.MediaClipUtil
import text.match.TextFilter
import device.info.ScreenInfo
import app.resid.IdRes
import app.resid.ResourceIds

abstract class BaseEditorActivity : BaseActivity(), IMediaListener {

    /**
     * createEditorView returns without doing anything while this is null.
     */
    protected var mediaDatabase: MediaDatabase? = null
    protected var myView: MyView? = null
    private var autoPlay = true
    /**
     * Passed to the MyView constructor, so setViewWidth and setViewHeight must run before
     * createEditorView; otherwise the view is built with the default 0.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Set in onCreate; it stays 0 when the platform has no status bar dimension.
     */
    private var statusBarHeight = 0

    /**
     * 清除视频拼贴特效与HLFilter滤镜，返回是否有改动
     */
    private fun clearHLFilters(mediaDB: MediaDatabase): Boolean {
        // Any single removal in any of the lists below sets this to true. For example, one collage
        // effect and no matching filters still gives true.
        var changed = false
        mediaDB.effectList?.forEach { videoEffect ->
            if (videoEffect.isVideoCollageClip) {
                videoEffect.isVideoCollageClip = false
                videoEffect.videoCollageEffectPath = null
                changed = true
            }
        }
        mediaDB.filterList?.forEach { fxFilter ->
            if (clearHLFilter(fxFilter)) {
                changed = true
            }
        }
        // For each clip, three separate checks run: the clip's own filter entity, then
        // MediaClipUtil's collage clearing and MediaClipUtil's "HLFilter" clearing. Each check
        // that reports true counts as a change.
        mediaDB.clipList?.forEach { mediaClip ->
            if (clearHLFilter(mediaClip.fxFilterEntity)) {
                changed = true
            }
            if (MediaClipUtil.clearVideoCollageEffect(mediaClip)) {
                changed = true
            }
            if (MediaClipUtil.clearFilterEffect(
                    mediaClip,
                    "HLFilter"
                )
            ) {
                changed = true
            }
        }
        return changed
    }

    private fun clearHLFilter(fxFilterEntity: FxFilterEntity?): Boolean {
        // A null entity or a null path counts as nothing to clear.
        val path = fxFilterEntity?.filterPath ?: return false
        if (!TextFilter.isEmpty(path) && TextFilter.contains(path, "HLFilter", true)) {
            // The filter is reset to id -1 with an empty path, and true is returned so the caller
            // knows the database changed.
            fxFilterEntity.filterId = -1
            fxFilterEntity.filterPath = ""
            return true
        }
        return false
    }

    protected fun getViewHeight(): Int = viewHeight

    protected fun getViewWidth(): Int = viewWidth

    protected fun isAutoPlay(): Boolean = autoPlay

    protected fun getStatusBarHeight(): Int = statusBarHeight

    /**
     * Any earlier view is released first, so only one MyView is ever attached to the container.
     */
    protected fun createEditorView(iMediaListener: IMediaListener) {
        val db = mediaDatabase ?: return
        releaseEditorView()
        val view = MyView(this, viewWidth, viewHeight, iMediaListener)
        myView = view
        findViewById<RelativeLayout>(IdRes.rl_timeline_box).apply {
            removeAllViews()
            addView(view.view)
        }
        // Filters are cleared before refreshAllData, so the new view loads only the cleaned
        // database.
        notifyFiltersReset(db)
        view.refreshAllData(db)
    }

    /**
     * The parameter hides the autoPlay field, so this decides from the argument alone and never
     * reads or changes the stored flag.
     */
    protected fun togglePlayback(autoPlay: Boolean) {
        myView ?: return
        if (autoPlay) {
            // The audio service is started before play is called.
            startAudio()
            myView?.play()
            // Any value other than -1 is reset to -1 each time playback starts.
            if (myView?.allTransOnlyShowIndex != -1) {
                myView?.allTransOnlyShowIndex = -1
            }
        } else {
            myView?.pause()
        }
    }

    protected fun releaseEditorView() {
        myView ?: return
        // The view is stopped before it is released; after that the field is cleared, so a second
        // call returns at once.
        myView?.stop()
        myView?.release()
        myView = null
        findViewById<RelativeLayout>(IdRes.rl_timeline_box).apply {
            removeAllViews()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getIdentifier returns 0 when the resource is not found, and that case gives a height of
        // 0.
        val statusBarResId = resources.getIdentifier("status_bar_height", "dimen", "android")
        statusBarHeight = if (statusBarResId > 0) resources.getDimensionPixelSize(statusBarResId) else 0
    }

    protected fun notifyFiltersReset(mediaDB: MediaDatabase) {
        // The toast appears only when something was actually removed.
        if (clearHLFilters(mediaDB)) {
            Toast.makeText(this, ResourceIds.hl_filter_removed_tip, Toast.LENGTH_SHORT).show()
        }
    }

    protected fun setViewHeight(height: Int) {
        viewHeight = height
    }

    protected fun setViewWidth(width: Int) {
        viewWidth = width
    }

    protected fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    /**
     * startAudio and stopAudio both lock this activity instance, so they never run at the same
     * time.
     */
    @Synchronized
    protected fun startAudio() {
        myView?.startAudioService()
    }

    @Synchronized
    protected fun stopAudio() {
        myView?.stopAudioService()
    }

    protected fun stopPlayback() {
        myView?.stop()
    }

    companion object
}
