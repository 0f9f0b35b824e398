/*
 * Base for editor screens that host one MyView inside the R.id.layout container and keep the
 * editor size, status-bar height and an autoplay flag for subclasses. Subclasses set
 * mediaDatabase, width and height before calling createView, which builds the view at that size
 * and fills it from the database. setPlaying, startAudio, stopAudio and stopPlayback act on the
 * current view and do nothing while it is null.
 */
package com.obsavel.videoeditor.activity

import android.os.Bundle
import android.widget.RelativeLayout
import com.obsavel.libenjoyvideoeditor.IMediaListener
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.refreshAllData
import com.obsavel.tapslide.R
import util.ScreenUtil

abstract class BaseEditorActivity : BaseActivity(), IMediaListener {
    protected var mediaDatabase: MediaDatabase? = null
    protected var myView: MyView? = null
    /**
     * Width and height are passed to MyView in createView and stay 0 until their setters run.
     */
    private var editorWidth = 0
    private var editorHeight = 0
    private var statusBarHeight = 0
    private var autoPlay = true

    protected fun getEditorHeight(): Int {
        return editorHeight
    }

    protected fun getEditorWidth(): Int {
        return editorWidth
    }

    protected fun isAutoPlay(): Boolean {
        return autoPlay
    }

    protected fun getStatusBarHeight(): Int {
        return statusBarHeight
    }

    protected fun createView(mediaListener: IMediaListener) {
        // Without a database nothing is built and any existing view is kept.
        val database = mediaDatabase ?: return
        // Stops and releases the previous view before replacing it, so at most one MyView is
        // attached.
        releaseView()
        myView = MyView(this, editorWidth, editorHeight, mediaListener)
        findViewById<RelativeLayout>(R.id.layout).removeAllViews()
        findViewById<RelativeLayout>(R.id.layout).addView(myView!!.view)
        refreshAllData(myView!!, database)
    }

    protected fun setPlaying(isPlaying: Boolean) {
        val view: MyView = myView ?: return
        if (isPlaying) {
            startAudio()
            view.play()
            // When playback starts, the transition-only index is reset to -1, and the setter is
            // called only if the index differs.
            if (view.getAllTransOnlyShowIndex() != -1) {
                view.setAllTransOnlyShowIndex(-1)
            }
        } else {
            view.pause()
        }
    }

    protected fun releaseView() {
        if (myView != null) {
            myView!!.stop()
            myView!!.release()
            myView = null
            findViewById<RelativeLayout>(R.id.layout).removeAllViews()
        }
    }

    protected fun setEditorHeight(editorHeight: Int) {
        this.editorHeight = editorHeight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once at creation and returned by getStatusBarHeight.
        statusBarHeight = ScreenUtil.getStatusBarHeight(this)
    }

    protected fun setEditorWidth(editorWidth: Int) {
        this.editorWidth = editorWidth
    }

    protected fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    /**
     * 音乐播放
     */
    @Synchronized
    protected fun startAudio() {
        myView?.startAudioService()
    }

    /**
     * 音乐停止
     */
    @Synchronized
    protected fun stopAudio() {
        myView?.stopAudioService()
    }

    protected fun stopPlayback() {
        if (myView != null) {
            myView!!.stop()
        }
    }
}
