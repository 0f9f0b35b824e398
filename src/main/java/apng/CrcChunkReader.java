/*
 * Presents an fdAT chunk as an IDAT chunk while it is read. readBytes copies the chunk from the
 * shared buffer but writes a length four smaller, changes the type to IDAT, drops the 4-byte
 * sequence number, and replaces the stored CRC with one computed over the rewritten type and
 * payload. Because the CRC builds up as bytes pass through, the chunk must be read in order from
 * its first byte.
 */
package apng;

import android.util.Log;

import java.util.zip.CRC32;

/**
 * A special chunk reader for fdAT, it will manipulate the custom fdAT chunk to normal IDAT Chunk.
 */
public class CrcChunkReader extends MappedChunkReader {

    private int sequenceOffset;
    private int widthOffset;
    private int heightOffset;
    private int dataOffset;
    private int crcOffset;
    private CRC32 crc2 = new CRC32();
    /**
     * Stays true until the CRC is first written out; after that crc2 is never updated again.
     */
    private boolean crcPending = true;
    private byte[] prefixBytes = new byte[4];
    private byte[] originalCrcBytes = new byte[4];

    CrcChunkReader(final MappedChunkReader src) {
        super(src);
        computeOffsets();
    }

    private void computeOffsets() {
        final int dataStart = getDataStart();
        // getDataStart() is the chunk's length field, so this offset is where the type field
        // begins; the bytes before it get the rewritten length.
        this.sequenceOffset = dataStart + 4;
        // skip sequence
        this.widthOffset = dataStart + 6;
        // widthOffset - 2 is the type's first byte, and heightOffset is where the 4-byte sequence
        // number starts.
        this.heightOffset = dataStart + 8;
        // skip width, height, offset
        this.dataOffset = dataStart + 12;
        this.crcOffset = this.endPosition - 4;
        // the rebuilt chunk's length no longer counts the sequence number
        final int crc_data_len = this.length - 4;
        FrameCollector.writeInt(crc_data_len, originalCrcBytes, 0);
    }

    /**
     * Example: an fdAT with length 100 yields 108 bytes, made of 4 length bytes, 4 type bytes, 96
     * payload bytes and 4 CRC bytes.
     */
    @Override
    int getChunkDataLength() {
        // the sequence number is dropped from the rebuilt chunk
        return this.length + 8;
    }

    @Override
    int readBytes(final byte[] destination, final int offset, final int requested) {
        final int currentPosition = this.buffer.position();
        int valid = this.endPosition - currentPosition;

        // substract sequence number length
        if (currentPosition < this.dataOffset) {
            // Up to four sequence bytes ahead are not output. Example: starting at the chunk start
            // with length 100, valid is 112 - 4 = 108.
            final int distance = this.dataOffset - currentPosition;
            valid -= distance > 4 ? 4 : distance;
        }
        if (valid <= 0) return 0;
        final int readLen = valid > requested ? requested : valid;
        final int endOff = offset + readLen;
        int rest = readLen;
        int position = currentPosition;
        // endOff - rest is the next output index. Skipped sequence bytes leave rest unchanged, so
        // nothing is written for them.
        while (rest > 0) {
            int length;

            if (position >= this.crcOffset) {
                length = this.endPosition - position;
                if (rest < length) length = rest;
                if (this.crcPending) {
                    // The CRC is fixed here, after the whole payload has been hashed, and the same
                    // value is reused for any later partial reads.
                    FrameCollector.writeInt((int) this.crc2.getValue(), this.prefixBytes, 0);
                    this.crcPending = false;
                }
                // 4 - (endPosition - position) selects the matching CRC byte, so a read that
                // starts partway through the CRC continues from the right byte.
                System.arraycopy(this.prefixBytes, 4 - (this.endPosition - position), destination, endOff - rest, length);
                skip(length);
            } else if (position >= this.dataOffset) {
                length = this.crcOffset - position;
                if (rest < length) length = rest;
                this.buffer.get(destination, endOff - rest, length);
                if (this.crcPending) this.crc2.update(destination, endOff - rest, length);
            } else if (position >= this.heightOffset) {
                length = this.dataOffset - position;
                if (rest < length) length = rest;
                // skipped bytes do not count towards the output
                rest += length;
                skip(length);
            } else {
                // Length and type bytes are copied first, then patched below before the CRC sees
                // them.
                int preSkip = 0;
                length = this.heightOffset - position;

                if (rest < length) length = rest;
                this.buffer.get(destination, endOff - rest, length);

                if (position < this.widthOffset) {
                    // overwrite the chunk type "fdAT" with "IDAT"
                    int skipOff = this.widthOffset - position - 2;
                    // skipOff is the index of the type's first byte within this piece; postSize is
                    // how many type bytes the piece holds from there on.
                    int postSize = length - skipOff;

                    // When the piece holds two or more type bytes, 'f' and 'd' become 'I' and 'D';
                    // when it holds only one, just that byte becomes 'I'.
                    if (postSize >= 2) {
                        if (length > 1) {
                            final int index = endOff - rest + skipOff;
                            if (index == -1) Log.e("error ", "index -= -1 ");
                            destination[Math.max(0, index)] = 'I';
                        }
                        destination[endOff - rest + skipOff + 1] = 'D';
                    } else if (postSize == 1) {
                        destination[endOff - rest + skipOff] = 'I';
                    }
                }

                if (position >= this.sequenceOffset) {
                    if (this.crcPending) this.crc2.update(destination, endOff - rest, length);
                } else {
                    // skipOff is how many length-field bytes this piece holds; only the type bytes
                    // after them go into the CRC.
                    int skipOff = this.sequenceOffset - position;
                    preSkip = length - skipOff;
                    if (this.crcPending && preSkip > 0) {
                        this.crc2.update(destination, endOff - rest + skipOff, preSkip);
                    }
                    if (skipOff < length) {
                        preSkip = skipOff;
                    } else {
                        preSkip = length;
                    }
                    if (preSkip > 0) {
                        // The length-field bytes are replaced with the matching bytes of the
                        // rewritten length held in originalCrcBytes.
                        System.arraycopy(this.originalCrcBytes, 4 - skipOff, destination, endOff - rest, preSkip);
                    }
                }
            }
            rest -= length;
            position += length;
        }
        return readLen;
    }

}
