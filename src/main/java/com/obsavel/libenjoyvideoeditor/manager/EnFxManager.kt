/*
 * Central registry of the editor's rendering effects. getFxFromId turns an integer effect id into
 * a lazily built, cached Effect, made either directly from a filter class or by loading a raw
 * resource through one shared FxFileLoader. getFxOrderFromId gives the z-order value for the same
 * ids. Two path-keyed maps cache ThemeBaseSection scenes for theme and subtitle U3D files, each
 * given an aspect chosen from the stored GL view size. setGlViewWH supplies that size to the
 * sticker and subtitle effects, and init drops every cached effect and scene so the next lookups
 * rebuild them.
 */
package com.obsavel.libenjoyvideoeditor.manager

import android.util.Log

import com.obsavel.libenjoyvideoeditor.MyView
import com.obsavel.tapslide.R
import com.obsavel.libenjoyvideoeditor.util.appContext
import com.obsavel.libenjoyvideoeditor.util.FileUtil

import app.effect.scene.ThemeBaseSection

import filters.AngleWipeFilter
import filters.BackgroundBlurFilter
import filters.BlackboardFilter
import filters.BlackboardRiseFilter
import filters.BlindsTransitionEffect
import filters.BrannanFilter
import filters.BrightnessContrastFilter
import filters.ColorAdjustFilter
import filters.ColorBlendFilter
import filters.ColorMatrixFilter
import filters.ColorOverlayFx
import filters.ContourFilter
import filters.CrossProcessEffect
import filters.DissolveMosaicEffect
import filters.EarlyBirdFilter
import filters.EmbossFilter
import filters.FadeMixFilter
import filters.FadeThroughBlackFilter
import filters.FxScene
import filters.GrayscaleFilter
import filters.HdrFilter
import filters.HefeFilter
import filters.HudsonFilter
import filters.KelvinFilter
import filters.LomoFilter
import filters.LookupFilter
import filters.Map1977Filter
import filters.ModeFilterEffect
import filters.MosaicEffect
import filters.NashvilleFilter
import filters.OldTvFilter
import filters.PinkTintFilter
import filters.RadialWipeFilter
import filters.RgbPassthroughEffect
import filters.ScaleTranslateFilter
import filters.SierraFilter
import filters.SketchFilter
import filters.SlideTransitionFilter
import filters.SobelEdgeFilter
import filters.StickerFx
import filters.SubtitleStickerFx
import filters.SubtitleStyleFx
import filters.SutroFilter
import filters.TintFilter
import filters.ThresholdFilter
import filters.ToasterFilter
import filters.ToneCurveFilter
import filters.ValenciaFilter
import filters.VignetteFilter
import filters.VintageFilter
import filters.WaldenFilter
import filters.WaterMarkProtector
import filters.WaveDistortionEffect

import render.Effect
import render.FxFileLoader
import render.TaskQueue
import render.TextureRenderer

import java.util.HashMap
import java.util.Random

object EnFxManager {
    @JvmField
    var glViewWidth: Int = 0
    @JvmField
    var glViewHeight: Int = 0

    /**
     * Stores the view size and passes it to the static setters of StickerFx, SubtitleStyleFx and
     * SubtitleStickerFx. Instances already cached here were built with the size in force when they
     * were created, and this method does not touch them. Call it before the U3D lookups, since
     * they read glViewWidth and glViewHeight to pick an aspect.
     */
    fun setGlViewWH(glViewWidth: Int, glViewHeight: Int) {
        this.glViewWidth = glViewWidth
        this.glViewHeight = glViewHeight
        StickerFx.setScreenSize(this.glViewWidth, this.glViewHeight)
        //这里仅仅存了view的大小，用于字幕和u3d字幕的确定位置
        SubtitleStyleFx.setSize(this.glViewWidth, this.glViewHeight)
        SubtitleStickerFx.setViewSize(this.glViewWidth, this.glViewHeight)
    }

    /**
     * Full reset, in this order. First it drops every cached Effect, releasing the sticker and
     * subtitle ones. Then it clears the TaskQueue and calls TextureRenderer.releasePrograms, and
     * last it releases and empties both U3D scene caches. After it returns, each getFxFromId or
     * U3D lookup builds a new instance. The stored view size is kept.
     */
    fun init() {
        this.resetEnviron()
        TaskQueue.clear()
        TextureRenderer.releasePrograms()
        clearThemeFromU3dPath()
        clearSubtitleFxFromU3dPath()
    }

    /**
     * Created on the first getFxFromId call that loads an effect from a raw resource, then reused
     * by every later such load.
     */
    private val loader by lazy {
        FxFileLoader()
    }

    /**
     * Theme scenes keyed by file path. Only getThemeFromU3dPath fills it and only
     * clearThemeFromU3dPath empties it. It stays null until the first lookup of a file that
     * exists.
     */
    private var themeU3dPathMap: HashMap<String, ThemeBaseSection>? = null
    /**
     * Subtitle and effect U3D scenes keyed by file path. getSubtitleFxAspectFromU3dPath and
     * getSubtitleFxFromU3dPath share this map, so a path cached by one is returned by the other,
     * built with the u3dType of whichever call came first.
     */
    private val fxSubtitleU3dPathMap = HashMap<String, ThemeBaseSection>()

    /**
     * -1 is also the value getFxTransIdByPosition returns for a position it does not map;
     * FX_ID_NONE is the id for which getFxFromId hands out a ScaleTranslateFilter.
     */
    const val FX_ID_INVALID = -1
    const val FX_ID_NONE = 0 //无特效

    const val FX_MODE_NORMAL = 0
    const val FX_MODE_U3D = 1

    /**
     * The FX_ZORDER_* values are what getFxOrderFromId returns, and ids it does not match fall
     * back to FX_ZORDER_EFFECT. By value, global effect ids sit below FX_ID_GLOBAL_EFFECT_END,
     * global filters are 1001 to 1006 below FX_ID_GLOBAL_FILTER_END, and local transitions are
     * 2001 to 2015.
     */
    const val FX_ZORDER_GLOBALEFFECT = 0
    const val FX_ID_GLOBAL_EFFECT_EDGE = 1
    const val FX_ID_GLOBAL_EFFECT_WAVE = 3

    const val FX_SOUND_TYPE_GLOBAL = 1
    const val FX_SOUND_TYPE_LOCAL = 2

    const val FX_ID_GLOBAL_EFFECT_GRAY = 2
    const val FX_ID_GLOBAL_EFFECT_END = 1000

    const val FX_ZORDER_EFFECT = 1

    const val FX_ID_GLOBAL_EFFECT_FX_U3D = 47

    const val FX_ID_GLOBAL_EFFECT_PROTECTWATERMARK = 56
    const val FX_ZORDER_PROTECTWATERMARK = 17
    const val FX_ID_GLOBAL_EFFECT_IMAGE_BK = 54
    const val FX_ID_GLOBAL_EFFECT_MOSAIC = 49

    const val FX_ID_GLOBAL_EFFECT_TEXT = 4

    const val FX_ZORDER_STICKER = 4

    const val FX_ID_GLOBAL_EFFECT_DRAW_STICKER = 6

    const val FX_ZORDER_DRAW_STICKER = 3

    /*视频贴图特效 */
    const val FX_ID_GLOBAL_EFFECT_VIDEO_STICKER = 53
    const val FX_ZORDER_VIDEO_STICKER = 15

    /*全局后置滤镜 */
    const val FX_ID_GLOBAL_EFFECT_GLOBAL_FILTER = 57
    const val FX_ID_GLOBAL_EFFECT_WATERMARK_STICKER = 7

    const val FX_ID_GLOBAL_EFFECT_VIDEOENHANCE_FILTER = 90

    /*水印 */
    const val FX_ID_GLOBAL_EFFECT_MARK = 51
    const val FX_ID_GLOBAL_EFFECT_GIF_STICKER = 48

