/* Stand-in for the game engine's native library libmidi (the Cocos2d-x scenes and the MIDI player behind
 * NativeInterfaceHelper, driven by JuceActivity's GL thread). A plain game state:
 * - music scene (2): a fixed song of 16 beats at 120 bpm (beat n at n * 500 ms, end at 8.5 s). A tap on the game
 *   surface starts a paused song, and while it plays it strums: within 100 ms of a beat it is perfect, within
 *   250 ms early or later; a beat left without a strum is an error. Each judged beat is reported through
 *   onUpdateGameScore, the song's end through onPlayEndedCallBack. getTotalTime is the time played in this scene.
 * - balloon scene (1): one balloon per item of the game data, 20 s; each tap pops one; the end is reported through
 *   On2dxBalloonGameOverData (seconds, popped, all, 1 if all popped).
 * - the scene's control bar (JuceActivity's buttons): pause, restart, speed (1, 0.75, 0.5 in turn), metronome on/off,
 *   score/practice mode, tuner; each reported through its On2dx callback.
 * The MIDI synth has no sound device here: its calls are accepted and do nothing; the score file is not read. */
#include <jni.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>

#define NIH(type, name) JNIEXPORT type JNICALL Java_org_cocos2dx_cpp_NativeInterfaceHelper_##name
#define JUCE(name) JNIEXPORT void JNICALL Java_com_jalrabex_juce_JuceActivity_##name

enum { SCENE_DEFAULT, SCENE_BALLOON, SCENE_MUSIC };
enum { NONE, PERFECT, EARLY, LATER, ERROR };
#define BEAT_MS 500
#define BEATS 16
#define SONG_MS ((BEATS + 1) * BEAT_MS)
#define PERFECT_MS 100
#define HIT_MS 250
#define BALLOON_MS 20000

static jclass helper;
static int inited, scene, playing, judged, balloons, popped, balloonOn, metronome, mode;
static int beat[BEATS];
static double songMs, playedMs, balloonMs, speed = 1;
static jlong lastFrame = -1;

static void call(JNIEnv *env, const char *name, const char *sig, ...) {
    va_list args;
    if (!helper)
        helper = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "org/cocos2dx/cpp/NativeInterfaceHelper"));
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, helper, (*env)->GetStaticMethodID(env, helper, name, sig), args);
    va_end(args);
}

static void setInt(JNIEnv *env, jobject o, const char *name, int v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"), v);
}

static void setFloat(JNIEnv *env, jobject o, const char *name, float v) {
    (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "F"), v);
}

/* The score so far: perfect counts 100, early or later 60, over all beats of the song. */
static jobject score(JNIEnv *env) {
    jclass c = (*env)->FindClass(env, "me/evtatia/app/model/ScoreResult");
    jobject r = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    int n[5] = {0}, i, points;
    for (i = 0; i < judged; i++)
        n[beat[i]]++;
    points = (100 * n[PERFECT] + 60 * (n[EARLY] + n[LATER])) / BEATS;
    setInt(env, r, "total", BEATS);
    setInt(env, r, "perfect", n[PERFECT]);
    setInt(env, r, "early", n[EARLY]);
    setInt(env, r, "later", n[LATER]);
    setInt(env, r, "score", points);
    setInt(env, r, "statusIndex", judged / 4);
    setFloat(env, r, "curScore", points);
    setFloat(env, r, "curStatus", judged);
    setFloat(env, r, "curTotalScore", 100);
    return r;
}

/* Beats whose strum window has closed before the song time t are judged. */
static void judge(JNIEnv *env, double t) {
    while (judged < BEATS && (judged + 1) * BEAT_MS + HIT_MS < t) {
        if (beat[judged] == NONE)
            beat[judged] = ERROR;
        judged++;
        call(env, "onUpdateGameScore", "(Lme/evtatia/app/model/ScoreResult;)V", score(env));
    }
}

static void reset(void) {
    songMs = 0;
    judged = 0;
    memset(beat, 0, sizeof beat);
}

static void pausePlay(JNIEnv *env) {
    if (playing) {
        playing = 0;
        call(env, "On2dxPause", "()V");
    }
}

static void restart(JNIEnv *env) {
    playing = 0;
    reset();
    call(env, "On2dxRestart", "()V");
}

static void play(JNIEnv *env) {
    if (scene != SCENE_MUSIC || playing)
        return;
    if (songMs >= SONG_MS)
        reset();
    playing = 1;
    call(env, "On2dxPlay", "(F)V", (float) (songMs / 1000));
    call(env, "On2dxBgmPlay", "(F)V", (float) (songMs / 1000));
}

JUCE(nativeInit)(JNIEnv *env, jclass c) {
    if (!inited) {
        inited = 1;
        call(env, "On2dxInitFinish", "(I)V", SCENE_DEFAULT);
    }
}

JUCE(nativeRender)(JNIEnv *env, jclass c, jlong now) {
    jlong dt = lastFrame < 0 ? 0 : now - lastFrame;
    lastFrame = now;
    if (playing) {
        songMs += dt * speed;
        playedMs += dt;
        judge(env, songMs);
        if (songMs >= SONG_MS) {
            songMs = SONG_MS;
            playing = 0;
            call(env, "onPlayEndedCallBack", "()V");
        }
    }
    if (balloonOn) {
        balloonMs += dt;
        if (popped >= balloons || balloonMs >= BALLOON_MS) {
            balloonOn = 0;
            call(env, "On2dxBalloonGameOverData", "(IIII)V", (int) (balloonMs / 1000), popped, balloons,
                 popped >= balloons);
        }
    }
}

