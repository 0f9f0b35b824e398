/*
 * Checks that StickerFx.getApngStickerByPath turns the two-frame test APNG (100 ms then 200 ms)
 * into an ApngInfo of 300 ms and two frames.
 */
package filters;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import media.ApngDecoderTest;
import media.ApngInfo;

@RunWith(RobolectricTestRunner.class)
public class StickerFxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The sticker managers take an apng sticker's length from what StickerFx loads. */
    @Test
    public void anApngStickerLastsItsWholeAnimation() throws Exception {
        File f = ApngDecoderTest.twoFrameApng(tmp.newFile("s.apng"));

        ApngInfo info = StickerFx.getApngStickerByPath(f.getPath(), 2000, 0);

        assertEquals(300, info.duration);
        assertEquals(2, info.frameCount);
        // 100 matches the first frame's delay, not the 150 ms mean of 300 over 2.
        assertEquals(100, info.getFrameDuration());
    }
}