    // 特效主题
    const val FX_ID_GLOBAL_EFFECT_THEME_STICKER = 8

    const val FX_ZORDER_WATERMARK_STICKER = 13 //水印

    /*单图贴图特效 */
    const val FX_ID_GLOBAL_EFFECT_STICKER = 5
    const val FX_ZORDER_GIF_STICKER = 5

    /*图片背景*/
    const val FX_ZORDER_IMAGEBK = 16

    // 马赛克
    const val FX_ZORDER_MOSAIC = 14

    const val FX_ZORDER_LOGO = 2
    const val FX_ZORDER_MARK_STICKER = 12

    // 特效主题
    const val FX_ZORDER_THEME_STICKER = 9
    const val FX_ZORDER_THEME_U3D = 10

    /*图片主题*/
    const val FX_ID_GLOBAL_EFFECT_THEME_U3D = 46

    /*图片字幕*/
    const val FX_ID_GLOBAL_EFFECT_SUBTITLE_STYLE = 55
    const val FX_ZORDER_SUBTITLE_STYLE = 6

    /*u3d字幕*/
    const val FX_ZORDER_FX_U3D = 8

    // 特效主题类型-3d特效主题：第1个fxtheme id
    const val THEME_TYPE_3D_FXTHEMEID_NONE = 0

    /**
     * 文件特效主题第1个
     */
    const val THEME_TYPE_FILE_FXTHEMEID_FADE = 1

    //添加文字动画
    const val FX_ID_GLOBAL_EFFECT_DYNAL_TEXT = 50

    const val FX_ZORDER_DYNAL_TEXT = 11

    //3D的字幕特效
    const val FX_U3D_THEME_TYPE = 0

    /**
     * getThemeFromU3dPath passes the literal 0, the value of FX_U3D_THEME_TYPE, to
     * ThemeBaseSection.createThemeScaled. Both subtitle lookups pass the caller's u3dType through.
     */
    const val FX_U3D_SUBTITLE_TYPE = 1

    const val FX_U3D_FX_TYPE = 2

    const val FX_U3D_FX_LOCAL_TYPE = 3



    const val MAX_TEXT_OUTLINE_VALUE = 24

    /*色彩调节*/
    const val FX_ID_GLOBAL_EFFECT_ADJUST_FILTER = 52

    /**
     * Cached effect instances, one per field. Each is null until getFxFromId first builds it for
     * its id, and null again after resetEnviron. fx_local_trans_round_show is public, unlike the
     * rest, so code outside this object can read or replace it.
     */
    private var fx_adjust_filter: ColorAdjustFilter? = null
    private var fx_wave: WaveDistortionEffect? = null
    private var fx_edge: ContourFilter? = null
    private var fx_sticker: StickerFx? = null
    private var fx_videostickereffect: StickerFx? = null
    private var fx_subtitle_style: SubtitleStyleFx? = null
    private var fx_u3d_style: SubtitleStickerFx? = null
    private var fx_themeeffect: StickerFx? = null
    private var fx_none: ScaleTranslateFilter? = null
    private var fx_sepia: TintFilter? = null
    private var fx_sketch: SketchFilter? = null
    private var fx_georgia: BrightnessContrastFilter? = null
    private var fx_sahara: VintageFilter? = null
    private var fx_polaroid: ColorMatrixFilter? = null
    private var fx_retro: ColorBlendFilter? = null
    private var fx_flashwhite: FadeMixFilter? = null
    private var fx_flashblack: FadeThroughBlackFilter? = null
    private var fx_monochrome: GrayscaleFilter? = null
    private var fx_vignette: VignetteFilter? = null
    private var fx_lookup: LookupFilter? = null
    private var fx_tonecurve: ToneCurveFilter? = null
    private var fx_oilpainting: ModeFilterEffect? = null
    private var fx_edgeemboss: SobelEdgeFilter? = null
    private var fx_pinkeffect: PinkTintFilter? = null
    private var fx_japanstyleeffect: ColorOverlayFx? = null
    private var fx_oldphotoeffect: RgbPassthroughEffect? = null
    private var fx_standardembosseffect: EmbossFilter? = null
    private var fx_blockeffect: ThresholdFilter? = null
    private var fx_hdreffect: HdrFilter? = null
    private var fx_oldtveffect: OldTvFilter? = null
    private var fx_watermarkeffect: StickerFx? = null
    private var fx_nashville: NashvilleFilter? = null
    private var fx_lordkevin: KelvinFilter? = null
    private var fx_1977: Map1977Filter? = null
    private var fx_xproii: CrossProcessEffect? = null
    private var fx_walden: WaldenFilter? = null
    private var fx_lomo: LomoFilter? = null
    private var fx_valencia: ValenciaFilter? = null
    private var fx_amaro: BlackboardFilter? = null
    private var fx_hudson: HudsonFilter? = null
    private var fx_rise: BlackboardRiseFilter? = null
    private var fx_sierra: SierraFilter? = null
    private var fx_brannan: BrannanFilter? = null
    private var fx_earlybird: EarlyBirdFilter? = null
    private var fx_sutro: SutroFilter? = null
    private var fx_toaster: ToasterFilter? = null
    private var fx_hefe: HefeFilter? = null
    //背景模糊
    private var fx_imageBK: BackgroundBlurFilter? = null
    //水印保护
    private var fx_protectWaterMark: WaterMarkProtector? = null
    private var fx_global_filter_georgia: FxScene? = null
    private var fx_global_filter_retro: FxScene? = null
    private var fx_global_filter_sepia: FxScene? = null
    private var fx_global_filter_sketch: FxScene? = null
    private var fx_global_filter_polaroid: FxScene? = null
    private var fx_global_filter_sahara: FxScene? = null
    private var fx_local_trans_billBoard: FxScene? = null
    private var fx_local_trans_fade: SlideTransitionFilter? = null
    private var fx_local_trans_baiyechuang: FxScene? = null
    private var fx_local_trans_flip: FxScene? = null
    private var fx_local_trans_shanbai: FxScene? = null
    private var fx_local_trans_shanhei: FxScene? = null
    private var fx_local_trans_slideLR: FxScene? = null
    private var fx_local_trans_zoom_in: FxScene? = null
    private var fx_local_trans_flashblack: FxScene? = null
    private var fx_local_trans_slideRL: FxScene? = null
    private var fx_local_trans_dissolve: FxScene? = null
    private var fx_local_trans_dissolve_mosaics: DissolveMosaicEffect? = null
    private var fx_local_trans_dissolve_blind: BlindsTransitionEffect? = null
    private var fx_local_trans_clock_show: AngleWipeFilter? = null
    var fx_local_trans_round_show: RadialWipeFilter? = null
    private var mosaiceffect: MosaicEffect? = null

    const val FX_ID_GLOBAL_EFFECT_FLASHWHITE = 15
    const val FX_ID_GLOBAL_EFFECT_FLASHBLACK = 16
    const val FX_ID_GLOBAL_EFFECT_MONOCHROME = 17
    const val FX_ID_GLOBAL_EFFECT_LOOKUP = 18
    const val FX_ID_GLOBAL_EFFECT_VIGNETTE = 19
    const val FX_ID_GLOBAL_EFFECT_TONECURVE = 20
    const val FX_ID_GLOBAL_EFFECT_OILPAINTING = 21
    const val FX_ID_GLOBAL_EFFECT_EDGEEMBOSS = 22
    const val FX_ID_GLOBAL_EFFECT_PINKEFFECT = 23
    const val FX_ID_GLOBAL_EFFECT_JAPANSTYLEEFFECT = 24
    const val FX_ID_GLOBAL_EFFECT_OLDPHOTOEFFECT = 25
    const val FX_ID_GLOBAL_EFFECT_STANDARDEMBOSSEFFECT = 26
    const val FX_ID_GLOBAL_EFFECT_BLOCKEFFECT = 27
    const val FX_ID_GLOBAL_EFFECT_HDREFFECT = 28
    const val FX_ID_GLOBAL_EFFECT_OLDTVEFFECT = 29

