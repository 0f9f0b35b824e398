/*
 * Drives VideoEditorPlayer on a header-only MP4 through setDataSource, prepareAsync, play and
 * seekTo, recording its callbacks in order. Its callbacks and clock follow the Robolectric main
 * Looper, so idle and idleFor advance playback, and the position tracks the virtual time that
 * passed. An unreadable file must already fail in setDataSource.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import hl.productor.aveditor.MediaFiles;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The mp3 screen's preview: a video plays to its end; an unreadable file is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoEditorPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsAVideoToItsEnd() throws Exception {
        List<String> events = new ArrayList<>();
        VideoEditorPlayer player = new VideoEditorPlayer(RuntimeEnvironment.getApplication(), true);
        player.setOnPreparedListener(mp -> events.add("prepared " + mp.getDuration()));
        player.setOnVideoSizeChangedListener((mp, w, h, sarNum, sarDen) -> events.add(w + "x" + h));
        player.setOnCompletionListener(mp -> events.add("end"));
        player.setDataSource(MediaFiles.mp4(tmp.newFile("clip.mp4"), 640, 360, 2000, true));
        player.prepareAsync();
        // Idling delivers the callbacks queued by prepareAsync before play is called.
        shadowOf(Looper.getMainLooper()).idle();
        player.play();
        // 500 ms of virtual time moves the position from 0 to 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(500, player.getCurrentPosition());
        player.seekTo(1500);
        // From 1500, 600 ms would run past the 2000 ms end. Playback stops there and the position
        // stays at the duration, not 2100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(player.isPlaying());
        assertEquals(2000, player.getCurrentPosition());
        // Size arrives before prepared, and completion is reported once.
        assertEquals("[640x360, prepared 2000, end]", events.toString());
    }

    @Test(expected = IOException.class)
    public void refusesAFileItCannotRead() throws Exception {
        // An empty file from newFile is enough to make setDataSource throw IOException.
        new VideoEditorPlayer(RuntimeEnvironment.getApplication(), false)
                .setDataSource(tmp.newFile("notes.mp3").getPath());
    }
}
