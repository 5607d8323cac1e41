/*
 * The "mp3lame" library: JNI glue between symetor.minterface.LameWrapper and Debian's LAME
 * (libmp3lame). A handle is a small number naming one encoder slot; 0 means none.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <lame/lame.h>

#define MAX_ENCODERS 8

typedef struct {
	lame_global_flags *gf;
	FILE *out;
} encoder_t;

static encoder_t encoders[MAX_ENCODERS + 1];

static encoder_t *get_encoder(jint handle)
{
	if (handle < 1 || handle > MAX_ENCODERS || encoders[handle].gf == NULL)
		return NULL;
	return &encoders[handle];
}

JNIEXPORT jint JNICALL Java_symetor_minterface_LameWrapper_initEncoderJNI(JNIEnv *env, jobject obj,
		jint numChannels, jint sampleRate, jint bitRate, jint mode, jint quality)
{
	for (int h = 1; h <= MAX_ENCODERS; h++) {
		if (encoders[h].gf != NULL)
			continue;
		lame_global_flags *gf = lame_init();
		if (gf == NULL)
			return 0;
		lame_set_num_channels(gf, numChannels);
		lame_set_in_samplerate(gf, sampleRate);
		lame_set_brate(gf, bitRate);
		lame_set_mode(gf, (MPEG_mode) mode);
		lame_set_quality(gf, quality);
		if (lame_init_params(gf) < 0) {
			lame_close(gf);
			return 0;
		}
		encoders[h].gf = gf;
		encoders[h].out = NULL;
		return h;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_symetor_minterface_LameWrapper_startEncodeOutputJNI(JNIEnv *env, jobject obj,
		jint handle, jstring outputFile)
{
	encoder_t *e = get_encoder(handle);
	if (e == NULL)
		return -1;
	const char *path = (*env)->GetStringUTFChars(env, outputFile, NULL);
	if (e->out != NULL)
		fclose(e->out);
	e->out = fopen(path, "wb");
	(*env)->ReleaseStringUTFChars(env, outputFile, path);
	return e->out == NULL ? -1 : 0;
}

/* Encodes size samples into the open output; returns the number of MP3 bytes written. */
JNIEXPORT jint JNICALL Java_symetor_minterface_LameWrapper_encodeOutputJNI(JNIEnv *env, jobject obj,
		jint handle, jshortArray buffer, jint size)
{
	encoder_t *e = get_encoder(handle);
	if (e == NULL || e->out == NULL || size <= 0)
		return 0;
	int mp3size = size * 5 / 4 + 7200;
	unsigned char *mp3 = malloc(mp3size);
	jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
	int n = lame_encode_buffer(e->gf, pcm, pcm, size, mp3, mp3size);
	(*env)->ReleaseShortArrayElements(env, buffer, pcm, JNI_ABORT);
	if (n > 0)
		fwrite(mp3, 1, n, e->out);
	free(mp3);
	return n;
}

JNIEXPORT jint JNICALL Java_symetor_minterface_LameWrapper_stopEncodeOutputJNI(JNIEnv *env, jobject obj,
		jint handle)
{
	encoder_t *e = get_encoder(handle);
	if (e == NULL || e->out == NULL)
		return -1;
	unsigned char mp3[7200];
	int n = lame_encode_flush(e->gf, mp3, sizeof(mp3));
	if (n > 0)
		fwrite(mp3, 1, n, e->out);
	fclose(e->out);
	e->out = NULL;
	return 0;
}

JNIEXPORT void JNICALL Java_symetor_minterface_LameWrapper_destroyEncoderJNI(JNIEnv *env, jobject obj,
		jint handle)
{
	encoder_t *e = get_encoder(handle);
	if (e == NULL)
		return;
	if (e->out != NULL)
		fclose(e->out);
	lame_close(e->gf);
	e->gf = NULL;
	e->out = NULL;
}
