package com.obsavel.videoeditor.activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.obsavel.videoeditor.FxEffectController;
import com.obsavel.videoeditor.event.EventData;
import com.obsavel.videoeditor.event.EventListener;
import com.obsavel.videoeditor.export.ExportNotifier;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.mSeekbar;
import engine.media.player.MediaPlayerController;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Editor screen that receives touch events on views, seek bar changes and material download
 * callbacks. Most playback, export and layout state lives in the fields below.
 */
public class EditorActivity extends BaseActivity implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
        MaterialDownloadListener {

    // Hands each received event back to the event itself for handling.
    private class ActionExecutor implements EventListener {
        @Override
        public void execute(EventData eventData) {
            // Handling is left to the event object, so this listener carries no state of its own
            // and works for any EventData subtype.
            eventData.handle();
        }
    }
    /**
     * These static fields belong to the class rather than to one screen. Every EditorActivity
     * instance in the process reads and writes the same values, and they keep their contents after
     * an instance is gone.
     */
    public static int containerHeight;
    public static int maxVideoHeight;
    public static boolean isExporting;
    public static long exportStartTime;
    public static long endTime;
    public static long currentPosition;
    public static int maxVideoWidthAll;
    public static int maxVideoHeightAll;
    /**
     * This starts as true only when the class is first loaded. Once something clears it, a new
     * EditorActivity instance does not set it back to true.
     */
    public static boolean isFirstLoad = true;
    public static int defaultVideoWidth;
    public static int defaultVideoHeight;
    public static Context appContext;
    /**
     * This holds one reference shared process-wide. When a newer instance assigns itself here, the
     * previous instance is no longer reachable through this field.
     */
    public static EditorActivity instance;
    public static Bitmap thumbnailBitmap;
    private Button playButton;
    private TextView subtitleText;
    private Button fullscreenButton;
    private TextView bpmCountText;
    private Button backButton;
    private Button batchButton;
    private Button batchEditorButton;
    private Button btnHighlight;
    private TextView currentTimeLabel;
    private Button btnReset;
    private TextView durationLabel;
    private Button actionButton;
    private ImageView previewImage;
    private ImageView ivZoom;
    private TextView hintLabel;
    private TextView durationText;
    private Button btnDone;
    private boolean isPlaying;
    private boolean isResumePending;
    private Handler delayHandler;
    private boolean isDestroying;
    private Button btnUndo;
    private ActionExecutor eventListener;
    private boolean isLoading;
    private boolean isDragging;
    private long lastClickTime;
    private String loadType;
    int glViewWidth;
    int glViewHeight;
    private int editorType;
    private RelativeLayout editorContainer;
    private boolean hasSeeked;
    private TextView editorTimeText;
    private LinearLayout toolbarLayout;
    private LinearLayout bottomLayout;
    private LinearLayout bottomBar;
    private LinearLayout llEffectBar;
    private RelativeLayout canvasLayout;
    private RelativeLayout previewLayout;
    private RelativeLayout bottomPanel;
    private RelativeLayout floatContainer;
    private int lastProgress;
    private RelativeLayout rootLayout;
    private int lastSeekPosition;
    private RelativeLayout bottomPanel2;
    private LoadingDialog loadingDialog;
    private int seekStartProgress;
    private RelativeLayout dialogLayout;
    private int seekEndProgress;
    private CallbackManager callbackManager;
    private boolean isClip1080p;
    private ShareDialog shareDialog;
    private mSeekbar seekBar;
    private int shareType;
    private LinearLayout bottomControls;
    private TextView currentTimeText;
    private TextView exportPercentText;
    private TextView endTimeLabel;
    private LinearLayout bottomBar2;
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    private FxSoundService fxSoundService = null;
    private MediaPlayerController player = null;
    private boolean isSaved = false;
    private int highlightTransIndex = 3;
    public boolean isMuteUpdating = false;
    private boolean autoPlay = true;
    private FxEffectController fxEffectController = null;
    private MediaDatabase mediaDatabase = null;
    private MediaClip currentClip = null;
    private int exportQuality = 0;
    /**
     * The flag is held as the string "false", not as a boolean. Any check must compare text, and a
     * null value is distinct from "false".
     */
    private String cachedFlag = "false";
    private PowerManager.WakeLock wakeLock = null;
    private float fxPlayTime = 0.0F;
    private float lastPreparedTime = 0.0F;
    private float totalDuration = 0.0F;
    /**
     * -1 marks that no pointer is being tracked, because valid pointer IDs start at 0.
     */
    private int activePointerId = -1;
    private boolean isLongPressed = false;
    private boolean isFromEditorChoose = false;
    private String projectName = "";
    private int editorOrdinal = 0;
    private boolean isExitConfirmed = false;
    private ExportNotifier downloadTask = null;
    private int applyThemeId = 0;
    Dialog pendingDialog = null;
    private boolean isEditorToChooseToEditor = false;
    /**
     * -1 means no effect is selected. Check for it before using this as an index, so an array
     * lookup never receives a negative value.
     */
    private int selectedFxIndex = -1;
    private boolean isSeeking = false;
    private float seekProgress = 0.0F;
    private int clipIndex = 0;
    /**
     * This starts as true, unlike the other boolean state flags, which default to false.
     */
    private boolean initialized = true;
    private boolean hasSubtitleResult = false;
    private boolean hasShownSeekTip = false;
    private int frameCount = 0;
    private int currentClipIndex = 0;
    /**
     * Both pinch distances start at zero until a gesture records them. A ratio taken before that
     * would divide by zero.
     */
    private float pinchStartDistance = 0.0F;
    private float pinchLastDistance = 0.0F;
    int exportState = 0;
    float trimEnd = 0.0F;
    private boolean glViewNeedsReset = false;
    private int undoStackSize = 0;
}
