/*
 * Walks the chunks of a byte source. seek marks a chunk start; readNextChunk reads the header,
 * skips the data and records where the next chunk begins; advance chains the two.
 */
package apng;

abstract class ChunkStream extends BaseChunk implements DataReader {
    protected int dataStart;
    protected int endPosition;

    ChunkStream() {
    }

    ChunkStream(final ChunkStream src) {
        super(src);
        this.dataStart = src.dataStart;
        this.endPosition = src.endPosition;
    }

    int getDataStart() {
        return this.dataStart;
    }

    public int readNextChunk() {
        this.length = readInt();
        // A length field with its top bit set reads as a negative int and is rejected here.
        if (this.length < 0) {
            throw new IllegalArgumentException("Invalid chunk length: " + this.length);
        }
        this.type = readInt();
        skipData();
        this.crc = readInt();
        // IEND (1229278788) has no following chunk
        this.endPosition = this.type == 1229278788 ? -1 : this.dataStart + this.length + 12;
        // dataStart is the chunk start, so the 12 covers the length, type and CRC fields. Example:
        // a chunk at 8 with length 13 ends at 33.
        return this.endPosition;
    }

    protected void skipData() {
        skip(this.length);
    }

    public int advance() {
        seek(this.endPosition);
        return readNextChunk();
    }

    public void seek(final int position) {
        this.dataStart = this.endPosition = position;
    }

    public abstract void skip(int n);

    public abstract int readInt();

}
