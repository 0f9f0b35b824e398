/*
 * Builds a two-frame APNG by lifting the IHDR and IDAT chunks out of PNGs that ImageIO encodes.
 * These are rewritten alongside the acTL, fcTL and fdAT chunks the APNG format adds.
 * media.ApngDecoder.decode is expected to return full-canvas frames with delays and totals.
 * apng.ApngDecoder.readNextFrame is expected to hand back each frame's data as a standalone PNG
 * stream. twoFrameApng is public so StickerFxTest reuses the same fixture.
 */
package media;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apng.ApngFrame;
import apng.FrameData;

@RunWith(RobolectricTestRunner.class)
public class ApngDecoderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] png(int w, int h, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Every pixel gets the same colour, so any decoded pixel can be checked against it.
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Data of the first chunk of the given type in a png. */
    private static byte[] chunk(byte[] png, String type) {
        // Starts after the 8-byte signature and steps through chunks as length, type, data, CRC.
        // There is no end check, so a type that never appears runs off the buffer and throws
        // BufferUnderflowException.
        ByteBuffer b = ByteBuffer.wrap(png, 8, png.length - 8);
        while (true) {
            int len = b.getInt();
            byte[] t = new byte[4];
            b.get(t);
            byte[] data = new byte[len];
            b.get(data);
            b.getInt();
            if (new String(t).equals(type)) return data;
        }
    }

    private static void write(DataOutputStream out, String type, byte[] data) throws Exception {
        out.writeInt(data.length);
        // Type and data are joined into one array because the CRC has to cover both.
        byte[] td = new byte[data.length + 4];
        System.arraycopy(type.getBytes(), 0, td, 0, 4);
        System.arraycopy(data, 0, td, 4, data.length);
        out.write(td);
        CRC32 crc = new CRC32();
        crc.update(td);
        out.writeInt((int) crc.getValue());
    }

    private static byte[] fctl(int seq, int w, int h, int x, int y, int num, int den) {
        // The 26-byte fcTL payload is sequence, width, height, x and y offset, and delay as
        // num/den seconds. The dispose and blend bytes are left at 0.
        return ByteBuffer.allocate(26).putInt(seq).putInt(w).putInt(h).putInt(x).putInt(y)
                .putShort((short) num).putShort((short) den).put((byte) 0).put((byte) 0).array();
    }

    /** A 4x3 red first frame for 100 ms, then a 2x2 blue patch (an fdAT frame) for 200 ms. */
    public static File twoFrameApng(File f) throws Exception {
        byte[] red = png(4, 3, 0xff0000), blue = png(2, 2, 0x0000ff);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Reuses the PNG signature from the encoded red image.
        out.write(Arrays.copyOf(red, 8));
        write(out, "IHDR", chunk(red, "IHDR"));
        // acTL declares 2 frames and 0 plays.
        write(out, "acTL", ByteBuffer.allocate(8).putInt(2).putInt(0).array());
        // Frame 0 fills the whole 4x3 canvas for 1/10 s = 100 ms. Its data stays in IDAT, so it is
        // also the default image.
        write(out, "fcTL", fctl(0, 4, 3, 0, 0, 1, 10));
        write(out, "IDAT", chunk(red, "IDAT"));
        // Frame 1 covers a 2x2 area at offset (1,1), inside the 4x3 canvas, for 20/100 s = 200 ms.
        write(out, "fcTL", fctl(1, 2, 2, 1, 1, 20, 100));
        byte[] idat = chunk(blue, "IDAT");
        // fdAT data is a sequence number followed by IDAT bytes; sequence numbers run 0, 1, 2
        // across the fcTL, fcTL and fdAT chunks.
        write(out, "fdAT", ByteBuffer.allocate(idat.length + 4).putInt(2).put(idat).array());
        write(out, "IEND", new byte[0]);
        try (FileOutputStream fo = new FileOutputStream(f)) {
            fo.write(bytes.toByteArray());
        }
        return f;
    }

    @Test
    public void framesCarryTheirDelaysAndTheAnimationLength() throws Exception {
        ArrayList<ApngFrame> frames = ApngDecoder.decode(twoFrameApng(tmp.newFile("two.png")).getPath());

        assertEquals(2, frames.size());
        assertEquals(100, frames.get(0).getDuration());
        assertEquals(200, frames.get(1).getDuration());
        // The end time is the sum of the delays, 100 + 200 = 300, reported on the first frame.
        assertEquals(300, frames.get(0).getEndTime());
        assertEquals(2, frames.get(0).getFrameCount());
        // The second frame comes back at canvas size, 4x3, not at its 2x2 patch size.
        assertEquals(4, frames.get(1).bitmap.getWidth());
        assertEquals(3, frames.get(1).bitmap.getHeight());
    }

    @Test
    public void anFdatFrameReadsAsAPlainPng() throws Exception {
        apng.ApngDecoder decoder = new apng.ApngDecoder(twoFrameApng(tmp.newFile("two.png")).getPath());
        decoder.readNextFrame();
        FrameData second = decoder.readNextFrame();

        // The fdAT frame's stream must decode with ImageIO as an ordinary PNG 2 pixels wide.
        BufferedImage img = ImageIO.read(second.getStream());
        assertEquals(2, img.getWidth());
        // Colour is compared without the alpha byte that getRGB adds.
        assertEquals(0x0000ff, img.getRGB(1, 1) & 0xffffff);
    }

    @Test
    public void notAPngGivesNoFrames() throws Exception {
        File f = tmp.newFile("text.png");
        try (FileOutputStream fo = new FileOutputStream(f)) {
            fo.write("not an image at all".getBytes());
        }
        // Unreadable input yields an empty list rather than an exception.
        assertEquals(0, ApngDecoder.decode(f.getPath()).size());
    }
}
