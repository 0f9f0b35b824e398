/*
 * Reads a memory-mapped APNG file one frame at a time. The constructor checks the signature and
 * places chunkReader on the first chunk. Each readNextFrame call resumes where the previous call
 * stopped: it feeds IHDR and the listed ancillary chunks to the FrameCollector, parses the fcTL
 * into a FrameData, and queues that frame's IDAT or fdAT chunks as reader copies. readActl scans
 * with its own reader, and rewind restarts at the first chunk. Every returned frame carries the
 * same FrameCollector, which the next call resets, so read each frame's stream before asking for
 * the next frame.
 */
package apng;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * An ApngDecoder decodes the information from a apng file.
 */
public class ApngDecoder {
    /**
     * chunk types passed on to the frame collector:
     * PLTE, sRGB, sBIT, gAMA, cHRM, PLTE, tRNS, hIST, bKGD, pHYs, sPLT
     */
    public final static int[] knownChunkTypes = {1347179589, 1934772034, 1933723988, 1732332865, 1665684045, 1347179589, 1951551059, 1749635924, 1649100612, 1883789683, 1934642260};

    static {
        // readDataChunk looks types up with Arrays.binarySearch, which only gives correct answers
        // on a sorted array, so the table is sorted once when the class loads.
        Arrays.sort(knownChunkTypes);
    }

    private final FrameCollector frameCollector;
    private final MappedByteBuffer mappedBuffer;
    private final MappedChunkReader chunkReader;
    private ActlChunk actl;

