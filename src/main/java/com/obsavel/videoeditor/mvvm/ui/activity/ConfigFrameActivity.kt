/*
 * Takes the project from the intent and builds a strip of beans: clip i sits at position 2i and
 * the transition into it at 2i−1. Three horizontal lists show the strip, the filters and the
 * transitions. Selecting a strip item stores it in selected and shows either the filter list with
 * pan and zoom for that clip, or the transition list. Choosing from a list edits mediaDatabase for
 * that item only. The back button leaves without a result, while Done returns code 10 with the
 * edited project.
 */
package com.obsavel.videoeditor.mvvm.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.FilterItems
import app.common.ResourceIds
import app.common.StoragePaths
import com.dradelor.component.base.BaseActivity
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.mediamanager.addOrUpdateClipFilter
import com.obsavel.libenjoyvideoeditor.database.mediamanager.addOrUpdateTrans
import com.obsavel.libenjoyvideoeditor.database.mediamanager.deleteClipFilter
import com.obsavel.libenjoyvideoeditor.database.mediamanager.deleteTrans
import com.obsavel.libenjoyvideoeditor.database.mediamanager.transDurationMs
import com.obsavel.libenjoyvideoeditor.database.mediamanager.transMaterialName
import com.obsavel.tapslide.R
import com.obsavel.tapslide.databinding.ActivityConfigFrameBinding
import com.obsavel.videoeditor.mvvm.model.bean.ConfigFrameBean
import com.obsavel.videoeditor.mvvm.model.bean.SimpleInf
import com.obsavel.videoeditor.mvvm.ui.adapter.ConfigFrameFilterAdapter
import com.obsavel.videoeditor.mvvm.ui.adapter.ConfigFrameMediaAdapter
import transition.TransitionResources
import java.io.File

/**
 * The editor's clip tool (request 10): the strip holds the clips and, between them, the
 * transition into the next clip. A clip gets its own filter and pan/zoom, a gap its transition;
 * Done hands the changed project back.
 */
class ConfigFrameActivity : BaseActivity() {
    private lateinit var binding: ActivityConfigFrameBinding
    private lateinit var mediaDatabase: MediaDatabase
    private lateinit var mediaAdapter: ConfigFrameMediaAdapter
    private lateinit var filterAdapter: ConfigFrameFilterAdapter
    private lateinit var transAdapter: ConfigFrameFilterAdapter
    /**
     * The strip item being edited. It is null until the first select, and the filter and
     * transition handlers ignore taps while it is null or the wrong kind.
     */
    private var selected: ConfigFrameBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConfigFrameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A missing or non-project extra finishes the screen and leaves onCreate before any
        // adapter is built.
        mediaDatabase = intent.getSerializableExtra("serializableImgData") as? MediaDatabase ?: return finish()

        val beans = mutableListOf<ConfigFrameBean>()
        mediaDatabase.clipList.forEachIndexed { i, clip ->
            // the first clip has no transition into it
            if (i > 0) beans.add(ConfigFrameBean(clip, 1, 2 * i - 1, true, if (clip.isHasTrans) 2 else 0))
            // With three clips the strip reads clip 0, transition 1, clip 1, transition 2, clip 2
            // at positions 0 to 4, and the third argument equals that index. A transition bean
            // starts in state 2 when its clip already has a transition, otherwise 0.
            beans.add(ConfigFrameBean(clip, 0, 2 * i, false, 0))
        }
        mediaAdapter = ConfigFrameMediaAdapter(beans)
        mediaAdapter.setOnItemClickListener { _, _, position -> select(position) }
        filterAdapter = ConfigFrameFilterAdapter(FilterItems.buildItems(this))
        filterAdapter.setOnItemClickListener { _, _, position -> applyFilter(position) }
        transAdapter = ConfigFrameFilterAdapter(transItems())
        transAdapter.setOnItemClickListener { _, _, position -> applyTrans(position) }
        horizontal(binding.firstRecycler, mediaAdapter)
        horizontal(binding.secondRecycler, filterAdapter)
        horizontal(binding.thirdRecycler, transAdapter)

