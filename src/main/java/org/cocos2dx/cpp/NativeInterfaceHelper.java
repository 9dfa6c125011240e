/*
 * Static bridge to a native library. Native methods set up scenes, game modes, scoring rules,
 * repeat ranges, and MIDI or track playback, while static Java methods forward events to one
 * registered Cocos2dxInterface. setInitFinish supplies that listener; until it is called, or after
 * null is passed, every forwarder does nothing. Recording state is also static: StopAudioRecord
 * ends the Juce recording and clears isRecording, the flag recordRunnable loops on.
 * GetAudioDataByTimeMode answers from the AudioDataHelper singleton that recordRunnable also uses,
 * while GetAudioRecordData reads 4096 samples straight from audioRecord into native SetAudioData.
 */
package org.cocos2dx.cpp;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.util.Log;

import com.jalrabex.juce.JuceJNIHelper;

import me.evtatia.app.model.ScoreResult;

public class NativeInterfaceHelper {
    /**
     * Loop condition for recordRunnable; StopAudioRecord sets it false.
     */
    private static boolean isRecording;
    private static Handler mHandler;
    public static int MODE_SCORE = 0;

    static {
        // Runs once when the class initializes, before any native method here can be called; if
        // the library fails to load, class initialization fails and no member can be used.
        System.loadLibrary("midi");
    }

    public static void init(Handler handler) {
        mHandler = handler;
    }

    public static native int GetMetronomeSetting();

    public static native void clearSpriteStatus();

    public static native int GetTrackNumber();

    public static native int getPlayingMeasureIndex();
    // 关闭循环模式
    public static native void closeRepeatMode();

    //开启循环模式；
    public static native void setRepeatOpen(int start, int end);
    //设置是否播放伴奏
    public static native void setIsMIDIMusic(boolean isAccompanied);

    /**
     * 设置渲染区域尺寸
     */
    public static native void setFrameSize(int width, int height, int orientation);

    /**
     * 按类型运行游戏场景
     */
    public static native void setRunGameSceneByType(int type);

    /**
     * 设置控件的位置
     * 0=正常界面;1=和弦练习;2=打节奏;3=和弦游戏;4=节奏游戏，5=横屏打节奏
     */
    public static native void setGameUIMode(int nMode);

    /**
     * 设置游戏模式
     */
    public static native void setGameMode(int nMode);

    /**
     * 打节奏游戏设置模式
     */
    public static native void setGameModeOnly(int nMode);

    //开启循环的计数模式；
    public static native void setRepeatCountingMode(boolean isRepeat);

    public static native float[] getStatus();

    /**
     * 设置规则索引数组
     *
     * @param rules //规则，-1为全程，-2为打节奏，
     * @param nums  //对应的计分
     */
    public static native void setRules(int[][] rules, int[] nums);

    // 获取分数
    public static native ScoreResult getGameScore();

    //重开
    public static native void doRestart();

    //退出界面
    public static native void releaseCocos2dx();

    //播放
    public static native void doPlay();

    //暂停
    public static native void doPause();

    /**
     * 设置虚拟键盘高度
     */
    public static native void setRenderAdKey(int nHeight);

    /**
     * 设置是否是虚拟键盘,
     * 点击时使用的判断值，默认为false,true会偏移渲染坐标；
     */
    public static native void setHasNavigation(boolean hasNavigation);

    //停止播放
    public static native void midiStop();

    //开始播放
    public static native void midiPlay();

    //设置播放内容
    public static native void midiSetContent();

    //清空播放内容
    public static native void midiRelease();

    //设置播放速度
    public static native void midiChangeSpeed(float speed);

    public static native void midiStartAtTime(float time);

    //拖动进度条
    public static native void seekTo(float seek);

    //获取播放时长
    public static native float midiGetPlayCurTime();

    //关闭音轨
    public static native void midiTurnOffTrack(int index);

    //开启音轨
    public static native void midiTurnOnTrack(int index);

    //播放mp3,mp3到达最后一个segment时播放个midi
    public static native void setPathAndSegment(String midiPath, int m, int s);

    //播放midi
    public static native void setPath(String midiPath);

    //设置速度
    public static native void setSpeed(float speed);

    //进度条拖动结束后调用
    public static native void setRepeatStartIndex(int index);

    //点击开始后调用
    public static native void setRepeatEndIndex(int index);

    //切换音轨
    public static native void changeTracks(int sign);

    //播放
    public static native void controlPlay();

    //暂停
    public static native void controlPause();

