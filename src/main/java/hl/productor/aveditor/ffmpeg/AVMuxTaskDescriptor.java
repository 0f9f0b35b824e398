/*
 * Describes one mux job for native code: the output file and expected duration, a temporary
 * directory, optional metadata, the audio and video inputs, and encoder choices. Setters return
 * the descriptor for chaining.
 */
package hl.productor.aveditor.ffmpeg;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class AVMuxTaskDescriptor {
    public final static int kVideoEncoder_MPEG4 = 0;
    public final static int kVideoEncoder_H264 = 1;
    public final static int kCompressLevel_Fast = 0;
    public final static int kCompressLevel_HQuality = 1;

    private String muxFile = null;
    private long muxDurationMs = 0;
    private String tmpFileDir = null;
    private String customMetadata = null;
    /**
     * Both inputs are stored untyped; the descriptor does not check what is attached.
     */
    private Object audioItem = null;
    private Object videoItem = null;
    private int vencoder = kVideoEncoder_H264;
    private int compressLevel = kCompressLevel_HQuality;

    public AVMuxTaskDescriptor(@NonNull String muxFile, long mdDurationMs, @NonNull String fileDir) {
        // Output paths resolve with the flag set, which ScopedStorageURI passes on as forceInsert,
        // so a media entry can be created for an output file that does not exist yet.
        this.muxFile = ScopedStorageURI.resolveUri(muxFile, true);
        this.muxDurationMs = mdDurationMs;
        this.tmpFileDir = fileDir;
    }

    public void resetMuxFile(String outputPath) {
        this.muxFile = ScopedStorageURI.resolveUri(outputPath, true);
    }

    public AVMuxTaskDescriptor setAudioItem(Object audioItem) {
        this.audioItem = audioItem;
        return this;
    }

    public AVMuxTaskDescriptor setCustomMetaData(String customData) {
        this.customMetadata = customData;
        return this;
    }

    /**
     * Takes one of the kVideoEncoder_ constants and one of the kCompressLevel_ constants; the
     * values are stored without checks.
     */
    public AVMuxTaskDescriptor setEncoderParameters(int videoencoder, int level) {
        this.vencoder = videoencoder;
        this.compressLevel = level;
        return this;
    }

    public AVMuxTaskDescriptor setVideoItem(Object videoItem) {
        this.videoItem = videoItem;
        return this;
    }
}
