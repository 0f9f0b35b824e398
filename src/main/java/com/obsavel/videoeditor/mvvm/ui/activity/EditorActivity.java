/*
 * Runs the slideshow editor screen. It loads a MediaDatabase project from a draft, from an intent
 * extra, or from a share or view action (handleIntentData). It sizes a MyView preview to the
 * measured canvas and drives playback through an FxEffectController. Engine and UI events become
 * numbered Messages on messageHandler, which moves the seek bar and labels, switches clips,
 * reloads the project and steps an export through progress, cancel and end. Child screens return
 * edited projects through onActivityResult, and drafts are saved from a deep copy on worker
 * threads. The tap and highlight buttons cut the clip under the playhead, and the static
 * activeClipIndex (0 to 3) chooses which toolbar updateEditModeUi shows.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager.WakeLock;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.common.Md5Util;
import app.common.PageType;
import app.download.Logger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew;
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.ThemeManagerKt;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.BackgroundManagerKt;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.SoundManagerKt;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.SlideShowManagerKt;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.RenderViewManagerKt;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.StickerManagerKt;
import com.obsavel.libenjoyvideoeditor.util.SystemUtility;
import com.obsavel.libenjoyvideoeditor.tool.FilterMode;
import com.obsavel.tapslide.R;
import app.common.AppPreferences;
import com.obsavel.videoeditor.ExportState;
import com.obsavel.videoeditor.FxEffectController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import androidx.lifecycle.ViewModelProvider;
import com.obsavel.videoeditor.base.BaseEditorActivity;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.libenjoyvideoeditor.bean.MediaClipBean;
import com.obsavel.libenjoyvideoeditor.manager.FxVolumeManager;
import com.obsavel.videoeditor.entity.ClipItem;
import com.obsavel.videoeditor.event.EventData;
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.event.HiddenButtonEventData;
import com.obsavel.videoeditor.export.ExportMessages;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.export.ExportSettings;
import app.common.GdprManager;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;
import analytics.AnalyticsHelper;
import app.common.StoragePaths;
import app.common.DensityUtil;
import dialog.LoadingDialog;
import app.common.PreferenceStore;
import app.common.ToastUtil;
import com.obsavel.videoeditor.tool.mSeekbar;
import app.common.SerializeUtil;
import app.common.DeviceUtil2;
import com.obsavel.libenjoyvideoeditor.util.DeviceUtil;
import app.common.DialogUtils;
import com.obsavel.videoeditor.util.ExportCrashHelper;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;
import app.common.NetworkUtil;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.TransManagerKt;
import app.common.TimeUtil2;
import draft.box.data.entity.DraftboxEntity;
import com.obsavel.libenjoyvideoeditor.EnVideoExport;
import com.obsavel.libenjoyvideoeditor.IExportListener;
import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType;
import hl.productor.fxlib.ClipTimeInfo;
import com.obsavel.libenjoyvideoeditor.manager.EnFxManager;
import hl.productor.fxlib.FxConfig;
import render.EditorConfig;
import engine.media.player.MediaPlayerController;
import render.MediaType;
import hl.productor.fxlib.VideoEncoder;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import event.TrimEvent;
import org.json.JSONObject;
import org.stagex.danmaku.player.VideoMuxer;
import org.xvideo.videoeditor.database.FxTitleEntity;
import com.obsavel.libenjoyvideoeditor.tool.VideoEditData;

/**
 * Editor screen that receives touch events on views, seek bar changes and material download
 * callbacks. Most playback, export and layout state lives in the fields below.
 * <p>
 * Main editing screen. It reloads the project model from results sent back by child screens, keeps
 * the seek bar and the sound services in step with that model, and shares some state through
 * public static fields.
 * <p>
 * 预览页面 视频编辑器页面
 */
public class EditorActivity extends BaseEditorActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        Logger {

    // Hands each received event back to the event itself for handling.
    private class ActionExecutor implements EventListener {
        /**
         * One ActionExecutor serves event ids 6, 7, 8 and 9. registerEventListenerIds creates it
         * when it is missing and registers it under each id. unregisterEventListenerIds, called
         * from onDestroy, removes that same instance, so the field has to keep this object for the
         * life of the screen; a replacement object would stay registered.
         */
        @Override
        public void execute(EventData eventData) {
            eventData.handle();
        }
    }
    /**
     * These static fields belong to the class rather than to one screen. Every EditorActivity
     * instance in the process reads and writes the same values, and they keep their contents after
     * an instance is gone.
     */
    // container width 容器宽
    public static int containerHeight;
    /**
     * Canvas height read on the first measured focus gain. computeVideoSize caps the clip-derived
     * preview height to it, so a mode asking for 1920 px on a 1400 px canvas gets 1400 px before
     * any theme or title shape is applied.
     */
    public static int maxVideoHeight;
    /**
     * Static, so it outlives this screen and is shared by every instance. The shown code only
     * reads and clears it: a clip-editor, text or options result, or a sound addition, that finds
     * it set clears it and calls resetClipDurations. That call returns every clip to its starting
     * timing and the edit mode to 0.
     */
    public static boolean isExporting;
    /**
     * Wall-clock milliseconds taken when the export panel is tapped, before the player and
     * rapid-click checks. endTime is stamped after startExport returns, and only the difference of
     * the two is logged.
     */
    public static long exportStartTime;
    /**
     * Wall-clock stamp taken after startExport returns from the export-panel tap. Message 21 logs
     * currentPosition minus this value when a type 4 export launches the share screen.
     */
    public static long endTime;
    /**
     * Holds a System.currentTimeMillis stamp, not a playback position. Message 21 sets it right
     * after it starts the share screen for export type 4 and logs how far it is from endTime.
     */
    public static long currentPosition;
    public static int maxVideoWidthAll;
    public static int maxVideoHeightAll;
    public static boolean isFirstLoad = true;
    /**
     * Set by OptionsSettingActivity when it shows the transition-change dialog; its back paths and
     * an unchanged save clear it.
     */
    public static boolean i0;
    // Transition names, read by the export screens for their stats events.
    public static String[] transEventNames;
    /**
     * Requested preview size in pixels, with zero meaning not yet known. onResume skips controller
     * recreation and auto-play until both values are non-zero. Each result that changes the layout
     * sets both to zero together with isInitialized, so the next focus gain measures the canvas
     * and rebuilds the preview.
     */
    public static int defaultVideoWidth;
    /**
     * Height partner of defaultVideoWidth. rebuildGlView always writes the pair together from the
     * result of computeVideoSize, and onWindowFocusChanged may first seed them from an existing
     * view.
     */
    public static int defaultVideoHeight;
    /**
     * Set to this activity in onCreate. It is used for dialogs, toasts and preference access. The
     * export end handlers cast it back to Activity to finish the screen, so it must hold an
     * Activity when an export completes.
     */
    public static Context appContext;
    /**
     * The most recently created editor, assigned first thing in onCreate.
     */
    public static EditorActivity instance;
    /**
     * Transparency pattern decoded by getTransparencyBitmap when it is first needed and recycled
     * in onDestroy. Because the field is static, every editor shares the one bitmap, and
     * destroying any editor frees it for all of them until the next call decodes it again.
     */
    public static Bitmap thumbnailBitmap;
    private Button playButton;
    private TextView subtitleText;
    private Button fullscreenButton;
    private Button bpmCountText;
    private Button backButton;
    private Button batchButton;
    private Button batchEditorButton;
    private Button btnHighlight;
    private TextView currentTimeLabel;
    private Button btnReset;
    private TextView durationLabel;
    private Button actionButton;
    private ImageView ivZoom;
    private TextView hintLabel;
    private TextView durationText;
    private Button btnDone;
    private boolean isPlaying;
    /**
     * Checked in onResume. When set, an idle player starts playing and the flag is cleared. While
     * it is set, onResume also skips the branch that recreates the controller and auto-plays under
     * the loading overlay.
     */
    private boolean isResumePending;
    /**
     * Handler created in onCreate on the main thread. It runs ad initialisation, the delayed draft
     * start from message 55 and the timed steps of auto-export in onWindowFocusChanged.
     */
    private Handler delayHandler;
    /**
     * Arms the two-step cancel of stopExport: a first call sets it from a worker thread for two
     * seconds, and only a call made while it is set really aborts the export. onPause also
     * releases the player when it is set.
     */
    private boolean isDestroying;
    private Button btnUndo;
    /**
     * Created lazily and registered for event ids 6 to 9; onDestroy unregisters the same object.
     */
    private ActionExecutor actionRunner;
    /**
     * While true, togglePlayback and rewindPlayback return at once. A text-screen result sets it,
     * and messages 8 and 9 clear it when they load the project into the controller.
     */
    private boolean isLoading;
    /**
     * True from the start of a seek-bar drag until message 5 handles the move that crosses or the
     * release. Meanwhile messages 0, 3, 26 and 27 ignore engine updates, so they cannot move the
     * bar or the selected clip under the finger.
     */
    private boolean isDragging;
    /**
     * Time of the last click accepted by isRapidClick; rejected clicks leave it unchanged.
     */
    private long lastClickTime;
    /**
     * Media kind of the project as text. It comes from the project's load_type when that is set,
     * otherwise from the intent. The value "image" enables the batch-duration button, and clips
     * added from the picker inside the editor widen it to "image/video".
     */
    private String loadType;
    /**
     * Preview view size handed to the clip, text and full-screen screens and to the share screen.
     * rebuildGlView uses the laid-out view size, or the requested size while the view still
     * reports 0.
     */
    int glViewWidth;
    int glViewHeight;
    /**
     * EditorType value from the intent's "editor_type", passed on unchanged to the music screen.
     */
    private int editorType;
    private RelativeLayout editorContainer;
    /**
     * Set when a drag starts while the preview is playing, so message 5 resumes playback after the
     * move and clears it.
     */
    private boolean hasSeeked;
    /**
     * Time label of the edit layouts. Message 3 updates it in every mode but 2; in mode 2 message
     * 52 writes it.
     */
    private TextView editorTimeText;
    private LinearLayout toolbarLayout; // Toolbar
    private LinearLayout bottomLayout;
    private LinearLayout bottomBar;// 导出顶部操作栏
    private LinearLayout llEffectBar;// 转场顶部操作栏
    private RelativeLayout canvasLayout;
    private RelativeLayout previewLayout;
    private RelativeLayout bottomPanel; // Bottom panel
    private RelativeLayout floatContainer;
    /**
     * Reused by the batch-duration dialog to hold the project's total transition time in
     * milliseconds, which the dialog subtracts before sharing the remaining time among the clips.
     */
    private int lastProgress;
    private RelativeLayout rootLayout;
    /**
     * Last batch-dialog bar position in tenths of a second; a position of 0 is stored as 1.
     */
    private int lastSeekPosition;
    private RelativeLayout bottomPanel2; // Bottom panel
    private LoadingDialog loadingDialog;
    private int seekStartProgress;
    private RelativeLayout dialogLayout;
    private int seekEndProgress;
    /**
     * Routes activity results to the login and share callbacks. onActivityResult forwards every
     * result to it before it handles the editor's own request codes.
     */
    private CallbackManager callbackManager;
    /**
     * Set by the clip type scan in computeVideoSize and passed to the share screen with every
     * export.
     */
    private boolean isClip1080p;
    private ShareDialog shareDialog;
    /**
     * Timeline bar measured in seconds: its maximum is the project length in milliseconds divided
     * by 1000, and its listener turns drags into message 5.
     */
    private mSeekbar seekBar;
    private int shareType;
    private LinearLayout bottomControls;
    private TextView currentTimeText;
    private TextView exportPercentText;
    private TextView endTimeLabel;
    private LinearLayout bottomBar2;
    /**
     * Preview engine view. The share hand-off, the type 4 export and onPause while previewing
     * release it and set it to null, and only rebuildGlView creates a new one. Most handlers check
     * it for null first; the handler drops nearly every message while it is null.
     */
    private MyView player = null;
    /**
     * Set when a tap or highlight cut changed a clip. The next stop message (0) clears it and
     * posts message 8 so the cut is loaded into the controller.
     */
    private boolean isSaved = false;
    /**
     * Material index of the transition the highlight button inserts. It starts at 3. The
     * options-screen result replaces it, and opening the options screen first adopts the index of
     * the first transition above 1 found after clip 0.
     */
    private int highlightTransIndex = 3;
    public boolean isMuteUpdating = false;
    /**
     * While true, applyTheme never takes its same-theme shortcut and always reloads the theme.
     */
    private boolean autoPlay = true;
    /**
     * Drives the timeline on top of the current player. rebuildGlView always drops it and builds a
     * new one for the view it keeps or creates, so a reference to an older controller is stale
     * after any rebuild.
     */
    private FxEffectController fxEffectController = null;
    /**
     * The project being edited. Child-screen results replace the whole object, so code must read
     * this field again rather than keep an older reference. saveProject deep-copies it before
     * writing on a worker thread.
     */
    private MediaDatabase mediaDatabase = null;
    /**
     * Clip currently selected in the project; selectClip and each result that adopts a project set
     * it from mediaDatabase.getCurrentClip.
     */
    private MediaClip currentClip = null;
    /**
     * Quality used for export. The export panel reads it from preferences with 0 as default,
     * auto-export sets 1, and only 1 lets startExport take the quick path for a single plain
     * video.
     */
    private int exportQuality = 0;
    /**
     * The flag is held as the string "false", not as a boolean. Any check must compare text, and a
     * null value is distinct from "false".
     * The flag is stored as a "true"/"false" string and compared with equals. Every result branch
     * turns it off once the project holds more than one clip.
     */
    private String cachedFlag = "false";
    /**
     * Full wake lock created in onCreate, acquired in onResume and released in onPause and
     * onDestroy, so the screen stays on while the editor is in front.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Playback position in seconds. Time updates (3), drags (5) and clip clicks (6) write it, and
     * the reload messages reselect the clip under it 200 ms after loading.
     */
    private float fxPlayTime = 0.0F;
    /**
     * The fxPlayTime value seen by the last video-prepared message (26). When the time has not
     * moved since then, message 26 skips its seek and play, unless a seek is pending or playback
     * reported completion.
     */
    private float lastPreparedTime = 0.0F;
    // 视频总时长
    private float totalDuration = 0.0F;
    /**
     * -1 marks that no pointer is being tracked, because valid pointer IDs start at 0.
     * Index of the clip the handler last tracked on the timeline. -1 means none yet; messages 5
     * and 27 then resolve it from the player's render time.
     */
    private int activePointerId = -1;
    /**
     * Set when a clip switch or a release inside one clip leaves the video decoder needing a seek.
     * Message 26 seeks once the video is prepared and clears it.
     */
    private boolean isLongPressed = false;
    /**
     * From the intent. When true, the project takes the background type chosen on the canvas
     * screen instead of its own stored one.
     */
    private boolean isFromEditorChoose = false;
    /**
     * Project name from the intent, passed to the share screen. A non-empty name is recorded with
     * the exported video.
     */
    private String projectName = "";
    private int editorOrdinal = 0;
    /**
     * Lets only one of messages 46 and 47 refresh at a time. Message 54, the workers of 9 and 47
     * and onResume clear it. While it is set the full-screen button is blocked: each blocked tap
     * counts up frameCount from 0, and the fourth blocked tap clears the flag, so the fifth opens
     * full screen.
     */
    private boolean isExitConfirmed = false;
    /**
     * Created at the first progress message while background export is on; it shows, updates and
     * closes the export notification.
     */
    private ExportNotifier downloadTask = null;
    private int applyThemeId = 0;
    /**
     * A prompt dialog. While it shows during onResume, preview auto-play is suppressed;
     * dismissPromptDialog drops it once preferences report the prompt was shown.
     */
    Dialog pendingDialog = null;
    /* 是否从选取界面返回 */
    private boolean isEditorToChooseToEditor = false;
    private int selectedFxIndex = -1;
    /**
     * Read by onPlaybackChanged, which skips auto-play while it is set.
     */
    private boolean isSeeking = false;
    private float seekProgress = 0.0F;
    private int clipIndex = 0;
    private boolean initialized = true;
    /**
     * Whether the text screen returned a changed project; only then is the returned project
     * adopted.
     */
    private boolean hasSubtitleResult = false;
    /**
     * Limits the seek tip in preview mode to once; updateEditModeUi clears it on every mode
     * change.
     */
    private boolean hasShownSeekTip = false;
    /**
     * Counts blocked full-screen taps while isExitConfirmed is set, and is reset to 0 by each tap
     * that is not blocked.
     */
    private int frameCount = 0;
    /**
     * One-based clip number shown on the tap button as "n/total".
     */
    private int currentClipIndex = 0;
    private float pinchStartDistance = 0.0F;
    private float pinchLastDistance = 0.0F;
    /**
     * Export stage from message 22: 0 while encoding, 1 while muxing. stopExport picks the abort
     * call by it.
     */
    int exportState = 0;
    /**
     * Seconds; the "play" follow-up of the trim-done message (29) restarts playback at this render
     * time.
     */
    float trimEnd = 0.0F;
    /**
     * Forces the next rebuildGlView to create a new view even when the layout class is unchanged;
     * rebuildGlView clears it when it does so.
     */
    private boolean glViewNeedsReset = false;
    /**
     * Holds the video mode returned by the settings screen (request 13), which is copied into the
     * project's videoMode.
     */
    private int undoStackSize = 0;
    /**
     * Static, so the value is shared by every instance and outlives this screen. The handler
     * compares it to 1 and 2 to pick between render-time and reset behaviour.
     * Shared static state that other screens can read or change, so it outlives this instance.
     * Clearing isExporting below always runs resetClipDurations first.
     */
    public static int activeClipIndex;
    /**
     * Cleared before a tool screen opens or a change is applied, so the reload in message 8 or 54
     * does not start playback. Those handlers set it back to true after reading it. onResume sets
     * it false while a prompt dialog is showing.
     */
    public static boolean allowPreviewRefresh = true;

    /**
     * Receives the player's render time in milliseconds on every time update.
     */
    private int clipIndex2;
    private TextView durationText2;
    private Button shareButton;
    /**
     * Render time in seconds captured when the text screen opens. In mode 1 the time and reload
     * messages use it to put the playhead back where that screen was opened.
     */
    private float renderTime = 0.0f;
    /**
     * Contest id from the intent, passed unchanged to the share screen.
     */
    private int contestId;
    private boolean pendingRenderSeek = false;
    private boolean playRequested = false;
    /**
     * When set, the next stop message seeks the video to the current clip's start instead of
     * resetting the play state, and clears it.
     */
    private boolean restartFromClipStart = false;
    /**
     * Set when the screen opens a draft. togglePlayback ignores every call while it is set;
     * message 55 clears it when loading reaches 100% and then starts playback.
     */
    private boolean isFromDraft = false;
    /**
     * Progress dialog of an in-screen export; null when none is shown.
     */
    Dialog exportDialog = null;
    SeekBar exportProgressBar = null;
    TextView exportProgressText = null;
    /**
     * Set by stopExport, by the cancel message (23) or by an engine error. The end message (24)
     * then deletes the partial output and reloads the preview instead of opening the share screen,
     * and clears it.
     */
    boolean exportAborted = false;
    /**
     * True while an export runs or is being handed to the share screen. onPause, onResume and
     * onStop return early while it is set, auto-play is withheld, and message 22 shows progress
     * only then.
     */
    boolean isBackFromShare = false;
    /**
     * Set on the first measured focus gain; with auto-play on, messages 8 and 9 do nothing until
     * it is set.
     */
    private boolean allowMediaReset = false;
    /**
     * When set, message 40 moves the render time to arg1 milliseconds, or to the active clip's
     * start when arg1 is negative, and clears it.
     */
    private boolean pendingSeek = false;
    /**
     * Set just before the type 4 hand-off, so messages 8 and 9 stop loading the project into a
     * player that is being released.
     */
    private boolean isSharing;
    int markStart = 0;
    int markEnd = 0;
    private LinearLayout optionsLayout;
    private ImageView coverImageView;
    /**
     * Cleared by each result that resets the preview for a new project and by the theme result.
     */
    private boolean resetPending;
    private boolean previewPaused;

    /**
     * Length in seconds used for new music when neither the project nor a controller can supply
     * one.
     */
    private float fallbackDuration = 0.0f;

    /**
     * Set whenever the canvas must be measured again, as in initViews and layout-changing results.
     * The next focus gain reads the canvas size, rebuilds the preview and clears it.
     */
    boolean isInitialized = false;
    private boolean previewStarted = false;
    private boolean clipChanged = false;

    int touchDownX = 0;
    int touchDownY = 0;
    int touchMoveX = 0;
    int touchMoveY = 0;
    /**
     * Layout class (flagE) the current view was built for. rebuildGlView creates a new view when
     * the class changes; -1 never matches a class, so setting it forces a new view.
     */
    int lastBestIndex = -1;
    private boolean dialogShown = false;
    private boolean dialogChanged = false;
    Dialog settingDialog = null;
    SeekBar dialogSeekBar = null;
    TextView dialogValueText = null;
    boolean needRefresh = false;
    boolean isRefreshing = false;
    private int refreshCount = 0;
    /**
     * When set, onPause releases the player and hides the play button instead of only pausing.
     */
    private boolean isPreviewing;
    /**
     * Canvas height and width read on the first measured focus gain; computeVideoSize starts its
     * modes from them.
     */
    int cachedHeight = 0;
    int cachedWidth = 0;
    /**
     * Per-clip duration in milliseconds chosen in the batch-duration dialog.
     */
    private int batchClipDuration;
    private int batchDurationMode; // 0: 按单个片段时长计算 1: 固定总时长
    int cachedOffset = 0;
    private Button pauseButton;
    private LinearLayout actionsLayout;
    private String oneClip = "false";
    private int backUpProgress;
	private TextView totalTimeLabel;

	private boolean shareLaunched;
	private int type;
	private int seekPosition;

	private boolean tapHandled = false;
	private boolean highlightHandled = false;
	/**
	 * Next slot of the project's total text list that adjustTextTransition overwrites. It advances
	 * by one for each text of a cut clip, and resetClipDurations returns it to 0.
	 */
	private int textIndex = 0;
	private boolean pendingRefresh;
	int currentProgress;
    int trimStartTime = 0;
    int trimEndTime = 0;
    private boolean isPreviewReady = false;
    /**
     * Edit mode that was active when the preview button switched to mode 3.
     */
    public static int previousEditStatus;
    /**
     * Display size in pixels read in initViews; export stats record it as the phone size.
     */
    public static int screenWidth;
    public static int screenHeight;
    private ImageView mImageView;

    /**
     * Set before the full-screen or text screen opens.
     */
    private boolean launchingOtherScreen;
    private int editMode;
    private boolean isStopped = false;

    private boolean autoPlayFlag = false;
    private boolean autoResumeFlag = false;

    int cachedState = 0;
    private boolean hasLoaded = false;

    private int lastPosition;

    /**
     * togglePlayback and rewindPlayback call play twice unless flagT0 is set; then the second call
     * is skipped, flagT0 is cleared and flagU0 is set instead.
     */
    private boolean flagT0 = false, flagU0 = false;

