/*
 * Exports a project two ways and checks what the listeners hear and what lands on disk. The first
 * test skips the editor's public api: it prepares a host from a 2 s database that holds only
 * music, wraps the host in an exporter with an output-mode renderer, and asserts one end event at
 * 100 %, 20 frames, and a 2000 ms file with AAC audio. The second test goes through EnVideoExport
 * with one photo and asserts that progress 100 comes before finish. Both tests poll with a sleep
 * and a main-looper idle, because their events arrive after the start call has returned.
 */
package timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.EnVideoExport;
import com.obsavel.libenjoyvideoeditor.IExportListener;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.videoeditor.mvvm.ui.activity.EditorActivityTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hl.productor.aveditor.MediaFiles;
import hl.productor.aveditor.MediaSourceInfo;
import hl.productor.aveditor.TimelineExporter;
import render.FxRenderer;
import render.RenderMode;
import render.VideoTrack;

/** The export renders every frame, writes the project length with its music and reports 100 % at the end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExportTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theProjectIsExportedWithItsMusicAtItsLength() throws Exception {
        MediaDatabase db = new MediaDatabase();
        SoundEntity music = new SoundEntity();
        music.path = MediaFiles.mp4(tmp.newFile("song.m4a"), 0, 0, 4000, true);
        // The song runs 4000 ms but the project runs only 2 s; the 2000 ms asserted below shows
        // the export stops at the project's end, not at the song's end.
        music.end_time = 4000;
        music.gVideoEndTime = 2000;
        ArrayList<SoundEntity> sounds = new ArrayList<>();
        sounds.add(music);
        db.setSoundList(sounds);
        // This is in seconds: with the 10 passed to the export settings as frame rate, 2 s gives
        // the 20 frames asserted below.
        db.setMediaTotalTime(2f);
        TimelineHost host = new TimelineHost(44100, 2);
        host.prepare(db);
        AimaExporter exporter = new AimaExporter(host);
        FxRenderer renderer = new FxRenderer();
        renderer.setClip(new VideoTrack());
        renderer.setMode(RenderMode.Output);
        exporter.setRenderer(renderer);
        List<String> events = new ArrayList<>();
        exporter.setExportListener(new TimelineExporter.ExportListener() {
            // Records the progress at the moment the end arrives, so the expected "end 100" checks
            // both the end and the progress.
            public void onExportEnd() { events.add("end " + exporter.getProgress()); }
            public void onExportError(String error) { events.add(error); }
            public void onHwVideoEncodeError() { events.add("hw"); }
        });
        String out = tmp.getRoot() + "/show.mp4";
        exporter.startExport(new TimelineExporter.TimelineExportSettings(640, 360, 10).setPath(out));
        // Waits at most 500 × 10 ms, about 5 s, and stops at the first event of any kind.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one event is expected: an error or a hardware-encoder report would add to the
        // list and fail here.
        assertEquals("[end 100]", events.toString());
        assertTrue(exporter.isFinished());
        assertEquals(20, exporter.getFrameCount());
        assertEquals(2f, exporter.getDurationSeconds(), 0.001f);
        MediaSourceInfo info = new MediaSourceInfo(exporter.getOutputPath(), false);
        assertEquals(2000, info.durationMs());
        assertEquals("aac", info.audioCodecName());
    }

    @Test
    public void theExportScreenHearsTheEndBeforeTheFile() throws Exception {
        EnVideoEditor.INSTANCE.initSlideShowEditor(RuntimeEnvironment.getApplication(), tmp.getRoot().getPath(), "TapSlide");
        MediaDatabase db = new MediaDatabase();
        db.addClip(MediaFiles.png(tmp.newFile("photo.png"), 640, 480));
        EditorActivityTest.await(db::isCachePictrueFinished);
        List<String> events = new ArrayList<>();
        new EnVideoExport(RuntimeEnvironment.getApplication(), db, 640, 480, 10, 1, tmp.getRoot() + "/show.mp4", false,
                new IExportListener() {
                    public void onExportUpdateProcess(int progress) { events.add("" + progress); }
                    public void onExportFinish(String path) { events.add("finish"); }
                    public void onExportStop() { events.add("stop"); }
                    public void onExportUnException(String exInfo) { events.add(exInfo); }
                }).startExportVideo();
        // Keeps waiting past the progress event, since finish is the event that ends the export.
        for (int i = 0; i < 500 && !events.contains("finish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one progress update, of 100, then finish; there is no stop and no error text.
        assertEquals("[100, finish]", events.toString());
    }
}
