// Stand-in for the native transcoding muxer's JNI wrapper (libyzffmpeg is not in the tree); no native transcode runs, so there is nothing to abort.
package org.stagex.danmaku.player;

public class VideoMuxer {
    public static void nativeAbortTranscodingRunningInfo() {
    }
}
