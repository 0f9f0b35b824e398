/*
 * Runs one video export inside a service while a full-screen system overlay shows progress,
 * rotating tips and cancel or background buttons. initFromIntent reads the project and the
 * requested view size from the intent, derives the render and export sizes, adds the overlay and
 * finds its views, then startExport hands the project to ExportMessages.start with exportHandler
 * as the callback. The engine reports back through exportHandler. Messages 21, 22, 23 and 24 show
 * the layout, scale the progress into the bar and notification, turn an abort into the cancel
 * path, and finish the export. On finishing, the export either deletes the partial file or
 * registers the new file, records the draft outcome and opens the next screen chosen by
 * shareChannel. State is shared with other screens through static fields here and on FxConfig,
 * MediaPlayerController and EditorConfig, and bound clients steer the overlay through messenger.
 */
package com.obsavel.videoeditor.service;

import app.common.AppPreferences;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.libenjoyvideoeditor.EnVideoExport;
import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager;
import com.obsavel.libenjoyvideoeditor.util.SingleMediaScanner;
import com.obsavel.videoeditor.ExportState;
import app.common.FileHelper;
import app.common.StoragePaths;
import engine.media.player.MediaPlayerController;
import render.EditorConfig;
import render.RenderConfig;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MainActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MyStudioActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.ShareBackgroundActivity;
import com.obsavel.videoeditor.activity.ShareResultActivity;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;
import com.obsavel.videoeditor.export.ExportMessages;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.support.FxSoundHelper;
import com.obsavel.videoeditor.support.FxThemeHelper;
import app.common.Logger;
import app.common.ToastUtil;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.HomeKeyMonitor;
import com.obsavel.videoeditor.util.ScreenStateMonitor;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.VideoEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.stagex.danmaku.player.VideoMuxer;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData;

/**
 * 显示导出进度的悬浮窗口
 * 
 */
public class FxBgExportService extends Service {
	/**
	 * Screen that launched the export. onCreate copies it into context, so it must be assigned
	 * before the service is created. It also starts the home intent, is released through
	 * releaseExportService and is set to null once the export ends or the next screen opens.
	 */
	public static ShareActivity shareActivity;
	/**
	 * 标记是否正在进行视频部分的导出工作
	 */
	public static boolean exportRunning;
	/**
	 * Created once by startExport; while it is non-null a second start does nothing. A confirmed
	 * cancel during stage 0 calls its stopExportVideo.
	 */
	private EnVideoExport exportTask = null;
	/**
	 * Project read from the "serializableImgData" extra. It goes to the engine, goes on to the
	 * next screen as the "date" extra, gets its isDraftExportSuccessful outcome after the end
	 * message, and is read by reportExportStats.
	 */
	private MediaDatabase mediaDatabase = null;
	/**
	 * Holds the launching screen set in onCreate, not the service itself. Analytics events,
	 * toasts, notifications and the follow-up startActivity calls all run through it.
	 */
	private Context context = null;
	private ProgressBar progressBar;
	private TextView progressText;
	private RelativeLayout exportLayout;
	private Button cancelButton;
	private Button backstageButton;
	private TextView tipText;
	private String[] tipTexts;
	private ImageView animationView;
	private AnimationDrawable animationDrawable;
	private ScreenStateMonitor screenStateListener;
	private HomeKeyMonitor homeKeyListener;
	/**
	 * Set from ExportState.outputPath only on success, just before that shared value is cleared,
	 * so the media scan and the next screen still have the file path.
	 */
	private String exportPath;
	/**
	 * Set by initViews and consumed once in initFromIntent, which then shows the debug tip, resets
	 * the bar to 0 and starts the export.
	 */
	private boolean pendingFocusInit=false;
	/**
	 * Created on the first progress message that meets the notification condition. While it is
	 * still null, the abort and completion notifications are skipped.
	 */
	private ExportNotifier exportNotifier = null;
	/**
	 * Set by a confirmed stopExport or by message 23. Message 24 reads it to choose the cancel
	 * path and clears it there.
	 */
	private boolean abortedByUser = false;
	/**
	 * True from startExport until the end message. While it is false, progress messages are
	 * dropped and the overlay resize handlers return early.
	 */
	private boolean isExporting = false;
	/**
	 * Taken from the "state" value of each progress bundle. At 0, cancel goes through exportTask.
	 * At 1, cancel goes through VideoMuxer and the muxer tip is shown. Any other value gets
	 * neither.
	 */
	private int exportStage = 0;
	/**
	 * True for about one second after the first cancel request; a second request inside that
	 * window performs the cancel.
	 */
	private boolean exitArmed = false;
	private int tipIndex = 0;
	private boolean screenOn = true;
	private boolean created = true;
	private RelativeLayout glContainer;
	/**
	 * Routing code read from the "shareChannel" extra. The default 0 sends the finished file to
	 * ShareActivity.
	 */
	private int shareChannel = 0;
	/**
	 * With exportOrdinal, passed to addExportedVideo; a non-empty name makes its second argument
	 * true.
	 */
	private String exportName = "";
	private int exportOrdinal = 0;

	/**
	 * Overlay size, equal to the screen size. onHomeKeyReturned restores the overlay to this size
	 * after it was shrunk.
	 */
	private int windowWidth = 0;
	private int windowHeight = 0;
	private boolean exportSucceeded = false;
	/**
	 * Stays -1 unless the "exporttype" extra is present. Only the channel 12 result screen
	 * receives it.
	 */
	private int exportType = -1;
	private String editorType = "";
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the service. It receives the engine's state messages and the self-posted tip
	 * message 1000.
	 */
	final Handler exportHandler = new Handler() { // handle message
		@Override
		public void handleMessage(Message msg) {
			Logger.debug("FxBgExportService","ShareActivity.bgExportHandler.handleMessage msg.what:"
							+ msg.what);
			switch (msg.what) {
			// Only logged; this case leaves the overlay, flags and notification as they are.
			case -1: // the engine's export error
				Logger.debug("FxBgExportService", "export error: " + msg.obj);
				break;
			case 1000: // 轮换提示
				// Wraps before incrementing. With 3 tips the index goes 3 → 0 → 1, so after each
				// message it lies between 1 and the array length.
				if (tipIndex >= tipTexts.length) {
					tipIndex = 0;
				}
				tipIndex++;
				break;
			case 21: // FX_STATE_VIDEO_EXPORT_PREPARED
				// This shows the progress layout once the engine reports that it is prepared.
				exportLayout.setVisibility(View.VISIBLE);
				MobclickAgent.onEvent(context, "BG_EXPORT_PREPARED");
				break;
			case 22: // FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS
				Logger.debug("FxBgExportService","ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS isExporting:"+isExporting);
				// Drops progress that arrives before startExport sets isExporting or after the end
				// message clears it, so the bar does not move after completion.
				if (isExporting == false) {
					break;
				}
				Bundle bundle = msg.getData();
				exportStage = bundle.getInt("state");
				int progress = bundle.getInt("progress");
				Logger.debug("FxBgExportService","FxBgExportService FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress1:"+progress);
				// Share of the bar given to stage 0: 80% normally, 95% when muxTranscodeEnabled.
				// Stage 1 fills the remainder.
				float rate=0.80f;
				if(FxConfig.muxTranscodeEnabled)
				{
					rate = 0.95f;
				}
				Logger.debug("FxBgExportService","FullScreenExportActivity rate:"+rate);
				// Stage 1 starts at the stage 0 ceiling and adds its own progress scaled by the
				// remaining share, with each part truncated. With rate 0.80, stage 1 progress 0
				// shows 80 and stage 0 progress 50 shows 40. For any other stage the raw value is
				// shown.
				if(1==exportStage)
				{
					progress = (int) (100*rate)+ (int) (progress * (1.0f-rate));
				}else if(exportStage==0){
					progress = (int) (progress * rate);
				}
				
				updateProgress(progress);
				Logger.debug("FxBgExportService","FxBgExportService FX_STATE_VIDEO_EXPORT_UPDATE_PROGRESS progress2:"+progress);
				// 状态栏显示
				if (exportNotifier != null|| FxConfig.backgroundExport||FxConfig.renderThreadEnabled) {
					ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
					exportNotifyBean.title = getResources().getString(
							R.string.app_name);
					exportNotifyBean.progress = progress;
					exportNotifyBean.speedStr = "";
					exportNotifyBean.exportInfo = "";
					// Stage 1 shows the muxer tip and stage 0 the output title; any other stage
					// leaves tip unset.
					if(1==exportStage)
					{
						exportNotifyBean.tip = getString(
								R.string.export_output_muxer_tip);
					}else if(exportStage==0){
						exportNotifyBean.tip = context.getString(
								R.string.export_output_title);
					}
						
					if (exportNotifier == null) {
						exportNotifier = new ExportNotifier(context);
					}
					exportNotifier.showNotification(exportNotifyBean, false);
				}
				break;
			case 24: // FX_STATE_VIDEO_EXPORT_END
				Logger.debug("FxBgExportService","ShareActivity.bgExportHandler msg.what:FX_STATE_VIDEO_EXPORT_END  isExportAbortByUser:"
								+ abortedByUser + " shareChannel:" + shareChannel);

				// This runs one second after the end message and records the draft outcome: -1 for
				// cancelled, 1 for done. The outcome is written only while the draft is still 0.
				final boolean cancelled = abortedByUser;
				// abortedByUser is copied into cancelled first because the cancel branch below
				// clears it before this delayed runnable fires.
				exportHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (cancelled) {
							if(mediaDatabase!=null && mediaDatabase.isDraftExportSuccessful==0)
							{
								mediaDatabase.isDraftExportSuccessful = -1;
								saveDraft();
							}
						}else
						{
							if(mediaDatabase!=null && mediaDatabase.isDraftExportSuccessful==0)
							{
								mediaDatabase.isDraftExportSuccessful = 1;
								saveDraft();
							}
						}
					}
				}, 1000);
				
