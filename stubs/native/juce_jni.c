/* Stand-in for JUCE's audio device and PCM player (libjuce_jni), behind JuceJNIHelper's natives. There is no sound
 * hardware here: the player keeps its position (ms) in the PCM file it was given (16-bit little-endian mono,
 * 32 kHz), moving with the clock while it plays; the recorder is a microphone that hears what the player plays
 * (silence while it doesn't) and hands JuceJNIHelper.reciveRecordData a package of 2048 samples every 64 ms, with
 * the package's time in ms since recording began. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define JJH(type, name) JNIEXPORT type JNICALL Java_com_jalrabex_juce_JuceJNIHelper_##name
#define RATE 32000
#define PACKAGE 2048
#define PACKAGE_MS (PACKAGE * 1000 / RATE)

static JavaVM *vm;
static jclass juce;
static char path[4096];
static int playing;
static volatile int recording;
static long long startedAt, startPosition;
static pthread_t recorder;

static long long nowMs(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/* The play position, held at the file's end. */
static long long position(void) {
    long long pos = startPosition + (playing ? nowMs() - startedAt : 0), end;
    FILE *f = fopen(path, "rb");
    if (!f)
        return pos;
    fseek(f, 0, SEEK_END);
    end = ftell(f) / 2 * 1000 / RATE;
    fclose(f);
    return pos < end ? pos : end;
}

static void *record(void *unused) {
    JNIEnv *env;
    jmethodID receive;
    short pcm[PACKAGE];
    float samples[PACKAGE];
    long long sent = 0;
    struct timespec wait = {0, PACKAGE_MS * 1000000L};
    int i;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    receive = (*env)->GetStaticMethodID(env, juce, "reciveRecordData", "([FJ)V");
    while (recording) {
        nanosleep(&wait, NULL);
        memset(pcm, 0, sizeof pcm);
        if (playing) {
            FILE *f = fopen(path, "rb");
            if (f) {
                fseek(f, position() * RATE / 1000 * 2, SEEK_SET);
                fread(pcm, 2, PACKAGE, f);
                fclose(f);
            }
        }
        /* The Java side turns a sample back with * -32768. */
        for (i = 0; i < PACKAGE; i++)
            samples[i] = pcm[i] / -32768.0f;
        jfloatArray data = (*env)->NewFloatArray(env, PACKAGE);
        (*env)->SetFloatArrayRegion(env, data, 0, PACKAGE, samples);
        (*env)->CallStaticVoidMethod(env, juce, receive, data, (jlong) (sent++ * PACKAGE_MS));
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, data);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JJH(void, initParam)(JNIEnv *env, jclass c, jint bufferSize) {}

JJH(void, setPlayPCMPath)(JNIEnv *env, jclass c, jstring file) {
    const char *s = (*env)->GetStringUTFChars(env, file, NULL);
    snprintf(path, sizeof path, "%s", s);
    (*env)->ReleaseStringUTFChars(env, file, s);
    playing = 0;
    startPosition = 0;
}

JJH(void, clearPCMPath)(JNIEnv *env, jclass c) {
    path[0] = 0;
    playing = 0;
    startPosition = 0;
}

JJH(void, startPlayPCM)(JNIEnv *env, jclass c) {
    if (!playing && path[0]) {
        startedAt = nowMs();
        playing = 1;
    }
}

JJH(void, stopPlayPCM)(JNIEnv *env, jclass c) {
    startPosition = position();
    playing = 0;
}

JJH(void, pcmSeekTo)(JNIEnv *env, jclass c, jlong ms) {
    startPosition = ms;
    startedAt = nowMs();
}

JJH(jlong, getPlayingTimeMS)(JNIEnv *env, jclass c) {
    return position();
}

JJH(void, startRecord)(JNIEnv *env, jclass c) {
    if (recording)
        return;
    (*env)->GetJavaVM(env, &vm);
    if (!juce)
        juce = (*env)->NewGlobalRef(env, c);
    recording = 1;
    pthread_create(&recorder, NULL, record, NULL);
}

JJH(void, stopRecord)(JNIEnv *env, jclass c) {
    if (!recording)
        return;
    recording = 0;
    pthread_join(recorder, NULL);
}
