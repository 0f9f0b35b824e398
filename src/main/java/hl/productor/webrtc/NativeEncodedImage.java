/*
 * Wraps an encoded frame held in a native buffer; the superclass gets a callback that releases the
 * native handle, and the buffer's whole capacity is made readable.
 */
package hl.productor.webrtc;

import hl.productor.ffmpeg.JniCommon;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class NativeEncodedImage extends e5.EncodedFrame {
  private final long nativeBuffer;
  public NativeEncodedImage(ByteBuffer buffer, int width, int height, long timestampNs, int frameType, int qp,long nativeBuffer) {
    super(buffer, new Runnable() {
      @Override
      public void run() {
        JniCommon.nativeReleaseEncodedBuffer(nativeBuffer);
      }
    }, width,height,timestampNs, frameType, qp, true);
    ((Buffer) buffer).rewind();
    ((Buffer) buffer).limit(buffer.capacity());
    this.nativeBuffer = nativeBuffer;
  }
}