        // Finishing here sets no result, so the edits made on this screen do not reach the caller.
        binding.appImageButton.setOnClickListener { finish() }
        binding.imageButton.setOnClickListener {
            // The whole edited project is serialized into the result intent under the same key it
            // arrived with.
            setResult(10, Intent().putExtra("serializableImgData", mediaDatabase))
            finish()
        }
        // With no clips nothing is selected, so both pickers stay inert.
        if (beans.isNotEmpty()) {
            // The requested clip index is clamped into range, so 7 with three clips becomes 2.
            // Clip k is then at strip position 2k.
            val clipIndex = intent.getIntExtra("editorClipIndex", 0).coerceIn(0, mediaDatabase.clipList.size - 1)
            select(2 * clipIndex)
        }
    }

    private fun horizontal(recycler: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        recycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler.adapter = adapter
    }

    /** "None" (id -1), then the built-in transitions by their position in TransManager's tables. */
    private fun transItems(): MutableList<SimpleInf> {
        val items = mutableListOf(SimpleInf().apply {
            id = -1
            drawable = R.drawable.fx_none
            text = getString(R.string.editor_fx_type_none)
        })
        TransitionResources.names.forEachIndexed { position, name ->
            items.add(SimpleInf().apply {
                // The id is the table position, which applyTrans later passes to transMaterialName
                // and transDurationMs.
                id = position
                drawable = TransitionResources.drawables[position]
                text = getString(name)
            })
        }
        return items
    }

    private fun select(position: Int) {
        val bean = mediaAdapter.data[position]
        selected = bean
        mediaAdapter.setSelectedPosition(position)
        // Exactly one of the filter and transition lists is visible, chosen by the bean's kind.
        binding.secondRecycler.visibility = if (bean.isTrans) View.GONE else View.VISIBLE
        binding.thirdRecycler.visibility = if (bean.isTrans) View.VISIBLE else View.GONE
        if (bean.isTrans) {
            // Pan and zoom are switched off on a gap so that touches crop no clip.
            binding.zoomImage.closeZoomTouch()
            // A gap without a transition highlights the None item, whose id is -1.
            transAdapter.selectById(if (bean.mediaClip.isHasTrans) bean.mediaClip.fxTransEntityNew.index else -1)
        } else {
            // pan and pinch now crop this clip
            binding.zoomImage.openZoomTouch(bean.mediaClip)
            // The filter list highlights the filter the clip already has.
            filterAdapter.selectByEntity(bean.mediaClip.fxFilterEntity)
        }
    }

    private fun applyFilter(position: Int) {
        // Taps do nothing unless a clip, not a gap, is selected.
        val clip = selected?.takeIf { !it.isTrans }?.mediaClip ?: return
        val type = filterAdapter.data[position].id
        // Type 0 removes the clip's filter; any other type adds a filter or replaces the existing
        // one.
        if (type == 0) {
            mediaDatabase.deleteClipFilter(clip)
        } else {
            // a downloaded filter of this type lies in its material folder; else the built-in id
            mediaDatabase.addOrUpdateClipFilter(type, ResourceIds.INSTANCE.getLevelSize(type), FilterItems.materialDir(type), clip)
        }
        filterAdapter.setSelectedPosition(position)
    }

    private fun applyTrans(position: Int) {
        val bean = selected?.takeIf { it.isTrans } ?: return
        val trans = transAdapter.data[position].id
        // -1 is transItems' None entry and removes the transition into this clip.
        if (trans == -1) {
            mediaDatabase.deleteTrans(bean.mediaClip)
        } else {
            // The material name must be numeric, because it is passed on through toInt, which
            // throws NumberFormatException otherwise.
            val name = transMaterialName(trans)
            // The folder is the transitions directory, then the name, then "material" and a
            // separator; a name N gives transDir + "Nmaterial/".
            val path = StoragePaths.getTransDir() + name + "material" + File.separator
            mediaDatabase.addOrUpdateTrans(name.toInt(), path, transDurationMs(trans), bean.mediaClip)
        }
        // The state is read back from the clip after the change, so it is 2 only when the project
        // now holds a transition for it.
        bean.transState = if (bean.mediaClip.isHasTrans) 2 else 0
        transAdapter.setSelectedPosition(position)
        // indexOf finds the gap's place in the strip, and only that cell is redrawn.
        mediaAdapter.notifyItemChanged(mediaAdapter.data.indexOf(bean))
    }
}
