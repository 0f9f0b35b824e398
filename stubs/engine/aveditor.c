/* Stands in for the engine's native libraries (libaveditor): timeline, preview clock, export, media tools, waveform. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#include "media.h"

#define FN(cls, name) JNICALL Java_hl_productor_aveditor_##cls##_##name

static JavaVM *vm;

static int open_content(const char *uri);

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	(void)reserved;
	vm = jvm;
	media_open_content = open_content;
	return JNI_VERSION_1_6;
}

/* ---------- Java callbacks; classes are looked up from Java threads, which see the app's class loader ---------- */

static jclass cBundle, cReporter, cRender, cParam;
static jmethodID mBundleInit, mPutString, mPostEvent, mRenderFrom, mGlEnv, mParamInit;
static pthread_mutex_t cacheMu = PTHREAD_MUTEX_INITIALIZER;

static jclass global_class(JNIEnv *env, const char *name)
{
	jclass c = (*env)->FindClass(env, name);
	if (!c) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	jclass g = (*env)->NewGlobalRef(env, c);
	(*env)->DeleteLocalRef(env, c);
	return g;
}

static void cache(JNIEnv *env)
{
	pthread_mutex_lock(&cacheMu);
	if (!mParamInit) {
		cBundle = global_class(env, "android/os/Bundle");
		cReporter = global_class(env, "hl/productor/aveditor/ffmpeg/AVErrorReporter");
		cRender = global_class(env, "hl/productor/aveditor/TimelineRender");
		cParam = global_class(env, "hl/productor/aveditor/TimelineRenderParameter");
	}
	if (!mParamInit && cBundle && cReporter && cRender && cParam) {
		mBundleInit = (*env)->GetMethodID(env, cBundle, "<init>", "()V");
		mPutString = (*env)->GetMethodID(env, cBundle, "putString", "(Ljava/lang/String;Ljava/lang/String;)V");
		mPostEvent = (*env)->GetStaticMethodID(env, cReporter, "postEventFromNative", "(Ljava/lang/Object;Ljava/lang/Object;)V");
		mRenderFrom = (*env)->GetStaticMethodID(env, cRender, "renderFromNative", "(Ljava/lang/Object;Ljava/lang/Object;)Z");
		mGlEnv = (*env)->GetStaticMethodID(env, cRender, "onGlEnvChangedFromNative", "(Ljava/lang/Object;)V");
		mParamInit = (*env)->GetMethodID(env, cParam, "<init>", "(J)V");
	}
	pthread_mutex_unlock(&cacheMu);
}

/* On a stand-in thread an exception has no Java caller to go to: print and clear it. */
static int failed(JNIEnv *env)
{
	if (!(*env)->ExceptionCheck(env))
		return 0;
	(*env)->ExceptionDescribe(env);
	(*env)->ExceptionClear(env);
	return 1;
}

/* AVErrorReporter.postEventFromNative(weakRef, Bundle{key: value}) */
static void post(JNIEnv *env, jobject weak, const char *key, const char *value)
{
	if (!mPostEvent)
		return;
	jobject b = (*env)->NewObject(env, cBundle, mBundleInit);
	jstring k = (*env)->NewStringUTF(env, key), v = (*env)->NewStringUTF(env, value);
	(*env)->CallVoidMethod(env, b, mPutString, k, v);
	if (!(*env)->ExceptionCheck(env))
		(*env)->CallStaticVoidMethod(env, cReporter, mPostEvent, weak, b);
	(*env)->DeleteLocalRef(env, b);
	(*env)->DeleteLocalRef(env, k);
	(*env)->DeleteLocalRef(env, v);
}

/* TimelineRender.renderFromNative(weakRef, new TimelineRenderParameter(param)) */
static void render(JNIEnv *env, jobject weak, jlong param, int glChanged)
{
	if (!mParamInit)
		return;
	if (glChanged)
		(*env)->CallStaticVoidMethod(env, cRender, mGlEnv, weak);
	if ((*env)->ExceptionCheck(env))
		return;
	jobject p = (*env)->NewObject(env, cParam, mParamInit, param);
	if (p)
		(*env)->CallStaticBooleanMethod(env, cRender, mRenderFrom, weak, p);
	(*env)->DeleteLocalRef(env, p);
}