    const val FX_ZORDER_TEXT = 7

    const val FX_ID_GLOBAL_EFFECT_GEORGIA = 11
    const val FX_ID_GLOBAL_EFFECT_SKETCH = 10
    const val FX_ID_GLOBAL_EFFECT_SEPIA = 9
    const val FX_ID_GLOBAL_EFFECT_POLAROID = 13
    const val FX_ID_GLOBAL_EFFECT_SAHARA = 12
    const val FX_ID_GLOBAL_EFFECT_RETRO = 14
    const val FX_ID_GLOBAL_EFFECT_NASHVILLEEFFECT = 30
    const val FX_ID_GLOBAL_EFFECT_LORDKEVINEFFECT = 31
    const val FX_ID_GLOBAL_EFFECT_F1977EFFECT = 32
    const val FX_ID_GLOBAL_EFFECT_XPROIIEFFECT = 33
    const val FX_ID_GLOBAL_EFFECT_WALDENEFFECT = 34
    const val FX_ID_GLOBAL_EFFECT_LOMOEFFECT = 35

    const val FX_ID_GLOBAL_EFFECT_VALENCIAEFFECT = 36
    const val FX_ID_GLOBAL_EFFECT_AMAROEFFECT = 37
    const val FX_ID_GLOBAL_EFFECT_HUDSONEFFECT = 38
    const val FX_ID_GLOBAL_EFFECT_RISEEFFECT = 39
    const val FX_ID_GLOBAL_EFFECT_SIERRAEFFECT = 40
    const val FX_ID_GLOBAL_EFFECT_BRANNANEFFECT = 41
    const val FX_ID_GLOBAL_EFFECT_EARLYBIRDEFFECT = 42
    const val FX_ID_GLOBAL_EFFECT_SUTROEFFECT = 43
    const val FX_ID_GLOBAL_EFFECT_TOASTEREFFECT = 44
    const val FX_ID_GLOBAL_EFFECT_HEFEEFFECT = 45
    /*
    GLOBAL_FILTER_TYPE
     */
    const val FX_ID_GLOBAL_FILTER_GEORGIA = 1001
    const val FX_ID_GLOBAL_FILTER_POLAROID = 1002
    const val FX_ID_GLOBAL_FILTER_RETRO = 1003
    const val FX_ID_GLOBAL_FILTER_SEPIA = 1004
    const val FX_ID_GLOBAL_FILTER_SKETCH = 1005
    const val FX_ID_GLOBAL_FILTER_SAHARA = 1006
    const val FX_ID_GLOBAL_FILTER_END = 2000
    /*
    //LOCAL_TRANSITION _TYPE
     */
    const val FX_ID_LOCAL_TRANS_BILLBOARD = 2002
    const val FX_ID_LOCAL_TRANS_FADE = 2001
    const val FX_ID_LOCAL_TRANS_BAIYECHUANG = 2003
    const val FX_ID_LOCAL_TRANS_FLIP = 2004
    const val FX_ID_LOCAL_TRANS_SHANBAI = 2005
    const val FX_ID_LOCAL_TRANS_SLIDE_LR = 2006
    const val FX_ID_LOCAL_TRANS_ZOOM_IN = 2007
    const val FX_ID_LOCAL_TRANS_FLASHBLACK = 2008
    const val FX_ID_LOCAL_TRANS_SLIDE_RL = 2009
    const val FX_ID_LOCAL_TRANS_DISSOLVE = 2010
    const val FX_ID_LOCAL_TRANS_SHANHEI = 2011
    const val FX_ID_LOCAL_TRANS_DISSOLVE_MOSAICS = 2012
    const val FX_ID_LOCAL_TRANS_DISSOLVE_BLIND = 2013
    const val FX_ID_LOCAL_TRANS_CLOCK_SHOW = 2014
    const val FX_ID_LOCAL_TRANS_ROUND_SHOW = 2015

