/*
 * Builds minimal media files byte by byte for tests. PNGs are made from deflated grey scanlines,
 * and MP4s are a tree of header boxes only. Both go through concat, which lays byte arrays down as
 * they are and ints as 4-byte big-endian words. box and chunk wrap a payload with the length and
 * type the container formats require.
 */
package hl.productor.aveditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Writes MP4 headers as a camera would (no sample data): a 30 fps h264 track turned by 90 degrees, an optional AAC track; and plain PNG images. */
public final class MediaFiles {
    /** A grey RGB picture. */
    public static String png(File f, int w, int h) throws IOException {
        // Each scanline is one filter byte plus three bytes per pixel, so a 2x1 image needs
        // (2*3+1)*1 = 7 bytes.
        byte[] rows = new byte[(w * 3 + 1) * h];
        java.util.Arrays.fill(rows, (byte) 0x80);
        for (int y = 0; y < h; y++) {
            // After the fill has written 0x80 everywhere, the first byte of each row is set back
            // to 0, the PNG filter type None.
            rows[y * (w * 3 + 1)] = 0;
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // Closing the DeflaterOutputStream in try-with-resources finishes the zlib stream before z
        // is read; reading it earlier would give a truncated IDAT.
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            d.write(rows);
        }
        Files.write(f.toPath(), concat(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'},
                chunk("IHDR", concat(w, h, new byte[]{8, 2, 0, 0, 0})), chunk("IDAT", z.toByteArray()), chunk("IEND", new byte[0])));
        return f.getPath();
    }

    private static byte[] chunk(String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(ascii(type));
        crc.update(data);
        // A chunk is length, type, data, CRC. The CRC covers type and data but not the length.
        return concat(data.length, ascii(type), data, (int) crc.getValue());
    }

    public static String mp4(File f, int w, int h, int ms, boolean audio) throws IOException {
        // Transformation matrix for the video tkhd; MediaSourceInfoTest reads it back as a
        // rotation of 90.
        int[] rot90 = {0, 0x10000, 0, -0x10000, 0, 0, 0, 0, 0x40000000};
        // Timescale 30000 with duration ms*30 equals ms milliseconds, so 2500 ms gives 75000
        // units. The single stts entry has ms*30/1000 samples of 1000 units (1/30 s) each, which
        // reads back as 30 fps. 2500 ms gives 75 samples, and the division truncates, so 2510 ms
        // also gives 75.
        byte[] video = box("trak",
                box("tkhd", 3, 0, 0, 1, 0, ms, 0, 0, 0, 0, rot90, w << 16, h << 16),
                box("mdia",
                        box("mdhd", 0, 0, 0, 30000, ms * 30, 0x55c40000),
                        box("hdlr", 0, 0, ascii("vide"), new int[3], new byte[1]),
                        box("minf", box("stbl",
                                box("stsd", 0, 1, box("avc1", new byte[78])),
                                box("stts", 0, 1, ms * 30 / 1000, 1000)))));
        // Audio is a second track, with track id 2. Its mdhd counts 44100 units per second, so
        // 2000 ms becomes 2000*441/10 = 88200 units. These int products overflow for very long
        // durations.
        byte[] sound = !audio ? new byte[0] : box("trak",
                box("tkhd", 3, 0, 0, 2, 0, ms, 0, 0, 0, 0x01000000, new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}, 0, 0),
                box("mdia",
                        box("mdhd", 0, 0, 0, 44100, ms * 441 / 10, 0x55c40000),
                        box("hdlr", 0, 0, ascii("soun"), new int[3], new byte[1]),
                        box("minf", box("stbl",
                                box("stsd", 0, 1, box("mp4a", 0, 1, 0, 0, 0x00020010, 0, 44100 << 16))))));
        // mvhd uses timescale 1000, so its duration is plain milliseconds.
        Files.write(f.toPath(), concat(box("ftyp", ascii("isom"), 0x200),
                box("moov", box("mvhd", 0, 0, 0, 1000, ms, 0x10000, 0x01000000, 0, 0, new int[9], new int[6], 3), video, sound)));
        return f.getPath();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] box(String type, Object... parts) throws IOException {
        byte[] body = concat(parts);
        // The size word counts the 8-byte header too, so an empty box is 8 bytes long.
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length).put(ascii(type)).put(body).array();
    }

    private static byte[] concat(Object... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof byte[]) {
                out.write((byte[]) p);
            } else {
                // Anything that is neither byte[] nor int[] is cast to Integer, so a long or a
                // String throws ClassCastException.
                for (int v : p instanceof int[] ? (int[]) p : new int[]{(Integer) p}) {
                    out.write(ByteBuffer.allocate(4).putInt(v).array());
                }
            }
        }
        return out.toByteArray();
    }
}
