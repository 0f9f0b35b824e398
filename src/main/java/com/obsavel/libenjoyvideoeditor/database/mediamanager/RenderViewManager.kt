/*
 * Works out the width and height of the editor's preview surface from the clips in a
 * MediaDatabase, and returns them with a clip orientation class. calculateGlViewSizeDynamic first
 * settles the aspect mode. When no fixed ratio is selected, it calls getClipTypeInfo, which scans
 * the non-append clips for orientation, squareness and resolution, then sizes the surface from the
 * widest landscape clip or the widest clip overall. Afterwards it clamps both sides to
 * standardSize, forces a square surface when picture-in-picture is on and nothing was selected, or
 * snaps to the nearest ratio a theme supports. It writes the chosen modes back into videoMode and
 * videoModeSelect. In slideshow mode, getClipTypeInfo also rewrites each clip's crop fields and
 * matrix.
 */
package com.obsavel.libenjoyvideoeditor.database.mediamanager

import android.graphics.Matrix
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.bean.MediaClipBean
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.util.GraphicUtil
import enjoy.log.Logger
import render.EditorConfig
import render.MediaType
import kotlin.math.max
import kotlin.math.min

/**
 * Log tag for the debug line that reports how long the size calculation took.
 */
private const val TAG = "RenderViewManager"


/**
 * 动态计算GLView界面显示的size
 *
 * @return 0 clipType，1 宽，2 高
 */
