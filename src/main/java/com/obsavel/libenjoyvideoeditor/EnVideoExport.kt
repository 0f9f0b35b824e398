/*
 * Runs a timeline export of a MediaDatabase into outPutPath through a MyView and relays its
 * callbacks to the caller's listener. startExportVideo prepares encoding in the database, creates
 * the view with size, frame rate, GIF mode and quality, and loads the data; stopExportVideo aborts
 * it. When an exception report names a hardware encoder, decoder or the encode thread, the view is
 * rebuilt with software codecs forced. Finish and stop both restore default codec flags, clear the
 * GL surface and release the view; stop also deletes the output.
 */
package com.obsavel.libenjoyvideoeditor

import android.content.Context
import android.opengl.GLES20
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.mediamanager.effectList
import com.obsavel.libenjoyvideoeditor.database.mediamanager.durationJsonArr
import com.obsavel.libenjoyvideoeditor.util.FileUtil
import hl.productor.aveditor.TimelineExporter
import org.json.JSONArray
import java.io.Serializable
import render.RenderConfig

/**
 *
 * 视频导出类
 */
class EnVideoExport(private val context: Context, private val mMediaDB: MediaDatabase, private val glViewWidth: Int = 0, private val glViewHeight: Int = 0
                    , private val frameRate: Int = 0, private val exportVideoQuality: Int = 1
                    , private val outPutPath: String, private val isGifExport: Boolean = false, private val iExportListener: IExportListener) : IExportListener, Serializable {

  /**
   * Set by startExportVideo; before that, callbacks would throw on this lateinit field, while
   * stopExportVideo catches the exception.
   */
  private lateinit var myView: MyView

  private fun releaseMyView() {
    myView.ResetOutput()
    myView.releaseResource(false)
    myView.release()
  }

  // 释放导出时的资源
  private fun releaseExportData() {
    RenderConfig.isUseHwDecoder = RenderConfig.defaultUseHwDecoder
    RenderConfig.isUseHwEncoder = RenderConfig.defaultUseHwEncoder
    GLES20.glClearColor(0f, 0f, 0f, 1f)
    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
    myView.release()
  }

  // 主要支持硬件解码、编码的异常回退处理工作
  private fun resetExportVideo(exInfo: String) {
    // For a message naming only HardwareVideoEncoder, software encoding is forced and the database
    // enters software encode mode; one naming only EncodeThread rebuilds the view with neither
    // force flag set.
    if (exInfo.contains("HardwareVideoEncoder") || exInfo.contains("EncodeThread")
            || exInfo.contains("HardwareVideoDecoder")) {
      var isForceSoftDEC = false
      var isForceSoftEnc = false
      if (exInfo.contains("HardwareVideoDecoder")) {
        isForceSoftDEC = true
        RenderConfig.isUseHwEncoder = false
      }
      if (exInfo.contains("HardwareVideoEncoder")) {
        isForceSoftEnc = true
        RenderConfig.isUseHwDecoder = false
        RenderConfig.isValidEncode = true
        mMediaDB.isSWEncodeMode = true
      }
      // 重置MyView
      resetMyView(isForceSoftEnc, isForceSoftDEC)
    }
  }

  // 重置MyView
  private fun resetMyView(isForceSoftEnc: Boolean, isForceSoftDEC: Boolean) {
    // 释放MyView
    releaseMyView()

    // The rebuilt view gets the same size, frame rate, path, GIF mode and quality as in
    // startExportVideo, plus the force flags.
    myView = MyView(context, glViewWidth, glViewHeight, this)
    val exportSettings = TimelineExporter.TimelineExportSettings(glViewWidth, glViewHeight, frameRate)
    myView.setExportSetting(exportSettings.setPath(outPutPath).setGIFMode(isGifExport))
    myView.setExportVideoQuality(exportVideoQuality)
    myView.setForceSoftEnc(isForceSoftEnc)
    myView.setForceSoftDec(isForceSoftDEC)
    myView.refreshAllData(mMediaDB)
  }

  override fun onExportFinish(path: String) {
    releaseExportData()
    // 导出成功
    if (mMediaDB.isDraftExportSuccessful == 0) {
      // Only a draft state of 0 changes: to 1 after success and to -1 after a stop; other values
      // are kept.
      mMediaDB.isDraftExportSuccessful = 1
    }
    // Resets the shared export state held in mediamanager before the listener is told.
    durationJsonArr = JSONArray()
    effectList.clear()
    iExportListener.onExportFinish(path)
  }

  override fun onExportStop() {
    releaseExportData()
    // 导出停止
    if (mMediaDB.isDraftExportSuccessful == 0) {
      mMediaDB.isDraftExportSuccessful = -1
    }
    // Removes the partial output before the listener hears of the stop.
    FileUtil.deleteAll(outPutPath)
    iExportListener.onExportStop()
  }

  override fun onExportUnException(exInfo: String) {
    resetExportVideo(exInfo)
    iExportListener.onExportUnException(exInfo)
  }

  override fun onExportUpdateProcess(progress: Int) {
    iExportListener.onExportUpdateProcess(progress)
  }

  /**
   * 开始导出视频
   */
  fun startExportVideo() {
    mMediaDB.initVideoExportEnCode()
    myView = MyView(context, glViewWidth, glViewHeight, this)
    val exportParam = TimelineExporter.TimelineExportSettings(glViewWidth, glViewHeight, frameRate)
    myView.setExportSetting(exportParam.setPath(outPutPath).setGIFMode(isGifExport))
    myView.setExportVideoQuality(exportVideoQuality)
    myView.refreshAllData(mMediaDB)
  }

  /**
   * 停止导出视频
   */
  fun stopExportVideo() {
    try {
      myView.AbortOutput()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
