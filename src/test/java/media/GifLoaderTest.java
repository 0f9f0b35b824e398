/*
 * Writes tiny GIFs whose frames carry given delays and loads them with GifLoader into a GifInfo.
 * The GifInfo is filled asynchronously and signals completion through its decoded field. The test
 * polls that flag, then checks per-frame durations, the total and the count. It also checks that a
 * missing file still finishes decoding, with no frames.
 */
package media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GifLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 1x1 gif whose frames show for the given delays (1/100 s). */
    private File gif(int... delays) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("GIF89a".getBytes());
        out.write(new byte[]{1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff});
        for (int d : delays) {
            // The delay is written low byte then high byte, so 10 becomes 10, 0 and 300 would
            // become 44, 1.
            out.write(new byte[]{0x21, (byte) 0xf9, 4, 0, (byte) d, (byte) (d >> 8), 0, 0});
            out.write(new byte[]{0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0});
        }
        out.write(0x3b);
        // Fixed name: calling gif() twice in one test would throw, since TemporaryFolder.newFile
        // refuses an existing file.
        File f = tmp.newFile("s.gif");
        try (FileOutputStream fo = new FileOutputStream(f)) {
            fo.write(out.toByteArray());
        }
        return f;
    }

    private GifInfo load(String path) throws Exception {
        GifInfo info = new GifInfo();
        // frames starts as an empty list so the missing-file case can assert a size of 0.
        info.frames = new ArrayList<>();
        new GifLoader(RuntimeEnvironment.getApplication(), info).load(path);
        // Polls up to 500 x 10 ms, about 5 s, for decoded to turn true.
        for (int i = 0; i < 500 && !info.decoded; i++) Thread.sleep(10);
        assertTrue(info.decoded);
        return info;
    }

    @Test
    public void framesKeepTheirDelays() throws Exception {
        GifInfo info = load(gif(10, 20).getPath());

        assertEquals(2, info.frames.size());
        // Delays in hundredths of a second become milliseconds: 10 gives 100 and 20 gives 200.
        assertEquals(100, info.frames.get(0).duration);
        assertEquals(200, info.frames.get(1).duration);
        assertEquals(300, info.duration);
        assertEquals(2, info.frameCount);
        // Frame duration is in seconds here and matches the first frame's 0.1 s, not the 0.15 s
        // mean.
        assertEquals(0.1f, info.getFrameDuration(), 0.0001f);
    }

    @Test
    public void aMissingFileEndsDecodedWithNoFrames() throws Exception {
        GifInfo info = load(new File(tmp.getRoot(), "none.gif").getPath());

        assertEquals(0, info.frames.size());
        assertEquals(0, info.duration);
    }
}
