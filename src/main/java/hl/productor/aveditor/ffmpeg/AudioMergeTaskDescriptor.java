/*
 * Describes an audio merge job: output file, duration, temporary directory, output quality and a
 * list of tracks, each a list of AVClipItem. normalWaveProtect inspects the tracks to decide
 * whether the merged result keeps wave protection. It uses split to group clips that do not
 * overlap beyond a small tolerance.
 */
package hl.productor.aveditor.ffmpeg;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.ArrayList;

@Keep
public class AudioMergeTaskDescriptor {
    /**
     * Overlap allowed between neighbouring clips, set to half the standard fade, so clips whose
     * fades cross still count as not overlapping.
     */
    static public final long CrossJitterMs = EditorConstants.FADE_DURATION_MS / 2;

    private String mergeFile = null;
    private long mergeDurationMs = 0;
    private boolean mergeWaveProtect = true;
    private String tmpFileDir = null;
    private long bitRate = 0;
    private int sampleRate = 0;
    private int channels = 0;
    private ArrayList<ArrayList<AVClipItem>> audioTracks = new ArrayList<>();

    public AudioMergeTaskDescriptor(@NonNull String filename, long mrDurationMs, @NonNull String fileDir) {
        this.mergeFile = ScopedStorageURI.resolveUri(filename, true);
        this.mergeDurationMs = mrDurationMs;
        this.tmpFileDir = fileDir;
    }

    /**
     * Despite the name, a volume of exactly 1.0 still passes; only a volume above 1.0 returns
     * false.
     */
    private boolean allVolumeLessThanOne(ArrayList<AVClipItem> group) {
        for (AVClipItem clip : group) {
            if (clip.getVolume() > 1.0f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two clips clash only if each reaches more than CrossJitterMs into the other's span. A clip
     * that ends exactly CrossJitterMs after the other starts still fits, because the test is
     * strict.
     */
    private static boolean canHold(ArrayList<AVClipItem> group, AVClipItem clipItem) {
        for (AVClipItem clip : group) {
            if (clip.getEndTimeMs() > clipItem.getStartTimeMs() + CrossJitterMs &&
                    clip.getStartTimeMs() < clipItem.getEndTimeMs() - CrossJitterMs) {
                return false;
            }
        }
        return true;
    }

    /**
     * First fit: each clip joins the first group it fits without clashing, or else opens a new
     * group. The group count is therefore how many parallel layers the track needs.
     */
    private ArrayList<ArrayList<AVClipItem>> split(ArrayList<AVClipItem> arrayList) {
        ArrayList<ArrayList<AVClipItem>> mergedClips = new ArrayList<>();

        for (AVClipItem clipItem : arrayList) {
            ArrayList<AVClipItem> hostItem = null;
            for (ArrayList<AVClipItem> newItem : mergedClips) {
                if (canHold(newItem, clipItem)) {
                    hostItem = newItem;
                    break;
                }
            }
            if (hostItem != null) {
                hostItem.add(clipItem);
            } else {
                hostItem = new ArrayList<>();
                hostItem.add(clipItem);
                mergedClips.add(hostItem);
            }
        }

        return mergedClips;
    }

    public AudioMergeTaskDescriptor addAudioTrack(ArrayList<AVClipItem> track) {
        if (track != null) {
            this.audioTracks.add(track);
        }
        return this;
    }

    public long getMergeDurationMs() {
        return mergeDurationMs;
    }

    public String getMergeFile() {
        return mergeFile;
    }

    /**
     * Turns protection off only for a single track whose clips all fit in one group and none
     * louder than 1.0; in every other case the current setting is kept.
     */
    public AudioMergeTaskDescriptor normalWaveProtect() {
        if (audioTracks.size() == 1 && split(audioTracks.get(0)).size() == 1) {
            if (allVolumeLessThanOne(audioTracks.get(0))) {
                setMergeWaveProtect(false);
            }
        }
        return this;
    }

    public AudioMergeTaskDescriptor setAudioOutputQuality(int sampleRate, int channels, long bitRate) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitRate = bitRate;
        return this;
    }

    public AudioMergeTaskDescriptor setMergeWaveProtect(boolean protect) {
        this.mergeWaveProtect = protect;
        return this;
    }
}
