/*
 * Read interface that chunks parse their bodies through; MappedChunkReader implements it over a
 * mapped buffer.
 */
package apng;

public interface DataReader {
    byte readByte();

    int readInt();

    short readShort();
}
