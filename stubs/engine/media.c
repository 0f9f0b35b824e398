/* Stands in for the engine's native libraries (aveditor, yzffmpeg): media header probes and minimal file writers. */
#include "media.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

typedef unsigned char u8;

static uint32_t be16(const u8 *p) { return (p[0] << 8) | p[1]; }
static uint32_t be32(const u8 *p) { return ((uint32_t)p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3]; }
static uint64_t be64(const u8 *p) { return ((uint64_t)be32(p) << 32) | be32(p + 4); }
static uint32_t le16(const u8 *p) { return p[0] | (p[1] << 8); }
static uint32_t le32(const u8 *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t)p[3] << 24); }

static const char *ext_of(const char *path)
{
	const char *dot = strrchr(path, '.');
	return dot && !strchr(dot, '/') ? dot + 1 : "";
}

int media_is_audio_path(const char *path)
{
	const char *e = ext_of(path);
	return !strcasecmp(e, "mp3") || !strcasecmp(e, "wav") || !strcasecmp(e, "m4a") || !strcasecmp(e, "aac");
}

/* ---------- MP4 ---------- */

typedef struct {
	char handler[5], fourcc[5];
	int w, h, rot, rate, chans;
	uint32_t timescale;
	uint64_t duration, samples, syncSamples;
} Track;

static void mp4_commit(Track *t, Media *m)
{
	if (!strcmp(t->handler, "vide")) {
		m->hasVideo = 1;
		m->width = t->w;
		m->height = t->h;
		m->rotation = t->rot;
		if (t->duration && t->timescale)
			m->fps = (float)(t->samples * (double)t->timescale / t->duration);
		m->gop = t->syncSamples ? (float)t->samples / t->syncSamples : 1;
		strcpy(m->vcodec, !strcmp(t->fourcc, "avc1") || !strcmp(t->fourcc, "avc3") ? "h264"
			: !strcmp(t->fourcc, "hvc1") || !strcmp(t->fourcc, "hev1") ? "hevc"
			: !strcmp(t->fourcc, "mp4v") ? "mpeg4" : t->fourcc);
	} else if (!strcmp(t->handler, "soun")) {
		m->hasAudio = 1;
		m->sampleRate = t->rate;
		m->channels = t->chans;
		strcpy(m->acodec, !strcmp(t->fourcc, "mp4a") ? "aac" : t->fourcc);
	}
}

static int rot_of(int32_t a, int32_t b, int32_t c, int32_t d)
{
	if (a == 0 && b == 0x10000 && c == -0x10000) return 90;
	if (a == -0x10000 && d == -0x10000) return 180;
	if (a == 0 && b == -0x10000 && c == 0x10000) return 270;
	return 0;
}

static void mp4_walk(const u8 *p, size_t n, Track *t, Media *m)
{
	size_t off = 0;
	while (off + 8 <= n) {
		uint64_t sz = be32(p + off);
		size_t hdr = 8;
		const char *ty = (const char *)p + off + 4;
		if (sz == 1 && off + 16 <= n) {
			sz = be64(p + off + 8);
			hdr = 16;
		} else if (sz == 0) {
			sz = n - off;
		}
		if (sz < hdr || sz > n - off)
			break;
		const u8 *b = p + off + hdr;
		size_t bl = sz - hdr;
		int v1 = bl > 0 && b[0] == 1;
		if (!memcmp(ty, "trak", 4)) {
			Track tt = {0};
			mp4_walk(b, bl, &tt, m);
			mp4_commit(&tt, m);
		} else if (!memcmp(ty, "moov", 4) || !memcmp(ty, "mdia", 4) || !memcmp(ty, "minf", 4) || !memcmp(ty, "stbl", 4)) {
			mp4_walk(b, bl, t, m);
		} else if (!memcmp(ty, "mvhd", 4) && bl >= (v1 ? 32u : 20u)) {
			uint32_t ts = be32(b + (v1 ? 20 : 12));
			uint64_t d = v1 ? be64(b + 24) : be32(b + 16);
			if (ts)
				m->durUs = (int64_t)(d * 1000000.0 / ts);
		} else if (!memcmp(ty, "tkhd", 4) && t && bl >= (size_t)(v1 ? 96 : 84)) {
			const u8 *mx = b + (v1 ? 52 : 40);
			t->rot = rot_of((int32_t)be32(mx), (int32_t)be32(mx + 4), (int32_t)be32(mx + 12), (int32_t)be32(mx + 16));
			t->w = be32(mx + 36) >> 16;
			t->h = be32(mx + 40) >> 16;
		} else if (!memcmp(ty, "mdhd", 4) && t && bl >= (v1 ? 32u : 20u)) {
			t->timescale = be32(b + (v1 ? 20 : 12));
			t->duration = v1 ? be64(b + 24) : be32(b + 16);
		} else if (!memcmp(ty, "hdlr", 4) && t && bl >= 12) {
			memcpy(t->handler, b + 8, 4);
		} else if (!memcmp(ty, "stsd", 4) && t && bl >= 16) {
			memcpy(t->fourcc, b + 12, 4);
			if (bl >= 44) {   /* audio sample entry */
				t->chans = be16(b + 32);
				t->rate = be32(b + 40) >> 16;
			}
		} else if (!memcmp(ty, "stts", 4) && t && bl >= 8) {
			uint32_t cnt = be32(b + 4);
			for (uint32_t i = 0; i < cnt && 8 + i * 8 + 8 <= bl; i++)
				t->samples += be32(b + 8 + i * 8);
		} else if (!memcmp(ty, "stss", 4) && t && bl >= 8) {
			t->syncSamples = be32(b + 4);
		}
		off += sz;
	}
}

