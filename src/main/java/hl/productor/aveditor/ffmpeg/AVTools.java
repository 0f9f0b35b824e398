/*
 * Static entry points to native audio and video tools: transcoding, duration probing, GIF making,
 * trimming, tone change, compression and reversal. Progress polling and abort sit alongside them.
 */
package hl.productor.aveditor.ffmpeg;

import hl.productor.aveditor.AVEditorEnvironment;

public abstract class AVTools {
    static {
        // Loads the native library before any native method of this class can be called.
        AVEditorEnvironment.ensureLoaded();
    }

    public static native int nativeGetProgress() ;
    public static native void nativeAbort() ;
    public static native int nativeAudioTranscode(String absInPath, String absOutPath, boolean autoRemoveSource,
                                                  int frequency, int outputChans, int outputSamples, boolean forceOverwrite,
                                                  int bitrateKbps, int sampleWidth, int verbose);
    public static native int nativeGetAudioRealDuration(String pathName);
    public static native int nativeMakeGif(Object jvideInfo);
    public static native int nativeMultiAVTrim(Object mavInfo);
    public static native int nativeAVTrim(Object avInfo);
    public static native int nativeAudioChangeTone(Object acInfo);
    public static native int nativeVideoCompress(Object acInfo);
    public static native int nativeReverse(Object reverseInfo);
}
