/*
 * Runs BaseEditorActivity through a minimal Host subclass that gives it a timeline box, a 640x480
 * view size and callbacks that record what happens. openThreePhotos starts the editor singleton,
 * builds a MediaDatabase of three generated PNGs, waits for picture caching, and puts a filter on
 * the middle clip. It then hands the database to Host, which creates MyView. No GL thread draws
 * here, so drawUntil takes the renderer out of MyView, calls onDrawFrame itself, and idles the
 * main looper after each frame. One test checks that playback advances the reported time; the
 * other checks which filter paths survive opening.
 */
package com.obsavel.videoeditor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RelativeLayout;

import app.resid.IdRes;
import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.database.MediaClip;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity;
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest;

import hl.productor.aveditor.MediaFiles;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The editor's preview through BaseEditorActivity: three photos play in MyView, unsupported filters are cleared first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseEditorActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * positions collects every current time the editor reports. stopped is set when playback ends,
     * and drawUntil uses it to stop drawing early.
     */
    public static class Host extends BaseEditorActivity {
        final List<Integer> positions = new ArrayList<>();
        boolean stopped;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            RelativeLayout box = new RelativeLayout(this);
            // createEditorView puts MyView's view into the view with this id, as the first test
            // checks through getChildAt(0).
            box.setId(IdRes.rl_timeline_box);
            setContentView(box);
            // The size is set in onCreate, so it is already in place when open creates the editor
            // view.
            setViewWidth(640);
            setViewHeight(480);
        }

        void open(MediaDatabase db) {
            // The database is set first and the editor view is created after it, within the same
            // call.
            setMediaDatabase(db);
            createEditorView(this);
        }

        MyView view() { return getMyView(); }
        void play(boolean on) { togglePlayback(on); }
        public void onPlayStop() { stopped = true; }
        public void onUpdateCurrentTime(int total, int current) { positions.add(current); }
        public void onEffectRefreshComplete(EffectOperateType type) { }
        public void onAllRefreshComplete() { }
    }

    private Host openThreePhotos(String filterPath) throws Exception {
        // The editor is started again on every call, working in the test's temporary root.
        EnVideoEditor.INSTANCE.initSlideShowEditor(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath(), "TapSlide");
        File dir = tmp.newFolder();
        MediaDatabase db = new MediaDatabase();
        for (int i = 0; i < 3; i++) {
            db.addClip(MediaFiles.png(new File(dir, "photo" + i + ".png"), 640, 480));
        }
        // Blocks until the database reports its picture cache finished, so the host only ever
        // opens fully cached clips.
        EditorActivityTest.await(db::isCachePictrueFinished);
        FxFilterEntity filter = new FxFilterEntity();
        // Id 7 and the caller's path decide the outcome: an hlfilter path comes back as -1 with an
        // empty path, while a lut path keeps id 7.
        filter.filterId = 7;
        filter.filterPath = filterPath;
        db.getClipList().get(1).fxFilterEntity = filter;
        // setup() has already run onCreate, so the box and the 640x480 size exist before open is
        // called.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.open(db);
        return host;
    }

    /** Draws the preview frames as the GL thread would (it never runs under Robolectric). */
    private void drawUntil(Host host, int frames) throws Exception {
        // The renderer is a private field of MyView, so reflection reaches it.
        Field preview = MyView.class.getDeclaredField("mAimaTimelinePreview");
        preview.setAccessible(true);
        // Stops at the frame limit or as soon as onPlayStop fires. For example, 60 frames with a
        // 10 ms sleep each cover at least about 0.6 s of wall time.
        for (int i = 0; i < frames && !host.stopped; i++) {
            ((GLSurfaceView.Renderer) preview.get(host.view())).onDrawFrame(null);
            Thread.sleep(10);
            // Runs whatever the frame posted to the main thread before the next frame is drawn.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void threePhotosPlayAndTheTimeAdvances() throws Exception {
        // An empty filter path gives the middle clip a filter that the first test ignores.
        Host host = openThreePhotos("");
        RelativeLayout box = host.findViewById(IdRes.rl_timeline_box);
        assertEquals(host.view().getView(), box.getChildAt(0));
        host.play(true);
        assertTrue(host.view().isPlaying());
        drawUntil(host, 60);
        // At least two time updates are needed, and the last must be later than the first, to show
        // that playback moved forward.
        assertTrue(host.positions.size() > 1);
        assertTrue(host.positions.get(host.positions.size() - 1) > host.positions.get(0));
        host.play(false);
        assertFalse(host.view().isPlaying());
    }

    @Test
    public void unsupportedFilterIsClearedOthersStay() throws Exception {
        // The clip at index 1 is the one openThreePhotos gave the filter.
        MediaClip clip = openThreePhotos("/materials/hlfilter/7").getMediaDatabase().getClipList().get(1);
        assertEquals(-1, clip.fxFilterEntity.filterId);
        assertEquals("", clip.fxFilterEntity.filterPath);

        // A second open starts the editor again with a new folder from newFolder, so the two cases
        // share no files.
        clip = openThreePhotos("/materials/lut/7").getMediaDatabase().getClipList().get(1);
        assertEquals(7, clip.fxFilterEntity.filterId);
    }
}
