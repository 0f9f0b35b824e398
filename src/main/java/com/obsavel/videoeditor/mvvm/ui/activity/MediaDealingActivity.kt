/*
 * Runs one EnVideoToolsExport over a video's saved path between begin and end and shows its
 * progress. When the export finishes, the output goes to MediaDealingViewModel for import. The
 * import result, observed through importResultData, opens MediaDealSuccessActivity and closes this
 * screen. The cancel button and back both ask the export to stop, and a stop or an export error
 * just closes the screen, so no success page opens. The activity itself is the export's listener.
 */
package com.obsavel.videoeditor.mvvm.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.common.StoragePaths
import com.dradelor.component.base.BaseActivity
import com.obsavel.libenjoyvideoeditor.EnVideoToolsExport
import com.obsavel.libenjoyvideoeditor.IExportListener
import com.obsavel.libenjoyvideoeditor.tool.ToolsExportType
import com.obsavel.libenjoyvideoeditor.util.SystemUtility
import com.obsavel.tapslide.databinding.ActivityMediaDealingBinding
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData
import com.obsavel.videoeditor.mvvm.viewmodel.MediaDealingViewModel
import java.io.File

/**
 * Runs one tools export (the trimmed audio of a video), then imports the result and opens the
 * success page with it.
 */
class MediaDealingActivity : BaseActivity(), IExportListener {

    private lateinit var binding: ActivityMediaDealingBinding
    private val viewModel: MediaDealingViewModel by viewModels()
    private var toolsExport: EnVideoToolsExport? = null
    /**
     * These are the trim bounds from the extras, 0 when absent; openResult uses their difference
     * as the duration it shows.
     */
    private var begin = 0
    private var end = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMediaDealingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val data: VideoFileData? = intent.getParcelableExtra("videoFileData")
        // start always supplies the export type; without it, this cast fails.
        val exportType = intent.getSerializableExtra("exportType") as ToolsExportType
        begin = intent.getIntExtra("begin", 0)
        end = intent.getIntExtra("end", 0)
        val path = data?.filePathSaveInDb
        // With no saved path there is nothing to export, so the screen closes before any export
        // object exists.
        if (path.isNullOrBlank()) {
            finish()
            return
        }
        binding.button.setOnClickListener { toolsExport?.stopExportVideo() }
        viewModel.importResultData.observe(this) { openResult(it) }
        // The output goes into the audio directory under a name generated by StoragePaths.
        val outPath = StoragePaths.getAudioDir() + File.separator + StoragePaths.getAudioFileName(this)
        toolsExport = EnVideoToolsExport(this, exportType, path, outPath, begin, end, "", this)
        toolsExport!!.startExportVideo()
    }

    private fun openResult(path: String?) {
        val intent = Intent(this, MediaDealSuccessActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("isTransformToMp3", true)
        // The duration shown is end minus begin, so begin 5000 and end 65000 give 60000 before
        // formatting.
        intent.putExtra("videoDuration", SystemUtility.getTimeMinSecFormt(end - begin))
        startActivity(intent)
        finish()
    }

    override fun onExportUpdateProcess(progress: Int) {
        binding.progressBar.progress = progress
        // The same value fills the bar and the text, for example "37%".
        binding.textView.text = "$progress%"
    }

    override fun onExportFinish(path: String) {
        // Import starts from the export's output path, and its result arrives through
        // importResultData, which leads to openResult.
        viewModel.importFile(this, path, false, 0, true, false)
    }

    override fun onExportStop() {
        finish()
    }

    override fun onExportUnException(exInfo: String) {
        finish()
    }

    /**
     * Back does not close the screen directly: it asks the export to stop, and onExportStop then
     * finishes the activity.
     */
    override fun onBackPressed() {
        toolsExport?.stopExportVideo()
    }

    companion object {
        fun start(context: Context, data: VideoFileData?, begin: Int, end: Int, exportType: ToolsExportType) {
            val intent = Intent(context, MediaDealingActivity::class.java)
            intent.putExtra("videoFileData", data)
            intent.putExtra("begin", begin)
            intent.putExtra("end", end)
            intent.putExtra("exportType", exportType)
            context.startActivity(intent)
        }
    }
}