JUCE(nativeTouch)(JNIEnv *env, jclass c, jlong now) {
    if (scene == SCENE_BALLOON && balloonOn && popped < balloons) {
        popped++;
    } else if (scene == SCENE_MUSIC && !playing) {
        play(env);
    } else if (scene == SCENE_MUSIC) {
        double t = songMs + (lastFrame < 0 ? 0 : now - lastFrame) * speed;
        int n = (int) (t / BEAT_MS + 0.5) - 1;
        double d = t - (n + 1) * BEAT_MS;
        if (n >= judged && n < BEATS && beat[n] == NONE && abs((int) d) <= HIT_MS)
            beat[n] = abs((int) d) <= PERFECT_MS ? PERFECT : (d < 0 ? EARLY : LATER);
    }
}

JUCE(nativeControl)(JNIEnv *env, jclass c, jint control) {
    switch (control) {
    case 0: pausePlay(env); break;
    case 1: restart(env); break;
    case 2:
        speed = speed > 0.6 ? speed - 0.25 : 1;
        call(env, "On2dxSetSpeed", "(F)V", (float) speed);
        break;
    case 3: metronome = !metronome; call(env, "On2dxMetronome", "(I)V", metronome); break;
    case 4: mode = !mode; call(env, "On2dxGameMode", "(I)V", mode); break;
    case 5: call(env, "On2dxStartTuner", "(I)V", 1); break;
    }
}

JUCE(nativeOnPause)(JNIEnv *env, jclass c) {
    pausePlay(env);
    lastFrame = -1;
}

NIH(void, setRunGameSceneByType)(JNIEnv *env, jclass c, jint type) {
    scene = type;
    playing = 0;
    balloonOn = 0;
    playedMs = 0;
    reset();
    call(env, "On2dxInitFinish", "(I)V", type);
}

NIH(void, setBalloonGameData)(JNIEnv *env, jclass c, jstring json) {
    /* One balloon per top-level item of the data (array elements or object members). */
    const char *s = (*env)->GetStringUTFChars(env, json, NULL), *p;
    int depth = 0, quoted = 0, commas = 0, any = 0;
    for (p = s; *p; p++) {
        if (depth >= 1 && !strchr(" \t\r\n", *p) && !(depth == 1 && !quoted && (*p == ']' || *p == '}')))
            any = 1;
        if (quoted) {
            if (*p == '\\' && p[1])
                p++;
            else if (*p == '"')
                quoted = 0;
        } else if (*p == '"') {
            quoted = 1;
        } else if (*p == '[' || *p == '{') {
            depth++;
        } else if (*p == ']' || *p == '}') {
            depth--;
        } else if (*p == ',' && depth == 1) {
            commas++;
        }
    }
    (*env)->ReleaseStringUTFChars(env, json, s);
    balloons = any ? commas + 1 : 0;
    popped = 0;
    balloonMs = 0;
    balloonOn = 1;
}

NIH(void, controlPlay)(JNIEnv *env, jclass c) { play(env); }
NIH(void, doPause)(JNIEnv *env, jclass c) { pausePlay(env); }
NIH(void, doRestart)(JNIEnv *env, jclass c) { restart(env); }
NIH(void, controlRestart)(JNIEnv *env, jclass c) { restart(env); }
NIH(void, setSpeed)(JNIEnv *env, jclass c, jfloat s) { speed = s; }
NIH(jlong, getPlayingTime)(JNIEnv *env, jclass c) { return (jlong) songMs; }
NIH(jlong, getTotalTime)(JNIEnv *env, jclass c) { return (jlong) playedMs; }
NIH(jobject, getGameScore)(JNIEnv *env, jclass c) { return score(env); }
NIH(jint, GetTrackNumber)(JNIEnv *env, jclass c) { return 1; }
NIH(jint, GetMetronomeSetting)(JNIEnv *env, jclass c) { return metronome; }
NIH(jboolean, isPlaying)(JNIEnv *env, jclass c) { return playing; }

NIH(void, setGameUIMode)(JNIEnv *env, jclass c, jint mode) {}
NIH(void, setIsMIDIMusic)(JNIEnv *env, jclass c, jboolean midi) {}
NIH(void, setPath)(JNIEnv *env, jclass c, jstring path) {}
NIH(void, setRules)(JNIEnv *env, jclass c, jobjectArray rules, jintArray nums) {}
NIH(void, midiSetContent)(JNIEnv *env, jclass c) {}
NIH(void, midiStop)(JNIEnv *env, jclass c) {}
NIH(void, midiRelease)(JNIEnv *env, jclass c) {}
NIH(void, midiStartAtTime)(JNIEnv *env, jclass c, jfloat time) {}
NIH(void, midiChangeSpeed)(JNIEnv *env, jclass c, jfloat s) {}
NIH(void, midiTurnOnTrack)(JNIEnv *env, jclass c, jint index) {}
NIH(void, midiTurnOffTrack)(JNIEnv *env, jclass c, jint index) {}
