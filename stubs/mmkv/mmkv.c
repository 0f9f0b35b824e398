/* Stands in for MMKV's native library (libmmkv): a key-value store per id, kept in a file under the root directory. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define FN(name) JNICALL Java_com_tencent_mmkv_MMKV_##name

typedef struct { char *key; void *val; int len; } Entry;
typedef struct { char *file; char *id; Entry *e; int n; } Store;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static char *root;
static Store *stores;
static int nstores;

static char *cstr(JNIEnv *env, jstring s)
{
	if (!s)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* File layout: records of [key length][key][value length][value], lengths as 4-byte host ints. */
static void save(Store *s)
{
	FILE *f = fopen(s->file, "wb");
	for (int i = 0; f && i < s->n; i++) {
		int kl = strlen(s->e[i].key);
		fwrite(&kl, 4, 1, f);
		fwrite(s->e[i].key, 1, kl, f);
		fwrite(&s->e[i].len, 4, 1, f);
		fwrite(s->e[i].val, 1, s->e[i].len, f);
	}
	if (f)
		fclose(f);
}

static void set(Store *s, const char *key, const void *val, int len)
{
	int i = 0;
	while (i < s->n && strcmp(s->e[i].key, key))
		i++;
	if (i == s->n) {
		s->e = realloc(s->e, ++s->n * sizeof *s->e);
		s->e[i].key = strdup(key);
	} else {
		free(s->e[i].val);
	}
	s->e[i].val = malloc(len + 1);
	memcpy(s->e[i].val, val, len);
	s->e[i].len = len;
}

static void load(Store *s)
{
	FILE *f = fopen(s->file, "rb");
	int kl, vl;
	while (f && fread(&kl, 4, 1, f) == 1 && kl >= 0 && kl < (1 << 20)) {
		char *k = calloc(1, kl + 1);
		if (fread(k, 1, kl, f) == (size_t)kl && fread(&vl, 4, 1, f) == 1 && vl >= 0 && vl < (1 << 28)) {
			void *v = malloc(vl + 1);
			if (fread(v, 1, vl, f) == (size_t)vl)
				set(s, k, v, vl);
			free(v);
		}
		free(k);
	}
	if (f)
		fclose(f);
}

JNIEXPORT void FN(jniInitialize)(JNIEnv *env, jclass c, jstring rootDir, jstring cacheDir, jint logLevel)
{
	pthread_mutex_lock(&mu);
	free(root);
	root = cstr(env, rootDir);
	for (char *p = root + 1; *p; p++)
		if (*p == '/') {
			*p = 0;
			mkdir(root, 0755);
			*p = '/';
		}
	mkdir(root, 0755);
	pthread_mutex_unlock(&mu);
}

/* Handles are 1 + the store's index; one store per id, as MMKV keeps one instance per id. */
JNIEXPORT jlong FN(getMMKVWithID)(JNIEnv *env, jclass c, jstring jid, jint mode, jstring cryptKey, jstring rootPath)
{
	char *id = cstr(env, jid), *dir = rootPath ? cstr(env, rootPath) : NULL;
	pthread_mutex_lock(&mu);
	int i = 0;
	while (i < nstores && strcmp(stores[i].id, id))
		i++;
	if (i == nstores && (dir || root)) {
		stores = realloc(stores, ++nstores * sizeof *stores);
		Store *s = &stores[i];
		memset(s, 0, sizeof *s);
		s->id = strdup(id);
		s->file = malloc(strlen(dir ? dir : root) + strlen(id) + 2);
		sprintf(s->file, "%s/%s", dir ? dir : root, id);
		load(s);
	}
	jlong h = i < nstores ? i + 1 : 0;
	pthread_mutex_unlock(&mu);
	free(id);
	free(dir);
	return h;
}

JNIEXPORT jboolean FN(checkProcessMode)(JNIEnv *env, jclass c, jlong h) { return JNI_TRUE; }

static jboolean put(JNIEnv *env, jlong h, jstring jkey, const void *val, int len)
{
	char *key = cstr(env, jkey);
	pthread_mutex_lock(&mu);
	int ok = key && h > 0 && h <= nstores;
	if (ok) {
		set(&stores[h - 1], key, val, len);
		save(&stores[h - 1]);
	}
	pthread_mutex_unlock(&mu);
	free(key);
	return ok;
}