static jstring jstr(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

static char *cstr(JNIEnv *env, jstring s)
{
	if (!s)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static int64_t now_us(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000000LL + ts.tv_nsec / 1000;
}

/* ---------- handle table: ids are never reused, so a stale or released id finds nothing ---------- */

enum { K_INFO = 1, K_TL, K_TRACK, K_SRC, K_EDITOR, K_EXPORTER, K_WAVE };

typedef struct { int kind, refs; } Obj;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static Obj **tab;
static jlong ntab, captab;

#define LOCK() pthread_mutex_lock(&mu)
#define UNLOCK() pthread_mutex_unlock(&mu)

static jlong new_id(Obj *o)
{
	if (!o)
		return 0;
	if (ntab + 1 >= captab) {
		captab = captab * 2 + 256;
		tab = realloc(tab, captab * sizeof *tab);
	}
	tab[++ntab] = o;
	o->refs++;
	return ntab;
}

static void *get(jlong h, int kind)
{
	return h > 0 && h <= ntab && tab[h] && (!kind || tab[h]->kind == kind) ? tab[h] : NULL;
}

static void unref(Obj *o);

static void drop_id(jlong h)
{
	Obj *o = get(h, 0);
	if (o) {
		tab[h] = NULL;
		unref(o);
	}
}

static jlong locked_new_id(Obj *o)
{
	LOCK();
	jlong id = new_id(o);
	UNLOCK();
	return id;
}

static jlong dup_id(jlong h)
{
	LOCK();
	jlong id = new_id(get(h, 0));
	UNLOCK();
	return id;
}

static void release_id(jlong h)
{
	LOCK();
	drop_id(h);
	UNLOCK();
}

/* ---------- objects ---------- */

typedef struct Track Track;
typedef struct Player Player;

typedef struct {
	Obj o;
	int64_t durUs, postedUs;   /* durUs < 0: the sources' end decides */
	Track **tracks;
	int ntracks;
	Player **players;
	int nplayers;
} Timeline;

typedef struct {
	Obj o;
	Track *track;
	jlong id;
	char *path;
	Media m;
	int loop;
	float volume, speed;
	int64_t fadeUs, trimStart, trimEnd, tlStart, tlEnd;
} Source;

struct Track {
	Obj o;
	Timeline *tl;
	int id, audio;
	float volume;
	Source **src;
	int nsrc;
};

/* A preview editor (K_EDITOR) or an exporter (K_EXPORTER) of a timeline. */
struct Player {
	Obj o;
	Timeline *tl;
	jobject weak;
	int glReady, running, watching, serial, busy;
	volatile int abort;
	int64_t baseUs, t0, ptsUs, muxUs;
	int w, h, fps, rate, channels;
	jlong paramId;   /* the id frames are rendered under */
	char *path;
};

typedef struct { Obj o; Media m; char *path; } Info;

typedef struct {
	Obj o;
	Media m;
	int stop, npeaks, pos, nbeats;
	short *peaks;
	int *beats;
} Wave;

static void unref(Obj *o)
{
	if (!o || --o->refs > 0)
		return;
	if (o->kind == K_TL) {
		Timeline *t = (Timeline *)o;
		for (int i = 0; i < t->ntracks; i++) {
			t->tracks[i]->tl = NULL;
			unref(&t->tracks[i]->o);
		}
		free(t->tracks);
		free(t->players);
	} else if (o->kind == K_TRACK) {
		Track *t = (Track *)o;
		for (int i = 0; i < t->nsrc; i++) {
			t->src[i]->track = NULL;
			unref(&t->src[i]->o);
		}
		free(t->src);
	} else if (o->kind == K_SRC || o->kind == K_INFO) {
		free(o->kind == K_SRC ? ((Source *)o)->path : ((Info *)o)->path);
	} else if (o->kind == K_EDITOR || o->kind == K_EXPORTER) {
		Player *p = (Player *)o;
		Timeline *t = p->tl;
		for (int i = 0; i < t->nplayers; i++)
			if (t->players[i] == p)
				t->players[i] = t->players[--t->nplayers];
		unref(&t->o);
		JNIEnv *env;
		if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) == JNI_OK)
			(*env)->DeleteGlobalRef(env, p->weak);
		free(p->path);
	} else if (o->kind == K_WAVE) {
		free(((Wave *)o)->peaks);
		free(((Wave *)o)->beats);
	}
	free(o);
}

static void *obj(int kind, size_t size)
{
	Obj *o = calloc(1, size);
	o->kind = kind;
	return o;
}

/* ---------- timeline ---------- */

static int64_t tl_dur(Timeline *t)
{
	if (t->durUs >= 0)
		return t->durUs;
	int64_t d = 0;
	for (int i = 0; i < t->ntracks; i++)
		for (int j = 0; j < t->tracks[i]->nsrc; j++)
			if (t->tracks[i]->src[j]->tlEnd > d)
				d = t->tracks[i]->src[j]->tlEnd;
	return d;
}

/* "chgTlDur" to the editors of a timeline whose duration changed: gathered under the lock, posted after. */
typedef struct { int n; jobject refs[16]; int64_t dur; } DurEvent;

static void dur_changed(JNIEnv *env, Timeline *t, DurEvent *ev)
{
	if (!t || tl_dur(t) == t->postedUs)
		return;
	ev->dur = t->postedUs = tl_dur(t);
	for (int i = 0; i < t->nplayers && ev->n < 16; i++)
		if (t->players[i]->o.kind == K_EDITOR)
			ev->refs[ev->n++] = (*env)->NewLocalRef(env, t->players[i]->weak);
}

static void fire(JNIEnv *env, DurEvent *ev)
{
	char v[24];
	snprintf(v, sizeof v, "%lld", (long long)ev->dur);
	for (int i = 0; i < ev->n; i++) {
		if (!(*env)->ExceptionCheck(env))
			post(env, ev->refs[i], "chgTlDur", v);
		(*env)->DeleteLocalRef(env, ev->refs[i]);
	}
}

JNIEXPORT jlong FN(Timeline, nativeCreate)(JNIEnv *env, jobject self, jint type, jint flags)
{
	Timeline *t = obj(K_TL, sizeof *t);
	t->durUs = -1;
	return locked_new_id(&t->o);
}