    //重开
    public static native void controlRestart();

    /**
     * 是否正在播放
     */
    public static native boolean isPlaying();

    /**
     * 设置录音的数据
     */
    public static native void SetAudioData(short[] data);

    /**
     * 获取小节总数
     */
    public static native int getTotalMeasureCount();

    /**
     * 获取播放到的时间
     */
    public static native long getPlayingTime();

    public static native long getTotalTime();

    public static native void setReplayData(float[] starts, int count);

    public static native void setBalloonGameData(String data);

    /**
     * Integer math gives 2048000 / 32000 = 64 ms, the length of one 2048-sample package at 32000
     * Hz; recordRunnable uses the same 64 when stepping timestamps.
     */
    private static final int timeStep = 2048 * 1000 / 32000;// 毫秒
    private static final int dataPackageSize = 2048;
    private static final int frequence = 32000;
    private static int channelConfig = AudioFormat.CHANNEL_IN_DEFAULT;
    private static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Samples requested per read in recordRunnable, and also the size of each temporary buffer.
     */
    private static int minBufferSize;

    private static AudioRecord audioRecord;

    public static void OpenAudioRecord() {
    }

    private static Thread recordThread;

    public static void StopAudioRecord() {
        // Clearing isRecording lets recordRunnable's loop end after its current read, after which
        // the runnable stops audioRecord.
        JuceJNIHelper.stopRecord();
        isRecording = false;
    }

    /**
     * Shared AudioDataHelper singleton: recordRunnable's addData calls target it and
     * GetAudioDataByTimeMode queries it.
     */
    private static AudioDataHelper adh = AudioDataHelper.getInstance();

    private static Runnable recordRunnable =new Runnable() {
        @Override
            public void run() {
                // The package being filled and how many samples it holds, carried across reads.
                float[] data = new float[dataPackageSize];
                int length = 0;
                while (isRecording) {
                    short[] tmpData = new short[minBufferSize];
                    long time = System.currentTimeMillis();
                    int len = audioRecord.read(tmpData, 0, minBufferSize);
                    if (len >= 0) {
                        // The test is strictly less than, so a read that exactly fills the package
                        // takes the else branch: length 2000 plus a 48-sample read closes the
                        // package with nothing left over.
                        if (len + length < dataPackageSize) {
                            System.arraycopy(tmpData, 0, data, length, len);
                            length += len;
                        } else {
                            //data满了，把当前data存入
                            System.arraycopy(tmpData, 0, data, length, dataPackageSize - length);

                            // Start time of the package being closed: the time taken before this
                            // read minus the share of 64 ms already held, so length 1024 gives
                            // time - 32.
                            long startTime = (long) (time - (double) length / dataPackageSize * 64);// (1000/15.625) 毫秒
                            // Index in tmpData where the samples past the closed package begin.
                            int startOffset = dataPackageSize - length;
                            int leftTotalSize = len - startOffset;
                            AudioData audioData = new AudioData();
                            audioData.setTime(startTime);
                            audioData.setData(data);
                            adh.addData(audioData);

                            // Splits those leftovers into whole packages and a remainder: length
                            // 1500 and a 3000-sample read give startOffset 548, leftTotalSize
                            // 2452, count 1 and mod 404.
                            int count = leftTotalSize / dataPackageSize;
                            int mod = leftTotalSize % dataPackageSize;
                            //多少个包找到并分配这些包
                            for (int i = 0; i < count; i++) {
                                data = new float[dataPackageSize];
                                //拷贝一个完整的包
                                System.arraycopy(tmpData, i * dataPackageSize + startOffset, data, 0, dataPackageSize);
                                AudioData tad = new AudioData();
                                // Each further whole package is stamped 64 ms after the one
                                // before.
                                tad.setTime(startTime + 64 * (i + 1));
                                tad.setData(data);
                                adh.addData(tad);
                            }
                            //把余下的
                            if (mod != 0) {
                                data = new float[dataPackageSize];
                                System.arraycopy(tmpData, count * dataPackageSize + startOffset, data, 0, mod);
                            }
                            // The remainder becomes the start of the next package.
                            length = mod;
                        }
                    } else {
                        // Negative results are recorder error codes; they are only logged and the
                        // loop reads again.
                        Log.e("GetAudio", "read len = " + len);
                    }
                }
                // Once the loop ends, the recorder is stopped unless audioRecord is null.
                if (null != audioRecord)
                    audioRecord.stop();
            }
    };

