/*
 * Drives a guitar or ukulele tuner from microphone audio. startTunerMode opens a mono 16-bit
 * recorder at 32000 Hz and starts a capture thread. That thread cuts the stream into 4096-sample
 * frames and posts each one to the given Handler under the given tag. A consumer turns each frame
 * into a pitch with turnToToneData, smooths it over the last four readings with checkToneData, and
 * maps the result onto a string's gauge with getTunerValueMode. String tables come from the GTS
 * enum, kept in two lists ordered from highest to lowest pitch; the recorder, thread and smoothing
 * window are static state shared by every caller.
 */
package me.evtatia.app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Tuner 需要#1. 检查权限，2  开启线程，3  停止线程
 * get start stop
 * 音准标准值 异常新增  应该要放在处理中
 * 返回 收到的  响应  包括  音准所用信息  如果没有 那么就是  静音 或者异常音 来处理
 * 周期方法 送出ture 或者 false 送出真正参数
 * 开启TunerThread   这里存在弊端Tuner Thread 要每次new 一个对象出来
 * <p>
 * 传入参数 真值， 波动值， 中心值，最高频率， 最低频率
 */
public class GuitarTunerUtils {

    /**
     * head length。当低频时 需要  足够的长度来识别  返回的是锁频的频率值  如果低频  锁频
     * 是   (锁频长度)  锁频长度
     */
    public static final int UNIT_SIZE = 4096;

    /**
     * 波动值 防抖  最大值
     */
    public static final int CHECK_MAX_COUNT = 4;

    /**
     * 波动值 防抖  最小值
     */
    public static final int CHECK_MIN_COUNT = 2;

    /**
     * 采样率
     */
    public static final int SAMPLE_RATE_IN_HZ = 32000;


    /**
     * 过滤音量
     */
    private static final int SOUND_EFFECTIVVE = -66;

    /**
     * 普通吉它
     */
    public static final int GUITAR_TYPE_NORMOR = 1;

    /**
     * 尤克里里
     */
    public static final int GUITAR_TYPE_UKULELE = 2;

    /**
     * Only one recorder and capture thread are tracked. startTunerMode replaces both, and
     * stopRecord clears the thread reference.
     */
    private static AudioRecord audioRecord;
    private static AudioDataThreadFormate audioDataThreadFormate;

    /**
     * 普通吉它 四个参数 中音， 最高频， 最低频， 滚动值
     * <p>
     * E1=82.4， A=110， D=146.8，G=196， B=246.9，E2=329.6
     */
    private final static List<GTS> NORMAL_GTSES = new ArrayList<>(6);

    static {
        // 中心值，字母 ，显示最低频，最高频，滚动判断值，滚动中值
        NORMAL_GTSES.add(GTS.STANDAR_NOMAR_E2);
        // Order is relied on elsewhere: index 0 is the highest string and the last index the
        // lowest. checkToneData takes its upper bound from the first entry and its lower bound
        // from the last.
        NORMAL_GTSES.add(GTS.STANDAR_NOMAR_B);
        NORMAL_GTSES.add(GTS.STANDAR_NOMAR_G);
        NORMAL_GTSES.add(GTS.STANDAR_NOMAR_D);
        NORMAL_GTSES.add(GTS.STANDAR_NOMAR_A);
        NORMAL_GTSES.add(GTS.STANDAR_NOMAR_E1);
    }

    /**
     * 尤克里里 四个参数 中音， 最高频， 最低频， 滚动值
     * 尤克里里 默认 A440Hz
     */
    private final static List<GTS> UKULELE_GTSES = new ArrayList<>(4);

    static {
        // Same highest-to-lowest order as the guitar list, starting at the 440 Hz A string.
        UKULELE_GTSES.add(GTS.STANDAR_UKULELE_A);
        UKULELE_GTSES.add(GTS.STANDAR_UKULELE_G);
        UKULELE_GTSES.add(GTS.STANDAR_UKULELE_E);
        UKULELE_GTSES.add(GTS.STANDAR_UKULELE_C);
    }

    /**
     * Returns the shared static list itself, or null for any type other than the two constants.
     */
    public static List<GTS> getGTSList(@GuitarType int type) {
        if (type == GUITAR_TYPE_NORMOR) {
            return NORMAL_GTSES;
        } else if (type == GUITAR_TYPE_UKULELE) {
            return UKULELE_GTSES;
        }
        return null;
    }

