/*
 * Plays the project full screen in a MyView that fills a bare FrameLayout. Playback starts at the
 * editor's time, converted from seconds to milliseconds, and is already running if the editor was
 * playing. The project is kept only to be handed back. Both fields stay null when no project
 * arrives, so pause, destroy and back then do nothing of their own.
 */
package com.obsavel.videoeditor.mvvm.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.dradelor.component.base.BaseActivity
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.refreshAllData

/**
 * The editor's full-screen preview (request 15): plays the project from the editor's time; a tap
 * or back hands the project back with result 15, as the editor's onActivityResult reads it.
 */
class FullScreenPreviewActivity : BaseActivity() {
    private var mediaDatabase: MediaDatabase? = null
    private var myView: MyView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val db = intent.getSerializableExtra("serializableImgData") as MediaDatabase?
        if (db == null) {
            finish()
            return
        }
        mediaDatabase = db
        val root = FrameLayout(this)
        setContentView(root)
        val view = MyView(this, intent.getIntExtra("glWidthEditor", 0), intent.getIntExtra("glHeightEditor", 0))
        myView = view
        root.addView(view.view)
        view.refreshAllData(db)
        view.setRenderTime((intent.getFloatExtra("editorRenderTime", 0f) * 1000).toInt())
        // isPlaying defaults to false, so a missing extra starts the preview paused.
        if (intent.getBooleanExtra("isPlaying", false)) view.play()
        root.setOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        // With no project no result is set, and the caller sees a cancelled result.
        mediaDatabase?.let { setResult(15, Intent().putExtra("serializableImgData", it)) }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        myView?.pause()
    }

    override fun onDestroy() {
        myView?.let {
            it.stop()
            it.release()
        }
        super.onDestroy()
    }
}