JNIEXPORT jlong FN(Timeline, nativeCreateWeakRef)(JNIEnv *env, jobject self, jlong h) { return dup_id(h); }
JNIEXPORT jlong FN(Timeline, nativeReleaseWeakRef)(JNIEnv *env, jobject self, jlong h) { release_id(h); return 0; }
JNIEXPORT void FN(Timeline, nativeRelease)(JNIEnv *env, jobject self, jlong h) { release_id(h); }

JNIEXPORT void FN(Timeline, nativeSetDurationUs)(JNIEnv *env, jobject self, jlong ref, jlong us)
{
	DurEvent ev = {0};
	LOCK();
	Timeline *t = get(ref, K_TL);
	if (t) {
		t->durUs = us;
		dur_changed(env, t, &ev);
	}
	UNLOCK();
	fire(env, &ev);
}

JNIEXPORT jlong FN(Timeline, nativeGetDurationUs)(JNIEnv *env, jobject self, jlong ref)
{
	LOCK();
	Timeline *t = get(ref, K_TL);
	jlong d = t ? tl_dur(t) : 0;
	UNLOCK();
	return d;
}

static jlong add_track(jlong ref, int id, int audio)
{
	LOCK();
	Timeline *t = get(ref, K_TL);
	Track *k = NULL;
	for (int i = 0; t && i < t->ntracks && !k; i++)
		if (t->tracks[i]->id == id && t->tracks[i]->audio == audio)
			k = t->tracks[i];
	if (t && !k) {
		k = obj(K_TRACK, sizeof *k);
		k->tl = t;
		k->id = id;
		k->audio = audio;
		k->volume = 1;
		k->o.refs = 1;
		t->tracks = realloc(t->tracks, (t->ntracks + 1) * sizeof *t->tracks);
		t->tracks[t->ntracks++] = k;
	}
	jlong h = new_id(k ? &k->o : NULL);
	UNLOCK();
	return h;
}

JNIEXPORT jlong FN(Timeline, nativeAddVideoTrack)(JNIEnv *env, jobject self, jlong ref, jint id) { return add_track(ref, id, 0); }
JNIEXPORT jlong FN(Timeline, nativeAddAudioTrack)(JNIEnv *env, jobject self, jlong ref, jint id) { return add_track(ref, id, 1); }

/* ---------- tracks and sources ---------- */

#define TRACK_GET(ret, name, expr, ...) \
	JNIEXPORT ret FN(TLTrack, name)(JNIEnv *env, jobject self, jlong h __VA_ARGS__) \
	{ ret r = 0; LOCK(); Track *k = get(h, K_TRACK); if (k) r = (expr); UNLOCK(); return r; }

TRACK_GET(jint, nativeGetTrackId, k->id)
TRACK_GET(jint, nativeGetSourceCount, k->nsrc)
TRACK_GET(jlong, nativeGetSourceByIndex, i >= 0 && i < k->nsrc ? new_id(&k->src[i]->o) : 0, , jint i)

JNIEXPORT void FN(TLTrack, nativeSetVolume)(JNIEnv *env, jobject self, jlong h, jfloat v)
{
	LOCK();
	Track *k = get(h, K_TRACK);
	if (k)
		k->volume = v;
	UNLOCK();
}

JNIEXPORT void FN(TLTrack, nativeRelease)(JNIEnv *env, jobject self, jlong h) { release_id(h); }

JNIEXPORT jlong FN(TLTrack, nativeAddSource)(JNIEnv *env, jobject self, jlong h, jlong id, jstring fn)
{
	Source *s = obj(K_SRC, sizeof *s);
	s->path = cstr(env, fn);
	if (media_probe(s->path, &s->m) != 0) {
		free(s->path);
		free(s);
		return 0;
	}
	s->id = id;
	s->volume = s->speed = 1;
	s->trimEnd = s->tlEnd = s->m.durUs;
	s->o.refs = 1;
	DurEvent ev = {0};
	jlong r = 0;
	LOCK();
	Track *k = get(h, K_TRACK);
	if (k) {
		s->track = k;
		k->src = realloc(k->src, (k->nsrc + 1) * sizeof *k->src);
		k->src[k->nsrc++] = s;
		r = new_id(&s->o);
		dur_changed(env, k->tl, &ev);
	} else {
		unref(&s->o);
	}
	UNLOCK();
	fire(env, &ev);
	return r;
}

JNIEXPORT void FN(TLTrack, nativeRemoveSource)(JNIEnv *env, jobject self, jlong h, jlong id)
{
	DurEvent ev = {0};
	LOCK();
	Track *k = get(h, K_TRACK);
	for (int i = 0; k && i < k->nsrc; i++) {
		if (k->src[i]->id == id) {
			Source *s = k->src[i];
			memmove(k->src + i, k->src + i + 1, (--k->nsrc - i) * sizeof *k->src);
			s->track = NULL;
			unref(&s->o);
			dur_changed(env, k->tl, &ev);
			break;
		}
	}
	UNLOCK();
	fire(env, &ev);
}

#define SRC_GET(ret, name, expr) \
	JNIEXPORT ret FN(TLSource, name)(JNIEnv *env, jobject self, jlong h) \
	{ ret r = 0; LOCK(); Source *s = get(h, K_SRC); if (s) r = (expr); UNLOCK(); return r; }
#define SRC_SET(name, expr, ...) \
	JNIEXPORT void FN(TLSource, name)(JNIEnv *env, jobject self, jlong h, __VA_ARGS__) \
	{ DurEvent ev = {0}; LOCK(); Source *s = get(h, K_SRC); if (s) (void)(expr); UNLOCK(); fire(env, &ev); }

