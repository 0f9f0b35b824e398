/*
 * Loads the project from the intent into a MyView preview set to the editor's time. It then works
 * on whichever text getTextByTime finds at the preview's current time. Adding or retitling a text
 * refreshes the preview and puts that text's draggable cell on the puzzle view, where it becomes
 * current. Dragging the cell writes its centre and matrix back into current. Every change sets
 * changed, and both exit buttons go through onBackPressed, which returns the project and the flag.
 */
package com.obsavel.videoeditor.mvvm.ui.activity

import android.content.Intent
import android.os.Bundle
import app.common.DialogHelper
import app.common.ToastUtil
import com.dradelor.component.base.BaseActivity
import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.addText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.deleteText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.getMediaClipByTime
import com.obsavel.libenjoyvideoeditor.database.mediamanager.getTextByTime
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextTitle
import com.obsavel.libenjoyvideoeditor.refreshAllData
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.view.CellData
import com.obsavel.libenjoyvideoeditor.view.FreePuzzleView
import com.obsavel.tapslide.R
import com.obsavel.tapslide.databinding.ActivityConfigTextBinding

/**
 * The editor's text tool (request 19): adds, retitles, moves and deletes texts at the preview
 * time, and hands the project back with "isChangeSubtitle" set when a text changed.
 */
class ConfigTextActivity : BaseActivity() {
    private lateinit var binding: ActivityConfigTextBinding
    private lateinit var mediaDatabase: MediaDatabase
    private lateinit var myView: MyView
    // The text whose cell the puzzle view shows.
    private var current: TextEntity? = null
    /**
     * Set by any add, retitle, delete or move and never reset; it becomes the isChangeSubtitle
     * extra.
     */
    private var changed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigTextBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing project finishes the screen before mediaDatabase and myView are set, which is
        // why the lifecycle methods below check isInitialized.
        val db = intent.getSerializableExtra("serializableImgData") as MediaDatabase?
        if (db == null) {
            finish()
            return
        }
        mediaDatabase = db
        // The preview takes the editor's GL surface size; a missing size extra falls back to 0.
        myView = MyView(this, intent.getIntExtra("glWidthEditor", 0), intent.getIntExtra("glHeightEditor", 0))
        // Index 0 adds the preview beneath the frame's existing children, so they draw over it.
        binding.frameLayout.addView(myView.view, 0)
        myView.refreshAllData(db)
        // The editor sends seconds and the view takes milliseconds, so 2.5 s becomes 2500.
        myView.setRenderTime((intent.getFloatExtra("editorRenderTime", 0f) * 1000).toInt())

        binding.firstButton.setOnClickListener {
            DialogHelper.showAddConfigTextDialog(this) { title ->
                val text = mediaDatabase.addText(title!!, myView) ?: return@showAddConfigTextDialog
                // Only a text that was actually added gets here, because a null from addText has
                // already returned from the callback.
                myView.refreshCurrentText(mediaDatabase, text, EffectOperateType.Add)
                showCell(text)
            }
        }
        binding.secondButton.setOnClickListener {
            // Retitling needs a text at the current time; without one, textHere shows a toast and
            // the tap does nothing.
            val text = textHere() ?: return@setOnClickListener
            DialogHelper.showAddConfigTextDialog(this) { title ->
                mediaDatabase.updateTextTitle(text, title!!, myView)
                myView.refreshCurrentText(mediaDatabase, text, EffectOperateType.Update)
                showCell(text)
            }
        }
        binding.thirdButton.setOnClickListener {
            val text = textHere() ?: return@setOnClickListener
            // In slideshow mode the text sits in its clip's list, else in the project's.
            mediaDatabase.getMediaClipByTime(myView.renderTime)?.let { mediaDatabase.deleteText(it, text) }
            // Both removals always run, so the text leaves whichever list holds it.
            mediaDatabase.deleteText(text)
            myView.refreshCurrentText(mediaDatabase, text, EffectOperateType.Delete)
            binding.puzzleView.deleteFreeCell()
            // current is cleared together with the cell, so later drag events update nothing.
            current = null
            changed = true
        }
        binding.puzzleView.OnCellDateListener(object : FreePuzzleView.OnCellDateListener {
            override fun onUpDateChanged(cellData: CellData) {
                // With no current text, for example after a delete, a finished drag changes
                // nothing.
                val text = current ?: return
                // The cell's centre becomes the text's offset, and the matrix values are copied
                // into the text's own matrix_value array.
                text.offset_x = cellData.centerX
                text.offset_y = cellData.centerY
                cellData.matrix.getValues(text.matrix_value)
                myView.refreshCurrentText(mediaDatabase, text, EffectOperateType.Update)
                changed = true
            }

            override fun onDateChanged(cellData: CellData) {}
            override fun onClick() {}
            override fun onDownDateChanged(isDragSelect: Boolean) {}
            override fun onDragSelect(isDragSelect: Boolean) {}
            override fun onTouchScale(isScaleSelect: Boolean) {}
            override fun onUp() {}
            override fun onTouchCell(x: Float, y: Float) {}
        })
        binding.secondImageButton.setOnClickListener {
            if (myView.isPlaying) myView.pause() else myView.play()
        }
        binding.firstImageButton.setOnClickListener { onBackPressed() }
        // Both exit buttons go through onBackPressed so the result is set the same way.
        binding.boldButton.setOnClickListener { onBackPressed() }
    }

    private fun textHere(): TextEntity? {
        val text = mediaDatabase.getTextByTime(myView.renderTime)
        if (text == null) ToastUtil.showResource(R.string.config_text_none_here)
        return text
    }

    private fun showCell(text: TextEntity) {
        binding.puzzleView.deleteFreeCell()
        binding.puzzleView.addTextFreeCell(this, text)
        current = text
        changed = true
    }

    // Back and done both hand the project back as the editor's onActivityResult case 19 reads it.
    override fun onBackPressed() {
        // After the early finish in onCreate the project was never set, so no result is sent.
        if (::mediaDatabase.isInitialized) {
            setResult(RESULT_OK, Intent().putExtra("isChangeSubtitle", changed).putExtra("serializableImgData", mediaDatabase))
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        if (::myView.isInitialized) myView.pause()
    }

    override fun onDestroy() {
        // Stop comes before release; the guard covers an onCreate that finished early.
        if (::myView.isInitialized) {
            myView.stop()
            myView.release()
        }
        super.onDestroy()
    }
}