    int cachedFlagE1 = 0;
    int cachedFlagF1 = 0;
    /**
     * Seconds covered by a theme's opening title (type 3 effect) and the time where its closing
     * title (type 4) begins, recomputed by updateThemeTitleTimes.
     */
    private float themeTitleStartTime = 0.0F;
    private float themeTitleEndTime = 0.0F;
    /**
     * Set when a filter or theme change stops playback before reloading.
     */
    private boolean playbackChanged = false;
    /**
     * Preview size used at the previous rebuild. When the new size differs enough, rebuildGlView
     * clears the zoom values stored on the clips.
     */
    int lastViewHeight = 0;
    int lastViewWidth = 0;
    private boolean pendingAction = false;
    private int currentClipPosition;
    // Dispatches playback, editing and export state messages.
    final Handler messageHandler = new Handler() {
        // The handler is created with the activity on the main looper, so every case runs on the
        // UI thread unless it starts its own worker. Cases are keyed by msg.what, and several
        // callers reuse the same numbers with different payloads, so each case checks for the
        // fields it needs.
        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped once the player or effect controller is gone. Export type 4
            // sets player to null before finishing, so later messages become no-ops. A merged song
            // (56) is still taken: the one picked before the photos may be ready before the preview.
            if ((EditorActivity.this.player == null || EditorActivity.this.fxEffectController == null) && msg.what != 56) {
                return;
            }
            switch (msg.what) {
                // Playback stopped; onPlayStop sends this, and cut paths call it directly. Unless
                // a drag is active, it stops the player, selects clip 0 and puts the bar and
                // counter back to the start. msg.obj, when present, is the mode to show
                // afterwards: cut paths pass 2 after cutting the last clip, and resetClipDurations
                // passes 0.
                case 0:
                    if (EditorActivity.this.isDragging) {
                        break;
                    } else {
                        EditorActivity.this.player.stop();
                        EditorActivity.this.fxPlayTime = 0.0f;
                        // Clearing the tracked clip makes the next time or drag message treat its
                        // clip as a new boundary.
                        EditorActivity.this.activePointerId = -1;
                        // fromSameClip true skips the audio sync step of selectClip.
                        EditorActivity.this.selectClip(0, true);
                        EditorActivity.this.bpmCountText.setText(R.string.guide_start);
                        EditorActivity.this.seekBar.setProgress(0.0f);
                        // A requested restart seeks the video to the current clip's start; in mode
                        // 2 the render time is left where it is.
                        if (EditorActivity.this.restartFromClipStart) {
                            EditorActivity.this.restartFromClipStart = false;
                            if (EditorActivity.activeClipIndex != 2) {
                                EditorActivity.this.player.setRenderTime(0);
                            }
                            EditorActivity.this.player.seekVideo((int) EditorActivity.this.currentClip.startTime);
                        } else if (EditorActivity.activeClipIndex != 2) {
                            EditorActivity.this.player.resetPlayState();
                        }
                        // A pending cut is loaded now through the reload (8).
                        if (EditorActivity.this.isSaved) {
                            EditorActivity.this.messageHandler.sendEmptyMessage(8);
                            EditorActivity.this.isSaved = false;
                        }
                        if (msg.obj != null) {
                            // The mode arrives boxed in obj and is parsed from its text, so an
                            // Integer 2 switches the layout to mode 2.
                            EditorActivity.this.updateEditModeUi(Integer.parseInt(msg.obj.toString()));
                            break;
                        }
                    }
                    break;
                // Time update from onUpdateCurrentTime with "cur_time" and "total_time" in
                // seconds. It is ignored during a drag and whenever "total_time" is absent, as in
                // the error report logException sends under the same number.
                case 3:
                    if (EditorActivity.this.isDragging) {
                        break;
                    } else {
                        Bundle bundle = msg.getData();
                        if (!bundle.containsKey("total_time")) {
                            break;
                        }
                        EditorActivity.this.fxPlayTime = bundle.getFloat("cur_time");
                        EditorActivity.this.totalDuration = bundle.getFloat("total_time");
                        EditorActivity.this.clipIndex2 = EditorActivity.this.player.getRenderTime();
                        // Within 50 ms of the end the total is shown instead of the current time:
                        // a stop at 14.97 s of 15 s differs by 30 ms, so the label shows the 15 s
                        // total.
                        if ((EditorActivity.this.totalDuration - EditorActivity.this.fxPlayTime) * 1000.0f < 50.0f) {
                            EditorActivity.this.currentTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.totalDuration * 1000.0f)) + "/");
                            // In mode 2 the editor time label is left to message 52.
                            if (EditorActivity.activeClipIndex != 2) {
                                EditorActivity.this.editorTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.totalDuration * 1000.0f)));
                            }
                        } else {
                            EditorActivity.this.currentTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.fxPlayTime * 1000.0f)) + "/");
                            if (EditorActivity.activeClipIndex != 2) {
                                EditorActivity.this.editorTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.fxPlayTime * 1000.0f)));
                            }
                        }
                        EditorActivity.this.seekBar.setMax(EditorActivity.this.totalDuration);
                        EditorActivity.this.seekBar.setProgress(EditorActivity.this.fxPlayTime);
                        // Clip index under the playhead; setClipUpdated(false) is called on every
                        // update whether or not the clip changed.
                        int index = EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.fxPlayTime);
                        EditorActivity.this.fxEffectController.setClipUpdated(false);
                        // Only a change of clip is handled below. activePointerId remembers the
                        // last clip seen, so each boundary is handled once.
                        if (EditorActivity.this.activePointerId != index) {
                            app.common.Logger.debug("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:" + EditorActivity.this.activePointerId + "index:" + index + "fx_play_cur_time:" + EditorActivity.this.fxPlayTime);
                            ArrayList<ClipItem> curList = EditorActivity.this.fxEffectController.getTimeline().getClips();
                            if (!EditorActivity.this.player.isPlaying()) {
                                // While paused in mode 1, a pending render seek restores the
                                // text-screen time once the position has passed it.
                                if (EditorActivity.this.pendingRenderSeek && EditorActivity.activeClipIndex == 1 && EditorActivity.this.fxPlayTime > EditorActivity.this.renderTime) {
                                    EditorActivity.this.pendingRenderSeek = false;
                                    EditorActivity.this.player.setRenderTime((int) ((EditorActivity.this.renderTime) * 1000));
                                }
                            } else if (index >= 0 && index - EditorActivity.this.currentClipIndex == 1) {
                                EditorActivity editorActivity = EditorActivity.this;
                                int i = index + 1;
                                editorActivity.currentClipIndex = i;
                                EditorActivity.this.bpmCountText.setText(i + "/" + curList.size());
                            }
                            // Both indexes must be valid in the current clip list before the pair
                            // is compared.
                            if (EditorActivity.this.activePointerId >= 0 && curList != null && curList.size() - 1 >= EditorActivity.this.activePointerId && index >= 0 && curList.size() - 1 >= index) {
                                try {
                                    ClipItem clipCur = curList.get(EditorActivity.this.activePointerId);
                                    ClipItem clipNext = curList.get(index);
                                    if (!(clipCur == null || clipNext == null)) {
                                        // Leaving a video clip for an image clip pauses the player
                                        // and clears its video play state.
                                        if (clipCur.type == MediaType.Video && clipNext.type == MediaType.Image) {
                                            EditorActivity.this.player.pause();
                                            EditorActivity.this.player.setClearVideoPlayState();
                                        }
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                            }
                            EditorActivity.this.activePointerId = index;
                        }
                        app.common.Logger.debug("handler", "index:" + index);
                        break;
                    }
                // Project length in seconds as a Float in obj. It resets the current-time label to
                // zero, shows the total and sets the bar range. info() also sends this number with
                // only a bundle, which the null check drops.
                case 4:
                    if (msg.obj == null) {
                        break;
                    }
                    EditorActivity.this.totalDuration = ((Float) msg.obj).floatValue();
                    EditorActivity.this.currentTimeText.setText(SystemUtility.getTimeMinSecFormt(0) + "/");
                    EditorActivity.this.durationText2.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.totalDuration * 1000.0f)));
                    EditorActivity.this.seekBar.setMax(EditorActivity.this.totalDuration);
                    break;
                // Seek-bar drag: obj is the new time in seconds, and the bundle's "state" is 1
                // while moving and 2 on release. debug() also sends this number with only a
                // bundle, which the null check drops. Every handled drag pauses the player first.
                case 5:
                    Bundle bundle2 = msg.getData();
                    if (msg.obj == null) {
                        break;
                    }
                    EditorActivity.this.player.pause();
                    EditorActivity.this.fxPlayTime = ((Float) msg.obj).floatValue();
                    int durationInt = (int) (EditorActivity.this.totalDuration * 1000.0f);
                    int timeInt = (int) (EditorActivity.this.fxPlayTime * 1000.0f);
                    // Times of at most a fiftieth of the total snap to zero: in a 20 s project 400
                    // ms gives 20000/400 = 50 and snaps, while 401 ms gives 49 and is kept. A time
                    // of exactly 0 stays 0.
                    if (!(timeInt == 0 || durationInt / timeInt < 50)) {
                        EditorActivity.this.fxPlayTime = 0.0f;
                    }
                    // Within 50 ms of the end the label shows the total, as in message 3.
                    if (durationInt - timeInt < 50) {
                        EditorActivity.this.currentTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.totalDuration * 1000.0f)) + "/");
                    } else {
                        EditorActivity.this.currentTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.fxPlayTime * 1000.0f)) + "/");
                    }
                    EditorActivity.this.player.getRenderTime();
                    // The engine's render time follows the new position in milliseconds before the
                    // clip checks below.
                    EditorActivity.this.player.setRenderTime((int) ((EditorActivity.this.fxPlayTime) * 1000));
                    // Command -1 matches neither case in syncPlayersToTime, so audio is neither
                    // started nor paused here.
                    EditorActivity.this.syncPlayersToTime(-1);
                    int new_index = Integer.valueOf(EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.fxPlayTime)).intValue();
                    ArrayList<ClipItem> listCurrent = EditorActivity.this.fxEffectController.getTimeline().getClips();
                    if (listCurrent != null) {
                        // Without a tracked clip yet, the clip at the current render time is taken
                        // as the one being left.
                        if (EditorActivity.this.activePointerId < 0) {
                            EditorActivity.this.activePointerId = EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.player.getRenderTime() / 1000.0f);
                        }
                        int curSize = listCurrent.size();
                        // Both indexes must fall inside the clip list; otherwise only the labels
                        // and render time were updated.
                        if (EditorActivity.this.activePointerId < curSize && new_index < curSize) {
                            ClipItem clipCur2 = listCurrent.get(EditorActivity.this.activePointerId);
                            ClipItem clipNext2 = listCurrent.get(new_index);
                            app.common.Logger.debug("EDITORACTIVITY", "cur_clip_index:" + EditorActivity.this.activePointerId + ",index:" + new_index + "clipCur.type=" + clipCur2.type.toString());
                            // A released drag (state 2) marks the player as seek-moving; each move
                            // during the drag clears that mark 200 ms later if the player still
                            // exists.
                            if (bundle2.getInt("state") == 2) {
                                EditorActivity.this.player.setSeekMoving(true);
                            } else {
                                EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (EditorActivity.this.player != null) {
                                            EditorActivity.this.player.setSeekMoving(false);
                                        }
                                    }
                                }, 200);
                            }
                            // Runs for every move during a drag, for a release that crosses into
                            // another clip, and for every release when fast seek is on. A release
                            // inside the same clip without fast seek only sets the flag at the
                            // end.
                            if (FxConfig.fastSeekEnabled || EditorActivity.this.activePointerId != new_index || bundle2.getInt("state") != 2) {
                                if (EditorActivity.this.activePointerId != new_index && clipCur2.type == MediaType.Video && clipNext2.type == MediaType.Image) {
                                    EditorActivity.this.player.pause();
                                    EditorActivity.this.player.setClearVideoPlayState();
                                } else if (EditorActivity.this.activePointerId == new_index && clipCur2.type == MediaType.Video) {
                                    // Timeline time to source-video time: at 12 s on a clip
                                    // starting at 10 s with a 3 s trim start, the video seeks to 5
                                    // s, sent as 5000 ms.
                                    float newSeekTime = EditorActivity.this.fxPlayTime - clipCur2.gVideoClipStartTime + clipCur2.trimStartTime;
                                    app.common.Logger.debug("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + newSeekTime);
                                    EditorActivity.this.player.seekVideo((int) (newSeekTime * 1000.0f));
                                }
                                // Crossing into another clip empties the decoder buffer, tracks
                                // the new clip and selects it.
                                if (EditorActivity.this.activePointerId != new_index) {
                                    app.common.Logger.debug("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + EditorActivity.this.activePointerId + " index" + new_index);
                                    EditorActivity.this.player.clearVideoPlayBuffer();
                                    // A video clip is reloaded and isLongPressed makes message 26
                                    // seek it once prepared; an image clip only reapplies the
                                    // current render time.
                                    if (clipNext2.type == MediaType.Video) {
                                        EditorActivity.this.isLongPressed = true;
                                        app.common.Logger.debug("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
                                        EditorActivity.this.player.setClearVideoPlayState();
                                    } else {
                                        EditorActivity.this.player.setRenderTime(EditorActivity.this.player.getRenderTime());
                                    }
                                    EditorActivity.this.activePointerId = new_index;
                                    EditorActivity.this.selectClip(new_index, true);
                                }
                                // A drag that began while playing resumes playback; audio restarts
                                // unless the playhead is within 0.1 s of the end.
                                if (EditorActivity.this.hasSeeked) {
                                    EditorActivity.this.hasSeeked = false;
                                    EditorActivity.this.player.play();
                                    if (EditorActivity.this.fxPlayTime < EditorActivity.this.totalDuration - 0.1f) {
                                        EditorActivity.this.connectServices();
                                    }
                                }
                                // The drag is over for every path that reached this block.
                                EditorActivity.this.isDragging = false;
                                break;
                            }
                            // A release inside the same clip leaves the seek to message 26, which
                            // runs it once the video is prepared.
                            EditorActivity.this.isLongPressed = true;
                            break;
                        }
                    }
                    break;
                // Clip selection: obj is the clip index, arg1 0 is a user jump that plays, resets
                // the video state and moves the render time to the clip start. arg1 1 is the
                // automatic reselect posted 200 ms after a reload, which keeps the render time.
                case 6:
                    int go1_position = msg.arg1;
                    int new_index2 = ((Integer) msg.obj).intValue();
                    ArrayList<ClipItem> listCurrent2 = EditorActivity.this.fxEffectController.getTimeline().getClips();
                    if (listCurrent2 != null && listCurrent2.size() > 0) {
                        // An index past the end of the list wraps to the first clip.
                        if (new_index2 >= listCurrent2.size()) {
                            new_index2 = 0;
                        }
                        app.common.Logger.debug("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + EditorActivity.this.activePointerId + " index:" + new_index2 + " auto:" + go1_position);
                        boolean s = false;
                        // A jump to the clip already tracked keeps its video play state.
                        if (EditorActivity.this.activePointerId == new_index2) {
                            s = true;
                        }
                        EditorActivity.this.activePointerId = new_index2;
                        ClipItem clipCur3 = listCurrent2.get(EditorActivity.this.activePointerId);
                        if (go1_position == 0) {
                            EditorActivity.this.player.play();
                        }
                        if (clipCur3.type == MediaType.Video) {
                            if (go1_position == 0) {
                                EditorActivity.this.isLongPressed = true;
                                app.common.Logger.debug("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
                                if (!s) {
                                    EditorActivity.this.player.setClearVideoPlayState();
                                }
                            }
                            // A video with no trim start seeks by its start value on the timeline;
                            // a trimmed one seeks to the source position for fxPlayTime, computed
                            // as in a drag.
                            if (clipCur3.trimStartTime == 0.0f) {
                                EditorActivity.this.player.seekVideo((int) clipCur3.gVideoClipStartTime);
                            } else {
                                EditorActivity.this.player.seekVideo((int) ((EditorActivity.this.fxPlayTime - clipCur3.gVideoClipStartTime + clipCur3.trimStartTime) * 1000.0f));
                            }
                        } else {
                            // Image clips pause the player and reapply its current render time.
                            EditorActivity.this.player.pause();
                            if (go1_position == 0) {
                                EditorActivity.this.player.setClearVideoPlayState();
                            }
                            EditorActivity.this.player.setRenderTime(EditorActivity.this.player.getRenderTime());
                        }
                        if (go1_position == 0) {
                            EditorActivity.this.player.setRenderTime((int) ((EditorActivity.this.fxEffectController.getClipStartTime(new_index2)) * 1000));
                        }
                        // fxPlayTime follows the render time so later drags and reloads start from
                        // the selected clip.
                        EditorActivity.this.fxPlayTime = (EditorActivity.this.player.getRenderTime() / 1000.0f);
                        EditorActivity.this.selectClip(new_index2, go1_position == 1);
                        // The controller is told a clip was selected, and the current clip is
                        // filled from the project when it is empty.
                        EditorActivity.this.fxEffectController.setClipSelected(true);
                        EditorActivity.this.loadCurrentClip(EditorActivity.this.activePointerId);
                    }
                    break;
                // One clip changed: the controller updates the clip at the bundle's "position",
                // then the preview is rebuilt without reseek.
                case 7:
                    Bundle bundle3 = msg.getData();
                    int surfaceIndex = bundle3.getInt("position");
                    bundle3.getString("path");
                    EditorActivity.this.fxEffectController.updateClip(surfaceIndex);
                    EditorActivity.this.resetPreview();
                    break;
                // Loads the edited project into the controller without rebuilding the view. With
                // auto-play on it waits until the canvas has been measured (allowMediaReset), and
                // after the share hand-off has begun it does nothing. The watermark sticker is
                // removed from the project before the refresh.
                case 8:
                    if (!FxConfig.autoPlay || EditorActivity.this.allowMediaReset) {
                        if (!EditorActivity.this.isSharing) {
                            StickerManagerKt.deleteWaterMarkSticker(EditorActivity.this.mediaDatabase, "WaterMark");
                            EditorActivity.this.fxEffectController.setMediaDatabase(EditorActivity.this.mediaDatabase);
                            EditorActivity.this.fxEffectController.refreshMedia(EditorActivity.this.mediaDatabase);
                            // The project is loaded again (after a tool's result): play may run.
                            EditorActivity.this.isLoading = false;
                            if (!EditorActivity.this.initialized && EditorActivity.activeClipIndex == 1) {
                                EditorActivity.this.player.setRenderTime((int) ((EditorActivity.this.renderTime) * 1000));
                            }
                            if (FxConfig.autoPlay) {
                                app.common.Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", String.format("!isExporting=%s,canAutoPlay=%s,!myView.isPlaying()=%s", Boolean.toString(!EditorActivity.this.isBackFromShare), Boolean.toString(EditorActivity.allowPreviewRefresh), Boolean.toString(!EditorActivity.this.player.isPlaying())) + "@" + Boolean.toString(!EditorActivity.this.isBackFromShare && EditorActivity.allowPreviewRefresh && !EditorActivity.this.player.isPlaying()));
                                // Auto-play starts only when no export is running, refresh is
                                // allowed and the player is idle; allowPreviewRefresh is then set
                                // back to true for the next reload.
                                if (!(EditorActivity.this.isBackFromShare || !EditorActivity.allowPreviewRefresh || EditorActivity.this.player.isPlaying())) {
                                    EditorActivity.this.togglePlayback(EditorActivity.this.player.isPlaying(), true);
                                }
                                EditorActivity.allowPreviewRefresh = true;
                            }
                            // 200 ms later an automatic clip click (6 with arg1 1) reselects the
                            // clip under fxPlayTime on the reloaded timeline.
                            EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 6;
                                    msg.obj = Integer.valueOf(EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.fxPlayTime));
                                    msg.arg1 = 1;
                                    EditorActivity.this.messageHandler.sendMessage(msg);
                                }
                            }, 200);
                            break;
                        } else {
                            return;
                        }
                    }
                    return;
                // Same gate as message 8, but the media is rebuilt on a worker thread behind the
                // loading dialog. Message 54 hides that dialog for types 0 and 10. The worker also
                // clears isExitConfirmed and isLoading when the rebuild returns.
                case 9:
                    if (!FxConfig.autoPlay || EditorActivity.this.allowMediaReset) {
                        if (!EditorActivity.this.isSharing) {
                            if (EditorActivity.this.loadingDialog == null) {
                                EditorActivity.this.loadingDialog = LoadingDialog.create(EditorActivity.this);
                            }
                            EditorActivity.this.showLoadingDialog();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // pauseServices pauses the player from this worker thread
                                    // before the rebuild starts.
                                    EditorActivity.this.pauseServices();
                                    StickerManagerKt.deleteWaterMarkSticker(EditorActivity.this.mediaDatabase, "WaterMark");
                                    EditorActivity.this.fxEffectController.setMediaDatabase(EditorActivity.this.mediaDatabase);
                                    EditorActivity.this.fxEffectController.rebuildMedia(EditorActivity.this.mediaDatabase);
                                    EditorActivity.this.isExitConfirmed = false;
                                    EditorActivity.this.isLoading = false;
                                }
                            }).start();
                            break;
                        } else {
                            return;
                        }
                    }
                    return;
                // Filter, transition, inserted-clip, record-screen and theme changes (10, 11, 18,
                // 19 and 42) all end in the same reload (8); 18 first blocks the auto-play that
                // reload would otherwise start.
                case 10:
                    app.common.Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    break;
                case 11:
                    app.common.Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    break;
                // Refreshes the controller from the project after text times change, without the
                // auto-play and reselect steps of message 8.
                case 13:
                    EditorActivity.this.fxEffectController.refreshMedia(EditorActivity.this.mediaDatabase);
                    break;
                case 18:
                    EditorActivity.allowPreviewRefresh = false;
                    app.common.Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    break;
                case 19:
                    app.common.Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_HIDE_RECORD_UI");
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    break;
                // Starts an in-screen export: marks it running and not aborted, stops audio,
                // pauses playback and goes on to message 21.
                case 20:
                    app.common.Logger.debug("showExportDialog", "showExportDialog---22222");
                    EditorActivity.this.exportAborted = false;
                    EditorActivity.this.isBackFromShare = true;
                    EditorActivity.this.disconnectServices();
                    if (EditorActivity.this.player.isPlaying()) {
                        EditorActivity.this.togglePlayback(EditorActivity.this.player.isPlaying(), true);
                    }
                    EditorActivity.this.messageHandler.sendEmptyMessage(21);
                    break;
                // Runs the export type stored in ExportState. Every type but 4 shows the progress
                // dialog first; type 4 hands the whole project to the share screen and finishes
                // this one.
                case 21:
                    app.common.Logger.debug("showExportDialog", "showExportDialog---11111");
                    if (ExportState.getExportType() != 4) {
                        EditorActivity.this.showExportProgressDialog();
                    }
                    if (ExportState.getExportType() == 4) {
                        // The view is deactivated, stopped and detached before the share screen
                        // opens; the field becomes null, so the handler drops later messages.
                        if (EditorActivity.this.player != null) {
                            EditorActivity.this.player.setActive(false);
                            EditorActivity.this.player.stop();
                            EditorActivity.this.canvasLayout.removeView(EditorActivity.this.player.getView());
                            // The engine's player is released only for background export and only
                            // while the view still exists.
                            if (true == FxConfig.backgroundExport && EditorActivity.this.player.getView() != null) {
                                EditorActivity.this.player.release();
                            }
                            EditorActivity.this.player = null;
                        }
                        EditorActivity.this.isSharing = true;
                        // The extras match openShareActivity, so the share screen receives the
                        // same project, sizes, quality and names either way.
                        Intent intent4 = new Intent(EditorActivity.this, ShareActivity.class);
                        intent4.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                        intent4.putExtra("glViewWidth", EditorActivity.this.glViewWidth);
                        intent4.putExtra("glViewHeight", EditorActivity.this.glViewHeight);
                        intent4.putExtra("exportvideoquality", EditorActivity.this.exportQuality);
                        intent4.putExtra("exporttype", "4");
                        intent4.putExtra("videoLength", SystemUtility.getTimeMinSecFormt((int) (EditorActivity.this.totalDuration * 1000.0f)));
                        intent4.putExtra("exportVideoTotalTime", EditorActivity.this.totalDuration);
                        intent4.putExtra("tag", 2);
                        intent4.putExtra("contest_id", EditorActivity.this.contestId);
                        intent4.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                        intent4.putExtra("name", EditorActivity.this.projectName);
                        intent4.putExtra("ordinal", EditorActivity.this.editorOrdinal);
                        intent4.putExtra(EditorActivity.class.getSimpleName(), true);
                        VideoEditorApplication.shareState = 0;
                        EditorActivity.this.startActivity(intent4);
                        EditorActivity.currentPosition = System.currentTimeMillis();
                        app.common.Logger.info("test", "========t3-t2=" + (EditorActivity.currentPosition - EditorActivity.endTime));
                        EditorActivity.this.finish();
                        break;
                    } else if (ExportState.getExportType() == 0) {
                        if (EditorActivity.this.player != null) {
                            // The preview pauses before the export starts. Types 0 and 3 both
                            // export through the engine; type 0 at the source size set on the project.
                            EditorActivity.this.player.pause();
                        }
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The crash helper records the engine project and an export kind
                                // (2 here, 1 for type 3, 3 for the file copy) before the engine
                                // starts.
                                ExportCrashHelper.getInstance().record(EditorActivity.this.player.getFxMediaDatabase(), 2);
                                // Exports at the preview view's pixel size. The assignment inside
                                // the call stores the new file path in ExportState.outputPath, so
                                // the end message can open or delete it.
                                new EnVideoExport(EditorActivity.this, EditorActivity.this.mediaDatabase, EditorActivity.this.player.getView().getWidth(), EditorActivity.this.player.getView().getHeight(), 30, EditorActivity.this.exportQuality,
                                        ExportState.outputPath = StoragePaths.getFFVideoDir(3) + StoragePaths.getVideoFileName(EditorActivity.this), false, EditorActivity.this.exportListener).startExportVideo();
                            }
                        });
                        break;
                    } else if (ExportState.getExportType() == 3) {
                        if (EditorActivity.this.player != null) {
                            EditorActivity.this.player.pause();
                        }
                        // The engine's export builds its own view, so it starts on this looper.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                ExportCrashHelper.getInstance().record(EditorActivity.this.player.getFxMediaDatabase(), 1);
                                new EnVideoExport(EditorActivity.this, EditorActivity.this.mediaDatabase, EditorActivity.this.player.getView().getWidth(), EditorActivity.this.player.getView().getHeight(), 30, EditorActivity.this.exportQuality,
                                        ExportState.outputPath = StoragePaths.getFFVideoDir(3) + StoragePaths.getVideoFileName(EditorActivity.this), false, EditorActivity.this.exportListener).startExportVideo();
                            }
                        });
                        break;
                    } else if (ExportState.getExportType() == 2) {
                        final MediaClip mc = (MediaClip) EditorActivity.this.mediaDatabase.getClipList().get(0);
                        if (mc != null) {
                            final Handler outVideoHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    switch (msg.what) {
                                        case 0:
                                            Bundle b = msg.getData();
                                            // Percent from byte counts, multiplied before dividing
                                            // so it is not truncated to 0: 30 MB copied of 120 MB
                                            // gives 3000/120 = 25.
                                            EditorActivity.this.exportProgressBar.setProgress((int) ((b.getLong("progress") * 100) / b.getLong("total")));
                                            EditorActivity.this.exportProgressBar.setMax(100);
                                            return;
                                        case 1:
                                            // Copy finished: open the share screen with the file,
                                            // stop the preview, clear the output flags and the
                                            // crash record, close the dialog and finish this
                                            // screen.
                                            Intent intent = new Intent();
                                            intent.setClass(EditorActivity.appContext, ShareActivity.class);
                                            intent.putExtra("path", ExportState.outputPath);
                                            intent.putExtra("exporttype", "2");
                                            intent.putExtra("date", EditorActivity.this.mediaDatabase);
                                            intent.putExtra("isDraft", true);
                                            intent.putExtra("enableads", true);
                                            intent.putExtra("export2share", false);
                                            intent.putExtra("tag", 1);
                                            intent.putExtra("contest_id", EditorActivity.this.contestId);
                                            intent.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                                            intent.putExtra("name", EditorActivity.this.projectName);
                                            intent.putExtra("ordinal", EditorActivity.this.editorOrdinal);
                                            VideoEditorApplication.shareState = 0;
                                            if (true == FxConfig.backgroundExport) {
                                                EditorActivity.this.player.getView().setVisibility(4);
                                            }
                                            EditorActivity.this.player.stop();
                                            EditorActivity.appContext.startActivity(intent);
                                            MediaPlayerController.outPutMode = false;
                                            MediaPlayerController.outPutPending = false;
                                            EditorConfig.isExporting = false;
                                            app.common.Logger.debug("EditorActivity", "Set MyView.outPutMode----2 = " + MediaPlayerController.outPutMode);
                                            EditorActivity.this.isBackFromShare = false;
                                            ExportCrashHelper.getInstance().clear();
                                            if (EditorActivity.this.exportDialog != null && EditorActivity.this.exportDialog.isShowing()) {
                                                EditorActivity.this.exportDialog.dismiss();
                                            }
                                            EditorActivity.this.exportDialog = null;
                                            ((Activity) EditorActivity.appContext).finish();
                                            return;
                                        default:
                                            return;
                                    }
                                }
                            };
                            final String tempPath = mc.path;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ExportCrashHelper.getInstance().record(EditorActivity.this.player.getFxMediaDatabase(), 3);
                                    // Success posts 1 to the local handler; failure posts 2, which
                                    // its default branch ignores.
                                    if (app.common.FileHelper.copyFile(tempPath, ExportState.outputPath = StoragePaths.getFFVideoDir(3) + StoragePaths.getVideoFileName(EditorActivity.this), outVideoHandler)) {
                                        outVideoHandler.sendEmptyMessage(1);
                                    } else {
                                        outVideoHandler.sendEmptyMessage(2);
                                    }
                                }
                            }).start();
                            break;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                // Export progress from the engine listener: "state" 0 while encoding and 1 while
                // muxing, "progress" from 0 to 100. Ignored unless an export is marked running.
                case 22:
                    if (EditorActivity.this.isBackFromShare) {
                        Bundle bundle4 = msg.getData();
                        EditorActivity.this.exportState = bundle4.getInt("state");
                        int temp_progress = bundle4.getInt("progress");
                        // The crash helper keeps the latest progress as text.
                        ExportCrashHelper.getInstance().updateProgress(temp_progress + "");
                        if (!(EditorActivity.this.exportProgressBar == null || EditorActivity.this.exportProgressText == null)) {
                            EditorActivity.this.exportProgressBar.setProgress(temp_progress);
                            EditorActivity.this.exportProgressText.setText(EditorActivity.this.getResources().getString(R.string.export_output_title) + String.format("   %d/100", Integer.valueOf(temp_progress)));
                        }
                        if (1 == EditorActivity.this.exportState) {
                            EditorActivity.this.exportProgressText.setText(R.string.export_output_muxer_tip);
                        }
                        // With background export on, the same progress also updates the
                        // notification, which is created at first use.
                        if (FxConfig.backgroundExport) {
                            ExportNotifyBean exportNotify = new ExportNotifyBean();
                            exportNotify.title = EditorActivity.this.getResources().getString(R.string.app_name);
                            exportNotify.progress = temp_progress;
                            exportNotify.speedStr = "";
                            exportNotify.exportInfo = "";
                            if (1 == EditorActivity.this.exportState) {
                                EditorActivity.this.exportProgressText.setText(R.string.export_output_muxer_tip);
                                exportNotify.tip = EditorActivity.this.getString(R.string.export_output_muxer_tip);
                            } else if (EditorActivity.this.exportState == 0) {
                                exportNotify.tip = EditorActivity.this.getString(R.string.export_output_title);
                            }
                            if (EditorActivity.this.downloadTask == null) {
                                EditorActivity.this.downloadTask = new ExportNotifier(EditorActivity.this);
                            }
                            EditorActivity.this.downloadTask.showNotification(exportNotify, false);
                            break;
                        }
                    } else {
                        return;
                    }
                    break;
                // Export cancelled: clears the output flags, closes the dialog and the
                // notification, restores the effects' size and finishes through message 24 as
                // aborted.
                case 23:
                    MediaPlayerController.outPutMode = false;
                    MediaPlayerController.outPutPending = false;
                    EditorConfig.isExporting = false;
                    app.common.Logger.debug("EditorActivity", "Set MyView.outPutMode----4 = " + MediaPlayerController.outPutMode);
                    EditorActivity.this.isBackFromShare = false;
                    EditorActivity.this.fxPlayTime = 0.0f;
                    if (EditorActivity.this.exportDialog != null && EditorActivity.this.exportDialog.isShowing()) {
                        EditorActivity.this.exportDialog.dismiss();
                    }
                    EditorActivity.this.exportDialog = null;
                    if (FxConfig.backgroundExport && EditorActivity.this.downloadTask != null) {
                        EditorActivity.this.downloadTask.showNotification((ExportNotifyBean) null, true);
                    }
                    // The effects' view size returns from the export size to the preview size.
                    EnFxManager.INSTANCE.setGlViewWH(EditorActivity.defaultVideoWidth, EditorActivity.defaultVideoHeight);
                    EditorActivity.this.exportAborted = true;
                    EditorActivity.this.messageHandler.sendEmptyMessage(24);
                    break;
                // Common end of each engine export: clears the output flags, the crash record and
                // the encoder buffers and closes the dialog. A finished export opens the share
                // screen with the file; an aborted one deletes the partial file and reloads the
                // preview.
                case 24:
                    MediaPlayerController.outPutMode = false;
                    MediaPlayerController.outPutPending = false;
                    EditorConfig.isExporting = false;
                    app.common.Logger.debug("EditorActivity", "Set MyView.outPutMode----5 = " + MediaPlayerController.outPutMode);
                    EditorActivity.this.isBackFromShare = false;
                    ExportCrashHelper.getInstance().clear();
                    VideoEncoder.ReleaseEncodingBuffer();
                    app.common.Logger.debug("showExportDialog", "showExportDialog---00000");
                    if (EditorActivity.this.exportDialog != null && EditorActivity.this.exportDialog.isShowing()) {
                        app.common.Logger.debug("showExportDialog", "showExportDialog---aaaaa");
                        EditorActivity.this.exportDialog.dismiss();
                    }
                    EditorActivity.this.exportDialog = null;
                    if (!EditorActivity.this.exportAborted) {
                        // Background export turns the notification into a 100% completion that
                        // points at the share screen.
                        if (FxConfig.backgroundExport && EditorActivity.this.downloadTask != null) {
                            ExportNotifyBean exportNotify2 = new ExportNotifyBean();
                            exportNotify2.title = EditorActivity.this.getResources().getString(R.string.app_name);
                            exportNotify2.progress = 100;
                            exportNotify2.speedStr = "";
                            exportNotify2.exportInfo = "";
                            exportNotify2.tip = EditorActivity.this.getResources().getString(R.string.export_output_complete);
                            exportNotify2.clsName = "activity.ShareActivity";
                            EditorActivity.this.downloadTask.showNotification(exportNotify2, false);
                        }
                        if (MyView.exportRate > 5.0f && FxConfig.shouldReportStats(EditorActivity.appContext)) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("appver", DeviceUtil2.getVersionName(EditorActivity.appContext));
                            map.put("rate", "1-" + MyView.exportRate);
                            map.put("passtime", "" + MyView.passTime);
                            map.put("outwh", MyView.outputWidth + "*" + MyView.outputHeight);
                            map.put("phonewh", EditorActivity.screenWidth + "*" + EditorActivity.screenHeight);
                            map.put("os:", "" + DeviceUtil2.getOsVersion());
                            map.put("cpuname", DeviceUtil.getCpuNameOld());
                            map.put("cpunum", "" + DeviceUtil.getNumCores());
                            map.put("cpufreq", DeviceUtil2.getCpuFrequency());
                            map.put("model", DeviceUtil2.getModel());
                        }
                        // The output is recorded with the application; a non-empty project name
                        // marks it as belonging to a named project.
                        VideoEditorApplication.getInstance().addExportedVideo(ExportState.outputPath, !TextUtils.isEmpty(EditorActivity.this.projectName), EditorActivity.this.editorOrdinal);
                        Intent intent2 = new Intent();
                        intent2.setClass(EditorActivity.appContext, ShareActivity.class);
                        intent2.putExtra("path", ExportState.outputPath);
                        intent2.putExtra("exporttype", "3");
                        intent2.putExtra("serializableImgData", EditorActivity.this.mediaDatabase);
                        intent2.putExtra("tag", 1);
                        intent2.putExtra("isDraft", true);
                        intent2.putExtra("enableads", true);
                        intent2.putExtra("export2share", true);
                        intent2.putExtra("contest_id", EditorActivity.this.contestId);
                        intent2.putExtra("isClip1080p", EditorActivity.this.isClip1080p);
                        intent2.putExtra("name", EditorActivity.this.projectName);
                        intent2.putExtra("ordinal", EditorActivity.this.editorOrdinal);
                        VideoEditorApplication.shareState = 0;
                        EditorActivity.appContext.startActivity(intent2);
                        ((Activity) EditorActivity.appContext).finish();
                        if (true == FxConfig.backgroundExport) {
                            EditorActivity.this.player.getView().setVisibility(4);
                        }
                        EditorActivity.this.player.stop();
                        ExportState.outputPath = null;
                        break;
                    } else {
                        // Aborted: rewind, delete the partial output, clear the flag and reload
                        // with message 8.
                        EditorActivity.this.fxPlayTime = 0.0f;
                        EditorActivity.this.player.resetPlayState();
                        FileUtil.deleteAll(ExportState.outputPath);
                        EditorActivity.this.exportAborted = false;
                        app.common.Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_VIDEO_EXPORT_END");
                        EditorActivity.this.messageHandler.sendEmptyMessage(8);
                        break;
                    }
                case 25:
                    EditorActivity.this.fxEffectController.refreshMedia(EditorActivity.this.mediaDatabase);
                    break;
                // A video decoder is prepared: seek it to the position that matches fxPlayTime
                // inside its clip, then play. Skipped during a drag, and when the time has not
                // moved since the last prepare unless a seek is pending or the bundle's "state"
                // reports completion.
                case 26:
                    if (EditorActivity.this.isDragging) {
                        break;
                    } else {
                        boolean isCompletePlayer = msg.getData().getBoolean("state");
                        if (EditorActivity.this.isLongPressed || EditorActivity.this.lastPreparedTime != EditorActivity.this.fxPlayTime || isCompletePlayer) {
                            EditorActivity.this.lastPreparedTime = EditorActivity.this.fxPlayTime;
                            int tmp_cur_clip_index = EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.player.getRenderTime() / 1000.0f);
                            ArrayList<ClipItem> listCurrent3 = EditorActivity.this.fxEffectController.getTimeline().getClips();
                            app.common.Logger.debug("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                            if (listCurrent3 != null && listCurrent3.size() != 0) {
                                ClipItem clipItem = listCurrent3.get(tmp_cur_clip_index);
                                if (clipItem.type != MediaType.Image) {
                                    // At 8.5 s on a clip starting at 8 s with a 2 s trim start,
                                    // local_time is 2.5 s, and the seek below asks for 2500 + 10 =
                                    // 2510 ms.
                                    final float local_time = (EditorActivity.this.fxPlayTime - clipItem.gVideoClipStartTime) + clipItem.trimStartTime;
                                    app.common.Logger.debug("Seek", "prepared: fx_play_cur_time:" + EditorActivity.this.fxPlayTime + " clipCur1.gVideoClipStartTime:" + clipItem.gVideoClipStartTime + " clipCur1.trimStartTime:" + clipItem.trimStartTime);
                                    app.common.Logger.debug("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + EditorActivity.this.isLongPressed);
                                    // A seek is needed only for a trimmed clip or a pending seek,
                                    // and then only more than 0.1 s into the clip unless a seek is
                                    // pending.
                                    if (clipItem.trimStartTime > 0.0f || EditorActivity.this.isLongPressed) {
                                        if (((double) local_time) > 0.1d || EditorActivity.this.isLongPressed) {
                                            EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    app.common.Logger.debug("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                                    if (EditorActivity.this.player != null) {
                                                        EditorActivity.this.player.seekVideo((int) (local_time * 1000.0f) + 10);
                                                    }
                                                }
                                            }, 0);
                                        }
                                        EditorActivity.this.isLongPressed = false;
                                    }
                                    // Both runnables go to the same queue with no delay, so when a
                                    // seek was posted it runs before play.
                                    EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (EditorActivity.this.player != null) {
                                                EditorActivity.this.player.play();
                                            }
                                        }
                                    }, 0);
                                    break;
                                } else {
                                    // Image clips need no seek, and nothing is played here.
                                    return;
                                }
                            }
                        } else {
                            app.common.Logger.debug("Seek", "prepared: break; fx_play_cur_time:" + EditorActivity.this.fxPlayTime);
                            return;
                        }
                    }
                    break;
                // A decoder seek completed: its position ("cur_time_seek_complete", in ms) is
                // turned back into timeline seconds for the log. With a clip start of 10 s, 5000
                // ms and a 3 s trim start, that is 10 + 5 - 3 = 12 s. Nothing else changes.
                case 27:
                    if (EditorActivity.this.isDragging) {
                        break;
                    } else {
                        if (EditorActivity.this.activePointerId < 0) {
                            EditorActivity.this.activePointerId = EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.player.getRenderTime() / 1000.0f);
                        }
                        int seek_complete = msg.getData().getInt("cur_time_seek_complete");
                        ArrayList<ClipItem> listCurrent4 = EditorActivity.this.fxEffectController.getTimeline().getClips();
                        if (!(listCurrent4 == null || listCurrent4.size() == 0)) {
                            // An index beyond the list is resolved again from the render time.
                            if (EditorActivity.this.activePointerId >= listCurrent4.size()) {
                                EditorActivity.this.activePointerId = EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.player.getRenderTime() / 1000.0f);
                            }
                            float trim_start_time = listCurrent4.get(EditorActivity.this.activePointerId).trimStartTime;
                            float new_time_float = EditorActivity.this.fxEffectController.getClipStartTime(EditorActivity.this.activePointerId) + ((((float) seek_complete) / 1000.0f) - trim_start_time);
                            app.common.Logger.debug("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trim_start_time + " new_time_float=" + new_time_float);
                            break;
                        }
                    }
                    break;
                // Trim accepted: reload (8), then "play" plays from trimEnd seconds and stops the
                // audio service, while "exit" clears the video state, pauses and rewinds to 0. The
                // follow-ups are posted after 8 is queued, so the reload runs first.
                case 29:
                    app.common.Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_VIDEO_TRIM_OK");
                    String type = msg.getData().getString("state");
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    if (type.equals("play")) {
                        EditorActivity.this.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                EditorActivity.this.player.play();
                                EditorActivity.this.player.setRenderTime((int) ((EditorActivity.this.trimEnd) * 1000));
                                EditorActivity.this.player.play();
                                EditorActivity.this.disconnectServices();
                            }
                        });
                        break;
                    } else if (type.equals("exit")) {
                        EditorActivity.this.messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                EditorActivity.this.player.setClearVideoPlayState();
                                EditorActivity.this.player.pause();
                                EditorActivity.this.player.setRenderTime(0);
                            }
                        });
                        break;
                    }
                    break;
                // Trim handles moved: a playing preview pauses and shows the play button, then the
                // video seeks to "trim_start_time" for thumb 0 or "trim_end_time" for thumb 1.
                case 30:
                    Bundle data = msg.getData();
                    int trim_start_time2 = data.getInt("trim_start_time");
                    int trim_end_time = data.getInt("trim_end_time");
                    int trim_select_thumb = data.getInt("trim_select_thumb");
                    if (EditorActivity.this.player != null && EditorActivity.this.player.isPlaying()) {
                        EditorActivity.this.player.pause();
                        EditorActivity.this.player.pause();
                        EditorActivity.this.playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                        EditorActivity.this.playButton.setVisibility(0);
                    }
                    app.common.Logger.debug("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO trim_select_thumb=" + trim_select_thumb);
                    if (trim_select_thumb == 0) {
                        app.common.Logger.debug("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_start_time2);
                        EditorActivity.this.player.seekVideo(trim_start_time2);
                        break;
                    } else if (trim_select_thumb == 1) {
                        app.common.Logger.debug("Seek", "seek FX_STATE_PLAY_VIDEO_TRIM_UPDATE_INFO seekTime=" + trim_end_time);
                        EditorActivity.this.player.seekVideo(trim_end_time);
                        break;
                    }
                    break;
                // Saves a draft copy of the project.
                case 37:
                    EditorActivity.this.saveProject();
                    break;
                // onPlaybackChanged goes beyond recording the state only for state 4, so 38 and 41
                // (states 10 and 12) just pass the state to the controller.
                case 38:
                    EditorActivity.this.onPlaybackChanged(10);
                    break;
                case 40:
                    if (EditorActivity.this.pendingSeek) {
                        EditorActivity.this.player.setRenderTime((int) ((msg.arg1 >= 0 ? ((float) msg.arg1) / 1000.0f : EditorActivity.this.fxEffectController.getClipStartTime(EditorActivity.this.activePointerId)) * 1000));
                        EditorActivity.this.pendingSeek = false;
                        break;
                    }
                    break;
                case 41:
                    EditorActivity.this.onPlaybackChanged(12);
                    break;
                case 42:
                    app.common.Logger.debug("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_THEME_EFFECT");
                    EditorActivity.this.messageHandler.sendEmptyMessage(8);
                    break;
                case 44:
                    // isMuteUpdating guards against reentry while the audio update runs. The
                    // update unmutes the videos only when a sound was added (arg1 1).
                    if (!EditorActivity.this.isMuteUpdating && EditorActivity.this.fxEffectController != null) {
                        EditorActivity.this.isMuteUpdating = true;
                        if (msg.arg1 == 1) {
                            EditorActivity.this.mediaDatabase.isVideosMute = false;
                        }
                        EditorActivity.this.fxEffectController.refreshMedia(EditorActivity.this.mediaDatabase);
                        EditorActivity.this.isMuteUpdating = false;
                    }
                    break;
                // Rebuilds the preview with reseek after a theme changed the preview size.
                case 45:
                    EditorActivity.this.rebuildGlView(true);
                    break;
                // Both refresh once at a time under isExitConfirmed: 47 rebuilds on a worker
                // thread behind the loading dialog, while 46 refreshes here and sends 54 with type
                // 8 to finish.
                case 46:
                case 47:
                    if (!(EditorActivity.this.isExitConfirmed || EditorActivity.this.fxEffectController == null)) {
                        EditorActivity.this.isExitConfirmed = true;
                        if (msg.what == 47) {
                            if (EditorActivity.this.loadingDialog == null) {
                                EditorActivity.this.loadingDialog = LoadingDialog.create(EditorActivity.this);
                            }
                            EditorActivity.this.showLoadingDialog();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    EditorActivity.this.fxEffectController.rebuildMedia(EditorActivity.this.mediaDatabase);
                                    EditorActivity.this.isExitConfirmed = false;
                                }
                            }).start();
                            break;
                        } else {
                            EditorActivity.this.fxEffectController.refreshMedia(EditorActivity.this.mediaDatabase);
                            Message msg2 = new Message();
                            msg2.what = 54;
                            msg2.obj = 8;
                            EditorActivity.this.messageHandler.sendMessage(msg2);
                            break;
                        }
                    }
                    break;
                // In mode 2: stop, keep the render time, seek the video to the last clip's end
                // value and show the time.
                case 52:
                    if (EditorActivity.this.player != null && EditorActivity.activeClipIndex == 2) {
                        float playTime = EditorActivity.this.player.getRenderTime() / 1000.0f;
                        EditorActivity.this.player.stop();
                        EditorActivity.this.player.setRenderTime((int) ((playTime) * 1000));
                        EditorActivity.this.player.seekVideo((int) EditorActivity.this.mediaDatabase.getClip(EditorActivity.this.mediaDatabase.getClipList().size() - 1).endTime);
                        EditorActivity.this.editorTimeText.setText(SystemUtility.getTimeMinSecFormt((int) (playTime * 1000.0f)));
                    }
                    break;
                // End of a refresh. For types 0, 8 and 10 the theme title times are recomputed and
                // the clip at fxPlayTime is reselected 200 ms later; with auto-play on, playback
                // may start first. Type 8 leaves the loading dialog as it is.
                case 54:
                    int update_type = ((Integer) msg.obj).intValue();
                    if (update_type == 0 || update_type == 8 || update_type == 10) {
                        if (update_type != 8) {
                            EditorActivity.this.hideLoadingDialog();
                        }
                        EditorActivity.this.updateThemeTitleTimes();
                        if (!FxConfig.autoPlay) {
                            EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 6;
                                    msg.obj = Integer.valueOf(EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.fxPlayTime));
                                    msg.arg1 = 1;
                                    EditorActivity.this.messageHandler.sendMessage(msg);
                                }
                            }, 200);
                        } else {
                            if (!(EditorActivity.this.isBackFromShare || !EditorActivity.allowPreviewRefresh || EditorActivity.this.player.isPlaying())) {
                                EditorActivity.this.togglePlayback(EditorActivity.this.player.isPlaying(), true);
                            }
                            EditorActivity.allowPreviewRefresh = true;
                            EditorActivity.this.messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 6;
                                    msg.obj = Integer.valueOf(EditorActivity.this.fxEffectController.getClipIndex(EditorActivity.this.fxPlayTime));
                                    msg.arg1 = 1;
                                    EditorActivity.this.messageHandler.sendMessage(msg);
                                }
                            }, 200);
                        }
                        EditorActivity.this.isExitConfirmed = false;
                    }
                    break;
                // Loading progress in obj, 0 to 100. Below 100 the percent is shown. At 100 the
                // overlay hides, and a draft clears isFromDraft first, since togglePlayback
                // ignores calls while it is set, then starts playing 100 ms later.
                case 55:
                    int progress = ((Integer) msg.obj).intValue();
                    if (progress < 100) {
                        EditorActivity.this.exportPercentText.setText(progress + "%");
                        break;
                    } else {
                        EditorActivity.this.bottomBar2.setVisibility(8);
                        if (EditorActivity.this.isFromDraft) {
                            EditorActivity.this.isFromDraft = false;
                            if (EditorActivity.this.player == null) {
                                return;
                            }
                            EditorActivity.this.playRequested = false;
                            EditorActivity.this.restartFromClipStart = false;
                            EditorActivity.this.delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!EditorActivity.this.player.isPlaying()) {
                                        EditorActivity.this.togglePlayback(EditorActivity.this.player.isPlaying(), true);
                                    }
                                }
                            }, 100);
                            break;
                        }
                    }
                    break;
                // Music merge progress: below the total the percent is shown, so 3 of 12 gives
                // 300/12 = 25%; at the end the merged file in "outputpath" becomes the project's
                // music and the overlay hides.
                case 56:
                    Bundle data2 = msg.getData();
                    int progress2 = data2.getInt("progress");
                    int total = data2.getInt("total");
                    if (progress2 < total) {
                        EditorActivity.this.exportPercentText.setText(progress2 * 100 / total + "%");
                        break;
                    } else {
                        EditorActivity.this.addSoundClip(data2.getString("outputpath"), (SoundEntity) data2.getSerializable("sound"));
                        EditorActivity.this.bottomBar2.setVisibility(8);
                        break;
                    }
            }
        }
    };

    /**
     * The engine's export answers through the handler's progress (22), cancel (23) and end (24) messages; an
     * error ends it as aborted. Declared after the handler, which it keeps.
     */
    private final IExportListener exportListener = new ExportMessages(messageHandler) {
        @Override
        public void onExportUnException(String exInfo) {
            // exportAborted is set before message 24, so the end handler deletes the partial file
            // and reloads instead of opening the share screen.
            exportAborted = true;
            messageHandler.sendEmptyMessage(24);
        }
    };

    static {
        // 转场类型名称
        transEventNames = new String[]{
                "OUTPUT_TRANS_NONE",
                "OUTPUT_TRANS_CLOCK",
                "OUTPUT_TRANS_IRIS_INOUT",
                "OUTPUT_TRANS_DISSOLUTION",
                "OUTPUT_TRANS_SHUTTERS",
                "OUTPUT_TRANS_DISSOLVE",
                "OUTPUT_TRANS_REDUCE",
                "OUTPUT_TRANS_RIGHT",
                "OUTPUT_TRANS_WHITE",
                "OUTPUT_TRANS_BLACK"};
    }

    /**
     * EventBus calls this on the main thread, so the view is changed directly; hidden uses GONE,
     * which also frees the button's space in the layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HiddenButtonEvent(HiddenButtonEventData event) {
        actionButton.setVisibility(event.isHidden() ? View.GONE : View.VISIBLE);
    }

    // A new song for a smart project (ConfigMusicActivity) opens a new editor in place of this one.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrimEvent event) {
        // Other codes, including 10005 and 10007 that onCreate posts itself, are ignored here.
        if (event.getCode() == 10006) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        app.common.Logger.debug("EditorActivity", "onActivityResult===========");
        // Every result first goes to the login and share callbacks registered in initViews; the
        // editor's own request codes follow.
        callbackManager.onActivityResult(requestCode, resultCode, result);

        switch (requestCode) {
            // Project-editing screens: result codes 2 and 6 to 9 carry a replaced project. It is
            // adopted even when empty, but only a non-empty one resets the selection, the bar and
            // the draft.
            case 2:
                if (resultCode == 2 || resultCode == 6 || resultCode == 7 || resultCode == 8 || resultCode == 9) {
                    allowPreviewRefresh = true;
                    FxConfig.isRenderPaused = false;
                    mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");

                    if (mediaDatabase.getClipList().size() > 0) {

                        // isInitialized with a zero default size makes the next focus gain measure
                        // the canvas again and rebuild the preview for the new project; the same
                        // pattern recurs in the cases below.
                        isInitialized = true;
                        resetPending = false;
                        defaultVideoWidth = 0;
                        defaultVideoHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();

                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        // The bar works in seconds: a 45000 ms project gives a range of 45.0.
                        seekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                    }
                }
                break;

            // Filter screen: "filtermode" becomes the project filter mode and that of every clip
            // with mediaType 0, and a tip is shown.
            case 3:
                if (result != null) {
                    Bundle bundle = result.getExtras();

                    if (bundle != null) {
                        int filtermode = bundle.getInt("filtermode");
                        // setMFilterMode is called before the null check on the next line, so that
                        // check never guards this call.
                        mediaDatabase.setMFilterMode(filtermode);
                        if (mediaDatabase != null) {
                            for (MediaClip item : mediaDatabase.getClipList()) {
                                if (item.mediaType == 0) {
                                    item.filterMode = filtermode;
                                }
                            }
                        }

                        ToastUtil.showResourceWithDuration(com.obsavel.tapslide.R.string.editor_fx_info, -1, 1);
                    }
                }
                break;

            // Picker return: the returned project replaces the current one, and "isChangeClip"
            // resets all clip timing afterwards.
            case 4:
                if (result == null) break;
                app.common.Logger.debug("cxs", "\u9009\u53d6\u56fe\u7247\u8fd4\u56de");
                mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                isEditorToChooseToEditor = result.getBooleanExtra("isEditorToChooseToEditor", false);

                app.common.Logger.debug("cxs", "list size = " + mediaDatabase.getClipList().size());

                if (cachedFlag.equals("true") && mediaDatabase.getClipList().size() > 1) {
                    cachedFlag = "false";
                }

                // A themed project that comes back to the editor from the picker has its theme
                // rebuilt for the new clip list.
                if (MediaSelectActivity.isFromEditor && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                    boolean isImageSound = false;
                    if (loadType != null && loadType.equals("image"))
                        isImageSound = true;
                    ThemeManagerKt.initThemeU3D(mediaDatabase, mediaDatabase.getFxThemeU3DEntity(), false);
                }

                if (mediaDatabase.getClipList().size() > 0) {
                    // The total is read once, after the theme is rebuilt, and used for both the
                    // theme music end and the bar range.
                    int totaldurationOriginal = mediaDatabase.getTotalDuration();
                    if (MediaSelectActivity.isFromEditor) {
                        // Clips added from the editor make the project mixed, so the load type
                        // widens to "image/video" and the batch-duration button is hidden.
                        loadType = "image/video";
                        mediaDatabase.load_type = loadType;
                        batchEditorButton.setVisibility(View.GONE);
                        //如果是主题，直接改变配乐时长为视频时长
                        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera) {
                            mediaDatabase.getSoundList().get(0).gVideoEndTime = totaldurationOriginal;
                        }
                    }
                    mediaDatabase.setCurrentClip(0);
                    currentClip = mediaDatabase.getCurrentClip();
                    mediaDatabase.isExecution = true;
                    seekBar.setList(mediaDatabase);
                    seekBar.setMax(totaldurationOriginal / 1000.0f);
                }
                if (result.getBooleanExtra("isChangeClip", false)) {
                    resetClipDurations();
                }
                break;

            // Drawing screen: only the paths of the returned clips are added to the current
            // project, which is kept.
            case 5:
                if (result != null) {
                    app.common.Logger.debug("cxs", "\u624b\u7ed8\u56fe\u7247\u8fd4\u56de");
                    MediaDatabase mediaDatabase_temp = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    app.common.Logger.debug("cxs", "list size = " + mediaDatabase_temp.getClipList().size());
                    // An append clip at the end is taken off, the new clips are added, and it is
                    // put back, so it stays last.
                    MediaClip appendClip = mediaDatabase.getClipList().get(mediaDatabase.getClipList().size() - 1);
                    if (appendClip.isAppendClip) {
                        mediaDatabase.getClipList().remove(mediaDatabase.getClipList().size() - 1);
                    }
                    else {
                        appendClip = null;
                    }
                    for (int i = 0; i < mediaDatabase_temp.getClipList().size(); i++) {
                        // Only the path is copied from the returned clips; addClip reads the type
                        // from the file and rebuilds the other settings.
                        mediaDatabase.addClip(mediaDatabase_temp.getClip(i).path);
                    }
                    if (appendClip != null) {
                        mediaDatabase.getClipList().add(appendClip);
                    }
                    if (cachedFlag.equals("true") && mediaDatabase.getClipList().size() > 1) {
                        cachedFlag = "false";
                    }
                    if (MediaSelectActivity.isFromEditor && mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0) {
                        boolean isImageSound = false;
                        if (loadType != null && loadType.equals("image"))
                            isImageSound = true;
                        ThemeManagerKt.initThemeU3D(mediaDatabase, mediaDatabase.getFxThemeU3DEntity(), false);
                    }

                    if (mediaDatabase.getClipList().size() > 0) {
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        seekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                    }
                }
                break;

            // Clip editor: adopts the returned project and, unlike the other results, reloads the
            // preview right away with message 8, even when the clip list is empty.
            case 10:
                if (result != null) {
                    mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    if (mediaDatabase == null) break;
                    if (isExporting) {
                        isExporting = false;
                        resetClipDurations();
                    }
                    app.common.Logger.debug("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipList().size());
                    if (cachedFlag.equals("true") && mediaDatabase.getClipList().size() > 1) {
                        cachedFlag = "false";
                    }
                    if (mediaDatabase.getClipList().size() > 0) {
                        // Engine messages are pointed back at this screen's handler.
                        if (messageHandler != null)
                            MediaPlayerController.playerHandler = messageHandler;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        int totaldurationOriginal = mediaDatabase.getTotalDuration();
                        seekBar.setMax(totaldurationOriginal / 1000.0f);

                        //如果是主题，直接改变配乐时长为视频时长
                        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera) {
                            mediaDatabase.getSoundList().get(0).gVideoEndTime = totaldurationOriginal;
                        }
                        saveProject();
                    }

                    messageHandler.sendEmptyMessage(8);
                }
                break;

            // Result code 11 adopts the project and saves it; when it has clips it also forces a
            // new view (lastBestIndex -1) on the next focus gain.
            case 11:
                if (resultCode == 11) {
                    allowPreviewRefresh = true;
                    mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    saveProject();
                    if (mediaDatabase.getClipList().size() > 0) {
                        lastBestIndex = -1;
                        isInitialized = true;
                        resetPending = false;
                        defaultVideoWidth = 0;
                        defaultVideoHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        seekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                        saveProject();
                    }
                }
                break;

            // Music screen. With "isVideosMuteFlag" only the project and its mute switch are
            // taken. Otherwise the returned "item" becomes the only music: the sound list is
            // cleared, camera audio is re-added, and the sound is merged or added directly.
            case 12:
                SoundEntity item = null;
                if (result != null) {
                    if (result.getBooleanExtra("isVideosMuteFlag", false)) {
                        mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                        mediaDatabase.isVideosMute = result.getBooleanExtra("isVideosMute", false);
                    }
                }

                if (result != null) {
                    if (!result.getBooleanExtra("isVideosMuteFlag", false)) {
                        item = (SoundEntity) result.getSerializableExtra("item");
                        mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    }
                }

                if (mediaDatabase != null && item != null) {
                    if (mediaDatabase.getSoundList() != null) {
                        mediaDatabase.getSoundList().clear();
                        SoundManagerKt.upCameraClipAudio(mediaDatabase);
                    }
                    // The music spans the project, from 0 to its total in ms. A total of 0 falls
                    // back to the controller timeline in seconds times 1000, so 12.5 becomes
                    // 12500, or to fallbackDuration when there is no controller.
                    item.gVideoStartTime = 0;
                    item.gVideoEndTime = mediaDatabase.getTotalDuration();
                    if (item.gVideoEndTime == 0) {
                        if (fxEffectController != null) {
                            item.gVideoEndTime = (int) (fxEffectController.getTimeline().getTotalDuration() * 1000);
                        }
                        else if (fallbackDuration > 0) {
                            item.gVideoEndTime = (int) (fallbackDuration * 1000);
                        }
                    }
                    prepareSoundEntity(item);
                }
                else {
                    // Without a new item the sounds stay as they are, and addSoundClip only
                    // refreshes the bar, saves and sends 44 with arg1 0.
                    addSoundClip(null, item);
                }
                break;

            // Settings screen. A completed setting stores the video mode and background, picks the
            // background color and asks the engine to reinitialise with a new view; otherwise the
            // background mode is restored from the project.
            case 13:
                if (result != null && result.getBooleanExtra("is_complete_setting_video", false)) {
                    defaultVideoWidth = 0;
                    defaultVideoHeight = 0;

                    isInitialized = true;
                    glViewNeedsReset = true;

                    undoStackSize = result.getIntExtra("videoMode", 0);
                    mediaDatabase.videoMode = undoStackSize;
                    mediaDatabase.background_color = FxConfig.backgroundMode;
                    mediaDatabase.setCurrentClip(0);

                    // Background mode 1 is white; modes 2 and 3 are black.
                    if (FxConfig.backgroundMode == 1) {
                        FxConfig.backgroundColor = Color.WHITE;
                    }
                    else if (FxConfig.backgroundMode == 2) {
                        FxConfig.backgroundColor = Color.BLACK;
                    }
                    else if (FxConfig.backgroundMode == 3) {
                        FxConfig.backgroundColor = Color.BLACK;
                    }
                    FxConfig.needReinit = true;
                }
                else {
                    glViewNeedsReset = false;
                    FxConfig.backgroundMode = mediaDatabase.background_color;
                }
                break;

            // Theme screen: applies the returned theme id, 0 when none came back.
            case 14:
                if (result != null) {
                    applyTheme(result.getIntExtra("apply_new_theme_id", 0));
                }
                resetPending = false;
                break;

            // Full-screen preview: result code 15 carries the project back and forces a new view
            // on the next focus gain.
            case 15:
                if (resultCode == 15) {
                    allowPreviewRefresh = true;
                    mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    if (mediaDatabase.getClipList().size() > 0) {
                        lastBestIndex = -1;
                        isInitialized = true;
                        resetPending = false;
                        defaultVideoWidth = 0;
                        defaultVideoHeight = 0;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        seekBar.setMax(mediaDatabase.getTotalDuration() / 1000.0f);
                    }
                }
                break;

            // Share screen. No result data rebuilds the preview; data without "exportend" finishes
            // this screen, because the extra defaults to true.
            case 16:
                boolean backToPrev = false;
                if (result != null)
                    backToPrev = result.getBooleanExtra("exportend", true);

                if (backToPrev) {
                    finish();
                }
                else {
                    resetPreview();
                }
                break;

            // Options screen: a new highlight transition, preloaded at once, and one filter for
            // all clips, with -1 when no filter was returned.
            case 18:
                if (result != null) {
                    if (isExporting) {
                        isExporting = false;
                        resetClipDurations();
                    }
                    highlightTransIndex = result.getIntExtra("transId", 3);
                    initBpmHighlight();
                    applyFxFilter(result.getIntExtra("filterId", -1), FilterMode.SET_ALL_SELECT_VALUES, false, true);
                }
                break;

            // Text screen: a changed project is adopted; isLoading blocks play toggles until a
            // later reload through message 8 or 9 clears it.
            case 19:
                if (result != null) {
                    hasSubtitleResult = result.getBooleanExtra("isChangeSubtitle", false);
                    isLoading = true;
                    if (hasSubtitleResult) {
                        mediaDatabase = (MediaDatabase) result.getSerializableExtra("serializableImgData");
                    }
                    if (mediaDatabase == null) break;
                    if (isExporting) {
                        isExporting = false;
                        resetClipDurations();
                        // resetClipDurations has just set mode 0, so the layout is updated to
                        // match.
                        updateEditModeUi(activeClipIndex);
                    }
                    app.common.Logger.debug("EditorActivity", "FILE_RESULT_EDITOR_CLIP list size = " + mediaDatabase.getClipList().size());
                    if (cachedFlag.equals("true") && mediaDatabase.getClipList().size() > 1) {
                        cachedFlag = "false";
                    }
                    if (mediaDatabase.getClipList().size() > 0) {
                        isInitialized = true;
                        resetPending = false;
                        if (messageHandler != null)
                            MediaPlayerController.playerHandler = messageHandler;
                        mediaDatabase.setCurrentClip(0);
                        currentClip = mediaDatabase.getCurrentClip();
                        mediaDatabase.isExecution = true;
                        seekBar.setList(mediaDatabase);
                        int totaldurationOriginal = mediaDatabase.getTotalDuration();
                        seekBar.setMax(totaldurationOriginal / 1000.0f);
                        //如果是主题，直接改变配乐时长为视频时长
                        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 0 && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() == 1 && !mediaDatabase.getSoundList().get(0).isCamera) {
                            mediaDatabase.getSoundList().get(0).gVideoEndTime = totaldurationOriginal;
                        }
                        saveProject();
                    }
                }
                break;
        }
    }

    /**
     * In the edit layouts the export panel is hidden, so back saves a draft and reopens the photo
     * picker (request 4) with the project, after restoring the saved background mode. In the
     * preview layout it returns to mode 2 instead.
     */
    @Override
    public void onBackPressed() {
        if (bottomPanel.getVisibility() == View.GONE) {
            // Saved background mode, 3 when none was stored: modes 1 and 2 are plain, 3 is
            // blurred.
            int mode = PreferenceStore.getVideoBackground(this, 3);
            if (mode == 1) {
                FxConfig.isBackgroundBlur = false;
                FxConfig.backgroundMode = 1;
            }
            else if (mode == 2) {
                FxConfig.isBackgroundBlur = false;
                FxConfig.backgroundMode = 2;
            }
            else if (mode == 3) {
                FxConfig.isBackgroundBlur = true;
                FxConfig.backgroundMode = 3;
            }

            // A finishing screen starts no picker.
            if (isFinishing()) return;

            new Thread() {
                @Override
                public void run() {
                    VideoEditorApplication.getInstance().getDraftBoxManager().saveDraft(mediaDatabase);
                }
            }.start();
            if (MainActivity.lastLanguage != null && !MainActivity.lastLanguage.equals("image")) {
                MainActivity.isAppActive = true;
            }

            loadType = "image";

            Intent intent = new Intent();
            intent.setClass(this, MediaSelectActivity.class);

            Bundle mBundle = new Bundle();
            mBundle.putSerializable("serializableImgData", mediaDatabase);
            intent.putExtra("type", "output");
            intent.putExtra("load_type", loadType);
            intent.putExtra("bottom_show", "true");
            // Square layout or video mode 1 opens the picker in its moment form.
            intent.putExtra("momentType", mediaDatabase.squareModeEnabled || mediaDatabase.videoMode == 1);
            intent.putExtra("editortype", "editor_photo");
            intent.putExtra("mediaType", 2);
            intent.putExtra("editorBeatTypeValue", app.common.EditorType.EditorActivity.getValue());
            intent.putExtras(mBundle);
            startActivityForResult(intent, 4);
        }
        else {
            // The back row is disabled for 800 ms, so a repeated tap cannot at once take the
            // picker branch that mode 2 now leads to.
            rootLayout.setEnabled(false);
            rootLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootLayout.setEnabled(true);
                }
            }, 800);
            activeClipIndex = 2;
            updateEditModeUi(activeClipIndex);
            // Message 52 stops at the last clip's end for mode 2.
            messageHandler.sendEmptyMessage(52);
        }
    }

    /**
     * Opens the editor without preselected music or beat times.
     */
    public static void startEditor(Context context, MediaDatabase mediaDatabase, int editorType) {
        startEditorWithSound(context, mediaDatabase, editorType, null, null);
    }

    /**
     * Opens the editor on a project; editorType is an EditorType value. The sound and beat times
     * come from the music picked before the photos (intelligent editor), else null.
     */
    public static void startEditorWithSound(Context context, MediaDatabase mediaDatabase, int editorType,
            SoundEntity soundEntity, ArrayList<Integer> beatsTime) {
        // soundEntity and beatsTime may be null; onCreate then adds no starting music and sets no
        // beat stamps.
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("editor_type", editorType);
        intent.putExtra("item", soundEntity);
        intent.putIntegerArrayListExtra("beatsTime", beatsTime);
        context.startActivity(intent);
    }

    /**
     * Sets the music screen's result as onActivityResult reads it for request 12.
     */
    public static void setEditorResult(Activity activity, MediaDatabase mediaDatabase, SoundEntity soundEntity,
            ArrayList<Integer> beatsTime) {
        // onActivityResult reads "item" and "serializableImgData" under request 12, whatever the
        // result code.
        Intent intent = new Intent(activity, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("item", soundEntity);
        intent.putIntegerArrayListExtra("beatsTime", beatsTime);
        activity.setResult(12, intent);
    }

    /**
     * Order matters here: the project source (draft, intent extra or handleIntentData) is settled
     * before the layout is set, the background is fixed before initViews, and the starting song
     * and beat stamps are applied once the bar exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.common.Logger.info("TimeTag", "EditorActivity.onCreate begin");
        instance = this;
        // Registered for the hide-button and TrimEvent subscriptions; onDestroy unregisters.
        EventBus.getDefault().register(this);
        VideoEditorApplication.getInstance().prepareEditor();
        VideoEditorApplication.getInstance();
        VideoEditorApplication.initEditorState();
        enjoy.log.Logger.INSTANCE.info("EditorActivity onCreate before:");

        delayHandler = new Handler();

        AnalyticsHelper.logEvent("APP_EDIT");

        FxTitleEntity.getFxTitleEntityInstance().resetState();

        // The draft manager is reset before a draft from the intent becomes current.
        VideoEditorApplication.getInstance().getDraftBoxManager().reset();
        Intent intent = this.getIntent();
        if (intent != null) {
            Serializable serializableExtra = intent.getSerializableExtra("draftboxentity");// 通过草稿箱列表进行编辑引导
            if (serializableExtra != null) {
                DraftboxEntity draftboxEntity = (DraftboxEntity) serializableExtra;
                if (draftboxEntity != null) {
                    VideoEditorApplication.getInstance().getDraftBoxManager().setCurrentDraft(draftboxEntity);
                    mediaDatabase = draftboxEntity.getMediaDatabase();
                    // A draft opens in preview mode 3 and only plays once loading completes.
                    isFromDraft = true;
                }
            }
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // Created here; onResume acquires it and onPause releases it.
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "videoshow");
        }
        // Loads the engine's native libraries before anything below uses the engine.
        com.obsavel.libenjoyvideoeditor.companion.Tools.LoadLib();
        appContext = this;

        String isOneClip = getIntent().getStringExtra("isone_clip");
        app.common.Logger.info("cxs", "one_clip=" + isOneClip);

        if (!TextUtils.isEmpty(isOneClip)) {
            oneClip = isOneClip;
        }
        contestId = getIntent().getIntExtra("contest_id", 0);
        applyThemeId = getIntent().getIntExtra("apply_new_theme_id", 0);

        projectName = getIntent().getStringExtra("name");
        editorOrdinal = getIntent().getIntExtra("ordinal", 0);

        // A draft's project wins over the intent's "serializableImgData".
        if (mediaDatabase == null) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        }
        if (mediaDatabase != null && !TextUtils.isEmpty(mediaDatabase.load_type)) {
            loadType = mediaDatabase.load_type;
        } else {
            loadType = getIntent().getStringExtra("load_type");
        }
        editorType = getIntent().getIntExtra("editor_type", 0);

        isFromEditorChoose = getIntent().getBooleanExtra("is_from_editor_choose", false);

        boolean showAdsDialog = false;
        // With no media database the intent alone decides whether to continue; a false result
        // closes the screen before any layout is set.
        if (mediaDatabase == null) {
            // handleIntentData also sets mediaDatabase and loadType when it succeeds.
            showAdsDialog = handleIntentData();
            if (!showAdsDialog) {
                finish();
                return;
            }
            // Ads are initialised once per process for external launches.
            if (!AdsInitUtil.is_ads_init) {
                AdsInitUtil.is_ads_init = true;
                AdsInitUtil.initAllAds(appContext, delayHandler);
            }
        }
        setContentView(R.layout.editor_activity_new);
        if (mediaDatabase == null) {
            FxConfig.backgroundColorType = 2;
            FxConfig.backgroundColor = Color.BLACK;
        } else {
            if (isFromEditorChoose) {
                // 如果是从画布选择页面过来，则采用画布页面选择的画布颜色
                mediaDatabase.background_color = FxConfig.backgroundColorType;
            } else {
                int background_color = mediaDatabase.background_color;
                // A stored background of 0 becomes type 2, black, and is written back to the
                // project.
                if (background_color == 0) {
                    FxConfig.backgroundColorType = 2;
                    mediaDatabase.background_color = 2;
                } else {
                    FxConfig.backgroundColorType = background_color;
                }
            }
            int background_color = FxConfig.backgroundColorType;
            // Type 1 stores -1, which as an ARGB int is white; types 2 and 3 are black, and 3 is
            // also blurred.
            if (background_color == 1) {
                FxConfig.backgroundColor = -1;
                FxConfig.isBackgroundBlur = false;
            } else if (background_color == 2) {
                FxConfig.backgroundColor = Color.BLACK;
                FxConfig.isBackgroundBlur = false;
            } else if (background_color == 3) {
                FxConfig.backgroundColor = Color.BLACK;
                FxConfig.isBackgroundBlur = true;
            }
        }
        if (applyThemeId > 0) {
            // A theme id from the intent adds its music and background before the views are built.
            addThemeMusic(applyThemeId);
        }

        initViews();

        String a = StoragePaths.getFFVideoDir(3);
        File dirUnzip = new File(a);
        // The export output folder is created when it is missing.
        if (!dirUnzip.exists()) {
            dirUnzip.mkdirs();
        }

        if (mediaDatabase != null) {
            seekBar.setList(mediaDatabase);
            mediaDatabase.setCurrentClip(0);
            currentClip = mediaDatabase.getCurrentClip();
        }
        // The song picked before the photos (smart beat video) becomes the music, as a music
        // screen's result does.
        SoundEntity startSound = (SoundEntity) getIntent().getSerializableExtra("item");
        // Without a project or a starting sound nothing is added here.
        if (mediaDatabase != null && startSound != null) {
            prepareSoundEntity(startSound);
            // The photos change on the song's beats: FxTapMusicManager times clip n from stamp n-1
            // to stamp n (ms from the trim start), the last stamp being the trim's end.
            ArrayList<Integer> beats = getIntent().getIntegerArrayListExtra("beatsTime");
            if (beats != null && !beats.isEmpty()) {
                int[] stamps = new int[beats.size() + 1];
                for (int i = 0; i < beats.size(); i++) {
                    // Beats at 1500 and 3000 ms in a song trimmed from 1000 to 4000 ms give stamps
                    // 500, 2000 and 3000.
                    stamps[i] = beats.get(i) - (int) startSound.start_time;
                }
                stamps[beats.size()] = (int) (startSound.end_time - startSound.start_time);
                if (mediaDatabase.getFxThemeU3DEntity() == null) {
                    mediaDatabase.fxThemeU3DEntity = new FxThemeU3DEntity();
                }
                mediaDatabase.getFxThemeU3DEntity().musicTimeStamp = stamps;
            }
        }

        defaultVideoWidth = 0;
        defaultVideoHeight = 0;
        enjoy.log.Logger.INSTANCE.info("EditorActivity onCreate after:");

        // Without network both hardware codecs are turned off; otherwise hwCodecMode 0 turns on
        // the decoder and 1 the encoder, leaving the other flag as it was.
        if (!NetworkUtil.isNetworkAvailable(appContext)) {
            EditorConfig.useHwEncoder = false;
            EditorConfig.useHwDecoder = false;
        } else {
            if (FxConfig.hwCodecMode == 0) {
                EditorConfig.useHwDecoder = true;
            } else if (FxConfig.hwCodecMode == 1) {
                EditorConfig.useHwEncoder = true;
            }
        }

        ExportState.reset();
        // The editor is up: the photo picker and the music screen that led here close.
        EventBus.getDefault().post(new TrimEvent(10005, null));
        // Both codes go out after this screen subscribed, so its own onEvent also receives and
        // ignores them.
        EventBus.getDefault().post(new TrimEvent(10007, null));
        app.common.Logger.info("TimeTag", "EditorActivity.onCreate end");

        // A draft opens in preview mode 3; anything else in mode 0.
        if (isFromDraft) {
            activeClipIndex = 3;
            updateEditModeUi(activeClipIndex);
        } else {
            activeClipIndex = 0;
            updateEditModeUi(activeClipIndex);
        }
        // In GDPR countries a notice appears once; the back key closes it and the editor.
        if (showAdsDialog && GdprManager.getInstance().isGdprCountry(this)) {
            if (!AppPreferences.isDialogShown(this)) {
                DialogUtils.showNoticeDialog(this, new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                }, null).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            dialog.dismiss();
                            finish();
                            return true;
                        }
                        return false;
                    }
                });

            }
        }
    }

    /**
     * Unsubscribes, stops audio, resets the shared effect manager, frees the shared bitmap and the
     * wake lock, and closes the loading dialog before the base teardown.
     */
    @Override
    protected void onDestroy() {
        app.common.Logger.info("TimeTag", "EditorActivity.onDestroy begin");
        EventBus.getDefault().unregister(this);
        disconnectServices();
        EnFxManager.INSTANCE.init();
        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
            thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        hideLoadingDialog();
        super.onDestroy();
        app.common.Logger.info("ClearVideoPath", "EditorActivity.onDestroy");

        // The decoder buffer is cleared unless the export state reports 4.
        if (ExportState.getState() != 4 && player != null) {
            player.clearVideoPlayBuffer();
        }
        app.common.Logger.info("TimeTag", "EditorActivity.onDestroy end");

        // Removes the executor from event ids 6 to 9.
        unregisterEventListenerIds();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {

        super.onPause();
        app.common.Logger.info("VIDEOEDIT", "EditorActivity onPause");
        enjoy.log.Logger.INSTANCE.info("EditorActivity onPause before:");
        // During an export or the share hand-off the player is left alone.
        if (isBackFromShare) {
            return;
        }

        // Previewing releases and detaches the view; otherwise a playing preview is paused and
        // stopped.
        if (isPreviewing) {
            if (player != null) {
                player.stop();
                canvasLayout.removeView(player.getView());
                player.release();
                player = null;
            }
            playButton.setVisibility(View.GONE);
        }
        else {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                    player.stop();
                    pauseServices();
                }
            }
        }
        try {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The player goes inactive; it is released only when the screen is finishing or
        // isDestroying is set.
        if (player != null) {
            player.setActive(false);
            if (isFinishing() || isDestroying) {
                player.release();
            }
        }
        enjoy.log.Logger.INSTANCE.info("EditorActivity onPause after:");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @SuppressLint("Wakelock")
    @Override
    public void onResume() {
        super.onResume();
        FxConfig.isInterrupted = false;
        isExitConfirmed = false;
        // The application keeps this screen as its current editor.
        VideoEditorApplication.getInstance().currentEditor = this;
        app.common.Logger.info("TimeTag", "EditorActivity.onResume begin");
        app.common.Logger.info("EditorActivity", "onResume=====");
        enjoy.log.Logger.INSTANCE.info("EditorActivity onResume before:");
        // During an export or the share hand-off only the flags above are reset.
        if (isBackFromShare) {
            return;
        }
        if (wakeLock != null) {
            wakeLock.acquire();
        }

        // Runs only once the preview has been sized, while not previewing or resuming, and when no
        // camera clip is waiting for onWindowFocusChanged.
        if (defaultVideoWidth != 0 && defaultVideoHeight != 0
                && !isPreviewing && !isResumePending
                && !MediaSelectActivity.isCameraClipAdded) {
            if (exportDialog == null || !exportDialog.isShowing()) {
                // A lost controller is rebuilt on the current player for clips 0 to the last
                // index.
                if (fxEffectController == null) {
                    if (player != null) {
                        player.setInitDataIndex(0, mediaDatabase.getClipList().size() - 1);
                        fxEffectController = new FxEffectController(this, player, messageHandler);
                    }
                }

                if (pendingDialog != null && pendingDialog.isShowing()) {
                    allowPreviewRefresh = false;
                } else {
                    allowPreviewRefresh = true;
                }

                // With the loading overlay still up, playback starts when allowed.
                if (bottomBar2.getVisibility() == View.VISIBLE && !isBackFromShare && allowPreviewRefresh) {
                    if (!player.isPlaying()) {
                        togglePlayback(player.isPlaying(), true);
                    }
                }
            }
        }

        if (player != null) {
            player.setActive(true);
        }
        else {
            bottomBar2.getVisibility();
        }
        // A pending resume restarts an idle player once.
        if (isResumePending) {
            if (player != null) {
                if (!player.isPlaying()) {
                    togglePlayback(player.isPlaying(), true);
                }
            }
            isResumePending = false;
        }
        enjoy.log.Logger.INSTANCE.info("EditorActivity onResume after:");
        app.common.Logger.info("TimeTag", "EditorActivity.onResume end");
        // Drops the prompt dialog once it has been shown.
        dismissPromptDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        app.common.Logger.info("TimeTag", "EditorActivity.onStop begin");
        super.onStop();
        // During an export or the share hand-off the player keeps running.
        if (isBackFromShare) {
            return;
        }
        if (player != null) {
            player.setActive(false);
            // The engine's playback is paused only when a player view exists, so stopping an
            // editor with no preview leaves it alone.
            if (true == FxConfig.renderThreadEnabled) {
                if (player.getView() != null) {
                    player.pause();
                }
            }
        }
        enjoy.log.Logger.INSTANCE.info("EditorActivity onStop before:");
        app.common.Logger.info("VIDEOEDIT", "EditorActivity onStop");
        // Audio stops whenever the screen is no longer visible.
        disconnectServices();
        app.common.Logger.info("ClearVideoPath", "EditorActivity.onStop");
        enjoy.log.Logger.INSTANCE.info("EditorActivity onStop after:");
        app.common.Logger.info("TimeTag", "EditorActivity.onStop end");
    }

    /**
     * The first focus gain after isInitialized is set measures the canvas and builds the preview;
     * later gains only pick up a camera clip added from the picker.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        app.common.Logger.info("TimeTag", "onWindowFocusChanged begin");
        app.common.Logger.info("EditorActivity", "onWindowFocusChanged==============" + hasFocus);
        if (!hasFocus) {
            return;
        }

        if (isInitialized) {
            isInitialized = false;
            // here we have the size of the canvas
            defaultVideoWidth = canvasLayout.getWidth();
            defaultVideoHeight = canvasLayout.getHeight();

            cachedHeight = defaultVideoHeight;
            cachedWidth = defaultVideoWidth;
            // The canvas bounds the preview: computeVideoSize caps the width and height by these.
            containerHeight = cachedWidth;
            maxVideoHeight = cachedHeight;

            // An existing view's size becomes the starting size; computeVideoSize still caps it by
            // the canvas.
            if (player != null) {
                defaultVideoWidth = player.getView().getWidth();
                defaultVideoHeight = player.getView().getHeight();
            }

            // From here messages 8 and 9 may load the project.
            allowMediaReset = true;

            app.common.Logger.info("EditorActivity", "onWindowFocusChanged glOriginWidth:" + cachedWidth + " glOriginHeight:"
                    + cachedHeight);

            // A theme above id 1 rebuilds with reseek (message 9, on a worker thread); others
            // reload with message 8.
            if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1) {
                rebuildGlView(true);
            } else {
                rebuildGlView(false);
            }

            // Auto-export plays from the start after 3 s, stops after the project length plus 5 s
            // and exports at quality 1: for 30 s of clips that is at 38 s.
            if (VideoEditorApplication.isAutoExport) {
                if (mediaDatabase.getClipList().size() > 0) {
                    selectClip(0, false);

                    seekBar.setMax(((float) mediaDatabase.getTotalDuration()) / 1000);
                }

                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!player.isPlaying()) {
                            togglePlayback(player.isPlaying(), true);
                        }
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (player.isPlaying()) {
                                    togglePlayback(player.isPlaying(), true);
                                }
                                exportQuality = 1;
                                app.common.Logger.info("showExportDialog", "showExportDialog---99999");
                                startExport();
                            }
                        }, mediaDatabase.getTotalDuration() + 5000);
                    }
                }, 3000);

            }

            // Event ids 6 to 9 are registered once per screen.
            if (actionRunner == null) {
                actionRunner = new ActionExecutor();

                registerEventListenerIds();
            }
        } else {
            // A camera clip added elsewhere brings its audio into the project and rebuilds the
            // preview.
            if (MediaSelectActivity.isCameraClipAdded) {
                MediaSelectActivity.isCameraClipAdded = false;
                SoundManagerKt.addCameraClipAudio(mediaDatabase);
                resetPreview();
            }
        }
        // The flag is cleared on every focus gain.
        MediaSelectActivity.isCameraClipAdded = false;
        app.common.Logger.info("TimeTag", "onWindowFocusChanged end");
    }

    /**
     * Asks before resetting clip timing: the first listener calls resetClipDurations, the second
     * does nothing, and any key dismisses the dialog.
     */
    private void showResetDialog() {// 恢复默认对话框
        String message = this.getString(R.string.tips_reset_video_msg);
        String title = "";

        DialogUtils.showConfirmDialogWithButtonText(

                appContext, title, message, false, false,

                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        resetClipDurations();
                    }
                },

                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                },
                true,
                getString(R.string.choose_no),
                getString(R.string.choose_yes)
        );
    }

    /**
     * 单个片段时长修改显示对话框
     */
    private void showBatchDurationDialog() {
        // Sets one duration for every image clip, either per clip (mode 0) or from a fixed 15 s
        // total (mode 1). It needs a player, a controller and a project.
        if (player == null || fxEffectController == null || mediaDatabase == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(appContext);
        View view = inflater.inflate(R.layout.dialog_duration_batch_editor, null);
        final Dialog dialog = new Dialog(appContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        batchDurationMode = mediaDatabase.durationBatchType;

        // 取出总的转场时间
        lastProgress = mediaDatabase.getTotalTransDuration();
        int appendAudioDuration = 0;

        // Append clips at either end keep their length and are left out of the count.
        int noAppendAudioClipSize = mediaDatabase.getClipList().size();

        ArrayList<MediaClip> clipArray = mediaDatabase.getClipList();
        MediaClip firstClip = clipArray.get(0);
        if (firstClip.isAppendClip) {
            appendAudioDuration += firstClip.duration;
            noAppendAudioClipSize--;
        }
        MediaClip lastClip = clipArray.get(mediaDatabase.getClipList().size() - 1);
        if (lastClip.isAppendClip) {
            appendAudioDuration += lastClip.duration;
            noAppendAudioClipSize--;
        }

        final int clipCount = noAppendAudioClipSize;
        final int fixedDuration = appendAudioDuration;
        final String durationBatchVideoChar = appContext.getString(R.string.duration_batch_video_char) + ": ";
        final String secondUnitStr = "s " + appContext.getString(R.string.duration_batch_clip_char);
        int totalVideoDuration = mediaDatabase.getTotalDuration();
        // Average per clip: a 20000 ms total with 2000 ms of transitions and no append clips over
        // 6 clips gives 3000 ms.
        batchClipDuration = Math.round((float) (totalVideoDuration - lastProgress - fixedDuration) / (float) clipCount);
        final TextView tv_dialog_duration_title = (TextView) dialog.findViewById(R.id.tv_dialog_duration_title);
        tv_dialog_duration_title.setText(durationBatchVideoChar + SystemUtility.getTimeMinSecFormt(totalVideoDuration) + " / " + TimeUtil2.formatSeconds(batchClipDuration / 1000f) + secondUnitStr);

        final SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekbar_duration_batch);
        final RadioGroup rg_group = (RadioGroup) dialog.findViewById(R.id.rg_group);//获取到RadioGroup对象
        // The saved mode selects its radio button; any other value selects none.
        switch (mediaDatabase.durationBatchType) {
            case 0:
                rg_group.check(R.id.rb_0); //设置默认项
                break;
            case 1:
                rg_group.check(R.id.rb_1); //设置默认项
                break;
        }

        RadioGroup.OnCheckedChangeListener radioChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    // Per-clip mode keeps the current duration and shows the total it gives.
                    case R.id.rb_0:
                        batchDurationMode = 0;
                        int totalClipDuration = clipCount * batchClipDuration + lastProgress + fixedDuration;
                        tv_dialog_duration_title.setText(durationBatchVideoChar + SystemUtility.getTimeMinSecFormt(totalClipDuration) + " / " + TimeUtil2.formatSeconds(batchClipDuration / 1000f) + secondUnitStr);
                        seekBar.setProgress((int) (batchClipDuration / 1000f * 10f));
                        break;
                    case R.id.rb_1:
                        batchDurationMode = 1;
                        // Fixed 15 s: 3000 ms of transitions over 6 clips leaves 2000 ms each.
                        // When transitions leave under 1000 ms, as with 12000 ms, they are ignored
                        // and 15000/6 = 2500 ms is used.
                        int maxDuration = 15000;
                        batchClipDuration = (maxDuration - lastProgress - fixedDuration) / clipCount;
                        if (lastProgress > 0 && batchClipDuration < 1000) {
                            batchClipDuration = maxDuration / clipCount;
                        }
                        tv_dialog_duration_title.setText(durationBatchVideoChar + SystemUtility.getTimeMinSecFormt(maxDuration) + " / " + TimeUtil2.formatSeconds(batchClipDuration / 1000f) + secondUnitStr);
                        seekBar.setProgress((int) (batchClipDuration / 1000f * 10f));
                        break;
                }
            }
        };

        // At most 100 tenths, so 10 s per clip; 2500 ms shows as 25.
        seekBar.setMax(100);
        seekBar.setProgress((int) (batchClipDuration / 1000f * 10f));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar switches to per-clip mode.
                rg_group.check(R.id.rb_0);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastSeekPosition = progress;
                // Progress 0 is raised to 1, so the shortest clip is 100 ms.
                if (progress == 0) {
                    lastSeekPosition = 1;
                }
                // progress is counted in tenths of a second
                batchClipDuration = lastSeekPosition * 1000 / 10;
                // Total shown for the dragged duration: 6 clips of 2500 ms with 2000 ms of
                // transitions give 17000 ms.
                int totalClipDuration = clipCount * batchClipDuration + lastProgress + fixedDuration;
                tv_dialog_duration_title.setText(durationBatchVideoChar + SystemUtility.getTimeMinSecFormt(totalClipDuration) + " / " + TimeUtil2.formatSeconds(batchClipDuration / 1000f) + secondUnitStr);
            }
        });

        rg_group.setOnCheckedChangeListener(radioChangeListener);

        Button bt_dialog_ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        // OK recomputes the total, applies the duration and stores the mode. When fixed mode had
        // to ignore the transitions, updateBatchDuration also gives every image clip transition
        // index 0.
        bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int totalDuration;
                boolean forceMinClipDuration = false;
                if (batchDurationMode == 0) {
                    totalDuration = clipCount * batchClipDuration + lastProgress + fixedDuration;
                } else {
                    totalDuration = 15000;
                    batchClipDuration = (totalDuration - lastProgress - fixedDuration) / clipCount;
                    if (lastProgress > 0 && batchClipDuration < 1000) {
                        batchClipDuration = 15000 / clipCount;
                        forceMinClipDuration = true;
                    }
                }
                updateBatchDuration(batchClipDuration, totalDuration, batchDurationMode, forceMinClipDuration);

                mediaDatabase.durationBatchType = batchDurationMode;
                dialog.dismiss();
            }
        });

        Button bt_dialog_cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

	// The player's timeline host plays the music, voice and sound-effect tracks.
	private synchronized void connectServices() {
		// Nothing happens without a player; disconnectServices is the matching stop.
		if (player != null)
			player.startAudioService();
	}

	/**
	 * BPM点击：在当前渲染时间处切分片段
	 */
	private void onBpmTapClick() {
		// Tap button. When paused it starts playback; when playing it ends the clip under the
		// playhead at the render time and moves the cut time to the next clip. Cutting the last
		// clip switches to mode 2.
		if(player==null)
		{
			return ;
		}

		app.common.Logger.debug("EditorActivity", "isUserOnClick test bt_bpm_tap is onclicked-1~");
		// editorRenderTimeInSecond is in seconds, while renderTime below holds milliseconds.
		float editorRenderTimeInSecond = (player.getRenderTime() / 1000.0f);
		app.common.Logger.debug("EditorActivity", "Detect bug cutMediaClipDurationHandler entry is called~");
		float musicCurrentTime =0f;
		float renderTime = 0f;
		// 根据音乐播放位置校正渲染时间
		if (currentSound() != null) {
			musicCurrentTime = musicPosition();
			renderTime= editorRenderTimeInSecond*1000;
			app.common.Logger.debug("EditorActivity", "SlowTest BPM bt_bpm_highlight cutDurationDirectly musicCurrentTime:"+ (musicCurrentTime+currentSound().start_time)+" duration:"+currentSound().duration
					+" start:"+currentSound().start_time+" end:"+currentSound().end_time);

			app.common.Logger.debug("EditorActivity", "SlowTest Detect bug cutMediaClipDurationHandler entry renderTime1:"+ renderTime+" musicCurrentTime:"+musicCurrentTime);
			// Both positions are folded into the music's trimmed length. The render time moves
			// onto the music only for a gap from 50 ms up to 3 s, or the track length if shorter,
			// with both positions at least 500 ms in.
			if(musicCurrentTime!=-1)
			{
				int renderTimeTmp = (int)(renderTime) % (int) (currentSound().end_time-currentSound().start_time);
				float gap = renderTimeTmp-musicCurrentTime;
				if(Math.abs(gap) >= 50&& Math.abs(gap)<=Math.min(3000, currentSound().end_time-currentSound().start_time)
						&& renderTimeTmp>=500 && musicCurrentTime>=500)
				{
					app.common.Logger.debug("EditorActivity", "Detect bug cutMediaClipDurationHandler entry gap:"+ (gap)+" renderTimeTmp:"+renderTimeTmp+" musicCurrentTime:"+musicCurrentTime);
					editorRenderTimeInSecond = editorRenderTimeInSecond-(gap)/(float)1000;
					player.setRenderTime((int) ((editorRenderTimeInSecond) * 1000));

				}
			}
		}

		renderTime = editorRenderTimeInSecond*1000;
		app.common.Logger.debug("EditorActivity", "SlowTest Detect bug cutMediaClipDurationHandler entry renderTime2:"+ renderTime+" musicCurrentTime:"+musicCurrentTime);

		// 不管是否能插入转场都需要更新当前clipIndex
		int clipIndex= fxEffectController.getClipIndex(editorRenderTimeInSecond);
		// No clip at that time: nothing is changed.
		if(clipIndex<0)
		{
			return;
		}
		app.common.Logger.debug("EditorActivity", "isUserOnClick test bt_bpm_tap is onclicked-2~");

		int clipSize = fxEffectController.getTimeline()
				.getClips().size();

		// Paused: show the clip number under the playhead and start playback; the play button
		// stays disabled for the configured delay.
		if (!player.isPlaying()) {
			currentClipIndex = clipIndex + 1;
			bpmCountText.setText(currentClipIndex + "/"
					+ clipSize);
			tapHandled = false;
			highlightHandled = false;

			playButton.setVisibility(View.GONE);
			playButton.setEnabled(false);
			togglePlayback(player.isPlaying(), true);

			messageHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					playButton.setEnabled(true);
				}
			}, getResources().getInteger(R.integer.delay_response_time));

		} else {

			if (mediaDatabase == null) {
				return;
			}

			// Plus 2 because the cut makes the next clip current: cutting inside index 1 of 5
			// shows 3/5.
			currentClipIndex = clipIndex + 2;
			bpmCountText.setText(currentClipIndex + "/"
					+ clipSize);


			app.common.Logger.debug("EditorActivity", "BPM bt_bpm_tap onclick renderTime:"+ editorRenderTimeInSecond+" clipIndex:" + clipIndex + " clipSize:" + clipSize);
			// 获取编辑的当前媒体片段
			MediaClip curClip = mediaDatabase.getClip(clipIndex);
			ClipTimeInfo clipinfo= fxEffectController.getClipInfoAt(editorRenderTimeInSecond);
			if(clipinfo==null)
			{
				return;
			}
			int curClipStartTime = 0;
			if (clipIndex >= 0) {

				fxEffectController.setModified(true);
				curClipStartTime = (int) (clipinfo.getStartTime()*1000f);
			}
			app.common.Logger.debug("EditorActivity", "BPM bt_bpm_tap onclick curClipStartTime:" + curClipStartTime);
			int durationOld = (int) curClip.duration;
			if (null != curClip) {
				// The clip now ends at the tap: a clip starting at 4000 ms tapped at 6500 ms gets
				// a 2500 ms duration.
				curClip.duration = (int) (renderTime) - curClipStartTime;
				// The engine times an image by its end time, which follows the duration.
				curClip.endTime = curClip.duration;
				app.common.Logger.debug("EditorActivity", "BPM bt_bpm_tap onclick duration:" + curClip.duration);
				// The next stop message loads the cut through message 8.
				isSaved = true;
				musicCurrentTime = 0f;
				if (currentSound() != null) {
					// From here musicCurrentTime holds the start offset of the sound in seconds,
					// not the playback position.
					musicCurrentTime = currentSound().start_time/1000f;
				}
				else
				{
					app.common.Logger.debug("EditorActivity", "Detect bug cutMediaClipDurationHandler no music");
				}
				// (old - new) / 1000 seconds go to the next clip: a 5000 ms clip cut to 2500 ms
				// passes 2.5.
				MediaClip nextClip = null;
				if(clipIndex < clipSize)
				{
					nextClip =mediaDatabase.getClip(clipIndex + 1);
				}
				// Texts of both clips are moved to the cut; this also queues message 13.
				adjustTextTransition(curClip, nextClip, editorRenderTimeInSecond);
				if (nextClip != null) {
					SlideShowManagerKt.cutDurationDirectly(player, mediaDatabase, clipIndex, (durationOld - curClip.duration)/1000f, nextClip);
				}
			}

			// Cutting the last clip ends the session: mode 2, and the stop message runs now
			// through a direct handleMessage call rather than the queue.
			if (clipIndex ==clipSize-1) {
				bpmCountText.setText(R.string.guide_start);
				activeClipIndex = 2;
				Message msg = new Message();
				msg.what = 0;
				msg.obj = 2;
				messageHandler.handleMessage(msg);
			}
		}

		app.common.Logger.debug("EditorActivity", "isUserOnClick test bt_bpm_tap is onclicked-3~");
	}

	// The timeline host plays the project's first sound on the render clock.
	private SoundEntity currentSound() {
		ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
		return sounds == null || sounds.isEmpty() ? null : sounds.get(0);
	}

	// The music position inside its trim, folded as the timeline loops it.
	private int musicPosition() {
		SoundEntity sound = currentSound();
		// A render time of 9500 ms on a track trimmed from 2000 to 6000 ms gives 9500 % 4000 =
		// 1500.
		return player.getRenderTime() % (int) (sound.end_time - sound.start_time);
	}

	private synchronized void disconnectServices() {
		// Synchronized like connectServices, so a start and a stop of the audio service do not run
		// at the same time.
		if (player != null)
			player.stopAudioService();
	}

	/**
	 * Two-step cancel. A first call shows a tip and arms isDestroying for two seconds; a call
	 * inside that window aborts by stage: muxing stops the transcoder, encoding stops the software
	 * encoder or ends the hardware frame loop.
	 */
	private void stopExport() {

		if (isDestroying) {
			if ( 1 == exportState ) {
				VideoMuxer.nativeAbortTranscodingRunningInfo();
			}
			else if (exportState == 0) {
				if (EditorConfig.useHwEncoder == false) {
					app.common.Logger.debug("JNIMsg", "VideoEncoder.AbortEncode called");
					VideoEncoder.AbortEncode();
				} else {
					app.common.Logger.debug("JNIMsg", "hw VideoEncoder.AbortEncode called");

					MediaPlayerController.encodeFrameIsNotEnded = false;
					app.common.Logger.debug("EditorActivity", "Set encodeFrameIsNotEnded----1 = "
							+ MediaPlayerController.encodeFrameIsNotEnded);
					if (FxConfig.muxTranscodeEnabled == true) {
						VideoMuxer.nativeAbortTranscodingRunningInfo();
					}
				}
			}

			// The end message now treats the export as aborted.
			exportAborted = true;
			if (true == FxConfig.renderThreadEnabled) {
				player.AbortOutput();
			}

			ExportCrashHelper.getInstance().clear();

			// In export mode 2 the flags and the dialog are cleared here.
			if(ExportState.getExportMode() == 2)
			{
				MediaPlayerController.outPutMode = false;
				MediaPlayerController.exportStarted = false;
				EditorConfig.isExporting = false;
				app.common.Logger.debug("EditorActivity", "Set MyView.outPutMode----2 = "
						+ MediaPlayerController.outPutMode);
				isBackFromShare=false;
				if (exportDialog != null && exportDialog.isShowing()) {
					exportDialog.dismiss();
				}
				exportDialog = null;

			}
		} else {
			// 再次点击才真正停止导出
			ToastUtil.showMessage(appContext.getResources().getString(R.string.stop_exporting_video_tip), -1, 1);
			// The worker sets the flag, sleeps two seconds and clears it.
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

	private void pauseAll() {
		// pauseServices pauses the player once more after the stop.
		player.pause();
		player.stop();
		pauseServices();
	}

	private void registerEventListenerIds() {
		// All four ids share the one executor.
		if (actionRunner == null) {
			actionRunner = new ActionExecutor();
		}
		com.obsavel.videoeditor.event.EventBus.getInstance().register(6,
				actionRunner);
		com.obsavel.videoeditor.event.EventBus.getInstance().register(7,
				actionRunner);
		com.obsavel.videoeditor.event.EventBus.getInstance().register(8,
				actionRunner);
		com.obsavel.videoeditor.event.EventBus.getInstance().register(9,
				actionRunner);
	}

	/**
	 * 关闭提示对话框
	 */
	private void dismissPromptDialog() {
		// Only once the prompt has been shown: any pending dialog is dismissed and the prompt
		// marked confirmed.
		if (AppPreferences.isPromptShown(appContext)) {
			if (pendingDialog != null) {
				if (pendingDialog.isShowing()) {
					pendingDialog.dismiss();
				}
				pendingDialog = null;
			}
			if (!AppPreferences.isPromptConfirmed(appContext)) {
				AppPreferences.setPromptConfirmed(appContext,
						true);
			}
		}

	}

	public static Bitmap getTransparencyBitmap()
	{
		// Decoded on first use and only when transparency is enabled; otherwise the current value
		// is returned, which may be null.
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
		// Loads the highlight transition's material folder (transition folder, material name,
		// "material/") into the effect manager on a worker thread, ahead of the first highlight.
		new Thread(new Runnable() {
			@Override
			public void run() {
				app.common.Logger.debug("EditorActivity", "Detect bug initBpmHighlight is begin~ highlight_trans_index:"+highlightTransIndex);
				String effectPath = StoragePaths
						.getTransDir()
						+ TransManagerKt.transMaterialName(highlightTransIndex)
						+ "material" + File.separator;
				EnFxManager.INSTANCE.getThemeFromU3dPath(effectPath);
				app.common.Logger.debug("EditorActivity", "Detect bug initBpmHighlight is end~ effectPath:"+effectPath);
			}
		}).start();

	}

	/**
	 * -------------------显示底部工具栏 编辑模式-----------------
	 */
	private void showEditLayout() {

		// Shared by modes 0 and 2: shows the edit tools, hides the preview controls and the export
		// panel, and disables the preview area so taps on it no longer toggle play.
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
		// Highlight: while playing, it ends the clip under the playhead as a tap does and inserts
		// the highlight transition into the next clip. Tool buttons are disabled for the
		// transition's length first.
		disableButtonsBriefly(TransManagerKt.transDurationMs(highlightTransIndex));

		app.common.Logger.debug("EditorActivity", "BPM bt_bpm_highlight onclick is called");
		if(player==null)
		{
			return ;
		}

		// Paused: nothing is cut; mode 0 shows a tip.
		if (!player.isPlaying()) {

			if (activeClipIndex == 0) {

				ToastUtil.showMessage(getResources().getString(R.string.tips_un_use_highlight), -1, 0);

			}

			return;
		}

		if (mediaDatabase == null) {
			return;
		}

		// While a transition is still being inserted, this press does nothing.
		if(player.needInsertTransNode)
		{
			app.common.Logger.debug("EditorActivity", "BPM bt_bpm_highlight onclick needInsertTransNode:true");
			return;
		}
		
		int insertHighlightIndex=highlightTransIndex;

		float editorRenderTimeInSecond = (player.getRenderTime() / 1000.0f);
		float musicCurrentTime =0f;
		// 根据音乐播放位置校正渲染时间
		if (currentSound() != null) {
			musicCurrentTime = musicPosition();
			app.common.Logger.debug("EditorActivity", "Detect bug insertTransHandler entry renderTime1:"+ (editorRenderTimeInSecond*1000)+" musicCurrentTime:"+musicCurrentTime);
			if(musicCurrentTime!=-1)
			{
				int renderTime = (int)(editorRenderTimeInSecond*1000) % (int) (currentSound().end_time-currentSound().start_time);
				float gap = renderTime-musicCurrentTime;
				if(Math.abs(gap) >= 50&& Math.abs(gap)<=Math.min(3000, currentSound().end_time-currentSound().start_time)
						&& renderTime>=500 && musicCurrentTime>=500)
				{
					app.common.Logger.debug("EditorActivity", "Detect bug insertTransHandler entry gap:"+ (gap)+" renderTimeTmp:"+renderTime+" musicCurrentTime:"+musicCurrentTime);
					editorRenderTimeInSecond = editorRenderTimeInSecond-(gap)/(float)1000;
					player.setRenderTime((int) ((editorRenderTimeInSecond) * 1000));

				}
			}
		}

		float renderTime = editorRenderTimeInSecond*1000;
		app.common.Logger.debug("EditorActivity", "Detect bug insertTransHandler entry renderTime2:"+ renderTime+" musicCurrentTime:"+musicCurrentTime);
		
		int clipIndex= fxEffectController.getClipIndex(editorRenderTimeInSecond);
		if(clipIndex<0)
		{
			return;
		}

		// 不管是否能插入转场都需要更新当前clipIndex
		// 总段数
		int clipSize = fxEffectController.getTimeline()
				.getClips().size();
		// Counter as in a tap: cutting inside index 1 of 5 shows 3/5.
		currentClipIndex = clipIndex + 2;
		bpmCountText.setText(currentClipIndex + "/"
				+ clipSize);


		app.common.Logger.debug("EditorActivity", "BPM bt_bpm_highlight onclick renderTime:"+ editorRenderTimeInSecond+" clipIndex:" + clipIndex + " clipSize:" + clipSize);
		
		
		// 获取编辑的当前媒体片段
		MediaClip curClip = mediaDatabase.getClip(clipIndex);
		ClipTimeInfo clipinfo= fxEffectController.getClipInfoAt(editorRenderTimeInSecond);
		if(clipinfo==null)
		{
			return;
		}
		int curClipStartTime = 0;
		if (clipIndex >= 0) {

			fxEffectController.setModified(true);
			curClipStartTime = (int) (clipinfo.getStartTime()*1000f);
		}
		app.common.Logger.debug("EditorActivity", "BPM bt_bpm_highlight onclick curClipStartTime:" + curClipStartTime+" renderTime:"+editorRenderTimeInSecond);
		if (null != curClip) {
			int durationOld = (int) curClip.duration;
			// The clip now ends at the press, as in a tap.
			curClip.duration = (int) (renderTime) - curClipStartTime;
			curClip.endTime = curClip.duration;
			app.common.Logger.debug("EditorActivity", "BPM bt_bpm_highlight onclick oldDuration:" + durationOld+" newDuration:"+curClip.duration);
			MediaClip nextClip = null;
			if(clipIndex < clipSize)
			{
				nextClip =mediaDatabase.getClip(clipIndex + 1);
			}

			// The next clip receives the transition. An id of -1 from getFxTransIdByPosition means
			// it comes from its material folder with its listed duration, so 800 ms gives 0.8 s;
			// mode 1 needs that folder to exist, otherwise mode 0 with no path.
			if(null!=nextClip)
			{
				//插入
				FxTransEntityNew fxTransEntityNew = new FxTransEntityNew();
				fxTransEntityNew.index=insertHighlightIndex;
				fxTransEntityNew.transId = EnFxManager.INSTANCE.getFxTransIdByPosition(fxTransEntityNew.index);
				if(fxTransEntityNew.transId ==-1)
				{
					fxTransEntityNew.effectPath  = StoragePaths.getTransDir()
							+ TransManagerKt.transMaterialName(fxTransEntityNew.index)
							+ "material" + File.separator;
					fxTransEntityNew.duration=TransManagerKt.transDurationMs(fxTransEntityNew.index)/(float)1000.0;
				}
				else
				{
					fxTransEntityNew.effectPath  = null;
				}

				if(FileUtil.isExistFile(fxTransEntityNew.effectPath))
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
				// The engine inserts it at the next clip, given the seconds cut from this one.
				player.insertTransDirectly(fxTransEntityNew.effectPath,fxTransEntityNew.duration,clipIndex + 1,(durationOld - curClip.duration)/1000f);
			}

			adjustTextTransition(curClip, nextClip, editorRenderTimeInSecond);


		}

		// Last clip: mode 2 and an immediate stop, as in a tap.
		if (clipIndex ==clipSize-1) {
			bpmCountText.setText(R.string.guide_start);
			activeClipIndex = 2;
			Message msg = new Message();
			msg.what = 0;
			msg.obj = 2;
			messageHandler.handleMessage(msg);
		}
	}

	// The timeline's audio tracks pause with the player.
	private synchronized void pauseServices() {
		player.pause();
	}

	private void unregisterEventListenerIds() {
		com.obsavel.videoeditor.event.EventBus.getInstance().unregister(Integer.valueOf(6),
				actionRunner);
		com.obsavel.videoeditor.event.EventBus.getInstance().unregister(Integer.valueOf(7),
				actionRunner);
		com.obsavel.videoeditor.event.EventBus.getInstance().unregister(Integer.valueOf(8),
				actionRunner);
		com.obsavel.videoeditor.event.EventBus.getInstance().unregister(Integer.valueOf(9),
				actionRunner);
	}

	/**
	 * Returns every clip to starting timing: mediaType 1 clips lose their transition and get 15000
	 * ms, texts are laid out 15 s per clip, and the mode returns to 0 with a reload (8) and an
	 * immediate stop (0).
	 */
	private void resetClipDurations() {
		if (mediaDatabase == null)
			return;
		int numClips = mediaDatabase.getClipsSize("image/video");
		if (mediaDatabase.getTotalTextList().size() > 0) {
			// 重置文字片段计数
			textIndex = 0;
			mediaDatabase.getTotalTextList().clear();
		}
		for (int i = 0; i < numClips; i++) {
			MediaClip clip = mediaDatabase.getClip(i);
			if (clip.mediaType == 1) {
				// 重置转场判断
				clip.fxTransEntityNew = null;
				// reset duration
				clip.duration = 15000;
			}
			
			// 重置文字片段时间
			for (TextEntity textEntity : clip.getTextList()) {
				// Clip i's texts span i×15 to (i+1)×15 s: the third clip (i = 2) gets 30 to 45 s.
				textEntity.startTime = i * 15000
						/ 1000.0f;
				textEntity.endTime = (i + 1) * 15000 / 1000.0f;
				mediaDatabase.getTotalTextList()
						.add(textEntity);
			}
		}

		bpmCountText.setText(R.string.guide_start);
		// 跳转到初始位置.
		activeClipIndex = 0;
		// The reload is queued while the stop runs now, so the stop comes first.
		messageHandler.sendEmptyMessage(8);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = 0;
		messageHandler.handleMessage(msg);
	}

	/**
	 * Hands the project to the share screen as export type 4: marks the export running, stops
	 * audio and playback, releases and detaches the view, then starts the share screen and
	 * finishes.
	 */
	private void openShareActivity() {
		exportAborted = false;
		isBackFromShare = true;
		disconnectServices();
		if (player.isPlaying()) {
			togglePlayback(player.isPlaying(), true);
		}
		if(player!=null)
		{
			player.stop();
			player.release();

			canvasLayout.removeView(player.getView());
			if (true == FxConfig.renderThreadEnabled) {
				if(player.getView()!=null)
				{
					player.stop();
				}
			}
			player = null;
		}


		shareLaunched = true;
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("glViewWidth", glViewWidth);
		intent.putExtra("glViewHeight", glViewHeight);
		intent.putExtra("exportvideoquality", exportQuality);
		intent.putExtra("exporttype", "4");
		intent.putExtra("videoLength", SystemUtility
				.getTimeMinSecFormt((int) (totalDuration * 1000)));

		intent.putExtra("exportVideoTotalTime", totalDuration);

		intent.putExtra("tag", 2);
		intent.putExtra("contest_id", contestId);
		intent.putExtra("isClip1080p", isClip1080p);

		intent.putExtra("name", projectName);
		intent.putExtra("ordinal",editorOrdinal);
		intent.putExtra(EditorActivity.class.getSimpleName(), true);

		// The share screen starts from export status 0.
		VideoEditorApplication.exportStatus = 0;
		startActivity(intent);
		finish();
	}

    /**
     * Without a valid token, publish permission is requested and the link share shown only after
     * login; with one it is shown directly. Failures and cancels show the same unlock-failed
     * message; the share callback in initViews unlocks on success.
     */
    private void shareToFacebook() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired()) {
            LoginManager instance = LoginManager.getInstance();
            instance.logInWithPublishPermissions((EditorActivity)EditorActivity.appContext, Arrays.asList("publish_actions"));
            instance.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(getResources().getString(R.string.app_name))
                                .setContentDescription(getResources().getString(R.string.share_facebook_content))
                                .setImageUrl(Uri.parse("http://www.share-server.example/img/share_big.png"))
                                .setContentUrl(Uri.parse("http://www.share-server.example/get"))
                                .build();

                        shareDialog.show(linkContent);
                    } else {
                        ToastUtil.showResource(R.string.share_facebook_unlock_fail);
                    }
                }

                @Override
                public void onCancel() {

                    ToastUtil.showResource(R.string.share_facebook_unlock_fail);
                }

                @Override
                public void onError(FacebookException error) {
                    ToastUtil.showResource(R.string.share_facebook_unlock_fail);
                }
            });

        } else {

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentDescription(getResources().getString(R.string.share_facebook_content))
                        .setImageUrl(Uri.parse("http://www.share-server.example/img/share_big.png"))
                        .setContentUrl(Uri.parse("http://www.share-server.example/get"))
                        .build();

                shareDialog.show(linkContent);
            } else {
                ToastUtil.showResource(R.string.share_facebook_unlock_fail);
            }
        }
    }

    /**
     * Does nothing while a dialog is already showing. The dialog cannot be cancelled and its bar
     * cannot be dragged; its button and the back key both go through the two-step cancel in
     * stopExport.
     */
    private void showExportProgressDialog() {
        if (exportDialog != null && exportDialog.isShowing()) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View exportProgressLayout = inflater.inflate(R.layout.dialog_export,
                null);
        exportDialog = null;
        exportDialog = new Dialog(EditorActivity.this, R.style.fade_dialog_style);
        exportDialog.setContentView(exportProgressLayout);

        exportProgressBar = (SeekBar) exportProgressLayout.findViewById(R.id.progressBar1);
        exportProgressBar.setClickable(false);
        exportProgressBar.setEnabled(false);
        exportDialog.setCanceledOnTouchOutside(false);
        exportProgressBar.setFocusableInTouchMode(false);
        exportProgressText = (TextView) exportProgressLayout
                .findViewById(R.id.textView1);

        exportProgressBar.setMax(100);
        exportProgressBar.setProgress(0);
        Button bt_dialog_ok = (Button) exportProgressLayout.findViewById(R.id.bt_dialog_ok);
        bt_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopExport();
            }
        });
        exportDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Releasing the back key stops the export
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        stopExport();
                    }
                }
                // Returning false lets the dialog handle the key as well.
                return false;
            }
        });
        exportDialog.setCancelable(false);
        exportDialog.show();
    }

    /**
     * Does nothing when the screen is finishing or the dialog is missing or already showing;
     * exceptions are printed, not thrown.
     */
    private void showLoadingDialog() {
        try {
            if (!EditorActivity.this.isFinishing()) {
                if (loadingDialog != null) {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirror of showLoadingDialog for hiding.
     */
    private void hideLoadingDialog() {
        try {
            if (!EditorActivity.this.isFinishing()) {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


	/**
	 * Command 0 starts audio and 1 pauses the player; any other command, such as the -1 the
	 * handler and selectClip send, does nothing.
	 */
	private synchronized void syncPlayersToTime(int command)
	{
		switch (command)
		{
			case 0:
			{
				connectServices();
				break;
			}
			case 1:
			{
				pauseServices();
                break;
			}
		}
	}

	private void openMusicActivity() {
		// Auto-play stays blocked until the music result is handled.
		allowPreviewRefresh = false;
		// The music screen answers request 12 through setEditorResult.
		ConfigMusicActivity.Companion.startForResult(this, editorType, PageType.Editor.getCode(), mediaDatabase, 12);
	}

    private void loadCurrentClip(int clipIndex) {
        // Only fills currentClip from the project when it is empty; the index does not change the
        // selection.
        if (currentClip == null) {
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                return;
            }
        }

    }

    private void resetPreview() {
		// Rebuild without reseek, so the project is reloaded with message 8.
		rebuildGlView(false);


	}


    private void enterExportState() {
        // Start button: switches to mode 1 and makes the first tap, which starts playback when
        // paused.
        activeClipIndex = 1;
        updateEditModeUi(activeClipIndex);
        onBpmTapClick();

    }


	private void startExport() {
        // Chooses between a quick export of a single plain video and the full type 4 export;
        // either way the share screen takes over through openShareActivity.
        app.common.Logger.debug("showExportDialog", "showExportDialog---44444");

        app.common.StoragePaths.createPreviewAndTmpDirs();

        boolean isVideosMute = mediaDatabase.isVideosMute;
        int convertType = mediaDatabase.getConvertType();
        // Convert type -1 with an unknown frame rate (0) on the first clip returns without
        // exporting.
        if (convertType == -1 && mediaDatabase.getClipList().get(0).ffVideoRate == 0) {
            return;
        }

        // A previous share screen closes unless it asked to stay.
        if (ShareActivity.instance != null) {
            if (!ShareActivity.instance.keepAlive) {
                ShareActivity.instance.finish();
            }
        }

        // Quick-path candidates: exactly one video clip, and a camera clip only when it has voice
        // or music.
        if (mediaDatabase.getClipList().size() == 1 && mediaDatabase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE
                && (mediaDatabase.getCurrentClip().isCameraClip == false || (mediaDatabase.getCurrentClip().isCameraClip == true && ((mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() > 0) || (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() > 0))))) {
            ArrayList<TextEntity> text_temp = mediaDatabase.getTotalTextList();
            ArrayList<FxStickerEntity> sticker_temp = mediaDatabase.getStickerList();
            ArrayList<FxStickerEntity> drawsticker_temp = mediaDatabase.getDrawStickerList();
            ArrayList<FxStickerEntity> waterSticker_temp = mediaDatabase.getWaterMarkStickerList();
            FxTitleEntity title_temp = mediaDatabase.titleEntity;
            FxThemeU3DEntity fxThemeU3DEntity_temp = mediaDatabase.getFxThemeU3DEntity();
            ArrayList<FxU3DEntity> fxU3DEntityList_temp = mediaDatabase.getFxU3DEntityList();

            //如果是导入的视频,且支持快速高清导出,直接进入分享界面
            MediaClip tempClipTest = mediaDatabase.getClipList().get(0);
            // The quick path further needs quality 1, no square layout or non-square mode-1 clip,
            // no clip editing, and no theme, title, 3D effect, text, sticker, drawing, watermark,
            // volume mix or filter.
            if (!mediaDatabase.squareModeEnabled
                    && !(mediaDatabase.videoMode == 1 && tempClipTest.video_w_real != tempClipTest.video_h_real) && !mediaDatabase.isEditorClip
                    && (
                    fxThemeU3DEntity_temp == null
                            || (fxThemeU3DEntity_temp != null && fxThemeU3DEntity_temp.fxThemeId == 0)
            )
                    && (
                    title_temp == null
                            || (title_temp != null && title_temp.fxThemeId == 0)
            )
                    &&
                    (
                            fxU3DEntityList_temp == null
                                    || (fxU3DEntityList_temp != null && fxU3DEntityList_temp.size() == 0)
                    )
                    && (
                    text_temp == null
                            || (text_temp != null && text_temp.size() == 0)
            )
                    && (
                    sticker_temp == null
                            || (sticker_temp != null && sticker_temp.size() == 0)
            )
                    && (
                    drawsticker_temp == null
                            || (drawsticker_temp != null && drawsticker_temp.size() == 0)
            )
                    && !FxVolumeManager.getInstance().enableDiffVolumeFunc()
                    &&
                    (
                            waterSticker_temp == null
                                    || (waterSticker_temp != null && waterSticker_temp.size() == 0)
                    )
                    &&
                    (
                            tempClipTest.fxFilterEntity == null
                                    || (tempClipTest.fxFilterEntity != null && tempClipTest.fxFilterEntity.filterId == -1)
                    )

                    && exportQuality == 1) {
                //如果支持快速高清导出,并且存在空闲空间,直接进入分享界面
                int selectClipIndex = 0;
                MediaClip tempMediaClip = mediaDatabase.getClipList().get(selectClipIndex);
                long videoFileSize = FileUtil.getFileSize(tempMediaClip.path);
                // Space needed: the file size when no re-encode is needed, else twice the size
                // scaled by the trimmed share, so a 100 MB file using half its length needs 100
                // MB. A zero result falls back to the doubled size.
                long requestSize = 2 * videoFileSize;
                long requestFilesize = 0;
                boolean isNoNeedRecode = false;
                // No re-encode when the frame rate is known and there is no music, voice or mute;
                // the file is then copied (type 2).
                if (tempMediaClip.ffVideoRate != 0
                        && (mediaDatabase.getSoundList() == null || (mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() <= 0))
                        && (mediaDatabase.getVoiceList() == null || (mediaDatabase.getVoiceList() != null && mediaDatabase.getVoiceList().size() <= 0))
                        && mediaDatabase.isVideosMute == false) {
                    isNoNeedRecode = true;
                }
                if (isNoNeedRecode) {
                    requestFilesize = videoFileSize;
                } else {
                    float seg_duration = tempMediaClip.endTime - tempMediaClip.startTime;
                    requestFilesize = (long) (requestSize * seg_duration / tempMediaClip.duration);
                    if (requestFilesize == 0) {
                        requestFilesize = requestSize;
                    }
                }
                long requestKbSize = requestFilesize / (1024);
                // Storage index 1 is the primary storage and 2 is the secondary. The index follows
                // VideoEditorApplication.isSdCardPreferred().
                int storageFreePos = 1;
                if (VideoEditorApplication.isSdCardPreferred()) {
                    storageFreePos = 2;
                }
                long systemFreeSize = com.obsavel.libenjoyvideoeditor.companion.Tools.getSDCardFreeMemoryKB(storageFreePos);
                com.obsavel.libenjoyvideoeditor.companion.Tools.showExportVideoInfo(systemFreeSize, requestKbSize, 0, 0, videoFileSize / (1024));
                // Too little space stops the export when there is one card, or when the other card
                // is also short; otherwise the switch offer is shown and the export carries on.
                if (requestKbSize > systemFreeSize) {
                    if (VideoEditorApplication.hasTwoSdCards == false) {
                        ToastUtil.showMessage("Only one sd card~" + getResources().getString(R.string.noenough_space_ex)
                                + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + requestKbSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + systemFreeSize + " KB ", -1, 5000);
                        return;
                    } else {
                        int otherStorageFreePos = 1;
                        int notEnoughSpaceInfo = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                        int storageSwitchMode = 0;
                        if (storageFreePos == 1) {
                            otherStorageFreePos = 2;
                            storageSwitchMode = 1;
                        } else {
                            otherStorageFreePos = 1;
                            notEnoughSpaceInfo = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                        }
                        long otherSystemFreeSize = com.obsavel.libenjoyvideoeditor.companion.Tools.getSDCardFreeMemoryKB(otherStorageFreePos);
                        if (requestKbSize >= otherSystemFreeSize) {
                            ToastUtil.showMessage("Have two sd card~" + getResources().getString(R.string.noenough_space_ex)
                                    + "," + getResources().getString(R.string.noenough_space_ex_need) + " " + requestKbSize + " KB, " + getResources().getString(R.string.noenough_space_ex_cur) + " " + otherSystemFreeSize + " KB ", -1, 5000);
                            return;
                        } else {
                            //询问是否切换
                            showSwitchStorageDialog(this, notEnoughSpaceInfo, storageSwitchMode);
                        }
                    }

                }

                int sound_list_size = 0;
                // The voice count is read after the sound count. When both are present, it
                // replaces the sound count.
                if (!isNoNeedRecode) {
                    if (mediaDatabase.getSoundList() != null) {
                        sound_list_size = mediaDatabase.getSoundList().size();
                    }
                    if (mediaDatabase.getVoiceList() != null) {
                        sound_list_size = mediaDatabase.getVoiceList().size();
                    }

                    // Re-encoding keeps the source size: a 1280×720 clip exports at 1280×720.
                    int width = mediaDatabase.getClipList().get(0).video_w_real;
                    int height = mediaDatabase.getClipList().get(0).video_h_real;
                    MyView.outputWidth = width;
                    MyView.outputHeight = height;
                    ToastUtil.showMessage(appContext.getResources().getString(R.string.quick_export_sigle_video), -1, 5000);
                    ExportState.setExportType(0);
                } else {
                    ExportState.setExportType(2);
                    int resolution = ((int) (tempMediaClip.ffVideoRate));
                }

                // Output flags are set before the hand-off.
                MediaPlayerController.outPutMode = true;
                MediaPlayerController.exportMode = true;
                FxConfig.quickExport = true;


                app.common.Logger.debug("EditorActivity", "Set MyView.outPutMode----1 = " + MediaPlayerController.outPutMode);


                openShareActivity();

                return;
            }


        }

        // Full export: type 4, unless a video is too large.
        ExportState.setExportType(4);

        //根据最新mediadatabase的宽度和高度判断是是否是超大视频分辨率的视频
        boolean isTooBigVideo = false;
        HashMap<String, String> mapTemp = null;
        ArrayList<MediaClip> list = mediaDatabase.getClipList();
        // A video whose pixel count exceeds the configured maximum width × height blocks the
        // export with a tip: 3840×2160 is 8294400 pixels, beyond a 1920×1080 maximum of 2073600.
        for (MediaClip clip : list) {
            if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                int widthVideoSrc = clip.video_w_real;
                int heightVideoSrc = clip.video_h_real;
                if (widthVideoSrc * heightVideoSrc > FxConfig.maxVideoHeight * FxConfig.maxVideoWidth) {
                    //表明信息宽是一个超大图片的视频
                    isTooBigVideo = true;
                    mapTemp = new HashMap<String, String>();
                    mapTemp.put("videowh", widthVideoSrc + "*" + heightVideoSrc);
                    mapTemp.put("rotation", clip.video_rotate + "");
                    mapTemp.put("maxwh", FxConfig.maxVideoWidth + "*" + FxConfig.maxVideoHeight);

                    mapTemp.put("appver", DeviceUtil2.getVersionName(appContext));
                    mapTemp.put("os:", DeviceUtil2.getOsVersion());
                    mapTemp.put("cpuname", DeviceUtil.getCpuNameOld());
                    mapTemp.put("model", DeviceUtil2.getModel());
                    mapTemp.put("androidid", DeviceUtil2.getAndroidId(appContext));
                    break;
                }
            }
        }

        if (isTooBigVideo) {
            //超大图片视频点击导出提示
            ToastUtil.showMessage(getResources().getString(R.string.too_big_video), -1, 1);
        } else {
            MyView.setOutputQuality(exportQuality);

            openShareActivity();
        }
    }


    // Offers to export to the other storage: mode 1 moves to the SD card (output path type 2),
    // mode 0 back to the primary storage.
    private void showSwitchStorageDialog(final Context context, int tipResId, final int mode) {
        DialogUtils.showMessageDialog(context, "", context.getString(tipResId), false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore.setOutputPathType(context, mode == 1 ? 2 : 1);
            }
        });
    }

    private boolean checkPurchase()
    {
        // Refreshes the pro state and returns false, so every handleIntentData path that ends here
        // makes onCreate finish.
        VideoEditorApplication.refreshProState(this);
        return false;
    }

    public void show4kBuyProDialog(){
        // OK opens the purchase page; cancel and any key refresh the pro state. The OK label is
        // replaced and the cancel color changed after the dialog is built.
        String positiveLbl = getString(R.string.setting_purchase);

        Dialog dialog = DialogUtils.buildMessageDialog(EditorActivity.this,getString(R.string.choose_4k_buypro_title),getString(R.string.choose_4k_buypro_content),true,false,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoEditorApplication.openPurchasePage(appContext, "utm_source%3Deditor4kbanner%26utm_medium%3Deditorbanner");
            }
        },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoEditorApplication.refreshProState(EditorActivity.this);
                    }
                }
                ,
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        VideoEditorApplication.refreshProState(EditorActivity.this);


                        return false;
                    }
                }
                ,false);

        ((Button)dialog.findViewById(R.id.bt_dialog_ok)).setText(positiveLbl);

        Button cancelButton = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelButton.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));




    }




    @Override
    public void onPlayStop() {
        // Stop handling runs on the handler's thread as message 0.
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    public void onUpdateCurrentTime(int totalTime, int currentTime) {
        // Message 3 takes both times in seconds.
        Message msg = messageHandler.obtainMessage(3);
        // Milliseconds to seconds: 5250 becomes 5.25.
        msg.getData().putFloat("cur_time", currentTime / 1000.0f);
        msg.getData().putFloat("total_time", totalTime / 1000.0f);
        messageHandler.sendMessage(msg);
    }

    // The handler hears of finished refreshes through the view's message 54.
    @Override
    public void onEffectRefreshComplete(EffectOperateType effectOperateType) {
    }

    @Override
    public void onAllRefreshComplete() {
    }

    private void onPlaybackChanged(int mediaState) {
        // Passes the state to the controller. Only state 4 goes further, auto-playing from time 0
        // when preview auto-play is on and the preview is ready, idle and not seeking.
        if (fxEffectController !=null) {
            fxEffectController.setMediaState(mediaState);
        }
        if (currentClip ==null) {
            return;
        }


        if (player ==null || fxEffectController ==null || mediaState ==0
                || mediaState ==10 || mediaState ==12 || mediaState !=4)
        {
            return;
        }

        previewLayout.setVisibility(View.VISIBLE);

        if (FxConfig.autoPlayPreview) {
            if (allowPreviewRefresh && !isSeeking && isPreviewReady && !player.isPlaying()) {
                player.play();
                player.setRenderTime(0);
                selectClip(0, false);
                togglePlayback(player.isPlaying(), false);
            }
            allowPreviewRefresh = true;
        }

    }


    @Override
    public void info(Object downloadMaterial) {
        // Download callback: clears the downloaded length and posts message 4 with the material id
        // in its bundle; message 4 acts only on a Float in obj.
        SiteInfoBean info = (SiteInfoBean) downloadMaterial;
        String fileName = info.sFileName;
        String filePath = info.sFilePath + File.separator + fileName;
        String bakConfigPath = filePath + ".size";

        info.downloadLength =0;
        Bundle bundle = new Bundle();
        bundle.putString("materialID", info.materialID);

        Message msg = Message.obtain();
        msg.setData(bundle);
        msg.what = 4;
        messageHandler.sendMessage(msg);

    }

    public void initViews() {
        // Finds the views and wires the buttons. mediaDatabase and loadType must already be set,
        // because the loading overlay and the batch button depend on them.
        app.common.Logger.debug("TimeTag", "EditorActivity.init() begin");

        getTransparencyBitmap();

        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        floatContainer = (RelativeLayout) findViewById(R.id.fm_float_container);

        dialogLayout = (RelativeLayout) findViewById(R.id.editor_container_start);

        bottomPanel2 = (RelativeLayout) findViewById(R.id.editor_container_preview);
        bottomPanel2.setVisibility(View.GONE);

        previewLayout = (RelativeLayout) findViewById(R.id.fm_title_editor);

        bottomBar2 = (LinearLayout) findViewById(R.id.ll_cover_load_images);
        bottomBar2.setOnClickListener(null);

        exportPercentText = (TextView) findViewById(R.id.loading_process);
        endTimeLabel = (TextView) findViewById(R.id.rtv_loading_tip);

        // Projects with two or more clips show the loading overlay until message 55 reaches 100.
        if (mediaDatabase != null && mediaDatabase.getClipList() != null
                && mediaDatabase.getClipList().size() >= 2) {
            bottomBar2.setVisibility(View.VISIBLE);
            endTimeLabel.setText(R.string.edit_image_loading);
        }

        canvasLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview);

        // Makes the first focus gain measure the canvas and build the preview.
        isInitialized = true;

        // The editor area is square: full width and a height equal to the screen width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);

        editorContainer = (RelativeLayout) findViewById(R.id.fm_editor);
        editorContainer.setLayoutParams(params);

        // Tapping the preview toggles play; showEditLayout disables this area in the edit modes.
        editorContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }

                autoPlayFlag = false;
                autoResumeFlag = false;
                togglePlayback(player.isPlaying(), true);
            }
        });

        bottomControls = (LinearLayout) findViewById(R.id.ll_seekbar_time_text);

        currentTimeText = (TextView) findViewById(R.id.tx_bar_1);
        durationText2 = (TextView) findViewById(R.id.tx_bar_2);
        editorTimeText = (TextView) findViewById(R.id.bt_time_editor);

        bottomControls.setVisibility(View.GONE);

        seekBar = (mSeekbar) findViewById(R.id.editor_seekbar);
        seekBar.setTouchable(true);
        seekBar.setProgress(0f);
        seekBar.setmOnSeekBarChangeListener(new mSeekbar.OnSeekListener() {

            @Override
            public void onSeekStart(float value) {
                // A drag pauses playback and audio, remembering to resume afterwards; mode 3 shows
                // a seek tip once.
                if (player == null) {
                    return;
                }

                if (activeClipIndex == 3 && !hasShownSeekTip) {
                    hasShownSeekTip = true;
                    ToastUtil.showMessage(
                            EditorActivity.this.getResources().getString(R.string.tips_seek_video_msg),
                            -1, 1);
                }
                isDragging = true;
                if (player.isPlaying()) {
                    hasSeeked = true;

                    player.pause();

                    pauseServices();

                }
            }

            @Override
            public void onSeekChanged(float value) {
                // Moves and the release both go to message 5; only "state" differs.
                Message msg = new Message();

                msg.what = 5;

                Bundle bundle = new Bundle();

                bundle.putInt("state", 1); // 1: in progress 2: finished

                msg.setData(bundle);

                msg.obj = value;

                messageHandler.sendMessage(msg);
            }

            @Override
            public void onSeekFinished(float value) {

                app.common.Logger.debug("cxs", "OnSeekBarChange value=" + value);

                Message msg = new Message();

                msg.what = 5;

                Bundle bundle = new Bundle();

                bundle.putInt("state", 2); // 1: in progress 2: finished

                msg.setData(bundle);

                msg.obj = value;

                messageHandler.sendMessage(msg);

            }
        });

        backButton = (Button) findViewById(R.id.bt_bpm_reset_preview);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preview-layout reset asks for confirmation first.
                showResetDialog();
            }
        });

        batchButton = (Button) findViewById(R.id.bt_bpm_restart_preview);

        batchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Restart is disabled for 500 ms, then rewinds and plays from 0.
                batchButton.setEnabled(false);

                batchButton.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        batchButton.setEnabled(true);
                    }
                }, 500);
                if (player == null) {
                    return;
                }

                autoPlayFlag = false;
                autoResumeFlag = false;
                rewindPlayback();
            }
        });

        fullscreenButton = (Button) findViewById(R.id.bt_video_fullscreen);

        fullscreenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (player == null) {
                    return;
                }

                // While a refresh runs, taps are counted instead; see isExitConfirmed.
                if (isExitConfirmed) {
                    if (frameCount > 2) {
                        isExitConfirmed = false;
                    }
                    frameCount++;
                    return;
                } else {
                    frameCount = 0;
                }

                launchingOtherScreen = true;
                Intent intent = new Intent(EditorActivity.this, FullScreenPreviewActivity.class);
                float privewTime = (player.getRenderTime() / 1000.0f);
                intent.putExtra("editorRenderTime", privewTime);
                int clipIndex = fxEffectController.getClipIndex(privewTime);
                intent.putExtra("editorClipIndex", clipIndex);
                intent.putExtra("serializableImgData", mediaDatabase);
                intent.putExtra("glWidthEditor", glViewWidth);
                intent.putExtra("glHeightEditor", glViewHeight);

                if (player != null) {
                    intent.putExtra("isPlaying", player.isPlaying());
                } else {
                    intent.putExtra("isPlaying", false);
                }
                // Result code 15 brings the project back.
                startActivityForResult(intent, 15);
            }
        });

        batchEditorButton = (Button) findViewById(R.id.bt_time_batch_editor);
        if (loadType != null && loadType.equals("image")) {
            batchEditorButton.setVisibility(View.VISIBLE);
            batchEditorButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (player == null) {
                        return;
                    }

                    if (player.isPlaying()) {
                        togglePlayback(player.isPlaying(), true);
                    }
                    showBatchDurationDialog();
                }
            });
        }
        batchEditorButton.setVisibility(View.GONE);

        playButton = (Button) findViewById(R.id.bt_video_play);

        playButton.setVisibility(View.GONE);

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }

                autoPlayFlag = false;
                autoResumeFlag = false;
                playButton.setVisibility(View.GONE);
                playButton.setEnabled(false);
                togglePlayback(player.isPlaying(), true);
                messageHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        playButton.setEnabled(true);
                    }
                }, getResources().getInteger(R.integer.delay_response_time));

            }
        });

        actionButton = (Button) findViewById(R.id.bt_watermark);

        if (AppPreferences.getGooglePlaySub(appContext)) {
            actionButton.setBackgroundResource(R.drawable.ic_tapslide_watermark);
        } else {
            actionButton.setBackgroundResource(R.drawable.ic_tapslide_watermark);
        }
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the subscription list.
                Intent intentPro = new Intent(EditorActivity.this, GooglePayListActivity.class);
                startActivity(intentPro);
                AnalyticsHelper.logEvent("SUB_CLICK");
            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.rl_back);
        hintLabel = (TextView) findViewById(R.id.tv_title);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row behaves like the back key.
                onBackPressed();
            }
        });

        bottomBar = (LinearLayout) findViewById(R.id.ll_edit_music);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Music screen; it answers request 12.
                openMusicActivity();
            }
        });

        llEffectBar = (LinearLayout) findViewById(R.id.ll_edit_zoom);
        llEffectBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Mode 1 blocks clip editing with a tip. Any other mode opens the clip editor
                // at the current render time and clip, using request code 10.
                if (activeClipIndex == 1) {

                    ToastUtil.showMessage(getResources().getString(R.string.tips_after_video_editing), -1, 0);

                } else {

                    if (PreferenceStore.isNewEditorClipTipEnabled(appContext)) {
                        PreferenceStore.setNewEditorClipTipFlag(appContext, false);
                    }

                    allowPreviewRefresh = false;

                    Intent intent = new Intent(appContext, ConfigFrameActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("serializableImgData", mediaDatabase);
                    float privewTime = (player.getRenderTime() / 1000.0f);
                    intent.putExtra("editorRenderTime", privewTime);
                    int clipIndex = fxEffectController.getClipIndex(privewTime);
                    intent.putExtra("editorClipIndex", clipIndex);
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtra("load_type", loadType);
                    intent.putExtra("startType", "tab_pro_edit");
                    intent.putExtras(b);
                    startActivityForResult(intent, 10);
                }

            }
        });

        toolbarLayout = (LinearLayout) findViewById(R.id.ll_edit_options);

        toolbarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sends the first clip's filter, -1 when it has none, and the first transition
                // index above 1 found after clip 0.
                ArrayList<MediaClip> mediaArray = mediaDatabase.getClipList();

                int fxFilterIndex = mediaArray.get(0).fxFilterEntity != null ? mediaArray.get(0).fxFilterEntity.filterId : -1;
                if (mediaArray.size() > 1) {
                    for (int i = 1; i < mediaArray.size(); i++) {
                        FxTransEntityNew tempTrans = mediaArray.get(i).fxTransEntityNew;
                        if (tempTrans != null && tempTrans.index > 1) {
                            highlightTransIndex = tempTrans.index;
                            break;
                        }
                    }
                }

                Intent intent = new Intent(appContext, OptionsSettingActivity.class);
                intent.putExtra("transId", highlightTransIndex);
                intent.putExtra("filterId", fxFilterIndex);
                startActivityForResult(intent, 18);
            }
        });

        bottomLayout = (LinearLayout) findViewById(R.id.ll_edit_subtitle);

        bottomLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (activeClipIndex == 1) {

                    ToastUtil.showMessage(getResources().getString(R.string.tips_after_video_editing), -1, 0);

                } else {

                    if (PreferenceStore.isNewEditorClipTipEnabled(appContext)) {
                        PreferenceStore.setNewEditorClipTipFlag(appContext, false);
                    }

                    // Text screen with the engine project and the current mode; request 19.
                    launchingOtherScreen = true;
                    allowPreviewRefresh = false;
                    Intent intent = new Intent(appContext, ConfigTextActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("serializableImgData", mediaDatabase);
                    b.putSerializable("fxMediaDatabase", player.getFxMediaDatabase());
                    // renderTime keeps the seconds where the text screen opened.
                    renderTime = (player.getRenderTime() / 1000.0f);
                    clipIndex = fxEffectController.getClipIndex(renderTime);
                    intent.putExtra("editorRenderTime", renderTime);
                    intent.putExtra("editorClipIndex", clipIndex);
                    intent.putExtra("glWidthEditor", glViewWidth);
                    intent.putExtra("glHeightEditor", glViewHeight);
                    intent.putExtra("load_type", loadType);
                    intent.putExtra("startType", "tab_pro_edit");
                    intent.putExtra("current_edit_status", activeClipIndex);
                    intent.putExtras(b);
                    startActivityForResult(intent, 19);

                }

            }
        });

        durationLabel = (TextView) findViewById(R.id.tv_bpm_reset);

        btnReset = (Button) findViewById(R.id.bt_bpm_reset);
        btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Mode 0 shows a tip, mode 2 asks first, other modes reset at once.
                if (activeClipIndex == 0) {

                    ToastUtil.showMessage(getResources().getString(R.string.tips_un_use_reset), -1, 0);

                } else if (activeClipIndex == 2) {
                    showResetDialog();
                } else {
                    resetClipDurations();
                }
            }
        });

        durationText = (TextView) findViewById(R.id.tv_bpm_highlight);

        btnHighlight = (Button) findViewById(R.id.bt_bpm_highlight);

        // Preloads the transition material before the first press.
        initBpmHighlight();

        btnHighlight.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Acts on press down and returns false, so the view keeps its normal touch
                // handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN)

                    onBpmHighlightClick();

                return false;
            }
        });

        bpmCountText = (Button) findViewById(R.id.bt_bpm_tap);
        bpmCountText.setText(R.string.guide_start);

        bpmCountText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The tap button acts on press down, switching to mode 1.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    enterExportState();
                return false;
            }
        });

        ivZoom = (ImageView) findViewById(R.id.zoom_icon);

        mImageView = (ImageView) findViewById(R.id.subtitle_icon);

        currentTimeLabel = (TextView) findViewById(R.id.zoom_text);
        subtitleText = (TextView) findViewById(R.id.subtitle_text);

        btnDone = (Button) findViewById(R.id.bt_bpm_preview);

        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }

                // Preview button: remember the mode, switch to mode 3 and play from the start.
                previousEditStatus = activeClipIndex;
                activeClipIndex = 3;

                updateEditModeUi(3);

                autoPlayFlag = false;
                autoResumeFlag = false;
                rewindPlayback();
            }
        });

        bottomPanel = (RelativeLayout) findViewById(R.id.rl_next);

        ImageView editorExport = (ImageView) findViewById(R.id.iv_editor_export);
        bottomPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exportStartTime = System.currentTimeMillis();
                if (player == null) {
                    return;
                }

                if (mediaDatabase == null) {
                    return;
                }

                // A second press within 1 s is ignored.
                if (isRapidClick()) {
                    return;
                }

                if (player.isPlaying()) {
                    togglePlayback(player.isPlaying(), true);
                }

                // 条件：没有内购标识，而且当前主题为fb
                if ((mediaDatabase.getFxThemeU3DEntity() != null
                        && mediaDatabase.getFxThemeU3DEntity().fxThemeId == ExportSettings.getThemeId(2))
                        && (!AppPreferences.isShareUnlocked(appContext) && !AppPreferences.getGooglePlaySub(appContext))) {

                    View dialogView = LayoutInflater.from(appContext)
                            .inflate(R.layout.dialog_facebook_share, null);

                    final Dialog dialog = new Dialog(appContext, R.style.fade_dialog_style);
                    dialog.setContentView(dialogView);

                    LinearLayout share2Facebook = (LinearLayout) dialog.findViewById(R.id.ll_share_facebook);
                    share2Facebook.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            shareToFacebook();
                        }
                    });
                    dialog.show();
                } else {

                    // Quality comes from preferences, 0 when unset; a draft is saved before the
                    // export starts.
                    exportQuality = PreferenceStore.getExportQuality(appContext, 0);

                    saveProject();

                    app.common.Logger.debug("showExportDialog", "showExportDialog---77777");
                    startExport();

                    endTime = System.currentTimeMillis();
                    app.common.Logger.info("test", "========t2-t1=" + (endTime - exportStartTime));
                }

            }
        });

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        // A successful share unlocks the share-locked theme.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                // 解锁当前主题
                ToastUtil.showResourceWithDuration(R.string.share_facebook_unlocked, 17, 1);
                AppPreferences.setShareUnlocked(appContext, true);
            }

            @Override
            public void onError(FacebookException error) {
                ToastUtil.showResource(R.string.share_facebook_unlock_fail);
            }

            @Override
            public void onCancel() {
                ToastUtil.showResource(R.string.share_facebook_unlock_fail);
            }
        });

        app.common.Logger.debug("TimeTag", "EditorActivity.init() end");
    }

    protected boolean handleIntentData() {

        // Builds a project from an external launch. Returns true when it holds at least one clip;
        // false makes onCreate finish. Sends and edits add every stream, a view action one file.
        Intent intent = getIntent();
        loadType = "image/video";
        // A file-scan launch brings a ready project; its theme background is applied.
        if (intent.getIntExtra("fileScanOpenType", 0) == 1) {
            mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
                    "momentImages");
            applyThemeBackground(mediaDatabase.getFxThemeU3DEntity());
            return true;
        }

        String action = intent.getAction();

        if (action == null) {
            return checkPurchase();
        }

        // The engine is initialised if it has not been yet.
        if (FxConfig.initState == 0) {
            VideoEditorApplication videoEditorApplication = (VideoEditorApplication) getApplicationContext();
            videoEditorApplication.initEngine();

        }
        if (action.equals(Intent.ACTION_SEND)
                || action.equals(Intent.ACTION_SEND_MULTIPLE)
                || action.equals(Intent.ACTION_EDIT)) {
            boolean isMulitSupport = false;

            if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                isMulitSupport = true;
            }
            Bundle extras = intent.getExtras();
            if (extras != null&&extras.containsKey(Intent.EXTRA_STREAM)) {
                try {
                    int addResult;
                    ArrayList<Uri> sendList = new ArrayList<Uri>();
                    // A multiple send carries a list of streams, a single send one stream.
                    if (isMulitSupport) {
                        sendList = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    } else {
                        Uri sendUri = (Uri) extras
                                .getParcelable(Intent.EXTRA_STREAM);
                        if (sendUri != null) {
                            sendList.add(sendUri);
                        }
                    }
                    if (sendList != null && sendList.size() != 0) {
                        String sendPath = null;
                        String projectFolder = null;
                        projectFolder = StoragePaths.getFFVideoDir(3);

                        String projectName = VideoEditorApplication
                                .getProjectName();

                        File folder = new File(projectFolder);
                        if (!folder.exists())
                            folder.mkdirs();

                        mediaDatabase = new MediaDatabase();
                        for (Uri sendUri2 : sendList) {
                            // Each URI is resolved to a file path, falling back to the URI path
                            // for file URIs; unresolved URIs are skipped.
                            sendPath = app.common.FileProviderHelper.INSTANCE.getRealFilePath(appContext, sendUri2.toString());
                            app.common.Logger.info("VIDEO EDITOR", "sendPath-->" + sendPath);
                            if (sendPath == null) {
                                if (sendUri2.toString().contains("file://"))
                                    sendPath = sendUri2.getPath();
                                if (sendPath == null) {
                                    app.common.Logger.error("VIDEO EDITOR",
                                            "intent.getDataString is null!222");
                                    continue;
                                }
                            }
                            addResult = mediaDatabase.addClip(sendPath, true);
                            // Unusable files are skipped with a message: 2 and 3 unknown format, 4
                            // too many clips, 5 unsupported kind. Result 6 shows the 4K purchase
                            // dialog and abandons the whole list.
                            switch (addResult) {
                                case 2: // 格式解析失败
                                    ToastUtil.showResource(R.string.unregnizeformat);
                                    continue;
                                case 3: // 格式解析失败
                                    ToastUtil.showResource(R.string.unregnizeformat);
                                    continue;
                                case 4: // clip超过规定数量
                                    ToastUtil.showResourceWithDuration(R.string.exceed_cliplimit,
                                            -1, 1);
                                    continue;
                                case 5:
                                    if ("image".equals(loadType)) {
                                        ToastUtil.showResourceWithDuration(
                                                R.string.add_video_format, -1,
                                                1);
                                    } else if ("video".equals(loadType)) {
                                        ToastUtil.showResourceWithDuration(
                                                R.string.add_video_format, -1,
                                                1);
                                    }
                                    continue;

                                case 6:
                                    show4kBuyProDialog();
                                    return false;

                            }
                        }
                        if (mediaDatabase.getClipList().size() > 0) {
                            return true;
                        } else {
                            return checkPurchase();
                        }
                    } else {
                        return checkPurchase();
                    }

                } catch (Exception ex) {
                    app.common.Logger.error("VIDEO EDITOR", ex.toString());

                }
            } else {
                if (extras != null&&extras.containsKey("android.intent.extra.TEXT")) {
                    // shared text is not handled
                } else if (intent.getData() != null
                        && intent.getData().getPath() != null) {
                    String path = app.common.FileProviderHelper.INSTANCE.getRealFilePath(appContext, intent.getDataString());
                    if (path == null)
                        return checkPurchase();
                    int addResult;
                    String projectFolder = StoragePaths.getFFVideoDir(3);

                    String projectName = VideoEditorApplication
                            .getProjectName();

                    File folder = new File(projectFolder);
                    if (!folder.exists())
                        folder.mkdirs();

                    mediaDatabase = new MediaDatabase();
                    addResult = mediaDatabase.addClip(path, true);
                    switch (addResult) {
                        // Single file: 0 succeeds; each failure shows a message and ends through
                        // checkPurchase.
                        case 0: // 成功
                            return true;
                        case 1:
                            ToastUtil.showResource(R.string.too_big_video);
                            return checkPurchase();
                        case 2: // 格式解析失败
                            ToastUtil.showResource(R.string.unregnizeformat);
                            return checkPurchase();
                        case 3: // 格式解析失败
                            ToastUtil.showResource(R.string.unregnizeformat);
                            return checkPurchase();

                        case 4: // clip超过规定数量

                            ToastUtil.showResourceWithDuration(R.string.exceed_cliplimit,
                                    -1, 1);
                            return checkPurchase();
                        case 5:
                            if ("image".equals(loadType)) {
                                ToastUtil.showResourceWithDuration(R.string.add_video_format, -1,
                                        1);
                            } else if ("video".equals(loadType)) {
                                ToastUtil.showResourceWithDuration(R.string.add_video_format, -1,
                                        1);
                            }
                            return checkPurchase();

                        case 6:
                            return false;

                    }

                }

            }
            ToastUtil.showMessage(getResources().getString(R.string.unvailable_video), -1, 1);
            return checkPurchase();
        }


        // View action: one file, with the same results as above.
        if (action.equals(Intent.ACTION_VIEW)) {

            String path = app.common.FileProviderHelper.INSTANCE.getRealFilePath(appContext, intent.getDataString());
            if (path == null) {
                app.common.Logger.error("VIDEO EDITOR", "intent.getDataString is null!222");
                return checkPurchase();
            }

            int addResult;
            String projectFolder = StoragePaths
                    .getFFVideoDir(3);

            String projectName = VideoEditorApplication
                    .getProjectName();

            File folder = new File(projectFolder);
            if (!folder.exists())
                folder.mkdirs();

            mediaDatabase = new MediaDatabase();
            addResult = mediaDatabase.addClip(path, true);
            switch (addResult) {
                case 0: // 成功
                    return true;
                case 1:
                    ToastUtil.showResource(R.string.too_big_video);
                    return checkPurchase();
                case 2: // 格式解析失败
                    ToastUtil.showResource(R.string.unregnizeformat);
                    return checkPurchase();
                case 3: // 格式解析失败
                    ToastUtil.showResource(R.string.unregnizeformat);
                    return checkPurchase();
                case 4: // clip超过规定数量
                    ToastUtil.showResourceWithDuration(R.string.exceed_cliplimit,
                            -1, 1);
                    return checkPurchase();
                case 5:
                    if ("image".equals(loadType)) {
                        ToastUtil.showResourceWithDuration(R.string.add_video_format, -1, 1);
                    } else if ("video".equals(loadType)) {
                        ToastUtil.showResourceWithDuration(R.string.add_video_format, -1, 1);
                    }
                    return checkPurchase();

                case 6:
                    show4kBuyProDialog();
                    return false;

            }

        }

        // Any other action is reported as unavailable.
        ToastUtil.showMessage(getResources().getString(R.string.unvailable_video), -1, 1);
        return checkPurchase();
    }

    /**
     * 退回到工作区开头
     */
    public void rewindPlayback() {
        // Moves to time 0 and the first clip's start, resets the bar, plays, and starts audio
        // unless the project is no more than 0.1 s long. Does nothing while loading or without a
        // player and controller.
        if (player == null || fxEffectController == null || isLoading)
            return;
        player.setRenderTime(0);
        player.seekVideo((int) mediaDatabase.getClip(0).startTime);
        seekBar.setProgress(0.0f);

        player.play();

        if (flagT0) {
            flagT0 = false;
            flagU0 = true;
        } else {
            player.play();
        }

        // Any single-transition display is cleared.
        if (player.getAllTransOnlyShowIndex() != -1)
            player.setAllTransOnlyShowIndex(-1);
        if (totalDuration <= 0) {
            totalDuration = fxEffectController.getTimeline()
                    .getTotalDuration();
        }
        if ((player.getRenderTime() / 1000.0f) < totalDuration - 0.1f) {
            connectServices();
        }
    }

    private int[] computeVideoSize() {
        // Returns {layout class, width, height} for the preview. The class (flagE) comes from the
        // clip scan, which also sets isClip1080p. Video mode -1 is derived from it (3 gives 1, 2
        // gives 2, else 0), a theme without size 3 overrides the mode the same way, and the mode
        // is stored only without a theme.
        if (mediaDatabase == null) {
            return new int[]{0, defaultVideoWidth, defaultVideoHeight};
        }

        ArrayList<MediaClip> mediaClips = mediaDatabase.getClipList();
        if (mediaClips == null) {
            return new int[]{0, defaultVideoWidth, defaultVideoHeight};
        }

        int width = defaultVideoWidth;
        int height = defaultVideoHeight;

        Object clipTyps[] = RenderViewManagerKt.getClipTypeInfo(mediaDatabase);
        int flagE = (Integer) clipTyps[0];
        ArrayList<MediaClipBean> mcbAllList = (ArrayList<MediaClipBean>) clipTyps[1];
        isClip1080p = (Boolean) clipTyps[2];

        int videoMode = mediaDatabase.videoMode;
        if (videoMode == -1) {
            switch (flagE) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }
        }
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase
                .getFxThemeU3DEntity().fxThemeId > 1
                && ThemeManagerKt
                .getIsThemeSupportSize(mediaDatabase, 3) == false) {

            switch (flagE) {
                case 0:
                    videoMode = 0;
                    break;
                case 1:
                    videoMode = 0;
                    break;
                case 2:
                    videoMode = 2;
                    break;
                case 3:
                    videoMode = 1;
                    break;
                default:
                    break;
            }
        }
        if (mediaDatabase.getFxThemeU3DEntity() == null
                || mediaDatabase
                .getFxThemeU3DEntity().fxThemeId <= 0) {

            mediaDatabase.videoMode = videoMode;

        }
        System.out.println("videoMode:" + mediaDatabase.videoMode);


        switch (videoMode) {
            case 0:
                // Mode 0 with class 2 uses 16:9 of the canvas width: 1080 gives 607.
                if (flagE == 2) {
                    width = containerHeight;
                    height = width * 9 / 16;
                } else {
                    // 计算视频导出宽高
                    EditorConfig.keepAspect = true;
                    // Otherwise the widest landscape clip sets the aspect: a 1920×1080 clip on a
                    // 1080 canvas gives 1080×607. Anything wider than 16:9 is clamped to 16:9, and
                    // index 0 is used when no clip qualifies.
                    width = cachedWidth;
                    if (mcbAllList.size() != 0) {

                        int mcmbMaxIndex = 0;
                        float mcmbMaxRatio = 0.0f;
                        float mcmbTempRatio;

                        for (int i = 0; i < mcbAllList.size(); i++) {

                            if (mcbAllList.get(i).width == 0
                                    || mcbAllList.get(i).orientationType != 0)
                                continue;
                            mcmbTempRatio = mcbAllList.get(i).width * 1.0f
                                    / mcbAllList.get(i).height;
                            if (mcmbTempRatio > mcmbMaxRatio) {
                                mcmbMaxRatio = mcmbTempRatio;
                                mcmbMaxIndex = i;
                            }
                        }
                        int maxWidth = mcbAllList.get(mcmbMaxIndex).width;
                        int maxHeight = mcbAllList.get(mcmbMaxIndex).height;

                        lastBestIndex = -1;

                        if (maxWidth != 0)
                            height = maxHeight * width / maxWidth;
                        if ((float) height / width < 0.5625) {
                            height = containerHeight * 9 / 16;
                        }
                    }
                }
                break;
            // Mode 1 is square at the canvas width.
            case 1:
                width = containerHeight;

                EditorConfig.keepAspect = false;
                FxConfig.fixedOutputRatio = true;
                height = width;

                break;
            // Mode 2 starts from the canvas height and the widest clip sets the width: a 900×1200
            // clip on a 1200 canvas gives 900.
            case 2:
                EditorConfig.keepAspect = true;
                height = cachedHeight;
                if (mcbAllList.size() != 0) {

                    int mcmbMaxIndex = 0;
                    float mcmbMaxRatio = 0.0f;
                    float mcmbTempRatio;

                    for (int i = 0; i < mcbAllList.size(); i++) {

                        if (mcbAllList.get(i).height == 0)
                            continue;
                        mcmbTempRatio = mcbAllList.get(i).width * 1.0f
                                / mcbAllList.get(i).height;
                        if (mcmbTempRatio > mcmbMaxRatio) {
                            mcmbMaxRatio = mcmbTempRatio;
                            mcmbMaxIndex = i;
                        }
                    }
                    int maxWidth = mcbAllList.get(mcmbMaxIndex).width;
                    int maxHeight = mcbAllList.get(mcmbMaxIndex).height;

                    lastBestIndex = -1;

                    if (maxWidth != 0)
                        width = maxWidth * height / maxHeight;
                }

                break;
        }
        int currentWidth = width;
        int currentHeight = height;
        // Width is capped to the canvas width and height to the canvas height, each on its own.
        width = currentWidth > containerHeight ? containerHeight : currentWidth;
        height = currentHeight > maxVideoHeight ? maxVideoHeight
                : currentHeight;
        // Themes above 1 snap to fixed shapes at canvas width: a ratio up to 10/9 is square (4:3
        // without size 3), up to 14/9 is 4:3, beyond that 16:9. So 1080×810 stays 4:3.
        if (mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase
                .getFxThemeU3DEntity().fxThemeId > 1) {

            if (((float) width / (float) height) <= 1.1111111111111112) {
                if (ThemeManagerKt
                        .getIsThemeSupportSize(mediaDatabase, 3) == false) {
                    width = containerHeight;
                    height = width * 3 / 4;
                    FxConfig.fixedOutputRatio = true;
                } else {
                    FxConfig.fixedOutputRatio = true;
                    width = containerHeight;
                    height = width;
                }
            } else if (((float) width / (float) height) <= 1.5555555555555556) {
                width = containerHeight;
                height = width * 3 / 4;
                FxConfig.fixedOutputRatio = true;
            } else {
                width = containerHeight;
                height = width * 9 / 16;
                FxConfig.fixedOutputRatio = true;
            }

        } else if (mediaDatabase.squareModeEnabled
                || mediaDatabase.videoMode == 1 || mediaDatabase
                .titleEntity == null
                || mediaDatabase.titleEntity.foldSize <= 0) {
            // Square, mode 1, no title or a fold size of 0 or less: only projects with 3D effects
            // snap to these shapes.
            if (mediaDatabase
                    .getFxU3DEntityList().size() > 0) {
                if (((float) width / (float) height) <= 1.1111111111111112) {
                    width = containerHeight;
                    height = width;
                    FxConfig.fixedOutputRatio = true;

                } else if (((float) width / (float) height) <= 1.5555555555555556) {
                    width = containerHeight;
                    height = width * 3 / 4;
                    FxConfig.fixedOutputRatio = true;

                } else {
                    width = containerHeight;
                    height = width * 9 / 16;
                    FxConfig.fixedOutputRatio = true;
                }
            }
        } else {
            int makeWidth = width;
            int makeHeight = height;

            float ratio = (float) width / (float) height;

            if (mediaDatabase.titleEntity.foldSize == 1
                    && containerHeight != height) {
                makeWidth = containerHeight;
                makeHeight = containerHeight;
                FxConfig.fixedOutputRatio = true;
            } else {
                if (ratio <= 1.1111111111111112) {
                    makeWidth = containerHeight;
                    makeHeight = containerHeight;
                    FxConfig.fixedOutputRatio = true;
                } else if (ratio <= 1.5555555555555556) {
                    makeWidth = containerHeight;
                    makeHeight = containerHeight * 3 / 4;
                    FxConfig.fixedOutputRatio = true;
                    File file = new File(
                            mediaDatabase.titleEntity.themeFilePath
                                    + "4");
                    if (!file.isDirectory()) {
                        makeWidth = containerHeight;
                        makeHeight = containerHeight;
                    }
                } else {
                    makeWidth = containerHeight;
                    makeHeight = containerHeight * 9 / 16;
                    FxConfig.fixedOutputRatio = true;
                    File file = new File(
                            mediaDatabase.titleEntity.themeFilePath
                                    + "16");

                    if (!file.isDirectory()) {
                        makeWidth = containerHeight;
                        makeHeight = containerHeight;
                    }
                }
            }
            width = makeWidth;
            height = makeHeight;
        }

        System.out.println("after videoMode:" + mediaDatabase.videoMode);
        return new int[]{flagE, width, height};
    }

    private void updateEditModeUi(int type) {
        hasShownSeekTip = false;

        switch (type) {
            case 0:
                showEditLayout();
                btnReset.setBackgroundResource(R.drawable.edit_btn_reset_disable);
                durationLabel.setTextColor(getResources().getColor(
                        R.color.dialog_view_line));
                btnDone.setVisibility(View.GONE);

                bpmCountText.setVisibility(View.VISIBLE);
                bpmCountText
                        .setBackgroundResource(R.drawable.edit_btn_start_initial);
                btnHighlight.setEnabled(true);
                btnHighlight
                        .setBackgroundResource(R.drawable.edit_btn_highlight_disable);
                durationText.setTextColor(getResources().getColor(
                        R.color.dialog_view_line));
                ivZoom.setImageResource(R.drawable.edit_btn_zoom);
                mImageView.setImageResource(R.drawable.edit_btn_subtitle);
                currentTimeLabel.setTextColor(getResources().getColor(
                        R.color.white));
                subtitleText.setTextColor(
                        getResources().getColor(R.color.white));
                break;
            case 1:
                btnReset.setBackgroundResource(R.drawable.bg_btn_reset_selector);
                durationLabel.setTextColor(getResources().getColor(
                        R.color.vsc_input_text_hint_color));
                bpmCountText
                        .setBackgroundResource(R.drawable.bg_btn_slide_selector);
                btnHighlight
                        .setBackgroundResource(R.drawable.bg_btn_highlight_selector);
                durationText.setTextColor(getResources().getColor(
                        R.color.edit_highlith_text_color));
                ivZoom.setImageResource(R.drawable.edit_btn_zoom_enable);
                mImageView.setImageResource(R.drawable.edit_btn_subtitle_enable);
                currentTimeLabel.setTextColor(getResources().getColor(
                        R.color.dialog_view_line));
                subtitleText.setTextColor(getResources().getColor(
                        R.color.dialog_view_line));
                break;
            case 2:
                showEditLayout();
                btnDone.setVisibility(View.VISIBLE);
                btnDone.setEnabled(false);

                btnDone.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnDone.setEnabled(true);
                    }

                }, 500);
                bpmCountText.setVisibility(View.INVISIBLE);
                bpmCountText
                        .setBackgroundResource(R.drawable.edit_btn_start_initial);
                btnHighlight.setEnabled(false);
                btnHighlight
                        .setBackgroundResource(R.drawable.edit_btn_highlight_disable);
                durationText.setTextColor(getResources().getColor(
                        R.color.dialog_view_line));

                ivZoom.setImageResource(R.drawable.edit_btn_zoom);
                mImageView.setImageResource(R.drawable.edit_btn_subtitle);
                currentTimeLabel.setTextColor(getResources().getColor(
                        R.color.white));
                subtitleText.setTextColor(
                        getResources().getColor(R.color.white));
                break;
            case 3:
                dialogLayout.setVisibility(View.GONE);
                bottomPanel2.setVisibility(View.VISIBLE);
                backButton.setEnabled(false);
                backButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setEnabled(true);
                    }
                }, 500);

                editorTimeText.setVisibility(View.GONE);
                bottomControls.setVisibility(View.VISIBLE);
                editorContainer.setEnabled(true);
              hintLabel.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                llEffectBar.setVisibility(View.GONE);

                toolbarLayout.setVisibility(View.GONE);

                bottomLayout.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    /**
     * 防止高频快速刷新
     */
    private void disableButtonsBriefly(int delay) {
        rootLayout.setEnabled(false);
        bottomBar.setEnabled(false);

        llEffectBar.setEnabled(false);

        toolbarLayout.setEnabled(false);

        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootLayout.setEnabled(true);
                bottomBar.setEnabled(true);
                llEffectBar.setEnabled(true);
                toolbarLayout.setEnabled(true);
            }
        }, delay);

    }

    /**
     * 播放暂停
     */
    public void togglePlayback(boolean flag, final boolean getFlag) {

        app.common.Logger.info("VIDEOSHOW", "$$$ click play/pause button");


        if (isFromDraft) {
            return;
        }

        if (player == null || fxEffectController == null || isLoading)
            return;

        if (flag) {
            player.stop();
        } else {
            player.play();
            if (flagT0) {
                flagT0 = false;
                flagU0 = true;
            } else {
                player.play();
            }
            if (player.getAllTransOnlyShowIndex() != -1)
                player.setAllTransOnlyShowIndex(-1);

            if (totalDuration <= 0) {
                totalDuration = fxEffectController.getTimeline()
                        .getTotalDuration();
            }
            if ((player.getRenderTime() / 1000.0f) < totalDuration - 0.1f) {
                connectServices();
            }
        }

    }


    /**
     * 保存工程
     */
    public void saveProject() {
        // Saving runs off the UI thread; it writes a copy taken here, so later changes to
        // mediaDatabase neither race the write nor slip into this save.
        final MediaDatabase snapshot = (MediaDatabase) SerializeUtil.deepCopy(mediaDatabase);
        new Thread() {
            @Override
            public void run() {
                VideoEditorApplication.getInstance().getDraftBoxManager()
                        .saveDraft(snapshot);
            }

        }.start();
    }

    public void updateThemeTitleTimes() {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                themeTitleStartTime = 0.0F;
                themeTitleEndTime = 0.0F;
                if (mediaDatabase.getFxThemeU3DEntity() != null && fxEffectController != null) {
                    for (FxThemeU3DEffectEntity clip : mediaDatabase.getFxThemeU3DEntity().u3dThemeEffectArr) {
                        if (clip.type == 3) {
                            themeTitleStartTime = clip.duration;
                        } else if (clip.type == 4) {
                            float totalDuration = fxEffectController.getTimeline().getTotalDuration();
                            themeTitleEndTime = (totalDuration - clip.duration);
                        }
                    }
                    if (themeTitleStartTime <= 0 && themeTitleEndTime <= 0) {
                    } else {
                        int screenArea = VideoEditorApplication.screenWidth * VideoEditorApplication.screenHeight;
                    }
                }
                app.common.Logger.info("EditorActivity", "dev --changeGlViewSizeDynamic()-- themeTitleStartTime:" + themeTitleStartTime
                        + "themeTitleEndTime:" + themeTitleEndTime);
            }
        });
    }

    public boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastClickTime;
        if (0 < diffTime && diffTime < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    private int getClipsDurationBefore(int clipIndex) {
        if (clipIndex == 0) {
            return 0;
        }
        int totalDuration = 0;
        for (int i = 0; i < clipIndex; i++) {
            totalDuration += mediaDatabase.getClip(i).duration;
        }
        return totalDuration;
    }

    public static void openEditor(Context context, int targetActivity, int videoType) {
        boolean flag = videoType == 1;
        VideoEditorApplication.setHighQualityMode(flag);
        VideoEditorApplication.getInstance().applyEncodeSettings();
        ToastUtil.showResourceWithDuration(targetActivity, -1, 6000);
    }

    public void applyFxFilter(int index, FilterMode filterMode, boolean isTheme, boolean ignorePriority) {
        FxFilterEntity ghostToAdd = null;
        if (filterMode == FilterMode.SET_ONE_SELECT_VALUES) {
            ghostToAdd = new FxFilterEntity();
            ghostToAdd.index = index;
            ghostToAdd.startTime = 0.0F;
            ghostToAdd.endTime = 10000000000.0F;
            int filterId = app.common.ResourceIds.INSTANCE.getLevelSize(index);
            ghostToAdd.filterId = filterId;
            ghostToAdd.isTheme = isTheme;
            if (currentClip == null) {
                currentClip = mediaDatabase.getCurrentClip();
                if (currentClip == null) {
                    return;
                }
            }
            currentClip.fxFilterEntity = ghostToAdd;
            allowPreviewRefresh = false;
            mediaDatabase.setFX_CURRENT_VALUES(ghostToAdd.filterId);
        } else if (filterMode == FilterMode.SET_ALL_AUTO_VALUES) {
            int clipCount = mediaDatabase.getClipList().size();
            int[] filterIndices = EnFxManager.INSTANCE.getALLValuesThemeTrans(clipCount, 3); // filter levels 1..3
            for (int i = 0; i < mediaDatabase.getClipList().size(); i++) {
                MediaClip clipToFilter = mediaDatabase.getClipList().get(i);
                if (isTheme && !ignorePriority && clipToFilter.fxFilterEntity != null
                        && clipToFilter.fxFilterEntity.index > -1) {
                } else {
                    app.common.Logger.debug("autoValues by FX", filterIndices[i] + "");
                    ghostToAdd = new FxFilterEntity();
                    ghostToAdd.index = filterIndices[i];
                    ghostToAdd.startTime = getClipsDurationBefore(i) / 1000;
                    ghostToAdd.endTime = ghostToAdd.startTime + mediaDatabase.getCurrentClip().duration / 1000;
                    int filterEntryId = app.common.ResourceIds.INSTANCE.getLevelSize(filterIndices[i]);
                    ghostToAdd.filterId = filterEntryId;
                    ghostToAdd.isTheme = isTheme;
                    clipToFilter.fxFilterEntity = ghostToAdd;
                }
            }
        } else if (filterMode == FilterMode.SET_ALL_SELECT_VALUES) {
            ghostToAdd = new FxFilterEntity();
            ghostToAdd.index = index;
            ghostToAdd.startTime = 0.0F;
            ghostToAdd.endTime = 10000000000.0F;
            ghostToAdd.isTheme = isTheme;
            int filterId = !isTheme ? index : index;
            ghostToAdd.filterId = filterId;
            ArrayList<MediaClip> collection = mediaDatabase.getClipList();
            if (collection != null) {
                for (int i = 0; i < collection.size(); i++) {
                    MediaClip c = mediaDatabase.getClipList().get(i);
                    if (isTheme && !ignorePriority && c.fxFilterEntity != null
                            && c.fxFilterEntity.index > -1) {
                        continue;
                    }
                    c.fxFilterEntity = ghostToAdd;
                }
            }
        } else if (filterMode == FilterMode.SET_ALL_NULL) {
            ghostToAdd = new FxFilterEntity();
            ghostToAdd.index = 0;
            ghostToAdd.filterId = app.common.ResourceIds.INSTANCE.getLevelSize(0);
            ghostToAdd.startTime = 0.0F;
            ghostToAdd.endTime = 10000000000.0F;
            ghostToAdd.isTheme = isTheme;
            for (int i = 0; i < mediaDatabase.getClipList().size(); i++) {
                MediaClip ax = mediaDatabase.getClipList().get(i);
                ax.fxFilterEntity = ghostToAdd;
            }
            mediaDatabase.setFX_CURRENT_VALUES(-1);
        }
        mediaDatabase.setMFilterMode(index);
        if (isTheme) {
            return;
        }
        // Pause playback before refreshing the preview
        if (player.isPlaying()) {
            player.pause();
            player.stop();
            pauseServices();
        }
        playbackChanged = true;
        Message msg = messageHandler.obtainMessage(10);
        messageHandler.sendMessage(msg);
        saveProject();
    }

    private void applyThemeBackground(FxThemeU3DEntity changedThemeInfo) {
        if (changedThemeInfo == null) {
            if (!FxConfig.customBackground) {
                mediaDatabase.background_color = 2;
                FxConfig.backgroundMode = 2;
                FxConfig.backgroundColor = Color.BLACK;
                PreferenceStore.setVideoBackground(appContext, FxConfig.backgroundMode);
            }
        } else {
            if (!FxConfig.customBackground) {
                FxConfig.backgroundMode = mediaDatabase.background_color = changedThemeInfo.backgroundColor;
                FxConfig.customBackground = false;
                if (FxConfig.backgroundMode == 1) {
                    FxConfig.backgroundColor = Color.WHITE;
                } else if (FxConfig.backgroundMode == 2) {
                    FxConfig.backgroundColor = Color.BLACK;
                } else if (FxConfig.backgroundMode == 3) {
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.customBackground = true;
                    if (!FxConfig.customBackgroundSupported) {
                        FxConfig.backgroundMode = 2;
                        FxConfig.backgroundColor = Color.BLACK;
                        FxConfig.customBackground = false;
                    }
                }
                PreferenceStore.setVideoBackground(appContext, FxConfig.backgroundMode);
            } else {
                if (!FxConfig.customBackgroundSupported) {
                    FxConfig.backgroundMode = 2;
                    FxConfig.backgroundColor = Color.BLACK;
                    FxConfig.customBackground = false;
                }
            }
        }
    }

    private void applyTheme(int themeId) {
        // The same theme is already applied: only resume playback
        if (!autoPlay && mediaDatabase.getFxThemeU3DEntity() != null
                && mediaDatabase.getFxThemeU3DEntity().fxThemeId
                == themeId) {
            if (player != null) {
                if (!player.isPlaying()) {
                    togglePlayback(player.isPlaying(), true);
                }
            }
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
        }
        loadingDialog.show();
        // Load the theme and its music in the background
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        addThemeMusic(themeId);
                        if (player != null) {
                            int originalWidth = defaultVideoWidth;
                            int originalHeight = defaultVideoHeight;
                            int[] newSize = computeVideoSize();
                            int newWidth = newSize[1];
                            int newHeight = newSize[2];
                            if (defaultVideoWidth != newWidth
                                    || defaultVideoHeight != newHeight) {
                                glViewNeedsReset = true;
                                messageHandler.sendEmptyMessage(45);
                                VideoEditorApplication.getInstance().getDraftBoxManager()
                                        .saveDraft(mediaDatabase);
                            } else {
                                if (player.isPlaying()) {
                                    player.pause();
                                    player.stop();
                                    pauseServices();
                                }
                                playbackChanged = true;
                                player.setRenderTime(0);
                                player.seekVideo((int) mediaDatabase.getClip(0).startTime);
                                messageHandler.sendEmptyMessage(47);
                                VideoEditorApplication.getInstance().getDraftBoxManager()
                                        .saveDraft(mediaDatabase);
                            }
                        }
                    }
                })
                .start();
    }

    private void addThemeMusic(int id) {
        if (mediaDatabase == null) {
            return;
        }
        mediaDatabase.titleEntity = null;
        // A store theme is unzipped into <theme dir>/<id>material, as the downloader does it.
        FxThemeU3DEntity themeFxInfo = ThemeManagerKt.getTheme(mediaDatabase, id,
                StoragePaths.getThemeDir() + id + "material", 0, 0);
        boolean isImage = (loadType != null && loadType
                .equals("image"));
        if (themeFxInfo != null) {
            ThemeManagerKt.initThemeU3D(mediaDatabase, themeFxInfo, true);
        }
        // Apply the background color of the new theme
        applyThemeBackground(themeFxInfo);
        mediaDatabase.fxThemeU3DEntity = themeFxInfo;
        ArrayList<SoundEntity> currentSoundList = mediaDatabase.getSoundList();
        // Keep the user's own music, or use no theme music when the theme has none
        if ((currentSoundList != null && currentSoundList.size() != 0
                && !(currentSoundList.size() == 1 && currentSoundList.get(0).isTheme))
                || themeFxInfo == null
                || TextUtils.isEmpty(themeFxInfo.musicConfig)) {
            // Drop an old theme track, otherwise fit the existing audio to the new duration
            if (currentSoundList != null
                    && currentSoundList.size() > 0) {
                if (currentSoundList.size() == 1
                        && currentSoundList.get(0).isTheme) {
                    mediaDatabase.getSoundList().clear();
                } else if (currentSoundList.size() == 1 && !currentSoundList.get(0).isCamera) {
                    mediaDatabase.getSoundList().get(0).gVideoEndTime = mediaDatabase.getTotalDuration();
                } else {
                    SoundManagerKt.addCameraClipAudio(mediaDatabase);
                }
            }
        } else {
            try {
                int musicsetVideo = 50;
                if (currentSoundList != null) {
                    if (currentSoundList.size() >= 1) {
                        if (!currentSoundList.get(0).isCamera)
                            musicsetVideo = currentSoundList.get(0).musicset_video;
                    }
                    currentSoundList.clear();
                    SoundManagerKt.upCameraClipAudio(mediaDatabase);
                }
                int clipAduioDuration = mediaDatabase.getTotalDuration();
                String audioFilePath = null;
                String audioName = "";
                int duration = 0;
                if (themeFxInfo.musicConfig.startsWith("{")
                        && themeFxInfo.musicConfig
                        .endsWith("}")) {
                    try {
                        JSONObject musicConfigMap = new JSONObject(themeFxInfo.musicConfig
                        );
                        audioFilePath = themeFxInfo.u3dThemePath
                                + musicConfigMap.getString("path");
                        File audioFile = new File(
                                audioFilePath
                        );
                        if (!audioFile.exists()) {
                            return;
                        }
                        String configLanguage = DeviceUtil2.getLocaleTag();
                        String defConfigLanguage = DeviceUtil2.getLanguage();
                        if (!musicConfigMap.isNull(configLanguage)) {
                            audioName = musicConfigMap.getString(configLanguage
                            );
                        } else if (!musicConfigMap.isNull(
                                defConfigLanguage)) {
                            audioName = musicConfigMap.getString(defConfigLanguage
                            );
                        } else if (!musicConfigMap.isNull("en")) {
                            audioName = musicConfigMap.getString("en");
                        }
                        MediaPlayer mp = null;
                        try {
                            mp = MediaPlayer.create(appContext,
                                    Uri.parse(audioFilePath));
                            duration = mp.getDuration();
                            mp.release();
                            mp = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                MediaPlayer fallbackPlayer = new MediaPlayer();
                                fallbackPlayer.setDataSource(audioFilePath);
                                fallbackPlayer.prepare();
                                duration = fallbackPlayer.getDuration();
                                fallbackPlayer.release();
                            } catch (Exception fallbackException) {
                                fallbackException.printStackTrace();
                            }
                        }
                        if (duration > 0) {
                            SoundManagerKt.addClipAudio(mediaDatabase, 0, audioName, audioFilePath, 0,
                                    duration, duration, true, 0,
                                    clipAduioDuration, false, true);
                            // Keep the previous music volume
                            mediaDatabase.getSoundList().get(0).musicset_video = musicsetVideo;
                            if (player != null) {
                                player.GetAVSyncCenter().setSounds(mediaDatabase.getSoundList());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Map<String, String> musicConfigMap = (Map<String, String>) VideoEditorApplication
                            .getThemeMusicMap().get(themeFxInfo.musicConfig);
                    if (musicConfigMap != null) {
                        audioFilePath = StoragePaths.getPreloadMusicDir()
                                + musicConfigMap.get("fileName");
                        File audioFile = new File(audioFilePath);
                        if (!audioFile.exists()) {
                            return;
                        }
                        duration = Integer.valueOf(musicConfigMap
                                .get("duration"));
                        SoundManagerKt.addClipAudio(mediaDatabase, 0, musicConfigMap.get("musicName"),
                                audioFilePath, 0, duration, duration, true, 0,
                                clipAduioDuration, false, true);
                        mediaDatabase.getSoundList().get(0).musicset_video = musicsetVideo;
                        if (player != null) {
                            player.GetAVSyncCenter().setSounds(mediaDatabase.getSoundList());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void rebuildGlView(boolean reseek) {
        int[] newSize = computeVideoSize();
        int index = newSize[0];
        defaultVideoWidth = newSize[1];
        defaultVideoHeight = newSize[2];
        if (lastBestIndex == index && player != null) {
            player.resetToPreview();
        }
        if (glViewNeedsReset || lastBestIndex != index || player == null) {
            glViewNeedsReset = false;
            if (player != null) {
                player.stop();
                canvasLayout.removeView(player.getView());
                player.release();
                player = null;
            }
            app.common.Logger.info("ClearVideoPath", "EditorActivity.changeGlViewSizeDynamic");
            EnFxManager.INSTANCE.init();
            fxEffectController = null;
            player = new MyView(this, messageHandler);
            player.setMediaListener(this);
            app.common.Logger.info("EditorActivity", "changeGlViewSizeDynamic myViewWidth2:" + defaultVideoWidth
                    + " myViewHeight2:" + defaultVideoHeight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defaultVideoWidth, defaultVideoHeight);
            player.getView().setLayoutParams(params);
            EnFxManager.INSTANCE.setGlViewWH(defaultVideoWidth, defaultVideoHeight);
            player.glViewWidth = defaultVideoWidth;
            player.glViewHeight = defaultVideoHeight;
            player.getView().setVisibility(View.VISIBLE);
            // Place the action button at the bottom-right corner of the preview
            RelativeLayout.LayoutParams params4;
            if (VideoEditorApplication.isLargeScreen()) {
                params4 = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(appContext, 112),
                        DensityUtil.dpToPx(appContext, 32));
            } else {
                params4 = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(appContext, 112),
                        DensityUtil.dpToPx(appContext, 32));
            }
            params4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params4.setMargins(0, 0, (containerHeight - defaultVideoWidth)
                    / 2 + DensityUtil.dpToPx(appContext, 7), (containerHeight - defaultVideoHeight)
                    / 2 + DensityUtil.dpToPx(appContext, 6));
            actionButton.setLayoutParams(params4);
            if (AppPreferences.getGooglePlaySub(appContext)
                    || AppPreferences.getGooglePlaySubRemoveWaterMarkAndAds(appContext)) {
                actionButton.setVisibility(View.GONE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
            }

            // Clear the stored clip zoom values when the preview size changes noticeably
            if (lastViewWidth != 0 && mediaDatabase != null
                    && (lastViewWidth != defaultVideoWidth
                    || lastViewHeight != defaultVideoHeight)) {
                if ((lastViewWidth - lastViewWidth % 16) ==
                        (defaultVideoWidth - defaultVideoWidth % 16)) {
                    if ((lastViewHeight != defaultVideoHeight
                            && Math.abs((lastViewHeight - defaultVideoHeight)) >= 125)
                            || (defaultVideoWidth == defaultVideoHeight)
                            || lastViewWidth == lastViewHeight) {
                        BackgroundManagerKt.clearClipZoomValue(mediaDatabase);
                    }
                } else {
                    BackgroundManagerKt.clearClipZoomValue(mediaDatabase);
                }
            }

            canvasLayout.removeAllViews();
            canvasLayout.addView(player.getView());
            floatContainer.bringToFront();
            lastBestIndex = index;
        } else {
            fxEffectController = null;
        }

        app.common.Logger.info("OpenGL", "changeGlViewSizeDynamic width:" + String.valueOf(defaultVideoWidth)
                + " height:" + String.valueOf(defaultVideoHeight));

        lastViewWidth = defaultVideoWidth;
        lastViewHeight = defaultVideoHeight;

        glViewWidth = player.getView().getWidth() == 0 ? defaultVideoWidth : player.getView().getWidth();
        glViewHeight = player.getView().getHeight() == 0 ? defaultVideoHeight : player.getView().getHeight();

        if (fxEffectController == null) {
            player.setInitDataIndex(0, mediaDatabase.getClipList().size() - 1);
            fxEffectController = new FxEffectController(this, player, messageHandler);

            app.common.Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
                    "changeGlViewSizeDynamic");
            // 9 also seeks back, 8 only reloads the media database
            Message msg = new Message();
            if (reseek) {
                msg.what = 9;
            } else {
                msg.what = 8;
            }
            messageHandler.sendMessage(msg);

            updateThemeTitleTimes();
        }

    }

    public void selectClip(int index, boolean fromSameClip) {
        if (mediaDatabase != null && index < mediaDatabase.getClipList().size()) {
            mediaDatabase.setCurrentClip(index);
            currentClip = mediaDatabase.getCurrentClip();
            if (currentClip == null) {
                mediaDatabase.setCurrentClip(0);
                currentClip = mediaDatabase.getCurrentClip();
            }
            if (!fromSameClip) {
                syncPlayersToTime(-1);
            }
            mediaDatabase.isExecution = true;

        }
    }

    private void updateBatchDuration(int duration, int themeTitleTextAndVideoDuration, int index, boolean isUseBatchTranstionEffects) {
        ArrayList<MediaClip> clips = mediaDatabase.getClipList();
        if (clips != null) {
            FxTransEntityNew trans = null;
            if (isUseBatchTranstionEffects) {
                trans = new FxTransEntityNew();
                int transIndex = 0;
                int transIdCurrent = EnFxManager.INSTANCE.getFxTransIdByPosition(transIndex);
                trans.index = transIndex;
                trans.transId = transIdCurrent;
                mediaDatabase.setTR_CURRENT_VALUES(transIdCurrent);
            }
            for (MediaClip clipAt : clips) {
                if (!clipAt.isAppendClip &&
                        clipAt.mediaType == VideoEditData.IMAGE_TYPE) {
                    clipAt.duration = duration;
                    clipAt.durationTmp = 0;
                    // The engine times an image by its end time, which follows the duration.
                    clipAt.endTime = duration;
                    mediaDatabase.isUpDurtion = true;
                    if (isUseBatchTranstionEffects) {
                        clipAt.fxTransEntityNew = trans;
                    }
                }
            }
        }
        if (mediaDatabase.getFxThemeU3DEntity() != null && mediaDatabase.getFxThemeU3DEntity().fxThemeId >
                0 && mediaDatabase.getSoundList() != null && mediaDatabase.getSoundList().size() ==
                1 && !mediaDatabase.getSoundList().get(0).isCamera) {
            mediaDatabase.getSoundList().get(0).gVideoEndTime = themeTitleTextAndVideoDuration;
        }
        allowPreviewRefresh = false;
        player.setRenderTime(0);
        player.seekVideo((int) mediaDatabase.getClip(0).startTime);
        app.common.Logger.info("FX_STATE_PLAY_RESET_MEDIABASE",
                "updateBathDuration");
        Message msg = new Message();
        msg.what = 8;
        messageHandler.sendMessage(msg);
        saveProject();
    }

    @Override
    public void debug(Object obj) {
        SiteInfoBean infoBean = (SiteInfoBean) obj;
        if (infoBean == null) {
            return;
        }
        int currentProgress = infoBean.getProgress() / 10;
        Message msg = messageHandler.obtainMessage();
        msg.getData().putString("materialID", infoBean.materialID);
        msg.getData().putInt("process", currentProgress);
        msg.what = 5;
        messageHandler.sendMessage(msg);
    }

	@Override
	public synchronized void logException(Exception ex, String msg, Object info) {
		Bundle param = new Bundle();
		SiteInfoBean handlingInfo = (SiteInfoBean) info;
		if (handlingInfo == null) {
			return;
		}
		handlingInfo.state = 6;
		param.putString("msg", msg);
		param.putSerializable("item", handlingInfo);
		Message errMsg = Message.obtain();
		errMsg.setData(param);
		errMsg.what = 3;
		messageHandler.sendMessage(errMsg);
	}

	private void prepareSoundEntity(SoundEntity item) {

		String soundpath = StoragePaths.getCacheDir()
				+ Md5Util.md5(item.path)
				+ "_"
				+ item.path.substring(item.path.lastIndexOf("."), item.path
						.length());

		// 存在合并后的音效文件——直接录入数据库
		if (FileUtil.isExistFile(soundpath)) {
			addSoundClip(soundpath, item);
		} else {
			bottomBar2.setVisibility(View.VISIBLE);
			endTimeLabel.setText(com.obsavel.tapslide.R.string.edit_music_loading);
			ArrayList<String> musicList = new ArrayList<String>();
			musicList.add(item.path);

			// merge the sound file in the background; editorHandler is notified when done
			Tools.startMediaTask(
					com.obsavel.libenjoyvideoeditor.companion.Tools.readyForVideoExportWithData(this, 6, musicList, soundpath,
							null, 1000, (int) item.duration, 0, 0, 0), messageHandler,
					item, soundpath);

		}

	}

	public void addSoundClip(String soundpath, SoundEntity item) {
		if (soundpath != null && item != null) {
			SoundEntity soundEntity = (SoundEntity) SerializeUtil
					.deepCopy(item);
			soundEntity.path = soundpath;
			if (soundEntity.start_time > 1000)
				soundEntity.start_time = soundEntity.start_time - 1000;
			if (soundEntity.end_time > 1000)
				soundEntity.end_time = soundEntity.end_time - 1000;
			if (soundEntity.duration > 1000)
				soundEntity.duration = soundEntity.duration - 1000;
			soundEntity.gVideoStartTime = 0;
			soundEntity.gVideoEndTime = 10000000;
			// Music goes on the project's sound list (addSoundEntity would file it as a voice).
			SoundManagerKt.addClipAudio(mediaDatabase, soundEntity.soundId, soundEntity.name, soundEntity.path,
					soundEntity.start_time, soundEntity.end_time, soundEntity.duration, soundEntity.isLoop,
					soundEntity.gVideoStartTime, soundEntity.gVideoEndTime, false, false);
		}
		if (mediaDatabase != null && mediaDatabase.getClipList().size() > 0) {
			mediaDatabase.setCurrentClip(0);
			currentClip = mediaDatabase.getCurrentClip();
			mediaDatabase.isExecution = true;
			seekBar.setList(mediaDatabase);
			seekBar.setMax(mediaDatabase.getTotalDuration() / 1000f);
			saveProject();
		}
		Message message = new Message();
		message.what = 44;
		message.arg1 = (soundpath != null && item != null) ? 1 : 0;
		messageHandler.sendMessage(message);

		if (isExporting) {
			isExporting = false;
			resetClipDurations();
		}
	}

	/**
	 * 调整文字的开始和结束时间
	 * 
	 * @param currentClip
	 * @param nextClip
	 */

	private void adjustTextTransition(MediaClip currentClip,
			MediaClip nextClip, float startPos) {

		FxTransEntityNew fxEntity = null;
		float duration = 0;

		if (mediaDatabase != null && mediaDatabase.getTotalTextList().size() > 0) {
			if (currentClip != null) {
				fxEntity = currentClip.fxTransEntityNew;

				for (TextEntity textEntity : currentClip.getTextList()) {

					textEntity.endTime = startPos;

					if (fxEntity != null && fxEntity.index > 1) {
						duration = fxEntity.duration / 2f;

						textEntity.endTime = textEntity.endTime + duration
								- 0.05f;
					}
					mediaDatabase.getTotalTextList().set(textIndex, textEntity);
					textIndex++;
				}
			}

			if (nextClip != null) {
				fxEntity = nextClip.fxTransEntityNew;

				for (int i = 0; i < nextClip.getTextList().size(); i++) {
					TextEntity textEntity = nextClip.getTextList().get(i);
					textEntity.startTime = startPos;

					if (fxEntity != null && fxEntity.index > 1) {
						duration = fxEntity.duration / 2f;

						textEntity.startTime = textEntity.startTime + duration
								+ 0.05f;
					}
					mediaDatabase.getTotalTextList()
							.set(textIndex + i, textEntity);
				}
			}
		}
		Message msg = new Message();
		msg.what = 13;
		messageHandler.sendMessage(msg);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
		
	}
}
