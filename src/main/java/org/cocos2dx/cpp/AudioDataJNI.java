package org.cocos2dx.cpp;

/**
 * The five packages around a time that native code asks for: two before, the one at the time, two after.
 */
public class AudioDataJNI {

    public long time;
    /**
     * Ordered earliest to latest: before2, before1, now, delay1, delay2.
     */
    public float[] before2;
    public float[] before1;
    public float[] now;
    public float[] delay1;
    public float[] delay2;
}
