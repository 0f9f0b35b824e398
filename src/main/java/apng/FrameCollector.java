/*
 * Serves one apng frame as a complete png byte stream that an ordinary png decoder can read. The
 * caller sets the IHDR, adds ancillary chunks as they appear and adds the frame's data chunks. It
 * then sizes the header with prepareFrame and calls reset before reading. read yields the
 * signature, the header and the ancillary chunks as one cached prefix, then each added chunk in
 * order, then fixed closing bytes. clear drops the data chunks and reset only rewinds, so both are
 * needed between frames.
 */
package apng;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.CRC32;

/**
 * Rebuilds one frame of an apng as a standalone png stream: signature, IHDR (sized to the frame),
 * the ancillary chunks seen so far, the frame's data chunks, IEND.
 */
public class FrameCollector extends InputStream {
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private static final byte[] IEND = {0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xae, 0x42, 0x60, (byte) 0x82};

    /**
     * The whole IHDR chunk; prepareFrame swaps in a resized copy, so the array given to
     * setControlData keeps its contents.
     */
    private byte[] header;
    // ancillary chunks by type; a later chunk of the same type replaces the earlier one
    private final ArrayList<Integer> dataTypes = new ArrayList<>();
    private final ArrayList<byte[]> dataChunks = new ArrayList<>();
    private final ArrayList<MappedChunkReader> chunks = new ArrayList<>();
    /**
     * Built on the first read and kept until reset, so header or ancillary changes made after
     * reading starts appear only after reset.
     */
    private byte[] prefix;
    private int prefixPos;
    private int chunkIndex;
    private boolean chunkStarted;
    private int tailPos;

    /**
     * Big-endian, as png stores integers: 0x01020304 gives bytes 1, 2, 3, 4 at off.
     */
    public static void writeInt(int value, byte[] dst, int off) {
        dst[off] = (byte) (value >>> 24);
        dst[off + 1] = (byte) (value >>> 16);
        dst[off + 2] = (byte) (value >>> 8);
        dst[off + 3] = (byte) value;
    }

    /** The whole IHDR chunk: length, type, data, crc. */
    public void setControlData(byte[] ihdr) {
        header = ihdr;
    }

    public void addDataChunk(int type, byte[] chunk) {
        // A repeated type keeps its first position: adding types A, B and then a new A leaves the
        // order A, B, with the new A's bytes.
        int i = dataTypes.indexOf(type);
        if (i >= 0) {
            dataChunks.set(i, chunk);
        } else {
            dataTypes.add(type);
            dataChunks.add(chunk);
        }
    }

    public void addChunk(MappedChunkReader chunk) {
        chunks.add(chunk);
    }

    /** Gives the IHDR the frame's size and a matching crc. */
    public void prepareFrame(int width, int height) {
        if (header == null) return;
        header = header.clone();
        // Width sits at bytes 8 to 11 and height at 12 to 15, right after the 4-byte length and
        // the 4-byte type.
        writeInt(width, header, 8);
        writeInt(height, header, 12);
        CRC32 crc = new CRC32();
        // The crc covers the type and the 13 data bytes, so 4 + 13 = 17 bytes from offset 4, and
        // it is written at offset 21, just after them.
        crc.update(header, 4, 17);
        writeInt((int) crc.getValue(), header, 21);
    }

    /** Drops the data chunks of the previous frame. */
    public void clear() {
        chunks.clear();
    }

    /** Rewinds the stream to the start of a frame. */
    public void reset() {
        prefix = null;
        prefixPos = 0;
        chunkIndex = 0;
        chunkStarted = false;
        tailPos = 0;
    }

    private byte[] prefix() {
        if (prefix == null) {
            int n = SIGNATURE.length + (header == null ? 0 : header.length);
            for (byte[] c : dataChunks) n += c.length;
            prefix = new byte[n];
            System.arraycopy(SIGNATURE, 0, prefix, 0, SIGNATURE.length);
            int p = SIGNATURE.length;
            if (header != null) {
                System.arraycopy(header, 0, prefix, p, header.length);
                p += header.length;
            }
            for (byte[] c : dataChunks) {
                System.arraycopy(c, 0, prefix, p, c.length);
                p += c.length;
            }
        }
        return prefix;
    }

    @Override
    public int read() {
        byte[] one = new byte[1];
        // Masks the byte to 0..255 so that a byte of 0xff is not mistaken for the end of the
        // stream (-1).
        return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (len == 0) return 0;
        byte[] p = prefix();
        // Each call returns bytes from one part only, so a read can come back shorter than len at
        // a part boundary.
        if (prefixPos < p.length) {
            int n = Math.min(len, p.length - prefixPos);
            System.arraycopy(p, prefixPos, b, off, n);
            prefixPos += n;
            return n;
        }
        while (chunkIndex < chunks.size()) {
            MappedChunkReader chunk = chunks.get(chunkIndex);
            // markPosition runs once for each chunk, just before that chunk's first bytes are
            // read.
            if (!chunkStarted) {
                chunk.markPosition();
                chunkStarted = true;
            }
            int n = chunk.readBytes(b, off, len);
            // A result of 0 or less means the chunk is spent, so the loop moves on to the next
            // one.
            if (n > 0) return n;
            chunkIndex++;
            chunkStarted = false;
        }
        // The closing bytes come after all chunks; after them every read returns -1 until reset.
        if (tailPos < IEND.length) {
            int n = Math.min(len, IEND.length - tailPos);
            System.arraycopy(IEND, tailPos, b, off, n);
            tailPos += n;
            return n;
        }
        return -1;
    }
}
