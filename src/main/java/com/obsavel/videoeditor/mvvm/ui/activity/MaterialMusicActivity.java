/*
 * Lists the music of one category or tag, fetched on a background thread through a signed server
 * request and shown through MaterialMusicAdapter. The activity registers itself as the
 * application's single taskListener, so the fetcher's download progress, completion and failure
 * reach the list. onDestroy clears that slot only if it still points here, so a newer screen's
 * registration survives. A picked track either returns at once as a SoundEntity covering the whole
 * file, or, for the intelligent editor, goes through MusicTrimHelper and BeatsViewModel, and the
 * trim popup's confirm becomes the result.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.dradelor.component.base.BaseActivity;
import com.google.gson.Gson;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.mvvm.model.bean.Material;
import com.obsavel.videoeditor.mvvm.model.bean.MaterialResult;
import com.obsavel.videoeditor.mvvm.model.bean.MusicInf;
import com.obsavel.videoeditor.mvvm.model.bean.SiteInfoBean;
import com.obsavel.videoeditor.mvvm.viewmodel.BeatsViewModel;
import com.obsavel.videoeditor.view.ProgressPieView;

import org.json.JSONObject;

import app.adapter.MaterialMusicAdapter;
import app.common.BeatParser;
import app.common.EditorType;
import app.common.MusicTrimHelper;
import app.common.ResultCode;
import app.common.ToastUtil;
import app.database.MaterialHistoryDao;
import app.download.Logger;
import app.resid.IdRes;
import app.resid.LayoutIds;
import app.resid.ResourceIds;
import player.VideoEditorPlayer;
import report.ReportApi;

/**
 * The music of one category or tag: each row downloads its music; a downloaded one, picked,
 * goes back to the caller as "item". For a smart (beat) video the pick goes through the trim
 * popup first, which finds the beats and hands back "item" and "beatsTime".
 */
public class MaterialMusicActivity extends BaseActivity implements Logger {

    private MaterialMusicAdapter adapter;
    private ListView listView;
    /**
     * The player, trim helper and view model stay null until the first intelligent-editor pick;
     * trimForBeats creates all three together, so a non-null trimHelper means the others are set
     * too.
     */
    private VideoEditorPlayer player;
    private MusicTrimHelper trimHelper;
    private BeatsViewModel beatsViewModel;

    public static void start(Activity activity, Bundle bundle) {
        activity.startActivity(new Intent(activity, MaterialMusicActivity.class).putExtras(bundle));
    }

