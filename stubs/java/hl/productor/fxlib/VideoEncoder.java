// Stand-in for the native video encoder's JNI wrapper (libMobileFXV2 is not in the tree); no native encoder runs, so there is nothing to abort or free.
package hl.productor.fxlib;

public class VideoEncoder {
    public static void AbortEncode() {
    }

    public static void ReleaseEncodingBuffer() {
    }
}
