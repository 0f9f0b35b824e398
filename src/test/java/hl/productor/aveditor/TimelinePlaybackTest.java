/*
 * Runs a TimelineEditor preview and a TimelineExporter export against a Timeline and records their
 * listener callbacks in order. Both deliver results asynchronously, so each test polls in rounds.
 * Each round sleeps, then idles the main Looper so callbacks posted there run. Polling stops at
 * the expected end event or after a bounded number of rounds.
 */
package hl.productor.aveditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Preview reports the timeline's duration and its end; export renders every frame and writes the mp4. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelinePlaybackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by both listeners of a test. The assertions compare its exact contents, so extra or
     * reordered callbacks fail.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void previewPlaysToTheEnd() throws Exception {
        Timeline tl = new Timeline(0, 0);
        TimelineEditor preview = new TimelineEditor(tl) {};
        preview.setListener(new TimelineEditor.EditorListener() {
            public void onChangeTlDur(long ms) { events.add("duration " + ms); }
            public void onEndTlPlay() { events.add("end"); }
            public void onUpdateCurTlPosition(long ms, long position) { }
        });
        tl.setDurationUs(300_000);
        // Seeking to 100 ms before start leaves 200 ms to play; the duration event still reports
        // the full 300 ms.
        preview.seek(100);
        preview.start();
        // Up to 300 rounds of 10 ms, about 3 s, stopping once "end" is seen.
        for (int i = 0; i < 300 && !events.contains("end"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[duration 300, end]", events.toString());
        // The position ends exactly at the timeline end, 300 ms expressed in microseconds.
        assertEquals(300_000, preview.getCurrentPtsUs());
    }

    @Test
    public void exportWritesTheTimelineAtTheAskedSize() throws Exception {
        Timeline tl = new Timeline(0, 0);
        tl.addAudioTrack(1).addSource(1, MediaFiles.mp4(tmp.newFile("clip.mp4"), 320, 240, 2000, true));
        // The 2000 ms clip is cut to 1.5 s by the timeline duration.
        tl.setDurationUs(1_500_000);
        TimelineExporter exporter = new TimelineExporter(tl) {};
        List<Long> frames = new ArrayList<>();
        exporter.setRenderListener(new TimelineRender.RenderListener() {
            public void onGlEnvChanged() { }
            public boolean render(TimelineRenderParameter rp) { frames.add(rp.getCurrentPtsUs()); return true; }
        });
        exporter.setListener(new TimelineExporter.ExportListener() {
            public void onExportEnd() { events.add("end"); }
            public void onExportError(String error) { events.add(error); }
            public void onHwVideoEncodeError() { events.add("hw"); }
        });
        String out = tmp.getRoot() + "/slideshow.mp4";
        // 30 frames over 1.5 s is 20 per second, matching the third setting.
        exporter.start(new TimelineExporter.TimelineExportSettings(1280, 720, 20).setPath(out));
        // Stops on the first event of any kind, so an error or "hw" event ends the wait and fails
        // the next assertion with its text.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[end]", events.toString());
        assertEquals(30, frames.size());
        // Frames are 50,000 us apart starting at 0, so the 30th is at 29 * 50,000 = 1,450,000 us.
        assertEquals(1_450_000, (long) frames.get(29));
        MediaSourceInfo info = new MediaSourceInfo(out, false);
        assertEquals(1280, info.width());
        assertEquals(720, info.height());
        assertEquals(1500, info.durationMs());
        // The source clip's audio track comes out as AAC.
        assertEquals("aac", info.audioCodecName());
    }
}