fun MediaDatabase.calculateGlViewSizeDynamic(
    primary: Int,
    secondary: Int,
    standardSize: Int
): IntArray {

    // Start time, subtracted at the end to log the duration of the whole calculation.
    val dynamicTime = System.currentTimeMillis()
    val list = clipList
    // With no clips there is nothing to measure, so the caller's primary and secondary sizes come
    // back unchanged, with clip type 0.
    if (list.size == 0) {
        return intArrayOf(0, primary, secondary)
    }
    //-1: 表示没有做渲染模式切换，在任何情况下都遵循之前的计算视频模式进行渲染
    //0：比例切换默认值（没有做制定比例）
    //1：代表新的渲染模式切换开启时：快速预览的时候视频size的选中项为16:9状态
    //2：4:3状态
    //3：1:1状态
    //4:代表竖屏：3:4的状态
    //5：代表竖屏：9:16的状态
    //6：代表21:9的状态
    //7：代表竖屏：6:7的状态
    var widthVideo = primary
    var heightVideo = secondary
    // Stays 0 unless the automatic branch below runs, so a fixed ratio selection always returns
    // clip type 0, whatever the clips are.
    var clipType = 0
    // Resolves the "no selection yet" state once and persists it: a stored videoMode of 1 becomes
    // the 1:1 selection (3), and anything else becomes 0. After this, videoModeSelect is never -1,
    // so the branch below only sees 0 or a ratio index.
    if (videoModeSelect == -1) {
        if (videoMode != -1) {
            if (videoMode == 1) {
                videoModeSelect = 3
            } else {
                videoModeSelect = 0
            }
        } else {
            videoModeSelect = 0
        }
    }
    //根据所有素材的宽高比，判断出第一个素材的宽高方式
    if (videoModeSelect <= 0) {
        //确定视频类型
        var videoMode = videoMode
        // Element 0 is the orientation class (0 mixed, 1 landscape, 2 portrait, 3 square). Element
        // 1 holds per-clip beans whose width and height are already normalised to their
        // orientation. In slideshow mode this call also rewrites clip crop data and forces the
        // class to 3.
        val clipTypeInfo = getClipTypeInfo()
        clipType = clipTypeInfo[0] as Int
        val clipBeans = clipTypeInfo[1] as ArrayList<MediaClipBean>
        // This local copy shadows the property. It is only derived from the clip class when no
        // mode was stored: mixed and landscape give 0, portrait gives 2 and square gives 1. The
        // result is then written back.
        if (videoMode == -1) {
            when (clipType) {
                0 -> {
                    videoMode = 0
                }
                1 -> videoMode = 0
                2 -> videoMode = 2
                3 -> videoMode = 1
            }
        }
        // Persists the derived mode, so later calls skip the derivation and reuse it even if the
        // clips change.
        this.videoMode = videoMode
        println("videoMode:$videoMode")

        when (videoMode) {
            0 -> {
                // In mode 0 an all-portrait timeline still gets a landscape 16:9 surface, for
                // example 1280x720 when standardSize is 1280.
                if (clipType == 2) {
                    widthVideo = standardSize
                    heightVideo = standardSize * 9 / 16
                } else {
                    // Sets the global playback flag for the landscape layouts. The 1:1 layout
                    // below clears it.
                    EditorConfig.smoothPlayback = true
                    if (clipBeans.size > 0) {
                        var maxRatio = 0.0f
                        var maxIndex = 0

                        //横屏素材中宽高比最大的一个
                        clipBeans.forEachIndexed { p, clip ->
                            if (clip.width == 0) return@forEachIndexed

                            // Only beans marked landscape (orientationType 0) are candidates. If
                            // none qualifies, maxIndex stays 0 and the first bean is used,
                            // whatever its orientation.
                            if (clip.orientationType == 0) {
                                val r = clip.width * 1.0f / clip.height
                                if (r > maxRatio) {
                                    maxRatio = r
                                    maxIndex = p
                                }
                            }
                        }
                        // Height is scaled from the widest landscape bean. For example, 1280 *
                        // 1080 / 1920 gives 720. A portrait bean used as the fallback can yield
                        // more than standardSize, which the clamp further down cuts back.
                        if (clipBeans[maxIndex].width != 0) {
                            heightVideo =
                                standardSize * clipBeans[maxIndex].height / clipBeans[maxIndex].width
                        }
                        // Keeps the surface from being flatter than 16:9. A 2560x1080 bean gives
                        // 1280 * 1080 / 2560 = 540, and 540 / 1280 is about 0.42, so the height is
                        // raised to 720.
                        if (heightVideo * 1.0f / standardSize < 0.5625) {
                            heightVideo = standardSize * 9 / 16
                        }
                    }
                    widthVideo = standardSize
                }
            }
            1 -> {
                //1:1显示
                EditorConfig.smoothPlayback = false
                // Square surface: both sides are standardSize. Smooth playback is turned off for
                // this layout only.
                widthVideo = standardSize
                heightVideo = widthVideo
            }
            2 -> {
                //竖屏：以宽高比最大的素材决定宽度
                EditorConfig.smoothPlayback = true
                if (clipBeans.size > 0) {
                    var maxRatio = 0.0f
                    var maxIndex = 0

                    // Unlike mode 0, every bean with a non-zero height competes, portrait or not,
                    // and the one with the greatest width-to-height ratio wins.
                    clipBeans.forEachIndexed { p, clip ->
                        if (clip.height == 0) return@forEachIndexed

                        val r = clip.width * 1.0f / clip.height
                        if (r > maxRatio) {
                            maxRatio = r
                            maxIndex = p
                        }
                    }
                    // Height is pinned to standardSize and width follows the winning bean. For
                    // example, a 1080x1920 bean with standardSize 1280 gives 1080 * 1280 / 1920 =
                    // 720.
                    if (clipBeans[maxIndex].width != 0) {
                        widthVideo =
                            clipBeans[maxIndex].width * standardSize / clipBeans[maxIndex].height
                    }
                }
                heightVideo = standardSize
            }
        }
    } else {
        // A fixed selection ignores the clips entirely. Landscape ratios fix the width and
        // portrait ratios (4, 5, 7) fix the height. With standardSize 1280: 1 gives 1280x720, 2
        // gives 1280x960, 4 gives 960x1280, 5 gives 720x1280, 6 gives 1280x548 and 7 gives
        // 1097x1280. Float results are truncated. Any other value keeps primary and secondary.
        when (videoModeSelect) {
            1 -> {
                widthVideo = standardSize
                heightVideo = (standardSize * 9.0f / 16).toInt()

            }
            2 -> {
                widthVideo = standardSize
                heightVideo = (standardSize * 3.0f / 4).toInt()

            }
            3 -> {
                widthVideo = standardSize
                heightVideo = (standardSize * 1.0f / 1).toInt()

            }
            4 -> {
                heightVideo = standardSize
                widthVideo = (standardSize * 3.0f / 4).toInt()

            }
            5 -> {
                heightVideo = standardSize
                widthVideo = (standardSize * 9.0f / 16).toInt()

            }
            6 -> {
                widthVideo = standardSize
                heightVideo = (standardSize * 9.0f / 21).toInt()

            }
            7 -> {
                heightVideo = standardSize
                widthVideo = (standardSize * 6.0f / 7).toInt()

            }
        }
    }

    // Neither side may exceed standardSize. This catches the mode 0 fallback case and any primary
    // or secondary value larger than it.
    if (widthVideo > standardSize) {
        widthVideo = standardSize
    }
    if (heightVideo > standardSize) {
        heightVideo = standardSize
    }


    //开启画中画时
    if (isOpenPIP) {
        // Picture-in-picture overrides an automatic layout with a square one and records selection
        // 3. An explicit ratio selection is kept as it is.
        if (videoModeSelect <= 0) {
            this.videoModeSelect = 3
            widthVideo = standardSize
            heightVideo = (standardSize * 1.0f / 1).toInt()
        }
    } else {

        // Theme snapping only runs when no picture-in-picture is active and the theme id is above
        // 1. A missing theme counts as id 0.
        if ((fxThemeU3DEntity?.fxThemeId ?: 0) > 1) {
            //按当前宽高比，选出主题支持的最接近的尺寸
            val videoRatio = widthVideo * 1f / heightVideo
            // Bands of width/height ratio pick a preference order of ratios. The first ratio the
            // theme supports replaces the size and becomes videoModeSelect. If the theme supports
            // none in that order, the size computed so far is kept.
            when {
                // Tallest band. For example, 720x1280 gives 0.5625, so 9:16 is tried first, then
                // ratios progressively wider, with 21:9 last.
                videoRatio < 0.64285713f -> {
                    if (getIsThemeSupportSize(5)) {//VIDEO_MODE_9_16
                        widthVideo = (standardSize * 9.0f / 16).toInt()
                        heightVideo = standardSize
                        // The property is only written when it changes. The same guard repeats in
                        // every branch below.
                        if (videoModeSelect != 5) {
                            this.videoModeSelect = 5
                        }
                    } else if (getIsThemeSupportSize(4)) { //VIDEO_MODE_3_4
                        widthVideo = (standardSize * 3.0f / 4).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 4) {
                            this.videoModeSelect = 4
                        }
                    } else if (getIsThemeSupportSize(7)) {//VIDEO_MODE_6_7
                        widthVideo = (standardSize * 6.0f / 7).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 7) {
                            this.videoModeSelect = 7
                        }
                    } else if (getIsThemeSupportSize(3)) {//VIDEO_MODE_1_1
                        widthVideo = standardSize
                        heightVideo = (standardSize * 1.0f / 1).toInt()
                        if (videoModeSelect != 3) {
                            this.videoModeSelect = 3
                        }
                    } else if (getIsThemeSupportSize(2)) {//VIDEO_MODE_4_3
                        widthVideo = standardSize
                        heightVideo = (standardSize * 3.0f / 4).toInt()
                        if (videoModeSelect != 2) {
                            this.videoModeSelect = 2
                        }
                    } else if (getIsThemeSupportSize(1)) {//VIDEO_MODE_16_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 16).toInt()
                        if (videoModeSelect != 1) {
                            this.videoModeSelect = 1
                        }
                    } else if (getIsThemeSupportSize(6)) {//VIDEO_MODE_21_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 21).toInt()
                        if (videoModeSelect != 6) {
                            this.videoModeSelect = 6
                        }
                    }

                }
                // For example, 960x1280 gives 0.75. Here 3:4 is preferred, then 6:7 and the
                // landscape ratios, with 9:16 as the last resort.
                videoRatio < 0.8f -> {
                    if (getIsThemeSupportSize(4)) { //VIDEO_MODE_3_4
                        widthVideo = (standardSize * 3.0f / 4).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 4) {
                            this.videoModeSelect = 4
                        }
                    } else if (getIsThemeSupportSize(7)) {//VIDEO_MODE_6_7
                        widthVideo = (standardSize * 6.0f / 7).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 7) {
                            this.videoModeSelect = 7
                        }
                    } else if (getIsThemeSupportSize(3)) {//VIDEO_MODE_1_1
                        widthVideo = standardSize
                        heightVideo = (standardSize * 1.0f / 1).toInt()
                        if (videoModeSelect != 3) {
                            this.videoModeSelect = 3
                        }
                    } else if (getIsThemeSupportSize(2)) {//VIDEO_MODE_4_3
                        widthVideo = standardSize
                        heightVideo = (standardSize * 3.0f / 4).toInt()
                        if (videoModeSelect != 2) {
                            this.videoModeSelect = 2
                        }
                    } else if (getIsThemeSupportSize(1)) {//VIDEO_MODE_16_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 16).toInt()
                        if (videoModeSelect != 1) {
                            this.videoModeSelect = 1
                        }
                    } else if (getIsThemeSupportSize(6)) {//VIDEO_MODE_21_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 21).toInt()
                        if (videoModeSelect != 6) {
                            this.videoModeSelect = 6
                        }
                    } else if (getIsThemeSupportSize(5)) {//VIDEO_MODE_9_16
                        widthVideo = (standardSize * 9.0f / 16).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 5) {
                            this.videoModeSelect = 5
                        }
                    }
                }

                // For example, 1097x1280 gives about 0.857, so 6:7 leads. 3:4 is not in this list
                // at all.
                videoRatio < 0.9f -> {
                    if (getIsThemeSupportSize(7)) {//VIDEO_MODE_6_7
                        widthVideo = (standardSize * 6.0f / 7).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 7) {
                            this.videoModeSelect = 7
                        }
                    } else if (getIsThemeSupportSize(3)) {//VIDEO_MODE_1_1
                        widthVideo = standardSize
                        heightVideo = (standardSize * 1.0f / 1).toInt()
                        if (videoModeSelect != 3) {
                            this.videoModeSelect = 3
                        }
                    } else if (getIsThemeSupportSize(2)) {//VIDEO_MODE_4_3
                        widthVideo = standardSize
                        heightVideo = (standardSize * 3.0f / 4).toInt()
                        if (videoModeSelect != 2) {
                            this.videoModeSelect = 2
                        }
                    } else if (getIsThemeSupportSize(1)) {//VIDEO_MODE_16_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 16).toInt()
                        if (videoModeSelect != 1) {
                            this.videoModeSelect = 1
                        }
                    } else if (getIsThemeSupportSize(6)) {//VIDEO_MODE_21_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 21).toInt()
                        if (videoModeSelect != 6) {
                            this.videoModeSelect = 6
                        }
                    } else if (getIsThemeSupportSize(5)) {//VIDEO_MODE_9_16
                        widthVideo = (standardSize * 9.0f / 16).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 5) {
                            this.videoModeSelect = 5
                        }
                    }
                }

                // The near-square band, inclusive at its upper bound. 1:1 is tried first, then
                // landscape ratios, then portrait ones. 6:7 is not offered here.
                videoRatio <= 1.1111112f -> {
                    if (getIsThemeSupportSize(3)) {//VIDEO_MODE_1_1
                        widthVideo = standardSize
                        heightVideo = (standardSize * 1.0f / 1).toInt()
                        if (videoModeSelect != 3) {
                            this.videoModeSelect = 3
                        }
                    } else if (getIsThemeSupportSize(2)) {//VIDEO_MODE_4_3
                        widthVideo = standardSize
                        heightVideo = (standardSize * 3.0f / 4).toInt()
                        if (videoModeSelect != 2) {
                            this.videoModeSelect = 2
                        }
                    } else if (getIsThemeSupportSize(1)) {//VIDEO_MODE_16_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 16).toInt()
                        if (videoModeSelect != 1) {
                            this.videoModeSelect = 1
                        }
                    } else if (getIsThemeSupportSize(6)) {//VIDEO_MODE_21_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 21).toInt()
                        if (videoModeSelect != 6) {
                            this.videoModeSelect = 6
                        }
                    } else if (getIsThemeSupportSize(4)) {//VIDEO_MODE_3_4
                        widthVideo = (standardSize * 3.0f / 4).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 4) {
                            this.videoModeSelect = 4
                        }
                    } else if (getIsThemeSupportSize(5)) {//VIDEO_MODE_9_16
                        widthVideo = (standardSize * 9.0f / 16).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 5) {
                            this.videoModeSelect = 5
                        }
                    }
                }
                // For example, 1280x960 gives about 1.333, so 4:3 leads, followed by 16:9 and 21:9
                // before square and portrait.
                videoRatio <= 1.5555556f -> {
                    if (getIsThemeSupportSize(2)) {//VIDEO_MODE_4_3
                        widthVideo = standardSize
                        heightVideo = (standardSize * 3.0f / 4).toInt()
                        if (videoModeSelect != 2) {
                            this.videoModeSelect = 2
                        }
                    } else if (getIsThemeSupportSize(1)) {//VIDEO_MODE_16_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 16).toInt()
                        if (videoModeSelect != 1) {
                            this.videoModeSelect = 1
                        }
                    } else if (getIsThemeSupportSize(6)) {//VIDEO_MODE_21_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 21).toInt()
                        if (videoModeSelect != 6) {
                            this.videoModeSelect = 6
                        }
                    } else if (getIsThemeSupportSize(3)) {//VIDEO_MODE_1_1
                        widthVideo = standardSize
                        heightVideo = (standardSize * 1.0f / 1).toInt()
                        if (videoModeSelect != 3) {
                            this.videoModeSelect = 3
                        }
                    } else if (getIsThemeSupportSize(4)) {//VIDEO_MODE_3_4
                        widthVideo = (standardSize * 3.0f / 4).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 4) {
                            this.videoModeSelect = 4
                        }
                    } else if (getIsThemeSupportSize(5)) {//VIDEO_MODE_9_16
                        widthVideo = (standardSize * 9.0f / 16).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 5) {
                            this.videoModeSelect = 5
                        }
                    }
                }
                // For example, 1280x720 gives about 1.778, and a ratio of exactly 2 also lands
                // here. 16:9 is preferred, then 21:9.
                videoRatio <= 2 -> {
                    if (getIsThemeSupportSize(1)) {//VIDEO_MODE_16_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 16).toInt()
                        if (videoModeSelect != 1) {
                            this.videoModeSelect = 1
                        }
                    } else if (getIsThemeSupportSize(6)) {//VIDEO_MODE_21_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 21).toInt()
                        if (videoModeSelect != 6) {
                            this.videoModeSelect = 6
                        }
                    } else if (getIsThemeSupportSize(2)) {//VIDEO_MODE_4_3
                        widthVideo = standardSize
                        heightVideo = (standardSize * 3.0f / 4).toInt()
                        if (videoModeSelect != 2) {
                            this.videoModeSelect = 2
                        }
                    } else if (getIsThemeSupportSize(3)) {//VIDEO_MODE_1_1
                        widthVideo = standardSize
                        heightVideo = (standardSize * 1.0f / 1).toInt()
                        if (videoModeSelect != 3) {
                            this.videoModeSelect = 3
                        }
                    } else if (getIsThemeSupportSize(4)) {//VIDEO_MODE_3_4
                        widthVideo = (standardSize * 3.0f / 4).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 4) {
                            this.videoModeSelect = 4
                        }
                    } else if (getIsThemeSupportSize(5)) {//VIDEO_MODE_9_16
                        widthVideo = (standardSize * 9.0f / 16).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 5) {
                            this.videoModeSelect = 5
                        }
                    }
                }
                else -> {
                    // Anything wider than 2, such as 1280x548 (about 2.34), prefers 21:9. This is
                    // the only band above the near-square one that still falls back to 6:7.
                    if (getIsThemeSupportSize(6)) {//VIDEO_MODE_21_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 21).toInt()
                        if (videoModeSelect != 6) {
                            this.videoModeSelect = 6
                        }
                    } else if (getIsThemeSupportSize(1)) {//VIDEO_MODE_16_9
                        widthVideo = standardSize
                        heightVideo = (standardSize * 9.0f / 16).toInt()
                        if (videoModeSelect != 1) {
                            this.videoModeSelect = 1
                        }
                    } else if (getIsThemeSupportSize(2)) {//VIDEO_MODE_4_3
                        widthVideo = standardSize
                        heightVideo = (standardSize * 3.0f / 4).toInt()
                        if (videoModeSelect != 2) {
                            this.videoModeSelect = 2
                        }
                    } else if (getIsThemeSupportSize(3)) {//VIDEO_MODE_1_1
                        widthVideo = standardSize
                        heightVideo = (standardSize * 1.0f / 1).toInt()
                        if (videoModeSelect != 3) {
                            this.videoModeSelect = 3
                        }
                    } else if (getIsThemeSupportSize(7)) {//VIDEO_MODE_6_7
                        widthVideo = (standardSize * 6.0f / 7).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 7) {
                            this.videoModeSelect = 7
                        }
                    } else if (getIsThemeSupportSize(4)) {//VIDEO_MODE_3_4
                        widthVideo = (standardSize * 3.0f / 4).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 4) {
                            this.videoModeSelect = 4
                        }
                    } else if (getIsThemeSupportSize(5)) {//VIDEO_MODE_9_16
                        widthVideo = (standardSize * 9.0f / 16).toInt()
                        heightVideo = standardSize
                        if (videoModeSelect != 5) {
                            this.videoModeSelect = 5
                        }
                    }
                }
            }
        }
    }
    println("after videoMode:${this.videoMode}")
    Logger.debug(TAG, "calculateGLViewSizeDynamic is  ${System.currentTimeMillis() - dynamicTime}")

    // The class is the one from getClipTypeInfo, or 0 when a fixed selection or the empty list
    // skipped it. The sizes are after clamping, picture-in-picture and theme snapping.
    return intArrayOf(clipType, widthVideo, heightVideo)
}


