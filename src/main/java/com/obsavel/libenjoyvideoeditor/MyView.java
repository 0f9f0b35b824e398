/*
 * Connects an edited project (a MediaDatabase) to a GL render pipeline. It owns an FxRenderer and
 * its VideoTrack, a MediaPool of clip pins and a TimelineHost. It also holds an AimaPreview for
 * playback, or, when built for camera or export, an AimaExporter that BeginOutput creates on
 * demand. Edits arrive through resetMediaList or refreshFilterData, which remove and rebuild track
 * nodes by refresh type; the mutex_init_data flag and a ThreadBarrier guard this, and release
 * waits on that barrier. Each frame the renderer calls BeginRender to split nodes into visible and
 * hidden lists and render their pins, then EndRender to capture frames and post export progress.
 * The dirty, ready and cancelled flags of renderGlobalPara switch preview and output mode, and
 * several static sizes and settings are shared by every instance.
 */
package com.obsavel.libenjoyvideoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obsavel.tapslide.R;
import com.obsavel.libenjoyvideoeditor.companion.ConfigFxCompanion;
import com.obsavel.libenjoyvideoeditor.companion.Tools;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.FxEffectEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxInitStateEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxMoveDragEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxMusicEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxTextEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectTextEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxVideoCollageProperty;
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.ClipManagerKt;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.SlideShowManagerKt;
import com.obsavel.libenjoyvideoeditor.manager.EnFileManager;
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager;
import com.obsavel.libenjoyvideoeditor.manager.PrefsManager;
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType;
import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.DeviceUtil;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.libenjoyvideoeditor.util.FxMusicTimeComparator;
import com.obsavel.libenjoyvideoeditor.util.MathUtil;
import com.obsavel.libenjoyvideoeditor.util.TimeUtil;

import hl.productor.aveditor.TimelineEditor;
import hl.productor.aveditor.TimelineExporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import app.render.BitmapHelper;
import app.render.FrameCapturer;
import app.render.PairSize;
import app.render.ThreadBarrier;
import app.render.ViewRegistry;

import app.common.DeviceUtil2;
import device.info.ScreenInfo;

import enjoy.log.Logger;

import app.effect.scene.TextEffect;
import app.effect.scene.ThemeBaseSection;
import app.effect.scene.ThemeFxSection;

import render.CodecPolicy;
import render.CollageRenderer;
import render.EditorConfig;
import render.Effect;
import render.EffectRegistry;
import render.EglSurfaceView;
import render.FxNode;
import render.FxRenderer;
import render.LutFilter;
import render.MediaType;
import render.MediaPin;
import render.MediaPool;
import render.RenderListener;
import render.RenderMode;
import render.RenderParams;
import render.RenderUtils;
import render.TextureRenderer;
import render.VideoTrack;

import filters.DynamicSubtitleFx;
import filters.HighlightMoveZoomFx;
import filters.MoveZoomBase;
import filters.ScaleTranslateFilter;
import filters.SegmentSequenceFilter;
import filters.StickerFx;
import filters.SubtitleEffect;

import sizing.OutputSizeCalculator;

import timeline.AimaExporter;
import timeline.AimaPreview;
import timeline.TimeOffset;
import timeline.TimelineHost;

/**
 * Acts as the renderer's RenderListener: BeginRender and EndRender surround each frame,
 * getRenderGlobalParameters hands out the shared flag object, and CanvasSizeChanged marks image
 * pins dirty. The SurfaceTexture callback only takes this object's monitor.
 */
