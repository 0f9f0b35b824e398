/*
 * Frame control values plus the stream that ApngDecoder.readNextFrame attaches once the frame's
 * data chunks are queued.
 */
package apng;

import java.io.InputStream;

/**
 * frame data stream
 */
public class FrameData extends FrameControl {
    InputStream stream;

    public InputStream getStream() {
        return stream;
    }
}
