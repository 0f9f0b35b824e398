/*
 * Tests EditorActivity under Robolectric, and holds the public static helpers the other editor
 * tests reuse: photos, openEditor, await, field and wav. open builds a project, lets setUp change
 * it, adds three photos, and opens the editor. It uses ManualEditor, or IntelligentEditor when a
 * song is given, and the controller field it sets is destroyed after each test. Private state is
 * read by reflection through field, and draw turns the preview's renderer by hand. Results of
 * other screens reach the editor through the shadow's receiveResult.
 */
package com.obsavel.videoeditor.mvvm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.tapslide.R;

import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.videoeditor.export.ExportSettings;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.common.EditorType;
import app.common.StoragePaths;
import app.resid.IdRes;
import com.obsavel.videoeditor.view.StoryBoardView;
import hl.productor.aveditor.MediaFiles;

/** The editor started on three photos, as MediaSelectActivity's Done starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * Holds the generated photos and videos; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by open or directly by a test; it stays null when a test builds an editor it doesn't
     * keep, hence the check in closeEditor.
     */
    private ActivityController<EditorActivity> controller;

    /** Closing the editor takes its listeners off the static event bus. */
    @After
    public void closeEditor() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private ActivityController<EditorActivity> open() throws Exception {
        // No project changes and no song: a manual editor on three photos.
        return open(db -> { });
    }

    private ActivityController<EditorActivity> open(java.util.function.Consumer<MediaDatabase> setUp) throws Exception {
        return open(setUp, null);
    }

    private ActivityController<EditorActivity> open(java.util.function.Consumer<MediaDatabase> setUp, SoundEntity song) throws Exception {
        MediaDatabase db = new MediaDatabase();
        // setUp runs before the photos are added, so fields such as load_type are already set when
        // the clips go in.
        setUp.accept(db);
        // A song selects IntelligentEditor; beats are always null here.
        controller = openEditor(photos(db, tmp.getRoot(), 3),
                (song == null ? EditorType.ManualEditor : EditorType.IntelligentEditor).getValue(), song, null);
        return controller;
    }

    /** Adds count 640x480 photos from dir and waits for their cache pictures, as the picker does before the editor opens. */
    public static MediaDatabase photos(MediaDatabase db, File dir, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Photos are named p0.png up to p{count-1}.png in dir.
            db.addClip(MediaFiles.png(new File(dir, "p" + i + ".png"), 640, 480), false);
        }
        // Fails after ten seconds if the cache pictures are still not finished.
        await(db::isCachePictrueFinished);
        return db;
    }

    /** The editor on a project as the picker's Done starts it, after its first focus. */
    public static ActivityController<EditorActivity> openEditor(MediaDatabase db, int editorType, SoundEntity song,
            ArrayList<Integer> beats) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent is recorded on the launching activity's shadow and read back just below.
        EditorActivity.startEditorWithSound(from, db, editorType, song, beats);
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        // Runs the work that setup posted before the focus change, which then builds the preview.
        shadowOf(Looper.getMainLooper()).idle();
        editor.windowFocusChanged(true);
        // Runs the work that the focus change posted.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    @Test
    public void thePreviewPlaysAndTheTimeAdvances() throws Exception {
        EditorActivity editor = open().get();
        assertEquals(3, db(editor).getClipList().size());
        // The player is a private field, read by reflection.
        MyView player = (MyView) field(editor, "player");
        // the project plays as soon as it is loaded
        assertTrue(player.isPlaying());
        TextView time = editor.findViewById(R.id.tx_bar_1);
        String before = time.getText().toString();
        // 120 frames, each drawn and then followed by a 10 ms sleep and an idle, so the time label
        // updates.
        draw(player, 120);
        assertNotEquals(before, time.getText().toString());
    }

    @Test
    public void aThemeFromTheStoreBecomesTheProjectsTheme() throws Exception {
        EditorActivity editor = open().get();
        // Calls onActivityResult directly with request 14 and result 8; the new theme's id travels
        // in apply_new_theme_id.
        editor.onActivityResult(14, 8, new Intent().putExtra("apply_new_theme_id", 1));
        // The theme is applied asynchronously, so the test polls until it is set.
        await(() -> db(editor).getFxThemeU3DEntity() != null);
        assertEquals(1, db(editor).getFxThemeU3DEntity().fxThemeId);
    }

    @Test
    public void theMusicScreensResultLandsInTheProject() throws Exception {
        EditorActivity editor = open().get();
        editor.findViewById(R.id.ll_edit_music).performClick();
        Intent asked = shadowOf(editor).getNextStartedActivity();
        assertEquals(ConfigMusicActivity.class.getName(), asked.getComponent().getClassName());

        SoundEntity song = new SoundEntity();
        // A 20-second silent file, with duration and end time set to match.
        song.path = wav(new File(tmp.getRoot(), "song.wav"), 20);
        song.duration = 20000;
        song.end_time = 20000;
        Activity music = Robolectric.buildActivity(Activity.class).setup().get();
        // setEditorResult sets the music screen's result on the given activity, which is replayed
        // into the editor below.
        EditorActivity.setEditorResult(music, db(editor), song, null);
        shadowOf(editor).receiveResult(asked, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        await(() -> !db(editor).getSoundList().isEmpty());
        SoundEntity sound = db(editor).getSoundList().get(0);
        // played from the editor's copy of the song, over the whole project
        assertTrue(sound.path.endsWith(".wav") && !sound.path.equals(song.path));
        // Starts at 0 on the project timeline.
        assertEquals(0, sound.gVideoStartTime);
    }

    @Test
    public void theSongPickedBeforeThePhotosBecomesTheMusic() throws Exception {
        SoundEntity song = new SoundEntity();
        song.path = wav(new File(tmp.getRoot(), "song.wav"), 20);
        song.duration = 20000;
        // Passing a song opens the editor as IntelligentEditor.
        EditorActivity editor = open(db -> { }, song).get();
        await(() -> !db(editor).getSoundList().isEmpty());
        assertTrue(db(editor).getSoundList().get(0).path.endsWith(".wav"));
    }

    @Test
    public void theOptionsScreensFilterGoesOnEveryClip() throws Exception {
        EditorActivity editor = open().get();
        editor.findViewById(R.id.ll_edit_options).performClick();
        Intent asked = shadowOf(editor).getNextStartedActivity();
        OptionsSettingActivity options = Robolectric.buildActivity(OptionsSettingActivity.class, asked).setup().get();
        ((RadioButton) options.findViewById(R.id.rb_1_filter)).setChecked(true);
        // The menu item is expected to apply the option and finish the options screen.
        shadowOf(options).clickMenuItem(R.id.action_batch_delte);
        assertTrue(options.isFinishing());
        shadowOf(editor).receiveResult(asked, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        for (MediaClip clip : db(editor).getClipList()) {
            // Every clip gets the same filter, not only the first.
            assertEquals(33, clip.fxFilterEntity.filterId);
        }
    }

    @Test
    public void photosSharedFromAnotherAppOpenInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Uri> shared = new ArrayList<>();
        for (String name : new String[]{"x.png", "y.png"}) {
            shared.add(Uri.fromFile(new File(MediaFiles.png(new File(tmp.getRoot(), name), 640, 480))));
        }
        // a video passes only from the Camera folder beside the video output folder, before any export
        File camera = new File(StoragePaths.getFFVideoDir(3), "Camera");
        // mkdirs creates both the video output folder and its Camera folder.
        camera.mkdirs();
        // This video sits in the Camera folder and is accepted.
        shared.add(Uri.fromFile(new File(MediaFiles.mp4(new File(camera, "c.mp4"), 320, 240, 1000, false))));
        // This video sits outside that folder and is refused.
        shared.add(Uri.fromFile(new File(MediaFiles.mp4(tmp.newFile("v.mp4"), 320, 240, 1000, false))));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        // Checks that the manifest routes a multiple share of PNGs to EditorActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(send, 0);
        assertEquals(EditorActivity.class.getName(), target.activityInfo.name);
        controller = Robolectric.buildActivity(EditorActivity.class, send).setup();
        // Two photos plus the Camera video: 3 clips.
        assertEquals(3, db(controller.get()).getClipList().size());
        // The refused video shows the unregnizeformat toast.
        assertEquals(app.getString(R.string.unregnizeformat), toast());
    }

    @Test
    public void aShareOfOnlyRefusedFilesClosesAfterItsMessage() throws Exception {
        // The only shared file is a video outside the Camera folder.
        Uri video = Uri.fromFile(new File(MediaFiles.mp4(tmp.newFile("v.mp4"), 320, 240, 1000, false)));
        // a screen that finishes in onCreate is not started or resumed
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, video)).create().get();
        // It finishes in onCreate after the toast.
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.unregnizeformat), toast());
    }

    /**
     * Throws NullPointerException if no toast was shown.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(IdRes.toast_text)).getText().toString();
    }

    @Test
    public void everyClipAtThreeSecondsMakesTheTotalFollow() throws Exception {
        // the batch-duration button is wired for photo projects only (and kept hidden)
        EditorActivity editor = open(db -> db.load_type = "image").get();
        // Opens the batch duration dialog.
        editor.findViewById(R.id.bt_time_batch_editor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar_duration_batch)).setProgress(30);
        // A progress of 30 is expected to give every clip 3000 ms.
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        for (MediaClip clip : db(editor).getClipList()) {
            assertEquals(3000, clip.duration);
        }
        // the engine reports the new total once it has reloaded the project
        await(() -> db(editor).getTotalDuration() == 3 * 3000);
    }

    @Test
    public void movingAClipInTheChooserReordersTheProject() throws Exception {
        EditorActivity editor = open().get();
        List<String> before = paths(db(editor));
        // Back from the editor is expected to start the chooser, read from the shadow next.
        editor.onBackPressed();
        Intent asked = shadowOf(editor).getNextStartedActivity();
        MediaSelectActivity chooser = Robolectric.buildActivity(MediaSelectActivity.class, asked).setup().get();
        StoryBoardView storyBoard = chooser.findViewById(IdRes.storyBoardView);
        assertEquals(3, storyBoard.getSortClipAdapter().getCount());
        // Moves the last clip to the front: order 0, 1, 2 becomes 2, 0, 1.
        storyBoard.getSortClipAdapter().moveItem(2, 0);
        chooser.findViewById(R.id.tv_select_done).performClick();
        // three clips, fewer than 6: confirmed
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The OK label may sit on either button, so whichever one reads ic_ok is clicked.
        for (int id : new int[]{IdRes.positiveButton, IdRes.negativeButton}) {
            TextView button = confirm.findViewById(id);
            if (button.getText().toString().equals(chooser.getString(R.string.ic_ok))) button.performClick();
        }
        // The chooser finishes only after the confirmation, possibly after looper work, hence the
        // wait.
        await(chooser::isFinishing);
        shadowOf(editor).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Expected order after the move: old positions 2, 0, 1.
        assertEquals(List.of(before.get(2), before.get(0), before.get(1)), paths(db(editor)));
    }

    @Test
    public void theShareLockedThemeAsksForAShareInsteadOfExporting() throws Exception {
        EditorActivity editor = open(db -> {
            db.fxThemeU3DEntity = new FxThemeU3DEntity();
            // The theme id comes from ExportSettings.getThemeId(2).
            db.fxThemeU3DEntity.fxThemeId = ExportSettings.getThemeId(2);
        }).get();
        // a themed project opens behind the loading dialog, which its threaded refresh closes
        await(() -> !((Dialog) field(editor, "loadingDialog")).isShowing());
        // rl_next is the export button.
        editor.findViewById(R.id.rl_next).performClick();
        // A share dialog shows, and no screen is started.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_facebook));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /**
     * Clip paths in project order, used to compare orderings.
     */
    private static List<String> paths(MediaDatabase db) {
        List<String> paths = new ArrayList<>();
        for (MediaClip clip : db.getClipList()) paths.add(clip.path);
        return paths;
    }

    public static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Waits at most ten seconds.
        await(done, 10_000);
    }

    /** Idles the main looper until done holds, failing after the given time. */
    public static void await(java.util.concurrent.Callable<Boolean> done, long millis) throws Exception {
        // Wall-clock deadline. The condition is checked first, so one that already holds returns
        // at once, and any exception from done ends the wait. Once time runs out with done still
        // false, assertTrue fails.
        long end = System.currentTimeMillis() + millis;
        while (!done.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A silent 16-bit mono PCM WAV of the given length. */
    static String wav(File file, int seconds) throws Exception {
        // Same silent 16-bit mono 8000 Hz WAV as in ConfigMusicActivityTest; 20 s gives 320000
        // data bytes after the 44-byte header.
        int rate = 8000, size = rate * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(size);
        // Files.write creates the file or truncates it; the path is returned as a string for the
        // entity fields.
        Files.write(file.toPath(), b.array());
        return file.getPath();
    }

    /** Draws the preview frames as the GL thread would (it never runs under Robolectric). */
    static void draw(MyView player, int frames) throws Exception {
        // The renderer is a private field; onDrawFrame gets null for its GL10 argument.
        Field preview = MyView.class.getDeclaredField("mAimaTimelinePreview");
        preview.setAccessible(true);
        for (int i = 0; i < frames; i++) {
            ((GLSurfaceView.Renderer) preview.get(player)).onDrawFrame(null);
            // The sleep and idle let the main looper pick up the progress each frame posts.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static MediaDatabase db(EditorActivity editor) throws Exception {
        return (MediaDatabase) field(editor, "mediaDatabase");
    }

    public static Object field(EditorActivity editor, String name) throws Exception {
        // getDeclaredField finds only fields declared on EditorActivity itself, not inherited
        // ones, and throws NoSuchFieldException for any other name.
        Field field = EditorActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(editor);
    }
}
