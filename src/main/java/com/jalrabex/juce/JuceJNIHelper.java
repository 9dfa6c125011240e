/*
 * Splits incoming float microphone buffers into timed packets, optionally mixes each with a
 * silencer PCM track through native code, and hands the result to AudioDataHelper.
 * reciveRecordData posts each raw buffer to a Looper-backed writer thread, which appends it to a
 * temp PCM file. It also fills 2048-sample packets stamped in milliseconds and passes each full
 * packet to dealPackageAudioData, which works on 512-sample chunks. The silencer input stream and
 * the record and processed output streams are static state shared by all methods. openRecord opens
 * the silencer stream and seeks it to the playback position plus a latency offset,
 * reciveLatencyTime reseeks it when that offset changes, and close releases all three streams.
 */
package com.jalrabex.juce;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.mp3encodedemo.MP3EncodeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.evtatia.iguitarenterprise.util.CachFileUtil;

import org.cocos2dx.cpp.AudioData;
import org.cocos2dx.cpp.AudioDataHelper;
import org.obvazo.utils.FileUtils;

/**
 * @Description: Juceより提供する静音遅延時間を取得するモジュール。
 */
public class JuceJNIHelper {
    static {
        // Runs once when the class is first initialized, so every native method below can be
        // called afterwards; if any of the four libraries is missing, class initialization fails.
        System.loadLibrary("juce_jni");
        System.loadLibrary("AudioAcoustic");
        System.loadLibrary("lameMp3Lib");
        System.loadLibrary("native-lib");
    }

    public static final String DEBUG_TAG = "JuceAudio";

    private static Thread mWriteThread;
    private static Handler mWriteHandler;


    // 不正音削除モジュール
    private final static int timeStep = 64;
    /**
     * Chunk size, in samples, that dealPackageAudioData hands to native processAudio; 2048 / 512
     * gives 4 chunks per packet.
     */
    private final static int AcousticPackageSize = 256*2;
    /**
     * Packet size in samples; at 32000 Hz a 2048-sample packet spans 2048 / 32000 * 1000 = 64 ms,
     * which matches timeStep.
     */
    private final static int dataPackageSize = 2048;
    /**
     * Holds the packet being filled across reciveRecordData calls; it is swapped for a new array
     * after each dispatch.
     */
    private static float[] data = new float[dataPackageSize];
    /**
     * Number of valid samples already stored in data, always below dataPackageSize between calls.
     */
    private static int length=0;
    private static AudioDataHelper adh = AudioDataHelper.getInstance();
    public static final int SAMPLE_RATE_IN_HZ = 32000;
    /**
     * Starts as a default path; creatWriteFile replaces it, and playRecord reads whatever path it
     * holds at that time.
     */
    private static String filepath = Environment.getExternalStorageDirectory().getPath() + File.separator +"sound.pcm" ;

    private static boolean recordFile = false ;//录制音频标识
    private static FileOutputStream fos ;
    private static BufferedOutputStream bos;
    private static boolean needWriteFile ;
    /**
     * When true, openRecord opens the silencer file and packets carry the processed samples; when
     * false, packets carry the raw input.
     */
    private static boolean Silence = true ;

    /**
     * Milliseconds added to a playback position before seeking into the silencer file.
     */
    private static long mSilenceDelayTime ;
    private static SilenceDelayCallBack silenceDelayCallBack ;

    public static final int SAMPLE_RATE = 44100;
    public final static String SOUND_RECORD_FILE_NAME = "recordPcm";
    public final static String SOUND_PROGRESSED_FILE_NAME = "processedPcm";
    public final static String SOUND_FILE_NAME = "tempPcm";
    public final static String SOUND_SIlENCER_FILE_NAME = "silencerPcm";

    private static DataOutputStream dosProcess;
    private static DataInputStream dataInputStream ;

