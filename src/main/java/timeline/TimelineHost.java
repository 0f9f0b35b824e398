/*
 * The constructor creates the engine timeline and its four tracks once; later calls only add and
 * remove sources, so the tracks stay valid for the preview and exporter attached to them. Every
 * source takes an id from one counter shared by all tracks, and each sound-list setter clears its
 * track first, so calling it again replaces rather than appends. Entity times are multiplied by
 * 1000 on the way in.
 */
package timeline;

import com.obsavel.libenjoyvideoeditor.ICameraListener;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.BaseEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DSoundEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;

import java.util.ArrayList;
import java.util.List;

import app.render.TimelineCache;
import hl.productor.aveditor.TLSource;
import hl.productor.aveditor.TLTrack;
import hl.productor.aveditor.Timeline;
import hl.productor.aveditor.TimelineRender;

/**
 * The engine timeline of one view: its length, the sound tracks built from the project (music,
 * voice and sound effects, plus the clips' own sound) and the pool of text effects.
 * Entity times are in ms, the timeline's in µs.
 */
public class TimelineHost {
	static final int VIDEO_TRACK = 0, MUSIC_TRACK = 1, VOICE_TRACK = 2, FX_SOUND_TRACK = 3;

	private final Timeline timeline;
	private final TLTrack videoTrack, musicTrack, voiceTrack, fxSoundTrack;
	/** Text effects pooled by track (50 dynamic text, 4 text), reused across rebuilds. */
	private final TimelineCache tracks = new TimelineCache(null);
	private ICameraListener cameraListener;
	/**
	 * Never reset or reused, even when tracks are cleared, so ids stay unique across rebuilds; a
	 * source the engine refuses still uses up its id.
	 */
	private long nextSourceId = 1;

	public TimelineHost() {
		this(0, 0);
	}

	/** A camera timeline records sound at this rate and channel count. */
	public TimelineHost(int sampleRate, int channels) {
		timeline = new Timeline(sampleRate, channels);
		videoTrack = timeline.addVideoTrack(VIDEO_TRACK);
		musicTrack = timeline.addAudioTrack(MUSIC_TRACK);
		voiceTrack = timeline.addAudioTrack(VOICE_TRACK);
		fxSoundTrack = timeline.addAudioTrack(FX_SOUND_TRACK);
	}

	public Timeline getTimeline() {
		return timeline;
	}

	public TimelineCache getTracks() {
		return tracks;
	}

	/** The preview or exporter whose GL thread the pooled effects are stopped on. */
	void attachRender(TimelineRender render) {
		// Called from the AimaPreview and AimaExporter constructors.
		tracks.setRender(render);
	}

	/** Builds the sound tracks and the length from the project. */
	public void prepare(MediaDatabase db) {
		// A null project changes nothing; otherwise music, voice and effect sounds are rebuilt,
		// then the length is set.
		if (db == null) return;
		setSounds(db.getSoundList());
		setVoiceList(db.getVoiceList());
		setFxSoundEntityList(db.getFxSoundEntityList());
		setDuration(db.getMediaTotalTime());
	}

	public void setDuration(float seconds) {
		// Seconds to µs: 12.5 gives 12,500,000.
		timeline.setDurationUs((long) (seconds * 1_000_000L));
	}

	/** Drops every source, keeping the tracks and the editors on this timeline. */
	public void rebuildTimeline() {
		// The duration and the source counter are kept; video sources have to be added again.
		for (TLTrack track : new TLTrack[]{videoTrack, musicTrack, voiceTrack, fxSoundTrack}) {
			clear(track);
		}
	}

	public void notifyDataReady() {
	}

	public void setCameraListener(ICameraListener listener) {
		cameraListener = listener;
	}

	public void releaseTimeline() {
		timeline.release();
	}

	/** Adds a clip's video (with its sound) over its span on the timeline; null if unreadable. */
	public TLSource addVideoSource(String path, long trimStartMs, long trimEndMs, long startMs, long endMs) {
		// Trim times are positions in the file, start and end the span on the timeline, all in ms.
		return addSource(videoTrack, path, trimStartMs, trimEndMs, startMs, endMs);
	}

	public void removeVideoSource(TLSource source) {
		videoTrack.removeSource(source.getSourceId());
	}

	public void setSounds(List<SoundEntity> sounds) {
		clear(musicTrack);
		// A null list leaves the track empty.
		if (sounds != null) for (SoundEntity s : sounds) addSound(musicTrack, s, s.path, s.volume, s.isLoop);
	}

	public void setVoiceList(List<SoundEntity> voices) {
		clear(voiceTrack);
		if (voices != null) for (SoundEntity s : voices) addSound(voiceTrack, s, s.path, s.volume, s.isLoop);
	}

	public void updateVoiceList(List<SoundEntity> voices) {
		setVoiceList(voices);
	}

	public void setFxSoundEntityList(List<FxU3DSoundEntity> sounds) {
		clear(fxSoundTrack);
		if (sounds != null) for (FxU3DSoundEntity s : sounds) addSound(fxSoundTrack, s, s.path, s.volume, s.isLoop);
	}

	/** Sound-effect level, 0..1. */
	public void setVolume(float volume) {
		fxSoundTrack.setVolume(volume);
	}

	public void setVideoVolume(float volume) {
		videoTrack.setVolume(volume);
	}

	public void setMusicVolume(float volume) {
		musicTrack.setVolume(volume);
	}

	public void setVoiceVolume(float volume) {
		voiceTrack.setVolume(volume);
	}

	public void setSoundVolume(float volume) {
		voiceTrack.setVolume(volume);
	}

	private void addSound(TLTrack track, BaseEntity e, String path, int volume, boolean loop) {
		TLSource source = addSource(track, path, e.start_time, e.end_time, e.gVideoStartTime, e.gVideoEndTime);
		if (source == null) return;
		// Entity volume runs 0..100: 80 becomes 0.8.
		source.setVolume(volume / 100f);
		source.setLoop(loop);
	}

	private TLSource addSource(TLTrack track, String path, long trimStartMs, long trimEndMs, long startMs, long endMs) {
		// A null path returns null before an id is taken; an engine refusal returns null after.
		if (path == null) return null;
		TLSource source = track.addSource(nextSourceId++, path);
		if (source == null) return null;
		// Example: a trim of 1500..4500 ms becomes 1,500,000..4,500,000 µs.
		source.setTrimTimeUs(trimStartMs * 1000, trimEndMs * 1000);
		source.setTimelineTimeUs(startMs * 1000, endMs * 1000);
		return source;
	}

	private static void clear(TLTrack track) {
		// Each source is removed by id, then the engine releases the whole list; a null list means
		// an empty track.
		ArrayList sources = track.getSources();
		if (sources == null) return;
		for (Object o : sources) track.removeSource(((TLSource) o).getSourceId());
		TLTrack.releaseSources(sources);
	}
}
