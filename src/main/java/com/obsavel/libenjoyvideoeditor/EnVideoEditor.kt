/*
 * Holds process-wide editor configuration as a singleton: initVideoEditor records the screen size,
 * initializes the app context and key-value store, calls Tools.LoadLib, sets up the working
 * directory and render resolution, and turns scoped storage and logging off. The other init and
 * set methods pick an editor mode through two linked flags, isSlideShowEditor and isFilmolaEditor,
 * where setIsSlideShowEditor always clears isFilmolaEditor, so Filmola mode has to be set after
 * it. Hardware codec, filter mode, font map and debug switches are setters over the same shared
 * state.
 */
package com.obsavel.libenjoyvideoeditor

import android.app.Application
import android.graphics.Typeface
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager
import com.obsavel.libenjoyvideoeditor.manager.PrefsManager
import com.obsavel.libenjoyvideoeditor.scopestorage.EnScopedUtil
import com.obsavel.libenjoyvideoeditor.tool.FilterMode
import com.obsavel.libenjoyvideoeditor.util.appContext
import app.runtime.AppContext
import device.info.ScreenInfo
import enjoy.log.EditorConfig
import enjoy.log.LogCategory
import hl.productor.aveditor.AVEditorEnvironment
import hl.productor.aveditor.ffmpeg.ScopedStorageURI
import render.RenderConfig
import storage.KvStore

/**
 *
 * 视频编辑器库初始化配置类
 */
object EnVideoEditor : EditorConfig() {

  /**
   * 屏幕宽度
   */
  var width = 0

  /**
   * Screen height from ScreenInfo, taken in initVideoEditor and passed with width as the render
   * resolution.
   */
  var height = 0

  // 是否开启编辑器的调试模式
  var isDebug = false

  override fun giveLogCategory(): LogCategory {
    return LogCategory.LC_TOOL_SCREEN
  }

  /**
   * Maps true to native log level 1 and false to 3; it leaves isDebug and showLog unchanged.
   */
  fun setLogDebug(isDebug: Boolean) {
    if (isDebug) {
      AVEditorEnvironment.setLogLevel(1)
    } else {
      AVEditorEnvironment.setLogLevel(3)
    }
  }

  /**
   * 编辑器初始化
   * @param directoryPath 路径
   */
  fun initVideoEditor(context: Application, directoryPath: String, workDirName: String) {

    appContext = context
    width = ScreenInfo.getScreenWidth(context)
    height = ScreenInfo.getScreenHeight(context)

    AppContext.init(context)
    KvStore.init(context)
    // 初始化C语言编辑
    Tools.LoadLib()
    EnFileManager.initEditorDir(directoryPath, workDirName)

    // 初始化渲染窗口分辨率
    RenderConfig.updateResolution(width, height)

    // Scoped storage is turned off in both the native URI layer and EnScopedUtil.
    ScopedStorageURI.setEnabled(false)
    // Android 10 使用沙盒
    EnScopedUtil.useScope = false

    // 打印Log
    showLog = false
  }

  /**
   * 幻灯片编辑器初始化
   * @param directoryPath 路径
   */
  fun initSlideShowEditor(context: Application, directoryPath: String, workDirName: String) {
    initVideoEditor(context, directoryPath, workDirName)
    setIsSlideShowEditor(true)
  }

  /**
   * Filmora Editor
   * */
  fun initFilmolaEditor(context: Application, directoryPath: String, workDirName: String) {
    // Order matters: setIsSlideShowEditor resets isFilmolaEditor to false, so the flag is set
    // afterwards.
    initVideoEditor(context, directoryPath, workDirName)
    setIsSlideShowEditor(true)
    isFilmolaEditor = true
  }

  /**
   * 影响渲染处理绘制的过滤器
   * */
  internal var filterMode = FilterMode.CLIP_MODE

  fun getFilterMode(): FilterMode {
    return filterMode
  }

  fun setFilterMode(mFilterMode: FilterMode) {
    filterMode = mFilterMode
  }

  /**
   * 是否开启编辑器
   */
  internal var isSlideShowEditor: Boolean = false

  fun getIsSlideShowEditor(): Boolean {
    return isSlideShowEditor
  }

  /**
   * Filmora Editor
   * */
  internal var isFilmolaEditor = false

  fun getFilmolaEditor(): Boolean {
    return isFilmolaEditor
  }

  fun setFontTypeFaceMap(fontTypeFaceMap: LinkedHashMap<String, Typeface>) {
    this.fontTypeFaceMap = fontTypeFaceMap
  }

  @JvmField
  var fontTypeFaceMap: LinkedHashMap<String, Typeface> = LinkedHashMap()

  /**
   * 设置为视频编辑器
   */
  fun setVideoEditor() {
    setIsSlideShowEditor(false)
    isFilmolaEditor = false
  }

  /**
   * 设置是否幻灯片编辑器
   */
  fun setIsSlideShowEditor(isSlideShowEditor: Boolean) {
    isFilmolaEditor = false
    this.isSlideShowEditor = isSlideShowEditor
    // 设置当状态
    PrefsManager.usePictureAnimationState = isSlideShowEditor
  }

  // 获取视频硬件编码
  fun getVideoHardwareEnCode(): Boolean {
    return RenderConfig.isUseHwDecoder
  }

  // 设置视频硬件编码
  fun setVideoHardwareEncode(isUseHwDecoder: Boolean) {
    // One switch drives both hardware decoding and encoding, while the getter reads only the
    // decoder flag.
    RenderConfig.isUseHwDecoder = isUseHwDecoder
    RenderConfig.isUseHwEncoder = isUseHwDecoder
  }

  /**
   * 设置编辑器是否为debug版本
   */
  fun setEditorDebug(isDebug: Boolean) {
    // Also drives showLog, which initVideoEditor resets to false, so call this after
    // initialization.
    EnVideoEditor.isDebug = isDebug
    showLog = isDebug
  }

  fun setFilmolaEditor() {
    setIsSlideShowEditor(true)
    isFilmolaEditor = true
  }

}