    public static GTS getGTS(int guitarType, int index) {
        List<GTS> gtsList = getGTSList(guitarType);
        // Returns null for an unknown type or an index outside the list, for example index 4 on
        // the four-string ukulele.
        if (gtsList != null && index >= 0 && index < gtsList.size()) {
            return gtsList.get(index);
        }
        return null;
    }


    /**
     * start tuner mode
     */
    public static void startTunerMode(Handler handler, int tag) {

        // The same -66 is later stored as freAmp in every ToneData built by checkToneData.
        CoreRecognize.setFilterDB(SOUND_EFFECTIVVE);
        final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Any running capture thread is told to stop first. That thread stops and releases its own
        // recorder once its current read returns, so the new recorder is made without waiting for
        // it.
        stopRecord();
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);

        // minBufferSize is also the number of samples requested on each read.
        audioDataThreadFormate = new AudioDataThreadFormate(audioRecord, minBufferSize, handler, tag);
        audioDataThreadFormate.start();

    }

    /**
     * stop tuner mode
     */
    public static void stopRecord() {
        if (audioDataThreadFormate != null) {
            audioDataThreadFormate.stopRecord();
            audioDataThreadFormate = null;
        }
    }


    /**
     * turn to correct tuner data
     *
     * @param _audioData
     * @return ToneData, may be null
     */
    public static ToneData turnToToneData(short[] _audioData) {

        // The frame is converted to floats and analysed at 32000 Hz; the result can be null and is
        // returned as is.
        float[] floatData = CoreRecognize.covertInt16ToFloat(_audioData);
        ToneData toneData = CoreRecognize.tune(floatData,
                floatData.length, (float) SAMPLE_RATE_IN_HZ);

        if (toneData != null && toneData.getFloat() > 10) {

        }

        return toneData;
    }


    /**
     * Sliding window of the latest readings, shared across calls and guarded by the synchronized
     * checkToneData.
     */
    private static final List<ToneData> TONE_DATAS = new ArrayList<>();

    /**
     * check the tuner data is legelize and not volatility
     *
     * @param _toneData
     * @param guitarType
     * @return null check failed  ToneData is success
     */
    public static synchronized ToneData checkToneData(ToneData _toneData, @GuitarType int guitarType) {
        List<GTS> gtses = getGTSList(guitarType);
        if (gtses == null) {
            return null;
        }

        List<ToneData> tmpdatas = new ArrayList<>();
        // Null readings enter the window too and are only dropped by the range filter below.
        TONE_DATAS.add(_toneData);
        // The first three calls after startup only fill the window and return null.
        if (TONE_DATAS.size() < CHECK_MAX_COUNT) { // TODO 这里要看频率 看看最小是多少
            return null;
        }
        // Keeps just the newest four entries, dropping the oldest first.
        while (TONE_DATAS.size() > CHECK_MAX_COUNT) {
            TONE_DATAS.remove(0);
        }
        tmpdatas.addAll(TONE_DATAS);

        // 校验数据的合法性
        List<ToneData> tmpDatasUseful = new ArrayList<>();
        for (int i = 0; i < tmpdatas.size(); i++) {
            ToneData toneData = tmpdatas.get(i);
            // Both lists span from 0 exclusive to 1000 inclusive, so this keeps non-null readings
            // in that band.
            if (toneData != null && toneData.getFloat() <= gtses.get(0).maxChannelValue
                    &&
                    toneData.getFloat() > gtses.get(gtses.size() - 1).minChannelValue) {
                tmpDatasUseful.add(toneData);
            }
        }

        // With fewer than two usable readings among the four, no result is given.
        if (tmpDatasUseful.size() < CHECK_MIN_COUNT) {
            return null;
        }

        ToneData[] toneDatas = new ToneData[tmpDatasUseful.size()];
        for (int i = 0; i < toneDatas.length; i++) {
            toneDatas[i] = tmpDatasUseful.get(i);
        }

        /**
         * 从小到大分布
         */
        for (int i = 0; i < toneDatas.length - 1; i++) {
            // Bubble sort by frequency, ascending, over at most four items.
            for (int j = 0; j < toneDatas.length - 1 - i; j++) {
                if (toneDatas[j].getFloat() > toneDatas[j + 1].getFloat()) {
                    ToneData temp = toneDatas[j];
                    toneDatas[j] = toneDatas[j + 1];
                    toneDatas[j + 1] = temp;
                }
            }
        }

        float aValue;
        // Median: with four items it is the mean of indices 1 and 2; with three it is the item at
        // index 1.
        if (toneDatas.length % 2 == 0) {
            aValue = (toneDatas[(toneDatas.length - 1) / 2].getFloat() +
                    toneDatas[(toneDatas.length + 1) / 2].getFloat()) / 2;
        } else {
            aValue = toneDatas[(toneDatas.length - 1) / 2].getFloat();
        }

        float sumValues = 0;
        float aValueCount = 0;
        for (int i = 0; i < toneDatas.length; i++) {
            // Averages the readings within 1 Hz of the median. Example: 110.2, 109.8, 150 and
            // 110.5 sort to 109.8, 110.2, 110.5, 150, giving a median of 110.35. The three within
            // 1 Hz sum to 330.5, for an average of about 110.17, and 150 is discarded.
            if (Math.abs(toneDatas[i].getFloat() - aValue) < 1) {
                sumValues += toneDatas[i].getFre();
                aValueCount++;
            }
        }

        if (aValueCount >= CHECK_MIN_COUNT) {
            // At least two close readings are needed, so a window with no stable pair returns
            // null.
            ToneData m = new ToneData(sumValues / aValueCount, SOUND_EFFECTIVVE);
            return m;
        }

        return null;
    }


    /**
     * check the tuner data is legelize and not volatility
     *
     * @return null check failed  ToneData is success
     */
    public static ToneData checkToneData2(ToneData _toneData, @GuitarType int guitarType) {
        // check
        List<GTS> gtses = getGTSList(guitarType);
        if (gtses == null) {
            return null;
        }

        // Single-reading variant: the same range test with no window and no averaging, so it uses
        // no shared state.
        if (_toneData != null && _toneData.getFloat() <= gtses.get(0).maxChannelValue
                &&
                _toneData.getFloat() > gtses.get(gtses.size() - 1).minChannelValue) {
            return _toneData;
        }

        return null;

    }


    /**
     * 静音模式和正常模式
     * <p>
     * 静音模式 传入音高 获取音高之间的高比例   + 默认当前弦
     * 正常模式 传入音高 获取 当前音强 + 标准音从
     */
    public static TunerValueMode getTunerValueMode(GTS currentGTS, @GuitarType int guitarType, ToneData toneData) {
        float currentValue;
        if (toneData != null) {
            currentValue = toneData.getFloat();
        } else {
            // A null reading, such as checkToneData's output before the window fills, yields no
            // mode.
            return null;
        }

        return getTunerValueMode(currentGTS, guitarType, currentValue);
    }


    /**
     * 静音模式和正常模式
     * <p>
     * 静音模式 传入音高 获取音高之间的高比例   + 默认当前弦
     * 正常模式 传入音高 获取 当前音强 + 标准音从
     */
    public static TunerValueMode getTunerValueMode(GTS currentGTS, @GuitarType int guitarType, float currentValue) {
        if (currentGTS == null) {
            // With no chosen string, the string is picked from the frequency itself.
            currentGTS = getStandStringGTS(guitarType, 0, currentValue);
        }

        // Distance from the centre less a 1 Hz tolerance. Example for A (centre 110, gauge 8.4,
        // show 20) at 114 Hz: dChannel is 3 and the ratio about 0.357, so it is outside the
        // tolerance. showValue is (int)(1 + 7.14) = 8, positive because the pitch is above the
        // centre.
        float dChannel = Math.abs(currentValue - currentGTS.channel) - 1;

        float tmpRatio = dChannel / currentGTS.scaleHalfGaugeValue;
        // True when the reading lies within 1 Hz of the centre; it is passed on as the mode's
        // right flag.
        boolean channelBefore = dChannel <= 0;
        int showValue = (int) ((channelBefore ? 0 : 1) + currentGTS.scaleHalfShowValue
                * tmpRatio) * (currentValue > currentGTS.channel ? 1 : -1);

        //PUT 0.8 LIMIT
        if (tmpRatio > 0.8f) tmpRatio = 0.8f;

        // The ratio is capped at 0.8 before its sign is set, and the sign is opposite to
        // showValue's, so 114 Hz on A gives a ratio of -0.357.
        tmpRatio = tmpRatio * (currentValue > currentGTS.channel ? -1 : 1);
        return new TunerValueMode(currentGTS, currentValue,
                showValue, tmpRatio, channelBefore);
    }

    /**
     * gain the correct and current GTS.
     */
    public static GTS getStandStringGTS(@GuitarType int guitarType, int currentGtsIndex, float currentValue) {
        List<GTS> gtsList = getGTSList(guitarType);
        if (gtsList == null) {
            return null;
        }

        if (currentGtsIndex < 0 || currentGtsIndex < gtsList.size()) {
            currentGtsIndex = 0;
        }

        // Matching runs down the list from the highest string. The first entry accepts any value
        // at or above its minimum, the last any value below its maximum, and the others need min
        // <= value < max. Example on guitar at 150 Hz: E2, B and G miss, and D (118.4 to 179.2) is
        // returned.
        for (int i = currentGtsIndex; i < gtsList.size(); i++) {
            if (i == 0) {
                if (gtsList.get(i).minChannelValue <= currentValue) {
                    return gtsList.get(i);
                }
            } else if (i == gtsList.size() - 1) {
                if (gtsList.get(i).maxChannelValue > currentValue) {
                    return gtsList.get(i);
                }
            } else {
                if (gtsList.get(i).minChannelValue <= currentValue
                        && gtsList.get(i).maxChannelValue > currentValue) {
                    return gtsList.get(i);
                }
            }
        }

        return gtsList.get(0);
    }


    /**
     * Source-only annotation that limits guitar type arguments to the two constants for lint
     * checks; it has no effect at runtime.
     */
    @IntDef({GuitarTunerUtils.GUITAR_TYPE_NORMOR, GuitarTunerUtils.GUITAR_TYPE_UKULELE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GuitarType {
    }


    /**
     * 发出线程 不停的采集麦克风的声音
     * <p>
     * <p>
     * 所有音高都有一个不成文的标准 例如中央C的频率是261.63，
     * 而国际标准音A4的频率是440Hz，
     * 那么其他的各个音的频率可以通过计算得出
     */
    static class AudioDataThreadFormate extends Thread {

        private AudioRecord audioRecord;
        private int bufferSize;
        /**
         * Written by stopRecord from another thread and read on each loop pass, hence volatile.
         */
        private volatile boolean recording = true;
        private final Handler handler;
        private int tag;

        public AudioDataThreadFormate(AudioRecord audioRecord, int bufferSize, final Handler handler, final int tag) {
            this.audioRecord = audioRecord;
            this.bufferSize = bufferSize;
            this.handler = handler;
            this.tag = tag;
        }

        @Override
        public void run() {
            super.run();

            // Accumulates samples until a full 4096-sample frame is ready; dataFormatPosition
            // counts how many are filled.
            short[] dataFormat = new short[UNIT_SIZE];
            int dataFormatPosition = 0;
            audioRecord.startRecording();

            while (recording) {
                // A fresh buffer is used for each read, and a read that returns zero or a negative
                // error code is skipped.
                short[] tmpData = new short[bufferSize];
                int len = audioRecord.read(tmpData, 0, bufferSize);
                if (len > 0) {

                    int tmpDataPosition = 0;

                    // Splits a read across frame boundaries. Example with reads of 3000: the first
                    // read leaves 3000 samples in the frame. The second fills 1096 more, sends the
                    // frame, then starts a new one with the remaining 1904.
                    while (dataFormatPosition + len >= UNIT_SIZE) {
                        int copyLenght = UNIT_SIZE - dataFormatPosition;
                        System.arraycopy(tmpData, tmpDataPosition, dataFormat,
                                dataFormatPosition, copyLenght); // split array
                        handler.obtainMessage(tag, dataFormat).sendToTarget();
                        // A new array after each send lets the receiver keep the one it was given
                        // without it being overwritten.
                        dataFormat = new short[UNIT_SIZE];
                        tmpDataPosition += copyLenght;
                        dataFormatPosition = 0;
                        len -= copyLenght;
                    }

                    int copyLenght = len;
                    System.arraycopy(tmpData, tmpDataPosition, dataFormat,
                            dataFormatPosition, copyLenght);
                    dataFormatPosition += copyLenght;
                }
            }

            // audioDataThreadFormate is done
            handler.obtainMessage(tag, dataFormat).sendToTarget();
            // The frame sent just before shutdown may be only partly filled, with zeros after the
            // filled samples. The recorder is stopped and released here on the capture thread,
            // after the loop sees the flag.
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

        public void stopRecord() {
            // The loop ends only after the current read returns.
            recording = false;
        }
    }


    /**
     * 吉它标准码频表
     * 中心值，字母 ，显示最低频，最高频，滚动判断值，滚动中值
     */
    public enum GTS {

        /**
         * Constructor order: centre, string index, name, match band min and max, gauge half-width
         * in Hz, gauge half-width in display units, then display min and max. Bands of
         * neighbouring strings overlap, such as B and E2 above 259.6 Hz, so the first match in
         * list order wins.
         */
        STANDAR_NOMAR_E2(329.6f, 0, "E", 259.6f, 1000f, 70f, 20f,
                259.6f, 1000f),
        STANDAR_NOMAR_B(246.9f, 1, "B", 212.8f, 266.9f, 20f, 20f,
                212.8f, 266.9f),
        STANDAR_NOMAR_G(196f, 2, "G", 158.7f, 226.9f, 16.8f, 20f,
                158.7f, 226.9f),
        STANDAR_NOMAR_D(146.8f, 3, "D", 118.4f, 179.2f, 11.9f, 20f,
                118.4f, 179.2f),
        STANDAR_NOMAR_A(110f, 4, "A", 88.7f, 134.9f, 8.4f, 20f,
                88.7f, 134.9f),
        STANDAR_NOMAR_E1(82.4f, 5, "E", 0f, 101.6f, 6.3f, 20f,
                0f, 101.6f),

        STANDAR_UKULELE_A(440f, 0, "A", 415f, 1000, 50f, 20f,
                390f, 1000f),
        STANDAR_UKULELE_G(392f, 1, "G", 355f, 415f, 42f, 20f,
                350, 435),
        STANDAR_UKULELE_E(329.64f, 2, "E", 293f, 357.4f, 37f, 20f,
                293, 367f),
        STANDAR_UKULELE_C(261.63f, 3, "C", 0, 294f, 33f, 20f,
                0f, 294f);

        /**
         * 中心频率
         */
        public float channel;

        /**
         * what number string
         */
        public int stringIndex;

        /**
         * string name
         */
        public String stringName;

        /**
         * 最低频
         */
        public float minChannelValue;

        /**
         * 最高频
         */
        public float maxChannelValue;

        /**
         * 刻度半值
         */
        public float scaleHalfGaugeValue;

        /**
         * 刻度半数
         */
        public float scaleHalfShowValue;


        /**
         * 显示最低频
         */
        public float minChannel;

        /**
         * 显示最高频
         */
        public float maxChannel;

        GTS(float channel, int stringIndex, String stringName, float minChannelValue, float maxChannelValue, float scaleHalfGaugeValue, float scaleHalfShowValue,
            float minChannel, float maxChannel) {
            this.channel = channel;
            this.stringIndex = stringIndex;
            this.stringName = stringName;
            this.minChannelValue = minChannelValue;
            this.maxChannelValue = maxChannelValue;
            this.scaleHalfGaugeValue = scaleHalfGaugeValue;
            this.scaleHalfShowValue = scaleHalfShowValue;
            this.minChannel = minChannel;
            this.maxChannel = maxChannel;
        }
    }

    /**
     * 当前音调状态
     */
    public static class TunerValueMode {

        /***
         * 当前GTS 空值 默认第一根弦
         */
        private final GTS gts;

        /**
         * 当前频率
         */
        private final float currentValue;

        /**
         * 显示音阶值  负值 则是偏低 正值偏高  0为中心值  -20-20 40
         */
        private final int showValue;

        /**
         * 显示值 渐变比例 负值 则是偏高 正值偏低 0为中心值
         */
        private final float ratio;

        /**
         * 音准是否完成
         */
        private final boolean right;

        /**
         * right receives channelBefore from getTunerValueMode: true when the reading is within 1
         * Hz of the string's centre.
         */
        public TunerValueMode(GTS gts, float currentValue, int showValue, float ratio,
                              boolean right) {
            this.gts = gts;
            this.currentValue = currentValue;
            this.showValue = showValue;
            this.ratio = ratio;
            this.right = right;
        }

        public GTS getGts() {
            return gts;
        }

        public float getCurrentValue() {
            return currentValue;
        }

        public int getShowValue() {
            return showValue;
        }

        public float getRatio() {
            return ratio;
        }

        public boolean isRight() {
            return right;
        }

        @Override
        public String toString() {
            return "TunerValueMode{" +
                    "gts=" + gts +
                    ", currentValue=" + currentValue +
                    ", showValue=" + showValue +
                    ", ratio=" + ratio +
                    ", right=" + right +
                    '}';
        }
    }


}