/* Copies the value into out when it is there and, for fixed sizes (len > 0), of that size; returns its length or -1. */
static int get(JNIEnv *env, jlong h, jstring jkey, void *out, int len, void **copy)
{
	char *key = cstr(env, jkey);
	int r = -1;
	pthread_mutex_lock(&mu);
	for (int i = 0; key && h > 0 && h <= nstores && i < stores[h - 1].n; i++) {
		Entry *e = &stores[h - 1].e[i];
		if (!strcmp(e->key, key) && (len <= 0 || e->len == len)) {
			r = e->len;
			if (out)
				memcpy(out, e->val, e->len);
			if (copy) {
				*copy = malloc(e->len + 1);
				memcpy(*copy, e->val, e->len);
				((char *)*copy)[e->len] = 0;
			}
		}
	}
	pthread_mutex_unlock(&mu);
	free(key);
	return r;
}

#define SCALAR(T, Name) \
	JNIEXPORT jboolean FN(encode##Name)(JNIEnv *env, jobject self, jlong h, jstring key, T v) { return put(env, h, key, &v, sizeof v); } \
	JNIEXPORT T FN(decode##Name)(JNIEnv *env, jobject self, jlong h, jstring key, T def) { get(env, h, key, &def, sizeof def, NULL); return def; }

SCALAR(jboolean, Bool)
SCALAR(jint, Int)
SCALAR(jlong, Long)
SCALAR(jfloat, Float)
SCALAR(jdouble, Double)

JNIEXPORT jboolean FN(encodeString)(JNIEnv *env, jobject self, jlong h, jstring key, jstring v)
{
	char *s = cstr(env, v);
	jboolean r = s && put(env, h, key, s, strlen(s));
	free(s);
	return r;
}

JNIEXPORT jstring FN(decodeString)(JNIEnv *env, jobject self, jlong h, jstring key, jstring def)
{
	void *s = NULL;
	if (get(env, h, key, NULL, 0, &s) < 0)
		return def;
	jstring r = (*env)->NewStringUTF(env, s);
	free(s);
	return r;
}

JNIEXPORT jboolean FN(encodeBytes)(JNIEnv *env, jobject self, jlong h, jstring key, jbyteArray v)
{
	if (!v)
		return JNI_FALSE;
	jsize n = (*env)->GetArrayLength(env, v);
	jbyte *b = (*env)->GetByteArrayElements(env, v, NULL);
	jboolean r = put(env, h, key, b, n);
	(*env)->ReleaseByteArrayElements(env, v, b, JNI_ABORT);
	return r;
}

JNIEXPORT jbyteArray FN(decodeBytes)(JNIEnv *env, jobject self, jlong h, jstring key)
{
	void *b = NULL;
	int n = get(env, h, key, NULL, 0, &b);
	jbyteArray r = n >= 0 ? (*env)->NewByteArray(env, n) : NULL;
	if (r)
		(*env)->SetByteArrayRegion(env, r, 0, n, b);
	free(b);
	return r;
}

JNIEXPORT jstring FN(mmapID)(JNIEnv *env, jobject self)
{
	jlong h = (*env)->GetLongField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "nativeHandle", "J"));
	pthread_mutex_lock(&mu);
	char *id = h > 0 && h <= nstores ? strdup(stores[h - 1].id) : NULL;
	pthread_mutex_unlock(&mu);
	jstring r = id ? (*env)->NewStringUTF(env, id) : NULL;
	free(id);
	return r;
}

JNIEXPORT jlong FN(count)(JNIEnv *env, jobject self, jlong h)
{
	pthread_mutex_lock(&mu);
	jlong n = h > 0 && h <= nstores ? stores[h - 1].n : 0;
	pthread_mutex_unlock(&mu);
	return n;
}

JNIEXPORT jlong FN(totalSize)(JNIEnv *env, jobject self, jlong h)
{
	jlong size = 0;
	pthread_mutex_lock(&mu);
	for (int i = 0; h > 0 && h <= nstores && i < stores[h - 1].n; i++)
		size += strlen(stores[h - 1].e[i].key) + stores[h - 1].e[i].len;
	pthread_mutex_unlock(&mu);
	return size;
}