SRC_GET(jlong, nativeGetSourceId, s->id)
SRC_GET(jint, nativeGetTrackId, s->track ? s->track->id : 0)
SRC_GET(jint, nativeGetRotation, s->m.rotation)
SRC_GET(jint, nativeGetWidth, s->m.width)
SRC_GET(jint, nativeGetHeight, s->m.height)
SRC_GET(jlong, nativeGetDurationUs, s->m.durUs)
SRC_GET(jstring, nativeGetSourcePath, jstr(env, s->path))
SRC_SET(nativeSetLoop, s->loop = loop, jboolean loop)
SRC_SET(nativeSetFadeDurationUs, s->fadeUs = us, jlong us)
SRC_SET(nativeSetVolume, s->volume = v, jfloat v)
SRC_SET(nativeSetSpeed, s->speed = v, jfloat v)
SRC_SET(nativeSetTrimTimeUs, (s->trimStart = a, s->trimEnd = b), jlong a, jlong b)
SRC_SET(nativeSetTimelineTimeUs, (s->tlStart = a, s->tlEnd = b, s->track ? dur_changed(env, s->track->tl, &ev) : (void)0), jlong a, jlong b)

JNIEXPORT void FN(TLSource, nativeRelease)(JNIEnv *env, jobject self, jlong h) { release_id(h); }

/* ---------- preview editor and exporter ---------- */

static jlong player_create(JNIEnv *env, int kind, jobject weak, jlong tlh)
{
	cache(env);
	DurEvent ev = {0};
	LOCK();
	Timeline *t = get(tlh, K_TL);
	jlong id = 0;
	if (t) {
		Player *p = obj(kind, sizeof *p);
		p->tl = t;
		t->o.refs++;
		p->weak = (*env)->NewGlobalRef(env, weak);
		t->players = realloc(t->players, (t->nplayers + 1) * sizeof *t->players);
		t->players[t->nplayers++] = p;
		id = new_id(&p->o);
		if (kind == K_EDITOR && tl_dur(t) > 0) {
			ev.dur = t->postedUs = tl_dur(t);
			ev.refs[ev.n++] = (*env)->NewLocalRef(env, weak);
		}
	}
	UNLOCK();
	fire(env, &ev);
	return id;
}

static int64_t position(Player *p)
{
	int64_t pos = p->baseUs + (p->running ? now_us() - p->t0 : 0), d = tl_dur(p->tl);
	return pos > d ? d : pos;
}