				// Cleared on both the cancel and success paths, before the branch, together with
				// the encoder's buffer release.
				exportRunning=false;
				VideoEncoder.ReleaseEncodingBuffer();
				// The engine's export restores its codec flags and releases its view itself.
				// On cancel the partial output file is deleted and every export flag is reset. The
				// handler returns before the success notification, the file registration and the
				// share routing.
				if (abortedByUser) {
					// 删除导出取消的视频文件
					FileHelper.deleteFile(new File(ExportState.outputPath));
					abortedByUser = false;
					Logger.debug("FxBgExportService","EditorActivityStatesEntity.FX_STATE_VIDEO_EXPORT_END");
					FxConfig.renderThreadEnabled = false;
					MediaPlayerController.outPutMode = false;
					MediaPlayerController.outPutPending = false;
					EditorConfig.isExporting=false;
					Logger.debug("FxBgExportService","Set MyView.outPutMode----A = "+MediaPlayerController.outPutMode);	
					isExporting = false;
					// The launching screen is released and then set to null, so later messages
					// cannot route through it again. The early return skips the success
					// notification, file registration and share routing.
					shareActivity.releaseExportService();

					FxConfig.backgroundExport = false;
					shareActivity = null;
					MobclickAgent.onEvent(context,
							"BG_EXPORT_CANCEL");
					return;
				} else {
					MobclickAgent.onEvent(context,
							"BG_EXPORT_SUCCESSFUL");
				}
				// The completion notification is shown only if the export ran in the background or
				// on the render thread and a notifier was created during progress. Its clsName
				// targets the studio screen.
				if(FxConfig.backgroundExport || FxConfig.renderThreadEnabled)
				{

					if (exportNotifier != null) {
						// 导出完成
						ExportNotifyBean exportNotifyBean = new ExportNotifyBean();
						exportNotifyBean.title = getResources().getString(
								R.string.app_name);
						exportNotifyBean.progress = 100;
						exportNotifyBean.speedStr = "";
						exportNotifyBean.exportInfo = "";
						exportNotifyBean.tip = getResources().getString(
								R.string.export_output_complete);
						exportNotifyBean.clsName = "activity.MyStudioActivity";
						exportNotifier.showNotification(exportNotifyBean, false);
					}
				}
				// These shared flags are reset only after the check above, because that check
				// reads backgroundExport and renderThreadEnabled.
				MediaPlayerController.outPutMode = false;
				MediaPlayerController.outPutPending = false;
				EditorConfig.isExporting=false;
				Logger.debug("FxBgExportService","Set MyView.outPutMode----B = "+MediaPlayerController.outPutMode);
				isExporting = false;
				FxConfig.renderThreadEnabled = false;
				FxConfig.backgroundExport = false;
				MobclickAgent.onEvent(context, "VIDEO_EXPORT_SUCCESS_FULLSCREEN");
				// 导出成功跳转到新Activity
				
				exportSucceeded = true;
				// Copied before ExportState.outputPath is set to null two steps later, so the
				// routing below keeps the path.
				exportPath=ExportState.outputPath;
				// Registers the file with the application; a non-empty exportName passes true.
				VideoEditorApplication.getInstance().addExportedVideo(
						exportPath,
						(TextUtils.isEmpty(exportName)) ? false : true,
						exportOrdinal);
				ExportState.outputPath = null;
				
