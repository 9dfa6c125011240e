/* Stand-in for the acoustic library libAudioAcoustic behind JuceJNIHelper.processAudio: takes the backing track
 * (origin) out of the microphone's samples (record), leaving what the player played. */
#include <jni.h>

JNIEXPORT jshortArray JNICALL Java_com_jalrabex_juce_JuceJNIHelper_processAudio(JNIEnv *env, jclass c,
                                                                                jshortArray origin, jshortArray record) {
    jsize n = (*env)->GetArrayLength(env, record), i;
    jshort *o = (*env)->GetShortArrayElements(env, origin, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, record, NULL);
    jshortArray result = (*env)->NewShortArray(env, n);
    jshort *out = (*env)->GetShortArrayElements(env, result, NULL);
    for (i = 0; i < n; i++) {
        int v = r[i] - o[i];
        out[i] = v > 32767 ? 32767 : (v < -32768 ? -32768 : v);
    }
    (*env)->ReleaseShortArrayElements(env, origin, o, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, record, r, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, result, out, 0);
    return result;
}