    public ApngDecoder(final String filePath) throws ApngException, IOException {
        frameCollector = new FrameCollector();
        final RandomAccessFile f = new RandomAccessFile(filePath, "r");
        // FileChannel.map rejects sizes above Integer.MAX_VALUE, so the whole file must fit in one
        // int-addressed mapping.
        this.mappedBuffer = f.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, f.length());
        // The mapping stays valid after the file is closed, and from here on only the buffer is
        // used.
        f.close();
        // check signature: PNG magic bytes, then IHDR
        if (this.mappedBuffer.getInt() != -1991225785 && this.mappedBuffer.getInt(4) != 218765834 && this.mappedBuffer.getInt(8) != 1229472850) {
            throw new ApngException("Not a png/apng file");
        }
        this.chunkReader = new MappedChunkReader(this.mappedBuffer);
        // rewind() moves past the 8-byte signature and reads the first chunk header, which
        // replaces the position left by the relative getInt() in the check above.
        rewind();
    }

    /**
     * Reads a actl chunk and save it
     */
    private void readActlChunk(MappedChunkReader chunk) {
        if (this.actl == null) {
            this.actl = new ActlChunk();
            chunk.readChunkWith(this.actl);
        }
    }

    /**
     * Passes the chunk's data to the frame collector if its type is one of the known chunk types.
     */
    private void readDataChunk(final MappedChunkReader chunk) {
        if (Arrays.binarySearch(knownChunkTypes, chunk.type) >= 0) {
            // readChunkData copies the whole chunk, from the length field through the CRC, not
            // just the payload.
            frameCollector.addDataChunk(chunk.getChunkType(), chunk.readChunkData());
        }
    }

    /**
     * Reads the actl chunk. The read position of the buffer is restored afterwards.
     *
     * @throws ApngException A ApngException will be thrown when no 'acTL' chunk is found before the end of the file, which means this may not an apng file.
     */
    public ActlChunk readActl() throws ApngException {
        if (this.actl != null) return this.actl;

        final int savedPosition = this.mappedBuffer.position();
        try {
            // A separate reader leaves chunkReader's own fields intact, but it moves the same
            // buffer, which is why the position is saved and restored.
            final MappedChunkReader reusedChunk = new MappedChunkReader(this.mappedBuffer);
            // skip the signature
            reusedChunk.seek(8);
            reusedChunk.readNextChunk();
            while (true) {
                // acTL = 1633899596, IEND = 1229278788
                if (reusedChunk.type == 1633899596) {
                    readActlChunk(reusedChunk);
                    break;
                } else if (reusedChunk.type != 1229278788 && reusedChunk.advance() >= 0) {
                    continue;
                }
                // Reached on IEND, or when advance() returns -1 because it landed on IEND; either
                // way the file has no acTL before its end.
                throw new ApngException("No ACTL chunk founded, not an apng file. (maybe it's a png only)");
            }
            return this.actl;
        } finally {
            // restore the read position
            ((Buffer) this.mappedBuffer).position(savedPosition);
        }

    }

    /**
     * Moves to the next frame and collects its control and data chunks.
     *
     * @return the frame, or null if the end of the file is reached.
     */
    public FrameData readNextFrame() {
        // start a new frame;
        frameCollector.reset();
        // clear all chunk handlers
        frameCollector.clear();
        // Undoes the previous frame's markPositionAt and returns the buffer to where that scan
        // stopped. chunkReader's fields already describe that chunk. After rewind nothing is
        // saved, so nothing moves.
        this.chunkReader.restorePosition();

        // chunk types: fcTL = 1717785676, IEND = 1229278788, IHDR = 1229472850,
        // acTL = 1633899596, IDAT = 1229209940, fdAT = 1717846356
        boolean headerChunkSeen = false;
        // Set to true on every pass of the first loop, so it is true when the data loop starts; it
        // turns false after one prepareFrame call.
        boolean needsPrepare;
        // read chunks up to the frame control chunk
        while (true) {
            final MappedChunkReader chunk = this.chunkReader;
            final int type = chunk.type;
            needsPrepare = true;
            if (type == 1717785676) {
                break;
            }
            if (type == 1229278788) {
                return null;
            }
            // IHDR is passed on as full chunk bytes, acTL is stored and sets headerChunkSeen, and
            // any other chunk goes through the known-type filter.
            if (type != 1229472850) {
                if (type != 1633899596) {
                    readDataChunk(chunk);
                } else {
                    readActlChunk(chunk);
                    headerChunkSeen = true;
                }
            } else {
                frameCollector.setControlData(chunk.readChunkData());
            }
            this.chunkReader.advance();
        }

        final FrameData frameControl = new FrameData();
        this.chunkReader.readChunkWith(frameControl);
        this.chunkReader.advance();

        // read chunks up to the first data chunk
        MappedChunkReader chunk;
        while (true) {
            chunk = this.chunkReader;
            final int type = chunk.type;
            if (type == 1229209940 || type == 1717846356) {
                break;
            }
            if (type == 1229278788) {
                return null;
            }
            if (type != 1229472850) {
                if (type != 1633899596) {
                    readDataChunk(chunk);
                } else {
                    readActlChunk(chunk);
                }
            } else {
                frameCollector.setControlData(chunk.readChunkData());
                headerChunkSeen = true;
            }
            this.chunkReader.advance();
        }

        // Start of the first data chunk. The queued readers share the buffer and read from
        // wherever it is positioned.
        final int firstDataStart = chunk.getDataStart();
        // collect all following IDAT/fdAT chunks
        while (true) {
            final MappedChunkReader current = this.chunkReader;
            final int type = current.type;
            if (type != 1717846356 && type != 1229209940) {
                // Saves the scan position, just past the chunk that ended the frame, and parks the
                // buffer at the first data chunk so the frame's chunks can be read.
                current.markPositionAt(firstDataStart);
                frameControl.stream = frameCollector;
                return frameControl;
            }
            // prepareFrame runs at most once per frame. Example: with IHDR, acTL, fcTL, IDAT, the
            // first frame has headerChunkSeen true from the acTL, so its IDAT chunks skip the
            // call. Later frames begin on their own fcTL, keep headerChunkSeen false, and always
            // call it with their own width and height.
            if (needsPrepare && (!headerChunkSeen || type == 1717846356)) {
                frameCollector.prepareFrame(frameControl.getWidth(), frameControl.getHeight());
                needsPrepare = false;
            }

            final MappedChunkReader dataChunk = this.chunkReader;
            if (dataChunk.type == 1717846356) {
                // fdAT is rewritten into an IDAT chunk
                frameCollector.addChunk(new CrcChunkReader(dataChunk));
            } else {
                // A copy is queued because chunkReader's length, type and end fields change on the
                // advance below.
                frameCollector.addChunk(new MappedChunkReader(dataChunk));
            }
            this.chunkReader.advance();
        }
    }

    /**
     * Moves the reader back to the first chunk after the signature.
     */
    public void rewind() {
        this.chunkReader.seek(8);
        // move to the first chunk
        this.chunkReader.readNextChunk();
    }
}