    public static double getTotalTime() {
        double totalTime = 0 ;
        if (dataInputStream == null) {
            return totalTime ;
        }
        long length = 0;
        try {
            // available() counts only the bytes not yet read, so the result shrinks as the stream
            // is consumed; 64000 bytes left gives 32000 samples, or 32000 / 32.0 = 1000 ms.
            length = dataInputStream.available() ;
        } catch (IOException e) {
            e.printStackTrace();
        }
        long totalSample = length / 2 ;
        // 16位单声道,按每毫秒的采样数换算成毫秒
        totalTime = totalSample / (SAMPLE_RATE_IN_HZ / 1000.0) ;
        return totalTime;
    }
    /**
     * Acts only when the offset changes, so repeated reports of the same latency do not disturb
     * the current read position.
     */
    public static void reciveLatencyTime(long latencyTime) {
        if (mSilenceDelayTime != latencyTime) {
            mSilenceDelayTime = latencyTime;
            if (dataInputStream != null) {
                // Reopens the silencer file so the seek below counts from its start.
                try {
                    dataInputStream.close();
                    dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(getSilencerSoundPcmFilePath())));
                } catch (IOException e) {
                    e.printStackTrace();
                    dataInputStream = null;
                }
            }
            // The native playing time plus the new offset, clamped to the file length, becomes the
            // new read position; seekTo does nothing if the reopen failed.
            long playingTimeMS = checkSeekTime(getPlayingTimeMS());
            seekTo(playingTimeMS);
        }
    }

    public static long getmSilenceDelayTime() {
        return mSilenceDelayTime;
    }
    /**
     * Streams are closed first so no previous session's files stay open; position is a time in
     * milliseconds before the latency offset is added.
     */
    public static void openRecord(int position) {
        close();
        if (isSilence()) {
            init(getSilencerSoundPcmFilePath());
            long playingTimeMS = checkSeekTime(position);
            seekTo(playingTimeMS);
        }
        startRecord();
    }

    /**
     * With isSave false the streams stay open and only native recording stops.
     */
    public static void closeRecord( boolean isSave) {
        if (isSave) {
            close();
        }
        stopRecord();
    }


    /**
     * Opens path as the silencer source and recreates the processed output file empty; if opening
     * fails the exception is only printed.
     */
    public static void init(String path) {
        try {
            FileInputStream fin = new FileInputStream(path);
            BufferedInputStream bis = new BufferedInputStream(fin);
            dataInputStream = new DataInputStream(bis);

            // Any earlier processed file is deleted so this session's output does not follow old
            // data.
            File file = new File(getProgressPcmFilePath());
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            dosProcess = new DataOutputStream(bos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a millisecond time to a byte offset in proportion to the bytes still available;
     * skip() may skip fewer bytes than asked, and the result is not checked.
     */
    private static void seekTo(long time) {
        if (dataInputStream == null) {
            return;
        }
        try {
            long length = dataInputStream.available() ;
            long totalSample = length / 2 ;

            double totalTime = getTotalTime() ;
            double percent = 0 ;
            if (totalTime > 0) {
                percent = (double) time / totalTime ;
            }
            // Example: 64000 bytes left gives 1000 ms, so time 500 gives percent 0.5 and skip
            // 32000 bytes.
            long skip = (long) ((double) length * percent);
            // Rounding down to an even count keeps reads aligned to whole 2-byte samples.
            if (skip % 2 == 1) {
                skip -=1 ;
            }
            dataInputStream.skip(skip);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: offset 200, currentTime 900, total 1000 gives 1000; with currentTime 300 it gives
     * 500.
     */
    public static long checkSeekTime(long currentTime) {
        if (dataInputStream == null) {
            return currentTime;
        }
        double totalTimeMs = (double) getTotalTime();
        if (getmSilenceDelayTime() + currentTime >= totalTimeMs) {
            return (long) totalTimeMs;
        } else {
            return getmSilenceDelayTime() + currentTime;
        }
    }
    /**
     * Each stream is set to null in finally, so a later call skips it even if close threw.
     */
    public static void close() {
        if (dataInputStream != null) {
            try {
                dataInputStream.close() ;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                dataInputStream = null ;
            }
        }
        if (dosProcess != null) {
            try {
                dosProcess.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                dosProcess = null;
            }
        }
        if (dosRecord != null) {
            try {
                dosRecord.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                dosRecord = null;
            }
        }
    }

    private static DataOutputStream dosRecord ;

    private static DataOutputStream dos;

    /**
     * All four path getters build the sound directory plus separator plus a fixed name plus
     * ".pcm".
     */
    public static String getRecordPcmFilePath() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(CachFileUtil.getSoundDirPath());
        stringBuilder.append(File.separator);
        stringBuilder.append(SOUND_RECORD_FILE_NAME).append(".pcm");
        return stringBuilder.toString();
    }

    public static String getProgressPcmFilePath() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(CachFileUtil.getSoundDirPath());
        stringBuilder.append(File.separator);
        stringBuilder.append(SOUND_PROGRESSED_FILE_NAME).append(".pcm");
        return stringBuilder.toString();
    }

    public static String getSilencerSoundPcmFilePath() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(CachFileUtil.getSoundDirPath());
        stringBuilder.append(File.separator);
        stringBuilder.append(SOUND_SIlENCER_FILE_NAME).append(".pcm");
        return stringBuilder.toString();
    }

    public static String getRecordSoundPcmFilePath() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(CachFileUtil.getSoundDirPath());
        stringBuilder.append(File.separator);
        stringBuilder.append(SOUND_FILE_NAME).append(".pcm");
        return stringBuilder.toString();
    }

    /**
     * Deletes any existing temp file before opening in append mode, so each recording starts from
     * an empty file.
     */
    public static void creatWriteFile(){

        filepath = getRecordSoundPcmFilePath();
        if (FileUtils.IsFileExist(filepath)) {
            FileUtils.DeleteFile(filepath);
        }
        try {
            fos = new FileOutputStream(new File(filepath),true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new thread is started only when none is alive; mWriteHandler is assigned on that thread,
     * so buffers sent before it exists are not written.
     */
    public static void startWriteFileThread() {
        if (mWriteThread == null || !mWriteThread.isAlive()) {
            mWriteThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread needs its own Looper before a Handler can be bound to it; the
                    // default Handler constructor binds to the current thread's Looper.
                    Looper.prepare();
                    mWriteHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (msg.what == 1) {
                                writeRecordFile((float[]) msg.obj);
                            } else if (msg.what == 2) {
                                // Message 2 ends the loop, so the thread finishes and a later
                                // startWriteFileThread call can create a new one.
                                Looper.myLooper().quit();
                                mWriteHandler = null;
                            }

                        }
                    };
                    Looper.loop();
                }
            });
            mWriteThread.start();
        }

    }

    /**
     * Runs on the writer thread; an empty or null buffer writes nothing.
     */
    private static synchronized void writeRecordFile(float[] fdataArr) {

        if (fos == null) {
            return;
        }

        synchronized (fos) {
            if (fos == null) {
                return;
            }
            if(fdataArr == null || fdataArr.length <= 0 ){
                return ;
            }
            short[] music = new short[fdataArr.length];

            for (int n = 0; n < fdataArr.length; n++) {
                // The cast expression is -32768, so each sample is scaled with its sign inverted:
                // 0.5 becomes -16384.
                music[n] = (short)(fdataArr[n] * (-((short) 1 << 15)));
            }
            try {
                fos.write(MP3EncodeUtils.getByteArr(music));
                // Flushing each buffer leaves the file up to date after every message.
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing happens under the same lock as writeRecordFile, so it cannot interleave with a
     * buffer being written; the quit message is sent only after a successful close.
     */
    public static void stopWriteFile(){
        if (fos == null) {
            return ;
        }
        synchronized (fos) {

            if (fos == null) {
                return ;
            }
            try {
                fos.close();
                if (mWriteHandler != null) {
                    mWriteHandler.sendMessage(mWriteHandler.obtainMessage(2));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the whole file into memory, then plays it as 16-bit mono at 32000 Hz; the call blocks
     * on the calling thread until write returns.
     */
    public static void playRecord() {
        AudioTrack  audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 2048, AudioTrack.MODE_STREAM);
        audioTrack.play();

        try {
            InputStream fin = new FileInputStream(filepath);
            BufferedInputStream bis = new BufferedInputStream(fin);
            DataInputStream dis = new DataInputStream(bis);
            // Each 16-bit sample takes 2 bytes in the file, so the sample count is bytes/2.
            int length = fin.available() / 2;
            short[] music = new short[length];
            for (int n = 0; n < length; n++) {
                byte a = dis.readByte();
                byte b = dis.readByte();
                // Bytes are decoded little-endian: the first byte is the low half and the second
                // the high half.
                music[n] = (short) ((a & 0xFF) | (b & 0xFF) << 8);
            }
            audioTrack.write(music, 0, music.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioTrack.release();
    }

    /**
     * 接收录音数据,并进行相关处理
     *
     * @param fdata_ 录音数据
     * @param delayTime_ 时间
     */
    public static void reciveRecordData(float[] fdata_, long delayTime_) {
        // The raw buffer goes to the writer thread by reference, so the caller must not reuse it
        // after this call.
        if (mWriteHandler != null) {
            mWriteHandler.sendMessage(mWriteHandler.obtainMessage(1, fdata_));
        }

        long a = System.currentTimeMillis();
        float offset = 0f;//补偿时间百分比,暂时为0
        // With offset 0 the product is 0 and delayTime equals delayTime_; a null fdata_ throws
        // here after any message has been sent.
        long delayTime = (long) (delayTime_ - (fdata_.length / (double) SAMPLE_RATE_IN_HZ * 1000d) * offset);
        int read = fdata_.length;
        if (read >= 0) {
            // Below a full packet the samples are only buffered; reaching exactly 2048 takes the
            // else branch and dispatches.
            if (length + read < dataPackageSize) {
                System.arraycopy(fdata_, 0, data, length, read);
                length += read;
            } else {
                System.arraycopy(fdata_, 0, data, length, dataPackageSize - length);
                // The packet start is moved back by the fraction already filled: with length 1500
                // and delay 1000, 1000 - (1500/2048)*64 = 953.125, truncated to 953.
                long startTimeP = (long) (delayTime - (length / (double) dataPackageSize) * timeStep);
                int offsetP = dataPackageSize - length;
                int readP = read - offsetP;
                dealPackageAudioData(startTimeP, data);

                int packetCountP = readP / dataPackageSize;//剩余数据中完整数据包的个数
                int remainingP = readP % dataPackageSize;//不足一个数据包的剩余数据长度

                //把剩余数据按数据包大小分割处理
                for (int i = 0; i < packetCountP; i++) {
                    // A fresh array is used for each dispatched packet because
                    // dealPackageAudioData may pass the array itself to AudioData; refilling the
                    // old array would alter queued data.
                    data = new float[dataPackageSize];
                    System.arraycopy(fdata_, i * dataPackageSize + offsetP, data, 0, dataPackageSize);
                    dealPackageAudioData(startTimeP + (i + 1) * timeStep, data);
                }
                // Example: length 1500, read 1000 gives offsetP 548, readP 452, no full packets,
                // and 452 samples carried into the new array.
                data = new float[dataPackageSize];
                if (remainingP != 0) {
                    System.arraycopy(fdata_, packetCountP * dataPackageSize + offsetP, data, 0, remainingP);
                }
                // The carried remainder starts the next packet, keeping length below
                // dataPackageSize.
                length = remainingP;
            }
        } else {
            Log.e("GetAudio", "read len = " + read);
        }

        long b = System.currentTimeMillis();
        Log.e("JuceJNIHelper","receive cost time:" + (b - a));
    }

    /**
     * Each 512-sample chunk is written to the record file, paired with silencer samples, run
     * through processAudio and written to the processed file, before the whole packet is queued
     * with its time.
     */
    private static void dealPackageAudioData(long time, float[] fdata) {
        short[] sData = new short[fdata.length];
        for (int i = 0; i < fdata.length; i++) {
            // Same sign-inverting scale as writeRecordFile.
            sData[i] = (short)(fdata[i] * (-((short) 1 << 15)));
        }
        float[] finalPackageData = new float[fdata.length];
        // Any tail shorter than 512 samples is not processed and stays 0 in finalPackageData; with
        // 2048 there is no tail.
        int packageCount = fdata.length / AcousticPackageSize;//需要给Native用于声学的数据包个数
        for (int i = 0; i < packageCount; i++) {
            short[] tmpData = new short[AcousticPackageSize];
            System.arraycopy(sData, i * AcousticPackageSize, tmpData, 0, AcousticPackageSize);
            if (dosRecord != null) {
                for (int j = 0; j < tmpData.length; j++) {
                    try {
                        // writeShort emits the high byte first, so swapping the bytes stores each
                        // sample little-endian on disk.
                        dosRecord.writeShort((tmpData[j] & 0xff) << 8 | tmpData[j] >> 8 & 0xff);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            short[] originalArr = new short[AcousticPackageSize];
            short[] resultArr;
            if (dataInputStream != null) {
                for (int j = 0; j < AcousticPackageSize; j++) {
                    try {
                        byte a = dataInputStream.readByte();
                        byte b = dataInputStream.readByte();
                        // A non-EOF read error leaves that sample 0 and reading goes on with the
                        // next one.
                        originalArr[j] = (short) ((a & 0xFF) | (b & 0xFF) << 8);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // At end of file the stream is closed and nulled, so the rest of this
                        // chunk stays 0 and later chunks take the branch without processAudio.
                        if (e instanceof EOFException) {
                            try {
                                dataInputStream.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } finally {
                                dataInputStream = null;
                            }
                            break;
                        }
                    }
                }
                // Runs even when EOF was hit in this chunk, using the partly filled silencer
                // samples.
                resultArr = processAudio(originalArr, tmpData);
            } else {
                // Without a silencer stream the chunk becomes all zeros, not the recorded samples.
                resultArr = originalArr ;
            }

            for (int j = 0; j < resultArr.length; j++) {
                // Dividing by Short.MIN_VALUE (-32768) reverses the inverted scaling: -16384
                // becomes 0.5; the result must hold at most 512 samples or indexes run into the
                // next chunk.
                finalPackageData[i * AcousticPackageSize + j] = resultArr[j] / (float) Short.MIN_VALUE;
                try {
                    if (dosProcess != null) {
                        dosProcess.writeShort((resultArr[j] & 0xff) << 8 | resultArr[j] >> 8 & 0xff);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        AudioData audioData = new AudioData();
        audioData.setTime(time);
        // The choice is read per packet, so setSilence takes effect on the next dispatched packet.
        if (Silence) {
            audioData.setData(finalPackageData);
        } else {
            audioData.setData(fdata);
        }
        adh.addData(audioData);
    }


    public static void setSilence(boolean silence) {
        Silence = silence;
    }

    public static boolean isSilence() {
        return Silence;
    }

    public interface SilenceDelayCallBack{
        void onReciveLatencyTime(long latencyTime);
    }

    public static void setSilenceDelayCallBack(SilenceDelayCallBack silenceDelayCallBack) {
        JuceJNIHelper.silenceDelayCallBack = silenceDelayCallBack;
    }

    //pcm播放相关
    public  static native void startPlayPCM();
    public static native void pcmSeekTo(long time);
    public static native void stopPlayPCM();
    public static native void setPlayPCMPath(String filePath);
    /**
     * reciveLatencyTime uses this value as a millisecond position when reseeking the silencer
     * file.
     */
    public static native long getPlayingTimeMS();

    //录音相关
    public static native void startRecord();
    public static native void stopRecord();

    //其他
    public static native void clearPCMPath();
    public static native void initParam(int SampleRate);
    public static native void converPcmToMp3(String pcmFileName, String mp3Filename);
    public static native void converMp3ToPcm(String mp3Filename, String pcmFileName, int bitrate, int time_ms);
    /**
     * Called once per 512-sample chunk, silencer samples first and recorded samples second; the
     * returned array replaces the chunk in the processed output.
     */
    public static native short[] processAudio(short[] originData, short[] recordData);
    public static native void compareFile(String inputFilename_1, String inputFilename_2, String outputFilename);
}
