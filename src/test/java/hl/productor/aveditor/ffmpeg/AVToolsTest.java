/*
 * Checks AVTools' native audio transcode on a header-only MP4 with an audio track. Writing an mp3
 * returns 0, and the result matches the 2000 ms source within 27 ms. Both duration readers agree,
 * progress ends at 100, and a missing input returns -1.
 */
package hl.productor.aveditor.ffmpeg;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import hl.productor.aveditor.MediaFiles;
import hl.productor.aveditor.MediaSourceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sound of a short video comes out as an mp3 of the same length. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AVToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void videoSoundToMp3() throws Exception {
        String video = MediaFiles.mp4(tmp.newFile("clip.mp4"), 640, 360, 2000, true);
        String mp3 = tmp.getRoot() + "/clip.mp3";
        // Return code 0 means success. The -1 case below uses the same arguments, so only the
        // input path differs.
        assertEquals(0, AVTools.nativeAudioTranscode(video, mp3, false, 44100, 2, 0, true, 128, 16, 0));
        assertEquals(2000, new MediaSourceInfo(mp3, false).durationMs(), 27);
        assertEquals(new MediaSourceInfo(mp3, false).durationMs(), AVTools.nativeGetAudioRealDuration(mp3));
        // Progress is read after the call returns, so it reflects the finished transcode.
        assertEquals(100, AVTools.nativeGetProgress());
        assertEquals(-1, AVTools.nativeAudioTranscode(tmp.getRoot() + "/missing.mp4", mp3, false, 44100, 2, 0, true, 128, 16, 0));
    }
}