static int probe_mp4(FILE *f, Media *m)
{
	u8 h[16];
	long long off = 0;
	while (fseeko(f, off, SEEK_SET) == 0 && fread(h, 1, 8, f) == 8) {
		uint64_t sz = be32(h);
		if (sz == 1) {
			if (fread(h + 8, 1, 8, f) != 8)
				return -1;
			sz = be64(h + 8);
		} else if (sz == 0) {
			sz = m->fileSize - off;
		}
		if (sz < 8)
			return -1;
		if (!memcmp(h + 4, "moov", 4)) {
			if (sz > (64 << 20))
				return -1;
			u8 *buf = malloc(sz);
			int ok = buf && fseeko(f, off, SEEK_SET) == 0 && fread(buf, 1, sz, f) == sz;
			if (ok)
				mp4_walk(buf, sz, NULL, m);
			free(buf);
			return ok && (m->hasVideo || m->hasAudio) ? 0 : -1;
		}
		off += sz;
	}
	return -1;
}

/* ---------- MP3 ---------- */

static const short mp3_kbps[3][15] = {
	{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},   /* MPEG-1 layer III */
	{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},  /* MPEG-1 layer II */
	{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},       /* MPEG-2/2.5 layers II, III */
};
static const int mp3_rates[3] = {44100, 48000, 32000};

/* Frame length in bytes and its sample count and rate, from a 4-byte header; 0 if not a frame. */
static int mp3_frame(const u8 *h, int *samples, int *rate, int *chans)
{
	if (h[0] != 0xFF || (h[1] & 0xE0) != 0xE0)
		return 0;
	int ver = (h[1] >> 3) & 3, layer = (h[1] >> 1) & 3, bri = h[2] >> 4, sri = (h[2] >> 2) & 3, pad = (h[2] >> 1) & 1;
	if (ver == 1 || (layer != 1 && layer != 2) || bri == 0 || bri == 15 || sri == 3)
		return 0;
	int mpeg1 = ver == 3;
	int kbps = mp3_kbps[mpeg1 ? (layer == 1 ? 0 : 1) : 2][bri];
	*rate = mp3_rates[sri] >> (mpeg1 ? 0 : ver == 2 ? 1 : 2);
	*samples = mpeg1 || layer == 2 ? 1152 : 576;
	*chans = (h[3] >> 6) == 3 ? 1 : 2;
	return *samples / 8 * kbps * 1000 / *rate + pad;
}

static int probe_mp3(FILE *f, const u8 *h, size_t hl, Media *m)
{
	long long off = 0;
	if (hl >= 10 && !memcmp(h, "ID3", 3))
		off = 10 + ((h[6] & 0x7F) << 21 | (h[7] & 0x7F) << 14 | (h[8] & 0x7F) << 7 | (h[9] & 0x7F));
	u8 fh[4];
	int samples, rate = 0, chans = 0, len;
	uint64_t total = 0;
	while (fseeko(f, off, SEEK_SET) == 0 && fread(fh, 1, 4, f) == 4 && (len = mp3_frame(fh, &samples, &rate, &chans)) > 0) {
		total += samples;
		m->sampleRate = rate;
		m->channels = chans;
		off += len;
	}
	if (!total)
		return -1;
	m->hasAudio = 1;
	strcpy(m->acodec, "mp3");
	m->durUs = (int64_t)(total * 1000000 / m->sampleRate);
	return 0;
}

