/*
 * Builds a two-photo project, hands it to a view through refreshAllData and then does the render
 * thread's work by hand: it sizes the preview and calls its onDrawFrame ten times while the view
 * plays. Every onUpdateCurrentTime call lands in the shared times list as a {total, position}
 * pair, and the asserts read only that list and the view's render time. Idling the main looper
 * after each step runs whatever the view posted to the main thread before the next step looks at
 * the results.
 */
package timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obsavel.libenjoyvideoeditor.EnMediaDateOperateKt;
import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.IMediaListener;
import com.obsavel.libenjoyvideoeditor.MyView;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest;

import hl.productor.aveditor.MediaFiles;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Two photos make a 4 s project; played, the position the view reports follows the engine clock
 * frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorPreviewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void thePositionFollowsThePlayingClock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The rule gives each run a fresh folder, deleted after the test, as the editor's root.
        EnVideoEditor.INSTANCE.initVideoEditor(app, tmp.getRoot().getPath(), "work");
        MediaDatabase db = new MediaDatabase();
        db.addClip(MediaFiles.png(tmp.newFile("a.png"), 640, 480), false);
        db.addClip(MediaFiles.png(tmp.newFile("b.png"), 480, 640), false);
        EditorActivityTest.await(db::isCachePictrueFinished);
        List<int[]> times = new ArrayList<>();
        MyView view = new MyView(app, 640, 360, new IMediaListener() {
            public void onPlayStop() { }
            public void onUpdateCurrentTime(int total, int position) { times.add(new int[]{total, position}); }
            public void onEffectRefreshComplete(EffectOperateType t) { }
            public void onAllRefreshComplete() { }
        });
        EnMediaDateOperateKt.refreshAllData(view, db);
        shadowOf(Looper.getMainLooper()).idle();
        // The GL thread has no surface here: frames are drawn by hand.
        Field field = MyView.class.getDeclaredField("mAimaTimelinePreview");
        field.setAccessible(true);
        AimaPreview preview = (AimaPreview) field.get(view);
        // The size must be set before play and the first frame; 640x360 matches the size the view
        // was built with.
        preview.onSurfaceChanged(null, 640, 360);
        view.play();
        for (int i = 0; i < 10; i++) {
            preview.onDrawFrame(null);
            // The 20 ms pause lets the playing clock move, so each frame's position can be
            // strictly larger than the one before.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One callback per drawn frame: ten frames give ten pairs.
        assertEquals(10, times.size());
        for (int i = 1; i < times.size(); i++) {
            assertEquals(4000, times.get(i)[0]);
            assertTrue(times.get(i)[1] > times.get(i - 1)[1]);
        }
        assertTrue(view.getRenderTime() >= times.get(9)[1]);
        view.release();
    }
}