    /**
     * Returns the shared Effect for an id. It builds the effect on the first request and returns
     * the same instance on later calls until init or resetEnviron clears the field. Most ids map
     * one to one onto a field, but the sticker ids 5, 6, 48 and 51 all share fx_sticker. Ids with
     * no branch return null, for example FX_ID_INVALID, FX_ID_GLOBAL_EFFECT_GRAY,
     * FX_ID_GLOBAL_EFFECT_TEXT, FX_ID_GLOBAL_EFFECT_THEME_U3D and FX_ID_GLOBAL_EFFECT_DYNAL_TEXT.
     */
    @JvmStatic
    fun getFxFromId(fxId: Int): Effect? {

        // Id 0 yields a non-null ScaleTranslateFilter, not null.
        if (fxId == FX_ID_NONE) {

            if (fx_none == null) {
                fx_none = ScaleTranslateFilter()
            }
            return fx_none

        } else if (fxId == FX_ID_GLOBAL_EFFECT_ADJUST_FILTER) {  //色彩
            //逻辑:如果fx_adjust_filter=null，则创建一个 new ColorAdjustFilter
            if (fx_adjust_filter == null) {
                fx_adjust_filter = ColorAdjustFilter()
            }
            return fx_adjust_filter

        } else if (fxId == FX_ID_GLOBAL_EFFECT_WAVE) {

            if (fx_wave == null) {
                fx_wave = WaveDistortionEffect()
            }
            return fx_wave

        } else if (fxId == FX_ID_GLOBAL_EFFECT_EDGE) {

            if (fx_edge == null) {
                fx_edge = ContourFilter()
            }
            return fx_edge

        } else if ((fxId == FX_ID_GLOBAL_EFFECT_STICKER) || (fxId == FX_ID_GLOBAL_EFFECT_DRAW_STICKER) || (fxId == FX_ID_GLOBAL_EFFECT_MARK)
                || (fxId == FX_ID_GLOBAL_EFFECT_GIF_STICKER)) {
            // Sticker-type effects take the view size in their constructor. If either side is
            // below 1, both sides are first replaced by MyView.outputWidth and outputHeight. That
            // replacement is written back into glViewWidth and glViewHeight, so later U3D aspect
            // choices see it too. The size is passed only when the instance is first created.
            if (fx_sticker == null) {
                if (glViewWidth < 1 || glViewHeight < 1) {
                    glViewWidth = MyView.outputWidth
                    glViewHeight = MyView.outputHeight
                }
                fx_sticker = StickerFx(glViewWidth, glViewHeight)
            }
            return fx_sticker

        } else if (fxId == FX_ID_GLOBAL_EFFECT_SUBTITLE_STYLE) {
            if (fx_subtitle_style == null) {
                if (glViewWidth < 1 || glViewHeight < 1) {
                    glViewWidth = MyView.outputWidth
                    glViewHeight = MyView.outputHeight
                }
                fx_subtitle_style = SubtitleStyleFx(glViewWidth, glViewHeight)
            }
            return fx_subtitle_style

        } else if (fxId == FX_ID_GLOBAL_EFFECT_FX_U3D) {
            if (fx_u3d_style == null) {
                if (glViewWidth < 1 || glViewHeight < 1) {
                    glViewWidth = MyView.outputWidth
                    glViewHeight = MyView.outputHeight
                }
                fx_u3d_style = SubtitleStickerFx(glViewWidth, glViewHeight)
            }
            return fx_u3d_style

        } else if (fxId == FX_ID_GLOBAL_EFFECT_THEME_STICKER) {
            // The theme, watermark and video sticker ids each get their own StickerFx with the
            // same size fallback. None of them shares fx_sticker, so their state stays separate
            // from the ordinary stickers.
            if (fx_themeeffect == null) {
                if (glViewWidth < 1 || glViewHeight < 1) {
                    glViewWidth = MyView.outputWidth
                    glViewHeight = MyView.outputHeight
                }
                fx_themeeffect = StickerFx(glViewWidth, glViewHeight)
            }
            return fx_themeeffect

        } else if (fxId == FX_ID_GLOBAL_EFFECT_WATERMARK_STICKER) {
            if (fx_watermarkeffect == null) {
                if (glViewWidth < 1 || glViewHeight < 1) {
                    glViewWidth = MyView.outputWidth
                    glViewHeight = MyView.outputHeight
                }
                fx_watermarkeffect = StickerFx(glViewWidth, glViewHeight)
            }
            return fx_watermarkeffect

        } else if (fxId == FX_ID_GLOBAL_EFFECT_VIDEO_STICKER) {
            if (fx_videostickereffect == null) {
                if (glViewWidth < 1 || glViewHeight < 1) {
                    glViewWidth = MyView.outputWidth
                    glViewHeight = MyView.outputHeight
                }
                fx_videostickereffect = StickerFx(glViewWidth, glViewHeight)
            }
            return fx_videostickereffect

        } else if (fxId == FX_ID_GLOBAL_EFFECT_SEPIA) {
            if (fx_sepia == null) {
                fx_sepia = TintFilter()
            }
            return fx_sepia

        } else if (fxId == FX_ID_GLOBAL_EFFECT_SKETCH) {
            if (fx_sketch == null) {
                fx_sketch = SketchFilter()
            }
            return fx_sketch

        } else if (fxId == FX_ID_GLOBAL_EFFECT_GEORGIA) {
            if (fx_georgia == null) {
                fx_georgia = BrightnessContrastFilter()
            }
            return fx_georgia

        } else if (fxId == FX_ID_GLOBAL_EFFECT_SAHARA) {
            if (fx_sahara == null) {
                fx_sahara = VintageFilter()
            }
            return fx_sahara

        } else if (fxId == FX_ID_GLOBAL_EFFECT_POLAROID) {
            if (fx_polaroid == null) {
                fx_polaroid = ColorMatrixFilter()
            }
            return fx_polaroid

        } else if (fxId == FX_ID_GLOBAL_EFFECT_RETRO) {
            if (fx_retro == null) {
                fx_retro = ColorBlendFilter()
            }
            return fx_retro

        } else if (fxId == FX_ID_GLOBAL_EFFECT_FLASHWHITE) {
            if (fx_flashwhite == null) {
                fx_flashwhite = FadeMixFilter()
            }
            return fx_flashwhite

        } else if (fxId == FX_ID_GLOBAL_EFFECT_FLASHBLACK) {
            if (fx_flashblack == null) {
                fx_flashblack = FadeThroughBlackFilter()
            }
            return fx_flashblack

        } else if (fxId == FX_ID_GLOBAL_EFFECT_MONOCHROME) {
            if (fx_monochrome == null) {
                fx_monochrome = GrayscaleFilter()
            }
            return fx_monochrome

        } else if (fxId == FX_ID_GLOBAL_EFFECT_LOOKUP) {
            if (fx_lookup == null) {
                fx_lookup = LookupFilter()
            }
            return fx_lookup

        } else if (fxId == FX_ID_GLOBAL_EFFECT_VIGNETTE) {
            if (fx_vignette == null) {
                fx_vignette = VignetteFilter()
            }
            return fx_vignette

        } else if (fxId == FX_ID_GLOBAL_EFFECT_TONECURVE) {
            if (fx_tonecurve == null) {
                fx_tonecurve = ToneCurveFilter()
            }
            return fx_tonecurve

        } else if (fxId == FX_ID_GLOBAL_EFFECT_NASHVILLEEFFECT) {
            if (fx_nashville == null) {
                fx_nashville = NashvilleFilter()
            }
            return fx_nashville

        } else if (fxId == FX_ID_GLOBAL_EFFECT_LORDKEVINEFFECT) {
            if (fx_lordkevin == null) {
                fx_lordkevin = KelvinFilter()
            }
            return fx_lordkevin

        } else if (fxId == FX_ID_GLOBAL_EFFECT_F1977EFFECT) {
            if (fx_1977 == null) {
                fx_1977 = Map1977Filter()
            }
            return fx_1977

        } else if (fxId == FX_ID_GLOBAL_EFFECT_XPROIIEFFECT) {
            if (fx_xproii == null) {
                fx_xproii = CrossProcessEffect()
            }
            return fx_xproii

        } else if (fxId == FX_ID_GLOBAL_EFFECT_WALDENEFFECT) {
            if (fx_walden == null) {
                fx_walden = WaldenFilter()
            }
            return fx_walden

        } else if (fxId == FX_ID_GLOBAL_EFFECT_LOMOEFFECT) {
            if (fx_lomo == null) {
                fx_lomo = LomoFilter()
            }
            return fx_lomo

        } else if (fxId == FX_ID_GLOBAL_EFFECT_VALENCIAEFFECT) {
            if (fx_valencia == null) {
                fx_valencia = ValenciaFilter()
            }
            return fx_valencia

        } else if (fxId == FX_ID_GLOBAL_EFFECT_AMAROEFFECT) {
            if (fx_amaro == null) {
                fx_amaro = BlackboardFilter()
            }
            return fx_amaro

        } else if (fxId == FX_ID_GLOBAL_EFFECT_HUDSONEFFECT) {
            if (fx_hudson == null) {
                fx_hudson = HudsonFilter()
            }
            return fx_hudson

        } else if (fxId == FX_ID_GLOBAL_EFFECT_RISEEFFECT) {
            if (fx_rise == null) {
                fx_rise = BlackboardRiseFilter()
            }
            return fx_rise

        } else if (fxId == FX_ID_GLOBAL_EFFECT_SIERRAEFFECT) {
            if (fx_sierra == null) {
                fx_sierra = SierraFilter()
            }
            return fx_sierra

        } else if (fxId == FX_ID_GLOBAL_EFFECT_BRANNANEFFECT) {
            if (fx_brannan == null) {
                fx_brannan = BrannanFilter()
            }
            return fx_brannan

        } else if (fxId == FX_ID_GLOBAL_EFFECT_EARLYBIRDEFFECT) {
            if (fx_earlybird == null) {
                fx_earlybird = EarlyBirdFilter()
            }
            return fx_earlybird

        } else if (fxId == FX_ID_GLOBAL_EFFECT_SUTROEFFECT) {
            if (fx_sutro == null) {
                fx_sutro = SutroFilter()
            }
            return fx_sutro

        } else if (fxId == FX_ID_GLOBAL_EFFECT_TOASTEREFFECT) {
            if (fx_toaster == null) {
                fx_toaster = ToasterFilter()
            }
            return fx_toaster

        } else if (fxId == FX_ID_GLOBAL_EFFECT_HEFEEFFECT) {
            if (fx_hefe == null) {
                fx_hefe = HefeFilter()
            }
            return fx_hefe

        } else if (fxId == FX_ID_GLOBAL_EFFECT_OILPAINTING) {
            if (fx_oilpainting == null) {
                fx_oilpainting = ModeFilterEffect()
            }
            return fx_oilpainting

        } else if (fxId == FX_ID_GLOBAL_EFFECT_EDGEEMBOSS) {
            if (fx_edgeemboss == null) {
                fx_edgeemboss = SobelEdgeFilter()
            }
            return fx_edgeemboss

        } else if (fxId == FX_ID_GLOBAL_EFFECT_PINKEFFECT) {
            if (fx_pinkeffect == null) {
                fx_pinkeffect = PinkTintFilter()
            }
            return fx_pinkeffect

        } else if (fxId == FX_ID_GLOBAL_EFFECT_MOSAIC) {
            if (mosaiceffect == null) {
                mosaiceffect = MosaicEffect()
            }
            return mosaiceffect

        } else if (fxId == FX_ID_GLOBAL_EFFECT_JAPANSTYLEEFFECT) {
            if (fx_japanstyleeffect == null) {
                fx_japanstyleeffect = ColorOverlayFx()
            }
            return fx_japanstyleeffect

        } else if (fxId == FX_ID_GLOBAL_EFFECT_OLDPHOTOEFFECT) {
            if (fx_oldphotoeffect == null) {
                fx_oldphotoeffect = RgbPassthroughEffect()
            }
            return fx_oldphotoeffect

        } else if (fxId == FX_ID_GLOBAL_EFFECT_STANDARDEMBOSSEFFECT) {
            if (fx_standardembosseffect == null) {
                fx_standardembosseffect = EmbossFilter()
            }
            return fx_standardembosseffect

        } else if (fxId == FX_ID_GLOBAL_EFFECT_BLOCKEFFECT) {
            if (fx_blockeffect == null) {
                fx_blockeffect = ThresholdFilter()
            }
            return fx_blockeffect

        } else if (fxId == FX_ID_GLOBAL_EFFECT_HDREFFECT) {
            if (fx_hdreffect == null) {
                fx_hdreffect = HdrFilter()
            }
            return fx_hdreffect

        } else if (fxId == FX_ID_GLOBAL_EFFECT_OLDTVEFFECT) {
            if (fx_oldtveffect == null) {
                fx_oldtveffect = OldTvFilter()
            }
            return fx_oldtveffect

        } else if (fxId == FX_ID_GLOBAL_FILTER_GEORGIA) { //georgia-global filter
            if (fx_global_filter_georgia == null) {
                // Global filters and the scene-based transitions are loaded from raw resources
                // through the lazy loader, using appContext. The result of load is stored as it
                // is, so a null result makes the next call for the same id try loading again.
                fx_global_filter_georgia = loader.load(appContext, R.raw.georgia)
            }
            return fx_global_filter_georgia
        } else if (fxId == FX_ID_GLOBAL_FILTER_POLAROID) { //polaroid-global filter
            if (fx_global_filter_polaroid == null) {
                fx_global_filter_polaroid = loader.load(appContext, R.raw.polaroid)
            }
            return fx_global_filter_polaroid
        } else if (fxId == FX_ID_GLOBAL_FILTER_RETRO) { //retro-global filter
            if (fx_global_filter_retro == null) {
                fx_global_filter_retro = loader.load(appContext, R.raw.retro)
            }
            return fx_global_filter_retro
        } else if (fxId == FX_ID_GLOBAL_FILTER_SEPIA) { //sepia-global filter
            if (fx_global_filter_sepia == null) {
                fx_global_filter_sepia = loader.load(appContext, R.raw.sepia)
            }
            return fx_global_filter_sepia
        } else if (fxId == FX_ID_GLOBAL_FILTER_SKETCH) { //sketch-global filter
            if (fx_global_filter_sketch == null) {
                fx_global_filter_sketch = loader.load(appContext, R.raw.sketch)
            }
            return fx_global_filter_sketch
        } else if (fxId == FX_ID_GLOBAL_FILTER_SAHARA) { //sahara-global filter
            if (fx_global_filter_sahara == null) {
                fx_global_filter_sahara = loader.load(appContext, R.raw.sahara)
            }
            return fx_global_filter_sahara
        } else if (fxId == FX_ID_LOCAL_TRANS_BILLBOARD) { //bill-board local transition
            if (fx_local_trans_billBoard == null) {
                fx_local_trans_billBoard = loader.load(appContext, R.raw.billboard)
            }
            return fx_local_trans_billBoard
        } else if (fxId == FX_ID_LOCAL_TRANS_FADE) {
            if (fx_local_trans_fade == null) {
                fx_local_trans_fade = SlideTransitionFilter()
            }
            return fx_local_trans_fade
        } else if (fxId == FX_ID_LOCAL_TRANS_BAIYECHUANG) { //window transition
            // The blinds id 2003 and FX_ID_LOCAL_TRANS_DISSOLVE_BLIND (2013) both return the one
            // instance held in fx_local_trans_dissolve_blind. Anything set on it through either id
            // is seen through the other.
            if (fx_local_trans_dissolve_blind == null) {
                fx_local_trans_dissolve_blind = BlindsTransitionEffect()
            }
            return fx_local_trans_dissolve_blind
        } else if (fxId == FX_ID_LOCAL_TRANS_FLIP) {
            if (fx_local_trans_flip == null) {
                fx_local_trans_flip = loader.load(appContext, R.raw.shanbai)
            }
            return fx_local_trans_flip
        } else if (fxId == FX_ID_LOCAL_TRANS_SHANBAI) {
            if (fx_local_trans_shanbai == null) {
                fx_local_trans_shanbai = loader.load(appContext, R.raw.shanbai)
            }
            return fx_local_trans_shanbai
        } else if (fxId == FX_ID_LOCAL_TRANS_SHANHEI) {
            if (fx_local_trans_shanhei == null) {
                // FX_ID_LOCAL_TRANS_SHANHEI and FX_ID_LOCAL_TRANS_FLASHBLACK load the same
                // resource but store it in separate fields, so each id gets its own loaded scene.
                fx_local_trans_shanhei = loader.load(appContext, R.raw.flashblack)
            }
            return fx_local_trans_shanhei
        } else if (fxId == FX_ID_LOCAL_TRANS_SLIDE_LR) {
            if (fx_local_trans_slideLR == null) {
                fx_local_trans_slideLR = loader.load(appContext, R.raw.slidelr)
            }
            return fx_local_trans_slideLR
        } else if (fxId == FX_ID_LOCAL_TRANS_ZOOM_IN) {
            if (fx_local_trans_zoom_in == null) {
                fx_local_trans_zoom_in = loader.load(appContext, R.raw.zoomin)
            }
            return fx_local_trans_zoom_in
        } else if (fxId == FX_ID_LOCAL_TRANS_FLASHBLACK) {
            if (fx_local_trans_flashblack == null) {
                fx_local_trans_flashblack = loader.load(appContext, R.raw.flashblack)
            }
            return fx_local_trans_flashblack
        } else if (fxId == FX_ID_LOCAL_TRANS_SLIDE_RL) {
            if (fx_local_trans_slideRL == null) {
                fx_local_trans_slideRL = loader.load(appContext, R.raw.sliderl)
            }
            return fx_local_trans_slideRL
        } else if (fxId == FX_ID_LOCAL_TRANS_DISSOLVE) {
            if (fx_local_trans_dissolve == null) {
                fx_local_trans_dissolve = loader.load(appContext, R.raw.dissolve)
            }
            return fx_local_trans_dissolve
        } else if (fxId == FX_ID_LOCAL_TRANS_DISSOLVE_MOSAICS) {
            if (fx_local_trans_dissolve_mosaics == null) {
                fx_local_trans_dissolve_mosaics = DissolveMosaicEffect()
            }
            return fx_local_trans_dissolve_mosaics
        } else if (fxId == FX_ID_LOCAL_TRANS_DISSOLVE_BLIND) {
            if (fx_local_trans_dissolve_blind == null) {
                fx_local_trans_dissolve_blind = BlindsTransitionEffect()
            }
            return fx_local_trans_dissolve_blind
        } else if (fxId == FX_ID_LOCAL_TRANS_CLOCK_SHOW) {
            if (fx_local_trans_clock_show == null) {
                fx_local_trans_clock_show = AngleWipeFilter()
            }
            return fx_local_trans_clock_show
        } else if (fxId == FX_ID_LOCAL_TRANS_ROUND_SHOW) {
            if (fx_local_trans_round_show == null) {
                fx_local_trans_round_show = RadialWipeFilter()
            }
            return fx_local_trans_round_show
        } else if (fxId == FX_ID_GLOBAL_EFFECT_PROTECTWATERMARK) {
            if (fx_protectWaterMark == null) {
                fx_protectWaterMark = WaterMarkProtector()
            }
            return fx_protectWaterMark
        } else if (fxId == FX_ID_GLOBAL_EFFECT_IMAGE_BK) {
            if (fx_imageBK == null) {
                fx_imageBK = BackgroundBlurFilter()
            }
            return fx_imageBK
        } else {
            // Any id not matched above ends here, including negative ids and the unused numbers
            // between the ranges.
            return null
        }
    }