/* ---------- WAV, PNG, JPEG ---------- */

static int probe_wav(FILE *f, Media *m)
{
	u8 c[24];
	long long off = 12;
	uint32_t byteRate = 0;
	while (fseeko(f, off, SEEK_SET) == 0 && fread(c, 1, 8, f) == 8) {
		uint32_t sz = le32(c + 4);
		if (!memcmp(c, "fmt ", 4) && sz >= 16 && fread(c + 8, 1, 16, f) == 16) {
			m->channels = le16(c + 10);
			m->sampleRate = le32(c + 12);
			byteRate = le32(c + 16);
			if (le16(c + 8) == 1 && le16(c + 22) == 16)
				strcpy(m->acodec, "pcm");
		} else if (!memcmp(c, "data", 4) && byteRate) {
			if (off + 8 + (long long)sz > m->fileSize)
				sz = m->fileSize - off - 8;
			m->hasAudio = 1;
			m->durUs = (int64_t)sz * 1000000 / byteRate;
			if (m->acodec[0]) {
				m->pcmOffset = off + 8;
				m->pcmBytes = sz;
			} else {
				strcpy(m->acodec, "wav");
			}
			return 0;
		}
		off += 8 + sz + (sz & 1);
	}
	return -1;
}

static int probe_jpeg(const u8 *h, size_t n, Media *m)
{
	size_t i = 2;
	while (i + 9 < n) {
		if (h[i] != 0xFF) {
			i++;
			continue;
		}
		u8 mk = h[i + 1];
		if (mk >= 0xC0 && mk <= 0xCF && mk != 0xC4 && mk != 0xC8 && mk != 0xCC) {
			m->height = be16(h + i + 5);
			m->width = be16(h + i + 7);
			return 0;
		}
		i += (mk == 0xFF || mk == 0x01 || (mk >= 0xD0 && mk <= 0xD9)) ? 1 : 2 + be16(h + i + 2);
	}
	return -1;
}

int (*media_open_content)(const char *uri);

int media_probe(const char *path, Media *m)
{
	memset(m, 0, sizeof *m);
	FILE *f = NULL;
	if (path && !strncmp(path, "content://", 10)) {
		int fd = media_open_content ? media_open_content(path) : -1;
		f = fd >= 0 ? fdopen(fd, "rb") : NULL;
	} else if (path) {
		f = fopen(path, "rb");
	}
	if (!f)
		return -1;
	u8 *h = malloc(1 << 18);
	size_t n = h ? fread(h, 1, 1 << 18, f) : 0;
	fseeko(f, 0, SEEK_END);
	m->fileSize = ftello(f);
	int rc = -1;
	if (n >= 24 && !memcmp(h, "\x89PNG", 4)) {
		m->width = be32(h + 16);
		m->height = be32(h + 20);
		strcpy(m->vcodec, "png");
		rc = 0;
	} else if (n >= 4 && h[0] == 0xFF && h[1] == 0xD8) {
		strcpy(m->vcodec, "mjpeg");
		rc = probe_jpeg(h, n, m);
	} else if (n >= 12 && !memcmp(h, "RIFF", 4) && !memcmp(h + 8, "WAVE", 4)) {
		rc = probe_wav(f, m);
	} else if (n >= 12 && (!memcmp(h + 4, "ftyp", 4) || !memcmp(h + 4, "moov", 4) || !memcmp(h + 4, "mdat", 4)
			|| !memcmp(h + 4, "free", 4) || !memcmp(h + 4, "wide", 4))) {
		rc = probe_mp4(f, m);
	} else {
		rc = probe_mp3(f, h, n, m);
	}
	if (rc == 0 && m->width && !m->durUs && !m->hasAudio)
		m->hasVideo = 1;   /* a still image */
	free(h);
	fclose(f);
	return rc;
}

/* ---------- writers ---------- */

typedef struct {
	u8 *p;
	size_t n, cap;
	size_t st[16];
	int sp;
} Buf;

