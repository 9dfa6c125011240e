/*
 * Pairs a detected pitch with its strength. Both fields are set only by the constructor, and the
 * no-argument constructor leaves both at 0. getFloat returns the pitch, and the tuner code reads
 * the pitch through it.
 */
package me.evtatia.app.audio;

/**
 * 单音识别返回值
 */
public final class ToneData {

    /**
     * 音高
     */
    private float fre;
    /**
     * 音强
     */
    private float freAmp;

    public ToneData() {
    }

    public ToneData(float fre, float freAmp) {
        this.fre = fre;
        this.freAmp = freAmp;
    }

    public float getFre() {
        return fre;
    }

    public float getFreAmp() {
        return freAmp;
    }


    /**
     * 目前只用于测音模式获取  音准，所以 使用 getFloat替代  getFre .
     */
    public float getFloat() {
        return getFre();
    }

    @Override
    public String toString() {
        return "ToneData{" +
                "fre=" + fre +
                ", freAmp=" + freAmp +
                '}';
    }
}
