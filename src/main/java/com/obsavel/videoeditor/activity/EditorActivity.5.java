package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.FxEffectController;
import com.obsavel.videoeditor.ExportState;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.mSeekbar;
import com.obsavel.videoeditor.util.ExportCrashHelper;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.material.PathUtil;
import com.obsavel.videoeditor.material.ExportSettings;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.EventData;
import com.obsavel.videoeditor.event.EventListener;
import engine.player.render.MediaPlayerController;

import hl.productor.fxlib.ClipTimeInfo;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.FxConfig;

import java.io.File;
import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxTransEntityNew;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

/**
 * 预览页面 视频编辑器页面
 */
public class EditorActivity extends BaseActivity implements
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		MaterialDownloadListener {

	public static int activeClipIndex;
	public static Context appContext;
	public static Bitmap thumbnailBitmap;

	private Button batchButton;
	private Button playButton;
	private Button actionButton;
	private Button bpmCountText;
	private Button btnHighlight;
	private TextView durationLabel;
	private Button btnReset;
	private TextView durationText;
	private Button btnDone;
	private ImageView previewImage;
	private ImageView ivZoom;
	private TextView currentTimeLabel;
	private TextView totalTimeLabel;

	private boolean shareLaunched;
	private ActionExecutor actionRunner;
	private boolean hasSeeked;

	int glViewWidth;
	int glViewHeight;
	private int type;
	private boolean isClip1080p;

	private TextView hintLabel;
	private LinearLayout bottomBar;// 导出顶部操作栏
	private LinearLayout llEffectBar;// 转场顶部操作栏
	private LinearLayout toolbarLayout;
	private LinearLayout bottomLayout;
	private RelativeLayout bottomPanel;
	private RelativeLayout previewLayout;
	private RelativeLayout editorContainer;
	private RelativeLayout floatContainer;
	private RelativeLayout dialogLayout;
	private RelativeLayout bottomPanel2;
	private RelativeLayout canvasLayout;
	private int seekPosition;
	private boolean isDestroying;
	private mSeekbar seekBar;
	private int contestId;
	private LinearLayout bottomControls;
	private TextView editorTimeText;
	private LinearLayout bottomBar2;

	private AudioClipService audioClipService = null;
	private VoiceClipService voiceClipService = null;
	private FxSoundService fxSoundService = null;
	private MediaPlayerController player = null;
	private boolean isSaved = false;
	private int highlightTransIndex = 3;
	public boolean isMuteUpdating = false;
	private FxEffectController effectController = null;
	private MediaDatabase mediaDatabase = null;
	private int exportQuality = 0;
	private float lastPreparedTime = 0.0f;

	// 视频总时长
	private float totalDuration = 0f;
	private String projectName = "";
	private int editorOrdinal = 0;

	Dialog pendingDialog = null;

	private int currentClipIndex = 0;

	int exportState = 0;

	private boolean tapHandled = false;
	private boolean highlightHandled = false;
	int cachedFlag = 0;

	private boolean allowMediaReset = false;
	Dialog exportDialog = null;
	boolean exportAborted = false;
	boolean isBackFromShare = false;
	private int textIndex = 0;

	private class ActionExecutor implements EventListener {
		@Override
		public void execute(EventData actionType) {
			actionType.getEventId();
		}
	}

	private synchronized void connectAudioService() {
		if (audioClipService != null) {
			audioClipService.startPlay();
			audioClipService.setRenderer(player);
		} else {
			Intent i = new Intent(EditorActivity.this,
					AudioClipService.class);
			bindService(i, audioConnection, BIND_AUTO_CREATE);
		}
	}

	private synchronized void connectServices() {
		connectAudioService();
		connectVoiceClipService();
		connectFxSoundService();
	}

	/**
	 * BPM点击：在当前渲染时间处切分片段
	 */
	private void onBpmTapClick() {
		if(player==null)
		{
			return ;
		}

		LogUtil.debug("EditorActivity", "isUserOnClick test bt_bpm_tap is onclicked-1~");
		float editorRenderTimeInSecond = player.getRenderTime();
		LogUtil.debug("EditorActivity", "Detect bug cutMediaClipDurationHandler entry is called~");
		float musicCurrentTime =0f;
		float renderTime = 0f;
		// 根据音乐播放位置校正渲染时间
		if (audioClipService != null && audioClipService
				.getCurrentSound() != null) {
			musicCurrentTime = audioClipService.getMusicPosition(true);
			renderTime= editorRenderTimeInSecond*1000;
			LogUtil.debug("EditorActivity", "SlowTest BPM bt_bpm_highlight cutDurationDirectly musicCurrentTime:"+ (musicCurrentTime+audioClipService.getCurrentSound().start_time)+" duration:"+audioClipService.getCurrentSound().duration
					+" start:"+audioClipService.getCurrentSound().start_time+" end:"+audioClipService.getCurrentSound().end_time);

			LogUtil.debug("EditorActivity", "SlowTest Detect bug cutMediaClipDurationHandler entry renderTime1:"+ renderTime+" musicCurrentTime:"+musicCurrentTime);
			if(musicCurrentTime!=-1)
			{
				// Folds the render time (ms) back into the loop length of the current sound, so
				// the video position compares with the music position even after the music has
				// wrapped. Example: start_time 2000, end_time 32000 gives a 30000 ms loop; a
				// render time of 41000 ms becomes 11000. A sound whose end_time equals start_time
				// makes the modulo throw ArithmeticException.
				int renderTimeTmp = (int)(renderTime) % (audioClipService.getCurrentSound().end_time-audioClipService.getCurrentSound().start_time);
				float gap = renderTimeTmp-musicCurrentTime;
				// Only gaps from 50 ms up to the smaller of 3 s and the loop length are corrected;
				// smaller drift is ignored and larger ones are treated as unrelated positions.
				// Both times must be past 500 ms, so no correction is made right after the start
				// or a loop wrap.
				if(Math.abs(gap) >= 50&& Math.abs(gap)<=Math.min(3000, audioClipService.getCurrentSound().end_time-audioClipService.getCurrentSound().start_time)
						&& renderTimeTmp>=500 && musicCurrentTime>=500)
				{
					LogUtil.debug("EditorActivity", "Detect bug cutMediaClipDurationHandler entry gap:"+ (gap)+" renderTimeTmp:"+renderTimeTmp+" musicCurrentTime:"+musicCurrentTime);
					// Moves the render time by the gap so the cut lands on the music beat.
					// Example: renderTimeTmp 11200 and music 11000 give a gap of 200, so 12.0 s
					// becomes 11.8 s.
					editorRenderTimeInSecond = editorRenderTimeInSecond-(gap)/(float)1000;
					player.setRenderTime(editorRenderTimeInSecond);

				}
			}
		}

		// Recomputed after the possible correction so the cut duration below uses the adjusted
		// time.
		renderTime = editorRenderTimeInSecond*1000;
		LogUtil.debug("EditorActivity", "SlowTest Detect bug cutMediaClipDurationHandler entry renderTime2:"+ renderTime+" musicCurrentTime:"+musicCurrentTime);

		// 不管是否能插入转场都需要更新当前clipIndex
		int clipIndex= player.getClipIndexAt(editorRenderTimeInSecond,false);
		if(clipIndex<0)
		{
			return;
		}
		LogUtil.debug("EditorActivity", "isUserOnClick test bt_bpm_tap is onclicked-2~");

		int clipSize = player.getTimeline()
				.getClips().size();

		// When stopped, a tap only starts playback and shows the clip counter; no cut is made. The
		// play button stays disabled for delay_response_time so a second tap cannot toggle
		// playback again at once.
		if (!player.isPlaying()) {
			currentClipIndex = clipIndex + 1;
			bpmCountText.setText(currentClipIndex + "/"
					+ clipSize);
			tapHandled = false;
			highlightHandled = false;

			playButton.setVisibility(View.GONE);
			playButton.setEnabled(false);
			togglePlayback(player.isPlaying(), true);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					playButton.setEnabled(true);
				}
			}, getResources().getInteger(R.integer.delay_response_time));

		} else {

			if (mediaDatabase == null) {
				return;
			}

			// While playing, the counter shows the clip that follows the cut, which is one ahead
			// of the clip index plus one.
			currentClipIndex = clipIndex + 2;
			bpmCountText.setText(currentClipIndex + "/"
					+ clipSize);


			LogUtil.debug("EditorActivity", "BPM bt_bpm_tap onclick renderTime:"+ editorRenderTimeInSecond+" clipIndex:" + clipIndex + " clipSize:" + clipSize);
			// 获取编辑的当前媒体片段
			MediaClip curClip = mediaDatabase.getClip(clipIndex);
			ClipTimeInfo clipinfo= player.getClipInfoAt(editorRenderTimeInSecond);
			if(clipinfo==null)
			{
				return;
			}
			int curClipStartTime = 0;
			if (clipIndex >= 0) {

				effectController.setModified(true);
				curClipStartTime = (int) (clipinfo.getStartTime()*1000f);
			}
			LogUtil.debug("EditorActivity", "BPM bt_bpm_tap onclick curClipStartTime:" + curClipStartTime);
			int durationOld = curClip.duration;
			if (null != curClip) {
				// The current clip ends at the tap. Example: render time 12500 ms and clip start
				// 10000 ms give a new duration of 2500 ms.
				curClip.duration = (int) (renderTime) - curClipStartTime;
				LogUtil.debug("EditorActivity", "BPM bt_bpm_tap onclick duration:" + curClip.duration);
				isSaved = true;
				musicCurrentTime = 0f;
				if (audioClipService != null
						&& audioClipService.getCurrentSound() != null) {
					// From here musicCurrentTime holds the start offset of the sound in seconds,
					// not the playback position, which adjustClipDuration expects.
					musicCurrentTime = audioClipService.getCurrentSound().start_time/1000f;
				}
				else
				{
					LogUtil.debug("EditorActivity", "Detect bug cutMediaClipDurationHandler mSoundService:" + audioClipService);
				}
				MediaClip nextClip = null;
				// clipIndex is always below clipSize here, so getClip(clipIndex + 1) is also asked
				// for on the last clip; the null check in adjustTextTransition and on the next
				// clip covers that case.
				if(clipIndex < clipSize)
				{
					nextClip =mediaDatabase.getClip(clipIndex + 1);
				}
				adjustTextTransition(curClip, nextClip, editorRenderTimeInSecond);
				// The shortening is passed in seconds. Example: old 15000 ms, new 2500 ms gives
				// 12.5.
				player.adjustClipDuration(clipIndex,(durationOld - curClip.duration)/1000f,musicCurrentTime);
			}

			// A cut in the last clip ends the BPM pass; the counter goes back to the start prompt
			// and message 0 with obj 2 is handled synchronously on this thread.
			if (clipIndex ==clipSize-1) {
				bpmCountText.setText(R.string.guide_start);
				activeClipIndex = 2;
				Message msg = new Message();
				msg.what = 0;
				msg.obj = 2;
				handler.handleMessage(msg);
			}
		}

		LogUtil.debug("EditorActivity", "isUserOnClick test bt_bpm_tap is onclicked-3~");
	}

	private synchronized void connectFxSoundService() {
		if (fxSoundService != null) {
			fxSoundService.startPlay();
			fxSoundService.setRenderer(player);
		} else {
			Intent i = new Intent(EditorActivity.this,
					FxSoundService.class);
			bindService(i, fxSoundConnection, BIND_AUTO_CREATE);
		}
	}

	private synchronized void connectVoiceClipService() {
		if (voiceClipService != null) {
			voiceClipService.startPlay();
			voiceClipService.setRenderer(player);
		} else {
			Intent i = new Intent(EditorActivity.this,
					VoiceClipService.class);
			bindService(i, voiceConnection, BIND_AUTO_CREATE);
		}
	}

	private synchronized void disconnectAudioService() {
		if (audioClipService == null)
			return;
		try {
			audioClipService.stopPlay();
			audioClipService = null;
			unbindService(audioConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void disconnectServices() {
		disconnectAudioService();
		disconnectVoiceClipService();
		disconnectFxSoundService();
	}

	private void stopExport() {

		// Stopping needs two presses within about 2 s: the first press only arms isDestroying and
		// shows a tip, and the second press aborts.
		if (isDestroying) {
			// exportState 1 is the transcoding path; 0 aborts the software encoder, or on the
			// hardware path ends the frame loop and, if muxing transcoding is on, aborts that too.
			if ( 1 == exportState ) {
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			}
			else if (exportState == 0) {
				if (FxConfig.hwEncoderEnabled == false) {
					LogUtil.debug("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				} else {
					LogUtil.debug("JNIMsg", "hw VideoEncoder.AbortEncode called");

					MediaPlayerController.encodeFrameIsNotEnded = false;
					LogUtil.debug("EditorActivity", "Set encodeFrameIsNotEnded----1 = "
							+ MediaPlayerController.encodeFrameIsNotEnded);
					if (FxConfig.muxTranscodeEnabled == true) {
						VideoMuxer.nativeAbortTranscodingRunningInfo();
					}
				}
			}

			exportAborted = true;
			if (true == FxConfig.renderThreadEnabled) {
				HLRenderThread.release();
				HLRenderThread.quit();
			}

			ExportCrashHelper.getInstance().clear();

			// Only in export mode 2 are the global export flags cleared and the export dialog
			// dismissed here.
			if(ExportState.getExportMode() == 2)
			{
				MediaPlayerController.outPutMode = false;
				MediaPlayerController.exportStarted = false;
				FxConfig.exportRunning = false;
				LogUtil.debug("EditorActivity", "Set MyView.outPutMode----2 = "
						+ MediaPlayerController.outPutMode);
				isBackFromShare=false;
				if (exportDialog != null && exportDialog.isShowing()) {
					exportDialog.dismiss();
				}
				exportDialog = null;

			}
		} else {
			// 再次点击才真正停止导出
			ToastUtil.show(appContext.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);
			// The flag is cleared after 2 s, so a later single press asks for confirmation again.
			// An interrupted sleep leaves the flag set.
			new Thread() {
				@Override
				public void run() {
					isDestroying = true;

					try {
						Thread.sleep(2000);
						isDestroying = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	private synchronized void disconnectFxSoundService() {
		if (fxSoundService == null)
			return;
		try {
			fxSoundService.stopPlay();
			fxSoundService = null;
			unbindService(fxSoundConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pauses before stopping, then pauses the three audio services so no sound keeps playing after
	 * the video stops.
	 */
	private void pauseAll() {
		player.pausePlay();
		player.stopPlay();
		pauseServices();
	}

	private synchronized void disconnectVoiceClipService() {
		if (voiceClipService == null)
			return;
		try {
			voiceClipService.stopPlay();
			voiceClipService = null;
			unbindService(voiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be paired with unregisterEventListenerIds using the same ids 6 to 9 and the same
	 * listener instance.
	 */
	private void registerEventListenerIds() {
		if (actionRunner == null) {
			actionRunner = new ActionExecutor();
		}
		EventBus.getInstance().register(6,
				actionRunner);
		EventBus.getInstance().register(7,
				actionRunner);
		EventBus.getInstance().register(8,
				actionRunner);
		EventBus.getInstance().register(9,
				actionRunner);
	}

	/**
	 * 关闭提示对话框
	 */
	private void dismissPromptDialog() {
		// Does anything only after the prompt has been shown: closes a pending dialog and records
		// the prompt as confirmed once.
		if (AppSettings.isPromptShown(appContext)) {
			if (pendingDialog != null) {
				if (pendingDialog.isShowing()) {
					pendingDialog.dismiss();
				}
				pendingDialog = null;
			}
			if (!AppSettings.isPromptConfirmed(appContext)) {
				AppSettings.setPromptConfirmed(appContext,
						true);
			}
		}

	}

	public static Bitmap getTransparencyBitmap()
	{
		// Lazily decoded and cached in a static field shared by all instances; returns null when
		// transparency is off and nothing was cached earlier.
		if(true==FxConfig.transparencyEnabled&&null==thumbnailBitmap)
		{
			thumbnailBitmap= BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.video_transparency); 
		}
		return thumbnailBitmap;
	}

	/**
	 * 预加载BPM高亮转场素材
	 */
	private void initBpmHighlight() {
		// Loads the highlight transition material off the UI thread so the first highlight does
		// not stall; the path is built from highlightTransIndex as it stands when the thread runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.debug("EditorActivity", "Detect bug initBpmHighlight is begin~ highlight_trans_index:"+highlightTransIndex);
				String effectPath = PathUtil
						.getMaterialPath()
						+ TransitionTables.materialNames[highlightTransIndex]
						+ "material" + File.separator;
				ExportSettings.loadTransitionMaterial(effectPath);
				LogUtil.debug("EditorActivity", "Detect bug initBpmHighlight is end~ effectPath:"+effectPath);
			}
		}).start();

	}

	/**
	 * -------------------显示底部工具栏 编辑模式-----------------
	 */
	private void showEditLayout() {

		dialogLayout.setVisibility(View.VISIBLE);
		bottomPanel2.setVisibility(View.GONE);
		editorTimeText.setVisibility(View.VISIBLE);
		bottomControls.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);

		editorContainer.setEnabled(false);
		hintLabel.setVisibility(View.GONE);
		bottomBar.setVisibility(View.VISIBLE);
		llEffectBar.setVisibility(View.VISIBLE);
		toolbarLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		bottomPanel.setVisibility(View.GONE);

	}

	/**
	 * BPM高亮：在当前渲染时间处切分片段并插入转场
	 */
	private void onBpmHighlightClick() {
		// Buttons stay disabled for the length of the chosen transition, so a new tap cannot start
		// another insert before this one has played.
		disableButtonsBriefly(TransitionTables.durations[highlightTransIndex]);

		LogUtil.debug("EditorActivity", "BPM bt_bpm_highlight onclick is called");
		if(player==null)
		{
			return ;
		}

		// Highlight works only during playback; the tip shows only before any pass has begun
		// (activeClipIndex 0).
		if (!player.isPlaying()) {

			if (activeClipIndex == 0) {

				ToastUtil.show(getResources().getString(R.string.tips_un_use_highlight), -1, 0);

			}

			return;
		}

		if (mediaDatabase == null) {
			return;
		}

		// A transition insert is already pending in the player, so a second insert is skipped.
		if(player.needInsertTransNode)
		{
			LogUtil.debug("EditorActivity", "BPM bt_bpm_highlight onclick needInsertTransNode:true");
			return;
		}
		
		int insertHighlightIndex=highlightTransIndex;

		float editorRenderTimeInSecond = player.getRenderTime();
		float musicCurrentTime =0f;
		// 根据音乐播放位置校正渲染时间
		if (audioClipService != null
				&& audioClipService.getCurrentSound() != null) {
			musicCurrentTime = audioClipService.getMusicPosition(true);
			LogUtil.debug("EditorActivity", "Detect bug insertTransHandler entry renderTime1:"+ (editorRenderTimeInSecond*1000)+" musicCurrentTime:"+musicCurrentTime);
			if(musicCurrentTime!=-1)
			{
				// Same loop folding and beat correction as in onBpmTapClick; keep both in step.
				int renderTime = (int)(editorRenderTimeInSecond*1000) % (audioClipService.getCurrentSound().end_time-audioClipService.getCurrentSound().start_time);
				float gap = renderTime-musicCurrentTime;
				if(Math.abs(gap) >= 50&& Math.abs(gap)<=Math.min(3000, audioClipService.getCurrentSound().end_time-audioClipService.getCurrentSound().start_time)
						&& renderTime>=500 && musicCurrentTime>=500)
				{
					LogUtil.debug("EditorActivity", "Detect bug insertTransHandler entry gap:"+ (gap)+" renderTimeTmp:"+renderTime+" musicCurrentTime:"+musicCurrentTime);
					editorRenderTimeInSecond = editorRenderTimeInSecond-(gap)/(float)1000;
					player.setRenderTime(editorRenderTimeInSecond);

				}
			}
		}

		float renderTime = editorRenderTimeInSecond*1000;
		LogUtil.debug("EditorActivity", "Detect bug insertTransHandler entry renderTime2:"+ renderTime+" musicCurrentTime:"+musicCurrentTime);
		
		int clipIndex= player.getClipIndexAt(editorRenderTimeInSecond,false);
		if(clipIndex<0)
		{
			return;
		}

		// 不管是否能插入转场都需要更新当前clipIndex
		// 总段数
		int clipSize = player.getTimeline()
				.getClips().size();
		currentClipIndex = clipIndex + 2;
		bpmCountText.setText(currentClipIndex + "/"
				+ clipSize);


		LogUtil.debug("EditorActivity", "BPM bt_bpm_highlight onclick renderTime:"+ editorRenderTimeInSecond+" clipIndex:" + clipIndex + " clipSize:" + clipSize);
		
		
		// 获取编辑的当前媒体片段
		MediaClip curClip = mediaDatabase.getClip(clipIndex);
		ClipTimeInfo clipinfo= player.getClipInfoAt(editorRenderTimeInSecond);
		if(clipinfo==null)
		{
			return;
		}
		int curClipStartTime = 0;
		if (clipIndex >= 0) {

			effectController.setModified(true);
			curClipStartTime = (int) (clipinfo.getStartTime()*1000f);
		}
		LogUtil.debug("EditorActivity", "BPM bt_bpm_highlight onclick curClipStartTime:" + curClipStartTime+" renderTime:"+editorRenderTimeInSecond);
		if (null != curClip) {
			int durationOld = curClip.duration;
			curClip.duration = (int) (renderTime) - curClipStartTime;
			LogUtil.debug("EditorActivity", "BPM bt_bpm_highlight onclick oldDuration:" + durationOld+" newDuration:"+curClip.duration);
			MediaClip nextClip = null;
			// clipIndex is always below clipSize, so the next clip is also asked for on the last
			// clip; the transition is inserted only when a next clip exists.
			if(clipIndex < clipSize)
			{
				nextClip =mediaDatabase.getClip(clipIndex + 1);
			}

			if(null!=nextClip)
			{
				//插入
				FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
				fxTransEntityNew.index=insertHighlightIndex;
				fxTransEntityNew.transId = ExportSettings.getTransId(fxTransEntityNew.index);
				// transId -1 means the transition comes from material files, so its path and
				// duration (ms to s) are set here; otherwise the effect has no path and the
				// duration keeps its default.
				if(fxTransEntityNew.transId ==-1)
				{
					fxTransEntityNew.effectPath  = PathUtil.getMaterialPath()
							+ TransitionTables.materialNames[fxTransEntityNew.index]
							+ "material" + File.separator;
					fxTransEntityNew.duration=TransitionTables.durations[fxTransEntityNew.index]/(float)1000.0;
				}
				else
				{
					fxTransEntityNew.effectPath  = null;
				}

				// If the material folder is missing, effect mode 0 is used with no path, so the
				// player never gets a path that does not exist.
				if(FileUtil.isFileExist(fxTransEntityNew.effectPath))
				{
					fxTransEntityNew.effectMode=1;
				}
				else
				{
					fxTransEntityNew.effectMode=0;
					fxTransEntityNew.effectPath=null;
				}
				nextClip.fxTransEntityNew = fxTransEntityNew;
				isSaved = true;
				// The transition goes before the next clip, and the current clip is shortened by
				// the cut amount in seconds.
				player.insertTransition(fxTransEntityNew.effectPath,fxTransEntityNew.duration,clipIndex + 1,(durationOld - curClip.duration)/1000f);
			}

			adjustTextTransition(curClip, nextClip, editorRenderTimeInSecond);


		}

		if (clipIndex ==clipSize-1) {
			bpmCountText.setText(R.string.guide_start);
			activeClipIndex = 2;
			Message msg = new Message();
			msg.what = 0;
			msg.obj = 2;
			handler.handleMessage(msg);
		}
	}

	private synchronized void pauseServices() {
		if (audioClipService != null) {
			audioClipService.pausePlay();
		}
		if (voiceClipService != null) {
			voiceClipService.pausePlay();
		}
		if (fxSoundService != null) {
			fxSoundService.pausePlay();
		}
	}

	private void unregisterEventListenerIds() {
		EventBus.getInstance().unregister(Integer.valueOf(6),
				actionRunner);
		EventBus.getInstance().unregister(Integer.valueOf(7),
				actionRunner);
		EventBus.getInstance().unregister(Integer.valueOf(8),
				actionRunner);
		EventBus.getInstance().unregister(Integer.valueOf(9),
				actionRunner);
	}

	private void resetClipDurations() {
		if (mediaDatabase == null)
			return;
		int numClips = mediaDatabase.getClipsSize("image/video");
		// Text entities are rebuilt from each clip below, so the project list is cleared first to
		// avoid duplicates.
		if (mediaDatabase.getTextList().size() > 0) {
			// 重置文字片段计数
			textIndex = 0;
			mediaDatabase.getTextList().clear();
		}
		for (int i = 0; i < numClips; i++) {
			MediaClip clip = mediaDatabase.getClip(i);
			// Only clips of mediaType 1 lose their transition and go back to a fixed 15000 ms.
			if (clip.mediaType == 1) {
				// 重置转场判断
				clip.fxTransEntityNew = null;
				// reset duration
				clip.duration = 15000;
			}
			
			// 重置文字片段时间
			for (TextEntity textEntity : clip.getTextList()) {
				// Text entities are laid on the fixed 15 s grid. Example: clip 2 gets 30.0 to 45.0
				// s. This grid also applies to clips not reset above.
				textEntity.startTime = i * 15000
						/ 1000.0f;
				textEntity.endTime = (i + 1) * 15000 / 1000.0f;
				mediaDatabase.getTextList()
						.add(textEntity);
			}
		}

		bpmCountText.setText(R.string.guide_start);
		// 跳转到初始位置.
		activeClipIndex = 0;
		// Message 8 is queued, while message 0 with obj 0 is handled at once, so the two run in
		// the opposite order to how they are written.
		handler.sendEmptyMessage(8);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = 0;
		handler.handleMessage(msg);
	}

	private void openShareActivity() {
		exportAborted = false;
		isBackFromShare = true;
		// Services are unbound and the player released before the share screen starts, so the
		// encoder there does not compete with preview playback.
		disconnectServices();
		// player is dereferenced here before the null check below, so a null player throws at this
		// line.
		if (player.isPlaying()) {
			togglePlayback(player.isPlaying(), true);
		}
		if(player!=null)
		{
			player.setPlayState(false);
			player.release();

			canvasLayout.removeView(player.getView());
			if (true == FxConfig.renderThreadEnabled) {
				if(player.getView()!=null)
				{
					HLRenderThread.release();
				}
			}
			// Cleared so nothing in this activity touches the released player before finish.
			player = null;
		}


		shareLaunched = true;
		Intent intent = new Intent(this, ShareActivity.class);
		// The project is passed whole as a serializable extra; the share screen uses its own
		// instance.
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("glViewWidth", glViewWidth);
		intent.putExtra("glViewHeight", glViewHeight);
		intent.putExtra("exportvideoquality", exportQuality);
		intent.putExtra("exporttype", "4");
		// Length is sent both formatted as min:sec from milliseconds and as raw seconds.
		intent.putExtra("videoLength", SystemUtility
				.getTimeMinSecFormt((int) (totalDuration * 1000)));

		intent.putExtra("exportVideoTotalTime", totalDuration);

		intent.putExtra("tag", 2);
		intent.putExtra("contest_id", contestId);
		intent.putExtra("isClip1080p", isClip1080p);

		intent.putExtra("name", projectName);
		intent.putExtra("ordinal",editorOrdinal);
		intent.putExtra(EditorActivity.class.getSimpleName(), true);

		// The global export status is reset before the share screen starts exporting.
		VideoEditorApplication.exportStatus = 0;
		startActivity(intent);
		finish();
	}
}
