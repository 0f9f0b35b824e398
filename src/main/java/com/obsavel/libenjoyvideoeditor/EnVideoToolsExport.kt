/*
 * Runs a trim, delete-range, multi-trim or compress export of one source file through a Tools
 * instance. startExportVideo maps the ToolsExportType to a gpuVideoMode number and builds the
 * export data with Tools.readyForVideoExportWithData. It then creates the Tools exporter that
 * holds the listener. stopExportVideo uses that exporter, so it must come after startExportVideo;
 * before that the lateinit field throws, and the catch only prints the error.
 */
package com.obsavel.libenjoyvideoeditor

import android.app.Activity
import android.content.Context
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.tool.ToolsExportType
import com.obsavel.libenjoyvideoeditor.util.CompressUtils
import java.io.Serializable

/**
 * desc   : 视频工具 ，剪切、压缩等
 */
class EnVideoToolsExport(
    private val context: Context, private val toolsExportType: ToolsExportType = ToolsExportType.TRIM_SELECT, private val path: String, private val outPutPath: String,
    private val trimStartTime: Int = 0, private val trimEndTime: Int = 0,
    private val compressScale: String = "", private val iExportListener: IExportListener
) : Serializable {

    private lateinit var exportVideo: Tools

    fun startExportVideo() {
        val source = ArrayList<String>()
        source.add(path)
        var trimOutWidth = 0
        var trimOutHeight = 0
        var gpuVideoMode = 0
        // Only COMPRESS sets an output size; every other type passes 0 for both width and height.
        when (toolsExportType) {
            ToolsExportType.TRIM_SELECT -> {
                gpuVideoMode = 0
            }
            ToolsExportType.TRIM_DELETE_SELECT -> {
                gpuVideoMode = 3
            }
            ToolsExportType.MULTI_TRIM -> {
                gpuVideoMode = 5
            }
            ToolsExportType.COMPRESS -> {
                val widths: IntArray
                // Index 0 of the result is used as the width and index 1 as the height for the
                // chosen compressScale.
                widths = CompressUtils.getVideoCompressWH(path, compressScale)
                trimOutWidth = widths[0]
                trimOutHeight = widths[1]
                gpuVideoMode = 0
            }
            else -> {
                gpuVideoMode = 0
            }
        }
        val data = Tools.readyForVideoExportWithData(
            context, gpuVideoMode, source, outPutPath, "", trimStartTime,
            trimEndTime, trimOutWidth, trimOutHeight, 0
        )
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here.
        exportVideo = Tools(context as Activity, 1, null, data, "trim", false)
        exportVideo.setIExportListener(iExportListener)
    }

    fun stopExportVideo() {
        try {
            exportVideo.onBackPressed(false, true)
            iExportListener.onExportStop()
            // The listener is detached only after onExportStop has been called on it directly.
            exportVideo.setIExportListener(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
