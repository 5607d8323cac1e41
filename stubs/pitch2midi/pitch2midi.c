/*
 * Stand-in for the "pitch2midi" library of melrarex.audio.Pitch2Midi, which can't be had here.
 * It finds the pitch of each frame of 16-bit little-endian samples with Debian's aubio, joins the
 * frames that hold one note, and writes a standard MIDI file (format 0) played on the instrument
 * given. A handle is a small number naming one analysis slot; 0 means none.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <aubio/aubio.h>

#define MAX_SLOTS 4
#define HOP 512          /* samples a frame */
#define WINDOW 2048      /* samples the pitch detector looks at */
#define TICKS 480        /* ticks a quarter note, at the default 120 beats a minute */

typedef struct { int note, start, end; } note_t;

typedef struct {
	aubio_pitch_t *pitch;
	fvec_t *in, *out;
	char *midifile;
	int samplerate, instrument, frames;
	int cur_note, cur_start;
	note_t *notes;
	int count, cap;
} slot_t;

static slot_t slots[MAX_SLOTS + 1];

static slot_t *get_slot(jint handle)
{
	if (handle < 1 || handle > MAX_SLOTS || slots[handle].pitch == NULL)
		return NULL;
	return &slots[handle];
}

/* Ends the note being held, if any, at the current frame. */
static void end_note(slot_t *s)
{
	if (s->cur_note > 0 && s->frames > s->cur_start) {
		if (s->count == s->cap) {
			s->cap = s->cap ? s->cap * 2 : 64;
			s->notes = realloc(s->notes, s->cap * sizeof(note_t));
		}
		s->notes[s->count].note = s->cur_note;
		s->notes[s->count].start = s->cur_start;
		s->notes[s->count].end = s->frames;
		s->count++;
	}
	s->cur_note = 0;
}

JNIEXPORT jint JNICALL Java_melrarex_audio_Pitch2Midi_getFrameLen(JNIEnv *env, jobject obj, jint samplerate)
{
	return HOP;
}

/* Nothing is to be set up before init here; the app's version and program index are not needed. */
JNIEXPORT jint JNICALL Java_melrarex_audio_Pitch2Midi_getFrameOK(JNIEnv *env, jobject obj, jstring version, jint prog)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_melrarex_audio_Pitch2Midi_init(JNIEnv *env, jobject obj, jint samplerate,
		jstring midifile, jint instrument)
{
	for (int h = 1; h <= MAX_SLOTS; h++) {
		slot_t *s = &slots[h];
		if (s->pitch != NULL)
			continue;
		memset(s, 0, sizeof(*s));
		s->pitch = new_aubio_pitch("yin", WINDOW, HOP, samplerate);
		if (s->pitch == NULL)
			return 0;
		aubio_pitch_set_unit(s->pitch, "midi");
		aubio_pitch_set_silence(s->pitch, -50);
		s->in = new_fvec(HOP);
		s->out = new_fvec(1);
		const char *path = (*env)->GetStringUTFChars(env, midifile, NULL);
		s->midifile = strdup(path);
		(*env)->ReleaseStringUTFChars(env, midifile, path);
		s->samplerate = samplerate;
		s->instrument = instrument;
		return h;
	}
	return 0;
}

/* Finds the note of one frame and extends or ends the note being held; returns the note, 0 for none. */
JNIEXPORT jint JNICALL Java_melrarex_audio_Pitch2Midi_analysis(JNIEnv *env, jobject obj, jint handle, jbyteArray frame)
{
	slot_t *s = get_slot(handle);
	if (s == NULL)
		return -1;
	jsize len = (*env)->GetArrayLength(env, frame) / 2;
	jbyte *b = (*env)->GetByteArrayElements(env, frame, NULL);
	for (int i = 0; i < HOP; i++) {
		short v = i < len ? (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8)) : 0;
		fvec_set_sample(s->in, v / 32768.0f, i);
	}
	(*env)->ReleaseByteArrayElements(env, frame, b, JNI_ABORT);
	aubio_pitch_do(s->pitch, s->in, s->out);
	float midi = fvec_get_sample(s->out, 0);
	int note = 0;
	if (midi > 0 && aubio_pitch_get_confidence(s->pitch) > 0.5f)
		note = (int) lroundf(midi);
	if (note < 0 || note > 127)
		note = 0;
	if (note != s->cur_note) {
		end_note(s);
		s->cur_note = note;
		s->cur_start = s->frames;
	}
	s->frames++;
	return note;
}

static void put_var(FILE *f, unsigned long v)
{
	unsigned char buf[4];
	int n = 0;
	buf[n++] = v & 0x7f;
	while ((v >>= 7) != 0)
		buf[n++] = 0x80 | (v & 0x7f);
	while (n > 0)
		fputc(buf[--n], f);
}

static unsigned long frames_to_ticks(slot_t *s, int frames)
{
	/* 120 beats a minute: two quarter notes a second */
	return (unsigned long) ((double) frames * HOP / s->samplerate * 2 * TICKS + 0.5);
}

/* Writes the MIDI file of the notes found so far; returns 0, or -1 when it can't be written. */
JNIEXPORT jint JNICALL Java_melrarex_audio_Pitch2Midi_genmidi(JNIEnv *env, jobject obj, jint handle)
{
	slot_t *s = get_slot(handle);
	if (s == NULL)
		return -1;
	end_note(s);
	FILE *f = fopen(s->midifile, "wb");
	if (f == NULL)
		return -1;
	fwrite("MThd\0\0\0\6\0\0\0\1", 1, 12, f);
	fputc(TICKS >> 8, f);
	fputc(TICKS & 0xff, f);
	fwrite("MTrk\0\0\0\0", 1, 8, f);
	long start = ftell(f);
	put_var(f, 0);
	fputc(0xc0, f);
	fputc((s->instrument - 1) & 0x7f, f);
	unsigned long now = 0;
	for (int i = 0; i < s->count; i++) {
		unsigned long on = frames_to_ticks(s, s->notes[i].start), off = frames_to_ticks(s, s->notes[i].end);
		put_var(f, on - now);
		fputc(0x90, f);
		fputc(s->notes[i].note, f);
		fputc(100, f);
		put_var(f, off - on);
		fputc(0x80, f);
		fputc(s->notes[i].note, f);
		fputc(0, f);
		now = off;
	}
	fwrite("\0\xff\x2f\0", 1, 4, f);
	long end = ftell(f);
	unsigned long length = end - start;
	fseek(f, start - 4, SEEK_SET);
	for (int i = 3; i >= 0; i--)
		fputc((length >> (8 * i)) & 0xff, f);
	fclose(f);
	return 0;
}

JNIEXPORT void JNICALL Java_melrarex_audio_Pitch2Midi_uninit(JNIEnv *env, jobject obj, jint handle)
{
	slot_t *s = get_slot(handle);
	if (s == NULL)
		return;
	del_aubio_pitch(s->pitch);
	del_fvec(s->in);
	del_fvec(s->out);
	free(s->midifile);
	free(s->notes);
	memset(s, 0, sizeof(*s));
}