/* Ends play when the position reaches the duration: "endTlPlay" carries the seek serial it ended under. */
static void *watch(void *arg)
{
	jlong h = (jlong)(intptr_t)arg;
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	for (;;) {
		usleep(10000);
		LOCK();
		Player *p = get(h, K_EDITOR);
		if (!p || !p->running) {
			if (p)
				p->watching = 0;
			UNLOCK();
			break;
		}
		if (position(p) >= tl_dur(p->tl)) {
			p->baseUs = position(p);
			p->running = p->watching = 0;
			jobject weak = (*env)->NewLocalRef(env, p->weak);
			char v[16];
			snprintf(v, sizeof v, "%d", p->serial);
			UNLOCK();
			post(env, weak, "endTlPlay", v);
			failed(env);
			break;
		}
		UNLOCK();
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

#define ED_DO(ret, name, expr, ...) \
	JNIEXPORT ret FN(TimelineEditor, name)(JNIEnv *env, jobject self, jlong h __VA_ARGS__) \
	{ ret r = 0; LOCK(); Player *p = get(h, K_EDITOR); if (p) r = (expr); UNLOCK(); return r; }

ED_DO(jboolean, nativeIsRunning, p->running && position(p) < tl_dur(p->tl))
ED_DO(jlong, nativeGetCurrentPtsUs, position(p))
ED_DO(jint, nativeSeek, (p->baseUs = pos * 1000 < tl_dur(p->tl) ? pos * 1000 : tl_dur(p->tl), p->t0 = now_us(), ++p->serial), , jlong pos)

JNIEXPORT jlong FN(TimelineEditor, nativeCreate)(JNIEnv *env, jobject self, jobject weak, jlong tl) { return player_create(env, K_EDITOR, weak, tl); }
JNIEXPORT jlong FN(TimelineEditor, nativeCreateWeakRef)(JNIEnv *env, jobject self, jlong h) { return dup_id(h); }
JNIEXPORT jlong FN(TimelineEditor, nativeReleaseWeakRef)(JNIEnv *env, jobject self, jlong h) { release_id(h); return 0; }

JNIEXPORT void FN(TimelineEditor, nativeRelease)(JNIEnv *env, jobject self, jlong h)
{
	LOCK();
	Player *p = get(h, K_EDITOR);
	if (p)
		p->running = 0;
	drop_id(h);
	UNLOCK();
}

JNIEXPORT void FN(TimelineEditor, nativeStart)(JNIEnv *env, jobject self, jlong h)
{
	LOCK();
	Player *p = get(h, K_EDITOR);
	if (p && !p->running) {
		p->running = 1;
		p->t0 = now_us();
		if (!p->watching) {
			pthread_t th;
			p->watching = pthread_create(&th, NULL, watch, (void *)(intptr_t)h) == 0;
			if (p->watching)
				pthread_detach(th);
		}
	}
	UNLOCK();
}

JNIEXPORT void FN(TimelineEditor, nativePause)(JNIEnv *env, jobject self, jlong h)
{
	LOCK();
	Player *p = get(h, K_EDITOR);
	if (p && p->running) {
		p->baseUs = position(p);
		p->running = 0;
	}
	UNLOCK();
}

/* One preview frame on the caller's (GL) thread. */
JNIEXPORT void FN(TimelineEditor, nativeRender)(JNIEnv *env, jobject self, jlong h, jint w, jint hgt)
{
	LOCK();
	Player *p = get(h, K_EDITOR);
	jobject weak = p ? (*env)->NewLocalRef(env, p->weak) : NULL;
	int first = p && !p->glReady;
	if (p) {
		p->glReady = 1;
		p->ptsUs = position(p);
		p->w = w;
		p->h = hgt;
	}
	UNLOCK();
	if (weak)
		render(env, weak, h, first);
}

static void *export_run(void *arg)
{
	Player *p = arg;   /* holds a reference for this thread */
	JNIEnv *env;
	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	jobject weak = (*env)->NewLocalRef(env, p->weak);
	LOCK();
	int64_t dur = tl_dur(p->tl);
	int audio = 0;
	for (int i = 0; i < p->tl->ntracks; i++)
		for (int j = 0; j < p->tl->tracks[i]->nsrc; j++)
			audio |= p->tl->tracks[i]->src[j]->m.hasAudio;
	UNLOCK();
	int64_t frames = (dur * p->fps + 999999) / 1000000;
	for (int64_t i = 0; i < frames && !p->abort; i++) {
		p->ptsUs = i * 1000000 / p->fps;
		render(env, weak, p->paramId, i == 0);
		if (failed(env)) {
			post(env, weak, "error", "render failed");
			break;
		}
		p->muxUs = (i + 1) * 1000000 / p->fps < dur ? (i + 1) * 1000000 / p->fps : dur;
	}
	if (!p->abort && !(*env)->ExceptionCheck(env)) {
		if (p->path && media_write(p->path, dur, p->w, p->h, 0, p->fps, audio, p->rate, p->channels) == 0) {
			post(env, weak, "notify", "AVMuxerEnd");
		} else {
			char msg[512];
			snprintf(msg, sizeof msg, "cannot write %s", p->path ? p->path : "(no path)");
			post(env, weak, "error", msg);
		}
		failed(env);
	}
	(*env)->DeleteLocalRef(env, weak);
	LOCK();
	p->busy = 0;
	unref(&p->o);
	UNLOCK();
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static int int_field(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
	if (!f) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return sig[0] == 'Z' ? (*env)->GetBooleanField(env, o, f) : (*env)->GetIntField(env, o, f);
}

JNIEXPORT jlong FN(TimelineExporter, nativeCreate)(JNIEnv *env, jobject self, jobject weak, jlong tl) { return player_create(env, K_EXPORTER, weak, tl); }
JNIEXPORT jlong FN(TimelineExporter, nativeCreateWeakRef)(JNIEnv *env, jobject self, jlong h) { return dup_id(h); }
JNIEXPORT jlong FN(TimelineExporter, nativeReleaseWeakRef)(JNIEnv *env, jobject self, jlong h) { release_id(h); return 0; }

JNIEXPORT void FN(TimelineExporter, nativeAbort)(JNIEnv *env, jobject self, jlong h)
{
	LOCK();
	Player *p = get(h, K_EXPORTER);
	if (p)
		p->abort = 1;
	UNLOCK();
}

JNIEXPORT void FN(TimelineExporter, nativeRelease)(JNIEnv *env, jobject self, jlong h)
{
	FN(TimelineExporter, nativeAbort)(env, self, h);
	release_id(h);
}

JNIEXPORT jlong FN(TimelineExporter, nativeGetMuxingPtsUs)(JNIEnv *env, jobject self, jlong h)
{
	LOCK();
	Player *p = get(h, K_EXPORTER);
	jlong r = p ? p->muxUs : 0;
	UNLOCK();
	return r;
}

/* Reads TimelineExportSettings and renders every frame on a thread of its own, then writes settings.path. */
JNIEXPORT void FN(TimelineExporter, nativeStart)(JNIEnv *env, jobject self, jlong h, jobject settings)
{
	jfieldID fp = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, settings), "path", "Ljava/lang/String;");
	char *path = cstr(env, (*env)->GetObjectField(env, settings, fp));
	LOCK();
	Player *p = get(h, K_EXPORTER);
	if (p && !p->busy) {
		free(p->path);
		p->path = path;
		path = NULL;
		p->w = int_field(env, settings, "width", "I");
		p->h = int_field(env, settings, "height", "I");
		p->fps = int_field(env, settings, "framerate", "I");
		if (p->fps <= 0)
			p->fps = 30;
		p->rate = int_field(env, settings, "samplerate", "I");
		p->channels = int_field(env, settings, "channels", "I");
		p->paramId = h;
		p->abort = 0;
		p->muxUs = 0;
		p->busy = 1;
		p->o.refs++;
		pthread_t th;
		if (pthread_create(&th, NULL, export_run, p) == 0) {
			pthread_detach(th);
		} else {
			p->busy = 0;
			p->o.refs--;
		}
	}
	UNLOCK();
	free(path);
}

/* ---------- TimelineRenderParameter: the handle is the editor's or exporter's id ---------- */

static Player *param_player(jlong h)
{
	Obj *o = get(h, 0);
	return o && (o->kind == K_EDITOR || o->kind == K_EXPORTER) ? (Player *)o : NULL;
}

JNIEXPORT jboolean FN(TimelineRenderParameter, nativeAttachRenderTarget)(JNIEnv *env, jobject self, jlong h)
{
	LOCK();
	jboolean r = param_player(h) != NULL;
	UNLOCK();
	return r;
}

JNIEXPORT void FN(TimelineRenderParameter, nativeDetachRenderTarget)(JNIEnv *env, jobject self, jlong h) {}

JNIEXPORT jlong FN(TimelineRenderParameter, nativeGetCurrentPtsUs)(JNIEnv *env, jobject self, jlong h)
{
	LOCK();
	Player *p = param_player(h);
	jlong r = p ? p->ptsUs : 0;
	UNLOCK();
	return r;
}

/* No decoded video textures: 0 for every source. */
JNIEXPORT jint FN(TimelineRenderParameter, nativeGetTextureID)(JNIEnv *env, jobject self, jlong h, jint priority, jlong pts) { return 0; }

/* True when every source of the timeline was readable (they are probed when added). */
JNIEXPORT jboolean FN(TimelineRenderParameter, nativeIsAllSourceValid)(JNIEnv *env, jobject self, jlong h)
{
	LOCK();
	Player *p = param_player(h);
	jboolean r = p != NULL;
	for (int i = 0; p && i < p->tl->ntracks; i++)
		for (int j = 0; j < p->tl->tracks[i]->nsrc; j++)
			r = r && access(p->tl->tracks[i]->src[j]->path, R_OK) == 0;
	UNLOCK();
	return r;
}

/* ---------- environment ---------- */

static int logLevel;

/* A content uri is opened through new ScopedStorageURI(uri, 0, 1).getFd(), called on the Java thread that probes. */
static int open_content(const char *uri)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return -1;
	jclass c = (*env)->FindClass(env, "hl/productor/aveditor/ffmpeg/ScopedStorageURI");
	if (!c) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	jstring s = (*env)->NewStringUTF(env, uri);
	jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;II)V"), s, 0, 1);
	int fd = -1;
	if (o && !(*env)->ExceptionCheck(env)) {
		fd = (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, c, "getFd", "()I"));
		fd = fd >= 0 ? dup(fd) : -1;
		(*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, c, "release", "()V"));
	}
	(*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, c);
	if (o)
		(*env)->DeleteLocalRef(env, o);
	return fd;
}

