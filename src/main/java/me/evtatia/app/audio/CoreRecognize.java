package me.evtatia.app.audio;

/**
 * Single-tone pitch detection for the tuner (YIN: cumulative mean normalised difference).
 */
public class CoreRecognize {

    /**
     * YIN dip threshold: the first lag whose normalised difference falls below it is the period.
     */
    private static final float THRESHOLD = 0.15f;

    /**
     * Blocks quieter than this level (dB relative to full scale) are taken as silence.
     */
    private static float filterDB = -66f;

    /**
     * Static, so the new level applies to every later tune call from any caller.
     */
    public static void setFilterDB(float db) {
        filterDB = db;
    }

    /**
     * 16-bit PCM to floats in [-1, 1).
     */
    public static float[] covertInt16ToFloat(short[] data) {
        float[] result = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = data[i] / 32768f;
        }
        return result;
    }

    /**
     * Pitch (Hz) and level (dBFS) of the first length samples, or null for a block below the
     * filter level or without a clear period.
     */
    public static ToneData tune(float[] data, int length, float sampleRate) {
        double sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] * data[i];
        }
        double rms = Math.sqrt(sum / Math.max(length, 1));
        // A silent block gives negative infinity, which is below any finite filter level.
        float db = rms > 0 ? (float) (20 * Math.log10(rms)) : Float.NEGATIVE_INFINITY;
        if (db < filterDB) {
            return null;
        }

        // Lag and offset both stay below length / 2, so data[i + lag] never reads past the first
        // length samples.
        int maxLag = length / 2;
        float[] d = new float[maxLag];
        d[0] = 1;
        float runningSum = 0;
        int tau = -1;
        for (int lag = 1; lag < maxLag; lag++) {
            float diff = 0;
            for (int i = 0; i < maxLag; i++) {
                float delta = data[i] - data[i + lag];
                diff += delta * delta;
            }
            runningSum += diff;
            // Each difference divided by the mean difference so far; values near 0 mark a likely
            // period.
            d[lag] = runningSum == 0 ? 1 : diff * lag / runningSum;
        }
        // Starts at 2 so that tau - 1 is still a valid index for the interpolation.
        for (int lag = 2; lag < maxLag; lag++) {
            if (d[lag] < THRESHOLD) {
                // Walk down to the bottom of the dip.
                while (lag + 1 < maxLag && d[lag + 1] < d[lag]) {
                    lag++;
                }
                tau = lag;
                break;
            }
        }
        if (tau < 0) {
            return null;
        }

        // Parabolic interpolation around the dip for a sub-sample period.
        float period = tau;
        if (tau + 1 < maxLag) {
            float s0 = d[tau - 1], s1 = d[tau], s2 = d[tau + 1];
            float denom = s0 - 2 * s1 + s2;
            if (denom != 0) {
                // Example: s0 0.2, s1 0.1 and s2 0.4 give denom 0.4 and a period of tau - 0.25.
                period = tau + (s0 - s2) / (2 * denom);
            }
        }
        // A period of 100.23 samples at 44100 Hz gives about 440 Hz.
        return new ToneData(sampleRate / period, db);
    }
}
