/*
 * Lists audio the user can pick for a video project and applies the chosen track to the editor.
 * The source depends on musicType: 0 reads downloaded music materials plus bundled configured
 * tracks, 1 reads device audio from MediaStore, and 2 reads the first history page from
 * FileHelper. A background thread fills musicList and posts message 1 or 2 to loadHandler, which
 * closes the progress dialog and passes the list to MusicAdapter. A track chosen from the list,
 * preset by videoFileData, or returned by another app goes to EditorHelper, which also loads or
 * requests beat data in intelligent-editor mode, and the host activity is told through
 * EditorCallback.onEditorResult(0, 1, intent).
 */
package com.obsavel.videoeditor.mvvm.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.mvvm.model.bean.Material;
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf;
import com.obsavel.videoeditor.mvvm.model.bean.VideoFileData;
import com.obsavel.videoeditor.mvvm.ui.activity.ConfigMusicActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.mvvm.viewmodel.BeatsViewModel;
import com.obsavel.videoeditor.tool.ProgressDialogHelper;
import com.obsavel.videoeditor.tool.DebugLog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.ShareHelper;

import hl.productor.avplayer.VideoPlayer;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.BeatsHelper;
import utils.BeatsStatus;
import utils.ConfirmDialog;
import utils.DialogHelper;
import utils.EditorBeatType;
import utils.EditorCallback;
import utils.EditorHelper;
import utils.FileSizeHelper;
import utils.FileUtils;
import utils.AudioFileUtils;
import utils.MusicCheckTimer;
import utils.MusicDownloadHelper;
import utils.PathUtils;

import config.Constants;
import common.ClickGuard;
import adapter.MusicAdapter;
import storage.FileHelper;
import event.EventMessage;

import com.obsavel.libgeneral.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.stagex.danmaku.helper.SystemUtility;

@SuppressLint("ValidFragment")
public class MusicConfigFragment extends Fragment {

    /**
     * Created in onCreateView, or later in selectMusic and handleOtherAppMusic once a player
     * exists; set back to null in both onDestroyView and onDestroy.
     */
    public EditorHelper editorHelper;

    private BeatsViewModel beatsViewModel;
    private EditorCallback editorCallback;

    /**
     * The whole list is replaced on each load; onItemClick indexes it directly, so it must stay
     * the same object that the adapter was last given.
     */
    private ArrayList<MusicInf> musicList = new ArrayList<MusicInf>();// 音频数据集
    /**
     * Used as a set of PathUtils keys (the value is always 1). queryMediaStoreMusic fills it so
     * that handleOtherAppMusic does not append a file that is already listed.
     */
    private HashMap<String, Integer> addedPaths = new HashMap<>();

    /**
     * Bundled-music config from VideoEditorApplication.getMusicConfig; each inner map is read by
     * the keys isShow, lang, fileName, artist, songId, duration and musicName.
     */
    private Map<String, Map<String, String>> musicInfoMap;
    private FileHelper fileHelper;
    /**
     * Holds the dialog returned by DialogHelper.refresh so that the next refresh, or dismiss on
     * event 10009, acts on the same instance.
     */
    private Dialog otherAppDialog;

    private ListView listView;
    private TextView addMoreMusicText;
    private MusicAdapter musicAdapter;

    //播放器
    private VideoPlayer videoPlayer;

    /**
     * Title ordering, used for both the MediaStore scan and the single-row query in parseMusicUri.
     */
    private String sortOrder = MediaStore.Audio.Media.TITLE;

    private LinearLayout noHistoryLayout;
    private LinearLayout topBannerLayout;
    private LinearLayout openOtherAppLayout;

    // 当前Fragment绑定的activity;
    private Activity activity;
    // 本地音频 或 我的音乐 或 音乐商店 的标记开关(local audios-1 ；my musics-2 ； music store-0)
    private int musicType = 0;
    /**
     * Compared with EditorBeatType.IntelligentEditor.getValue() to decide whether beat data is
     * loaded after a track is applied; it is also passed to MaterialCategoryActivity as
     * editorBeatTypeValue.
     */
    int editorBeatType;
    private ProgressDialogHelper progressDialog;
    /**
     * Set true only when load message 1 arrives; reset in onAttach and onDestroyView. It keeps
     * setUserVisibleHint from loading a second time and stops it pausing a player before anything
     * has loaded.
     */
    private boolean dataLoaded;
    /**
     * When non-null and musicType is 1, initViews turns it into a MusicInf and selects it as soon
     * as the views exist.
     */
    private VideoFileData videoFileData;

