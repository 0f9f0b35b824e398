/*
 * readChunk reads the length, the type, the subclass body and the CRC in that order from the
 * reader's current position, so callers must first place the reader at the chunk's first byte.
 */
package apng;

/**
 * A chunk that reads its length, type, body and crc from a {@link DataReader}.
 */
public abstract class Chunk extends BaseChunk {
    public void readChunk(DataReader dataReader) {
        length = dataReader.readInt();
        type = dataReader.readInt();
        readChunkBody(dataReader);
        crc = dataReader.readInt();
    }

    protected abstract void readChunkBody(DataReader dataInput);
}
