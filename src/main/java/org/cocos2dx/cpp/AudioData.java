package org.cocos2dx.cpp;

import java.io.Serializable;

/**
 * One package of recorded samples (floats, -1..1) and the time in ms it starts at.
 */
public class AudioData implements Serializable {

    private float[] data;
    private long time;

    public float[] getData() {
        return data;
    }

    /**
     * Stores the caller's array itself, so later changes to it show here.
     */
    public void setData(float[] data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
