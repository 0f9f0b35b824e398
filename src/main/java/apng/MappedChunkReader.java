/*
 * ChunkStream over a MappedByteBuffer that every reader copied from it shares, so each read, skip
 * or seek moves the one buffer position. On top of the chunk walk, it parses a chunk into a Chunk
 * object, copies a chunk's raw bytes, and keeps one saved position so callers can read elsewhere
 * and come back.
 */
package apng;

import java.nio.Buffer;
import java.nio.MappedByteBuffer;

public class MappedChunkReader extends ChunkStream {
    protected final MappedByteBuffer buffer;
    /**
     * A value of -1 means nothing is saved, and restorePosition then does nothing.
     */
    private int savedPosition = -1;

    public MappedChunkReader(final MappedByteBuffer buffer) {
        super();
        this.buffer = buffer;
    }

    @Override
    public byte readByte() {
        return this.buffer.get();
    }

    @Override
    public int readInt() {
        return this.buffer.getInt();
    }

    @Override
    public short readShort() {
        return this.buffer.getShort();
    }

    @Override
    public void skip(final int n) {
        ((Buffer) this.buffer).position(this.buffer.position() + n);
    }

    @Override
    public void seek(final int position) {
        super.seek(position);
        ((Buffer) this.buffer).position(position);
        this.savedPosition = -1;
    }

    void readChunkWith(final Chunk chunk) {
        // dataStart is the chunk's first byte, so Chunk.readChunk reads the length and type again;
        // the finally block restores the position even when parsing throws.
        final int oldPosition = this.buffer.position();
        ((Buffer) this.buffer).position(this.dataStart);
        try {
            chunk.readChunk(this);
        } finally {
            ((Buffer) this.buffer).position(oldPosition);
        }
    }

    public byte[] readChunkData() {
        // Example: a chunk of length 13 gives 25 bytes. CrcChunkReader overrides the length and
        // readBytes so that it returns a rebuilt chunk instead.
        final byte[] data = new byte[getChunkDataLength()];
        markPosition();
        readBytes(data, 0, data.length);
        restorePosition();
        return data;
    }

    int getChunkDataLength() {
        return this.length + 12;
    }

    /**
     * Only one position is kept, so a second mark overwrites the first.
     */
    void markPosition() {
        this.savedPosition = this.buffer.position();
        ((Buffer) this.buffer).position(this.dataStart);
    }

    void markPositionAt(final int position) {
        this.savedPosition = this.buffer.position();
        ((Buffer) this.buffer).position(position);
    }

    int readBytes(final byte[] destination, final int offset, final int requested) {
        // Reads stop at endPosition, and 0 is returned at or past it.
        final int valid = this.endPosition - this.buffer.position();
        if (valid <= 0) return 0;
        final int readLen = valid > requested ? requested : valid;
        this.buffer.get(destination, offset, readLen);
        return readLen;
    }

    void restorePosition() {
        if (this.savedPosition >= 0) {
            ((Buffer) this.buffer).position(this.savedPosition);
            this.savedPosition = -1;
        }
    }

    MappedChunkReader(final MappedChunkReader src) {
        super(src);
        this.buffer = src.buffer;
        this.savedPosition = src.savedPosition;
    }

}
