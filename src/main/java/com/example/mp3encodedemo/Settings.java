/*
 * Shared constants: message codes used as Message.what values, with recording codes 1 to 9 and 777
 * and encoding codes 21 to 23, plus 16 kHz mono 16-bit PCM recording settings.
 */
package com.example.mp3encodedemo;

import android.media.AudioFormat;
import android.media.AudioRecord;

public class Settings {


    public static final int MSG_RECORDING_START = 0x01;
    public static final int MSG_RECORDING_PAUSE = 0x02;
    public static final int MSG_RECORDING_CONTINUE = 0x03;
    public static final int MSG_RECORDING = 0x04;
    public static final int MSG_RECORDING_STATE_ERROR = 0x05;
    public static final int MSG_RECORDING_EXCEPTION = 0x06;
    public static final int MSG_RECORDING_END = 0x07;
    public static final int MSG_RECORDING_RELEASE = 0x08;
    public static final int MSG_OPEN_RECORD = 0x09;
    public static final int MSG_UPDATE_VOLUME = 777;

    //编码
    public static final int MSG_ENCODEING_END = 21;
    public static final int MSG_ENCODEING_EXCEPTION = 22;
    public static final int MSG_ENCODEING_PROGRESS = 23;

    //录音所需参数
    public static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    public static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    public static final int FREQUENCY = 16000;

    /**
     * Computed once when the class loads from the three settings above; MP3EncodeUtils reads half
     * of this byte count per chunk.
     */
    public static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);
}
