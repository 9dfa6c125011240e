/*
 * Encodes a PCM file to MP3 on a worker thread and reports start, progress, end and failure to one
 * shared EncodeCallBack. doStartEncode calls onEncodeStart, builds the output path in the sound
 * directory and starts Mp3EncodeThread in native mode. The thread posts what-coded messages to
 * mainHandler, which forwards them to the callback on the handler's thread. In VM mode the thread
 * instead reads the PCM in chunks, turns little-endian byte pairs into 16-bit samples with the
 * static helpers, encodes each chunk and reports progress. onEncodeStart reaches a callback only
 * if it is set before doStartEncode.
 */
package com.example.mp3encodedemo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import me.evtatia.iguitarenterprise.util.CachFileUtil;

public class MP3EncodeUtils {

    /**
     * Shared instance, created on the first call to getInstance.
     */
    private static MP3EncodeUtils instance;
    private Context context;
    /**
     * Read on the handler's thread when each message arrives, so replacing it during an encode
     * sends later events to the new callback.
     */
    private EncodeCallBack encodeCallBack;
    private Mp3EncodeThread mp3EncodeThread;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the singleton, so the
     * first getInstance() call must come from a looper thread; the end, progress and failure
     * callbacks run on that thread.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // END carries the output path as a String, PROGRESS a boxed Float fraction, and
            // EXCEPTION has no payload.
            switch (msg.what) {

                case Settings.MSG_ENCODEING_END:
                    if (encodeCallBack != null) {
                        encodeCallBack.onEncodeEnd((String) msg.obj);
                    }
                    break;

                case Settings.MSG_ENCODEING_PROGRESS:
                    if (encodeCallBack != null) {
                        encodeCallBack.onEncodeProgress((Float) msg.obj);
                    }
                    break;

                case Settings.MSG_ENCODEING_EXCEPTION:
                    if (encodeCallBack != null) {
                        encodeCallBack.onEncodeFailed();
                    }
                    break;
            }
        }

    };

    public static MP3EncodeUtils getInstance() {

        // The second check, under the class lock, stops a thread that was waiting on the lock from
        // creating another instance.
        if (instance == null) {
            synchronized (MP3EncodeUtils.class) {
                if (instance == null) {
                    instance = new MP3EncodeUtils();
                }
            }
        }

        return instance;
    }

    private MP3EncodeUtils() {

    }

    public MP3EncodeUtils setContext(Context context) {

        this.context = context;

        // Returns the singleton so this call can be chained after getInstance().
        return instance;
    }

    public void setEncodeCallBack(EncodeCallBack encodeCallBack) {
        this.encodeCallBack = encodeCallBack;
    }

    /**
     * onEncodeStart runs on the caller's thread before the worker starts; each call starts a new
     * thread and replaces the stored one without stopping an earlier run.
     */
    public void doStartEncode(String pcmfilePath, String fileName) {

        if (encodeCallBack != null) {
            encodeCallBack.onEncodeStart();
        }

        mp3EncodeThread = new Mp3EncodeThread(mainHandler, pcmfilePath, getFilePath(fileName), Mp3EncodeThread.NATIVE_MODE);
        mp3EncodeThread.start();
    }

    /**
     * Example: "take1" becomes the sound directory path, a separator, then "take1.mp3".
     */
    public String getFilePath(String _fileName) {

        String soundTmpDir = CachFileUtil.getSoundDirPath();

        String fileName = _fileName + ".mp3";
        String filePath = soundTmpDir + File.separator + fileName;
        return filePath;
    }

    /**
     * 将short类型的数据存储到byte数组中
     *
     * @param value  要存储的short类型数据
     * @param offset 起始位置
     * @param arr    存储的数组
     */
    public static void putShort(byte[] arr, short value, int offset) {

        // Little-endian: 0x1234 stores 0x34 at offset and 0x12 at offset + 1, so offset + 1 must
        // lie inside the array.
        arr[offset + 1] = (byte) (value >> 8);
        arr[offset + 0] = (byte) (value >> 0);
    }

    /**
     * 从byte数组中取到对应的short类型值
     *
     * @param offset 起始位置
     * @return 对应的short类型值
     */
    public static short getShort(byte[] arr, int offset) {

        // The low byte is masked so its sign is not extended, while the high byte supplies the
        // sign: {0x34, 0x12} gives 0x1234 and {0xFF, 0xFF} gives -1.
        return (short) ((arr[offset + 1] << 8) | (arr[offset + 0] & 0xff));
    }

    /**
     * 将字节数组转化为short数组，随后返回
     *
     * @param arr 要转化为short[]数组的byte[]数组
     * @return 取得的short类型的数组
     */
    public static short[] getShortArr(byte[] arr) {

        short[] shortArr;

        // Null or empty input returns null rather than an empty array, and the VM encode loop
        // checks for that null.
        if (arr == null || arr.length == 0) {
            shortArr = null;
        } else {

            if (arr.length % 2 != 0) {
                throw new RuntimeException("The array length must be an even number");
            }

            // Two bytes per sample: 6 bytes give 3 shorts, read at offsets 0, 2 and 4.
            shortArr = new short[arr.length / 2];

            for (int i = 0; i < shortArr.length; i++) {
                shortArr[i] = getShort(arr, 2 * i);
            }

        }

        return shortArr;
    }

    /**
     * 将short的数组转化为字节数组
     *
     * @param shorts 要转化为byte[]数组的short[]
     * @return short[]数组转化为byte[]的数组
     */
    public static byte[] getByteArr(short[] shorts) {

        byte[] byteArr;

        // As in getShortArr, null or empty input returns null.
        if (shorts == null || shorts.length == 0) {
            byteArr = null;
        } else {

            byteArr = new byte[shorts.length * 2];

            for (int i = 0; i < shorts.length; i++) {
                putShort(byteArr, shorts[i], 2 * i);
            }

        }

        return byteArr;
    }

    /**
     * Inner thread that owns its own JNIMp3Encode and reports only through the handler it is
     * given, never by calling the callback directly.
     */
    public class Mp3EncodeThread extends Thread {

        public static final int NATIVE_MODE = 0;
        public static final int VM_MODE = 1;

        private Handler handler;
        private String outputMp3FilePath;
        private String pcmFilePath;
        private int mode;    //使用NativeEncodethread模式 还是 VMEncodeThread模式去编码

        private JNIMp3Encode mp3Encode = new JNIMp3Encode();
        /**
         * Encoder settings passed to init: one channel, a 32000 Hz sample rate and a bit rate of
         * 128.
         */
        private int channel = 1;
        private int sampleRate = 32000;
        private int brate = 128;

        public Mp3EncodeThread(Handler handler, String pcmFilePath, String outputMp3FilePath, int mode) {
            this.handler = handler;
            this.pcmFilePath = pcmFilePath;
            this.outputMp3FilePath = outputMp3FilePath;
            this.mode = mode;
        }

        @Override
        public void run() {

            // init runs before either mode; destroy runs only after the end message has been sent.
            mp3Encode.init(channel, sampleRate, brate);

            try {

                // VM mode streams the data through Java so it can report progress, while native
                // mode hands both paths to convert and sends no progress.
                if (mode == VM_MODE) {

                    FileInputStream fis = new FileInputStream(pcmFilePath);
                    FileOutputStream fos = new FileOutputStream(outputMp3FilePath);

                    // Reads half of BUFFER_SIZE bytes at a time; this length must be even because
                    // getShortArr rejects odd lengths.
                    byte[] buffer = new byte[Settings.BUFFER_SIZE / 2];

                    long totalLength = new File(pcmFilePath).length();

                    int len;
                    long sumLength = 0;

                    long startTime = System.currentTimeMillis();
                    long endtime;

                    while ((len = fis.read(buffer)) != -1) {

                        short[] queueHeadBuffer = getShortArr(buffer);

                        if (queueHeadBuffer != null) {
                            // The sample count passed is the short array's length, half the
                            // buffer's byte count.
                            byte[] mp3Datas = mp3Encode.encode(queueHeadBuffer, queueHeadBuffer.length);
                            fos.write(mp3Datas);

                        }

                        sumLength += len;

                        endtime = System.currentTimeMillis();

                        // Progress goes out at most about once per second as bytes read over file
                        // size: 8000 of 32000 bytes gives 0.25.
                        if (endtime - startTime > 1000) {
                            startTime = endtime;
                            handler.obtainMessage(Settings.MSG_ENCODEING_PROGRESS, sumLength * 1.0f / totalLength).sendToTarget();
                        }
                    }

                    fos.close();
                    fis.close();

                } else {
                    mp3Encode.convert(pcmFilePath, outputMp3FilePath);
                }

                Message msg = handler.obtainMessage(Settings.MSG_ENCODEING_END);
                msg.obj = outputMp3FilePath;
                msg.sendToTarget();

                mp3Encode.destroy();

            } catch (Exception e) {
                // Any exception from either mode ends as a failure message with no detail
                // attached.
                handler.sendEmptyMessage(Settings.MSG_ENCODEING_EXCEPTION);
            }

        }

    }

    /**
     * The methods have empty bodies, so a caller overrides only the events it needs;
     * onEncodeProgress gets a fraction from 0 to 1, and only in VM mode.
     */
    public static class EncodeCallBack {

        public void onEncodeStart() {

        }

        public void onEncodeProgress(float persent) {

        }

        public void onEncodeEnd(String filePath) {

        }

        public void onEncodeFailed() {

        }

        public void onSDcardIsNotExist() {

        }
    }
}