JNIEXPORT jboolean FN(AVEditorEnvironment, nativeCheckAuthority)(JNIEnv *env, jclass c, jobject context) { return JNI_TRUE; }
JNIEXPORT void FN(AVEditorEnvironment, nativeSetLogLevel)(JNIEnv *env, jclass c, jint level) { logLevel = level; }

/* ---------- MediaSourceInfo ---------- */

JNIEXPORT jlong FN(MediaSourceInfo, nativeCreate)(JNIEnv *env, jobject self, jstring fn, jboolean desktopMix)
{
	Info *in = obj(K_INFO, sizeof *in);
	in->path = cstr(env, fn);
	if (media_probe(in->path, &in->m) != 0) {
		free(in->path);
		free(in);
		return 0;
	}
	return locked_new_id(&in->o);
}

JNIEXPORT void FN(MediaSourceInfo, nativeRelease)(JNIEnv *env, jobject self, jlong h) { release_id(h); }

#define INFO_GET(ret, name, expr, ...) \
	JNIEXPORT ret FN(MediaSourceInfo, name)(JNIEnv *env, jobject self, jlong h __VA_ARGS__) \
	{ ret r = 0; LOCK(); Info *in = get(h, K_INFO); if (in) { Media *m = &in->m; r = (expr); } UNLOCK(); return r; }
#define SIDEWAYS (m->rotation % 180 != 0)

INFO_GET(jstring, nativeAudioCodec, m->acodec[0] ? jstr(env, m->acodec) : NULL)
INFO_GET(jstring, nativeVideoCodec, m->vcodec[0] ? jstr(env, m->vcodec) : NULL)
INFO_GET(jint, nativeWidth, m->width)
INFO_GET(jint, nativeHeight, m->height)
INFO_GET(jint, nativeDisplayWidth, SIDEWAYS ? m->height : m->width)
INFO_GET(jint, nativeDisplayHeight, SIDEWAYS ? m->width : m->height)
INFO_GET(jint, nativeRotation, m->rotation)
INFO_GET(jint, nativeDurationMs, (jint)(m->durUs / 1000))
INFO_GET(jfloat, nativeFrameRate, m->fps)
INFO_GET(jfloat, nativeGopSize, m->gop)
/* The file's bytes scaled to the destination's pixel count. */
INFO_GET(jlong, nativeGetLosslessCompressedSize, m->width && m->height ? m->fileSize * dw / m->width * dh / m->height : m->fileSize, , jint dw, jint dh)