				if (shareChannel != 0) {
					// Channels 12 and 1 open the result screen without running finishExportTasks
					// (media scan, draft reset, statistics). Every other non-zero channel runs it
					// first.
					if (shareChannel != 12
							&& shareChannel != 1) {
						finishExportTasks();
					}
					// Channel 12 additionally forwards exporttype and editorType; channel 1 omits
					// them.
					if (shareChannel == 12) {
						Intent intent = new Intent();
						intent.setClass(context,
								ShareResultActivity.class);
						intent.putExtra("shareChannel", shareChannel);
						intent.putExtra("export2share", true);

						intent.putExtra("path", exportPath);
						intent.putExtra("trimOrCompress", false);

						intent.putExtra("exporttype", exportType);
						intent.putExtra("editorType", editorType);

						intent.putExtra("date", mediaDatabase);
						intent.putExtra("exportvideoquality", exportQuality);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						// The launching screen is released and finished only if it is still alive,
						// then set to null so no later message touches it.
						if (shareActivity != null
								&& !shareActivity.isFinishing()) {
							shareActivity.releaseExportService();
							shareActivity.finish();
							shareActivity = null;
						}
					} else if (shareChannel == 1) {
						Intent intent = new Intent();
						intent.setClass(context,
								ShareResultActivity.class);
						intent.putExtra("shareChannel", shareChannel);
						intent.putExtra("export2share", true);

						intent.putExtra("path", exportPath);
						intent.putExtra("trimOrCompress", false);
						intent.putExtra("date", mediaDatabase);
						intent.putExtra("exportvideoquality", exportQuality);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						if (shareActivity != null
								&& !shareActivity.isFinishing()) {
							shareActivity.releaseExportService();
							shareActivity.finish();
							shareActivity = null;
						}
					} else if (shareChannel == 15) {
						// Channels 15, 16 and the group below open ShareBackgroundActivity without
						// target-app info. A non-zero channel outside every listed group only runs
						// finishExportTasks.
						if (exportPath != null) {
							openShareBackground(shareChannel,
									exportPath, null);
						}

					} else if (shareChannel == 16) {
						if (exportPath != null) {
							openShareBackground(shareChannel,
									exportPath, null);
						}

					} else if (shareChannel == 2
							|| shareChannel == 8
							|| shareChannel == 9
							|| shareChannel == 10
							|| shareChannel == 14
							|| shareChannel == 13) {
						if (exportPath != null) {
							openShareBackground(shareChannel, exportPath,
									null);
						}
					} else if (shareChannel == 3
							|| shareChannel == 4
							|| shareChannel == 5
							|| shareChannel == 6
							|| shareChannel == 11
							|| shareChannel == 7) {
						// 这些渠道需要传入分享目标应用信息
						if (exportPath != null) {
							// Channels 3, 4, 5, 6, 7 and 11 forward the ResolveInfo the launching
							// screen put in the start intent, so the background share knows which
							// app to open.
							ResolveInfo resolveInfo = (ResolveInfo) startIntent
									.getParcelableExtra("paramResolveInfo");
							openShareBackground(shareChannel, exportPath,
									resolveInfo);
						}
					}
				} else {
					// Channel 0 opens ShareActivity as a draft export, with exporttype passed as
					// the string "4", and resets shareState first. finishExportTasks is not run on
					// this path.
					Intent intent = new Intent();
					intent.setClass(context, ShareActivity.class);
					intent.putExtra("path", exportPath);
					intent.putExtra("exporttype", "4");
					intent.putExtra("date", mediaDatabase);
					intent.putExtra("isDraft",true);
					intent.putExtra("enableads", true);
					intent.putExtra("export2share", true);
					intent.putExtra("shareChannel", shareChannel);
					VideoEditorApplication.shareState = 0;
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					if (shareActivity != null
							&& !shareActivity.isFinishing()) {
						shareActivity.releaseExportService();
						shareActivity.finish();
						shareActivity = null;
					}
					ExportState.outputPath = null;
				}
				break;
			case 23: // FX_STATE_VIDEO_EXPORT_ABORT
				Logger.debug("FxBgExportService","ShareActivity.bgExportHandler.handleMessage msg.what:FX_STATE_VIDEO_EXPORT_ABORT");
				// A null bean with true removes the progress notification.
				if (exportNotifier != null) {
					exportNotifier.showNotification(null, true);
				}
				// Marks the export as cancelled and reuses message 24, so an engine abort gets the
				// same file deletion and flag reset as a user cancel.
				abortedByUser = true;
				exportHandler.sendEmptyMessage(24);
				
