/*
 * Header fields shared by every chunk: length, type and CRC. The copy constructor lets a reader
 * take a snapshot of the chunk it is currently on.
 */
package apng;

abstract class BaseChunk {
    protected int length;
    protected int type;
    protected int crc;

    public int getChunkType() {
        return type;
    }

    BaseChunk() {
    }

    BaseChunk(final BaseChunk src) {
        this.length = src.length;
        this.type = src.type;
        this.crc = src.crc;
    }

}