    public static void startForResult(Activity activity, Bundle bundle, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MaterialMusicActivity.class).putExtras(bundle), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.materialMusic);
        Intent intent = getIntent();
        ((TextView) findViewById(IdRes.titleView)).setText(intent.getStringExtra("categoryTitle"));
        // The add-icon flag (0 when absent) and the tag name come from the caller. The row
        // callback sends a pick to returnMusic, and the last listener shows the pro-music tip.
        adapter = new MaterialMusicAdapter(this, intent.getIntExtra("is_show_add_icon", 0),
                (a, item) -> returnMusic(item), new MaterialHistoryDao(this),
                intent.getStringExtra("tag_name"), intent.getStringExtra("categoryTitle"),
                v -> ToastUtil.showResource(ResourceIds.proMusicTip));
        listView = findViewById(IdRes.materialListView);
        listView.setAdapter(adapter);
        VideoEditorApplication.getInstance().taskListener = this;
        // The network call must stay off the main thread, and requestMusic hands its body back
        // with runOnUiThread.
        new Thread(this::requestMusic).start();
    }

    @Override
    protected void onDestroy() {
        // The trim popup is cancelled and the player released before super, so neither outlives
        // the activity.
        if (trimHelper != null) {
            trimHelper.cancel();
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
        if (VideoEditorApplication.getInstance().taskListener == this) {
            VideoEditorApplication.getInstance().taskListener = null;
        }
    }

    private void requestMusic() {
        // This stays empty when building or sending the request throws, and showMusic treats an
        // empty body as a network error.
        String response = "";
        try {
            JSONObject json = new JSONObject();
            json.put("categoryId", getIntent().getIntExtra("category_type", 0));
            json.put("tagName", getIntent().getStringExtra("tag_name"));
            json.put("lang", VideoEditorApplication.language);
            json.put("versionCode", VideoEditorApplication.versionCode);
            json.put("pkgName", VideoEditorApplication.packageName);
            response = ReportApi.signRequest("/musicClient/getMaterialMusicList.htm?", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A lambda can capture only an effectively final local, and response is reassigned above,
        // so its value is copied into body.
        String body = response;
        runOnUiThread(() -> showMusic(body));
    }

    private void showMusic(String response) {
        MaterialResult result = response.isEmpty() ? null : new Gson().fromJson(response, MaterialResult.class);
        // Only ret 1 counts as success; no result or any other code shows the network error toast
        // and leaves the list as it was.
        if (result == null || result.getRet() != 1) {
            ToastUtil.showResource(ResourceIds.networkErrorMessage);
            return;
        }
        adapter.setList(result.getMateriallist());
    }

    private void returnMusic(Material material) {
        String path = material.getMusicPath();
        // An empty music path ends the pick with no result and no call to finish.
        if (path.isEmpty()) {
            return;
        }
        // The editor type decides the route: the intelligent editor needs beats, so the pick goes
        // to the trim popup instead of returning at once.
        if (getIntent().getIntExtra("editorBeatTypeValue", 0) == EditorType.IntelligentEditor.getValue()) {
            trimForBeats(material.getMaterial_name(), path);
            return;
        }
        // This is the duration in milliseconds as MediaMetadataRetriever reports it. It stays 0
        // when the file can't be read or has no duration key, and the item is still returned.
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release is wrapped on its own, so a failure there does not skip sending the result
            // below.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        SoundEntity item = new SoundEntity();
        item.name = material.getMaterial_name();
        item.path = path;
        item.local_path = path;
        // The whole track is used, so a 185000 ms song gives start 0, end 185000 and duration
        // 185000.
        item.start_time = 0;
        item.end_time = duration;
        item.duration = duration;
        setResult(RESULT_OK, new Intent().putExtra("item", item));
        finish();
    }

    /** The trim popup with the song's beats, as the music picker shows it; its confirm is the result. */
    private void trimForBeats(String name, String path) {
        MusicInf music = new MusicInf();
        music.name = name;
        music.path = path;
        // The first beat pick builds the player, the trim helper and both observers. Later picks
        // reuse them, so each observer is registered only once.
        if (trimHelper == null) {
            player = new VideoEditorPlayer(this, false);
            trimHelper = new MusicTrimHelper(this, player, (requestCode, resultCode, data) -> {
                // Only result code 2 from the trim helper ends this screen with the helper's data;
                // any other code leaves it open.
                if (resultCode == 2) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            beatsViewModel = new ViewModelProvider(this).get(BeatsViewModel.class);
            // Upload first, then the beat data, as in the music picker.
            beatsViewModel.getResultLiveData().observe(this, response -> {
                // A failed upload shows the failure toast and closes the popup. After a successful
                // upload, detection starts only if the waveform is ready; otherwise nothing
                // happens here.
                if (response == null || response.getCode() != ResultCode.SUCCESS.getCode()) {
                    ToastUtil.showResource(R.string.beats_detect_failed);
                    trimHelper.cancel();
                } else if (trimHelper.isWaveReady()) {
                    beatsViewModel.startBeatDetection(this, response.getData(), response.getSaveKey());
                }
            });
            beatsViewModel.getDataLiveData().observe(this, data -> {
                if (TextUtils.isEmpty(data)) {
                    ToastUtil.showResource(R.string.beats_detect_failed);
                    trimHelper.cancel();
                } else {
                    trimHelper.setBeats(BeatParser.INSTANCE.parseBeats(data), true);
                }
            });
        }
        // The player is stopped and pointed at the new file before the popup loads it. A read
        // failure is only printed, and the popup still opens.
        try {
            player.stop();
            player.setDataSource(path);
            player.prepare();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        trimHelper.loadMusic(music, "", true);
        trimHelper.showPromptOnce();
        // If beats for this file are already cached, they are parsed from the cache file and no
        // upload happens; an empty cache path means detection must run.
        String cachePath = BeatParser.INSTANCE.getCachePathForFile(this, path);
        if (!TextUtils.isEmpty(cachePath)) {
            trimHelper.setBeats(BeatParser.INSTANCE.parseBeats(cachePath), true);
        } else {
            beatsViewModel.detectBeats(this, music);
        }
    }

    // Download progress, end and failure come from the fetcher's thread.
    @Override
    public void debug(Object msg) {
        SiteInfoBean bean = (SiteInfoBean) msg;
        runOnUiThread(() -> {
            // Each row's progress pie is tagged "process" plus its material ID, for example
            // "process42", so it is found only while that row is in the list's view tree.
            ProgressPieView pie = listView.findViewWithTag("process" + bean.materialID);
            if (pie != null) {
                pie.setProgress(bean.getProgressText());
            }
        });
    }

    @Override
    public void info(Object msg) {
        // End and failure both redraw the whole list, so the rows show their new state.
        runOnUiThread(adapter::notifyDataSetChanged);
    }

    @Override
    public void logException(Exception e, String message, Object extra) {
        runOnUiThread(adapter::notifyDataSetChanged);
    }
}