    /**
     * Leaves fileHelper, videoPlayer and videoFileData null and musicType at 0; only the
     * five-argument constructor sets them.
     */
    public MusicConfigFragment() {
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. The
     * loader thread posts 1 after a load finishes, even an empty one, and posts 2 when the load
     * throws.
     */
    private Handler loadHandler = new Handler() {


        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismiss();
                    dataLoaded = true;
                    // With an empty result, type 1 shows only a toast and type 2 also shows the
                    // empty-history layout; type 0 shows nothing and leaves the adapter as it was.
                    if (musicList == null || musicList.size() == 0) {
                        if (musicType == 1) {
                            ToastUtil.showToastText(activity.getString(R.string.nomusic_info), -1, 1);
                        } else if (musicType == 2) {
                            noHistoryLayout.setVisibility(View.VISIBLE);
                            ToastUtil.showToastText(activity.getString(R.string.no_music_history), -1, 1);
                        }
                    } else {
                        musicAdapter.updateList(musicList);
                    }
                    break;
                case 2:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Skips the dismiss when the activity is finishing or destroyed, so a dialog is not touched
     * after its window is gone.
     */
    private void dismiss() {
        if (activity != null && !activity.isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(activity)) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    // fileState: 0 可用, 1 无效文件, 2 时长过短, 4 格式不支持, 5 时长过长
    private MusicInf buildMusicInfo(Cursor cursor, boolean skipPlayableCheck) {

        // Turns one cursor row into a MusicInf. Each failed check sets fileState and breaks out of
        // the do/while(false) block, so a rejected item keeps only the fields filled before that
        // check.
        String v_name = "";
        String v_artist = "";
        long v_song_id = 0;
        long v_album_id = 0;
        int v_total_time = 0;
        long v_total_size = 0;
        String v_path = "";

        MusicInf musicInfo = new MusicInf();
        try {
            do {
                // 通过音频地址_DATA获取音频
                if (cursor.getColumnCount() <= 0) {
                    musicInfo.fileState = 1;
                    break;
                }
                if (cursor.getColumnIndex(MediaStore.Audio.Media.DATA) == -1) {
                    musicInfo.fileState = 1;
                    break;
                }

                int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA); // 通过音频媒体库
                if (columnIndex >= 0) {
                    v_path = cursor.getString(columnIndex);
                }

                // A missing path or one shorter than five characters is rejected as invalid; for
                // example "/a.m" has four characters and gives state 1.
                if (v_path == null || v_path.length() < 5) {
                    musicInfo.fileState = 1;
                    break;
                }

                // The fallback name is the text after the last slash, e.g.
                // "/sdcard/Music/song.mp3" gives "song.mp3"; a TITLE column replaces it when
                // present.
                v_name = v_path.substring(v_path.lastIndexOf("/") + 1, v_path.length()); // 获取音频名字
                v_artist = activity.getString(R.string.no_artist);

                if (cursor.getColumnIndex(MediaStore.Audio.Media.TITLE) != -1) {
                    int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);// 通过音频的名称
                    if (titleColumn >= 0) {
                        v_name = cursor.getString(titleColumn);
                    }
                }

                if (cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST) != -1) {
                    int columnIndex3 = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST); // 音频的艺术家
                    if (columnIndex3 >= 0) {
                        v_artist = cursor.getString(columnIndex3);
                    }
                }

                if (cursor.getColumnIndex(MediaStore.Audio.Media.DURATION) != -1) {
                    int columnIndex4 = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION); // 音频的时长
                    if (columnIndex4 >= 0) {
                        v_total_time = cursor.getInt(columnIndex4);
                    }
                }

                if (cursor.getColumnIndex(MediaStore.Audio.Media._ID) != -1) {
                    int columnIndex5 = cursor.getColumnIndex(MediaStore.Audio.Media._ID);// 音频ID编号
                    if (columnIndex5 >= 0) {
                        v_song_id = cursor.getLong(columnIndex5);
                    }
                }

                if (cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) != -1) {
                    int columnIndex6 = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);// 专辑ID编号
                    if (columnIndex6 >= 0) {
                        v_album_id = cursor.getLong(columnIndex6);
                    }
                }

                if (cursor.getColumnIndex(MediaStore.Audio.Media.SIZE) != -1) {
                    int columnIndex7 = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                    if (columnIndex7 >= 0) {
                        v_total_size = cursor.getLong(columnIndex7);
                    }
                }

                // When the SIZE column is missing or 0, the size is read from the file itself; a
                // result that is still 0 is rejected below.
                if (v_total_size == 0) {
                    v_total_size = FileSizeHelper.INSTANCE.getFileSize(v_path);
                }

                DebugLog.log(null, "song_id=" + v_song_id + "   album_id=" + v_album_id);
                // MediaStore reports unknown artists as the literal "<unknown>"; that value and
                // null both become the localized no-artist text.
                if (v_artist == null || "<unknown>".equals(v_artist)) {
                    v_artist = activity.getString(R.string.no_artist);
                }

                // 过滤掉系统临时音乐文件和空文件
                if (v_path.endsWith("videoShowBgMusic." + FileUtils.getExtension(v_path)) || v_total_size == 0
                        || FileUtils.getSizeMb(v_total_size) > 10) {
                    // Rejects the editor's own background-music temp file, empty files, and files
                    // whose FileUtils.getSizeMb value is above 10.
                    musicInfo.fileState = 1;
                    break;
                }

                // The name is set before the format checks, so a row rejected after this point
                // still has a name; parseMusicUri uses that to skip its path-based fallback.
                musicInfo.name = v_name;

                if (!AudioFileUtils.isAudioFile(v_path)) {
                    musicInfo.fileState = 4;
                    break;
                }
                // queryMediaStoreMusic passes true and skips this check; parseMusicUri passes
                // false, so a file picked by the user must also pass isPlayableAudio.
                if (!skipPlayableCheck) {
                    if (!AudioFileUtils.isPlayableAudio(v_path)) {
                        musicInfo.fileState = 4;
                        break;
                    }
                }

                // Only when the row has no duration: MediaPlayer.create is tried first. If it
                // throws, including a null return that makes getDuration fail, an explicit
                // setDataSource/prepare is tried; if that also fails the file is marked
                // unsupported.
                if (v_total_time == 0) {
                    try {
                        MediaPlayer mPlayer = MediaPlayer.create(activity,
                                Uri.parse(v_path));
                        v_total_time = mPlayer.getDuration();
                        mPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            MediaPlayer mPlayer = new MediaPlayer();
                            mPlayer.setDataSource(v_path);
                            mPlayer.prepare();
                            v_total_time = mPlayer.getDuration();
                            mPlayer.release();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            musicInfo.fileState = 4;
                            break;
                        }
                    }
                }

                // Accepted durations run from 1000 to 360000 ms inclusive: 999 ms gives state 2
                // and 360001 ms (just over six minutes) gives state 5.
                if (v_total_time < 1000) {// 过滤掉时长小于1s的准备数据
                    musicInfo.fileState = 2;
                    break;
                }
                if (v_total_time > 360000) {// 过滤掉时长大于360000毫秒的准备数据
                    musicInfo.fileState = 5;
                    break;
                }

                musicInfo.artist = v_artist;
                musicInfo.time = SystemUtility.getTimeMinSecFormt(v_total_time);
                musicInfo.duration = v_total_time;
                musicInfo.albumArtist = v_artist;
                musicInfo.express = "";
                musicInfo.musicName = v_name;
                musicInfo.musicUser = v_artist;
                musicInfo.songId = v_song_id;
                musicInfo.albumId = v_album_id;
                musicInfo.size = v_total_size;
                musicInfo.path = v_path;
                musicInfo.type = false; // 默认是勾选状态为false
                musicInfo.isplay = false;// 是否是试听图标
                break;
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
            musicInfo.fileState = 4;
        }
        return musicInfo;
    }


    /**
     * Shows the progress dialog if the activity is alive, then does all queries and MediaPlayer
     * probes off the main thread. The result is written to musicList and reported through
     * loadHandler.
     */
    private void loadMusic() {
        if (activity != null && !activity.isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(activity)) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
        /* 开启线程加载音频 */
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    switch (musicType) {
                        case 0:
                            // Materials of type 7 are skipped when the path is empty or not audio,
                            // when MediaPlayer.create returns null or throws, or when the track is
                            // longer than 360000 ms. There is no lower duration limit here, and
                            // size is not set.
                            musicList = new ArrayList<MusicInf>();

                            List<Material> list = VideoEditorApplication.getInstance().getDatabase().materialDao.getMaterialsByType(7);
                            for (int i = 0; i < list.size(); i++) {
                                Material item = list.get(i);
                                String v_name = item.getMaterial_name();
                                String v_path = item.getMusicPath();

                                if (TextUtils.isEmpty(v_path) || !AudioFileUtils.isAudioFile(v_path)) {
                                    continue;
                                }

                                int total_time = 0;
                                try {
                                    MediaPlayer mPlayer = MediaPlayer.create(activity,
                                            Uri.parse(v_path));
                                    if (mPlayer == null) {
                                        continue;
                                    }
                                    total_time = mPlayer.getDuration();
                                    mPlayer.release();

                                    if (total_time > 360000) {// 过滤掉时长大于360000毫秒的准备数据
                                        continue;
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }

                                MusicInf musicInfo = new MusicInf();

                                musicInfo.name = v_name;
                                musicInfo.artist = "artist";
                                musicInfo.time = SystemUtility.getTimeMinSecFormt(total_time);
                                musicInfo.albumArtist = "artist";
                                musicInfo.express = "";
                                musicInfo.musicName = v_name;
                                musicInfo.musicUser = "artist";
                                // Material entries carry no MediaStore identity, so both ids are
                                // 0.
                                musicInfo.songId = Long.parseLong("0");
                                musicInfo.albumId = 0;

                                musicInfo.path = v_path;
                                musicInfo.type = false; // 默认是勾选状态为false
                                musicInfo.isplay = false;// 是否是试听图标

                                musicList.add(musicInfo);
                            }

                            // Rereads the config before building the bundled list, and the bundled
                            // tracks are appended after the material entries.
                            musicInfoMap = VideoEditorApplication.getMusicConfig();
                            ArrayList<MusicInf> loadConfigMusicList = loadConfigMusicList();
                            musicList.addAll(loadConfigMusicList);

                            break;
                        case 1:
                            musicList = queryMediaStoreMusic();

                            break;
                        case 2:
                            // 加载我的音乐操作
                            musicList = fileHelper.queryMusicPage(0, 50);

                            for (int i = 0; i < musicList.size(); i++) {
                                DebugLog.log("MusicConfigFragment", "--->" + musicList.get(i).last_time);
                            }

                            break;
                    }

                    loadHandler.sendEmptyMessage(1);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed load only closes the dialog; the adapter keeps whatever it showed
                    // before.
                    loadHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Returns only config entries whose isShow is "1", and drops "zh" entries unless the system
     * language starts with "zh". The first entry whose file is missing from the music directory
     * starts one download and one config update; the downMusic flag stops later missing entries
     * from starting more. Missing entries are still listed with their future path.
     */
    private ArrayList<MusicInf> loadConfigMusicList() {
        ArrayList<MusicInf> list = new ArrayList<>();
        boolean downMusic = false;
        if (musicInfoMap == null) {
            musicInfoMap = VideoEditorApplication.getMusicConfig();
        }
        list.clear();

        for (String key : musicInfoMap.keySet()) {
            Map<String, String> hashMap = musicInfoMap.get(key);
            if (hashMap == null || hashMap.size() == 0)
                continue;

            if (hashMap.get("isShow").equals("1")) {
                if (!VideoEditorApplication.systemLanguage.startsWith("zh") && hashMap.get("lang").equals("zh")) {
                    continue;
                }
                String name = hashMap.get("fileName");
                String artist = hashMap.get("artist");
                String songId = hashMap.get("songId");
                // A duration or songId that is not a number throws out of this method; inside
                // loadMusic that becomes message 2.
                int duration = Integer.valueOf(hashMap.get("duration"));// 播放时长
                String musicName = hashMap.get("musicName");
                String path2 = Constants.getMusicDir() + name;
                if (!downMusic && !new File(path2).exists()) {
                    downMusic = true;
                    ShareHelper.startMusicDownload(activity, false, MusicDownloadHelper.getCallback(activity));
                    ((VideoEditorApplication) getLifecycleActivity().getApplicationContext()).updateMusicConfig(true, false, false, false, false);
                }
                MusicInf musicInfo = new MusicInf();

                // The display name comes from musicName, while the musicName field holds the
                // on-disk file name.
                musicInfo.name = musicName;
                musicInfo.artist = artist;
                musicInfo.time = SystemUtility.getTimeMinSecFormt(duration);
                musicInfo.albumArtist = "";
                musicInfo.express = musicName;
                musicInfo.musicName = name;
                musicInfo.musicUser = artist;
                musicInfo.songId = Long.parseLong(songId);
                musicInfo.albumId = 0;

                musicInfo.path = path2;
                musicInfo.type = false; // 默认是勾选状态为false
                musicInfo.isplay = false;// 是否是试听图标

                list.add(musicInfo);
            }
        }

        return list;
    }

    /**
     * Selects external audio whose DATA path ends in one of the listed extensions, builds each row
     * without the playable check, and keeps only items with fileState 0. Any exception ends the
     * scan early and returns what was collected so far; the cursor is always closed.
     */
    private ArrayList<MusicInf> queryMediaStoreMusic() {
        ArrayList<MusicInf> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String fileNameString = MediaStore.Audio.Media.DATA + " LIKE  '%.aac' or "
                    + MediaStore.Audio.Media.DATA + " LIKE  '%.ac3' or "
                    + MediaStore.Audio.Media.DATA + " LIKE  '%.aiff' or "
                    + MediaStore.Audio.Media.DATA + " LIKE  '%.amr' or "
                    + MediaStore.Audio.Media.DATA + " LIKE  '%.ape' or "
                    + MediaStore.Audio.Media.DATA + " LIKE  '%.au' or "
                    + MediaStore.Audio.Media.DATA + " LIKE  '%.m4a' or "
                    + MediaStore.Audio.Media.DATA + " LIKE  '%.ogg' or "
                    + MediaStore.Audio.Media.DATA + " LIKE  '%.vqf' or "
                    + MediaStore.Audio.Media.DATA + " LIKE  '%.wma' or "
                    + MediaStore.Audio.Media.DATA + " LIKE  '%.flac' or "
                    + MediaStore.Audio.Media.DATA + " LIKE  '%.mp3'";

            cursor = activity.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    fileNameString, null, sortOrder);
            // The cursor starts before the first row, so each moveToNext moves onto row j.
            for (int j = 0; j < cursor.getCount(); j++) {
                cursor.moveToNext();

                MusicInf musicInfo = buildMusicInfo(cursor, true);
                if (musicInfo.fileState == 0) {
                    String key = PathUtils.getKey(musicInfo.path);
                    if (!addedPaths.containsKey(key)) {
                        addedPaths.put(key, 1);
                    }
                    list.add(musicInfo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.log("MusicConfigFragment", musicType + "===>onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Request 1002 comes from the ACTION_GET_CONTENT picker that initViews opens. This method only
     * records the result in ConfigMusicActivity's static fields; otherAppMusicReturned becomes
     * true even when the picker returns no intent, and selectedOtherAppMusic then stays null as
     * set before launch. Validation and applying happen in handleOtherAppMusic.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.log("MusicConfigFragment", "xxw onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode + " type:" + musicType);
        switch (requestCode) {
            case 1002:
                ConfigMusicActivity.otherAppMusicReturned = true;
                if (intent != null) {
                    Uri data = intent.getData();
                    ConfigMusicActivity.selectedOtherAppMusic = parseMusicUri(data);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        DebugLog.log("MusicConfigFragment", musicType + "===> xxw onAttach");
        // Storing the activity here lets the other lifecycle methods use it without asking the
        // fragment manager.
        this.activity = activity;
        this.dataLoaded = false;
        // The host must implement EditorCallback; otherwise this cast throws while the fragment
        // attaches.
        editorCallback = (EditorCallback) activity;
        beatsViewModel = new BeatsViewModel();

        // Paired with the unregister in onDestroy, so events keep arriving after onDestroyView,
        // while editorHelper is already null.
        EventBus.getDefault().register(this);
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log("MusicConfigFragment", musicType + " ===> xxw onCreateView");
        if (activity == null) {
            activity = getLifecycleActivity();
        }
        // A new progress dialog is made for each view; loadMusic and dismiss only touch the
        // current one.
        progressDialog = ProgressDialogHelper.create(activity);
        View rootView = inflater.inflate(R.layout.fragment_music_local, container, false);
        initViews(rootView);


        if (editorHelper == null) {
            // Built with whatever videoPlayer and fileHelper the constructor stored; both are null
            // when the empty constructor was used.
            editorHelper = new EditorHelper(activity, videoPlayer, fileHelper, (EditorCallback) activity);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        editorHelper = null;

        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing dataLoaded makes the next visible setUserVisibleHint call load the list again
        // for the new view.
        editorHelper = null;
        dataLoaded = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // 10008 refreshes the other-app dialog only while the editor is active; 10009 closes it.
        // editorHelper is cleared in onDestroyView while the subscription lasts until onDestroy,
        // so an event arriving in between finds no helper and is skipped.
        if (message.getType() == 10008) {
            // DialogHelper.refresh returns the dialog to keep, which may be a new instance, so the
            // field is overwritten.
            if (editorHelper != null && editorHelper.isActive()) {
                otherAppDialog = DialogHelper.INSTANCE.refresh(activity, otherAppDialog);
            }
        } else if (message.getType() == 10009) {
            DialogHelper.INSTANCE.dismiss(activity, otherAppDialog);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("MusicConfigFragment", musicType + "===>onResume");
        // Material music (type 0) is reloaded on every resume, so the list shows database changes
        // made while another screen was in front; the other types load through setUserVisibleHint
        // instead.
        if (musicType == 0) {
            loadMusic();
        }

    }

    /**
     * Loads types 1 and 2 the first time the page becomes visible after attach or view recreation.
     * Hiding the page pauses the shared player, but only after data has loaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        DebugLog.log("MusicConfigFragment", musicType + "===>setUserVisibleHint=" + isVisibleToUser);

        if (isVisibleToUser) {
            if (!dataLoaded) {
                if (activity == null) {
                    // Without an activity from onAttach or from the fragment manager, the call
                    // returns before super.setUserVisibleHint and nothing is loaded.
                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    activity = getLifecycleActivity();
                }
                if (musicType != 0) {
                    loadMusic();
                }
            }
        } else {
            if (dataLoaded && videoPlayer != null) {
                videoPlayer.pause();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void initViews(View rootView) {

        topBannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_music_top_banner);
        openOtherAppLayout = (LinearLayout) rootView.findViewById(R.id.ll_OpenOtherApp_music);

        addMoreMusicText = (TextView) rootView.findViewById(R.id.tv_add_more_music);
        noHistoryLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_music_history);

        // Type 1 shows the banner but hides the open-other-app button; type 0 shows both, and type
        // 2 hides the banner.
        if (musicType == 1) {
            topBannerLayout.setVisibility(View.VISIBLE);
            addMoreMusicText.setText(getResources().getString(R.string.use_localapp_select_musicfile));
            openOtherAppLayout.setBackgroundResource(R.drawable.bg_bt_select_music_selector);
            openOtherAppLayout.setVisibility(View.GONE);
        } else if (musicType == 0) {
            topBannerLayout.setVisibility(View.VISIBLE);
        } else {
            topBannerLayout.setVisibility(View.GONE);
        }

        openOtherAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Clearing the static selection first ensures onActivityResult leaves it null
                    // unless the picker returns a Uri.
                    if (musicType == 1) {

                        ConfigMusicActivity.selectedOtherAppMusic = null;
                        Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        mIntent.setType("audio/*");
                        startActivityForResult(mIntent, 1002);

                    } else if (musicType == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("categoryTitle", getString(R.string.toolbox_music));
                        bundle.putInt("category_type", 1);
                        bundle.putString("category_tag", "MusicConfigFragment");
                        bundle.putInt("editorBeatTypeValue", editorBeatType);

                        // This is started through the activity with request 1003, so its result
                        // goes to the activity and not to this fragment's onActivityResult.
                        MaterialCategoryActivity.startForResult(getLifecycleActivity(), bundle, 1003);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        listView = (ListView) rootView.findViewById(R.id.choosevideo_listview);
        if (activity != null) {
            // The adapter starts with no data, and nothing in this file creates one later; without
            // an activity at this point, musicAdapter stays null.
            musicAdapter = new MusicAdapter(activity, null, musicType);
            listView.setAdapter(musicAdapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DebugLog.log("cxs", "listView - press position " + position);
                // When ClickGuard reports a block, the tap is dropped before any selection.
                if (ClickGuard.INSTANCE.isBlocked()) {
                    return;
                }
                MusicInf musicInf = musicList.get(position);
                selectMusic(musicInf);
            }
        });

        // Second half of beat detection started by requestBeats: a successful response downloads
        // the beat file, but only while the editor helper is active. Any other response shows a
        // toast and cancels beats. Observers are tied to the view lifecycle, so they stop with the
        // view.
        beatsViewModel.getBeatsResponse().observe(getViewLifecycleOwner(), beatDataResponse -> {
            if (beatDataResponse != null && beatDataResponse.getCode() == BeatsStatus.SUCCESS.getCode()) {
                // 下载鼓点数据
                LogHelper.INSTANCE.debug("------------------------downloadBeatDataWrap");
                if (editorHelper.isActive()) {
                    beatsViewModel.downloadBeatData(activity, beatDataResponse.getData(), beatDataResponse.getSaveKey(), true);
                }

            } else {
                ToastUtil.showToastRes(R.string.str_beats_discern_fail);
                editorHelper.cancelBeats();
            }
        });
        //设置鼓点数据
        beatsViewModel.getBeatsFilePath().observe(getViewLifecycleOwner(), musicPath -> {
            if (!TextUtils.isEmpty(musicPath)) {
                LogHelper.INSTANCE.info("------------------------setBeatsData");
                editorHelper.loadBeats(BeatsHelper.INSTANCE.parseBeats(musicPath), true);
            } else {
                ToastUtil.showToastRes(R.string.str_beats_discern_fail);
                editorHelper.cancelBeats();
            }
        });

        // A video file passed in for local mode becomes a selectable track; its duration is
        // narrowed to int milliseconds and the track is applied at once.
        if (videoFileData != null && musicType == 1) {
            MusicInf item = new MusicInf();
            item.name = videoFileData.name;
            item.artist = videoFileData.album;
            item.path = videoFileData.path;
            item.duration = (int) videoFileData.duration;
            item.time = SystemUtility.getTimeMinSecFormt(item.duration);
            item.type = false;
            item.isplay = false;

            selectMusic(item);
        }

    }


    /**
     * 解析从系统或其他app选择音乐传入的Uri值
     *
     * @param dataUri
     * @return MusicInfo
     */
    public MusicInf parseMusicUri(Uri dataUri) {
        MusicInf item = new MusicInf();
        String v_name;
        String v_artist;
        long v_album_id = 0;
        int v_total_time = 0;
        long v_song_id = 0;
        String v_path = "";
        // Breakable block: each branch sets fileState and leaves, and the fallback after the block
        // may repair a failed result.
        do {
            // 如果数据为空，则表示没有选择音乐
            if (dataUri == null) {
                item.fileState = 3;
                return item;
            }

            if (dataUri.toString().contains("file://")) {

                v_path = dataUri.toString().split("file://")[1];//获取地址
                v_path = URLDecoder.decode(v_path);
                int v_name_index = v_path.lastIndexOf("/");
                v_name = v_path.substring(v_name_index, v_path.length());//获取音频全名称

                v_artist = activity.getString(R.string.no_artist);

                item.name = v_name;
                item.artist = v_artist;
                item.time = SystemUtility.getTimeMinSecFormt(v_total_time);
                item.duration = 0;
                item.albumArtist = "";
                item.express = "";
                item.musicName = v_name;
                item.musicUser = activity.getString(R.string.no_artist);
                item.songId = v_song_id;
                item.albumId = v_album_id;
                item.path = v_path;
                item.type = false;
                item.isplay = false;

                // Unlike buildMusicInfo, this branch reports format problems as state 1, not 4.
                if (!AudioFileUtils.isAudioFile(v_path)) {
                    item.fileState = 1;
                    break;
                }

                if (!AudioFileUtils.isPlayableAudio(v_path)) {
                    item.fileState = 1;
                    break;
                }
                item.fileState = 0;
                break;
            }

            Cursor cursor = null;
            // For content Uris, only the first row is read, with the full playable check. A query
            // that throws, including a null cursor, gives state 3; an empty cursor leaves the item
            // as constructed.
            do {
                try {
                    cursor = activity.getContentResolver().query(
                            dataUri, null, null, null, sortOrder);

                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        item = buildMusicInfo(cursor, false);
                    }

                } catch (Exception e) {
                    // 读取数据出错
                    item.fileState = 3;
                    e.printStackTrace();
                    break;
                }
            } while (false);
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            break;
        } while (false);

        // Only a failed item that never got a name is retried: the Uri is resolved to a file path
        // and accepted if it is local, audio and playable, with duration 0.
        if (item.fileState != 0) {
            if (TextUtils.isEmpty(item.name)) {
                String v_path2 = FileUtils.getPathFromUri(activity, dataUri);
                if (FileUtils.isLocalFile(v_path2) &&
                        AudioFileUtils.isAudioFile(v_path2) &&
                        AudioFileUtils.isPlayableAudio(v_path2)
                ) {
                    v_name = v_path2.substring(v_path2.lastIndexOf("/") + 1, v_path2.length()); // 获取音频名字
                    v_artist = activity.getString(R.string.no_artist);

                    item.name = v_name;
                    item.artist = v_artist;
                    item.time = SystemUtility.getTimeMinSecFormt(v_total_time);
                    item.duration = 0;
                    item.albumArtist = "";
                    item.express = "";
                    item.musicName = v_name;
                    item.musicUser = activity.getString(R.string.no_artist);
                    item.songId = v_song_id;
                    item.albumId = v_album_id;
                    item.path = v_path2;
                    item.type = false;
                    item.isplay = false;
                    item.fileState = 0;

                }
            }
        }
        return item;
    }


    /**
     * click on the music item
     *
     * @param musicInfo
     */
    private void selectMusic(MusicInf musicInfo) {
        Intent it = new Intent();
        it.putExtra("item", musicInfo);

        // The callback is recovered from the activity in case this runs before onAttach has set
        // it.
        if (editorCallback == null) {
            if (activity != null) {
                editorCallback = (EditorCallback) activity;
            }
        }

        if (editorHelper == null && activity != null && videoPlayer != null) {
            editorHelper = new EditorHelper(activity, videoPlayer, fileHelper, (EditorCallback) activity);
        }

        if (editorHelper != null) {
            editorHelper.applyMusic(musicInfo, "", editorBeatType == EditorBeatType.IntelligentEditor.getValue());
            editorHelper.bindVideoPlayer(videoPlayer);
            editorHelper.refreshTimeline();

            if (editorBeatType == EditorBeatType.IntelligentEditor.getValue()) {
                String beatPath = BeatsHelper.INSTANCE.getBeatsFile(activity, musicInfo.path);
                if (!TextUtils.isEmpty(beatPath)) {
                    editorHelper.loadBeats(BeatsHelper.INSTANCE.parseBeats(beatPath), true);
                } else {
                    beatsViewModel.requestBeats(activity, musicInfo);

                }
            }

        }

        if (editorCallback != null) {
            editorCallback.onEditorResult(0, 1, it);
        }
    }

    /**
     * Handles a track from another app by its fileState: states 1, 3 and 4 show an
     * unsupported-format toast, 2 shows a too-short toast, and 5 returns silently. Any other state
     * with a path goes through Tools.AudioIsValidOrNot, and a result of 0 shows a confirm dialog
     * and stops.
     */
    public void handleOtherAppMusic(MusicInf musicInfo) {
        if (musicInfo == null) {
            return;
        }
        switch (musicInfo.fileState) {
            case 1:
                ToastUtil.showToast(R.string.unsupport_audio_format, -1, 1);
                return;
            case 2:
                ToastUtil.showToast(R.string.music_time_short, -1, 1);
                return;
            case 3:
                ToastUtil.showToastWithDuration(R.string.unsupport_audio_format, 0);
                return;
            case 4:
                ToastUtil.showToast(R.string.unsupport_audio_format, -1, 1);
                return;
            case 5:
                return;
            default:
                if (musicInfo.path != null) {
                    DebugLog.log("MusicConfigFragment", "setOtherAppMusicPlay() duration:" + musicInfo.duration + " musicPath:" + musicInfo.path);

                    // Starts timing so the log line below can report how long the validity check
                    // took.
                    MusicCheckTimer.start();
                    int result = Tools.AudioIsValidOrNot(musicInfo.path, Constants.getTempPath());
                    DebugLog.log("MusicConfigFragment", "setOtherAppMusicPlay() musicValid:" + (result == 1) + " checkedTime:" + MusicCheckTimer.getCheckedTime());
                    if (result == 0) {
                        ConfirmDialog.show(activity, activity.getString(R.string.select_music_cannot_support_tip), true);
                        return;
                    }
                }
                break;
        }

        // A track not listed yet is appended and the adapter refreshed; a repeat is still applied
        // but not added again.
        String key = PathUtils.getKey(musicInfo.path);
        if (!addedPaths.containsKey(key)) {
            addedPaths.put(key, 1);
            musicList.add(musicInfo);
            musicAdapter.updateList(musicList);
        }

        if (editorCallback == null) {
            if (activity != null) {
                editorCallback = (EditorCallback) activity;
            }
        }

        // Unlike selectMusic, the host is notified before the music is applied, and the player is
        // not rebound here.
        if (editorCallback != null) {
            Intent it = new Intent();
            it.putExtra("item", musicInfo);
            editorCallback.onEditorResult(0, 1, it);

        }

        if (editorHelper == null && activity != null && videoPlayer != null) {
            editorHelper = new EditorHelper(activity, videoPlayer, fileHelper, (EditorCallback) activity);
        }

        if (editorHelper != null) {
            // Closes a progress dialog that may still be showing before the editor takes the
            // track.
            if (activity != null && !activity.isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed(activity)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            editorHelper.applyMusic(musicInfo, "", editorBeatType == EditorBeatType.IntelligentEditor.getValue());
            editorHelper.refreshTimeline();

            if (editorBeatType == EditorBeatType.IntelligentEditor.getValue()) {
                //音乐节奏特效
                String beatPath = BeatsHelper.INSTANCE.getBeatsFile(activity, musicInfo.path);
                if (!TextUtils.isEmpty(beatPath)) {
                    editorHelper.loadBeats(BeatsHelper.INSTANCE.parseBeats(beatPath), true);
                } else {
                    beatsViewModel.requestBeats(activity, musicInfo);
                }

            }
        }


    }

    /**
     * The constructor the lifecycle code relies on: it creates the FileHelper that type 2 loads
     * need and stores the shared player, the source type, the beat mode and an optional preset
     * file.
     */
    public MusicConfigFragment(Activity activity, VideoPlayer videoPlayer, int musicType, int editorBeatType, VideoFileData videoFileEntity) {
        DebugLog.log("MusicConfigFragment", musicType + "===> xxw initFragment");
        fileHelper = new FileHelper(activity);
        this.activity = activity;
        this.videoPlayer = videoPlayer;
        this.musicType = musicType;
        this.editorBeatType = editorBeatType;
        videoFileData = videoFileEntity;
    }
}