    /**
     * Returns the theme scene for a path whose file exists, loading it once per path and reusing
     * it afterwards. The aspect is chosen again from the current view ratio on each call. A cached
     * scene whose aspect differs is updated in place with setAspect, not rebuilt. A null or empty
     * path, or one FileUtil.isExistFile rejects, returns null without touching the cache.
     */
    @JvmStatic
    fun getThemeFromU3dPath(path: String?): ThemeBaseSection? {
        var section: ThemeBaseSection? = null
        if (path != null && path.length > 0 && FileUtil.isExistFile(path)) {
            if (themeU3dPathMap == null) {
                themeU3dPathMap = HashMap()
            }
            // With glViewHeight at 0, the float division gives Infinity, or NaN when the width is
            // 0 as well. Every comparison below fails for both values, so the last branch picks
            // 1.7777778. This method does not apply the MyView fallback used by checkWH.
            val ratio = glViewWidth.toFloat() / glViewHeight
            // 按视图宽高比选取最接近的比例: 9:16 / 3:4 / 1:1 / 4:3 / 16:9
            val aspect = if (ratio < 0.64285713f) {
                // Example: a 1080 by 1920 view gives 0.5625, which is below the first bound, so
                // 0.5625 is chosen. A 1920 by 1080 view gives about 1.778, above 1.5555556, so
                // 1.7777778 is chosen. A square view gives 1.0, inside the third band.
                0.5625f
            } else if (ratio < 0.9f) {
                0.75f
            } else if (ratio <= 1.1111112f) {
                1.0f
            } else if (ratio <= 1.5555556f) {
                1.3333334f
            } else {
                1.7777778f
            }
            Log.d("tovin", "Load Scene, $path")
            val map = themeU3dPathMap
            if (map != null) {
                if (map.containsKey(path)) {
                    val cached = map[path]
                    // Exact float comparison. When the view now falls in a different band than the
                    // one the cached scene holds, the scene is switched to the new aspect and the
                    // mismatch is logged.
                    if (cached != null && cached.getAspect() != aspect) {
                        Log.e("ryo", "ryo getFxFromU3dPath() aspect: " + aspect + " | " + cached.getAspect())
                        cached.setAspect(aspect)
                    }
                    section = cached
                } else {
                    // A new scene is built at the chosen aspect with type 0. Only a non-null
                    // result is cached, so a failed build is tried again on the next call for that
                    // path.
                    val created = ThemeBaseSection.createThemeScaled(path, aspect, 0)
                    if (created != null) {
                        map[path] = created
                    }
                    section = created
                }
            }
        }
        return section
    }

