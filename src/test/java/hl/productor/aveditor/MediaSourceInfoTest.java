package hl.productor.aveditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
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
        assertEquals(360, mp4.displayWidth());
        assertEquals(2500, mp4.durationMs());
        assertEquals(30f, mp4.frameRate(), 0.01f);
        assertEquals("h264", mp4.videoCodecName());
    }

    @Test
    public void unreadableFileGivesEmptyInfo() throws IOException {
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
        assertEquals(2_500_000, tl.getDurationUs());
        source.setTimelineTimeUs(1_000_000, 4_000_000);
        assertEquals(4_000_000, tl.getDurationUs());
        tl.setDurationUs(10_000_000);
        assertEquals(10_000_000, tl.getDurationUs());
        assertNull(track.addSource(8, tmp.getRoot() + "/missing.mp4"));
        assertEquals(1, track.getSourceCount());
    }

    private String image(String format, int w, int h) throws IOException {
        File f = tmp.newFile("image." + format);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, f);
        return f.getPath();
    }

    /** An MP4 with one 30 fps h264 track turned by 90 degrees (no sample data). */
    private String mp4(int w, int h, int ms) throws IOException {
        int[] rot90 = {0, 0x10000, 0, -0x10000, 0, 0, 0, 0, 0x40000000};
        byte[] moov = box("moov",
                box("mvhd", 0, 0, 0, 1000, ms, 0x10000, 0x01000000, 0, 0, new int[9], new int[6], 2),
                box("trak",
                        box("tkhd", 3, 0, 0, 1, 0, ms, 0, 0, 0, 0, rot90, w << 16, h << 16),
                        box("mdia",
                                box("mdhd", 0, 0, 0, 30000, ms * 30, 0x55c40000),
                                box("hdlr", 0, 0, "vide".getBytes(StandardCharsets.US_ASCII), new int[3], new byte[1]),
                                box("minf", box("stbl",
                                        box("stsd", 0, 1, box("avc1", new byte[78])),
                                        box("stts", 0, 1, ms * 30 / 1000, 1000))))));
        File f = tmp.newFile("clip" + System.nanoTime() + ".mp4");
        Files.write(f.toPath(), concat(box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), 0x200), moov));
        return f.getPath();
    }

    private static byte[] box(String type, Object... parts) throws IOException {
        byte[] body = concat(parts);
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length)
                .put(type.getBytes(StandardCharsets.US_ASCII)).put(body).array();
    }

    private static byte[] concat(Object... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof byte[]) {
                out.write((byte[]) p);
            } else {
                for (int v : p instanceof int[] ? (int[]) p : new int[]{(Integer) p}) {
                    out.write(ByteBuffer.allocate(4).putInt(v).array());
                }
            }
        }
        return out.toByteArray();
    }
}
