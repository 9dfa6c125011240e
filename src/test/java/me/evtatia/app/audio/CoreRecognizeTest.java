/*
 * Feeds synthetic 16-bit PCM through CoreRecognize: a 110 Hz sine must come back near 110 Hz and
 * louder than the -66 dB filter, while silence and a very quiet sine must give null. Each buffer
 * holds UNIT_SIZE samples at SAMPLE_RATE_IN_HZ and is converted to floats before tune.
 */
package me.evtatia.app.audio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CoreRecognizeTest {

    private static short[] sine(double hz, double amplitude) {
        short[] pcm = new short[GuitarTunerUtils.UNIT_SIZE];
        for (int i = 0; i < pcm.length; i++) {
            // Sample i is amplitude × 32767 × sin(2π·hz·i/rate); at amplitude 0.5 the peak is
            // 16383.5, truncated to 16383.
            pcm[i] = (short) (amplitude * 32767 * Math.sin(2 * Math.PI * hz * i / GuitarTunerUtils.SAMPLE_RATE_IN_HZ));
        }
        return pcm;
    }

    private static ToneData tune(short[] pcm) {
        // The filter is static, so it is set before every tune and the result does not depend on
        // test order.
        CoreRecognize.setFilterDB(-66);
        float[] data = CoreRecognize.covertInt16ToFloat(pcm);
        return CoreRecognize.tune(data, data.length, GuitarTunerUtils.SAMPLE_RATE_IN_HZ);
    }

    @Test
    public void findsTheAStringIn110HzSine() {
        ToneData tone = tune(sine(110, 0.5));
        assertNotNull(tone);
        assertEquals(110f, tone.getFre(), 0.5f);
        // A 0.5 full-scale sine is about -9 dB.
        assertTrue(tone.getFreAmp() > -66);
    }

    @Test
    public void refusesSilenceAndSoundBelowTheFilter() {
        assertNull(tune(new short[GuitarTunerUtils.UNIT_SIZE]));
        // 0.0002 is 2500 times quieter than the 0.5 sine, about 68 dB, so from about -9 dB it
        // lands near -77 dB, under the -66 dB filter; its peak is only 6 in 16-bit.
        assertNull(tune(sine(110, 0.0002)));
    }
}
