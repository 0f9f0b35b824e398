package timeline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hl.productor.aveditor.TimelineEditor;
import render.FxRenderer;
import render.RenderListener;
import render.RenderParams;
import render.VideoTrack;

/** The preview hears the project length, plays to its end and draws each frame at its own time (runs once timeline.* builds). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void theProjectLengthReachesThePreviewAndPlaysToItsEnd() throws Exception {
        TimelineHost host = new TimelineHost();
        AimaPreview preview = new AimaPreview(host);
        preview.setListener(new TimelineEditor.EditorListener() {
            public void onChangeTlDur(long ms) { events.add("duration " + ms); }
            public void onEndTlPlay() { events.add("end"); preview.stop(); }
            public void onUpdateCurTlPosition(long ms, long position) { }
        });
        host.setDuration(0.3f);
        preview.seekTo(0.1f);
        preview.play();
        for (int i = 0; i < 300 && !events.contains("end"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[duration 300, end]", events.toString());
        assertEquals(300f, preview.getCurrentTime(), 0.5f);
        assertEquals(false, preview.isPlaying());
    }

    @Test
    public void eachFrameIsDrawnAtThePreviewTime() throws Exception {
        TimelineHost host = new TimelineHost();
        AimaPreview preview = new AimaPreview(host);
        RenderParams params = new RenderParams();
        FxRenderer renderer = new FxRenderer();
        renderer.setClip(new VideoTrack());
        renderer.setListener(new RenderListener() {
            public void BeginRender(RenderParams rp) { }
            public void EndRender(RenderParams rp) { }
            public RenderParams getRenderGlobalParameters() { return params; }
            public void ContextCreated() { }
            public void CanvasSizeChanged(int w, int h) { }
        });
        preview.setRenderer(renderer);
        host.setDuration(5f);
        preview.seekTo(1.5f);
        preview.onSurfaceChanged(null, 640, 360);
        preview.onDrawFrame(null);
        assertEquals(1.5f, params.speed, 0.001f);
    }
}