JNIEXPORT jstring FN(MediaSourceInfo, nativeGetMediaInfoStr)(JNIEnv *env, jobject self, jlong h)
{
	char s[1024] = "";
	LOCK();
	Info *in = get(h, K_INFO);
	if (in)
		snprintf(s, sizeof s, "%s: %dx%d rotation %d, %lld ms, %.2f fps, video %s, audio %s %d Hz %d ch", in->path,
			in->m.width, in->m.height, in->m.rotation, (long long)(in->m.durUs / 1000), in->m.fps,
			in->m.vcodec[0] ? in->m.vcodec : "none", in->m.acodec[0] ? in->m.acodec : "none", in->m.sampleRate, in->m.channels);
	UNLOCK();
	return in ? jstr(env, s) : NULL;
}

JNIEXPORT jint JNICALL Java_com_obsavel_videoeditor_activity_Tools_AudioIsValidOrNot(JNIEnv *env, jclass c, jstring path, jstring tmp)
{
	char *p = cstr(env, path);
	Media m;
	int ok = media_probe(p, &m) == 0 && m.hasAudio;
	free(p);
	return ok;
}

/* ---------- AVTools: one job at a time, progress 0..100, nativeAbort stops it ---------- */

#define AVT(name) JNICALL Java_hl_productor_aveditor_ffmpeg_AVTools_##name

static volatile int progress, aborted;

JNIEXPORT jint AVT(nativeGetProgress)(JNIEnv *env, jclass c) { return progress; }
JNIEXPORT void AVT(nativeAbort)(JNIEnv *env, jclass c) { aborted = 1; }

/* Ten progress steps of 10 ms each; -2 once aborted. */
static int work(void)
{
	for (int i = 1; i <= 10; i++) {
		if (aborted)
			return -2;
		usleep(10000);
		progress = i * 10;
	}
	return 0;
}

static char *list_get(JNIEnv *env, jobject data, const char *field, int i)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, data), field, "Ljava/util/ArrayList;");
	jobject list = f ? (*env)->GetObjectField(env, data, f) : NULL;
	if (!list) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	jclass lc = (*env)->GetObjectClass(env, list);
	if (i >= (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, lc, "size", "()I")))
		return NULL;
	jobject s = (*env)->CallObjectMethod(env, list, (*env)->GetMethodID(env, lc, "get", "(I)Ljava/lang/Object;"), i);
	return cstr(env, s);
}

static int array_get(JNIEnv *env, jobject data, const char *field, int i)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, data), field, "[I");
	jintArray a = f ? (*env)->GetObjectField(env, data, f) : NULL;
	jint v = 0;
	if (!a)
		(*env)->ExceptionClear(env);
	else if (i < (*env)->GetArrayLength(env, a))
		(*env)->GetIntArrayRegion(env, a, i, 1, &v);
	return v;
}

/* Trim, multi-trim, compress, reverse, tone change and gif of SerializeEditData: the output
 * (trimFilePath[0], kind by extension) lasts the sum of the trimmed segments, or the whole input. */
static int edit_job(JNIEnv *env, jobject data)
{
	aborted = 0;
	progress = 0;
	Media in, m;
	char *first = list_get(env, data, "inputFilePath", 0), *out = list_get(env, data, "trimFilePath", 0);
	int rc = first && out && media_probe(first, &in) == 0 ? 0 : -1;
	int64_t total = 0;
	int n = int_field(env, data, "trimTotalNum", "I");
	for (int i = 0; rc == 0 && i < n; i++) {
		char *path = list_get(env, data, "inputFilePath", i);
		rc = media_probe(path ? path : first, &m);
		int64_t start = array_get(env, data, "trimStartTime", i) * 1000LL, len = array_get(env, data, "trimDuration", i) * 1000LL;
		total += len < m.durUs - start ? len : m.durUs - start;
		free(path);
	}
	if (rc == 0 && total <= 0)
		total = in.durUs;
	jfieldID fs = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, data), "ffSpeed", "F");
	float speed = fs ? (*env)->GetFloatField(env, data, fs) : 0;
	(*env)->ExceptionClear(env);
	if (speed > 0)
		total = (int64_t)(total / speed);
	int cw = int_field(env, data, "compressWidth", "I"), ch = int_field(env, data, "compressHeight", "I");
	if (rc == 0)
		rc = work();
	if (rc == 0)
		rc = media_write(out, total, cw ? cw : in.width, ch ? ch : in.height, in.rotation, in.fps,
			in.hasAudio, in.sampleRate, in.channels) ? -3 : 0;
	free(first);
	free(out);
	return rc;
}

JNIEXPORT jint AVT(nativeAVTrim)(JNIEnv *env, jclass c, jobject data) { return edit_job(env, data); }
JNIEXPORT jint AVT(nativeMultiAVTrim)(JNIEnv *env, jclass c, jobject data) { return edit_job(env, data); }
JNIEXPORT jint AVT(nativeVideoCompress)(JNIEnv *env, jclass c, jobject data) { return edit_job(env, data); }
JNIEXPORT jint AVT(nativeReverse)(JNIEnv *env, jclass c, jobject data) { return edit_job(env, data); }
JNIEXPORT jint AVT(nativeAudioChangeTone)(JNIEnv *env, jclass c, jobject data) { return edit_job(env, data); }
JNIEXPORT jint AVT(nativeMakeGif)(JNIEnv *env, jclass c, jobject data) { return edit_job(env, data); }

