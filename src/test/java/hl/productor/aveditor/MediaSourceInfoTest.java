/*
 * Feeds MediaSourceInfo and the Timeline, TLTrack and TLSource model with real files written to a
 * temporary folder. These are ImageIO images, header-only MP4s from MediaFiles, and a text file
 * posing as a video. The assertions fix which values come from the headers and what an unreadable
 * or missing file reports. They also fix how a timeline's duration follows its sources until it is
 * set explicitly.
 */
package hl.productor.aveditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Media info and timelines read the real headers of files the test writes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaSourceInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void imageAndVideoInfoComeFromTheirHeaders() throws IOException {
        MediaSourceInfo png = new MediaSourceInfo(image("png", 320, 200), false);
        assertEquals(320, png.width());
        assertEquals(200, png.height());
        MediaSourceInfo jpeg = new MediaSourceInfo(image("jpg", 123, 45), false);
        assertEquals(123, jpeg.width());
        assertEquals(45, jpeg.height());

        MediaSourceInfo mp4 = new MediaSourceInfo(mp4(640, 360, 2500), false);
        assertEquals(640, mp4.width());
        assertEquals(360, mp4.height());
        assertEquals(90, mp4.rotation());
        // With rotation 90 the display width is the coded height, 360.
        assertEquals(360, mp4.displayWidth());
        assertEquals(2500, mp4.durationMs());
        // 30 fps comes from the MP4's sample delta of 1/30 s.
        assertEquals(30f, mp4.frameRate(), 0.01f);
        assertEquals("h264", mp4.videoCodecName());
    }

    @Test
    public void unreadableFileGivesEmptyInfo() throws IOException {
        // A real file with a video extension but no video content; every field is expected to be 0
        // rather than an exception.
        File text = tmp.newFile("notes.mp4");
        Files.write(text.toPath(), "not a video".getBytes(StandardCharsets.UTF_8));
        MediaSourceInfo info = new MediaSourceInfo(text.getPath(), false);
        assertEquals(0, info.width());
        assertEquals(0, info.durationMs());
        assertEquals(0, MediaSourceInfo.getMediaSourceDurationMs(tmp.getRoot() + "/missing.mp3"));
    }

    @Test
    public void timelineLastsTillItsLastSourceUnlessSet() throws IOException {
        Timeline tl = new Timeline(0, 0);
        TLTrack track = tl.addVideoTrack(1);
        TLSource source = track.addSource(7, mp4(640, 360, 2500));
        assertEquals(7, source.getSourceId());
        // The source's 2500 ms sets the timeline to 2,500,000 us without any duration set by hand.
        assertEquals(2_500_000, tl.getDurationUs());
        source.setTimelineTimeUs(1_000_000, 4_000_000);
        // Placing the source from 1 s to 4 s moves the timeline end to the source's end, 4,000,000
        // us.
        assertEquals(4_000_000, tl.getDurationUs());
        tl.setDurationUs(10_000_000);
        // An explicit duration overrides the one derived from the sources, even past the last
        // source.
        assertEquals(10_000_000, tl.getDurationUs());
        // A missing file yields null and is not added, so the count stays at 1.
        assertNull(track.addSource(8, tmp.getRoot() + "/missing.mp4"));
        assertEquals(1, track.getSourceCount());
    }

    private String image(String format, int w, int h) throws IOException {
        File f = tmp.newFile("image." + format);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, f);
        return f.getPath();
    }

    private String mp4(int w, int h, int ms) throws IOException {
        // nanoTime keeps names unique, because TemporaryFolder.newFile throws if the file already
        // exists.
        return MediaFiles.mp4(tmp.newFile("clip" + System.nanoTime() + ".mp4"), w, h, ms, false);
    }
}
