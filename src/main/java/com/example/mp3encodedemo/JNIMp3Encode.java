package com.example.mp3encodedemo;

import java.io.IOException;

/**
 * MP3 encoder in native code (lameMp3Lib): init sets mono/stereo, sample rate and bit rate (kbps), encode turns
 * 16-bit samples into MP3 bytes, convert encodes a whole 16-bit little-endian PCM file into an MP3 file.
 */
public class JNIMp3Encode {

    static {
        // Loads the native library when the class is first used; if it is missing, this throws
        // UnsatisfiedLinkError.
        System.loadLibrary("lameMp3Lib");
    }

    public native void init(int channel, int sampleRate, int brate);

    public native byte[] encode(short[] buffer, int len);

    public native void convert(String pcmFilePath, String mp3FilePath) throws IOException;

    public native void destroy();
}
