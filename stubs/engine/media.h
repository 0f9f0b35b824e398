/* Stands in for the engine's native libraries (aveditor, yzffmpeg): media header probes and minimal file writers. */
#ifndef STUB_MEDIA_H
#define STUB_MEDIA_H

#include <stdint.h>

typedef struct {
	int width, height, rotation;   /* coded size; rotation in degrees */
	int64_t durUs;
	float fps, gop;
	int hasVideo, hasAudio, sampleRate, channels;
	char vcodec[8], acodec[8];
	long long fileSize;
	long long pcmOffset;           /* WAV 16-bit PCM data: offset, byte length, else 0 */
	long long pcmBytes;
} Media;

/* Opens a content:// uri for reading as the engine does, through the app's ScopedStorageURI; an fd or -1. */
extern int (*media_open_content)(const char *uri);

/* Reads the headers of a PNG, JPEG, MP4/MOV/M4A, WAV or MP3 file; 0 on success. */
int media_probe(const char *path, Media *m);

/* Writes a file of the given duration; the kind comes from the path's extension:
 * .mp3 silent MPEG-1 Layer III, .wav silent PCM, .gif one frame, .m4a/.aac MP4 audio only,
 * anything else MP4 with a video track (w x h, rot, fps) and, if hasAudio, an audio track.
 * 0 on success. */
int media_write(const char *path, int64_t durUs, int w, int h, int rot, float fps,
		int hasAudio, int sampleRate, int channels);

int media_is_audio_path(const char *path);

#endif
