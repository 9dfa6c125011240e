/* Stand-in for the app's MP3 library liblameMp3Lib: hands the work to Debian's libmp3lame. JNIMp3Encode encodes
 * 16-bit PCM to MP3; JuceJNIHelper.converMp3ToPcm decodes an MP3 to 16-bit little-endian mono PCM, resampled
 * (linearly) from the MP3's rate to the rate asked for. */
#include <jni.h>
#include <lame/lame.h>
#include <stdio.h>
#include <stdlib.h>

#define ENC(type, name) JNIEXPORT type JNICALL Java_com_example_mp3encodedemo_JNIMp3Encode_##name
#define CHUNK 8192
#define MP3_SIZE (CHUNK * 5 / 4 + 7200)

static lame_t lame;

static void throwIO(JNIEnv *env, const char *file) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), file);
}

ENC(void, init)(JNIEnv *env, jobject o, jint channel, jint sampleRate, jint brate) {
    if (lame)
        lame_close(lame);
    lame = lame_init();
    lame_set_num_channels(lame, channel);
    lame_set_mode(lame, channel == 1 ? MONO : JOINT_STEREO);
    lame_set_in_samplerate(lame, sampleRate);
    lame_set_out_samplerate(lame, sampleRate);
    lame_set_brate(lame, brate);
    lame_init_params(lame);
}

ENC(jbyteArray, encode)(JNIEnv *env, jobject o, jshortArray buffer, jint len) {
    jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
    int size = len * 5 / 4 + 7200;
    unsigned char *mp3 = malloc(size);
    int n = lame_encode_buffer(lame, pcm, pcm, len, mp3, size);
    jbyteArray out = (*env)->NewByteArray(env, n > 0 ? n : 0);
    (*env)->SetByteArrayRegion(env, out, 0, n > 0 ? n : 0, (jbyte *) mp3);
    (*env)->ReleaseShortArrayElements(env, buffer, pcm, JNI_ABORT);
    free(mp3);
    return out;
}

ENC(void, convert)(JNIEnv *env, jobject o, jstring pcmPath, jstring mp3Path) {
    const char *pcmName = (*env)->GetStringUTFChars(env, pcmPath, NULL);
    const char *mp3Name = (*env)->GetStringUTFChars(env, mp3Path, NULL);
    FILE *in = fopen(pcmName, "rb"), *out = in ? fopen(mp3Name, "wb") : NULL;
    if (!out) {
        throwIO(env, in ? mp3Name : pcmName);
    } else {
        short pcm[CHUNK];
        unsigned char mp3[MP3_SIZE];
        size_t n;
        while ((n = fread(pcm, 2, CHUNK, in)) > 0)
            fwrite(mp3, 1, lame_encode_buffer(lame, pcm, pcm, n, mp3, MP3_SIZE), out);
        fwrite(mp3, 1, lame_encode_flush(lame, mp3, MP3_SIZE), out);
        fclose(out);
    }
    if (in)
        fclose(in);
    (*env)->ReleaseStringUTFChars(env, pcmPath, pcmName);
    (*env)->ReleaseStringUTFChars(env, mp3Path, mp3Name);
}

ENC(void, destroy)(JNIEnv *env, jobject o) {
    lame_close(lame);
    lame = NULL;
}

JNIEXPORT void JNICALL Java_com_jalrabex_juce_JuceJNIHelper_converMp3ToPcm(JNIEnv *env, jclass c, jstring mp3Path,
                                                                           jstring pcmPath, jint inRate, jint outRate) {
    const char *mp3Name = (*env)->GetStringUTFChars(env, mp3Path, NULL);
    const char *pcmName = (*env)->GetStringUTFChars(env, pcmPath, NULL);
    FILE *in = fopen(mp3Name, "rb"), *out = in ? fopen(pcmName, "wb") : NULL;
    if (!out) {
        throwIO(env, in ? pcmName : mp3Name);
    } else {
        hip_t hip = hip_decode_init();
        mp3data_struct info = {0};
        unsigned char mp3[4096];
        short left[1152], right[1152], prev = 0, cur, sample;
        double phase = 0;
        size_t len;
        int got, i;
        while ((len = fread(mp3, 1, sizeof mp3, in)) > 0) {
            /* One frame per call; a call with no new bytes gives the next frame already read. */
            for (got = hip_decode1_headers(hip, mp3, len, left, right, &info); got > 0;
                 got = hip_decode1_headers(hip, mp3, 0, left, right, &info)) {
                double step = (double) (info.samplerate ? info.samplerate : inRate) / outRate;
                for (i = 0; i < got; i++) {
                    cur = info.stereo == 2 ? (left[i] + right[i]) / 2 : left[i];
                    for (; phase < 1; phase += step) {
                        sample = (short) (prev + (cur - prev) * phase);
                        fwrite(&sample, 2, 1, out);
                    }
                    phase -= 1;
                    prev = cur;
                }
            }
        }
        hip_decode_exit(hip);
        fclose(out);
    }
    if (in)
        fclose(in);
    (*env)->ReleaseStringUTFChars(env, mp3Path, mp3Name);
    (*env)->ReleaseStringUTFChars(env, pcmPath, pcmName);
}