static void put(Buf *b, const void *d, size_t n)
{
	if (b->n + n > b->cap) {
		b->cap = (b->n + n) * 2 + 256;
		b->p = realloc(b->p, b->cap);
	}
	if (d)
		memcpy(b->p + b->n, d, n);
	else
		memset(b->p + b->n, 0, n);
	b->n += n;
}
static void w8(Buf *b, unsigned v) { u8 c = v; put(b, &c, 1); }
static void w16(Buf *b, unsigned v) { w8(b, v >> 8); w8(b, v); }
static void w32(Buf *b, uint32_t v) { w16(b, v >> 16); w16(b, v); }
static void wle(Buf *b, uint32_t v, int n) { for (int i = 0; i < n; i++) w8(b, v >> (8 * i)); }
static void box(Buf *b, const char *type, int full)
{
	b->st[b->sp++] = b->n;
	w32(b, 0);
	put(b, type, 4);
	if (full >= 0)
		w32(b, full);   /* version 0 and flags */
}
static void end(Buf *b)
{
	size_t s = b->st[--b->sp], len = b->n - s;
	b->p[s] = len >> 24; b->p[s + 1] = len >> 16; b->p[s + 2] = len >> 8; b->p[s + 3] = len;
}
static void matrix(Buf *b, int rot)
{
	int32_t c = rot == 90 ? 1 : rot == 270 ? -1 : 0, a = rot == 0 ? 1 : rot == 180 ? -1 : 0;
	uint32_t mx[9] = {a * 65536, c * 65536, 0, -c * 65536, a * 65536, 0, 0, 0, 0x40000000};
	for (int i = 0; i < 9; i++)
		w32(b, mx[i]);
}

/* One track whose samples are 1-byte placeholders at chunkOffset in mdat. */
static void trak(Buf *b, int id, int video, uint32_t ts, uint32_t delta, uint32_t count, uint32_t durMs,
		int w, int h, int rot, int rate, int chans, uint32_t chunkOffset)
{
	box(b, "trak", -1);
	box(b, "tkhd", 3);
	w32(b, 0); w32(b, 0); w32(b, id); w32(b, 0); w32(b, durMs); put(b, NULL, 8);
	w16(b, 0); w16(b, 0); w16(b, video ? 0 : 0x100); w16(b, 0);
	matrix(b, rot);
	w32(b, video ? w << 16 : 0); w32(b, video ? h << 16 : 0);
	end(b);
	box(b, "mdia", -1);
	box(b, "mdhd", 0);
	w32(b, 0); w32(b, 0); w32(b, ts); w32(b, count * delta); w16(b, 0x55c4); w16(b, 0);
	end(b);
	box(b, "hdlr", 0);
	w32(b, 0); put(b, video ? "vide" : "soun", 4); put(b, NULL, 13);
	end(b);
	box(b, "minf", -1);
	if (video) {
		box(b, "vmhd", 1); put(b, NULL, 8); end(b);
	} else {
		box(b, "smhd", 0); w32(b, 0); end(b);
	}
	box(b, "dinf", -1); box(b, "dref", 0); w32(b, 1); box(b, "url ", 1); end(b); end(b); end(b);
	box(b, "stbl", -1);
	box(b, "stsd", 0);
	w32(b, 1);
	box(b, video ? "avc1" : "mp4a", -1);
	put(b, NULL, 6); w16(b, 1);
	if (video) {
		put(b, NULL, 16); w16(b, w); w16(b, h); w32(b, 0x480000); w32(b, 0x480000); w32(b, 0); w16(b, 1);
		put(b, NULL, 32); w16(b, 0x18); w16(b, 0xFFFF);
	} else {
		put(b, NULL, 8); w16(b, chans); w16(b, 16); w32(b, 0); w32(b, (uint32_t)rate << 16);
	}
	end(b);
	end(b);
	box(b, "stts", 0); w32(b, 1); w32(b, count); w32(b, delta); end(b);
	box(b, "stsc", 0); w32(b, 1); w32(b, 1); w32(b, count); w32(b, 1); end(b);
	box(b, "stsz", 0); w32(b, 1); w32(b, count); end(b);
	box(b, "stco", 0); w32(b, 1); w32(b, chunkOffset); end(b);
	end(b); end(b); end(b); end(b);
}