@SuppressLint("NewApi")
public class MyView implements RenderListener,
		SurfaceTexture.OnFrameAvailableListener {

    public final String TAG = "MyView";

	/**
	 * Static, so every instance shares them. setBestOutSize writes them together with outputWidth
	 * and outputHeight; until then they hold 16.
	 */
	public static int mOutputWidth = 16, mOutputHeight = 16;// 导出目标分辨率
	/**
	 * Chosen output width divided by the width passed to setBestOutSize. Example: a 720-wide view
	 * with a 1080-wide output gives 1.5.
	 */
	public static float outputWRatio = 1;// 导出宽度与glViewWidth的比例
	public static float outputHRatio = 1;// 导出高度与glViewHeight的比例

	EglSurfaceView foregroundView = null;

	/**
	 * Created lazily by BeginOutput and then reused. Each new export first stops it, and release
	 * frees it.
	 */
	private AimaExporter mAimaTimelineExporter;
	/**
	 * Stored by setExportSetting and handed to BeginOutput by startOutput, which rewrites its
	 * size, frame rate, path and hwencoder in place, so it has to be set before startOutput.
	 */
	private TimelineExporter.TimelineExportSettings m_exportSetting;
    /**
     * Exists only when the view is built with isCamera false, which is why every playback method
     * checks it for null.
     */
    private AimaPreview mAimaTimelinePreview;
	public TimelineHost mAimaTimelineCenter;

	public IExportListener iExportListener;

	/**
	 * Set by getCurrentFramePath, called at most once by captureOneFrame, and cleared in EndRender
	 * after that capture.
	 */
	private DrawCallback drawCallback;

	/** Receives the path of a captured frame, or null when it could not be saved. */
	public interface DrawCallback {
		void onBack(String path);
	}

	public int firstFrame = 0;
	public FxRenderer render = null;
	/**
	 * Holds the last TextureRenderer built for a theme text bitmap; each reload in BeginRender
	 * replaces it.
	 */
	TextureRenderer tmpFrame = null;
	public MediaPool pool = new MediaPool();

	/**
	 * Head and tail text effects of the current 3D theme, filled by initThemeU3D. BeginRender
	 * uploads their bitmaps to node tracks whenever needsReload is set.
	 */
	TextEffect startTextPic, endTextPic;
	/**
	 * Text effects of picture-in-picture theme sections. BeginRender places list element n
	 * (counting from 0) into track slot n + 1.
	 */
	List<TextEffect> pipTextPicList = null;

	/**
	 * Created lazily by initEffects as a HighlightMoveZoomFx in the slideshow editor or as a
	 * SegmentSequenceFilter when picture animation is on, and kept for later rebuilds.
	 */
	public MoveZoomBase picMovefx;

	/**
	 * Volatile because background init threads and the render thread read it to leave their loops
	 * early after release.
	 */
	private volatile boolean isReleased = false;

	/**
	 * Init work on the caller thread, in reloadClips and in the U3D thread enters and exits this
	 * barrier; release waits up to 5000 ms for it.
	 */
	private ThreadBarrier initDataMTProtector = new ThreadBarrier();

	/**
	 * Source project. initData reads from a deepCopy of it, while refreshFilterData,
	 * initGlobalFilters and resetTimelineDuration read this object itself.
	 */
	private MediaDatabase fxMediaDatabase = null;

	/**
	 * Set by initEffects when any effect entry in the window is a collage clip whose layout file
	 * exists.
	 */
	public CollageRenderer videoCollage;

	private VideoTrack videoTrack;

	/**
	 * Maps a register id plus an entity id to a node, so that a rebuild updates an existing node
	 * in place instead of adding a second copy to the track.
	 */
	public EffectRegistry fxNodeManager;

	/**
	 * Scratch lists that BeginRender clears and refills for each frame.
	 */
	Vector<FxNode> visNodes = new Vector<FxNode>();
	Vector<FxNode> invisNodes = new Vector<FxNode>();

	public IMediaListener iMediaListener;
	public Handler handler;

	public int glViewWidth = 0, glViewHeight = 0;

	/**
	 * Timeline length in seconds, taken from onChangeTlDur. output_past_time is set to 0 by
	 * BeginOutput so that the progress handler resets its counters on its next message.
	 */
	private float output_video_time = 0;
	private float output_past_time = 0;

	/**
	 * Together with minTimeInterval this throttles isFastDoubleClick; the first call passes
	 * because lastClickTime starts at 0.
	 */
	private long lastClickTime; // 上次点击的时间
    private long minTimeInterval = 1000; // 两次点击的最短时间间隔
	boolean freshUI = true;

	/**
	 * A plain flag, not a lock: initData and refreshFilterData set it on entry, return at once
	 * while it is set, and clear it on every exit path except a pending clip reload.
	 */
	public boolean mutex_init_data = false;// 获取数据信息时的互斥锁
	private boolean isCameraType = false;
	private boolean forceSoftEnc = false, forceSoftDec = false;// 是否强制使用软编/软解
	private boolean isSingleEffectRefresh = false;// 单一特效更新

	public static final int skipframes = 2;
    /**
     * Both are written only inside the debug branch of infoHandler.
     */
    public static float exportRate;
    public static long passTime;
    /**
     * Shared by setOutputQuality and setExportVideoQuality; startOutput passes it to BeginOutput.
     */
    static int outPutQuality = 1;// 导出视频画质

	/**
	 * Static id of the last loaded 3D theme. initThemeU3D compares it with the project's theme to
	 * decide whether the old head, tail and pip text bitmaps must be released.
	 */
	private static int curFxThemeId = 0;// 3d主题Id
	/**
	 * Shared with the renderer through getRenderGlobalParameters. dirty marks output mode, ready
	 * marks an export that has started (BeginOutput refuses to run twice), and cancelled is raised
	 * while an export is aborted or the view is released.
	 */
	private RenderParams renderGlobalPara = new RenderParams();// 渲染状态参数

	/**
	 * These four fields are written by insertTransDirectly and read once by BeginRender when
	 * needInsertTransNode is set.
	 */
	private int insertClipIndex;// 插入效果的剪辑索引
	private float cutDuration;// 插入效果的切点位置
	private float effectDuration;// 转场时间长度
	public static int outputWidth = 0;// 目标宽度
	public static int outputHeight = 0;// 目标高度
	private String effectPath;// 要插入的效果路径

	/**
	 * Set by initEffects when a batch window leaves clips unloaded. initData then starts
	 * reloadClips with reloadType instead of finishing.
	 */
	boolean needReloadClips = false;// 特效有变化，要重新加载剪辑
	int reloadType = 0;
	public static long outBeginTime = 0;
	/**
	 * An effect list shorter than this never triggers a reload from the first-index check in
	 * initEffects.
	 */
	final int NEED_RELOAD_EFFECT_NUM = 2;
	/**
	 * Batch window over the effect list; -1 in both fields means the whole list. setInitDataIndex
	 * sets it, and initData or reloadClips resets it.
	 */
	int gInitDataStartIndex = -1;// 分批初始化的起始索引
	int gInitDataEndIndex = -1;// 分批初始化的结束索引
	/**
	 * Reset to false by initFxU3D before the background thread starts. Raising it makes that
	 * thread's loop stop at the next entity.
	 */
	private boolean isFxU3DBreakInitting = false;// 是否中断u3d特效初始化
	/**
	 * One entry per U3D effect with its time range. The background init marks entries finished,
	 * and isFxInited reads them to make BeginRender wait.
	 */
	private ArrayList<FxInitStateEntity> fxInitStateEntities = new ArrayList<FxInitStateEntity>();
	/**
	 * Stored by setAllTransOnlyShowIndex so that reloadClips can apply it again after rebuilding
	 * the track.
	 */
	public int onlyShowIndex = -1;

	/**
	 * Holds the result of the last pin.render call made in BeginRender.
	 */
	boolean isPrepareFromMode = false;

	/**
	 * Set when playback stops; the next BeginRender clears video and sticker buffers and then
	 * lowers the flag.
	 */
	boolean needClearVideoPlayState = false;// 是否需要清除播放缓存

    private boolean needCaptureVideo = false;// 是否需要截取当前时间帧画面

    public boolean isSeekMoving = false;// 是否正在seek手势滑动

	public boolean isDynalTextEditState = false;

	/**
	 * Set by insertTransDirectly and consumed on the render thread at the start of BeginRender, so
	 * the insertion happens between frames.
	 */
	public boolean needInsertTransNode = false;// 是否需要在下次渲染前插入转场

	// 导出进度信息
	Handler infoHandler = new Handler() {
		long lastTime = 0;
		boolean completed = false;
		int lastProgress = 0;
		long lastShowInfoTime = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mAimaTimelineExporter == null) {
				return;
			}
			int progress = mAimaTimelineExporter.getProgress();

            long curTimeMs = TimeUtil.getCurTimeMillis();
            // Example: with the last update at 900 ms, a message at 1000 ms showing progress 40 is
            // dropped, and one at 1060 ms is handled.
            if (curTimeMs - lastShowInfoTime > 150 || progress == 100 || progress == 0) {
                lastShowInfoTime = curTimeMs;
			} else {
				return;
			}
            // The first message after BeginOutput sees 0, resets the timer and the last progress,
            // and changes the value to 1 so the reset happens only once per export.
            if (output_past_time == 0) {
                output_past_time = 1;
                completed = false;
                lastTime = TimeUtil.getCurTimeMillis();
				lastProgress = 0;
			}
			// Once 100 has been reported, later messages return here until BeginOutput starts a
			// new export.
			if (completed) {
				return;
			}

			// Diagnostics are built only in debug or protected mode; a toast appears only in debug
			// mode, while the log entry is written in both.
			if (EditorConfig.isDebugMode(ContextUtilKt.appContext)
					|| EditorConfig.isProtected(ContextUtilKt.appContext)) {
                float durationSeconds = mAimaTimelineExporter.getDurationSeconds();
                // Elapsed milliseconds divided by the export length in ms, with a floor of 500 ms,
                // then passed through MathUtil.round. Example: 30000 ms spent on a 60 s export
                // gives 0.5.
                exportRate = 1.0f *
                        MathUtil.round(1.0f * (TimeUtil.getCurTimeMillis() - lastTime) / Math.max(500.0f, durationSeconds * 1000), 2, 0);
                passTime = (TimeUtil.getCurTimeMillis() - lastTime) / 1000;
				String info = "";

				// A failure while querying storage or memory is only printed, so info keeps
				// whatever part was built before it.
				try {
					long freeSize = Tools.getSDCardFreeMemory(1);
					info += "progress:" + progress + "/100\nTime/totalTime:"
                            + MathUtil.round(Math.min(durationSeconds, output_video_time), 2, 0) +
                            "/" + MathUtil.round(1.0f * output_video_time, 2, 0) + "\n" +
							"passTime:" + passTime + "\n" +
                            "rate:1-" + exportRate + "\n" +
                            "frameCnt:" + mAimaTimelineExporter.getFrameCount() + "\n" +
                            "phoneScreen[w*h]:" + ScreenMaxWidth + "*" + ScreenMaxHeight + "\n" +
                            "openGLView[w*h]:" + ViewMaxWidth + "*" + ViewMaxHeight + "\n" +
                            "outputVideo[w*h]:" + outputWidth + "*" + outputHeight + "\n" +
                            "RamAvaiMem:" + DeviceUtil.getAvailMemory(ContextUtilKt.appContext) + "\n" +
							"RomType:Internal Storage\nRomFreeSize:"
							+ FileUtil.getFileSizeFormat(freeSize, 1024 * 1024 * 1024) + "\n" +
                            "isHardWareEncode:" + EditorConfig.useHwEncoder + "\n" +
                            "isHardWareDecode:" + EditorConfig.useHwDecoder + "\n" +
							"maxSupportDecNum:" + EditorConfig.maxDecNumPrimary + ","
                            + EditorConfig.maxDecNumSecondary;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (EditorConfig.isDebugMode(ContextUtilKt.appContext)) {
					Toast.makeText(ContextUtilKt.appContext, info, Toast.LENGTH_LONG).show();
				}
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, info);
			}

			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "lastProgress:" + lastProgress + " progress:" + progress);
			// Repeated values are filtered out, so the listener sees each progress value once.
			if (lastProgress == progress) {
				return;
			}
			lastProgress = progress;
			if (iExportListener != null) {
				// Progress 100 latches completed, so the handler goes quiet after the final
				// update.
				if (progress == 100 && !completed) {
					completed = true;
				}
				iExportListener.onExportUpdateProcess(progress);
			}

		}
	};

	/**
	 * isCameraType affects only resetMediaList, which then rebuilds with refresh type 9; the
	 * timeline and preview are built as for a normal view.
	 */
	public MyView(Context context, Handler handler, boolean isCamera) {
		this(context, handler);
		setCameraType(isCamera);
	}

	/**
	 * Construction order matters: the renderer and track exist before the preview binds to them,
	 * and the EglSurfaceView gets the preview as its renderer right after it is created. With
	 * isCamera the host is built with 44100 and 2 and no preview or screen renderer is attached.
	 * The instance registers itself in ViewRegistry, and release undoes that.
	 */
	public MyView(Context context, boolean isCamera, Handler handler) {
		EnFxManager.INSTANCE.init();
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "createView " + this);
		initRenderContext();

		if (isCamera) {
			mAimaTimelineCenter = new TimelineHost(44100, 2);
		} else {
			mAimaTimelineCenter = new TimelineHost();
			mAimaTimelinePreview = new AimaPreview(mAimaTimelineCenter);
			mAimaTimelinePreview.setRenderer(render);
			// Preview callbacks that stop playback at the end of the timeline and forward the
			// position to iMediaListener.
			mAimaTimelinePreview.setListener(new TimelineEditor.EditorListener() {
				@Override
				public void onUpdateCurTlPosition(long arg0, long arg1) {
					// arg1 is divided by 1000 and compared with the track end time in seconds.
					// Example: end 12.5 and arg1 12500 gives 12.5 < 12.501, so playback stops.
					if (EnVideoEditor.INSTANCE.getIsSlideShowEditor()) {
						if (getTheVideoTrack().getEndTime() > 0
								&& getTheVideoTrack().getEndTime() < arg1 / 1000.0f + 0.001) {
							stop();
							needClearVideoPlayState = true;
							if (iMediaListener != null) {
								iMediaListener.onPlayStop();
							}
						}
					}
					// In this editor the total duration comes from the database rather than the
					// callback, so fxMediaDatabase must be set. Playback stops once arg1 is within
					// 1 of that total.
					if (EnVideoEditor.INSTANCE.getFilmolaEditor()) {
						arg0 = fxMediaDatabase.getTotalDuration();
						if (arg1 >= arg0-1) {
							stop();
							needClearVideoPlayState = true;
							if (iMediaListener != null) {
								iMediaListener.onPlayStop();
							}
						}
					}
					if (iMediaListener != null)
						iMediaListener.onUpdateCurrentTime((int) arg0,
								(int) arg1);
				}

				@Override
				public void onEndTlPlay() {
					stop();
					needClearVideoPlayState = true;
					if (iMediaListener != null)
						iMediaListener.onPlayStop();
					Log.i("yzffmpeg", "onEndTlPlay:");
				}

				// 加载时间轴时长
				@Override
				public void onChangeTlDur(long epTime) {
					Log.i("yzffmpeg", "onChangeTlDur:" + epTime);
					output_video_time = epTime / 1000f;
					if (handler != null) {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = output_video_time;
						handler.sendMessage(msg);
					}
				}
			});
		}

		// A new view starts in preview with no export started; trialActive is set again only by
		// collage or video-sticker initialisation.
		renderGlobalPara.dirty = false;
		renderGlobalPara.ready = false;
		EditorConfig.trialActive = false;

		foregroundView = new EglSurfaceView(context);
		if (!isCamera) {
			setScreenViewRender(mAimaTimelinePreview);
		}
		this.handler = handler;

		// Static; BeginOutput logs the time from here to the start of export as the loading time.
		outBeginTime = TimeUtil.getCurTimeMillis();
		ViewRegistry.getInstance().addView(this);
	}

	public MyView(Context context, Handler handler) {
		this(context, false, handler);
	}

	/**
	 * Sizes the GL view and reports the same size to EnFxManager, whose glViewWidth and
	 * glViewHeight drive the LUT level choice and default collage size.
	 */
	public MyView(Context context, int glViewWidth, int glViewHeight) {
		this(context, false, null);
		this.glViewWidth = glViewWidth;
		this.glViewHeight = glViewHeight;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
		getView().setLayoutParams(layoutParams);
		getView().setVisibility(View.VISIBLE);
		// 滤镜特效也要设置size
		EnFxManager.INSTANCE.setGlViewWH(glViewWidth, glViewHeight);
	}

	public MyView(Context context, int width, int height, IMediaListener iMediaListener) {
		this(context, false, null);
		this.glViewWidth = width;
		this.glViewHeight = height;
		this.iMediaListener = iMediaListener;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		getView().setLayoutParams(layoutParams);
		getView().setVisibility(View.VISIBLE);
		// 滤镜特效也要设置size
		EnFxManager.INSTANCE.setGlViewWH(width, height);
	}

	/* 导出使用，要设置exportListener */
	public MyView(Context context, int width, int height, IExportListener iExportListener) {
		this(context, true, null);
		this.glViewWidth = width;
		this.glViewHeight = height;
		this.iExportListener = iExportListener;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		getView().setLayoutParams(layoutParams);
		getView().setVisibility(View.VISIBLE);
		// 滤镜特效也要设置size
		EnFxManager.INSTANCE.setGlViewWH(width, height);
		getView().setAlpha(0);
		setInitDataIndex(0,1);
		mutex_init_data = false;
		preBeginOutPut = true;
		resetToExportMode(false);
	}

	/**
	 * Only field initializers run, so render, videoTrack, fxNodeManager and the timeline stay
	 * null; getNeedSizeExportVideo uses such an instance as a carrier for initOperationData.
	 */
	public MyView() {

	}

	/**
	 * The view may already be gone after release, hence the null check.
	 */
	private void setScreenViewRender(GLSurfaceView.Renderer render) {
		if (foregroundView != null)
			foregroundView.setRenderer(render);
	}

	/**
	 * Creates the renderer, track and registry only when missing, but binds the track and this
	 * listener to the renderer on every call.
	 */
	private void initRenderContext() {
		if (render == null) {
			render = new FxRenderer();
		}
		if (videoTrack == null) {
			videoTrack = new VideoTrack();
		}
		render.setClip(videoTrack);
		render.setListener(this);
		if (fxNodeManager == null) {
			fxNodeManager = new EffectRegistry();
		}
	}

	/*
	 * 设置是否是相机录像类型
	 */
	public void setCameraType(boolean isCameraType) {
		this.isCameraType = isCameraType;
	}

	/**
	 * 设置是否强制使用软编
	 * 
	 * @param forceSoftEnc
	 *            是否强制使用软编
	 */
	public void setForceSoftEnc(boolean forceSoftEnc) {
		this.forceSoftEnc = forceSoftEnc;
	}

	/**
	 * 设置是否强制使用软解
	 * 
	 * @param forceSoftDec
	 *            是否强制使用软解
	 */
	public void setForceSoftDec(boolean forceSoftDec) {
		this.forceSoftDec = forceSoftDec;
	}

	/**
	 * 设置导出参数及输出路径
	 */
	public void setExportSetting(TimelineExporter.TimelineExportSettings exportSetting) {
		m_exportSetting = exportSetting;
		setVideoOutPutPath(exportSetting.path);
	}

	/**
	 * 设置输出视频文件路径
	 * 
	 * @param path
	 *            路径
	 */
	public void setVideoOutPutPath(String path) {
		EnFileManager.setVideoOutPutPath(path);
	}

	/**
	 * Writes the static shared by all instances, so it also changes the quality of exports started
	 * from other views.
	 */
	public void setExportVideoQuality(int quality) {
		outPutQuality = quality;
	}

	/**
	 * Message queues are emptied first so that no progress or UI message runs on a half-released
	 * view. isReleased and cancelled make the render loop and init loops stop early. The 5 s wait
	 * on the barrier lets init threads still inside enter/exit finish before the exporter, preview
	 * and timeline they use are released.
	 */
	public void release() {
		if (infoHandler != null) {
			infoHandler.removeCallbacksAndMessages(null);
			infoHandler = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		ViewRegistry.getInstance().removeView(this);
		isReleased = true;
		renderGlobalPara.dirty = false;
		renderGlobalPara.ready = false;
		renderGlobalPara.cancelled = true;
		pool.release();
		foregroundView = null;
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "releaseView " + this);
		initDataMTProtector.awaitThreads(5000);
		if (mAimaTimelineExporter != null) {
			mAimaTimelineExporter.release();
			mAimaTimelineExporter = null;
		}
		if (mAimaTimelinePreview != null) {
			mAimaTimelinePreview.release();
			mAimaTimelinePreview = null;
		}
		mAimaTimelineCenter.releaseTimeline();
	}

	public VideoTrack getTheVideoTrack() {
		return videoTrack;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Called by the renderer before each frame, with rp.speed treated as the frame time in
	 * seconds.
	 */
	@Override
	public void BeginRender(RenderParams rp) {
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.BeginRender ----begin~ this:" + this);
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.BeginRender ----1 time:" + rp.speed);
		// A transition requested from another thread is inserted here, on the render thread,
		// exactly once.
		if (needInsertTransNode) {
			needInsertTransNode = false;
			SlideShowManagerKt.insertTransDirectlyAction(this,effectPath, effectDuration, insertClipIndex, cutDuration);
		}
		// Waits at most 40 × 50 ms = 2 s for the U3D effect covering this time to finish
		// initialising. Example: speed 3.2 is checked as 3200 ms.
		int checkCnt = 0;
		while (!isReleased() && (checkCnt < 40)
				&& !isFxInited((int) (rp.speed * 1000))) {
			try {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.BeginRender ---- initFxU3D initFxEntity waiting");
				Thread.sleep(50);
				checkCnt++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.BeginRender ----6");
		visNodes.clear();
		invisNodes.clear();
		VideoTrack track = getTheVideoTrack();
		if (track == null)
			return;
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.BeginRender ----7");
		// Transitions and canvas effects active at rp.speed go to visNodes; the rest go to
		// invisNodes.
		track.partitionTransitions(rp.speed, visNodes, invisNodes);
		track.partitionCanvasFx(rp.speed, visNodes, invisNodes);

		// Done after the node split so that the cleared buffers belong to the pins about to
		// render.
		if (needClearVideoPlayState) {
			clearVideoPlayBuffer();
			needClearVideoPlayState = false;
		}
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.BeginRender ----8");
		try {
			int count = visNodes.size();
			List<MediaPin> nodesPins = new ArrayList<MediaPin>();
			for (int i = 0; i < count; ++i) {
				FxNode node = visNodes.get(i);
				for (int t = 0; t < Effect.maxSlots; t++) {
					TextureRenderer camTr = node.getTrack(t);
					if (camTr == null)
						continue;
					MediaPin pin = pool.findPinByBackground(camTr);
					if (pin == null)
						continue;
					nodesPins.add(pin);
				}
			}

			// Renders the two main slots of every visible node: slot 0 is the base clip and slot 1
			// the overlay or next clip.
			for (int i = 0; i < count; ++i) {
				FxNode node = visNodes.get(i);
				TextureRenderer r = node.getTrack(0);
				TextureRenderer r2 = node.getTrack(1);
				if (r != null) {
					r.setPreview(false);
				}
				if (r2 != null)
					r2.setPreview(false);
				//render couple overlay clips
				MediaPin pin = pool.findPinByBackground(r);
				MediaPin pin2 = pool.findPinByBackground(r2);
				// The static curPin follows the last non-sticker base pin rendered in this frame.
				if (pin != null) {
					if (pin.getMediaType() != MediaType.Sticker) {
						MediaPool.curPin = pin;
					}
				}
				if (pin != null && r != null) {
					// Sticker renderers are forced to update on every frame.
					if (pin.getMediaType() == MediaType.Sticker) {
						r.setForceUpdate(true);
					}
				}
				if (pin2 != null && r2 != null) {
					if (pin2.getMediaType() == MediaType.Sticker) {
						r2.setForceUpdate(true);
					}
				}
				// When both slots hold video, the base pin renders without the cache check or
				// extraPins tracking that image pins need; slot 1 still goes through it below.
				boolean isPinPinVideo = pin != null && pin2 != null
						&& pin.getMediaType() == MediaType.Video
						&& pin2.getMediaType() == MediaType.Video;
				if (pin != null && !isPinPinVideo) {
					boolean prevState = pin.needsRedraw;
					// The cache check runs before render, so a pin about to load can push out an
					// older image first.
					freeImgPinTextrue(pin, renderGlobalPara.dirty);
					isPrepareFromMode = pin.render(render.getMode(), rp);
					// An image pin that changes from not loaded to loaded is appended to
					// pool.extraPins. That list is the eviction order used by freeImgPinTextrue.
					if (pin.getMediaType() == MediaType.Image && !prevState
							&& pin.needsRedraw) {
						pool.extraPins.add(pin);
					}
				} else if (pin != null) {
					isPrepareFromMode = pin.render(render.getMode(), rp);
				}
				if (pin2 != null) {
					boolean prevState = pin2.needsRedraw;
					freeImgPinTextrue(pin2, renderGlobalPara.dirty);
					isPrepareFromMode = pin2.render(render.getMode(), rp);
					if (pin2.getMediaType() == MediaType.Image && !prevState
							&& pin2.needsRedraw) {
						pool.extraPins.add(pin2);
					}
				}
			}
			// Slots 2 and up hold collage cells (initEffects places collage pins from slot 2).
			// They are forced to update and go through the same cache handling.
			for (int i = 0; i < count; ++i) {
				FxNode node = visNodes.get(i);
				// Image Pin在这里强制刷新
				for (int t = 2; t < Effect.maxSlots; t++) {
					TextureRenderer camTr = node.getTrack(t);
					if (camTr == null)
						continue;
					camTr.setForceUpdate(true);
					MediaPin pin = pool.findPinByBackground(camTr);
					if (pin == null)
						Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "video collage pin is null~");
					else {
						boolean prevState = pin.needsRedraw;
						freeImgPinTextrue(pin, renderGlobalPara.dirty);
						isPrepareFromMode = pin.render(render.getMode(), rp);
						if (pin.getMediaType() == MediaType.Image
								&& !prevState && pin.needsRedraw) {
							pool.extraPins.add(pin);
						}
					}
				}
			}
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.BeginRender ----9 outPutMode:" + renderGlobalPara.dirty);
			// The head text bitmap is uploaded into a fresh TextureRenderer and placed in slot 0
			// of its node. The bitmap is released right after the upload, and needsReload keeps
			// this to one upload per change.
			if (startTextPic != null && startTextPic.needsReload) {
				startTextPic.needsReload = false;
				BitmapHelper bgb = startTextPic.getBitmap(false);
				if (bgb != null) {
					tmpFrame = new TextureRenderer();
					tmpFrame.run();
					tmpFrame.loadFrame(bgb, false);
					startTextPic.mode.setTrack(0, tmpFrame);
				}
				if (bgb != null) {
					bgb.release();
				}
			}
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.BeginRender ----2");
			// The tail text goes to slot 0 and the watermark bitmap from getBitmap(true) to slot
			// 1, each in its own TextureRenderer.
			if (endTextPic != null && endTextPic.needsReload) {
				endTextPic.needsReload = false;
				BitmapHelper bgb = endTextPic.getBitmap(false);
				if (bgb != null) {
					tmpFrame = new TextureRenderer();
					tmpFrame.run();
					tmpFrame.loadFrame(bgb, false);
					endTextPic.mode.setTrack(0, tmpFrame);
				}
				BitmapHelper waterBitmap = endTextPic.getBitmap(true);
				if (waterBitmap != null) {
					tmpFrame = new TextureRenderer();
					tmpFrame.run();
					tmpFrame.loadFrame(waterBitmap, false);
					endTextPic.mode.setTrack(1, tmpFrame);
				}
				if (bgb != null) {
					bgb.release();
				}
				if (waterBitmap != null) {
					waterBitmap.release();
				}
			}

			// index is incremented before use, so the first pip text lands in slot 1 and slot 0
			// keeps the section's own content.
			if (pipTextPicList != null && pipTextPicList.size() > 0) {
				int index = 0;
				for (TextEffect pipTextPic : pipTextPicList) {
					index++;
					if (pipTextPic.needsReload) {
						pipTextPic.needsReload = false;
						BitmapHelper bgb = pipTextPic.getBitmap(false);
						if (bgb != null) {
							tmpFrame = new TextureRenderer();
							tmpFrame.run();
							tmpFrame.loadFrame(bgb, false);
							pipTextPic.mode.setTrack(index, tmpFrame);
						}
						if (bgb != null) {
							bgb.release();
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "ClearVideoPath", "BeginRender MyView.resetVideoFilePath");
			e.printStackTrace();
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "xxw3", "Error ArrayIndexOutOfBoundsException:报错");
		}

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.BeginRender ----end~");

	}

	/**
	 * 图片pin过多时释放最早缓存的图片纹理
	 *
	 * @param pin
	 * @param isExport
	 *            是否为导出模式
	 */
	private void freeImgPinTextrue(MediaPin pin, boolean isExport) {
		if (pin == null || pin.needsRedraw)
			return;
		if (pin.getMediaType() != MediaType.Image)
			return;
		int maxSize = EditorConfig.getFrameIntervalMs(isExport);
		if (pool.extraPins.contains(pin) || pool.extraPins.size() < maxSize)
			return;
		MediaPin removePin = pool.extraPins.get(maxSize - 2);
		removePin.needsRedraw = false;
		removePin.releaseImage();
		pool.extraPins.remove(removePin);
	}

	/**
	 * The first entry whose closed range holds the time decides the result: false if it is
	 * unfinished, true if finished. No entries or no matching range gives true. Example: ranges
	 * [0,3000] finished and [2000,5000] unfinished give true at 2500 ms, because the first range
	 * matches first.
	 */
	private boolean isFxInited(int curRenderTime) {
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "isFxInited is called~  curRenderTime:" + curRenderTime);
		if (fxInitStateEntities.size() > 0) {
			try {
				for (FxInitStateEntity entity : fxInitStateEntities) {
					Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,
							"initFxU3D initFxEntity startTime:" + entity.gVideoStartTime + " EndTime:"
									+ entity.gVideoEndTime + " currentTime:" + curRenderTime + " initFinished:" + entity.initFinished);
					long startTime = entity.gVideoStartTime;
					long renderTime = curRenderTime;
					if (startTime <= renderTime && renderTime <= entity.gVideoEndTime) {
						if (entity.initFinished) {
							Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "isFxInited initFinished:true");
							return true;
						}
						Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "isFxInited initFinished:false curRenderTime:" + curRenderTime);
						boolean outPutMode = renderGlobalPara.dirty;
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "isFxInited initFinished:true");
		return true;
	}

	/**
	 * Returns true for a second call within the window; such a call does not update lastClickTime.
	 * A long-interval call sets the window to 1000 ms before checking. A passing short-interval
	 * call narrows it to 500 ms for the following calls. Example: after a passing long call at t,
	 * a call at t + 700 returns true. An interval of 0 or less never counts as fast.
	 */
	private boolean isFastDoubleClick(boolean isLongInterval) {
		if (isLongInterval) {
			minTimeInterval = 1000;
		}
		long currentTimeMillis = System.currentTimeMillis();
		long interval = currentTimeMillis - lastClickTime;
		if (0 < interval && interval < minTimeInterval) {
			return true;
		}
		lastClickTime = currentTimeMillis;
		if (!isLongInterval) {
			minTimeInterval = 500;
		}
		return false;
	}

	/**
	 * Toggling is refused while a transition insert is pending or the call comes too soon after
	 * the last accepted one.
	 */
	public boolean isCanToggleClip(boolean isLongInterval) {
		return !needInsertTransNode && !isFastDoubleClick(isLongInterval);
	}

	/**
	 * Only records the request; BeginRender performs it before the next frame. A second call
	 * before that frame replaces the first request.
	 */
	public void insertTransDirectly(String effectPath, float effectDuration, int insertClipIndex, float cutDuration) {
		needInsertTransNode = true;
		this.effectPath = effectPath;
		this.effectDuration = effectDuration;
		this.insertClipIndex = insertClipIndex;
		this.cutDuration = cutDuration;
	}

	/**
	 * Compares by reference, so an equal but separate Effect instance does not match.
	 */
	boolean IsStaticFx(Effect[] fxs, Effect fx) {
		for (Effect tmpfx : fxs) {
			if (tmpfx == fx) {
				return true;
			}
		}
		return false;
	}

	public TimelineHost GetAVSyncCenter() {
		return mAimaTimelineCenter;
	}

	/**
	 * Called after each frame. It performs a pending capture and, during output mode, pokes the
	 * progress handler once the exporter reports isFinished.
	 */
	@Override
	public void EndRender(RenderParams rp) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.EndRender ----1 time:" + rp.speed);
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.EndRender ----4 needCaptureVideo:" + needCaptureVideo);
        if (needCaptureVideo) {
            // The capture waits until a view exists; needCaptureVideo stays set so a later frame
            // retries.
            if (getView() != null) {
                needCaptureVideo = false;
                captureOneFrame();
                drawCallback = null;
            }
		}

		if(rp.dirty && mAimaTimelineExporter.isFinished()) {
			if (infoHandler != null)
				infoHandler.sendEmptyMessage(0);
		}
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.EndRender ----end~");
	}

	@Override
	public RenderParams getRenderGlobalParameters() {
		return renderGlobalPara;
	}

	@Override
	public void ContextCreated() {
	}

	/**
	 * Image textures sized for the old canvas are marked dirty so that they load again.
	 */
	@Override
	public void CanvasSizeChanged(int w, int h) {
		pool.markImagePinsDirty();
	}

	/**
	 * Captures without a callback: captureOneFrame still saves the JPEG but reports the path to
	 * nobody.
	 */
	public void captureCurrentFrame() {
		needCaptureVideo = true;
	}

	public void getCurrentFramePath(DrawCallback drawCallback) {
		this.drawCallback = drawCallback;
		needCaptureVideo = true;
	}

	/**
	 * Resets preview state and seeks playback to 0 first, then switches back to output mode before
	 * starting the exporter at the current GL view size.
	 */
	public void startOutput() {
		releaseResource(false);

		resetToExportMode(false);
		BeginOutput(outPutQuality, glViewWidth, glViewHeight,m_exportSetting);
	}

	/**
	 * Returns at once while ready is set, so only one export runs at a time. Before encoding
	 * starts it prepares the timeline from the database, fixes the output size and decides
	 * hardware coding, then configures and starts the exporter.
	 */
	private void BeginOutput(int outPutQuality, int exportWidth,
			int exportHeight,TimelineExporter.TimelineExportSettings exportSetting) {
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "BeginOutput is begin~ outPutQuality:" + outPutQuality
                + " exportWidth:" + exportWidth + " exportHeight"+exportHeight);
		if (renderGlobalPara.ready)
			return;
        long endCurrentTime = TimeUtil.getCurTimeMillis();
        Log.w("EncodeThread", "loadingTime:" + (endCurrentTime - outBeginTime) / 1000f);
		// A previous export, if any, is stopped before the timeline is prepared again.
		if (mAimaTimelineExporter != null) {
			mAimaTimelineExporter.stop();
		}
		mAimaTimelineCenter.prepare(fxMediaDatabase);
		// The database total is divided by 1000 before setDuration; example: 30000 becomes 30.0.
		if (EnVideoEditor.INSTANCE.getFilmolaEditor()) {
			mAimaTimelineCenter.setDuration(fxMediaDatabase.getTotalDuration() / 1000f);
		}

		// Raised before the exporter is set up, so that a call made meanwhile is refused by the
		// guard above.
		renderGlobalPara.ready = true;
		firstFrame = 0;
		setBestOutSize(outPutQuality, exportWidth,exportHeight,exportSetting.gifMode);
		// Makes infoHandler reset its counters on the next message.
		output_past_time = 0;
		renderGlobalPara.dirty = true;
		
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "video encode begin!!!");
        // Has to run before startExport, whose settings copy the resulting useHwEncoder value.
        setHwCodecPolicy();
		// Each listener outcome returns to preview mode through releaseResource(true), which keeps
		// the playback position, and then tells iExportListener.
		if (mAimaTimelineExporter == null) {
            mAimaTimelineExporter = new AimaExporter(mAimaTimelineCenter);
            mAimaTimelineExporter.setRenderer(render);

			mAimaTimelineExporter
					.setExportListener(new TimelineExporter.ExportListener() {
						@Override
						public void onExportEnd() {
							releaseResource(true);
							// The exporter can be cleared by release while the export is ending,
							// so it is checked before its output path is read.
							if (iExportListener != null && mAimaTimelineExporter != null) {
								iExportListener
										.onExportFinish(mAimaTimelineExporter.getOutputPath());
							}
						}

						@Override
						public void onExportError(String errrMsg) {
							releaseResource(true);
							if (iExportListener != null) {
                                iExportListener.onExportUnException(errrMsg);
                            }
						}

						@Override
						public void onHwVideoEncodeError() {
							releaseResource(true);
							if (iExportListener != null) {
								iExportListener.onExportUnException("Exception during HardwareVideoEncoder work");
							}
						}
					});
		}
		// The file name is rebuilt from getFileNameNoEx plus .mp4, or .gif in GIF mode. A GIF uses
		// 8 frames per second instead of the settings' frame rate.
		String path = "";
		String suffix = ".mp4";
		if (exportSetting.gifMode) {// gif
			suffix = ".gif";
		}
		exportSetting.setVideoParameter(outputWidth,outputHeight, exportSetting.gifMode ? 8 : exportSetting.framerate);
		path = FileUtil.getFileNameNoEx(exportSetting.path) + suffix;
		exportSetting.setPath(path);
		exportSetting.hwencoder = EditorConfig.useHwEncoder;
		mAimaTimelineExporter.startExport(exportSetting);
	}

	// 根据设备支持情况及强制软编/软解设置决定硬件编解码
	private void setHwCodecPolicy() {
		CodecPolicy.apply();
		if (EditorConfig.useHwEncoder || EditorConfig.useHwDecoder) {
			if (!EditorConfig.hwEncoderUnsupported) {
				EditorConfig.useHwEncoder = true;
			}
			if (!EditorConfig.hwDecoderUnsupported) {
				EditorConfig.useHwDecoder = true;
			}
		}
		if (forceSoftDec) {
			EditorConfig.useHwDecoder = false;
		}
		if (forceSoftEnc) {
			EditorConfig.useHwEncoder = false;
		}
	}

	/**
	 * When true, a completing initData calls startOutput, initEffects ignores the batch window,
	 * and initVolume fills gaps in the music list with blank audio.
	 */
	public boolean preBeginOutPut = false;

	/**
	 * Static twin of setExportVideoQuality; getNeedSizeExportVideo also calls it.
	 */
	public static void setOutputQuality(int quality) {
		outPutQuality = quality;
	}

	/**
	 * 设置最佳的输出尺寸等
	 * 
	 * @param quality
	 *            质量
	 */
	public void setBestOutSize(int quality, int clipMaxWidth,
			int clipMaxHeight, boolean gifMode) {
		PairSize size = new OutputSizeCalculator(quality, (double) clipMaxWidth
				/ clipMaxHeight, gifMode, null).calculate();
		outputWRatio = (float) size.getWidth() / clipMaxWidth;
		outputHRatio = (float) size.getHeight() / clipMaxHeight;
		render.setOutputSize(size.getWidth(), size.getHeight());
		outputWidth = mOutputWidth = size.getWidth();
		outputHeight = mOutputHeight = size.getHeight();
	}

	/**
	 * 设置最佳的输出尺寸等
	 * @param clipMaxWidth  目标宽度
	 * @param clipMaxHeight 目标高度
	 * @param gifMode 是否导出gif
	 */
	public static PairSize getBestOutSize(MediaDatabase fxMediaDatabase,
			int quality, boolean gifMode, int clipMaxWidth, int clipMaxHeight) {

		PairSize size = new OutputSizeCalculator(quality, (double) clipMaxWidth
				/ clipMaxHeight, gifMode, null).calculate();
		outputWidth = size.getWidth();
		outputHeight = size.getHeight();

        return size;
	}

	/**
	 * 获取剪辑最大的size
	 * @param fxMediaDatabase
	 * @return
	 */
	public static PairSize getMediaClipMaxSize(MediaDatabase fxMediaDatabase){
		int clipWidth = 0, clipHeight = 0,clipRotation = 0;
        PairSize maxClipSize = new PairSize(0, 0);
		ArrayList<MediaClip> clipArrayList = fxMediaDatabase.getClipList();
		int len = clipArrayList.size();
		for (int i = 0; i < len; i++) {
			clipWidth = clipArrayList.get(i).width;
			clipHeight = clipArrayList.get(i).height;
			clipRotation = clipArrayList.get(i).rotation;
			Log.i("JNIMsg"," the "+i+"clip width = "+clipWidth+", height = "+clipHeight+", rotation = "+clipRotation);
			if(clipRotation==90||clipRotation==-90)
			{
				int temp = clipWidth;
				clipWidth = clipHeight;
				clipHeight = temp;
			}
			maxClipSize.setWidth(Math.max(maxClipSize.getWidth(), clipWidth));
			maxClipSize.setHeight(Math.max(maxClipSize.getHeight(), clipHeight));
		}
		maxClipSize.alignTo(8);
		maxClipSize.clampMin(64);
		return maxClipSize.getMax() > 64 ? maxClipSize : null;
	}

	/**
	 * 估算导出视频所需的空间大小(KB)
	 */
	public static long getNeedSizeExportVideo(MediaDatabase fxMediaDatabase, int width, int height, int quality) {
		int screenWidth = ScreenInfo.INSTANCE.getScreenWidth(ContextUtilKt.appContext);
		int screenHeight = ScreenInfo.INSTANCE.getScreenHeight(ContextUtilKt.appContext);
		int maxSide = Math.max(screenWidth, screenHeight);
		int minSide = Math.min(screenWidth, screenHeight);
		if (width * 1.0f / height <= maxSide * 1.0f / minSide) {
			maxSide = width * minSide / height;
		} else {
			minSide = height * maxSide / width;
		}
		// initOperationData receives a bare MyView built by the empty constructor, so only the
		// database is prepared and no renderer exists.
		EnMediaDateOperateKt.initOperationData(new MyView(), fxMediaDatabase);
		float duration = fxMediaDatabase.getTotalDuration() / 1000.0f;
		setOutputQuality(quality);
		PairSize bestOutSize = getBestOutSize(fxMediaDatabase, quality, false, maxSide, minSide);
		return ((long) (bestOutSize.getWidth() * bestOutSize.getHeight() * duration * 3.2) + (long) (duration * 40960.0f)) / 1024L;
	}

	/**
	 * 释放资源
	 * @param isExport 是否导出
	 */
	public synchronized void releaseResource(boolean isExport) {
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "JNIMsg", "VideoProvider/MediaCodecDecoder AbortEncoding");
		resetToPreview();
		if(isExport) return;
		resetPlayState();
	}

	public void pause() {
        if (mAimaTimelinePreview != null) {
            mAimaTimelinePreview.pause();
		}
	}

	/**
	 * A view still in output mode is reset to preview and rewound before playing.
	 */
	public void play() {
		if (mAimaTimelinePreview != null) {
            if(this.renderGlobalPara.dirty)
                resetPlayState();
            mAimaTimelinePreview.play();
		}
	}

	public boolean isPlaying() {
        return mAimaTimelinePreview != null && mAimaTimelinePreview.isPlaying();
    }

	/**
	 * Also true when there is no preview at all.
	 */
	public boolean isPause() {
		return !isPlaying();
	}

	public void stop() {
        if (mAimaTimelinePreview != null) {
            mAimaTimelinePreview.stop();
		}
	}

	/**
	 * Order: leave output mode, stop, then seek to 0 ms.
	 */
	public void resetPlayState() {
		resetToPreview();
        stop();
        setRenderTime(0);
    }

	/**
	 * 将滤镜强度应用到所有转场节点的滤镜
	 */
	public void refreshFilterPower(float filterPower) {
		VideoTrack track = getTheVideoTrack();

		int count = track.getTransitionSize();
		for (int i = 0; i < count; i++) {
			if (isReleased()) {
                break;
            }
            FxNode node = track.getTransitionAt(i);
			Effect fx = node.getEffectAt(0);
			if (fx instanceof LutFilter) {
				LutFilter fxFilter = (LutFilter) fx;
				if (fxFilter != null) {
					fxFilter.getClip().filterPower = filterPower;
				}
			}
		}
	}

	/**
	 * Clears all three flags, so a later BeginOutput can run again.
	 */
	public void resetToPreview() {
		renderGlobalPara.dirty = false;
		renderGlobalPara.ready = false;
		renderGlobalPara.cancelled = false;
		render.setMode(RenderMode.Preview);
	}

	/**
	 * With false, ready stays as it was; the export constructor depends on this so that
	 * BeginOutput is not refused.
	 */
	public void resetToExportMode(boolean isReset) {
		renderGlobalPara.dirty = true;
        if (isReset) {
            renderGlobalPara.ready = true;
        }
		render.setMode(RenderMode.Output);
	}

	/**
	 * cancelled is raised while the exporter stops and lowered at the end, after the listener has
	 * heard onExportStop.
	 */
	public void AbortOutput() {
		renderGlobalPara.cancelled = true;
		if (mAimaTimelineExporter != null) {
			mAimaTimelineExporter.stop();
		}
		renderGlobalPara.dirty = false;
		renderGlobalPara.ready = false;
		releaseResource(false);
		if (iExportListener != null) {
			iExportListener.onExportStop();
		}
		renderGlobalPara.cancelled = false;
	}

	/**
	 * Same shutdown as AbortOutput, but without the cancelled window or any listener call.
	 */
	public void ResetOutput() {
		if (mAimaTimelineExporter != null) {
			mAimaTimelineExporter.stop();
		}
		renderGlobalPara.dirty = false;
		renderGlobalPara.ready = false;
		renderGlobalPara.cancelled = false;
		releaseResource(false);
	}

	/**
	 * dirty doubles as the output-mode flag.
	 */
	public boolean isOutPutMode() {
		return renderGlobalPara.dirty;
	}

	public View getView() {
		return foregroundView;
	}

	/**
	 * 设置当前渲染的时间位置
	 * 
	 * @param time
	 */
	public void setRenderTime(int time) {
		if (fxMediaDatabase != null &&time >= fxMediaDatabase.getTotalDuration()) {
			time -= TimeOffset.getOffset();
		}
		float fTime = time / 1000f;
		if (fTime >= 0 && mAimaTimelinePreview != null) {

			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "setRenderTime",
                    "time"+"="+time);

			mAimaTimelinePreview.seekTo(fTime);
			freshUI = true;
		}
	}

	public void setMediaListener(IMediaListener iMediaListener) {
		this.iMediaListener = iMediaListener;
	}

	/**
	 * Follows the screen's lifecycle: the GL view pauses and resumes its render thread.
	 */
	public void setActive(boolean active) {
		if (foregroundView == null) {
			return;
		}
		if (active) {
			foregroundView.onResume();
		} else {
			foregroundView.onPause();
		}
	}

	/**
	 * Seeks to a time (ms) in the source file of the clip shown now, placed on the timeline.
	 */
	public void seekVideo(int sourceTime) {
		MediaClip clip = fxMediaDatabase == null ? null : ClipManagerKt.getMediaClipByTime(fxMediaDatabase, getRenderTime());
		if (clip != null) {
			setRenderTime((int) ((clip.gVideoClipStartTime - clip.trimStartTime) * 1000) + sourceTime);
		}
	}

	/**
	 * 只获取当前播放到的时间位置
	 * 
	 * @return
	 */
	public int getRenderTime() {
        // Truncated to int; gives 0 when there is no preview.
        return mAimaTimelinePreview != null ? (int)mAimaTimelinePreview.getCurrentTime() : 0;
    }

	static int ViewMaxWidth = 0, ViewMaxHeight = 0;
	static int ScreenMaxWidth = 0, ScreenMaxHeight = 0;

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (this) {
		}
	}

	/*
	 * 清除视频播放缓冲区数据
	 */
	public void clearVideoPlayBuffer() {
		int count = pool.getActivePinCount();
		for (int i = 0; i < count; i++) {
			MediaPin pin = pool.getPinAt(i);
			if (pin == null)
				continue;
			if (pin.getMediaType() == MediaType.Video
					|| pin.getMediaType() == MediaType.Sticker) {
				pin.getRenderer().clearScreen();
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "clear buffer!!!!!!!");
			}
		}
	}

	public void setClearVideoPlayState() {
		needClearVideoPlayState = true;
	}

	/**
	 * 设置所有转场只显示的效果索引
	 * 
	 * @param toggleIndex
	 */
	public void setAllTransOnlyShowIndex(int toggleIndex) {
		onlyShowIndex = toggleIndex;
		VideoTrack track = getTheVideoTrack();
        if (track != null) {
            track.applyFxType(ContextUtilKt.appContext, toggleIndex);
        }
	}

	public int getAllTransOnlyShowIndex() {
		return onlyShowIndex;
	}

	public void setPreBeginOutPutState(boolean isBegin) {
		this.preBeginOutPut = isBegin;
	}
	
	public void setMutexInitDataState(boolean isInit){
		this.mutex_init_data = isInit;
	}
	public boolean getMutexInitDataState(){
		return this.mutex_init_data;
	}
	
	/**
	 * ready is set once BeginOutput has started an export.
	 */
	public boolean isBeginOutput() {
		return renderGlobalPara.ready;
	}

	/**
	 * Ignored when there is no timeline host.
	 */
	public void setICameraListener(ICameraListener listener) {
		if (mAimaTimelineCenter != null) {
			mAimaTimelineCenter.setCameraListener(listener);
		}
	}

	/**
	 * The end is forced past the start. Example: (3,3) becomes (3,4) and (5,2) becomes (5,6).
	 */
	public void setInitDataIndex(int startIndex, int endIndex) {
		int end = endIndex <= startIndex ? startIndex + 1 : endIndex;
		this.gInitDataStartIndex = startIndex;
		gInitDataEndIndex = end;
	}

	public void setSeekMoving(boolean isSeekMoving) {
		this.isSeekMoving = isSeekMoving;
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "isSeekMoving---111:" + isSeekMoving);
	}

	public void setSingleEffectRefresh(boolean isSingleEffectRefresh) {
		this.isSingleEffectRefresh = isSingleEffectRefresh;
	}

	/**
	 * Prepares the timeline from whatever database is set at the moment of the call.
	 */
	public void startAudioService() {
		mAimaTimelineCenter.prepare(fxMediaDatabase);
	}

	public void stopAudioService() {
	}

	public void setFxMediaDatabase(MediaDatabase data) {
		this.fxMediaDatabase = data;
	}

	public MediaDatabase getFxMediaDatabase() {
		return fxMediaDatabase;
	}

	/**
	 * Uses the preview position in seconds. An entry is null when a renderer has no pin, and an
	 * exception returns the pins gathered so far.
	 */
	public ArrayList<MediaPin> getVisiblePins() {
		ArrayList<MediaPin> pins = new ArrayList<MediaPin>();
		try {
			Vector visiblePinList = new Vector<FxNode>();
			Vector invisiblePinList = new Vector<FxNode>();

			VideoTrack track = getTheVideoTrack();

			track.partitionTransitions(getRenderTime() / 1000f,
					visiblePinList, invisiblePinList);
			track.partitionCanvasFx(getRenderTime() / 1000f, visiblePinList,
					invisiblePinList);
			int count = visiblePinList.size();

			for (int i = 0; i < count; ++i) {
				FxNode node = (FxNode) visiblePinList.get(i);
				for (int t = 0; t < Effect.maxSlots; t++) {
					TextureRenderer renderer = node.getTrack(t);
					if (renderer != null) {
						pins.add(pool.findPinByBackground(renderer));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pins;
	}

	/**
	 * 直接编辑 更新数据
	 */
	public void resetMediaList(boolean freshUI, int themeId, boolean isInit,boolean isPlay) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(),
				"MainActivity", "resetMediaList refresh:" + freshUI
						+ " mutex_init_data:" + mutex_init_data+" isThread:"+isInit);

		if (!mutex_init_data) {
			if (freshUI) {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "", "INITDATA--DO");
                initDataMTProtector.enter();
				if (isCameraType) {
					initData(9, isInit);
				} else {
					initData(themeId, isInit);
				}
				initDataMTProtector.exit();
                if (isPlay) {
                    this.freshUI = false;
                } else {
                    this.freshUI = true;
                }
			} else {
				mutex_init_data = false;
			}
		}
	}

    /**
     * Full or partial rebuild of the track from a copy of the database. It takes the mutex,
     * removes the node groups tied to refreshType, re-adds those groups with the init* builders,
     * sorts the nodes and reports completion. The method then either starts a clip reload thread
     * or marks the data ready.
     */
    private void initData(int refreshType, boolean isUse) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initData begin~");
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initData(int type, boolean isThread) | type=" + refreshType + " isThread:" + isUse);
        if (isReleased()) {
            return;
        }
        if (mutex_init_data) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.initData return-1");
            return;
        }
        mutex_init_data = true;
        MediaDatabase data;
        if (fxMediaDatabase != null) {
            // From here on the builders read the object returned by deepCopy; a null result ends
            // the call with the mutex cleared.
            data = fxMediaDatabase.deepCopy();
            if (data == null) {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.initData return-3");
                mutex_init_data = false;
                return;
            }
        } else {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.initData return-2");
            mutex_init_data = false;
            return;
        }

        VideoTrack track = getTheVideoTrack();
        if (track == null || render == null) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.initData return-4");
            mutex_init_data = false;
            return;
        }

        // Re-bound in case another component took the renderer's listener.
        render.setListener(this);

        // Removes the nodes that belong to each refresh type, by register id, from both the
        // overlay and canvas lists. Types 0, 8, 10 and default also rebuild the timeline and
        // release all pins. Type 18 clears the track and registry but keeps the pool and the
        // timeline layout. Types 5 and 20 remove nothing.
        switch (refreshType) {
            case 0:
                fxNodeManager.clear();
                track.clear();
                mAimaTimelineCenter.getTracks().recycleEntries(50);
                mAimaTimelineCenter.getTracks().recycleEntries(4);
                mAimaTimelineCenter.rebuildTimeline();
                pool.release();
                break;
            case 1:
                track.removeOverlayFxById(4);
                track.removeCanvasFxById(4);
                mAimaTimelineCenter.getTracks().recycleEntries(4);
                break;
            case 4:
                track.removeOverlayFxById(5);
                track.removeCanvasFxById(5);
                break;
            case 5:
            case 20:
                break;
            case 6:
                track.removeOverlayFxById(6);
                track.removeCanvasFxById(6);
                break;
            case 7:
                track.removeOverlayFxById(7);
                track.removeCanvasFxById(7);
                break;
            case 8:
            case 10:
                track.removeOverlayFxById(4);
                track.removeCanvasFxById(4);
                track.removeOverlayFxById(50);
                track.removeCanvasFxById(50);
                track.removeOverlayFxById(55);
                track.removeCanvasFxById(55);
                track.removeOverlayFxById(5);
                track.removeCanvasFxById(5);
                track.removeOverlayFxById(48);
                track.removeCanvasFxById(48);
                track.removeOverlayFxById(6);
                track.removeCanvasFxById(6);
                track.removeOverlayFxById(46);
                track.removeCanvasFxById(46);
                track.removeOverlayFxById(7);
                track.removeCanvasFxById(7);
                track.removeOverlayFxById(8);
                track.removeCanvasFxById(8);
                track.removeOverlayFxById(49);
                track.removeCanvasFxById(49);
                track.removeOverlayFxById(53);
                track.removeCanvasFxById(53);
                track.clearTransitions();
                mAimaTimelineCenter.getTracks().recycleEntries(50);
                mAimaTimelineCenter.getTracks().recycleEntries(4);
                mAimaTimelineCenter.rebuildTimeline();
                pool.release();
                break;
            case 11:
                track.removeOverlayFxById(55);
                track.removeCanvasFxById(55);
                break;
            case 12:
                track.removeOverlayFxById(47);
                track.removeCanvasFxById(47);
                break;
            case 13:
                track.removeOverlayFxById(48);
                track.removeCanvasFxById(48);
                break;
            case 14:
                track.removeOverlayFxById(50);
                track.removeCanvasFxById(50);
                mAimaTimelineCenter.getTracks().recycleEntries(50);
                break;
            case 15:
                track.removeOverlayFxById(51);
                track.removeCanvasFxById(51);
                break;
            case 16:
                track.removeOverlayFxById(52);
                track.removeCanvasFxById(52);
                break;
            case 17:
                track.removeOverlayFxById(49);
                track.removeCanvasFxById(49);
                break;
            case 18:
                // Like case 0 but without rebuildTimeline or pool.release, so existing pins can be
                // reused.
                fxNodeManager.clear();
                track.clear();
                mAimaTimelineCenter.getTracks().recycleEntries(50);
                mAimaTimelineCenter.getTracks().recycleEntries(4);
                break;
            case 19:
                track.removeOverlayFxById(53);
                track.removeCanvasFxById(53);
                // Video stickers own pins, so those pins are removed together with their nodes.
                pool.removeStickerPins();
                break;
            // Any other type, including 9 for camera recording, behaves as a full track rebuild
            // and also clears the node registry.
            default:
                fxNodeManager.clear();
                track.clear();
                mAimaTimelineCenter.getTracks().recycleEntries(50);
                mAimaTimelineCenter.getTracks().recycleEntries(4);
                mAimaTimelineCenter.rebuildTimeline();
                pool.release();
                break;
        }

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "MYVEIW", "WEATHERCANVAS");
		// Each block below re-adds a group that the switch removed for the same type; the ids
		// given to initSticker are the same register ids. Example: type 13 removes id 48 above and
		// adds the gif stickers back here.
		if(refreshType==0 || 9 == refreshType || 15 == refreshType || 10 == refreshType||18==refreshType){
			initSticker(track, data, 51);
		}
		if(5 == refreshType || 12 == refreshType||refreshType==0 || 10 == refreshType||18==refreshType){
			initVolume(track, data,  refreshType);
		}
		if(refreshType==0 || 9 == refreshType || 12 == refreshType||18==refreshType){
			// U3D effects use register id 47, which type 12 removed above.
			initFxU3D(track, data, 47);
		}
		if(refreshType==0 || 9 == refreshType || 10 == refreshType||18==refreshType){
			initThemeU3D(track, data);
		}
		if(refreshType==0 || 9 == refreshType || 7 == refreshType || 8 == refreshType||18==refreshType||10 == refreshType){
			initSticker(track, data, 7);
		}
		if(refreshType==0 || 9 == refreshType || 2 == refreshType || 8 == refreshType||10 == refreshType||18==refreshType){
			// Types that clear transitions (0, 8, 10, 18, default) or ask for them (2, 9) rebuild
			// the clips and transitions.
			initEffects(track, data, refreshType);
		}
		if(refreshType==0 || 16 == refreshType || 9 == refreshType || 2 == refreshType || 8 == refreshType||10 == refreshType||18==refreshType){
			// Adjustments are written onto the transition nodes, so this follows initEffects for
			// every type except 16, where it updates the existing nodes.
			initAdjustFilterEffects(track, data);
			initVideoEnhanceEffects(track);
		}
		// Global filters are keyed by register id 57 rather than by refreshType. Type 20 reaches
		// only this group and removes nothing in the switch above, so only new filters are added.
		if(refreshType==0 || 16 == refreshType || 9 == refreshType || 2 == refreshType || 8 == refreshType||20 == refreshType||10 == refreshType){//adjust global filters
			initGlobalFilters(track, 57);
		}

		if(refreshType==0 || 9 == refreshType || 4 == refreshType||10 == refreshType||18==refreshType){
			initSticker(track, data, 5);
		}
		if(refreshType==0 || 9 == refreshType || 13 == refreshType||10 == refreshType||18==refreshType){
			initSticker(track, data, 48);
		}
		if(refreshType==0 || 9 == refreshType || 6 == refreshType||10 == refreshType||18==refreshType){
			initSticker(track, data, 6);
		}
        // Video stickers are rebuilt for type 8 as well, but not for 18.
        if (refreshType == 0 || 9 == refreshType || 19 == refreshType || 10 == refreshType || 8 == refreshType) {
            initSticker(track, data, 53);
        }
        if (refreshType == 0 || 9 == refreshType || 11 == refreshType||10 == refreshType||18==refreshType) {
            initSubtitleStyleText(track, data, 55);
        }
		if (refreshType == 0 || 9 == refreshType || 1 == refreshType||10 == refreshType||18==refreshType) {
			initText(track, data);
		}
		if (refreshType == 0 || 9 == refreshType || 14 == refreshType||10 == refreshType||18==refreshType) {
			initDynalText(track, data);
		}
		if (refreshType == 0 || 17 == refreshType|| 10 == refreshType) {
			initMosaicWaterMark(track, data);
		}

		// Runs after every builder so the track draws nodes in their order values regardless of
		// insertion order.
		track.sortNodes();
		// Message 54 carries the refresh type and is sent only when the caller asked for it; the
		// reload thread passes false.
		if (isUse && handler != null) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initData() handle FX_STATE_PLAY_REFRESH_REST_THREAD_COMPLETE isThread");
            Message msg = new Message();
			msg.what = 54;
			msg.obj = refreshType;
			handler.sendMessage(msg);
		}
		// Suppressed while a reload is pending, so listeners hear about completion only after the
		// full pass.
		if (iMediaListener != null && !needReloadClips) {
			if (isSingleEffectRefresh) {
				iMediaListener
						.onEffectRefreshComplete(EffectOperateType.Add);
			} else {
				iMediaListener.onAllRefreshComplete();
			}
		}

        // Duration comes from fxMediaDatabase itself, not from the copy.
        resetTimelineDuration(fxMediaDatabase);
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,
				"FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED needReloadClips:"
                        + needReloadClips + " gInitDataStartIndex:" + gInitDataStartIndex
                        + " gInitDataEndIndex:" + gInitDataEndIndex);
		// Clips are loaded in batches. When initEffects saw a batch window
		// (gInitDataStartIndex/gInitDataEndIndex) smaller than the effect list, needReloadClips is
		// set. The window is reset to -1 and the mutex stays set until the reload thread clears it
		// right before its initData, so that pass runs over the whole list and is not refused.
		if (needReloadClips && gInitDataStartIndex != -1
				&& gInitDataEndIndex != -1) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED MyView.initData need reload clips~ isThread:" + isUse);
			needReloadClips = false;
			gInitDataStartIndex = -1;
			gInitDataEndIndex = -1;
			reloadClips();
			return;
		} else {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.initData reload clips finished~ isThread:" + isUse);
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,
					"FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED is send handler:"
							+ handler);
			// Completion path: release the mutex, let the timeline know data is ready, drop
			// recycled pins and, for the export constructor, start exporting.
			mutex_init_data = false;
            mAimaTimelineCenter.notifyDataReady();
			pool.clearRecycledPins();
            if (preBeginOutPut) {
                startOutput();
            }
        }
        // This is reached only after the completion branch, which has already cleared the mutex.
        mutex_init_data = false;

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initData end~");
	}

	/**
	 * Works on fxMediaDatabase directly, without a copy. The slideshow editor updates the filters
	 * of the existing transition nodes in order. Other editors clear the transitions and rebuild
	 * them through initEffects with the given refresh type.
	 */
	public void refreshFilterData(int refreshType) {
        if (isReleased()) {
            return;
        }
        if (mutex_init_data) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.initData return-1");
            return;
        }
        mutex_init_data = true;
        MediaDatabase data = fxMediaDatabase;
        if (data == null) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.initData return-3");
            mutex_init_data = false;
            return;
        }

		VideoTrack track = getTheVideoTrack();
        if (track == null || render == null) {
            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MyView.initData return-4");
            mutex_init_data = false;
            return;
        }
		render.setListener(this);
		if (EnVideoEditor.INSTANCE.getIsSlideShowEditor()) {
            initFilterEffects(track, data);
		} else {
			track.clearTransitions();
            initEffects(track, data, refreshType);
		}
		track.sortNodes();
        if (iMediaListener != null) {
            iMediaListener.onEffectRefreshComplete(EffectOperateType.Add);
        }
        resetTimelineDuration(data);
        mutex_init_data = false;
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initData end~");
	}

	// 重新加载未加载的剪辑
	void reloadClips() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,
						"FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED MyView.reloadClips reloadType:"
								+ reloadType);
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,
						"FX_STATE_BACKGROUND_EXPORT_INIT_FINISHED Init TestClass MyView.reloadClips reloadType:"
								+ reloadType);
				initDataMTProtector.enter();
				gInitDataStartIndex = -1;
				gInitDataEndIndex = -1;
				mutex_init_data = false;
				initData(reloadType, false);
				setAllTransOnlyShowIndex(onlyShowIndex);
                initDataMTProtector.exit();
            }
        });
        t.start();
    }

    /**
     * Sets the timeline duration from getMediaTotalTime of the given database.
     */
    public void resetTimelineDuration(MediaDatabase mdata) {
        mAimaTimelineCenter.setDuration(mdata.getMediaTotalTime());
    }

    /**
     * Builds canvas nodes only for text entries with dynamic settings. Each gets a frame texture
     * from the timeline tracks for its time range and a node reused by register id 50. Every
     * attribute is written as a string property; drag points are joined as start_end_x_y followed
     * by a comma, e.g. (0,1000,120,340) becomes "0_1000_120_340,".
     */
    private void initDynalText(VideoTrack track, MediaDatabase data) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initDynalText begin~ ");
		Effect dynaTextFx = null;
		FxNode node = null;

		ArrayList<FxTextEntity> text = data.getTextList();
		if (text != null) {
            for (FxTextEntity entity : text) {
                if (isReleased()) {
                    break;
                }
                if (entity.fxDynalTextEntity != null) {
                    dynaTextFx = mAimaTimelineCenter.getTracks().getFrameTexture(entity.startTime, entity.endTime);
                    node = fxNodeManager.get(50, entity.id);
                    if (node == null) {
                        node = new FxNode(dynaTextFx, entity.startTime, entity.endTime);
                    } else {
                        node.setStartTime(entity.startTime);
                        node.setOffset(entity.endTime);
                    }

                    if (dynaTextFx instanceof DynamicSubtitleFx) {
                        ((DynamicSubtitleFx) dynaTextFx).setTypeface(EnVideoEditor.fontTypeFaceMap.get(entity.textFontType));
                    }
                    dynaTextFx.setView(this);

                    node.addProperty(dynaTextFx, -1, "isFadeShow", "" + 0);
                    node.addProperty(dynaTextFx, -1, "title", entity.content);

                    node.addProperty(dynaTextFx, -1, "rotation", "" + entity.textRotation);

                    node.addProperty(dynaTextFx, -1, "textSize", "" + entity.textSize);
                    node.addProperty(dynaTextFx, -1, "color", "" + entity.textColor);
					node.addProperty(dynaTextFx, -1, "textPosX", "" + entity.textPosX);
					node.addProperty(dynaTextFx, -1, "textPosY", "" + entity.textPosY);
					node.addProperty(dynaTextFx, -1, "textFontType", "" + entity.textFontType);
					node.addProperty(dynaTextFx, -1, "textFontSize", "" + entity.textFontSize);
					node.addProperty(dynaTextFx, -1, "scale", "" + entity.scale);
					node.addProperty(dynaTextFx, -1, "textStartTime", "" + entity.startTime);
					node.addProperty(dynaTextFx, -1, "isBold", "" + entity.isBold);
					node.addProperty(dynaTextFx, -1, "isShadow", "" + entity.isShadow);
					node.addProperty(dynaTextFx, -1, "isSkew", "" + entity.isSkew);
					node.addProperty(dynaTextFx, -1, "textAlpha", "" + entity.textAlpha);
					node.addProperty(dynaTextFx, -1, "textAlign", "" + entity.textAlign);
					node.addProperty(dynaTextFx, -1, "mirrorType", "" + entity.mirrorType);

					node.addProperty(dynaTextFx, -1, "move_direction", "" + entity.fxDynalTextEntity.move_direction);
					node.addProperty(dynaTextFx, -1, "move_speed", "" + entity.fxDynalTextEntity.move_speed);
					node.addProperty(dynaTextFx, -1, "text_width", "" + entity.fxDynalTextEntity.text_width);
					node.addProperty(dynaTextFx, -1, "text_height", "" + entity.fxDynalTextEntity.text_height);
					node.addProperty(dynaTextFx, -1, "is_loop", "" + entity.fxDynalTextEntity.is_loop);
					node.addProperty(dynaTextFx, -1, "outline_width", "" + entity.outline_width);
					node.addProperty(dynaTextFx, -1, "outline_color", "" + entity.outline_color);

					node.addProperty(dynaTextFx, -1, "startColor", "" + entity.startColor);
					node.addProperty(dynaTextFx, -1, "endColor", "" + entity.endColor);
					node.addProperty(dynaTextFx, -1, "direction", "" + entity.direction);

					node.addProperty(dynaTextFx, -1, "outline_startColor", "" + entity.outline_startcolor);
					node.addProperty(dynaTextFx, -1, "outline_endColor", "" + entity.outline_endcolor);
					node.addProperty(dynaTextFx, -1, "outline_direction", "" + entity.outline_direction);

					if (entity.moveDragList.size() > 0) {
						StringBuffer buf = new StringBuffer();
						for (FxMoveDragEntity moveObj : entity.moveDragList) {
							if (moveObj == null)
								continue;
							buf.append(moveObj.startTime);
							buf.append("_");
							buf.append(moveObj.endTime);
							buf.append("_");
							buf.append(moveObj.posX);
							buf.append("_");
							buf.append(moveObj.posY);
							buf.append(",");
						}
						node.addProperty(dynaTextFx, -1, "textMoveStr",	buf.toString());
					} else {
						node.addProperty(dynaTextFx, -1, "textMoveStr", "");
					}

					node.addProperty(dynaTextFx, -1, "end", null);

                    node.setType(EnFxManager.getFxOrderFromId(50));
                    if (fxNodeManager.get(50, entity.id) == null) {
                        fxNodeManager.register(50, entity.id, node);
                        track.addCanvasFx(node);
                    }
                }
            }
        }
        // Called after the loop, once all dynamic texts have taken their textures.
        mAimaTimelineCenter.getTracks().releasePooled(50);
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initText end~ ");
		
	}

	/**
	 * 直接编辑中初始化滤镜
	 * 
	 * @param track
	 */
	private void initFilterEffects(VideoTrack track, MediaDatabase data) {
		int count = 0;
		ArrayList<FxEffectEntity> fxEntity = data.getEffectList();
		if (fxEntity == null) {
			return;
		}
		for (FxEffectEntity entity : fxEntity) {
			TextureRenderer s0 = null, s1 = null;
			MediaPin pin1 = null, pin2 = null;
			if (entity.clipEntity0 != null) {
				pin1 = pool.obtainPin(entity.clipEntity0);
				pin1.attachTimeline(mAimaTimelineCenter);
				pin1.needsRedraw = false;
				pin1.setSpeed(pin1.clip.videoVolume/100f);
				s0 = pin1.getRenderer();

			}
			if (entity.clipEntity1 != null) {
				pin2 = pool.obtainPin(entity.clipEntity1);
				pin2.attachTimeline(mAimaTimelineCenter);
				pin1.setOverlayClip(entity.clipEntity1);
				s1 = pin2.getRenderer();
			}
            FxNode node = track.getTransitionAt(count++);
			if (pin1 != null) {
				node.setTrack(0, s0);

				if (entity.clipEntity0.hasFiterEffect) {
					if (entity.clipEntity0.fiterEffectID != -1) {
						Effect fx = EnFxManager.getFxFromId(entity.clipEntity0.fiterEffectID);
						if (fx == null || fx instanceof ScaleTranslateFilter) {
							if (FileUtil.isExistFile(entity.clipEntity0.filterEffectPath)) {
								// The LUT level depends on the GL view aspect from EnFxManager, so
								// setGlViewWH has to have run first.
								int level = RenderUtils.pickLevel(1.0f * EnFxManager.glViewWidth / EnFxManager.glViewHeight);
								LutFilter lutFilter = LutFilter.create(entity.clipEntity0.filterEffectPath, level);
								if (lutFilter != null) {
									lutFilter.setClip(entity.clipEntity0);
									lutFilter.load();
									node.setEffectAt(0, lutFilter);
								}
							}
						} else {
							node.setEffectAt(0, fx);
						}
					} else {
						if(FileUtil.isExistFile(entity.clipEntity0.filterEffectPath)){
							int level = RenderUtils.pickLevel(1.0f * EnFxManager.glViewWidth / EnFxManager.glViewHeight);
							LutFilter lutFilter = LutFilter.create(entity.clipEntity0.filterEffectPath,level);
							if (lutFilter != null) {
								lutFilter.setClip(entity.clipEntity0);
								lutFilter.load();
								node.setEffectAt(0, lutFilter);
							}
						}
					}
				} else {
					// A clip without a filter has its slot 0 effects cleared, so an old filter
					// does not remain on the reused node.
					node.clearEffects(0);
				}
			}

			if (pin2 != null) {
				node.setTrack(1, s1);
				if (entity.clipEntity1.hasFiterEffect) {
					if (entity.clipEntity1.fiterEffectID != -1) {
						Effect fx = EnFxManager.getFxFromId(entity.clipEntity1.fiterEffectID);
						node.setEffectAt(1, fx);
					} else {
						if(FileUtil.isExistFile(entity.clipEntity1.filterEffectPath)){
							int level = RenderUtils.pickLevel(1.0f * EnFxManager.glViewWidth / EnFxManager.glViewHeight);
							LutFilter lutFilter = LutFilter.create(entity.clipEntity1.filterEffectPath,level);
							if (lutFilter != null) {
								lutFilter.setClip(entity.clipEntity1);
								lutFilter.load();
								node.setEffectAt(1, lutFilter);
							}
						}
					}
				} else {
					node.clearEffects(1);
				}
			}
		}
	}

	/**
	 * Writes eight colour adjustment values onto the shared effect 52 for each transition: clip 0
	 * under index -1 and clip 1 under index 100. moveEffectToEnd is called for slot 0 and, when an
	 * overlay clip exists, slot 1. The loop stops at the first exception or when it runs past the
	 * track's transition count.
	 */
	public void initAdjustFilterEffects(VideoTrack track, MediaDatabase data) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initAdjustFilterEffects begin~ ");
		Effect fx = null;

		ArrayList<FxEffectEntity> fxEntity = data.getEffectList();
		if (fxEntity == null) {
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initAdjustFilterEffects end~ ");
			return;
		}
		int size = fxEntity.size();
		fx = EnFxManager.getFxFromId(52);
		if (fx == null)
			return;
		for (int i = 0; i < size; i++) {
			if (isReleased())
				break;
			try {
				FxEffectEntity entity = fxEntity.get(i);
				if (i >= track.getTransitionSize()) {
					break;
				}
				FxNode node = track.getTransitionAt(i);
				if (node != null) {
					if (entity.clipEntity0 != null) {
						node.addProperty(fx, -1,
								"luminanceAdjustVal",
								"" + entity.clipEntity0.luminanceAdjustVal);
						node.addProperty(fx, -1,
								"contrastAdjustVal",
								"" + entity.clipEntity0.contrastAdjustVal);
						node.addProperty(fx, -1,
								"saturationAdjustVal",
								"" + entity.clipEntity0.saturationAdjustVal);
						node.addProperty(fx, -1,
								"sharpnessAdjustVal",
								"" + entity.clipEntity0.sharpnessAdjustVal);
						node.addProperty(fx, -1,
								"temperatureAdjustVal",
								"" + entity.clipEntity0.temperatureAdjustVal);
						node.addProperty(fx, -1, "hueAdjustVal",
								"" + entity.clipEntity0.hueAdjustVal);
						node.addProperty(fx, -1,
								"shadowHighlightAdjustVal",
								""
										+ entity.clipEntity0.shadowHighlightAdjustVal);
						node.addProperty(fx, -1, "vignetteAdjustVal",
								"" + entity.clipEntity0.vignetteAdjustVal);
						node.setType(EnFxManager
								.getFxOrderFromId(52));
						node.moveEffectToEnd(0, fx);
						if (entity.clipEntity1 != null) {
							node.addProperty(
									fx,
									100,
									"luminanceAdjustVal",
									""
											+ entity.clipEntity1.luminanceAdjustVal);
							node.addProperty(fx, 100,
									"contrastAdjustVal",
									"" + entity.clipEntity1.contrastAdjustVal);
							node.addProperty(
									fx,
									100,
									"saturationAdjustVal",
									""
											+ entity.clipEntity1.saturationAdjustVal);
							node.addProperty(
									fx,
									100,
									"sharpnessAdjustVal",
									""
											+ entity.clipEntity1.sharpnessAdjustVal);
							node.addProperty(
									fx,
									100,
									"temperatureAdjustVal",
									""
											+ entity.clipEntity1.temperatureAdjustVal);
							node.addProperty(fx, 100,
									"hueAdjustVal",
									"" + entity.clipEntity1.hueAdjustVal);
							node.addProperty(
									fx,
									100,
									"shadowHighlightAdjustVal",
									""
											+ entity.clipEntity1.shadowHighlightAdjustVal);
							node.addProperty(fx, 100,
									"vignetteAdjustVal",
									""
											+ entity.clipEntity1.vignetteAdjustVal);
							node.setType(EnFxManager
									.getFxOrderFromId(52));
							node.moveEffectToEnd(1, fx);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initAdjustFilterEffects end~ ");
	}

	/**
	 * Applies effect 90 to the videoTrack field at proportion 0.5 and enables it.
	 */
	private void initVideoEnhanceEffects(VideoTrack track){
		Effect enhancedFx = null;
		enhancedFx = EnFxManager.getFxFromId(90);
		videoTrack.setFilter(enhancedFx);
		videoTrack.setFilterEnabled(true);
		videoTrack.setFilterProportion(0.5f);
	}

	/**
	 * When the theme id changes, or a theme is removed, the cached head, tail and pip text effects
	 * are released and dropped. Example: current id 3 and project theme 5 trigger this; no theme
	 * while the current id is 0 does not. Theme entries are then placed by type: 1 spans the body,
	 * 3 the head, 4 the tail, 6 is a picture-in-picture section, and any other type is only
	 * loaded.
	 */
	private void initThemeU3D(VideoTrack track, MediaDatabase data) {
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initThemeU3D begin~ ");
		FxThemeU3DEntity fxU3DEntity = data.getFxThemeU3DEntity();
		boolean isHasFxU3D = false;
		if (fxU3DEntity != null && fxU3DEntity.u3dThemeEffectArr.size() > 0) {
			isHasFxU3D = true;
		}
		if ((!isHasFxU3D && curFxThemeId != 0)
				|| (isHasFxU3D && curFxThemeId != fxU3DEntity.fxThemeId)) {
			EnFxManager.clearThemeFromU3dPath();
			if (startTextPic != null) {
				startTextPic.releaseBitmap(false);
				startTextPic = null;
			}
			if (endTextPic != null) {
				endTextPic.releaseBitmap(false);
				endTextPic.releaseBitmap(true);
				endTextPic = null;
			}
			if (pipTextPicList != null && pipTextPicList.size() > 0) {
				for (TextEffect pipTextPic : pipTextPicList) {
					pipTextPic.releaseBitmap(false);
				}
				pipTextPicList = null;
			}
		}
		if (isHasFxU3D) {
			curFxThemeId = fxU3DEntity.fxThemeId;

            float totalDurationMs = data.getMediaTotalTime();

            // curFxThemeId has already been updated, so an empty clip list still records the theme
            // id.
            if (data.getClipList().isEmpty()) {
                return;
            }

            MediaClip clipBegin = data.getClipList().get(0);
            // Appended head and tail clips lengthen the timeline. Body effects are shifted by the
            // head length and clipped before the tail.
            float front_mediaDur = clipBegin.isAppendClip ? clipBegin.fxDuration : 0;
            MediaClip clipEnd = data.getClipList().get(data.getClipList().size() - 1);
            float end_mediaDur = clipEnd.isAppendClip ? clipEnd.fxDuration : 0;
            for (FxThemeU3DEffectEntity effectEntity : fxU3DEntity.u3dThemeEffectArr) {
                if (isReleased()) {
					break;
				}

                switch (effectEntity.type) {
                    case 1:
                    case 3:
                    case 4:
                        if (FileUtil.isExistFile(effectEntity.u3dEffectPath)) {
                            float startTime;
                            float endTime;
                            if (effectEntity.type == 1) {
                                // Example: total 30000, head 2000, tail 3000, entry 1000 to 29000
                                // gives 3000 to 27000.
                                startTime = effectEntity.gVideoStartTime + front_mediaDur;
								endTime = effectEntity.gVideoEndTime;
                                if (endTime > totalDurationMs - end_mediaDur) {
                                    endTime = totalDurationMs - end_mediaDur;
                                }
                            } else if (effectEntity.type == 3) {
                                // Head effects are skipped when the theme disables the start, or
                                // when the entry needs an appended head clip that is not there;
                                // video heads are skipped too.
                                if (!fxU3DEntity.clipStartFlag || (front_mediaDur == 0 && effectEntity.isAppendClip)) {
                                    continue;
                                }
                                endTime = effectEntity.duration;
                                if (effectEntity.isVideo) {
                                    continue;
                                }
                                startTime = 0;
                            } else if (effectEntity.type == 4) {
                                if (!fxU3DEntity.clipEndFlag || (end_mediaDur == 0 && effectEntity.isAppendClip)) {
                                    continue;
                                }
                                // The tail covers the last duration units of the timeline, e.g.
                                // total 30000 and duration 4000 give 26000 to 30000.
                                startTime = totalDurationMs - effectEntity.duration;
                                if (effectEntity.isVideo) {
                                    continue;
                                }
                                endTime = totalDurationMs;
                            } else {
                                startTime = 0;
                                endTime = 0;
                            }

                            ThemeBaseSection fx = EnFxManager.getThemeFromU3dPath(effectEntity.u3dEffectPath);
                            if (effectEntity.type == 1 && fx != null) {
								// This sets params only when the scene was loaded.
								fx.params = effectEntity.playControl;
                            }
                            if (fx != null) {
                                fx.setSize(glViewWidth, glViewHeight);
                                FxNode node = new FxNode(fx, startTime, endTime);
                                // The head text effect is created or updated from the entry and
                                // marked for upload; BeginRender puts its bitmap into slot 0.
                                if (effectEntity.type == 3 && effectEntity.textWhRatio > 0) {
                                    startTextPic = TextEffect.updateFromEntity(startTextPic, effectEntity, node);
                                    startTextPic.needsReload = true;
									if(fx instanceof ThemeFxSection) {
                                        ((ThemeFxSection)fx).setText(effectEntity.textTitle);
									}
								} else if (effectEntity.type == 4) {
                                    if (effectEntity.textWhRatio > 0 || effectEntity.isWater) {
                                        endTextPic = TextEffect.updateFromEntity(endTextPic, effectEntity, node);
                                        if (effectEntity.isWater) {
                                            BitmapHelper bitmapHelper = null;
                                            if (EditorConfig.waterThemeEnabled) {
                                                // The locale tag zh-CN selects one watermark
                                                // drawable and other locales the other. With the
                                                // watermark disabled a transparent bitmap is used
                                                // instead. The helper is released right after
                                                // setBitmap.
                                                if (DeviceUtil2.getLocaleTag().equals("zh-CN")) {
                                                    bitmapHelper = new BitmapHelper(BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.water_theme_3d_cn));
                                                } else {
                                                    bitmapHelper = new BitmapHelper(BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.water_theme_3d));
                                                }
                                            } else {
                                                bitmapHelper = new BitmapHelper(BitmapFactory.decodeResource(ContextUtilKt.appContext.getResources(), R.drawable.bg_transparent));
                                            }
                                            endTextPic.setBitmap(bitmapHelper, true);
                                            bitmapHelper.release();
                                        }
                                        endTextPic.needsReload = true;
										if(fx instanceof ThemeFxSection) {
                                            ((ThemeFxSection)fx).setText(effectEntity.textTitle);
										}
									}
								}
								node.setType(EnFxManager.getFxOrderFromId(46));
								track.addCanvasFx(node);
							}
						}
						break;
					case 6: {// 画中画主题
						if (FileUtil.isExistFile(effectEntity.u3dEffectPath)) {
							ThemeBaseSection fx = EnFxManager
									.getThemeFromU3dPath(effectEntity.u3dEffectPath);
							if (fx != null) {
								float startTime = effectEntity.gVideoStartTime
										+ front_mediaDur;
								float endTime = effectEntity.gVideoEndTime;
								if (endTime > totalDurationMs - end_mediaDur) {
									endTime = totalDurationMs - end_mediaDur;
								}
								fx.setSize(glViewWidth, glViewHeight);
								FxNode node = new FxNode(fx, startTime, endTime);

                                // Text effects are reused by position in pipTextPicList, and new
                                // ones are appended only when the list is shorter.
                                ArrayList<FxThemeU3DEffectTextEntity> textList = effectEntity.effectTextList;
								if (textList != null && textList.size() > 0) {
									if(pipTextPicList==null) {
										pipTextPicList = new ArrayList<TextEffect>();
									}
									int index = -1;
									for (FxThemeU3DEffectTextEntity textEntity : effectEntity.effectTextList) {
										if (isReleased()) {
											break;
										}
										index++;
										TextEffect pipTextPic = null;
										if(pipTextPicList.size() >= index+1) {
											pipTextPic = pipTextPicList.get(index);
										}
										boolean needAdd = false;
										if(pipTextPic == null) {
											needAdd = true;
											pipTextPic = new TextEffect();
										}
										TextEffect.applyTextEntity(ContextUtilKt.appContext, pipTextPic, fxU3DEntity.u3dThemePath, textEntity, node);
										pipTextPic.needsReload = true;
										if(needAdd) {
											pipTextPicList.add(pipTextPic);
										}
									}
								}
								track.addOverlay(node, EnFxManager.getFxOrderFromId(46));
							}
						}
						break;
					}

                    default:
                        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "NewEngineLoad", "Load new scene");
                        EnFxManager.getThemeFromU3dPath(effectEntity.u3dEffectPath);
                        break;
                }
            }
        } else {
            curFxThemeId = 0;
        }

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initThemeU3D end~ ");
    }

	/**
	 * Builds transition and canvas nodes for the effect entries inside the batch window, or for
	 * the whole list when preparing an export or when no window is set. Type 9 wraps camera clips.
	 * Otherwise each entry gets clip pins, a transition effect from a theme, a PinP theme or the
	 * registry, and per-slot filters. If any entry in the window is a collage clip, a single
	 * collage node is built instead.
	 */
	private void initEffects(VideoTrack track, MediaDatabase data, int refreshType) {
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initEffects begin~ type:" + refreshType);
        FxThemeU3DEntity themeEntity = data.getFxThemeU3DEntity();
		ArrayList<FxEffectEntity> fxEntity = data.getEffectList();
		if (fxEntity == null) {
			Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initEffects end~ ");
			return;
		}
		int size = fxEntity.size();

        int startIndex = 0;
        int endIndex = size;
        // An export pass ignores the window so that every clip is loaded at once.
        if (!preBeginOutPut) {
            if (gInitDataStartIndex != -1 && gInitDataEndIndex != -1) {
                startIndex = gInitDataStartIndex;
                endIndex = gInitDataEndIndex;
            }
        }

        ArrayList<FxEffectEntity> effectList = null;
        // This scan includes index endIndex, while the build loop below stops before it.
        for (int i = startIndex; i <= endIndex; i++) {
            if (i >= size || isReleased()) {
                break;
            }
            FxEffectEntity entity = fxEntity.get(i);
            if (!preBeginOutPut) {
                // A reload is flagged when the window is set and either the first clip has no pin
                // yet or the list extends past the window. Example: ten entries with window (0,1)
                // give size 10 > 1, so the rest load later in reloadClips.
                if ((i == startIndex
                        && size >= NEED_RELOAD_EFFECT_NUM
                        && pool.findPinForClip(entity.clipEntity0) == null
                        && gInitDataStartIndex != -1 && gInitDataEndIndex != -1)
                        || (size > endIndex && gInitDataStartIndex != -1
                        && gInitDataEndIndex != -1)) {
                    needReloadClips = true;
                    reloadType = 0;
                }
            }
            if (entity.isVideoCollageClip
                    && FileUtil.isExistFile(entity.videoCollageEffectPath)) {
                if (effectList == null) {
                    effectList = new ArrayList<FxEffectEntity>();
                }
                effectList.add(entity);
            }
        }
        if (effectList == null) {
            for (int i = startIndex; i < endIndex; i++) {
                if (isReleased()) {
                    break;
                }
                try {
                    FxEffectEntity entity = fxEntity.get(i);
                    MediaPin pin0 = null, pin2 = null;
                    Effect fx = null;
                    // Camera pass: every entry becomes a transition with the camera clip in slot 0
                    // and its filter; a null effect does not stop the loop here.
                    if (9 == refreshType) {// 相机录像
                        entity.clipEntity0.mediaClipType = MediaType.Camera;
                        pin0 = pool.obtainPin(entity.clipEntity0);
                        fx = EnFxManager.getFxFromId(entity.effectID);

                        FxNode node = new FxNode(fx, entity.startTime, entity.endTime);
                        if (pin0 != null) {
                            pin0.attachTimeline(mAimaTimelineCenter);
                            node.setTrack(0, pin0.getRenderer());
                            if (entity.clipEntity0.hasFiterEffect) {
                                if (entity.clipEntity0.fiterEffectID != -1) {
                                    fx = EnFxManager.getFxFromId(entity.clipEntity0.fiterEffectID);
                                    node.setEffectAt(0, fx);
                                } else if (FileUtil.isExistFile(entity.clipEntity0.filterEffectPath)) {
                                    int level = RenderUtils.pickLevel(1.0f * EnFxManager.glViewWidth / EnFxManager.glViewHeight);
                                    LutFilter lutFilter = LutFilter.create(entity.clipEntity0.filterEffectPath, level);
                                    if (lutFilter != null) {
                                        lutFilter.setClip(entity.clipEntity0);
                                        lutFilter.load();
                                        node.addEffect(0, lutFilter);
                                    }
                                }
                            }
                            track.addTransition(node);
                        }
                    } else {
                        if (entity.clipEntity0 != null) {
                            if ((i == startIndex
                                    && size >= NEED_RELOAD_EFFECT_NUM
                                    && pool.findPinForClip(entity.clipEntity0) == null
                                    && gInitDataStartIndex != -1 && gInitDataEndIndex != -1)
                                    || (size > endIndex
                                    && gInitDataStartIndex != -1 && gInitDataEndIndex != -1)) {
                                needReloadClips = true;
                                reloadType = 0;
                            }
                            pin0 = pool.obtainPin(entity.clipEntity0);
                            pin0.attachTimeline(mAimaTimelineCenter);
                            pin0.needsRedraw = false;
                            // setSpeed receives the clip volume divided by 100, e.g. 80 becomes
                            // 0.8.
                            pin0.setSpeed(pin0.clip.videoVolume/100f);
                        }
                        if (entity.clipEntity1 != null) {
                            pin2 = pool.obtainPin(entity.clipEntity1);
                            pin2.attachTimeline(mAimaTimelineCenter);
                            pin0.setOverlayClip(entity.clipEntity1);
                        }
                        // Theme transitions: for head/tail text each type 4 theme entry sets the
                        // text, so the last one wins. For effectMode 1 the duration is written
                        // into the shared scene's params. When an overlay clip exists and
                        // acceptsTime agrees, a copy is ticked with the span so the shared scene
                        // stays unchanged.
                        if ((1 == entity.effectMode || entity.isNewEngineHeadTailText)) {
                            ThemeBaseSection themeFx;
                            if (entity.isNewEngineHeadTailText) {
                                themeFx = EnFxManager.getThemeFromU3dPath(entity.newEngineHeadEffectPath);
                                for (FxThemeU3DEffectEntity effectEntity : themeEntity.u3dThemeEffectArr) {
                                    if (effectEntity.type == 4 && themeFx != null) {
                                        ((ThemeFxSection) themeFx).setText(effectEntity.textTitle);
                                    }
                                }
                            } else {
                                themeFx = EnFxManager.getThemeFromU3dPath(entity.effectPath);
								if (themeFx != null) {
									themeFx.params.effectDuration = entity.endTime - entity.startTime;
								}
                            }
                            if (entity.clipEntity1 != null && themeFx instanceof ThemeBaseSection
                                    && themeFx.acceptsTime(entity.endTime - entity.startTime)) {
                                themeFx = themeFx.copy();
                                themeFx.onTick(entity.endTime - entity.startTime);
                            }
                            fx = themeFx;
                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "U3D_TEST TRANS_PATH:" + entity.effectPath);
                            if (fx != null) {
                                themeFx.setSize(glViewWidth, glViewHeight);
                            }
                        } else {
                            // Effect id 0 in a themed project uses the clip's PinP theme scene,
                            // with the same copy-and-tick rule when there is an overlay clip.
                            if (entity.effectID == 0) {
                                if (data.getFxThemeU3DEntity() != null) {
                                    if (entity.clipEntity0.u3dEffectEntityPinP != null) {
                                        ThemeBaseSection themeFx = EnFxManager.getThemeFromU3dPath(entity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                                        fx = themeFx;
                                        if (entity.clipEntity1 != null && fx instanceof ThemeBaseSection
                                                && themeFx.acceptsTime(entity.endTime - entity.startTime)) {
                                            themeFx = themeFx.copy();
                                            fx = themeFx;
                                            themeFx.onTick(entity.endTime - entity.startTime);
                                        }
                                        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "U3D_TEST PINP_PATH:" + entity.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);

										if (fx != null) {
											themeFx.setSize(glViewWidth, glViewHeight);
										}
									} else {
										fx = EnFxManager.getFxFromId(entity.effectID);
									}
								} else {
									fx = EnFxManager.getFxFromId(entity.effectID);
								}
							} else {
								fx = EnFxManager.getFxFromId(entity.effectID);
							}
						}

                        // A missing effect ends the whole build loop, not just this entry.
                        if (fx == null)
                            break;

                        FxNode node = new FxNode(fx, entity.startTime, entity.endTime);

                        if (pin0 != null) {
                            node.setTrack(0, pin0.getRenderer());
                            if (entity.clipEntity0.hasFiterEffect) {
                                if (entity.clipEntity0.fiterEffectID != -1) {
                                    fx = EnFxManager.getFxFromId(entity.clipEntity0.fiterEffectID);
									if (fx == null || fx instanceof ScaleTranslateFilter) {
										if (FileUtil.isExistFile(entity.clipEntity0.filterEffectPath)) {
											int level = RenderUtils.pickLevel(1.0f * EnFxManager.glViewWidth / EnFxManager.glViewHeight);
											LutFilter lutFilter = LutFilter.create(entity.clipEntity0.filterEffectPath, level);
											if (lutFilter != null) {
												lutFilter.setClip(entity.clipEntity0);
												lutFilter.load();
												node.addEffect(0, lutFilter);
                                            }
                                        }
                                    } else {
                                        node.setEffectAt(0, fx);
                                    }
                                } else {
									if(FileUtil.isExistFile(entity.clipEntity0.filterEffectPath)){
										int level = RenderUtils.pickLevel(1.0f * EnFxManager.glViewWidth / EnFxManager.glViewHeight);
										LutFilter lutFilter = LutFilter.create(entity.clipEntity0.filterEffectPath,level);
										if (lutFilter != null) {
											lutFilter.setClip(entity.clipEntity0);
											lutFilter.load();
                                            node.addEffect(0, lutFilter);
										}
									}
                                }
                            }
                        }

                        if (pin2 != null) {
                            node.setTrack(1, pin2.getRenderer());
                            if (entity.clipEntity1.hasFiterEffect) {
                                if (entity.clipEntity1.fiterEffectID != -1) {
                                    fx = EnFxManager.getFxFromId(entity.clipEntity1.fiterEffectID);
                                    node.setEffectAt(1, fx);
                                } else {
									if(FileUtil.isExistFile(entity.clipEntity1.filterEffectPath)){
										int level = RenderUtils.pickLevel(1.0f * EnFxManager.glViewWidth / EnFxManager.glViewHeight);
										LutFilter lutFilter = LutFilter.create(entity.clipEntity1.filterEffectPath,level);
										if (lutFilter != null) {
											lutFilter.setClip(entity.clipEntity1);
											lutFilter.load();
											node.addEffect(1, lutFilter);
										}
									}
								}
							}
                        }

                        // Entries with a base clip become transitions; the others become canvas
                        // effects ordered by their effect id.
                        if (pin0 != null) {
                            track.addTransition(node);
                        } else {
                            node.setType(EnFxManager.getFxOrderFromId(entity.effectID));
							track.addCanvasFx(node);
                        }

                        // With a reload pending the pass stops after index 1, since reloadClips
                        // rebuilds the full list afterwards.
                        if (needReloadClips && gInitDataStartIndex != -1
                                && gInitDataEndIndex != -1) {
                            if (i == 1) {
                                break;
                            }
						}

                        if (EnVideoEditor.INSTANCE.getIsSlideShowEditor()) {
                            if (picMovefx == null) {
                                picMovefx = new HighlightMoveZoomFx();
							}
                            // Motion frames are computed for the first six entries of the window
                            // and, when no reload follows, once more at the last entry.
                            if ((i <= startIndex + 5)
                                    || (needReloadClips == false && i == endIndex - 1)) {
                                try {
                                    picMovefx.computeFrames(getTheVideoTrack(), pool, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (PrefsManager.getUsePictureAnimationState()) {
                            if (picMovefx == null) {
                                picMovefx = new SegmentSequenceFilter();
                            }

                            if ((i <= startIndex + 5)
                                    || (needReloadClips == false && i == endIndex - 1)) {
                                try {
                                    picMovefx.computeFrames(getTheVideoTrack(), pool, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
					}
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

        } else {
            // 画中画特效处理
            EditorConfig.trialActive = true;
            boolean hasCollageProperties;
            // The layout properties are read from the first entry of the full effect list, not of
            // the collage entries.
            if (fxEntity.get(0).videoCollageProperties != null && fxEntity.get(0).videoCollageProperties.size() > 0) {
                FxVideoCollageProperty property = null;
                for (FxVideoCollageProperty p : fxEntity.get(0).videoCollageProperties) {
                    if (p == null) {
						continue;
                    } else if (p.renderWidth > 0 && p.renderHeight > 0) {
                        property = p;
                        break;
                    } else {
                        p.renderWidth = EnFxManager.glViewWidth;
                        p.renderHeight = EnFxManager.glViewHeight;
                        property = p;
                    }
                }
                if (property == null) {
                    videoCollage = new CollageRenderer(EnFxManager.glViewWidth, EnFxManager.glViewHeight, null);
                } else {
                    videoCollage = new CollageRenderer(property.renderWidth, property.renderHeight, fxEntity.get(0).videoCollageProperties);
				}
                hasCollageProperties = true;
            } else {
                videoCollage = new CollageRenderer(EnFxManager.glViewWidth, EnFxManager.glViewHeight, null);
                hasCollageProperties = false;
			}
            if (videoCollage == null) {
                return;
            }
            FxEffectEntity lastEntity = effectList.get(effectList.size() - 1);
            String path = lastEntity.videoCollageEffectPath;
            if (path.contains(".ClassicalLayout")) {
                videoCollage.addItemsFromFile(path);
            } else if (path.contains(".pip")) {
                videoCollage.addItemsFromFileAlt(path);
            }
			videoCollage.setBackgroundColor(1.0f, 1.0f, 1.0f);
            if (videoCollage == null) {
                return;
            }
            FxNode node = new FxNode(videoCollage, effectList.get(effectList.size() - 1).startTime, effectList.get(effectList.size() - 1).endTime);
			for (int i = 0; i < effectList.size(); i++) {
                if (isReleased()) {
                    break;
                }
                FxEffectEntity entity = effectList.get(i);
                MediaPin pin = pool.obtainPin(entity.clipEntity0);
                if (pin != null) {
                    pin.attachTimeline(mAimaTimelineCenter);
                    node.setTrack(i + 2, pin.getRenderer());
                }
            }
            if (videoCollage != null) {
                if (hasCollageProperties) {
                    // The pending action is -254 when stored properties exist and -1 otherwise.
                    videoCollage.setPendingAction(-254);
                } else {
                    videoCollage.setPendingAction(-1);
                }
            }
            track.addCanvasFx(node);
        }

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initEffects end~ ");
	}

	/**
	 * Reads the filter list of fxMediaDatabase itself. An id of -1 means a LUT file only, and an
	 * id that yields null or a ScaleTranslateFilter also falls back to the file. Nodes are
	 * registered under the given register id (57 from initData) and entity nodeId; a nodeId
	 * already registered is skipped, so existing filter nodes stay untouched.
	 */
	private void initGlobalFilters(VideoTrack track, int refreshType) {
		ArrayList<FxFilterEntity> fxFilterList = fxMediaDatabase.getFilterList();
		for (FxFilterEntity entity : fxFilterList) {
			Effect filterFx;
			if (entity.filterId != -1) {
				filterFx = EnFxManager.getFxFromId(entity.filterId);
				if ((filterFx == null || filterFx instanceof ScaleTranslateFilter)
						&& FileUtil.isExistFile(entity.filterPath)) {
					int level = RenderUtils.pickLevel(1.0f * EnFxManager.glViewWidth / EnFxManager.glViewHeight);
					filterFx = LutFilter.create(entity.filterPath, level);
				}
			} else if (FileUtil.isExistFile(entity.filterPath)) {
				int level = RenderUtils.pickLevel(1.0f * EnFxManager.glViewWidth / EnFxManager.glViewHeight);
				filterFx = LutFilter.create(entity.filterPath, level);
			} else {
				filterFx = null;
			}

			if (filterFx != null) {
				FxNode node = new FxNode(filterFx, entity.startTime, entity.endTime);
				if (fxNodeManager.get(refreshType, entity.nodeId) == null) {
					fxNodeManager.register(refreshType, entity.nodeId, node);
					track.addFilter(node);
				}
			}
		}
	}

	/**
	 * Resets the init state list to one unfinished entry per U3D effect. A positive
	 * ConfigFxCompanion.fxLocalNoteId loads that one effect on the caller thread first. All others
	 * load on a new thread inside the barrier, which sorts the nodes at the end, and BeginRender
	 * waits on the state list until they are done.
	 */
	private void initFxU3D(final VideoTrack track, final MediaDatabase fxMdata,
						   final int refreshType) {
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initFxU3D begin~ ");
		fxInitStateEntities.clear();
		List<FxU3DEntity> u3dEntityList = fxMdata.getFxU3DEntityList();
		if (u3dEntityList != null && u3dEntityList.size() > 0) {
			for (FxU3DEntity tmpu3dEntity : u3dEntityList) {

				if (isReleased()) {
					break;
				}
				FxInitStateEntity entity = new FxInitStateEntity();
				entity.initFinished = false;
				entity.gVideoEndTime = tmpu3dEntity.gVideoEndTime;
				entity.gVideoStartTime = tmpu3dEntity.gVideoStartTime;
				fxInitStateEntities.add(entity);
			}
		}
		int u3dEffectID = ConfigFxCompanion.fxLocalNoteId;
		if (u3dEffectID > 0) {
			initFxU3DList(track, fxMdata, refreshType, u3dEffectID);
		}
		// Lowered before the thread starts so that a stale break request does not cancel this
		// pass.
		isFxU3DBreakInitting = false;

		new Thread(new Runnable() {
			@Override
			public void run() {
				initDataMTProtector.enter();
				// 初始化U3D
				initFxU3DList(track, fxMdata, refreshType, 0);

				track.sortNodes();
				initDataMTProtector.exit();
			}
		}).start();
		Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initFxU3D end~ ");
	}

	/**
	 * With a positive u3dEffectID only that entity is built, and the loop ends right after it.
	 * With 0 that entity is skipped and the loop stops when isFxU3DBreakInitting is raised. Type 1
	 * entities become subtitle scenes; the others use the registry effect for refreshType with
	 * string properties. After each build, every state entry with the same start time is marked
	 * finished.
	 */
	private void initFxU3DList(VideoTrack track, MediaDatabase fxMdata,
							   int refreshType, int u3dEffectID) {
		if (isReleased()) {
			return;
		}
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initFxU3D run begin~ ");
        long begin = TimeUtil.getCurTimeMillis();

		List<FxU3DEntity> u3dEntityList = fxMdata.getFxU3DEntityList();
		if (u3dEntityList != null && u3dEntityList.size() > 0) {
			EditorConfig.watermarkText = "";
			for (FxU3DEntity tmpu3dEntity : u3dEntityList) {
				if (isReleased()) {
					break;
				}
				if (u3dEffectID > 0 && tmpu3dEntity.id != u3dEffectID) {
					continue;
				}
				if (u3dEffectID == 0) {
					if (ConfigFxCompanion.fxLocalNoteId > 0
							&& ConfigFxCompanion.fxLocalNoteId == tmpu3dEntity.id) {
						continue;
					}
                    if (isFxU3DBreakInitting) {
                        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initFxU3D run break~ ");
						break;
					}
				}
				long beginInitU3DtTime = TimeUtil.getCurTimeMillis();
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initFxU3D initFxEntity begin~ fxName:" + tmpu3dEntity.name + " fxPath:" + tmpu3dEntity.u3dFxPath);

				if (tmpu3dEntity.fxType == 1) {
					ThemeBaseSection subtitleFx = EnFxManager.getSubtitleFxAspectFromU3dPath(tmpu3dEntity.u3dFxPath, 2);
					float startTime = tmpu3dEntity.startTime;
					float endTime = tmpu3dEntity.endTime;
					// If the subtitle scene fails to load, its state entry stays unfinished, and
					// BeginRender's wait for that time runs all 40 checks.
					if (subtitleFx != null) {
						subtitleFx.setSize(glViewWidth, glViewHeight);
						FxNode node = fxNodeManager.get(refreshType, tmpu3dEntity.id);
						if (node == null) {
							node = new FxNode(subtitleFx, startTime, endTime);
						} else {
							node.setStartTime(startTime);
							node.setOffset(endTime);
                            node.setEffect(subtitleFx);
                        }
                        node.setType(EnFxManager.getFxOrderFromId(refreshType));
						if (fxNodeManager.get(refreshType, tmpu3dEntity.id) == null) {
							fxNodeManager.register(refreshType, tmpu3dEntity.id, node);
							track.addCanvasFx(node);
                        }
						try {
							for (FxInitStateEntity e : fxInitStateEntities) {
                                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,
									"initFxU3D initFxEntity global initFinished--1:"
											+ e.initFinished + " time1:"
                                                + e.gVideoStartTime + " time2:"
                                                + tmpu3dEntity.gVideoStartTime);
								if (e.gVideoStartTime == tmpu3dEntity.gVideoStartTime) {
                                    Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,
											"initFxU3D initFxEntity set initFinished--1:true");
									e.initFinished = true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Effect fx = EnFxManager.getFxFromId(refreshType);
					FxNode node = fxNodeManager.get(refreshType, tmpu3dEntity.id);
					if (node == null) {
						node = new FxNode(fx, tmpu3dEntity.startTime,
								tmpu3dEntity.endTime);
					} else {
						node.setStartTime(tmpu3dEntity.startTime);
						node.setOffset(tmpu3dEntity.endTime);
					}
					node.addProperty(fx, -1, "rotation", ""
							+ Math.round(tmpu3dEntity.rotate_rest));
					node.addProperty(fx, -1, "textPosX", "" + tmpu3dEntity.offset_x);
					node.addProperty(fx, -1, "textPosY", "" + tmpu3dEntity.offset_y);
					node.addProperty(fx, -1, "scale", "" + tmpu3dEntity.fxScale);
					node.addProperty(fx, -1, "startTime", "" + tmpu3dEntity.startTime);
					node.addProperty(fx, -1, "u3dPath", "" + tmpu3dEntity.u3dFxPath);
					node.addProperty(fx, -1, "editorTime", "" + tmpu3dEntity.fxEditorTime);
					node.addProperty(fx, -1, "isFadeShow", "" + tmpu3dEntity.fxIsFadeShow);
					node.addProperty(fx, -1, "end", null);

					node.setType(EnFxManager.getFxOrderFromId(refreshType));
					if (fxNodeManager.get(refreshType, tmpu3dEntity.id) == null) {
						fxNodeManager.register(refreshType, tmpu3dEntity.id, node);
						track.addCanvasFx(node);
					}
					try {
						for (FxInitStateEntity e : fxInitStateEntities) {
                            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,
                                    "initFxU3D initFxEntity local initFinished--2:" + e.initFinished + " time1:"
                                            + e.gVideoStartTime + " time2:" + tmpu3dEntity.gVideoStartTime);
                            if (e.gVideoStartTime == tmpu3dEntity.gVideoStartTime) {
                                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initFxU3D initFxEntity set initFinished--2:true");
                                e.initFinished = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (u3dEffectID > 0 && tmpu3dEntity.id == u3dEffectID) {
                    break;
                }
                long endInitU3DTime = TimeUtil.getCurTimeMillis();
                long gapInitU3dTime = endInitU3DTime - beginInitU3DtTime;
                Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initFxU3D initFxEntity end~ fxPath:" + tmpu3dEntity.u3dFxPath + " gapTime:" + gapInitU3dTime);
            }
        }
        long endTime = TimeUtil.getCurTimeMillis();
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initFxU3D run end~ gapTime:" + (endTime - begin));
    }

	/**
	 * Float sticker sizes, rotation and duration are truncated to int.
	 */
	private MediaClip createVideoMediaClip(FxStickerEntity mediaSticker) {
		MediaClip clip = new MediaClip();
		clip.path = mediaSticker.path;
		clip.fileSize = FileUtil.getFileSize(clip.path);
		clip.video_w_real = (int) mediaSticker.stickerWidth;
		clip.video_h_real = (int) mediaSticker.stickerHeight;
		clip.video_rotate = (int) mediaSticker.stickerRotation;
		clip.setDuration((int) mediaSticker.duration);
		return clip;
	}

	/**
	 * Turns a video sticker into a clip of type Sticker with its trim, timeline span and volume
	 * (0.6 becomes 60). The clip's pin renders into slot 0 of the sticker's node.
	 */
	public void initVideoOverlay(FxStickerEntity mediaSticker,FxNode node) {
		MediaClip aimaMediaClip = createVideoMediaClip(mediaSticker);
		MediaClip videoOverlayClip = EnMediaDateOperateKt.initFxMediaClipEntity(this,aimaMediaClip, mediaSticker.sort);
		videoOverlayClip.mediaClipType = MediaType.Sticker;
		videoOverlayClip.trimStartTime = mediaSticker.trimStartTime;
		videoOverlayClip.trimEndTime = mediaSticker.trimEndTime;
		videoOverlayClip.setGVideoClipStartTime(mediaSticker.fxStartTime);
		videoOverlayClip.setGVideoClipEndTime(mediaSticker.fxEndTime);
		videoOverlayClip.videoVolume = (int)(mediaSticker.volume * 100);
		MediaPin pin2 = pool.obtainPin(videoOverlayClip);
		if (pin2 != null) {
			pin2.attachTimeline(mAimaTimelineCenter);
			node.setTrack(0, pin2.getRenderer());
		}
	}

	/**
	 * In an export pass, the gaps between blank-music entries are filled with looping blank AAC
	 * entries, and the music list is then sorted. Example: blank spans (2,5) and (8,10) in a
	 * 12-long project add (0,2), (5,8) and (10,12), with a 0.1 tolerance. For types 5, 0 and 10,
	 * each pin then takes the volume of its clip, counting cropIndex from 1; pins outside the clip
	 * list are skipped.
	 */
	public void initVolume(VideoTrack track, MediaDatabase data, int refreshType) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initVolume begin~ type:" + refreshType);
        if (EditorConfig.enableAudio) {
            if (preBeginOutPut) {
                if (data != null) {
                    ArrayList<FxMusicEntity> fxBlankMusicList = data.getBlankMusicList();
                    ArrayList<FxMusicEntity> fxMusicList = data.getMusicList();
                    if (fxBlankMusicList != null && fxBlankMusicList.size() > 0) {
                        float lastValidEndTime = 0;
                        int musicSize = fxBlankMusicList.size();
                        float totalDuration = data.getMediaTotalTime();
                        for (int i = 0; i < musicSize; i++) {
                            if (isReleased()) {
                                break;
                            }
                            float validError = 0.1f;
                            if (lastValidEndTime + validError < fxBlankMusicList.get(i).gVideoStartTime) {
                                float validStartTime = fxBlankMusicList.get(i).gVideoStartTime;
                                FxMusicEntity music = new FxMusicEntity();
                                music.gVideoStartTime = lastValidEndTime;
                                music.gVideoEndTime = validStartTime;
                                music.dstPath = music.srcPath = EnFileManager.getBlankAacPath();
                                music.loop = true;
                                music.musicDuration = 60;
                                music.volume = 100;
                                // The filler entries are appended to the music list of the
                                // database passed in, which initData gets from deepCopy.
                                fxMusicList.add(music);

                                lastValidEndTime = fxBlankMusicList.get(i).gVideoEndTime;
                            } else {
                                lastValidEndTime = fxBlankMusicList.get(i).gVideoEndTime;
                            }
                            if (i == musicSize - 1) {
                                if (fxBlankMusicList.get(i).gVideoEndTime + validError < totalDuration) {
									lastValidEndTime = fxBlankMusicList.get(i).gVideoEndTime;
                                    float validEndTime = totalDuration;
                                    FxMusicEntity music = new FxMusicEntity();
                                    music.gVideoStartTime = lastValidEndTime;
                                    music.gVideoEndTime = validEndTime;
                                    music.dstPath = music.srcPath = EnFileManager.getBlankAacPath();
                                    music.loop = true;
                                    music.musicDuration = 60;
                                    music.volume = 100;
                                    fxMusicList.add(music);
                                }
                            }
                        }
                        // sort music list
                        Collections.sort(fxMusicList, new FxMusicTimeComparator(1));
                    }
                }
            }
            if (5 == refreshType
                    || refreshType==0 || 10 == refreshType) {
                ArrayList<MediaPin> pinList = pool.getPins();
                if (pinList != null) {
                    int size = pinList.size();
                    for (int i = 0; i < size; i++) {
                        if (isReleased()) {
                            break;
                        }
                        MediaPin pin = pinList.get(i);
                        if (pin != null) {
                            if (pin.clip == null
                                    || (data.getClipList() == null || data.getClipList().size() <= pin.cropIndex - 1)
                                    || data.getClipList().get(pin.cropIndex - 1) == null) {
                                continue;
                            } else {
                                // Example: cropIndex 3 reads the volume of clip list element 2.
                                pin.clip.videoVolume = data.getClipList().get(pin.cropIndex - 1).videoVolume;
                            }
                            if (data.getClipList().size() > pin.cropIndex - 1) {
                                pin.setSpeed(pin.clip.videoVolume / 100f);
                            }
						}
					}
				}
			}
		} else {// 关闭音频时实时刷新单个clip声音
			// With audio off every pin's volume is refreshed directly, without the range checks
			// above.
			ArrayList<MediaPin> pinList = pool.getPins();
			if (pinList != null) {
				int size = pinList.size();
				for (int i = 0; i < size; i++) {
					if (isReleased()) {
						break;
					}
					MediaPin pin = pinList.get(i);
					if (pin != null) {
						pin.clip.videoVolume = data.getClipList()
								.get(pin.cropIndex - 1).videoVolume;
						pin.setSpeed(pin.clip.videoVolume / 100f);
					}
				}
			}
		}
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initVolume end~ ");
    }

	/**
	 * The register id selects which sticker list to build. Entries with neither an existing file
	 * nor a positive resId are skipped. Each sticker gets its effect from the registry, a reused
	 * or new node, and string properties. Video stickers (id 53) switch the effect to mark mode,
	 * set trialActive and attach a video pin.
	 */
	private void initSticker(VideoTrack track, MediaDatabase data,
			final int refreshType) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initSticker begin~ effectId:" + refreshType);
        Effect fx = null;
        ArrayList<FxStickerEntity> stickerList = null;

		switch (refreshType) {
			case 5:
				stickerList = data.getStickerList();
				break;
			case 6:// 涂鸦
				stickerList = data.getDrawStickerList();
				break;
			case 7:// 图片水印
				stickerList = data.getWaterMarkStickerList();
				break;
			case 8:
				stickerList = data.getThemeStickerList();
				break;
			case 48:
				stickerList = data.getGifStickerList();
				break;
            case 51:
				stickerList = data.getMarkStickerList();
				break;
			case 53:
				stickerList = data.getVideoStickerList();
			break;
            default:
                break;
		}
		if (stickerList != null) {
			data.getClipList().size();
	        for (FxStickerEntity mediaSticker : stickerList) {
	            boolean invalidPath = (mediaSticker.path == null || !FileUtil.isExistFile(mediaSticker.path));
	            if (invalidPath && mediaSticker.resId <= 0) {
	                continue;
	            }

				if (isReleased()) {
					break;
				}
				fx = EnFxManager.getFxFromId(refreshType);
	            Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "FxStickerEntity", "FxStickerEntity-id = " + mediaSticker.id);
				if (fx instanceof StickerFx) {
					if (53 == refreshType) {
						EditorConfig.trialActive = true;
						((StickerFx) fx).setMarkMode(true);
					} else{
						((StickerFx) fx).setMarkMode(false);
					}
				}
				// A node found in the registry keeps its place on the track; only its times and
				// properties change.
				FxNode node = fxNodeManager.get(refreshType, mediaSticker.id);
				if (node == null) {

	                node = new FxNode(fx, mediaSticker.fxStartTime, mediaSticker.fxEndTime);
				} else {
	                node.setStartTime(mediaSticker.fxStartTime);
	                node.setOffset(mediaSticker.fxEndTime);
				}

				node.addProperty(fx, -1, "isFadeShow", ""+0);
				node.addProperty(fx, -1, "stickerName", mediaSticker.resName);
				node.addProperty(fx, -1, "stickerPath", mediaSticker.path);
				node.addProperty(fx, -1, "stickerResId", "" + mediaSticker.resId);

				node.addProperty(fx, -1, "stickerRotation",	"" + mediaSticker.stickerRotation);
				Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), "stickerRotation", "stickerRotation = " + mediaSticker.stickerRotation);
				node.addProperty(fx, -1, "stickerWidth", "" + mediaSticker.stickerWidth);
				node.addProperty(fx, -1, "stickerHeight", "" + mediaSticker.stickerHeight);
				node.addProperty(fx, -1, "stickerPosX", "" + mediaSticker.stickerPosX);
				node.addProperty(fx, -1, "stickerPosY", "" + mediaSticker.stickerPosY);
				node.addProperty(fx, -1, "stickerStartTime", "" + mediaSticker.fxStartTime);
				node.addProperty(fx, -1, "stickerEndTime", "" + mediaSticker.endTime);
				node.addProperty(fx, -1, "mirrorType", "" + mediaSticker.mirrorType);
				node.addProperty(fx, -1, "markAlpha", "" + mediaSticker.markAlpha);
				if (mediaSticker.moveDragList.size() > 0) {
					StringBuffer buf = new StringBuffer();
					for (FxMoveDragEntity moveObj : mediaSticker.moveDragList) {
						if (moveObj == null)
							continue;
						buf.append(moveObj.startTime);
						buf.append("_");
						buf.append(moveObj.endTime);
						buf.append("_");
						buf.append(moveObj.posX);
						buf.append("_");
						buf.append(moveObj.posY);
						buf.append(",");
					}
					node.addProperty(fx, -1, "stickerMoveStr", buf.toString());
				} else {
					node.addProperty(fx, -1, "stickerMoveStr", "");
				}

				node.addProperty(fx, -1, "stickerType", mediaSticker.stickerType);
				if (6 == refreshType) {
					node.addProperty(fx, -1, "doodleOrNot", "1");// 是涂鸦挂件
				} else {
					node.addProperty(fx, -1, "doodleOrNot", "0");
				}
				node.addProperty(fx, -1, "end", null);

				node.setType(EnFxManager.getFxOrderFromId(refreshType));
				// 加载视频水印资源
				if (53 == refreshType) {
					initVideoOverlay(mediaSticker, node);
				}

				// New nodes are registered before being added, so a later pass finds them and does
				// not add them again.
				if (fxNodeManager.get(refreshType, mediaSticker.id) == null) {
					fxNodeManager.register(refreshType, mediaSticker.id, node);
					track.addCanvasFx(node);
	            }
	        }
		}
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initSticker end~");
    }

	/**
	 * Builds canvas nodes for text without dynamic settings, each with an overlay texture from the
	 * timeline tracks for its span and a node reused by register id 4. Pooled textures are
	 * released after the loop.
	 */
	private void initText(VideoTrack track, MediaDatabase data) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initText begin~ ");
        Effect fx = null;
        FxNode node = null;

		ArrayList<FxTextEntity> text = data.getTextList();
		if (text != null) {
	        for (FxTextEntity entity : text) {
	            if (isReleased()) {
	                break;
	            }
	            if (entity.fxDynalTextEntity != null) {
					continue;
	            }

	            Effect altContainer = mAimaTimelineCenter.getTracks().getOverlayTexture(entity.startTime, entity.endTime);

	            if (altContainer instanceof SubtitleEffect) {
					SubtitleEffect subFx = (SubtitleEffect) altContainer;
					subFx.setTypeface(EnVideoEditor.fontTypeFaceMap.get(entity.textFontType));
	            }

	            fx = altContainer;
	            node = fxNodeManager.get(4, entity.id);

	            if (node == null) {
					node = new FxNode(fx, entity.startTime, entity.endTime);

				} else {
					node.setStartTime(entity.startTime);
					node.setOffset(entity.endTime);
	            }

	            node.addProperty(fx, -1, "isFadeShow", "" + 0);
	            node.addProperty(fx, -1, "title", entity.content);

				node.addProperty(fx, -1, "rotation", "" + entity.textRotation);

				node.addProperty(fx, -1, "textSize", "" + entity.textSize);
				node.addProperty(fx, -1, "color", "" + entity.textColor);
	            node.addProperty(fx, -1, "textPosX", "" + entity.textPosX);
	            node.addProperty(fx, -1, "textPosY", "" + entity.textPosY);
	            node.addProperty(fx, -1, "textFontType", "" + entity.textFontType);
	            node.addProperty(fx, -1, "textFontSize", "" + entity.textFontSize);
	            node.addProperty(fx, -1, "scale", "" + entity.scale);
	            node.addProperty(fx, -1, "textStartTime", "" + entity.startTime);
	            node.addProperty(fx, -1, "isBold", "" + entity.isBold);
	            node.addProperty(fx, -1, "isShadow", "" + entity.isShadow);
	            node.addProperty(fx, -1, "isSkew", "" + entity.isSkew);
	            node.addProperty(fx, -1, "textAlpha", "" + entity.textAlpha);
	            node.addProperty(fx, -1, "textAlign", "" + entity.textAlign);
	            node.addProperty(fx, -1, "mirrorType", "" + entity.mirrorType);
	            node.addProperty(fx, -1, "outline_width", "" + entity.outline_width);
	            node.addProperty(fx, -1, "outline_color", "" + entity.outline_color);

				node.addProperty(fx, -1, "startColor", "" + entity.startColor);
				node.addProperty(fx, -1, "endColor", "" + entity.endColor);
				node.addProperty(fx, -1, "direction", "" + entity.direction);
				node.addProperty(fx, -1, "outline_startColor", "" + entity.outline_startcolor);
				node.addProperty(fx, -1, "outline_endColor", "" + entity.outline_endcolor);
				node.addProperty(fx, -1, "outline_direction", "" + entity.outline_direction);
				node.addProperty(fx, -1, "spacing", "" + entity.spacing);
				if (entity.moveDragList.size() > 0) {
					StringBuffer buf = new StringBuffer();
					for (FxMoveDragEntity moveObj : entity.moveDragList) {
						if (moveObj == null)
							continue;
						buf.append(moveObj.startTime);
						buf.append("_");
						buf.append(moveObj.endTime);
						buf.append("_");
						buf.append(moveObj.posX);
						buf.append("_");
						buf.append(moveObj.posY);
						buf.append(",");
					}
					node.addProperty(fx, -1, "textMoveStr", buf.toString());
				} else {
					node.addProperty(fx, -1, "textMoveStr", "");
				}

	            node.addProperty(fx, -1, "end", null);
	            node.setType(EnFxManager.getFxOrderFromId(4));
	            if (fxNodeManager.get(4, entity.id) == null) {
	                fxNodeManager.register(4, entity.id, node);
	                track.addCanvasFx(node);
	            }
	        }
		}
        mAimaTimelineCenter.getTracks().releasePooled(4);
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initText end~ ");
    }

    /**
     * Builds canvas nodes for subtitle-style texts under the given register id (55 from initData),
     * passing the scene and text paths, editor time and fade flag as properties.
     */
    private void initSubtitleStyleText(VideoTrack track, MediaDatabase data, final int refreshType) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initSubtitleStyleText begin~ effectId:" + refreshType);
        Effect fx = null;
        ArrayList<FxTextEntity> subtitleStyleList = null;

        subtitleStyleList = data.getSubtitleStyleList();
        if (subtitleStyleList != null) {
	        FxNode node = null;
	        for (FxTextEntity entity : subtitleStyleList) {
	            if (isReleased()) {
	                break;
	            }
	            fx = EnFxManager.getFxFromId(refreshType);
	            node = fxNodeManager.get(refreshType, entity.id);
	            if (node == null) {
	                node = new FxNode(fx, entity.startTime, entity.endTime);
	            } else {
	                node.setStartTime(entity.startTime);
	                node.setOffset(entity.endTime);
	            }

				node.addProperty(fx, -1, "rotation", "" + entity.textRotation);
				node.addProperty(fx, -1, "textPosX", "" + entity.textPosX);
				node.addProperty(fx, -1, "textPosY", "" + entity.textPosY);
				node.addProperty(fx, -1, "scale", "" + entity.scale);
				node.addProperty(fx, -1, "startTime", "" + entity.startTime);
	            node.addProperty(fx, -1, "u3dPath", "" + entity.subtitleU3dPath);
	            node.addProperty(fx, -1, "textPath", "" + entity.subtitleTextPath);
	            node.addProperty(fx, -1, "editorTime", "" + entity.subtitleEditorTime);
	            node.addProperty(fx, -1, "isFadeShow", "" + entity.subtitleIsFadeShow);
	            if (entity.moveDragList.size() > 0) {
					StringBuffer buf = new StringBuffer();
					for (FxMoveDragEntity moveObj : entity.moveDragList) {
						if (moveObj == null)
							continue;
						buf.append(moveObj.startTime);
						buf.append("_");
						buf.append(moveObj.endTime);
						buf.append("_");
						buf.append(moveObj.posX);
						buf.append("_");
						buf.append(moveObj.posY);
						buf.append(",");
					}
					node.addProperty(fx, -1, "textMoveStr", buf.toString());
				} else {
					node.addProperty(fx, -1, "textMoveStr", "");
				}

	            node.addProperty(fx, -1, "end", null);

	            node.setType(EnFxManager.getFxOrderFromId(refreshType));
	            if (fxNodeManager.get(refreshType, entity.id) == null) {
	                fxNodeManager.register(refreshType, entity.id, node);
	                track.addCanvasFx(node);
	            }
	        }
        }
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initSubtitleStyleText end~ ");
    }

	/**
	 * 初始化MOSAIC打水印
	 * 
	 * @param track
	 * @param data
	 */
	private void initMosaicWaterMark(VideoTrack track, MediaDatabase data) {
        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "initMosaicWaterMark begin~ ");
        ArrayList<MosaicParameter> fxMosaicList = data.getFxMosaicListList();
		if (fxMosaicList == null || fxMosaicList.size() <= 0) {
			return;
		}
		Effect fx = EnFxManager.getFxFromId(49);
		for (MosaicParameter entity : fxMosaicList) {
			FxNode node = fxNodeManager.get(49, entity.id);
			if (node == null) {
				node = new FxNode(fx, entity.startTime, entity.endTime);
			} else {
				node.setStartTime(entity.startTime);
				node.setOffset(entity.endTime);
			}

			node.addProperty(fx, -1, "mosaicWidth", "" + entity.mosaicWidth);
			node.addProperty(fx, -1, "mosaicHeight", "" + entity.mosaicHeight);
			node.addProperty(fx, -1, "mosaicOriginWidth", "" + entity.mosaicOriginWidth);
			node.addProperty(fx, -1, "mosaicOriginHeight", "" + entity.mosaicOriginHeight);
			node.addProperty(fx, -1, "mosaicTopleftX", "" + entity.mosaicTopleftX);
			node.addProperty(fx, -1, "mosaicTopleftY", "" + entity.mosaicTopleftY);
			node.addProperty(fx, -1, "viewWidth", "" + entity.viewWidth);
			node.addProperty(fx, -1, "viewHeight", "" + entity.viewHeight);
			node.addProperty(fx, -1, "startTime", "" + entity.startTime);
			node.addProperty(fx, -1, "endTime", "" + entity.endTime);
			if (entity.moveDragList.size() > 0) {
				StringBuffer buf = new StringBuffer();
				for (FxMoveDragEntity moveObj : entity.moveDragList) {
					if (moveObj == null)
						continue;
					buf.append(moveObj.startTime);
					buf.append("_");
					buf.append(moveObj.endTime);
					buf.append("_");
					buf.append(moveObj.posX - entity.mosaicWidth / 2f);
					buf.append("_");
					buf.append(moveObj.posY - entity.mosaicHeight / 2f);
					buf.append(",");
				}
				node.addProperty(fx, -1, "mosaicMoveStr", buf.toString());
			} else {
				node.addProperty(fx, -1, "mosaicMoveStr", "");
			}
			if (fxNodeManager.get(49, entity.id) == null) {
                fxNodeManager.register(49, entity.id, node);
                track.addOverlay(node, EnFxManager.getFxOrderFromId(49));
            }
        }
    }

	public boolean isReleased() {
		return isReleased;
	}

    /**
     * Rounds the view size down to even numbers (1081 becomes 1080) and captures it. The frame is
     * saved as a JPEG at quality 85, and the callback gets the path, or null when nothing was
     * captured. The bitmap is recycled after saving.
     */
    private void captureOneFrame() {
        int width = getView().getWidth() / 2 * 2;
        int height = getView().getHeight() / 2 * 2;

        Logger.INSTANCE.log(EnVideoEditor.INSTANCE.getLogCategory(), TAG,
                "captureOneFrame getWidth:" + width + " getHeight:" + height);

        Bitmap bmp = FrameCapturer.capture(width, height);
        if (bmp != null) {
            String path = EnFileManager.getCaptureVideoSaveFilePath();
            FileUtil.saveBitmapToSdCardJPG(bmp, path, 85);
            if (null != drawCallback) {
                drawCallback.onBack(path);
            }

			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		} else {
            if (null != drawCallback) {
                drawCallback.onBack(null);
            }
        }
    }
}
