/*
 * Carries one theme from the push router's intent into the editor's project. An editor opened on
 * two photos starts the preview for a result. The preview plays the theme's clip and downloads the
 * theme through FileDownloaderService from a local MaterialServer. On apply it returns a result
 * that the editor turns into its project's theme. Before each test a server with no materials is
 * made the application's server through online, and block counts are registered for external
 * storage. Afterwards the server stops, the tapslide.server property is cleared and the editor is
 * destroyed. Robolectric records started activities and services without running them, so each one
 * is built from the intent the previous step started.
 */
package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest.await;
import static com.obsavel.videoeditor.store.MaterialStoreTest.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.mvvm.model.bean.Material;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivity;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest;
import com.obsavel.videoeditor.view.TextureVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.common.EditorType;
import app.common.StoragePaths;
import stubs.store.MaterialServer;

/** The theme preview: opened by the push router's intent, it plays, downloads and applies a store theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemePreviewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set in startStore and stopped in stop, so every test gets a fresh server.
     */
    private MaterialServer store;
    /**
     * Kept so stop can destroy the editor. It stays null when a test never opens one.
     */
    private ActivityController<EditorActivity> editor;

    /** The material store's replacement, which serves the theme's download. */
    @Before
    public void startStore() throws Exception {
        store = new MaterialServer(List.of());
        online(store);
        // Gives a free-space query on the external storage directory numbers to read.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @After
    public void stop() {
        store.stop();
        System.clearProperty("tapslide.server");
        if (editor != null) {
            editor.pause().stop().destroy();
        }
    }

    @Test
    public void aStoreThemeIsPreviewedDownloadedAndAppliedInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Material theme = new Material();
        // The id decides the download folder: id 1 unpacks into the "1material" folder checked
        // further down.
        theme.setId(1);
        theme.setMaterial_type(5);
        theme.setMaterial_name("Romantic");
        theme.setVer_code(1);
        theme.setItemlist(new ArrayList<>());
        theme.setMaterial_pic("http://127.0.0.1/preview.mp4");
        // The media player shadow prepares only sources it has info for. Registering the preview
        // URL with a 3000 ms duration lets the preview's video reach the prepared state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(theme.getMaterial_pic()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        // the editor asks for a theme on request 14, the one its result handler reads
        MediaDatabase db = EditorActivityTest.photos(new MediaDatabase(), tmp.getRoot(), 2);
        editor = EditorActivityTest.openEditor(db, EditorType.ManualEditor.getValue(), null, null);
        // Built by class name, as the router builds it. The lookup below proves that the manifest
        // declares the preview under this name.
        Intent intent = new Intent().setClassName(app, "com.obsavel.videoeditor.activity.ThemeVideoPriviewDialogActivity")
                .putExtra("material", theme);
        assertEquals(ThemeVideoPriviewDialogActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Robolectric records the started intent instead of starting it. The recorded intent is
        // used later to route the result back to this request.
        editor.get().startActivityForResult(intent, 14);
        Intent asked = shadowOf(editor.get()).getNextStartedActivity();

        ThemeVideoPriviewDialogActivity preview = Robolectric.buildActivity(ThemeVideoPriviewDialogActivity.class, asked).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the preview plays as the page opens
        TextureVideoView video = preview.findViewById(R.id.video_view);
        assertTrue(video.isPrepared());
        // Once the video is prepared on open, the play icon is hidden.
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.videopreicon).getVisibility());

        Button button = preview.findViewById(R.id.btn_emoji_download_materail_detail);
        assertEquals(preview.getString(R.string.material_downlaod_state), button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click only asks for the service to start. Building the service from that intent and
        // calling startCommand with start id 1 makes the download actually run.
        Robolectric.buildService(FileDownloaderService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The download finishes on another thread, so the button text is polled for up to 20 s
        // until it reads apply.
        await(() -> preview.getString(R.string.material_apply).equals(button.getText().toString()), 20_000);
        assertTrue(new File(StoragePaths.getThemeDir(), "1material/config.json").exists());

        // The second click, now on apply, finishes the preview with its result.
        button.performClick();
        assertTrue(preview.isFinishing());
        assertEquals(8, shadowOf(preview).getResultCode());
        // Hands the preview's code and intent to the editor under the original request, so the
        // editor's result handler runs as if the preview had returned.
        shadowOf(editor.get()).receiveResult(asked, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // The project's theme is set after the result has been handled, so it is polled until it
        // appears.
        await(() -> project(editor.get()).getFxThemeU3DEntity() != null, 20_000);
        assertEquals(1, project(editor.get()).getFxThemeU3DEntity().fxThemeId);
        // the loading dialog closes when the preview's refresh ends
        Dialog loading = (Dialog) EditorActivityTest.field(editor.get(), "loadingDialog");
        await(() -> !loading.isShowing(), 20_000);
    }

    /**
     * Reads the editor's private project by reflection. It throws NoSuchFieldException if the
     * field is renamed.
     */
    private static MediaDatabase project(EditorActivity editor) throws Exception {
        Field field = EditorActivity.class.getDeclaredField("mediaDatabase");
        field.setAccessible(true);
        return (MediaDatabase) field.get(editor);
    }
}