JNIEXPORT jint AVT(nativeAudioTranscode)(JNIEnv *env, jclass c, jstring inPath, jstring outPath, jboolean removeSource,
		jint frequency, jint chans, jint samples, jboolean overwrite, jint kbps, jint sampleWidth, jint verbose)
{
	aborted = 0;
	progress = 0;
	char *in = cstr(env, inPath), *out = cstr(env, outPath);
	Media m;
	int rc = in && out && media_probe(in, &m) == 0 && m.hasAudio ? 0 : -1;
	if (rc == 0 && (overwrite || access(out, F_OK) != 0)) {
		rc = work();
		if (rc == 0)
			rc = media_write(out, m.durUs, 0, 0, 0, 0, 1, frequency > 0 ? frequency : m.sampleRate,
				chans > 0 ? chans : m.channels) ? -3 : 0;
	}
	if (rc == 0 && removeSource)
		unlink(in);
	free(in);
	free(out);
	return rc;
}

JNIEXPORT jint AVT(nativeGetAudioRealDuration)(JNIEnv *env, jclass c, jstring path)
{
	char *p = cstr(env, path);
	Media m;
	jint ms = media_probe(p, &m) == 0 && m.hasAudio ? (jint)(m.durUs / 1000) : 0;
	free(p);
	return ms;
}

/* ---------- AudioWaveForm: 10 peaks a second (real ones for 16-bit PCM WAV), beats on a 500 ms grid ---------- */

#define AWF(name) JNICALL Java_hl_productor_aveditor_ffmpeg_AudioWaveForm_##name
#define WAVE_DO(ret, name, expr, ...) \
	JNIEXPORT ret AWF(name)(JNIEnv *env, jobject self, jlong h __VA_ARGS__) \
	{ ret r = 0; LOCK(); Wave *w = get(h, K_WAVE); if (w) r = (expr); UNLOCK(); return r; }

JNIEXPORT jlong AWF(nativeCreate)(JNIEnv *env, jobject self, jobject weak) { return locked_new_id(obj(K_WAVE, sizeof(Wave))); }
JNIEXPORT void AWF(nativeFinalize)(JNIEnv *env, jobject self, jlong h) { release_id(h); }

JNIEXPORT void AWF(nativeInit)(JNIEnv *env, jobject self, jlong h, jstring path, jstring hash, jstring tmpDir)
{
	char *p = cstr(env, path);
	Media m;
	int stop = media_probe(p, &m) != 0 || !m.hasAudio;
	int n = stop ? 0 : (int)(m.durUs / 100000);
	short *peaks = calloc(n + 1, sizeof *peaks);
	FILE *f = m.pcmBytes ? fopen(p, "rb") : NULL;
	if (f && fseeko(f, m.pcmOffset, SEEK_SET) == 0) {
		long long per = m.pcmBytes / (n ? n : 1) / 2;
		short s;
		for (long long i = 0; i < (long long)n * per && fread(&s, 2, 1, f) == 1; i++)
			if (abs(s) > peaks[i / per])
				peaks[i / per] = abs(s) > 32767 ? 32767 : abs(s);
	}
	if (f)
		fclose(f);
	free(p);
	LOCK();
	Wave *w = get(h, K_WAVE);
	if (w) {
		w->m = m;
		w->stop = stop;
		free(w->peaks);
		w->peaks = peaks;
		w->npeaks = n;
		w->pos = 0;
		peaks = NULL;
	}
	UNLOCK();
	free(peaks);
}

static int copy_peaks(JNIEnv *env, Wave *w, int from, int to, jshortArray buf, int len)
{
	if (from < 0)
		from = 0;
	if (to > w->npeaks)
		to = w->npeaks;
	int n = to - from < len ? to - from : len;
	if (n <= 0)
		return 0;
	(*env)->SetShortArrayRegion(env, buf, 0, n, w->peaks + from);
	return n;
}

WAVE_DO(jboolean, nativeHadStop, w->stop)
WAVE_DO(jint, nativeGetSampleData, (r = copy_peaks(env, w, w->pos, w->npeaks, buf, len), w->pos += r, r), , jshortArray buf, jint len)
WAVE_DO(jint, nativeSeekGetSampleData, copy_peaks(env, w, (int)(startMs / 100), (int)(endMs / 100), buf, len), , jlong startMs, jlong endMs, jshortArray buf, jint len)
WAVE_DO(jint, nativeGetBeatsCount, w->nbeats)
WAVE_DO(jint, nativeGetBeatsMs, (r = w->nbeats < max ? w->nbeats : max,
	r > 0 ? (*env)->SetIntArrayRegion(env, beats, 0, r, w->beats) : (void)0, r), , jintArray beats, jint max)

JNIEXPORT void AWF(nativeSeek)(JNIEnv *env, jobject self, jlong h, jlong ms, jdouble progressRatio)
{
	LOCK();
	Wave *w = get(h, K_WAVE);
	if (w)
		w->pos = ms < 0 ? 0 : (int)(ms / 100);
	UNLOCK();
}

JNIEXPORT jint AWF(nativeBeatsInit)(JNIEnv *env, jobject self, jlong h, jstring model)
{
	LOCK();
	Wave *w = get(h, K_WAVE);
	int rc = w ? 0 : -1;
	if (w && !w->stop) {
		free(w->beats);
		w->nbeats = (int)((w->m.durUs / 1000 + 499) / 500);
		w->beats = malloc((w->nbeats + 1) * sizeof *w->beats);
		for (int i = 0; i < w->nbeats; i++)
			w->beats[i] = i * 500;
	}
	UNLOCK();
	return rc;
}