    /**
     * Reads 4096 samples from the recorder and passes them to native code.
     */
    public static void GetAudioRecordData() {
        int length = 0;
        short[] data = new short[4096];
        while (length < 4096) {
            // Each read fills only the space still free, starting at length, so short reads are
            // appended until 4096 shorts are in hand; the blocking read holds the caller until
            // then.
            int len = audioRecord.read(data, length, 4096 - length);
            length += len;
        }
        Log.d("GetAudioRecordData", "data length:" + length);
        SetAudioData(data);
    }

    /**
     * 拿数据
     *
     * @param time
     * @param mode
     * @return
     */
    public static AudioDataJNI GetAudioDataByTimeMode(long time, int mode) {
        Log.d("GetAudioDataByTimeMode", "time:" + time + " mode:" + mode);
        // Answered by the shared adh rather than by the recorder directly, so it returns whatever
        // adh holds for that time and mode.
        return adh.getAudioDataJNI(time, mode, 0);
    }

    /**
     * Cocos2dx 回调给 Android 的接口
     */
    public interface Cocos2dxInterface {

        /**
         * Each method has a matching static forwarder below that calls it on the registered
         * listener.
         */
        void onBgmPlay(float f);

        void onGamePlay(float f);

        void onGamePause();

        void onGameRestart();

        void onGameBack();

        void onGameMode(int mode);

        // 1 关闭  2打开
        void onMetronome(int flag);

        void updateGameScore(ScoreResult result);

        void onSetSpeed(float f);

        void onRelease();

        void onStartTuner(int flag);

        void onInitFinish(int type);

        void playEnd();

        void onBalloonGameOverData(int durationTime, int correctCount, int allCount, int isSucceed);
    }

    /**
     * Single listener slot: a new setInitFinish call replaces the previous listener, and null
     * turns every forwarder into a no-op since each checks for null first.
     */
    private static Cocos2dxInterface c2dxfinish;

    public static void setInitFinish(Cocos2dxInterface f) {
        c2dxfinish = f;
    }

    public static void On2dxGameDragOver(float f) {

    }

    public static void On2dxInitFinish(int dialogType) {
        if (null != c2dxfinish)
            c2dxfinish.onInitFinish(dialogType);
    }

    public static void onPlayEndedCallBack() {
        Log.e("NativeInterfaceHelper", "播放结束");
        if (null != c2dxfinish) {
            c2dxfinish.playEnd();
        }
    }

    public static void onUpdateGameScore(ScoreResult scoreResult) {
        if (null != c2dxfinish) {
            c2dxfinish.updateGameScore(scoreResult);
        }
    }

    /**
     * Forwarder and listener names differ here: On2dxPlay calls onGamePlay, and On2dxPause below
     * calls onGamePause.
     */
    public static void On2dxPlay(float time) {
        if (null != c2dxfinish) {
            c2dxfinish.onGamePlay(time);
        }
    }

    public static void On2dxBgmPlay(float time) {
        if (null != c2dxfinish) {
            c2dxfinish.onBgmPlay(time);
        }
    }


    public static void On2dxPause() {
        if (null != c2dxfinish) {
            c2dxfinish.onGamePause();
        }
    }

    public static void On2dxSetSpeed(float speed) {
        if (null != c2dxfinish) {
            c2dxfinish.onSetSpeed(speed);
        }
    }

    public static void On2dxRestart() {
        if (null != c2dxfinish) {
            c2dxfinish.onGameRestart();
        }
    }

    public static void On2dxGameBack() {
        if (null != c2dxfinish) {
            c2dxfinish.onGameBack();
        }
    }

    public static void On2dxGameMode(int info) {
        if (null != c2dxfinish) {
            c2dxfinish.onGameMode(info);
        }
    }

    public static void On2dxMetronome(int metro) {
        if (null != c2dxfinish) {
            c2dxfinish.onMetronome(metro);
        }
    }


    public static void On2dxRelease() {
        if (null != c2dxfinish) {
            c2dxfinish.onRelease();
        }
    }

    public static void On2dxStartTuner(int info) {
        if (null != c2dxfinish) {
            c2dxfinish.onStartTuner(info);
        }
    }

    /**
     * Passes the four values through unchanged, including isSucceed as an int rather than a
     * boolean.
     */
    public static void On2dxBalloonGameOverData(int durationTime, int correctCount, int allCount, int isSucceed) {
        if (null != c2dxfinish) {
            c2dxfinish.onBalloonGameOverData(durationTime, correctCount, allCount, isSucceed);
        }
    }

}
