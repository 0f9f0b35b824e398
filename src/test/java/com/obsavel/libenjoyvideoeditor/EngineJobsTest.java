/*
 * Runs the engine end to end under Robolectric. initEditor gives the slideshow editor the
 * temporary folder as its root. Each test feeds generated media in, collects listener callbacks
 * into the shared events list, and polls until the expected event appears. Playback needs the GL
 * preview renderer driven by hand on the test thread, while exports run without a view. The
 * broken-input test checks that no callback fires and no file is written.
 */
package com.obsavel.libenjoyvideoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType;
import com.obsavel.libenjoyvideoeditor.tool.ToolsExportType;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest;

import hl.productor.aveditor.MediaFiles;
import hl.productor.aveditor.MediaSourceInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The engine's jobs from the app's side: a slideshow of three images plays and exports; a video's sound becomes an mp3. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();

    @Before
    public void initEditor() {
        // Runs before every test, so each test's engine works inside that test's own temporary
        // folder.
        EnVideoEditor.INSTANCE.initSlideShowEditor(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath(), "TapSlide");
    }

    private MediaDatabase threeImages() throws Exception {
        MediaDatabase db = new MediaDatabase();
        for (int i = 0; i < 3; i++) {
            // Each 640x480 png must be added with a result of 0.
            assertEquals(0, db.addClip(MediaFiles.png(tmp.newFile("photo" + i + ".png"), 640, 480)));
        }
        // Blocks until the database reports its picture cache finished, so the clips are ready
        // before play or export.
        EditorActivityTest.await(db::isCachePictrueFinished);
        return db;
    }

    /** Waits for the event; with a view, draws its preview frames as the GL thread would (it never runs under Robolectric). */
    private void waitFor(String event, MyView view) throws Exception {
        // The preview renderer is a private field of MyView, so it is fetched by reflection once
        // before the loop.
        Field preview = MyView.class.getDeclaredField("mAimaTimelinePreview");
        preview.setAccessible(true);
        // At most 3000 rounds of 10 ms (about 30 s), ending as soon as the event is recorded. A
        // timeout raises nothing here, so the caller's assertions report it.
        for (int i = 0; i < 3000 && !events.contains(event); i++) {
            if (view != null) {
                ((GLSurfaceView.Renderer) preview.get(view)).onDrawFrame(null);
            }
            Thread.sleep(10);
            // Idling the main looper delivers anything the engine posted to the main thread, where
            // listener callbacks may arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void slideshowPlaysToItsEnd() throws Exception {
        MediaDatabase db = threeImages();
        List<Integer> positions = new ArrayList<>();
        // The listener records stop and every reported position; the last position must exceed the
        // first, showing that time advanced.
        MyView view = new MyView(RuntimeEnvironment.getApplication(), 640, 480, new IMediaListener() {
            public void onPlayStop() { events.add("stop"); }
            public void onUpdateCurrentTime(int total, int current) { positions.add(current); }
            public void onEffectRefreshComplete(EffectOperateType type) { }
            public void onAllRefreshComplete() { }
        });
        // Pushes the three-clip database into the view before play is called.
        EnMediaDateOperateKt.refreshAllData(view, db);
        view.play();
        waitFor("stop", view);
        assertTrue(events.contains("stop"));
        assertTrue(!view.isPlaying());
        assertTrue(positions.size() > 1 && positions.get(positions.size() - 1) > positions.get(0));
    }

    private IExportListener exportListener() {
        return new IExportListener() {
            public void onExportUpdateProcess(int progress) { }
            public void onExportFinish(String path) { events.add("finish " + path); }
            public void onExportStop() { events.add("stop"); }
            public void onExportUnException(String exInfo) { events.add("error " + exInfo); }
        };
    }

    @Test
    public void slideshowExportsToMp4() throws Exception {
        String out = tmp.getRoot() + "/slideshow.mp4";
        new EnVideoExport(RuntimeEnvironment.getApplication(), threeImages(), 640, 480, 30, 1, out, false, exportListener())
                .startExportVideo();
        waitFor("finish " + out, null);
        // The list must be exactly one finish event with this path, so neither stop nor an error
        // was reported during the export.
        assertEquals("[finish " + out + "]", events.toString());
        assertTrue(new File(out).length() > 0);
    }

    @Test
    public void videoSoundBecomesMp3() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String video = MediaFiles.mp4(tmp.newFile("clip.mp4"), 640, 360, 3000, true);
        String mp3 = tmp.getRoot() + "/clip.mp3";
        // Takes the audio from 500 to 2500 ms of the 3000 ms clip, so the mp3 should last 2000 ms
        // within 30 ms.
        new EnVideoToolsExport(activity, ToolsExportType.TO_AUDIO, video, mp3, 500, 2500, "", exportListener()).startExportVideo();
        waitFor("finish " + mp3, null);
        assertEquals("[finish " + mp3 + "]", events.toString());
        assertEquals(2000, new MediaSourceInfo(mp3, false).durationMs(), 30);
    }

    @Test
    public void unreadableVideoGivesNoMp3() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String mp3 = tmp.getRoot() + "/none.mp3";
        // newFile creates an empty file, so the input has no media in it at all.
        new EnVideoToolsExport(activity, ToolsExportType.TO_AUDIO, tmp.newFile("broken.mp4").getPath(), mp3, 0, 1000, "", exportListener())
                .startExportVideo();
        // About 1 s of real time with the looper idled; unlike waitFor, this does not stop early
        // because no event is expected.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "[]" shows the export reported nothing at all, not even an error or a stop.
        assertEquals("[]", events.toString());
        assertTrue(!new File(mp3).exists());
    }
}
