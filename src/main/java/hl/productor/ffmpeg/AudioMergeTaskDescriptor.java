/*
 * Collects what an audio merge needs: output path and length, temp directory, output quality, and
 * a list of tracks, each a list of AVClipItem clips. normalWaveProtect decides whether wave
 * protection can be turned off. It requires exactly one track, whose clips do not overlap beyond
 * CrossJitterMs and whose volumes are all at most 1. split, which it uses for the overlap test,
 * packs clips first-fit into tracks built with canHold.
 */
package hl.productor.ffmpeg;

import java.util.ArrayList;

/**
 * 构建视频音频合成任务描述，指定合并文件路径以及合成的音轨、加入音轨的音频文件、音量以及音频裁剪片段等信息
 */
public class AudioMergeTaskDescriptor {

    /**
     * 音轨任务合并的误差。如果某个音轨任务存在于另一音轨任务的起始时间段内，但是不足以多出来指定误差之值时，
     * 则将两个音轨任务合并成一个（相当于同一个音轨里面两段延时音频）
     */
    public final static long CrossJitterMs = ClipDefaults.DEFAULT_FADE_MS / 2;

    private String mergeFile = null;
    private long mergeDurationMs = 0;
    private boolean mergeWaveProtect = true;
    private String tmpFileDir = null;
    private long bitRate = 0;
    private int sampleRate = 0;
    private int channels = 0;
    /**
     * 音轨信息
     */
    private ArrayList<ArrayList<AVClipItem>> audioTracks = new ArrayList<>();


    /**
     * 创建一个用于合成视频音频的描述信息
     * 
     * @param mergeFile
     *            指定合并文件路径
     * @param mergeDurationMs
     *            合成文件时长
     * @param tmpFile
     *            临时文件路径
     */
    public AudioMergeTaskDescriptor(String mergeFile, long mergeDurationMs, String tmpFile) {
        this.mergeFile = ScopedStorageURI.wrapperPathForJNI(mergeFile, true);
        this.mergeDurationMs = mergeDurationMs;
        this.tmpFileDir = tmpFile;
    }

    /**
     * 判断所有音频音量
     * 
     * @return true if no volume is greater than 1
     */
    private boolean allVolumeLessThanOne(ArrayList<AVClipItem> audioTrack) {
        for (AVClipItem clip : audioTrack) {
            if (clip.getVolume() > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查c2是否与c1中的所有片段都不相交(允许CrossJitterMs的误差)
     */
    private static boolean canHold(ArrayList<AVClipItem> c1, AVClipItem c2) {
        for (AVClipItem item : c1) {
            // Two clips clash only if they overlap by more than CrossJitterMs at both edges. An
            // item that ends no more than J ms after c2 starts, or starts no more than J ms before
            // c2 ends (J being CrossJitterMs), does not block c2.
            if (item.getEndTimeMs() > c2.getStartTimeMs() + CrossJitterMs
                    && item.getStartTimeMs() < c2.getEndTimeMs() - CrossJitterMs) {
                return false;
            }
        }
        return true;
    }

    /**
     * 对音轨信息进行拆分，这样做的目的是对有相交的音频形成两个或多个音轨，
     * 这样便于将所有的音频任务归结到各独立音轨上，避免相交的片段在同一个音轨上重叠
     */
    private ArrayList<ArrayList<AVClipItem>> split(ArrayList<AVClipItem> audioRes) {
        ArrayList<ArrayList<AVClipItem>> out = new ArrayList<ArrayList<AVClipItem>>();
        // Each clip goes into the earliest created track that can hold it, in input order. E.g. A
        // 0-5000, B 3000-8000 and C 6000-9000 give two tracks: B clashes with A and opens a second
        // track, while C fits after A in the first.
        for (AVClipItem audio : audioRes) {
            ArrayList<AVClipItem> track = null;
            for (ArrayList<AVClipItem> clips : out) {
                if (canHold(clips, audio)) {
                    track = clips;
                    break;
                }
            }
            if (track != null) {
                track.add(audio);
            } else {
                track = new ArrayList<AVClipItem>();
                /* 没有可容纳的音轨时新建一个 */
                track.add(audio);
                out.add(track);
            }
        }
        return out;
    }

    /**
     * 添加一个音轨配置，该音轨可以由多个音频片段组成， 并且这些音频片段不能有任何的相交，否则会影响剪切、拼接等合成效果
     */
    public AudioMergeTaskDescriptor addAudioTrack(ArrayList<AVClipItem> audioTrack) {
        // A null track is ignored rather than stored, so the track count only covers real lists.
        if (audioTrack != null) {
            audioTracks.add(audioTrack);
        }
        return this;
    }

    /**
     * 获取音视频合并的时长
     */
    public long getMergeDurationMs() {
        return mergeDurationMs;
    }

    /**
     * 获取音视频合并后的文件
     */
    public String getMergeFile() {
        return mergeFile;
    }

    /**
     * 设置合并wave保护,如果只有一个音轨、片段互不相交且音量都不大于1,则不需要wave保护
     */
    public AudioMergeTaskDescriptor normalWaveProtect() {
        // split is used only for its count: 1 means no clips in the track clash. An empty single
        // track splits into 0 tracks, so protection stays on.
        if (audioTracks.size() == 1 && split(audioTracks.get(0)).size() == 1
                && allVolumeLessThanOne(audioTracks.get(0))) {
            this.setMergeWaveProtect(false);
        }
        return this;
    }

    /**
     * 设置音频的输出参数
     */
    public AudioMergeTaskDescriptor setAudioOutputQuality(int sampleRate, int channels, long bitRate) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitRate = bitRate;
        return this;
    }

    /**
     * 设置合并wave保护,默认是true
     */
    public AudioMergeTaskDescriptor setMergeWaveProtect(boolean protect) {
        this.mergeWaveProtect = protect;
        return this;
    }
}
