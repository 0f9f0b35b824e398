/*
 * Drives the editor through Robolectric on photo projects built by EditorActivityTest's helpers,
 * and checks what a user gets from it: preview and export sizes, clip lengths cut to a song's
 * beats, the beat-tap button, the text, theme and full-screen tools, the pickers closing and the
 * saved draft. Each test opens one editor through open, which keeps its controller so closeEditor
 * can tear it down afterwards. A tool runs as its own activity: the test takes the intent the
 * editor started, builds that activity from it, and hands the tool's result back with
 * receiveResult. Waits on background work go through await with a condition on the project.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import static com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest.await;
import static com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest.db;
import static com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest.draw;
import static com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest.field;
import static com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.MediaInfoHelper;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.tapslide.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.FullScreenExportActivity;
import com.obsavel.videoeditor.activity.ShareActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.common.EditorType;
import app.common.PageType;
import app.common.StoragePaths;
import draft.box.DraftBoxManager;
import event.TrimEvent;

/** The editor's jobs as a new user meets them: sizes, beats, taps, tools' results, drafts. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
    /**
     * A fresh folder per test holds the photos and the song the tests generate.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The editor opened by open. It stays null if a test fails before opening one, which is why
     * closeEditor checks it.
     */
    private ActivityController<EditorActivity> controller;

    @After
    public void closeEditor() {
        if (controller != null) {
            // Finishes the editor's lifecycle after each test, in the order Android would.
            controller.pause().stop().destroy();
        }
    }

    /** The editor on the given number of 640x480 photos, as the picker's Done starts it. */
    private EditorActivity open(int photos, SoundEntity song, ArrayList<Integer> beats) throws Exception {
        // A null song makes a ManualEditor project. With a song the project is an
        // IntelligentEditor one, and the beats are passed along with it.
        controller = EditorActivityTest.openEditor(EditorActivityTest.photos(new MediaDatabase(), tmp.getRoot(), photos),
                (song == null ? EditorType.ManualEditor : EditorType.IntelligentEditor).getValue(), song, beats);
        return controller.get();
    }

    /** Exports the editor's project at the sizes the editor hands to its export screen, which ShareActivity opens. */
    private MediaInfoHelper export(EditorActivity editor, int quality) throws Exception {
        // The extras carry the project and the editor's own glViewWidth and glViewHeight, so the
        // export is sized from the same values the preview uses.
        Intent intent = new Intent(editor, ShareActivity.class).putExtra("serializableImgData", db(editor))
                .putExtra("glViewWidth", (int) field(editor, "glViewWidth"))
                .putExtra("glViewHeight", (int) field(editor, "glViewHeight"))
                .putExtra("exportvideoquality", quality).putExtra("exporttype", "4");
        // ShareActivity only forwards to the export screen, and its next started intent is what
        // FullScreenExportActivity is built from.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ActivityController<FullScreenExportActivity> screen =
                Robolectric.buildActivity(FullScreenExportActivity.class, shadowOf(share).getNextStartedActivity()).setup();
        // Focus is given before waiting, because the export screen is run from that point here.
        // The export counts as done when the screen starts its next activity, whose path extra
        // names the written video.
        screen.windowFocusChanged(true);
        await(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
        File out = new File(shadowOf(screen.get()).getNextStartedActivity().getStringExtra("path"));
        // Each call closes its own export screen, so one test may export more than once.
        screen.pause().stop().destroy();
        // A zero-length file would mean nothing was encoded. MediaInfoHelper then reads the
        // video's size and duration from it.
        assertTrue(out.length() > 0);
        return new MediaInfoHelper(out.getPath(), false);
    }

    @Test
    public void thePreviewAndTheExportHaveTheProjectsSize() throws Exception {
        EditorActivity editor = open(3, null, null);
        // The canvas size the editor computed for this project.
        int width = (int) field(editor, "glViewWidth");
        int height = (int) field(editor, "glViewHeight");
        // the slideshow editor fits every photo into a square frame, as wide as the canvas
        assertTrue(width > 0);
        assertEquals(width, height);
        View preview = ((MyView) field(editor, "player")).getView();
        assertEquals(width, preview.getLayoutParams().width);
        assertEquals(height, preview.getLayoutParams().height);

        // The higher of the two levels must give a larger square video from the same project.
        MediaInfoHelper low = export(editor, 1);
        MediaInfoHelper high = export(editor, 2);
        assertTrue(low.getWidth() > 0);
        assertEquals(low.getWidth(), low.getHeight());
        assertEquals(high.getWidth(), high.getHeight());
        assertTrue(high.getWidth() > low.getWidth());
    }

    @Test
    public void aSmartVideoChangesPhotosOnTheBeats() throws Exception {
        // The song lasts 12 s, but only 2 s to 10 s of it is used, an 8 s span.
        SoundEntity song = new SoundEntity();
        song.path = wav(new File(tmp.getRoot(), "song.wav"), 12);
        song.duration = 12000;
        song.start_time = 2000;
        song.end_time = 10000;
        // three beats in the trimmed song, four photos as the picker asks
        EditorActivity editor = open(4, song, new ArrayList<>(List.of(4000, 5500, 8000)));
        // The song is attached in the background, so the clips are read only once it is in the
        // project.
        await(() -> !db(editor).getSoundList().isEmpty());
        List<Float> durations = new ArrayList<>();
        // Each clip runs from one cut to the next, in seconds: 2000→4000 is 2.0, 4000→5500 is 1.5,
        // 5500→8000 is 2.5 and 8000→10000 is 2.0. That gives four clips for three beats.
        for (MediaClip clip : db(editor).getClipList()) {
            durations.add(clip.gVideoClipEndTime - clip.gVideoClipStartTime);
        }
        assertEquals(List.of(2.0f, 1.5f, 2.5f, 2.0f), durations);
        // The export lasts the trimmed span, 2.0+1.5+2.5+2.0 = 8 s, within 100 ms.
        assertEquals(8000, export(editor, 1).getDurationMs(), 100);
    }

    @Test
    public void aBeatTapEndsTheClipInTheEngine() throws Exception {
        EditorActivity editor = open(3, null, null);
        MyView player = (MyView) field(editor, "player");
        // The totals before the tap, used to compute the expected total afterwards.
        int before = db(editor).getTotalDuration();
        long old = db(editor).getClip(0).duration;
        View tap = editor.findViewById(R.id.bt_bpm_tap);
        // a tap on a stopped preview plays it; one while it plays ends the clip there
        await(() -> {
            if (!player.isPlaying()) touch(tap);
            draw(player, 1);
            // Waiting stops once render time reaches 800, so the next tap lands while the first
            // clip is playing.
            return player.isPlaying() && player.getRenderTime() >= 800;
        });
        // The clip's duration shrinks to the tap point and its endTime matches it. For example, if
        // the total was 6000 and a 2000 clip became 900, the engine should report 4900 give or
        // take 1.
        touch(tap);
        MediaClip first = db(editor).getClip(0);
        assertTrue(first.duration < old);
        assertEquals(first.duration, first.endTime);
        // the engine's total follows once it has the project again (it keeps seconds in a float: 1 ms may be lost)
        await(() -> Math.abs(db(editor).getTotalDuration() - (before - old + first.duration)) <= 1);
    }

    private static void touch(View view) {
        // Only a down event is sent, at (0,0) with no up, and the tap button is expected to react
        // to it alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    @Test
    public void afterTheTextToolPlayWorksAndTheTextSpansItsClip() throws Exception {
        EditorActivity editor = open(3, null, null);
        MyView player = (MyView) field(editor, "player");
        // Runs the preview forward before the tool opens, because the tool's lookups below work at
        // the preview time.
        draw(player, 100);
        editor.findViewById(R.id.ll_edit_subtitle).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        ConfigTextActivity tool = Robolectric.buildActivity(ConfigTextActivity.class, request).setup().get();
        // Adds a text titled Hello through the first button's dialog.
        type(tool, R.id.first_button, "Hello");
        // renaming at the preview time finds the text just added
        type(tool, R.id.second_button, "World");
        tool.onBackPressed();
        // Robolectric does not deliver a started activity's result on its own, so it is passed
        // back by hand. Focus and an idle main looper then let the editor finish handling it.
        shadowOf(editor).receiveResult(request, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        // The renamed text is the only one, and it is stretched over exactly the first clip,
        // within 0.01.
        TextEntity text = db(editor).getTotalTextList().get(0);
        assertEquals("World", text.title);
        MediaClip clip = db(editor).getClip(0);
        assertEquals(clip.gVideoClipStartTime, text.startTime, 0.01f);
        assertEquals(clip.gVideoClipEndTime, text.endTime, 0.01f);
        // the preview pauses and plays again on a tap
        player = (MyView) field(editor, "player");
        boolean playing = player.isPlaying();
        // A click on the preview frame flips the play state, whichever state it was in.
        editor.findViewById(R.id.fm_editor).performClick();
        assertNotEquals(playing, player.isPlaying());

        // deleting at the preview time finds it too
        editor.findViewById(R.id.ll_edit_subtitle).performClick();
        request = shadowOf(editor).getNextStartedActivity();
        tool = Robolectric.buildActivity(ConfigTextActivity.class, request).setup().get();
        // The third button removes the text, leaving the project with none.
        tool.findViewById(R.id.third_button).performClick();
        tool.onBackPressed();
        shadowOf(editor).receiveResult(request, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
        assertTrue(db(editor).getTotalTextList().isEmpty());
    }

    /** Clicks a text tool button and types the title in the dialog it opens. */
    private static void type(ConfigTextActivity tool, int button, String title) {
        tool.findViewById(button).performClick();
        // ShadowDialog returns the latest dialog shown, which is the one the button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_config_text_edit_text)).setText(title);
        // button1 confirms the entered title.
        dialog.findViewById(R.id.add_config_text_button1).performClick();
    }

    @Test
    public void aThemeDownloadedFromTheStoreApplies() throws Exception {
        // A theme with id 7, already unpacked where the store would put it: the theme dir, the id
        // and material make the folder name, and it holds one config.json.
        File theme = new File(StoragePaths.getThemeDir() + 7 + "material");
        theme.mkdirs();
        Files.write(new File(theme, "config.json").toPath(),
                "{\"effectList\":[{\"type\":2,\"duration\":1000,\"start_time\":0,\"end_time\":1000,\"path\":\"body\"}],\"backgroundColor\":1}".getBytes());
        EditorActivity editor = open(3, null, null);
        // Delivers the store's answer the way the editor receives it, with the theme id in
        // apply_new_theme_id.
        editor.onActivityResult(14, 8, new Intent().putExtra("apply_new_theme_id", 7));
        // The theme is applied in the background, so the test waits for the project to carry one.
        await(() -> db(editor).getFxThemeU3DEntity() != null);
        assertEquals(7, db(editor).getFxThemeU3DEntity().fxThemeId);
        // The path stored in the project is the theme folder with a trailing separator.
        assertEquals(theme.getPath() + File.separator, db(editor).getFxThemeU3DEntity().u3dThemePath);
    }

    @Test
    public void theFullScreenPreviewHandsTheProjectBack() throws Exception {
        EditorActivity editor = open(3, null, null);
        editor.findViewById(R.id.bt_video_fullscreen).performClick();
        // The fullscreen button starts FullScreenPreviewActivity.
        Intent asked = shadowOf(editor).getNextStartedActivity();
        assertEquals(FullScreenPreviewActivity.class.getName(), asked.getComponent().getClassName());
        FullScreenPreviewActivity full = Robolectric.buildActivity(FullScreenPreviewActivity.class, asked).setup().get();
        // Back finishes the preview with result 15, which is handed on to the editor. The project
        // still has its three clips afterwards.
        full.onBackPressed();
        assertTrue(full.isFinishing());
        assertEquals(15, shadowOf(full).getResultCode());
        shadowOf(editor).receiveResult(asked, 15, shadowOf(full).getResultIntent());
        assertEquals(3, db(editor).getClipList().size());
    }

    @Test
    public void thePickersCloseOnceTheEditorIsUp() throws Exception {
        // A bare activity stands for the home screen that starts the chain: music picker, then
        // media picker, then the editor.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigMusicActivity.Companion.start(home, EditorType.IntelligentEditor, PageType.HOME.getCode());
        ActivityController<ConfigMusicActivity> music = Robolectric.buildActivity(ConfigMusicActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // The media picker is asked for 2 photos, while the editor itself is then opened with 3
        // through open.
        MediaSelectActivity.Companion.start(music.get(), 2, EditorType.IntelligentEditor, null, null);
        ActivityController<MediaSelectActivity> picker = Robolectric.buildActivity(MediaSelectActivity.class,
                shadowOf(music.get()).getNextStartedActivity()).setup();
        EditorActivity editor = open(3, null, null);
        assertTrue(picker.get().isFinishing());
        assertTrue(music.get().isFinishing());
        // a new song for the smart project, chosen from this editor, opens another in its place
        EventBus.getDefault().post(new TrimEvent(10006, null));
        assertTrue(editor.isFinishing());
        // their listeners live on an app-wide bus: leave it clean for other tests
        picker.pause().stop().destroy();
        music.pause().stop().destroy();
    }

    @Test
    public void theDraftHoldsTheProjectAsItWasSaved() throws Exception {
        EditorActivity editor = open(3, null, null);
        // The app-wide draft manager receives the save.
        DraftBoxManager drafts = VideoEditorApplication.getInstance().getDraftBoxManager();
        // The removal below happens while the save may still be writing.
        editor.saveProject();
        // the user goes on editing at once
        db(editor).getClipList().remove(2);
        await(() -> drafts.getCurrentDraft() != null && new File(drafts.getCurrentDraft().getFilePath()).length() > 0);
        // A non-empty file may still be mid-write, so the pause lets the save finish before the
        // file is read.
        Thread.sleep(200);
        // The draft is a serialized MediaDatabase. Three clips show the save captured the project
        // before clip 2 was removed.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(drafts.getCurrentDraft().getFilePath()))) {
            assertEquals(3, ((MediaDatabase) in.readObject()).getClipList().size());
        }
    }
}