/**
 * 读取clipType
 *
 * @return 返回一个对象数组
 * 0 clipType 素材显示分类:0:横竖混合，1:横屏，2:竖屏，3:1比1显示
 * 1 clipArray[1]:ArrayList<MediaClipBean>
 * 2 isClipHighResolution 是否有最短边不小于1080的素材
 */
fun MediaDatabase.getClipTypeInfo(): Array<Any> {
    val list = clipList
    val clipArray = ArrayList<MediaClipBean>()

    // Returned as it is for an empty list: class 0, an empty bean list and no high-resolution
    // flag.
    val returnArray: Array<Any> = arrayOf(0, clipArray, false)
    if (list.size == 0) {
        return returnArray
    }

    var clipType = 0

    // Set once any non-append clip has a shorter side of at least 1080.
    var isClipHighResolution = false

    // Counters used as flags. They only go from 0 to 1 and decide the square override after the
    // loop.
    var isSquareVideo = 0 //是否有1比1的视频素材
    var isLandscape = 0 //是否有横屏视频

    // Sizes the per-clip orientation array, which is indexed by list position. Append clips leave
    // their slot false.
    val size = list.size

    //第一个素材是否为附加素材
    var isBackgroundHasPortrait = false
    //每个素材是否为横屏
    val isAllLandscape = BooleanArray(size)

    //变量标记第一个视频素材是不是横屏
    var isFirstLandscape = false


    // Append clips are skipped for every measurement, so the returned bean list can be shorter
    // than clipList and is not aligned with it by index.
    for (i in list.indices) {
        val p = i

        val clip = list[i]
        // An append clip at index 0 makes index 1 act as the first real clip for deciding the
        // starting orientation.
        if (clip.isAppendClip) {
            if (i == 0) {
                isBackgroundHasPortrait = true
            }
            continue
        }
        //最短边不小于1080时标记为高分辨率
        if (!isClipHighResolution)
        {
            // Uses the stored real dimensions without rotation. For example, 1920x1080 gives 1080,
            // which sets the flag, while 1280x720 does not.
            val minSize = Math.min(clip.video_w_real, clip.video_h_real)
            if (minSize >= 1080) {
                isClipHighResolution = true
            }
        }

        val clipBean = MediaClipBean()
        val rotation = clip.video_rotate
        val width = clip.video_w_real
        val height = clip.video_h_real

        clipBean.width = width
        clipBean.height = height
        clipBean.rotation = rotation
        clipBean.mediaType = clip.mediaClipType

        // An exactly square clip of either media type counts toward the 1:1 override.
        if (width == height) {
            if (isSquareVideo == 0)
                isSquareVideo = 1
        }
        // Uses strict comparisons, so square clips never count as landscape here. Images ignore
        // rotation, while a video rotated by 90 or 270 counts as landscape when its stored height
        // exceeds its width.
        run {
            if (isLandscape == 0) {
                if (clip.mediaClipType == MediaType.Image) {
                    if (width > height) {
                        // Image  w>h为横屏模式
                        isLandscape = 1
                    }
                } else {
                    if (rotation % 180 == 0) {
                        // 0,180度，w>h为横屏模式
                        if (width > height) {
                            isLandscape = 1
                        }
                    } else {
                        // 90,270度，h>w为横屏模式
                        if (height > width) {
                            isLandscape = 1
                        }
                    }
                }
            }
        }

        var isVideoLandscape = false

        // Both branches apply the same rule: with 0 or 180 rotation, width >= height is landscape,
        // and with 90 or 270 it is width < height. Squares count as landscape here, unlike the
        // check above. For example, 1080x1920 rotated 90 is landscape.
        if (clip.mediaClipType == MediaType.Video) {
            if (rotation % 180 == 0) {
                isVideoLandscape = width >= height
            } else {
                isVideoLandscape = width < height
            }
        } else {
            if (rotation % 180 == 0) {
                // w>=h为横屏
                isVideoLandscape = width >= height
            } else {
                // h>w为横屏
                isVideoLandscape = width < height
            }
        }


        // Kept by list index for the slideshow fill below, which has to know each clip's
        // orientation.
        isAllLandscape[p] = isVideoLandscape

        //第一个素材为附加素材时，下一个素材作为第一个视频素材
        if (i == 0 || (isBackgroundHasPortrait && i == 1)) {
            // 确定是否为第一个视频素材
            if (isBackgroundHasPortrait) {
                // Both sub-branches set the same result: the first real clip sets class 1
                // (landscape, remembering that) or 2 (portrait).
                if (isVideoLandscape) {
                    clipType = 1
                    isFirstLandscape = true
                } else {
                    clipType = 2
                }
            } else if (isVideoLandscape) {
                clipType = 1
                isFirstLandscape = true
            } else {
                clipType = 2
            }
        } else {
            // 与第一个视频素材方向不一致时为混合
            if (isFirstLandscape) {
                // Any later clip whose orientation differs from the first real clip drops the
                // class to 0 (mixed). Nothing sets it back to 1 or 2.
                if (!isVideoLandscape) {
                    clipType = 0
                }
            } else {
                if (isVideoLandscape) {
                    clipType = 0
                }
            }
        }

        if (isVideoLandscape) {
            //如果当前视频素材是横屏的
            clipBean.orientationType = 0

            // Bean sizes are normalised so landscape beans have width >= height and portrait beans
            // have width < height. For example, 1080x1920 rotated 90 becomes a 1920x1080 landscape
            // bean.
            if (width >= height) {
                //视频的宽>=高
                clipBean.width = width
                clipBean.height = height
            } else {
                //视频的高是大于宽的
                clipBean.width = height
                clipBean.height = width
            }
        } else {
            //如果视频是竖屏的
            clipBean.orientationType = 1
            if (width < height) {
                //视频的宽<高
                clipBean.width = width
                clipBean.height = height
            } else {
                //视频的宽>=高
                clipBean.width = height
                clipBean.height = width
            }
        }
        // Beans reflect the dimensions read before any slideshow re-read below.
        clipArray.add(clipBean)
    }

    //有1:1素材且没有横屏素材时，以1:1方式预览
    if (isSquareVideo != 0 && isLandscape == 0) {
        // Overrides the orientation class when at least one clip is square and no clip is strictly
        // landscape, including a timeline of only squares.
        clipType = 3
    }
    // In the slideshow editor every real clip is fitted to fill a square, and the class is always
    // forced to 3 afterwards.
    if (EnVideoEditor.isSlideShowEditor) {
        //时间轴素材都切换成满屏
        val picMatrix = Matrix()
        for (p in list.indices) {
            val clip = list[p]
            // One matrix is reused for all clips, so it must be reset before each clip's scale and
            // translate are applied.
            picMatrix.reset()

            if (!clip.isAppendClip) {
                // Only clips with no adjusted size yet are processed, so the fill is applied once
                // per clip and later calls leave it alone.
                if (clip.adjustHeight == 0 || clip.adjustWidth == 0) {
                    var picRealWidth = clip.video_w_real
                    var picRealHeight = clip.video_h_real

                    //宽或高为90的倍数时重新读取图片尺寸
                    if (picRealWidth % 90 == 0 || picRealHeight % 90 == 0) {
                        // When either stored side is a multiple of 90, the dimensions are read
                        // again from the file at clip.path. Element 0 is taken as width and
                        // element 1 as height, and both are written back to the clip.
                        val properties = GraphicUtil.getImageInfo(clip.path)
                        picRealWidth = properties[0]
                        picRealHeight = properties[1]

                        clip.video_w_real = picRealWidth
                        clip.video_h_real = picRealHeight
                    }
                    //配置满屏
                    val max = max(picRealWidth, picRealHeight)
                    // For example, 1920x1080 gives a max of 1920 and a min of 1080, so the square
                    // side becomes 1080.
                    val min = min(picRealWidth, picRealHeight)


                    //图片填充
                    if (isAllLandscape[p]) {
                        //横屏下调整布局属性
                        clip.topleftXLoc = (max - min) / 2
                        // The square crop is centred along the long axis. For 1920x1080 the left
                        // offset is (1920 - 1080) / 2 = 420.
                        clip.topleftYLoc = 0

                        //设置图片最终位置属性，根据填充矩阵
                        val radio = max * 1.toFloat() / min
                        // Scaling by max/min (1920 / 1080 ≈ 1.778) makes the short side fill the
                        // view. Shifting left by EnVideoEditor.width * 0.778 / 2 keeps the scaled
                        // image centred horizontally.
                        picMatrix.postScale(radio, radio)
                        //居中偏移
                        picMatrix.postTranslate(
                            -EnVideoEditor.width * (radio - 1) / 2,
                            0f
                        )
                    } else {//竖屏
                        //竖屏下调整布局属性
                        clip.topleftXLoc = 0
                        // Portrait version: the offset is on the vertical axis, and the translate
                        // shifts up by the same amount the landscape branch shifts left.
                        clip.topleftYLoc = (max - min) / 2
                        //设置图片最终位置属性，根据填充矩阵
                        val radio = max * 1.toFloat() / min
                        picMatrix.postScale(radio, radio)
                        //居中偏移
                        picMatrix.postTranslate(0f, -EnVideoEditor.width * (radio - 1) / 2)
                    }
                    //配置所有属性
                    clip.adjustHeight = min
                    // The adjusted area is a min x min square. picWidth and picHeight store max
                    // then min, whatever the orientation.
                    clip.adjustWidth = min
                    clip.picWidth = max
                    clip.picHeight = min
                    clip.isZoomClip = true
                    // Copies the nine matrix values into the clip's existing array, so
                    // lastMatrixValue is expected to be allocated already with room for them.
                    picMatrix.getValues(clip.lastMatrixValue)
                }
            }
        }
        // Applied even when every clip was skipped by the adjusted-size check.
        clipType = 3
    }

    // Same layout as the empty-list result: the class, the normalised beans, then the
    // high-resolution flag.
    return arrayOf(clipType, clipArray, isClipHighResolution)
}