    /**
     * Releases every cached theme scene and empties the map; the map object itself is kept. If one
     * release throws, the loop stops there and the stack trace is printed. Later scenes in the map
     * are then not released, but the map is still cleared.
     */
    @JvmStatic
    fun clearThemeFromU3dPath() {
        val map = themeU3dPathMap
        if (map != null) {
            try {
                for ((_, section) in map) {
                    section.release()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            map.clear()
        }
    }

    /**
     * Same lookup as getThemeFromU3dPath, but against the subtitle cache and with the caller's
     * u3dType. It picks an aspect from the view ratio, then either returns the cached scene for
     * the path after aligning its aspect, or builds one with createThemeScaled. The u3dType
     * matters only when the path is not yet cached. A null, empty or missing path returns null.
     */
    @JvmStatic
    fun getSubtitleFxAspectFromU3dPath(path: String?, u3dType: Int): ThemeBaseSection? {
        val section: ThemeBaseSection?
        if (path != null && path.length > 0 && FileUtil.isExistFile(path)) {
            // Same ratio and band choice as in getThemeFromU3dPath, including the 1.7777778 result
            // when glViewHeight is 0.
            val ratio = glViewWidth.toFloat() / glViewHeight
            // 按视图宽高比选取最接近的比例: 9:16 / 3:4 / 1:1 / 4:3 / 16:9
            val aspect = if (ratio < 0.64285713f) {
                0.5625f
            } else if (ratio < 0.9f) {
                0.75f
            } else if (ratio <= 1.1111112f) {
                1.0f
            } else if (ratio <= 1.5555556f) {
                1.3333334f
            } else {
                1.7777778f
            }
            if (fxSubtitleU3dPathMap.containsKey(path)) {
                val cached = fxSubtitleU3dPathMap[path]
                if (cached != null && cached.getAspect() != aspect) {
                    Log.e("ryo", "ryo getSubtitleFxAspectFromU3dPath() aspect: " + aspect + " | " + cached.getAspect())
                    cached.setAspect(aspect)
                }
                section = cached
            } else {
                val created = ThemeBaseSection.createThemeScaled(path, aspect, u3dType)
                fxSubtitleU3dPathMap[path] = created
                section = created
            }
        } else {
            section = null
        }
        return section
    }

    /**
     * Looks up or builds a subtitle scene with no aspect handling. A path whose file exists is
     * answered from the shared subtitle cache, and ThemeBaseSection.createTheme is called with
     * u3dType only on a miss. A cached scene comes back with whatever aspect it last had,
     * including one set by getSubtitleFxAspectFromU3dPath. A null path, or one
     * FileUtil.isExistFile rejects, returns null.
     */
    @JvmStatic
    fun getSubtitleFxFromU3dPath(path: String?, u3dType: Int): ThemeBaseSection? {
        return path?.takeIf { FileUtil.isExistFile(it) }?.let {
            fxSubtitleU3dPathMap.getOrPut(it) { ThemeBaseSection.createTheme(it, u3dType) }
        }
    }

    /**
     * Drops one path from the subtitle cache and releases its scene. The entry is removed before
     * release, so if release throws, the path is already gone and the exception is only printed. A
     * path that is not in the cache, null included, does nothing.
     */
    fun clearSubtitleFxFromU3dPath(path: String?) {
        try {
            if (fxSubtitleU3dPathMap.containsKey(path)) {
                val section = fxSubtitleU3dPathMap[path]
                fxSubtitleU3dPathMap.remove(path)
                section!!.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Releases and forgets every subtitle scene; init calls it as its last step. A throwing
     * release ends the loop early and leaves later scenes unreleased. The stack trace is printed
     * and the map is cleared either way, as in clearThemeFromU3dPath.
     */
    fun clearSubtitleFxFromU3dPath() {
        try {
            for ((_, section) in fxSubtitleU3dPathMap) {
                section.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        fxSubtitleU3dPathMap.clear()
    }


    /**
     * Forgets every cached Effect so that getFxFromId rebuilds each one on demand. release is
     * called only on the instances in fx_sticker, fx_videostickereffect, fx_subtitle_style and
     * fx_themeeffect, each before its field is nulled. Every other effect field is just set to
     * null. The two U3D scene caches are left to the clear methods that init calls after this.
     */
    private fun resetEnviron() {
        fx_none = null
        fx_adjust_filter = null
        fx_wave = null
        fx_edge = null
        if (fx_sticker != null) {
            fx_sticker!!.release()
        }
        fx_sticker = null
        if (fx_videostickereffect != null) {
            fx_videostickereffect!!.release()
        }
        fx_videostickereffect = null
        if (fx_subtitle_style != null) {
            fx_subtitle_style!!.release()
        }
        fx_subtitle_style = null

        fx_u3d_style = null

        if (fx_themeeffect != null) {
            fx_themeeffect!!.release()
        }
        fx_themeeffect = null
        fx_sepia = null
        fx_sketch = null
        fx_georgia = null
        fx_sahara = null
        fx_polaroid = null
        fx_retro = null
        fx_flashwhite = null
        fx_flashblack = null
        fx_monochrome = null
        fx_vignette = null
        fx_lookup = null
        fx_tonecurve = null
        fx_oilpainting = null
        fx_edgeemboss = null
        fx_pinkeffect = null
        fx_japanstyleeffect = null
        fx_oldphotoeffect = null
        fx_standardembosseffect = null
        fx_blockeffect = null
        fx_hdreffect = null
        fx_oldtveffect = null
        fx_watermarkeffect = null
        fx_nashville = null
        fx_lordkevin = null
        fx_1977 = null
        fx_xproii = null
        fx_walden = null
        fx_lomo = null
        fx_valencia = null
        fx_amaro = null
        fx_hudson = null
        fx_rise = null
        fx_sierra = null
        fx_brannan = null
        fx_earlybird = null
        fx_sutro = null
        fx_toaster = null
        fx_imageBK = null
        fx_protectWaterMark = null
        fx_hefe = null
        fx_global_filter_georgia = null
        fx_global_filter_retro = null
        fx_global_filter_sepia = null
        fx_global_filter_sketch = null
        fx_global_filter_polaroid = null
        fx_global_filter_sahara = null
        fx_local_trans_billBoard = null
        fx_local_trans_fade = null
        fx_local_trans_baiyechuang = null
        fx_local_trans_flip = null
        fx_local_trans_shanbai = null
        fx_local_trans_shanhei = null
        fx_local_trans_slideLR = null
        fx_local_trans_zoom_in = null
        fx_local_trans_flashblack = null
        fx_local_trans_slideRL = null
        fx_local_trans_dissolve = null
        fx_local_trans_dissolve_mosaics = null
        fx_local_trans_dissolve_blind = null
        fx_local_trans_clock_show = null
        fx_local_trans_round_show = null
        mosaiceffect = null
    }
    /**
     * Same size fallback as the sticker branches of getFxFromId. When either stored side is below
     * 1, both sides are replaced by MyView.outputWidth and outputHeight, even if only one side was
     * missing.
     */
    private fun checkWH() {
        if (glViewWidth < 1 || glViewHeight < 1) {
            glViewWidth = MyView.outputWidth
            glViewHeight = MyView.outputHeight
        }
    }
    // 特效主题(带转场轨道)特效支持的顺序为: 连续 / 随机
    const val MOVE_NONE = 0 //顺带为0
    const val MOVE_RANDOM = 1 //顺带为1
    const val MOVE_RANDOM_NOT_SQUARE = 2 //顺带为不含方形的1
    const val MOVE_ALLLEFT = 3 //顺带为3

    // 设置AutoList自动值
    enum class AutoOperate {
        FX_AUTO,
        TR_AUTO
    }

    enum class AutoOperateType {
        SET_ALL_AUTO_VALUES, SET_ALL_SELECT_VALUES, SET_ONE_SELECT_VALUES,
        SET_ALL_NULL, SET_ONE_SELECT_NULL
    }

    /**
     * Returns false for a null or empty array. Otherwise it returns true, unless index is not 0
     * and the element just before index equals values; with index 0 nothing is compared.
     * getALLValuesThemeTrans passes index 1, so each candidate is compared only with valuesFx[0].
     */
    private fun checkValues(index: Int, values: Int, valuesFx: IntArray?): Boolean {
        var checkValue = true
        if (valuesFx == null || valuesFx.size <= 0) {
            checkValue = false
        } else {
            if (index != 0) {
                val itemValue = valuesFx[index - 1]
                if (itemValue == values) {
                    checkValue = false
                }
            }
        }
        return checkValue

    }

    /**
     * Builds fxcount ids for a theme's effect slots. As many full rounds of 1 to transcount as fit
     * are shuffled together, then the leftover slots get random ids. Example: fxcount 7 and
     * transcount 3 give countFx 2 and countLeft 1. Slots 0 to 5 hold 1,2,3,1,2,3 in shuffled
     * order, and slot 6 gets 1 or 2. With fxcount below transcount no round fits and every slot is
     * random. With fxcount 0 the result is an empty array.
     */
    fun getALLValuesThemeTrans(fxcount: Int, transcount: Int): IntArray {
        // A transcount of 0 returns the single-element array [1] whatever fxcount is, which also
        // keeps the division and remainder below from dividing by zero.
        if (transcount == 0) {//设置转场为0，转场数量为0
            return intArrayOf(1)
        }
        val fxBaseId = 0
        val result = IntArray(fxcount)
        val countFx = fxcount / transcount
        val countLeft = fxcount % transcount
        // The nested do-while loops run their bodies at least once, which is why countFx and
        // transcount are checked above 0 first. Round j fills slots (j-1)*transcount up to
        // j*transcount-1 with 1 to transcount in order.
        if (countFx > 0) {
            var j = 0
            do {
                j++
                if (transcount > 0) {
                    var i = 0
                    do {
                        i++
                        if (i >= 999) {
                            // From i = 999 upward the stored value is i + 1, so 999 itself is
                            // never produced; below that the value is i. The slot index is the
                            // same in both branches. With fxBaseId at 0, the values start at 1.
                            val index = (j - 1) * transcount + i - 1
                            val valuesFx = i + 1 + fxBaseId
                            result[index] = valuesFx
                        } else {
                            val index = i + (j - 1) * transcount - 1
                            val valuesFx = i + fxBaseId
                            result[index] = valuesFx
                        }
                    } while (i < transcount)
                }
            } while (j < countFx)
        }

        // getSequence shuffles in place and returns the same array, so valuesFx and result are one
        // array. Only the full rounds are shuffled; the leftover slots are still 0 here and are
        // filled below.
        val valuesFx = getSequence(result, countFx * transcount)//乱序
        if (countLeft == 0) {//没有余数
            return valuesFx
        }

        val valuesLeft = IntArray(countLeft)
        val random = Random()
        var i = 0
        do {
            // Each leftover pick is a random value from 0 to transcount-1, raised by one from 999
            // upward as above. A pick of 0 is rejected: continue jumps to the loop condition with
            // i unchanged, so the draw repeats. For transcounts up to 999 each kept pick therefore
            // lies in 1 to transcount-1.
            val fxValue = random.nextInt(transcount)
            val fxValueRT = if (fxValue < 999)
                fxValue + fxBaseId
            else
                fxValue + fxBaseId + 1
            if (fxValue == 0) {
                continue
            }
            // A pick is also rejected when it equals valuesLeft[0]. That slot is still 0 on the
            // first pick, so the first pick always lands, and every later pick must differ from
            // it. Example: with transcount 3 and countLeft 2, the first pick is 1 or 2 and the
            // second must be the other.
            if (checkValues(1, fxValueRT, valuesLeft)) {
                valuesLeft[i] = fxValueRT
                i++
            }
        } while (i != countLeft)
        // Copies the leftover picks after the last full round, into slots countFx*transcount
        // onward.
        if (countLeft > 0) {
            var i1 = 0
            do {
                i1++
                valuesFx[countFx * transcount + i1 - 1] = valuesLeft[i1 - 1]
            } while (i1 < countLeft)
        }
        for (v in valuesFx) {
        }
        return valuesFx
    }

    /**
     * 乱序， 每次个数为max,乱序一个循环，这样循环重复，出现的数值相同
     */
    private fun getSequence(valuesFx: IntArray, max: Int): IntArray {
        // Swaps each of the first max entries, in order, with the entry at a random index below
        // max. Entries at max and beyond are untouched, and max must not exceed the array size. A
        // max of 0 or less leaves the array as it is. The array is changed in place and the same
        // array is returned.
        if (max > 0) {
            val random = Random()
            var i = 0
            while (true) {
                i++
                val index = random.nextInt(max)
                val fxId = valuesFx[i - 1]
                valuesFx[i - 1] = valuesFx[index]
                valuesFx[index] = fxId
                if (i >= max) {
                    break
                }
            }
        }
        return valuesFx
    }

    /**
     * Returns the z-order value for an effect id. It starts from FX_ZORDER_EFFECT (1) and replaces
     * that when the id matches a branch. Example: FX_ID_GLOBAL_EFFECT_MARK (51) returns
     * FX_ZORDER_MARK_STICKER, 12, and FX_ID_GLOBAL_FILTER_SEPIA (1004) returns
     * FX_ZORDER_GLOBALEFFECT, 0. Ids not listed anywhere, such as
     * FX_ID_GLOBAL_EFFECT_NASHVILLEEFFECT or an unknown number, keep 1.
     */
    @JvmStatic
    fun getFxOrderFromId(fxId: Int): Int {
        var fxOrder = FX_ZORDER_EFFECT

        if (fxId == FX_ID_GLOBAL_EFFECT_TEXT) {
            fxOrder = FX_ZORDER_TEXT
        } else if (fxId == FX_ID_GLOBAL_EFFECT_DYNAL_TEXT) {
            fxOrder = FX_ZORDER_DYNAL_TEXT
        } else if (fxId == FX_ID_GLOBAL_EFFECT_STICKER) {
            fxOrder = FX_ZORDER_STICKER
        } else if (fxId == FX_ID_GLOBAL_EFFECT_GIF_STICKER) {
            fxOrder = FX_ZORDER_GIF_STICKER
        } else if (fxId == FX_ID_GLOBAL_EFFECT_MARK) {
            fxOrder = FX_ZORDER_MARK_STICKER
        } else if (fxId == FX_ID_GLOBAL_EFFECT_DRAW_STICKER) {
            fxOrder = FX_ZORDER_DRAW_STICKER
        } else if (fxId == FX_ID_GLOBAL_EFFECT_WATERMARK_STICKER) {
            fxOrder = FX_ZORDER_WATERMARK_STICKER
        } else if (fxId == FX_ID_GLOBAL_EFFECT_THEME_STICKER) {
            fxOrder = FX_ZORDER_THEME_STICKER
        } else if (fxId == FX_ID_GLOBAL_EFFECT_THEME_U3D) {
            fxOrder = FX_ZORDER_THEME_U3D
        } else if (fxId == FX_ID_GLOBAL_EFFECT_FX_U3D) {
            fxOrder = FX_ZORDER_FX_U3D
        } else if (fxId == FX_ID_GLOBAL_EFFECT_SUBTITLE_STYLE) {
            fxOrder = FX_ZORDER_SUBTITLE_STYLE
        } else if (fxId == FX_ID_GLOBAL_EFFECT_GRAY
                || fxId == FX_ID_GLOBAL_EFFECT_WAVE || fxId == FX_ID_GLOBAL_EFFECT_EDGE
                || fxId == FX_ID_GLOBAL_EFFECT_SEPIA || fxId == FX_ID_GLOBAL_EFFECT_SKETCH
                || fxId == FX_ID_GLOBAL_EFFECT_GEORGIA || fxId == FX_ID_GLOBAL_EFFECT_SAHARA
                || fxId == FX_ID_GLOBAL_EFFECT_POLAROID || fxId == FX_ID_GLOBAL_EFFECT_RETRO
                || fxId == FX_ID_GLOBAL_EFFECT_MONOCHROME || fxId == FX_ID_GLOBAL_EFFECT_VIGNETTE
                || fxId == FX_ID_GLOBAL_EFFECT_LOOKUP || fxId == FX_ID_GLOBAL_EFFECT_TONECURVE
                || fxId == FX_ID_GLOBAL_EFFECT_OILPAINTING || fxId == FX_ID_GLOBAL_EFFECT_EDGEEMBOSS
                || fxId == FX_ID_GLOBAL_EFFECT_PINKEFFECT || fxId == FX_ID_GLOBAL_FILTER_GEORGIA
                || fxId == FX_ID_GLOBAL_FILTER_POLAROID || fxId == FX_ID_GLOBAL_FILTER_RETRO
                || fxId == FX_ID_GLOBAL_FILTER_SEPIA || fxId == FX_ID_GLOBAL_FILTER_SKETCH
                || fxId == FX_ID_GLOBAL_FILTER_SAHARA || fxId == FX_ID_GLOBAL_EFFECT_ADJUST_FILTER) {
            // The global filters and colour effects matched here,
            // FX_ID_GLOBAL_EFFECT_ADJUST_FILTER among them, get 0, the lowest value this method
            // returns.
            fxOrder = FX_ZORDER_GLOBALEFFECT
        } else if (fxId == FX_ID_GLOBAL_EFFECT_FLASHWHITE || fxId == FX_ID_GLOBAL_EFFECT_FLASHBLACK
                || fxId == FX_ID_LOCAL_TRANS_BILLBOARD
                || fxId == FX_ID_LOCAL_TRANS_FADE || fxId == FX_ID_LOCAL_TRANS_BAIYECHUANG
                || fxId == FX_ID_LOCAL_TRANS_FLIP || fxId == FX_ID_LOCAL_TRANS_SHANBAI
                || fxId == FX_ID_LOCAL_TRANS_SLIDE_LR || fxId == FX_ID_LOCAL_TRANS_FLASHBLACK
                || fxId == FX_ID_LOCAL_TRANS_SLIDE_RL || fxId == FX_ID_LOCAL_TRANS_DISSOLVE
                || fxId == FX_ID_LOCAL_TRANS_DISSOLVE_MOSAICS || fxId == FX_ID_LOCAL_TRANS_DISSOLVE_BLIND
                || fxId == FX_ID_LOCAL_TRANS_CLOCK_SHOW || fxId == FX_ID_LOCAL_TRANS_ROUND_SHOW) {
            // The ids listed here get the same value as the default. A transition id left out of
            // this list, such as FX_ID_LOCAL_TRANS_ZOOM_IN or FX_ID_LOCAL_TRANS_SHANHEI, therefore
            // still ends with FX_ZORDER_EFFECT.
            fxOrder = FX_ZORDER_EFFECT
        } else if (fxId == FX_ID_GLOBAL_EFFECT_MOSAIC) {
            fxOrder = FX_ZORDER_MOSAIC
        } else if (fxId == FX_ID_GLOBAL_EFFECT_IMAGE_BK) {
            fxOrder = FX_ZORDER_IMAGEBK
        } else if (fxId == FX_ID_GLOBAL_EFFECT_PROTECTWATERMARK) {
            fxOrder = FX_ZORDER_PROTECTWATERMARK
        } else if (fxId == FX_ID_GLOBAL_EFFECT_VIDEO_STICKER) {
            fxOrder = FX_ZORDER_VIDEO_STICKER
        }
        return fxOrder
    }

    /**
     * 根据position的值获取对应的fxid
     */
    fun getFxTransIdByPosition(position: Int): Int {
        // Only positions 1, 12 and 15 to 21 are mapped, each to one transition id; any other
        // position returns -1, the value of FX_ID_INVALID. Example: position 21 returns
        // FX_ID_LOCAL_TRANS_SHANHEI, 2011, and position 2 returns -1.
        var transId = -1
        when (position) {
            1 -> {
                transId = FX_ID_LOCAL_TRANS_DISSOLVE//叠化
            }
            12 -> {
                transId = FX_ID_LOCAL_TRANS_BAIYECHUANG//百叶窗
            }
            17 -> {
                transId = FX_ID_LOCAL_TRANS_DISSOLVE_MOSAICS//马赛克叠化
            }
            21 -> {
                transId = FX_ID_LOCAL_TRANS_SHANHEI//闪黑
            }
            20 -> {
                transId = FX_ID_LOCAL_TRANS_SHANBAI//闪白
            }
            19 -> {
                transId = FX_ID_LOCAL_TRANS_ZOOM_IN//待缩放
            }
            15 -> {
                transId = FX_ID_LOCAL_TRANS_CLOCK_SHOW//时钟
            }
            16 -> {
                transId = FX_ID_LOCAL_TRANS_ROUND_SHOW//待圆形
            }
            18 -> {
                transId = FX_ID_LOCAL_TRANS_SLIDE_RL//从右向左滑动
            }

        }
        return transId
    }


}