static void write_mp4(Buf *b, int64_t durUs, int video, int w, int h, int rot, float fps, int audio, int rate, int chans)
{
	if (fps <= 0) fps = 30;
	if (rate <= 0) rate = 44100;
	if (chans <= 0) chans = 2;
	uint32_t vdelta = (uint32_t)(90000 / fps + 0.5);
	uint32_t vn = video ? (uint32_t)((durUs * fps + 999999) / 1000000) : 0;
	uint32_t an = audio ? (uint32_t)((durUs * rate / 1000000 + 1023) / 1024) : 0;
	uint32_t mdat = 24 + 8;
	box(b, "ftyp", -1); put(b, "isom", 4); w32(b, 0x200); put(b, "isommp41", 8); end(b);
	box(b, "mdat", -1); put(b, NULL, vn + an); end(b);
	box(b, "moov", -1);
	box(b, "mvhd", 0);
	w32(b, 0); w32(b, 0); w32(b, 1000); w32(b, (uint32_t)(durUs / 1000)); w32(b, 0x10000); w16(b, 0x100);
	put(b, NULL, 10); matrix(b, 0); put(b, NULL, 24); w32(b, 3);
	end(b);
	if (video)
		trak(b, 1, 1, 90000, vdelta, vn, durUs / 1000, w, h, rot, 0, 0, mdat);
	if (audio)
		trak(b, 2, 0, rate, 1024, an, durUs / 1000, 0, 0, 0, rate, chans, mdat + vn);
	end(b);
}

/* MPEG-1 Layer III, 44.1 kHz, 128 kbit/s, mono: all-zero side info and main data decode as silence. */
static void write_mp3(Buf *b, int64_t durUs)
{
	uint64_t frames = (durUs * 44100 / 1000000 + 1151) / 1152;
	for (uint64_t i = 0; i < frames; i++) {
		w32(b, 0xFFFB90C0);
		put(b, NULL, 417 - 4);
	}
}

static void write_wav(Buf *b, int64_t durUs, int rate, int chans)
{
	if (rate <= 0) rate = 44100;
	if (chans <= 0) chans = 2;
	uint32_t data = (uint32_t)(durUs * rate / 1000000) * chans * 2;
	put(b, "RIFF", 4); wle(b, 36 + data, 4); put(b, "WAVEfmt ", 8);
	wle(b, 16, 4); wle(b, 1, 2); wle(b, chans, 2); wle(b, rate, 4); wle(b, rate * chans * 2, 4); wle(b, chans * 2, 2); wle(b, 16, 2);
	put(b, "data", 4); wle(b, data, 4); put(b, NULL, data);
}

/* A w x h canvas showing one 1x1 frame for the whole duration. */
static void write_gif(Buf *b, int64_t durUs, int w, int h)
{
	put(b, "GIF89a", 6); wle(b, w, 2); wle(b, h, 2); w8(b, 0x80); w8(b, 0); w8(b, 0);
	put(b, NULL, 6);                                    /* two black palette entries */
	w8(b, 0x21); w8(b, 0xF9); w8(b, 4); w8(b, 0); wle(b, (uint32_t)(durUs / 10000), 2); w8(b, 0); w8(b, 0);
	w8(b, 0x2C); wle(b, 0, 4); wle(b, 1, 2); wle(b, 1, 2); w8(b, 0);
	w8(b, 2); w8(b, 2); w8(b, 0x44); w8(b, 0x01); w8(b, 0);   /* LZW: clear, 0, end */
	w8(b, 0x3B);
}

int media_write(const char *path, int64_t durUs, int w, int h, int rot, float fps, int hasAudio, int rate, int chans)
{
	Buf b = {0};
	const char *e = ext_of(path);
	if (durUs < 0)
		durUs = 0;
	if (!strcasecmp(e, "mp3"))
		write_mp3(&b, durUs);
	else if (!strcasecmp(e, "wav"))
		write_wav(&b, durUs, rate, chans);
	else if (!strcasecmp(e, "gif"))
		write_gif(&b, durUs, w, h);
	else
		write_mp4(&b, durUs, !media_is_audio_path(path), w, h, rot, fps, hasAudio || media_is_audio_path(path), rate, chans);
	FILE *f = fopen(path, "wb");
	int rc = f && fwrite(b.p, 1, b.n, f) == b.n ? 0 : -1;
	if (f && fclose(f))
		rc = -1;
	free(b.p);
	return rc;
}