				break;
			}
		}

	};
	/**
	 * Export size derived in initFromIntent; it is passed to setGlViewWH and to
	 * ExportMessages.start.
	 */
	private int exportWidth;
	private int exportHeight;
	/**
	 * Read from the "exportvideoquality" extra. 2 and 3 take FxConfig.videoOutputWidth as the base
	 * size; other values pick a base by aspect ratio.
	 */
	private int exportQuality = 1;
	private int screenHeight;
	private int screenWidth;
	private int glWidth;
	private int glHeight;
	/**
	 * Set to 0 by message 0 and to 1 by message 1. The delayed runnable in onHomeKeyReturned reads
	 * it to decide whether background mode ends.
	 */
	public int isResumed = 1;
	final IncomingHandler incomingHandler = new IncomingHandler();
	/**
	 * Wraps incomingHandler; onBind returns its binder, so bound clients deliver messages 0, 1 and
	 * 2 to this service.
	 */
	final Messenger messenger = new Messenger(incomingHandler);
	private boolean homePressed = false;
	private int unusedCount = 0;
	private int unusedIndex = 0;
	private boolean unusedFlag = false;

	String instagramUrl = VideoEditorApplication.marketUrlPrefix
			+ "apps/details?id=com.instagram.android";
	String youtubeUrl = VideoEditorApplication.marketUrlPrefix
			+ "apps/details?id=com.google.android.youtube";
	String facebookUrl = VideoEditorApplication.marketUrlPrefix
			+ "apps/details?id=com.facebook.katana";
	String whatsappUrl = VideoEditorApplication.marketUrlPrefix
			+ "apps/details?id=com.whatsapp";
	String lineUrl = VideoEditorApplication.marketUrlPrefix
			+ "apps/details?id=jp.naver.line.android";
	String weixinUrl = "http://weixin.qq.com/";
	String youkuUrl = "http://mobile.youku.com/index/wireless";
	String weiboUrl ="http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
	
	/**
	 * Kept so the end message can read the "paramResolveInfo" extra long after initFromIntent
	 * returned.
	 */
	Intent startIntent=null;
	String shareHashtag="#sampleclips make by @sampleclips";
	RelativeLayout overlayView;
	WindowManager windowManager;
	/**
	 * Overlay layout parameters, rewritten by the home-key handlers to shrink or restore the
	 * window.
	 */
	WindowManager.LayoutParams overlayParams;
	
	boolean keepOpen=false;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug("FxBgExportService","onConfigurationChanged begin");
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * 布局初始化
	 */
	private void initViews() {
		// Every lookup here uses overlayView, so initWindowOverlay must have inflated it first.
		glContainer = (RelativeLayout) overlayView.findViewById(R.id.rl_fx_openglview);

		// Tells initFromIntent that the views exist and the export may start.
		pendingFocusInit=true;
		// The engine's export (EnVideoExport) builds its own view at the export size.
		EnFxManager.INSTANCE.setGlViewWH(exportWidth, exportHeight);
		exportLayout = (RelativeLayout) overlayView.findViewById(R.id.fm_export);
		progressBar = (ProgressBar) overlayView.findViewById(R.id.ProgressBar_circular);
		progressText = (TextView) overlayView.findViewById(R.id.ProgressBar_circular_text);
		tipText = (TextView) overlayView.findViewById(R.id.tv_export_tips);
		
		cancelButton = (Button) overlayView.findViewById(R.id.bt_export_cancel);
		backstageButton = (Button) overlayView.findViewById(R.id.bt_export_backstage);
		// A stored value of 0 shows the button that sends the app to the background.
		if (FxConfig.getHideBackstage(context, 0) == 0) {
			backstageButton.setVisibility(View.VISIBLE);
		}else {
			backstageButton.setVisibility(View.GONE);
		}
		// Cancel goes through stopExport's confirm-by-second-tap logic rather than stopping at
		// once.
		View.OnClickListener cancelClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Logger.debug("FxBgExportService","bt_export_cancel.onClick is called~");
				stopExport();
			}
		};
		cancelButton.setOnClickListener(cancelClickListener);
		
		backstageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// false makes sendToHome also launch the home screen, unlike the home-key path.
				sendToHome(false);
			}
		});
		
		// Loaded before startTipTimer, whose runnable reads tipTexts.length.
		tipTexts = getResources().getStringArray(R.array.text_full_context);
		startTipTimer();

		animationView= (ImageView) overlayView.findViewById(R.id.iv_main_animation);
		// Started only while no drawable is held, so repeated view setup does not restart it;
		// onDestroy stops it.
		if (animationDrawable == null) {
			animationDrawable = (AnimationDrawable) animationView.getDrawable();
			animationDrawable.start();
		}

	}
	
	/**
	 * isOnback is true when the home key was already pressed, so only the tip toast and the event
	 * fire. Otherwise the home intent is started from the launching screen if there is one, or
	 * from the service with FLAG_ACTIVITY_NEW_TASK, which the platform requires when starting an
	 * activity from a non-activity context.
	 */
	private void sendToHome(boolean isOnback)
	{
		
		// The tip toast stays 5000 ms at the bottom unless the stored setting turns it off.
		if (!FxConfig.isBackgroundTipDisabled(shareActivity)) {
			ToastUtil.showResourceWithDuration(R.string.background_exporting_tips,Gravity.BOTTOM, 5000);
		}
		if(!isOnback){
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			if(shareActivity!=null)
			{
				shareActivity.startActivity(intent);
			}else
			{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		MobclickAgent.onEvent(context,
				"BG_EXPORT_ONCLICK_TO_HOME");
	}
	
	private void initExportInfoTip()
	{
		// Only debug builds show the switch. Its label names the action the next tap performs, and
		// each tap flips the stored preference.
		if(EditorConfig.isDebugMode(context))
		{

			RelativeLayout exportInfoLayout = (RelativeLayout) overlayView.findViewById(R.id.rl_show_exportinfo_tip);
			final TextView showExportInfoText=(TextView) overlayView.findViewById(R.id.tv_show_exportinfo_tip);

			if(true == FxConfig.isShowExportInfo(context))
			{
				showExportInfoText.setText("关闭导出详情");
			}else
			{
				showExportInfoText.setText("打开导出详情");
			}
			
			exportInfoLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean val = FxConfig.isShowExportInfo(context);
					if(val==false)
					{
						showExportInfoText.setText("关闭导出详情");
					}else
					{
						showExportInfoText.setText("打开导出详情");
					}
					FxConfig.setShowExportInfo(context, !val);
					
				}
			});
			exportInfoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Updates the bar and its "NN%" label together; callers pass already-scaled values between 0
	 * and 100.
	 */
	private void updateProgress(int progress) {
		progressBar.setProgress(progress);
		progressText.setText(progress + "%");
	}
	
	/**
	 * 开始渲染并导出
	 */
	private void startExport() {
		// exportRunning is set before the hand-off and isExporting after it. The engine's
		// callbacks arrive as handler messages, so they are handled only after this method
		// returns.
		if (exportTask == null) {
			exportRunning = true;
			exportTask = ExportMessages.start(this, mediaDatabase, exportWidth, exportHeight, exportQuality, exportHandler);
			isExporting = true;
		}
	}

	/**
	 * 结束渲染并导出
	 */
	private void stopExport() {
		// First call shows a warning toast and arms exitArmed. A second call within about one
		// second performs the cancel. Both the overlay button and bound message 2 come here.
		Logger.debug("FxBgExportService","stopExportTip() is called~  isfinished:"+exitArmed);
		if (exitArmed) {
			// A confirmed cancel also finishes the studio screen if one is open.
			if (MyStudioActivity.instance != null) {
				MyStudioActivity.instance.finish();
			}
			// Stage 1 is aborted through the native muxer and stage 0 through the export task. The
			// end message that follows, rather than this method, deletes the file and resets
			// state.
			if(1 == exportStage)
			{
				Logger.debug("JNIMsg","VideoMuxer.nativeAbortTranscodingRunningInfo called");
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			}else 
			{
				if(exportStage==0)
				{
					Logger.debug("JNIMsg","VideoEncoder.AbortEncode called");
					exportTask.stopExportVideo();
					
				}
				
			}
			// Lets message 24 take the cancel path when the engine reports the end.
			abortedByUser = true;
			MobclickAgent.onEvent(context, "OUTPUT_STOP_EXPORTING");
		} else {
			Logger.debug("FxBgExportService","stopExportTip() press again to exit export.");
			ToastUtil.showMessage(context.getResources().getString(
					R.string.stop_exporting_video_tip), -1, 1);

			// 一秒内再次点击才真正结束导出
			new Thread() {
				@Override
				public void run() {
					// Armed on a worker thread that sleeps 1000 ms and then disarms. If the sleep
					// is interrupted the flag stays set.
					exitArmed = true;
					try {
						Thread.sleep(1000);
						exitArmed = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	/**
	 * Opens the background share screen with the channel, path and project, plus the target app
	 * when one is given, then releases and finishes the launching screen if it is still alive.
	 */
	private void openShareBackground(int shareChannel,String exportPath,ResolveInfo paramResolveInfo)
	{
		Intent intent = new Intent();
		intent.setClass(context, ShareBackgroundActivity.class);
		intent.putExtra("shareChannel", shareChannel);
		intent.putExtra("path", exportPath);
		intent.putExtra("date", mediaDatabase);
		
		if(paramResolveInfo!=null)
		{
			intent.putExtra("paramResolveInfo", paramResolveInfo);	
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (shareActivity != null
				&& !shareActivity.isFinishing()) {
			shareActivity.releaseExportService();
			shareActivity.finish();
			shareActivity = null;
		}
	}
	/**
	 * Writes the draft on a new thread so the draft box save does not run on the handler thread
	 * that calls it.
	 */
	public void saveDraft() {
		// 保存草稿
		new Thread() {
			@Override
			public void run() {
				VideoEditorApplication.getInstance().getDraftBoxManager()
						.saveDraft(mediaDatabase);
	
			}
		}.start();
	}
	
	/**
	 *负责导出任务结束后的操作 
	 */
	private void finishExportTasks(){
		// Runs the success bookkeeping, then the statistics, then clears the theme from the U3D
		// path on a worker thread. Any exception is printed and swallowed, so the share routing
		// after it still runs.
		try {
			handleExportSuccess();
			reportExportStats();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					EnFxManager.INSTANCE.clearThemeFromU3dPath();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 导出成功后的统计与草稿处理
	 */
	private void handleExportSuccess() {
		// Fires the success events, asks the media scanner to index the new file, marks that an
		// export happened and resets the draft box manager.
		MobclickAgent.onEvent(context, "EXPORT_VIDEO_SUCCESS");
		MobclickAgent.onEvent(context,
				"EXPORT_VIDEO_SUCCESS_NEW_OPENGL");
		new SingleMediaScanner(context,new File(exportPath));
		
		MainActivity.hasExported = true;
		VideoEditorApplication.getInstance().getDraftBoxManager()
				.reset();
	}
	
	/**
	 * 导出成功，上报自定义事件
	 */
	private void reportExportStats() {
		// With no project there is nothing to report.
		if (mediaDatabase==null) return;
		JSONObject exportJson=new JSONObject();
		try {
			// 若是单视频
			if (mediaDatabase.getClipList().size() == 1
					&& mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
				MobclickAgent.onEvent(context, "OUTPUT_ONE_VIDEO_EDIT");
			}
			if (mediaDatabase.getFxThemeU3DEntity()!=null) {
				int themeId=mediaDatabase.getFxThemeU3DEntity().fxThemeId;
				// A non-zero table entry marks a built-in theme, whose event name (index 4) and
				// display-name resource (index 2) come from the table. Otherwise the theme is
				// looked up in the download database by id for its material name.
				int isNewTheme=FxThemeHelper.getThemeInt(themeId, 1);
				if (isNewTheme!=0) {
					MobclickAgent.onEvent(context, FxThemeHelper.getThemeString(themeId, 4));
					exportJson.put("主题", getString(FxThemeHelper.getThemeInt(themeId, 2)));
				}else {
					MobclickAgent.onEvent(context, "OUTPUT_3DTHEME_" + themeId);
					SiteInfoBean siteInfoBean=VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadInfo(themeId);
					exportJson.put("主题", siteInfoBean.materialName);
				}
			}
			// 使用过的滤镜
			if (this.mediaDatabase.getClipList()!=null&&this.mediaDatabase.getClipList().size()>0) {
				ArrayList<MediaClip> allClips=mediaDatabase.getClipList();
				Boolean hasFilter=false,hasTrans=false;
				boolean photoMovieOnly=true;
				int duration=0;
				// Adds per-clip JSON entries keyed by clip index. The filter and transition events
				// fire only for the first clip that has one, so each is counted once per export.
				for(int i=0;i<allClips.size();i++)
				{
					MediaClip clip=allClips.get(i);
					int filterIndex = FxThemeHelper.getFilterInt(
							clip.fxFilterEntity.filterId, 0);
					// Only filter table indexes 1 to 3 count as used; 0 and anything from 4 up
					// count as no filter.
					if (filterIndex<4&&filterIndex > 0) {
						if (!hasFilter) {
							MobclickAgent.onEvent(context, FxThemeHelper.getFilterString(clip.fxFilterEntity.filterId, 4));
						}
						hasFilter=true;
						exportJson.put("滤镜"+i, FxThemeHelper.getFilterString(clip.fxFilterEntity.filterId, 2));
					}
					int transEffectIndex = clip.fxTransEntityNew.index;
					// Index 0 and indexes past transEventNames are skipped here; index 0 is later
					// reported as the no-transition event.
					if (transEffectIndex<EditorActivity.transEventNames.length&&transEffectIndex > 0) {
						if (!hasTrans) {
							MobclickAgent.onEvent(context, EditorActivity.transEventNames[transEffectIndex]);
						}
						hasTrans=true;
						exportJson.put("转场"+i, EditorActivity.transEventNames[transEffectIndex]);
					}
					// duration is taken only when clip 0 is an image. photoMovieOnly turns false
					// when a later image differs from it; video clips never change it. Example:
					// images lasting 3000, 3000 and 2000 give false.
					if (clip.mediaType==VideoEditData.IMAGE_TYPE) {
						if (i==0) {
							duration=(int) clip.duration;
						}
						else if (duration!=clip.duration) {
							photoMovieOnly=false;
						}
					}
				}
				// The duration entry is added only when every image duration matched the first
				// one.
				if (photoMovieOnly) {
					exportJson.put("时长", duration);
				}
				if (!hasFilter) {
					MobclickAgent
							.onEvent(context, FxThemeHelper.getFilterString(FxThemeHelper.getFilterId(0), 4));
				}
				else {
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_FILTER");
				}
				if (!hasTrans) {
					MobclickAgent.onEvent(context, EditorActivity.transEventNames[0]);
				}
				else {
					MobclickAgent.onEvent(context, "OUTPUT_VIDEO_WITH_TRANS");
				}
			}
			// Any sound marks the export as having music. The first track's path length is
			// bucketed. Each track counts as downloaded music if its path contains the music
			// download directory and as local music otherwise.
			if (mediaDatabase.getSoundList()!=null && mediaDatabase.getSoundList().size()>0) {
				MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED");
					ArrayList<SoundEntity> soundEntities=this.mediaDatabase.getSoundList();
					reportClipLength(soundEntities.get(0).local_path, "Music");
					ShareActivity.hasMusic = true;
					for(int i=0;i<soundEntities.size();i++)
					{
						if(!soundEntities.get(i).local_path.contains(StoragePaths.getMusicDownloadDir()))
						{
							MobclickAgent.onEvent(context,
									"EXPORTED_LOCAL_MUSIC");
						}else
						{
							MobclickAgent.onEvent(context, "OUTPUT_MUSIC_HAS_OUTSIDE_MUSIC");
						}
						String soundName=soundEntities.get(i).name;
						exportJson.put("配乐"+i, soundName);
						// Only the first track is checked against the two bundled file names.
						if (i==0) {
							if (soundName.equals("that_positive_feeling.m4a")) {
								MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED_TP_FEELING");
							}else if (soundName.equals("shining_star.mp3")) {
								MobclickAgent.onEvent(context, "OUTPUT_MUSIC_USED_SHINING_STAR");
							}
						}
					}
			} else {
				ShareActivity.hasMusic = false;
			}

			boolean isPhotoOnly = true;
			// Stops at the first non-image clip; an empty clip list leaves isPhotoOnly true.
			for (MediaClip clip : mediaDatabase.getClipList()) {
				if (isPhotoOnly && clip.mediaType != VideoEditData.IMAGE_TYPE) {
					isPhotoOnly = false;
				}
				if (!isPhotoOnly) {
					break;
				}
			}

			int voiceCount = 0;
			boolean useVoice=false;
			if (mediaDatabase.getVoiceList() != null
					&& mediaDatabase.getVoiceList().size() > 0) {
				useVoice = true;
				voiceCount = mediaDatabase.getVoiceList().size();
			}
			
			// Stays "0" without text. Otherwise it is the first text's font_type with "1"
			// appended, so font_type 3 gives the event OUTPUT_FONT_TYPE_31.
			String assFontStr = "0";
			boolean useAssText = false;
			if (assFontStr.equals("0") && mediaDatabase.getTotalTextList() != null
					&& mediaDatabase.getTotalTextList().size() > 0) {
				assFontStr = ((TextEntity) mediaDatabase.getTotalTextList().get(0)).font_type + "1";
				useAssText = true;
			}
			
			boolean hasSubTitleEffect=false;
			// Any text entity with a non-empty subtitleU3dPath marks a subtitle effect; the scan
			// stops at the first one.
			if(mediaDatabase.getTotalTextList() != null && mediaDatabase.getTotalTextList().size() > 0)
			{
				Iterator<TextEntity> iterator = mediaDatabase.getTotalTextList().iterator();
				while (iterator.hasNext()) {
					TextEntity textEntity = (TextEntity) iterator.next();
					if(!TextUtils.isEmpty(textEntity.subtitleU3dPath))
					{
						hasSubTitleEffect=true;
						Logger.debug("111111", "hasSubTitleEffect");
						break;
					}
				}   
			}

			boolean isFx3DSoundExsist = false;
			if (mediaDatabase.getFxU3DEntityList() != null
					&& mediaDatabase.getFxU3DEntityList().size() > 0) {
				isFx3DSoundExsist = true;
				for(int i=0;i<mediaDatabase.getFxU3DEntityList().size();i++)
				{
					// Same split as themes. The table decides between built-in name lookup and a
					// download-database lookup, and each effect gets a JSON entry keyed by its
					// index.
					FxU3DEntity fxU3DEntity=(FxU3DEntity) mediaDatabase.getFxU3DEntityList().get(i);
					int isNew= FxSoundHelper.getFxInt(fxU3DEntity.fxId, 1);
					if (isNew!=0) {
						MobclickAgent.onEvent(context, FxSoundHelper.getFxString(fxU3DEntity.fxId, 4));
						exportJson.put("特效"+i, FxThemeHelper.getThemeString(fxU3DEntity.fxId, 2));
					}else {
						MobclickAgent.onEvent(context, "OUTPUT_3DFXSOUND_"+fxU3DEntity.fxId);
						SiteInfoBean siteInfoBean=VideoEditorApplication.getInstance().getDownloadManager().database.getDownloadInfo(fxU3DEntity.fxId);
						exportJson.put("特效"+i, siteInfoBean.materialName);
					}
				}
				// More than 10 effects also sends the count with an extra event.
				if (mediaDatabase.getFxU3DEntityList().size()>10) {
					MobclickAgent.onEvent(context, "OUTPUT_3DFXSOUND_GT_10",""+mediaDatabase.getFxU3DEntityList().size());
				}
			}
			if(mediaDatabase.getDrawStickerList()!=null&&mediaDatabase.getDrawStickerList().size()>0)
			{
				exportJson.put("使用涂鸦数",mediaDatabase.getDrawStickerList().size());
			}
			if (isFx3DSoundExsist) {
				// 无论数量多少都会上传 OUTPUT_3DFXSOUND_USED
				MobclickAgent.onEvent(context, "OUTPUT_3DFXSOUND_USED",""+mediaDatabase.getFxU3DEntityList().size());
			}

			if(hasSubTitleEffect)
			{
				MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_EFFECT_USED");
				exportJson.put("是否使用字幕特效", "是");
			}else
			{
				exportJson.put("是否使用字幕特效", "否");
			}
			
			if (useVoice) {
				MobclickAgent.onEvent(context, "OUTPUT_VOICE_USED");
				exportJson.put("是否使用录音", "是");
				exportJson.put("使用录音个数", voiceCount);
			}else {
				exportJson.put("是否使用录音", "否");
			}
			
			if (useAssText) {
				MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_USED");
				MobclickAgent.onEvent(context, "OUTPUT_SUBTITLE_SUCCESS");
				exportJson.put("是否使用字幕", "是");
			} else {
				exportJson.put("是否使用字幕", "否");
			}
			
			if (isPhotoOnly) {
				MobclickAgent.onEvent(context, "OUTPUT_PHOTO_MOVIE_ONLY");
			}
			MobclickAgent.onEvent(context, "OUTPUT_FONT_TYPE_" + assFontStr);
			// Total duration in milliseconds is bucketed, with upper bounds inclusive. 45000 goes
			// to 30S_60S. Any value of 0 or below fails every range test and lands in the
			// 4MIN_BEYOND bucket.
			int totalTime = this.mediaDatabase.getTotalDuration();
			if (totalTime > 0 && totalTime <= 30000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_0S_30S");
			} else if (totalTime > 30000 && totalTime <= 60000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_30S_60S");
			} else if (totalTime > 60000 && totalTime <= 90000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_60S_90S");
			} else if (totalTime > 90000 && totalTime <= 120000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_90S_2MIN");
			} else if (totalTime > 120000 && totalTime <= 240000) {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_2MIN_4MIN");
			} else {
				MobclickAgent.onEvent(context, "OUTPUT_DURATION_4MIN_BEYOND");
			}

			int photoCount = this.mediaDatabase.getClipList().size();
			if (photoCount != 0) {
				// Average over all clips, not only images, in milliseconds. Example: 10000 ms over
				// 4 clips gives 2500, which falls in 20MSED_25MSED. Anything above 6000, or 0,
				// falls through to the last bucket.
				float averageTimeOfPhoto = (float) totalTime / photoCount;
				if (averageTimeOfPhoto > 0 && averageTimeOfPhoto <= 500) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_0MSED_5MSED");
				} else if (averageTimeOfPhoto > 500
						&& averageTimeOfPhoto <= 1000) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_5MSED_10MSED");
				} else if (averageTimeOfPhoto > 1000
						&& averageTimeOfPhoto <= 1500) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_10MSED_15MSED");
				} else if (averageTimeOfPhoto > 1500
						&& averageTimeOfPhoto <= 2000) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_15MSED_20MSED");
				} else if (averageTimeOfPhoto > 2000
						&& averageTimeOfPhoto <= 2500) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_20MSED_25MSED");
				} else if (averageTimeOfPhoto > 2500
						&& averageTimeOfPhoto <= 3000) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_25MSED_30MSED");
				} else if (averageTimeOfPhoto > 3000
						&& averageTimeOfPhoto <= 3500) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_30MSED_35MSED");
				} else if (averageTimeOfPhoto > 3500
						&& averageTimeOfPhoto <= 4000) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_35MSED_40MSED");
				} else if (averageTimeOfPhoto > 4000
						&& averageTimeOfPhoto <= 4500) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_40MSED_45MSED");
				} else if (averageTimeOfPhoto > 4500
						&& averageTimeOfPhoto <= 5000) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_45MSED_50MSED");
				} else if (averageTimeOfPhoto > 5000
						&& averageTimeOfPhoto <= 5500) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_50MSED_55MSED");
				} else if (averageTimeOfPhoto > 5500
						&& averageTimeOfPhoto <= 6000) {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_55MSED_60MSED");
				} else {
					MobclickAgent.onEvent(context,
							"EXPORTED_PHOTO_TIME_60MSED_150MSED");
				}
			}

			// Flags very long projects of more than 100 clips.
			if (this.mediaDatabase.getClipList().size() > 100) {
				MobclickAgent.onEvent(context, "OUTPUT_CLIP_100_BEYOND");
			}

			for (MediaClip clip : mediaDatabase.getClipList()) {
				// mediaType 0 is reported as a video path; every other type is reported as an
				// image path.
				if (clip.mediaType==0) {
					reportClipLength(clip.path, "Video");
				}else {
					reportClipLength(clip.path, "Image");
				}
			}
			// Square output is detected from the engine view's output size.
			if (MyView.outputWidth == MyView.outputHeight) {
				MobclickAgent.onEvent(context, "OUTPUT_VIDEO_MODE_SIZE_1_1");
			}
			// Either subscription flag counts as a watermark-free export.
			if (AppPreferences.getGooglePlaySub(context) || AppPreferences.getGooglePlaySubRemoveWaterMarkAndAds(context)) {
				MobclickAgent
						.onEvent(context, "EXPORT_VIDEO_WITHOUT_WATERMARK");
			}
			else {
				MobclickAgent.onEvent(context, "EXPORT_VIDEO_WITH_WATERMARK");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * calculate the count that video or image path length 
	 * @param clipPath the clip path
	 * @param mediaType "Video" or "Image" for a clip, "Music" for a music
	 */
	private void reportClipLength(String clipPath,String mediaType) {
		// Buckets the path length and prefixes the bucket by media kind before upper-casing it. A
		// null path counts as length 0. Example: a 120-character video path sends
		// VIDEOIMAGE_BETWEEN_100_200. A mediaType other than the three known ones gets no prefix.
		int length = clipPath == null ? 0 : clipPath.length();
		String result = "";
		if (length < 50) {
			result = "Below_50";
		} else if (length >= 50 && length < 100) {
			result = "Between_50_100";
		} else if (length >= 100 && length < 200) {
			result = "Between_100_200";
		} else if (length >= 200 && length < 256) {
			result = "Between_200_256";
		} else {
			result = "Beyond_256";
		}
		if (mediaType.equalsIgnoreCase("Video")
				|| mediaType.equalsIgnoreCase("Image")) {
			result = "VideoImage_" + result;
		} else if (mediaType.equalsIgnoreCase("Music")) {
			result = "Music_" + result;
		}
		result = result.toUpperCase();
		MobclickAgent.onEvent(context, result);
	}
	
	@Override
	public void onCreate() {
		Logger.debug("FxBgExportService","FxBgExportService.onCreate() is called~");
		super.onCreate();
		// context is the launching screen, not the service, so shareActivity must already be set
		// when the platform creates the service.
		context = shareActivity;
		homeKeyListener = new HomeKeyMonitor(this);
		homeKeyListener.setHomeKeyListener(new HomeKeyMonitor.HomeKeyListener(){

			@Override
			public void onHomeLongPressed() {
				Logger.debug("FxBgExportService","FxBgExportService.onHomeLongPressed() is called~");
			}

			@Override
			public void onHomePressed() {
				Logger.debug("FxBgExportService","FxBgExportService.onHomePressed() is called~");
				// The platform is already going home, so sendToHome(true) only shows the tip and
				// logs the event.
				sendToHome(true);
				homePressed=true;
				MobclickAgent.onEvent(context,
						"BG_EXPORT_ONCLICK_HOME_KEY");
			}
			
		});
		homeKeyListener.start();
	}
	/**
	 * The started path runs the same initialisation as onBind.
	 */
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		Logger.debug("FxBgExportService","FxBgExportService.onStart() is called~ intent:"+intent+" startId:"+startId);
		super.onStart(intent, startId);
		initFromIntent(intent);
	}
	void initFromIntent(Intent intent){
		Logger.debug("FxBgExportService","FxBgExportService.init() is called~ intent:"+intent);
		// Reset even for a null intent, which returns with nothing set up.
		exportRunning=false;
		if (intent == null) {
			return;
		}
		
		
			Logger.debug("FxBgExportService","init begin");
			startIntent=intent;
			// Starts in foreground mode; the home-key handlers toggle it later.
			FxConfig.backgroundExport = false;
			mediaDatabase = (MediaDatabase) startIntent
					.getSerializableExtra("serializableImgData");
			exportQuality=startIntent.getIntExtra("exportvideoquality", 1);

			screenWidth = VideoEditorApplication.screenWidth;
			screenHeight = VideoEditorApplication.screenHeight;
			
			windowWidth = screenWidth;
			windowHeight = screenHeight;
			// Requested render size; without the extras it defaults to the screen size.
			glWidth = startIntent.getIntExtra("glViewWidth", screenWidth);
			glHeight = startIntent.getIntExtra("glViewHeight", screenHeight);
			shareChannel = startIntent.getIntExtra("shareChannel", 0);
			String exportTypeStr = startIntent.getStringExtra("exporttype");
			this.exportName = startIntent.getStringExtra("name");
			this.exportOrdinal = startIntent.getIntExtra("ordinal", 0);

			if (null != exportTypeStr) {
				// A non-numeric "exporttype" value throws NumberFormatException here.
				exportType = Integer.valueOf(exportTypeStr);
			}
			editorType = startIntent.getStringExtra("editorType");
			if (editorType == null) {
				editorType = "";
			}
			boolean horizontal = false;
			boolean heightOverWidht = false;
			// Landscape request. If the scaled output width fits the screen width, the view is
			// fitted into the screen and the request is treated as heightOverWidht. Otherwise it
			// is fitted into the rotated screen and stays horizontal.
			if (glWidth > glHeight) {
				horizontal = true;
				float whRatio = ((float) glWidth / (float) glHeight);
				int whEvenSize = FxConfig.videoOutputWidth;
				if (exportQuality == 2 || exportQuality == 3) {
					whEvenSize = FxConfig.videoOutputWidth;
				} else {
					if (whRatio < 1.3f) {
						whEvenSize = FxConfig.outputSizeForRatioBelow13;
					} else if (whRatio < 1.7f) {
						whEvenSize = FxConfig.outputSizeForRatioBelow17;
					} else {
						whEvenSize = FxConfig.outputSizeForWideRatio;
					}
				}
				// Scales the base size by the aspect ratio and rounds down to a multiple of 8; a
				// scaled value of 1003 becomes 1000.
				whEvenSize = (int) (whEvenSize * whRatio) / 8 * 8;
				int wEvenSize = whEvenSize;
				int hEvenSize = wEvenSize / 8;

				screenWidth = VideoEditorApplication.screenWidth;
				screenHeight = VideoEditorApplication.screenHeight;
				int dw = screenWidth;
				int dh = screenHeight;
				if (wEvenSize <= dw) {
					// Fits by whichever side hits the screen first. Example on a 1080x1920 screen
					// with a 1280x720 request: 1280*1920/720 = 3413 exceeds 1080, so glHeight =
					// 720*1080/1280 = 607 and glWidth = 1080.
					if ((glWidth * dh / glHeight) > dw) {
						glHeight = glHeight * dw / glWidth;
						glWidth = dw;
					} else {
						glWidth = glWidth * dh / glHeight;
						glHeight = dh;
					}
					horizontal = false;
					heightOverWidht = true;
				} else {
					// Screen width and height are swapped, so the landscape view is fitted as if
					// the screen were rotated.
					dw = VideoEditorApplication.screenHeight;
					dh = VideoEditorApplication.screenWidth;
					if ((glHeight * dw / glWidth) > dh) {
						glWidth = glWidth * dh / glHeight;
						glHeight = dh;
					} else {
						glHeight = glHeight * dw / glWidth;
						glWidth = dw;
					}
					heightOverWidht = false;
				}
			}
			else
			{
				// Portrait or square request. It is always fitted into the unrotated screen by the
				// same rule as above and never marked horizontal.
				horizontal = false;
				heightOverWidht = false;
				float whRatio = ((float) glHeight / (float) glWidth);
				int whEvenSize = FxConfig.videoOutputWidth;
				if (exportQuality == 2 || exportQuality == 3) {
					whEvenSize = FxConfig.videoOutputWidth;
				} else {

					if (whRatio < 1.3f) {
						whEvenSize = FxConfig.outputSizeForRatioBelow13;
					} else if (whRatio < 1.7f) {
						whEvenSize = FxConfig.outputSizeForRatioBelow17;
					} else {
						whEvenSize = FxConfig.outputSizeForWideRatio;
					}
				}
				whEvenSize = (int) (whEvenSize * whRatio) / 8;
				int hEvenSize = whEvenSize;
				int wEvenSize = whEvenSize / 8;

				screenWidth = VideoEditorApplication.screenWidth;
				screenHeight = VideoEditorApplication.screenHeight;
				int dw = screenWidth;
				int dh = screenHeight;
				if ((glWidth * dh / glHeight) > dw) {
					glHeight = glHeight * dw / glWidth;
					glWidth = dw;
				} else {
					glWidth = glWidth * dh / glHeight;
					glHeight = dh;
				}
			}
			Logger.debug("FxBgExportService","onCreate formatExportSize befor glWidth:" + glWidth
					+ " glHeight:" + glHeight);
			// Sizes within 16 pixels of 720x1280 or 1080x1920, in either orientation, snap to the
			// exact size; for example 1080x1916 becomes 1080x1920.
			if ((Math.abs(glWidth - 720) <= 16 && Math.abs(glHeight - 1280) <= 16)) {
				glWidth = 720;
				glHeight = 1280;
			} else if ((Math.abs(glHeight - 720) <= 16 && Math.abs(glWidth - 1280) <= 16)) {
				glWidth = 1280;
				glHeight = 720;
			}
			if ((Math.abs(glWidth - 1080) <= 16 && Math.abs(glHeight - 1920) <= 16)) {
				glWidth = 1080;
				glHeight = 1920;
			} else if ((Math.abs(glHeight - 1080) <= 16 && Math
					.abs(glWidth - 1920) <= 16)) {
				glWidth = 1920;
				glHeight = 1080;
			}
			Logger.debug("FxBgExportService","onCreate formatExportSize after glWidth:" + glWidth
					+ " glHeight:" + glHeight);
			// Horizontal gives a landscape export and swaps the view size to portrait.
			// heightOverWidht gives a landscape export from the fitted size. Otherwise the export
			// is portrait. The 1080x607 example above exports at 1080 by 607.
			if (horizontal) {
				exportWidth = Math.max(glWidth, glHeight);
				exportHeight = Math.min(glWidth, glHeight);
				glWidth = exportHeight;
				glHeight = exportWidth;
			} else if(heightOverWidht) {
				exportWidth = Math.max(glWidth, glHeight);
				exportHeight = Math.min(glWidth, glHeight);
			}else {
				exportHeight = Math.max(glWidth, glHeight);
				exportWidth = Math.min(glWidth, glHeight);
			}
			

			screenStateListener = new ScreenStateMonitor(this);
			// Callbacks only record whether the screen is on.
			screenStateListener.setScreenStateListener(new ScreenStateMonitor.ScreenStateListener() {
				@Override
				public void onScreenOn() {
					Logger.debug("FxBgExportService","onScreenOn");
					screenOn = true;
				}

				@Override
				public void onScreenOff() {
					Logger.debug("FxBgExportService","onScreenOff");
					screenOn = false;
				}
			});

			// 初始化布局
			initWindowOverlay();
			// The overlay must be added first because initViews looks up every view inside it.
			initViews();
			
			// 显示导出参数信息

			created = true;
			// initViews has just set the flag, so each initialisation reaches this block. A
			// repeated call does not start a second export because startExport checks exportTask.
			if(pendingFocusInit){
				pendingFocusInit=false;
				initExportInfoTip();
				updateProgress(0);
				startExport();
				Logger.debug("FxBgExportService","onWindowFocusChanged glWidth:"
						+ glWidth + " glHeight:"
						+ glHeight + " glExportWidth:"
						+ exportWidth + " glExportHeight:" + exportHeight);
			}
			homePressed = false;
	
	}
	private void initWindowOverlay()
	{
		// Builds a non-focusable system-alert window anchored bottom-right at full screen size, so
		// touches outside it still reach the apps underneath.
		overlayParams=new WindowManager.LayoutParams();
		windowManager = (WindowManager)getApplication().getSystemService(getApplication().WINDOW_SERVICE);
		Logger.debug("FxBgExportService","mWindowManager--->" + windowManager);
		overlayParams.type=WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		overlayParams.format=PixelFormat.RGBA_8888;
		overlayParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		/** 设置窗口初始停靠位置. */
		overlayParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		overlayParams.x = 0;
		overlayParams.y = 0;

		/** 设置悬浮窗口长宽数据 */
		overlayParams.width =windowWidth;
		overlayParams.height =windowHeight;
		
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// 获取浮动窗口视图所在布局
		overlayView = (RelativeLayout) inflater.inflate(R.layout.activity_fullscreen_export, null);
		overlayView = (RelativeLayout) inflater.inflate(R.layout.activity_fullscreen_export, null);
		windowManager.addView(overlayView, overlayParams);

		// Measured with unspecified constraints so the view has measured sizes before its first
		// layout pass.
		overlayView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

	}
	
	@Override
	public void onDestroy() {
		Logger.debug("FxBgExportService","FxBgExportService.onDestroy() is called~");
		// Clears the shared export flags even if no end message arrived, so the player and editor
		// leave output mode.
		MediaPlayerController.outPutPending = false;
		MediaPlayerController.outPutMode = false;
		EditorConfig.isExporting=false;
		Logger.debug("FxBgExportService","Set MyView.outPutMode----9 = "+MediaPlayerController.outPutMode);
		
		super.onDestroy();

		if(overlayView!=null)
		{
			// Removing the view and setting overlayView to null also ends the tip timer, whose
			// runnable returns once overlayView is null.
			windowManager.removeView(overlayView);
		}
		overlayView=null;
		overlayParams=null;
		keepOpen=false;
		if (homeKeyListener != null) {
			homeKeyListener.stop();
		}
		if (screenStateListener != null) {
			screenStateListener.stop();
		}
		// Restores the saved output size only while the output width is 1080 and both saved values
		// are non-zero, then clears the saved values.
		if (FxConfig.videoOutputWidth == 1080) {
			if (FxConfig.videoOutputWidthBak != 0 && FxConfig.videoOutputHeightBak != 0) {
				FxConfig.videoOutputWidth = FxConfig.videoOutputWidthBak;
				FxConfig.videoOutputHeight = FxConfig.videoOutputHeightBak;
				FxConfig.videoOutputWidthBak = 0;
				FxConfig.videoOutputHeightBak = 0;
			}
		}
		if (animationDrawable != null) {
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
	}

	
	/**
	 * Messages from bound clients: 0 when the client stops, 1 when it resumes, 2 on back key,
	 * which goes through the same two-tap cancel as the button. Other codes fall to the base
	 * handler.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isResumed = 0;
				Logger.debug("FxBgExportService","IncomingHandler.handleMessage msg.what:MSG_IS_ONSTOP");
				onHomeKeyPressed();
				break;
			case 1:
				isResumed = 1;
				Logger.debug("FxBgExportService","IncomingHandler.handleMessage msg.what:MSG_IS_RESUME");
				onHomeKeyReturned();
				break;

			case 2:
				Logger.debug("FxBgExportService","IncomingHandler.handleMessage msg.what:MSG_IS_ON_BACKKEY");
				// 结束导出
				stopExport();
				break;

			default:
				super.handleMessage(msg);
			}
		}
	}
	/**
	 * The overlay stays attached but shrinks to a transparent 1x1 window. backgroundExport
	 * switches progress to the notification. It does nothing when no export is running or the
	 * overlay is gone.
	 */
	private void onHomeKeyPressed()
	{
		Logger.debug("FxBgExportService","FxBgExportService.onHomeKeyPressedHandler() is called~  isExporting:" + isExporting);
		if((isExporting==false)||(overlayView==null)||(overlayParams==null))
		{
			return;
		}
        FxConfig.backgroundExport = true;
		overlayParams.width = 1;
		overlayParams.height =1;
		overlayParams.alpha=0;
        windowManager.updateViewLayout(overlayView, overlayParams);
	}
	/**
	 * Restores the full-size visible overlay. Background mode ends 500 ms later only if no stop
	 * message arrived in the meantime.
	 */
	private void onHomeKeyReturned()
	{
		Logger.debug("FxBgExportService","FxBgExportService.onHomeKeyBackHandler() is called~  isExporting:" + isExporting);
		if((isExporting==false)||(overlayView==null)||(overlayParams==null))
		{
			return;
		}
		overlayParams.width =windowWidth;
		overlayParams.height =windowHeight;
		overlayParams.alpha=1;
        windowManager.updateViewLayout(overlayView, overlayParams);
        incomingHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isResumed==1)
				{
					FxConfig.backgroundExport=false;
				}
			}
		}, 500);
	}
	
	/**
	 * Binding runs the same initialisation as onStart, then returns the messenger's binder so the
	 * client can send messages 0, 1 and 2.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug("FxBgExportService","FxBgExportService.onBind() is called~  intent:" + intent);
		
		initFromIntent(intent);
		
		return messenger.getBinder();
	}
	 
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug("FxBgExportService","FxBgExportService.onUnbind() is called~  intent:" + intent);
		
		return super.onUnbind(intent);
	}
	
	/**
	 * 开始tip计时器
	 */
	private void startTipTimer() {
		Logger.info("FxBgExportService",tipTexts.length+"1");
		// This posts itself every 5000 ms, so tips keep cycling until the overlay is released in
		// onDestroy.
		exportHandler.post(new Runnable() {
			public void run() {
				// The loop ends here once onDestroy has released the overlay; until then each run
				// sends message 1000 and schedules the next run.
				if (overlayView == null) {
					return;
				}
				Logger.info("FxBgExportService",tipTexts.length+"2");
				Message message = new Message();
				message.what = 1000;
				exportHandler.sendMessage(message);
				exportHandler.postDelayed(this, 5000);
			}
		});
	}
}
