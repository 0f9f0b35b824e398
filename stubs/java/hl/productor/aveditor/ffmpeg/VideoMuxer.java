// Stand-in for the engine's muxer JNI wrapper (its native library is not in the tree): no native muxer runs, so mergeAudio and mux write no file.
package hl.productor.aveditor.ffmpeg;

public class VideoMuxer extends AVErrorReporter {
    private static final VideoMuxer instance = new VideoMuxer();

    public static VideoMuxer getInstance() {
        return instance;
    }

    public void prepare() {
        resetEvent();
    }

    public void mergeAudio(AudioMergeTaskDescriptor desc) {
    }

    public void mux(AVMuxTaskDescriptor desc) {
    }

    public void abort() {
    }
}
