/*
 * Tests GuitarTunerUtils rules. checkToneData keeps the last four readings, silence included, and
 * averages the ones near their median. getTunerValueMode must map a frequency to its string and
 * judge it in tune or not, for both guitar types. The first test depends on its calls running in
 * order, since each reading stays in the window for later calls.
 */
package me.evtatia.app.audio;

import org.junit.Test;

import me.evtatia.app.audio.GuitarTunerUtils.GTS;
import me.evtatia.app.audio.GuitarTunerUtils.TunerValueMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TunerRulesTest {

    private static ToneData check(Float hz) {
        // Every reading gets a fixed amplitude of -20; a null hz passes a null ToneData, which
        // counts as silence in the window.
        return GuitarTunerUtils.checkToneData(hz == null ? null : new ToneData(hz, -20), GuitarTunerUtils.GUITAR_TYPE_NORMOR);
    }

    @Test
    public void pitchIsTheMeanOfTheLastFourReadingsNearTheirMedian() {
        // The results of these three calls are ignored; they only fill the window.
        check(110.2f);
        check(110.4f);
        // 150 Hz lies 39.6 Hz from the later median 110.4, so it is left out of the mean.
        check(150f);
        // Window 110.2, 110.4, 150, silence: median 110.4, the two readings within 1 Hz of it averaged.
        assertEquals(110.3f, check(null).getFre(), 0.001f);
        // Window 110.4, 150, silence, 1200 Hz (above every string): two readings left, none near their median.
        assertNull(check(1200f));
    }

    @Test
    public void eachStringIsFoundAtItsPitchAndInTuneWithin1Hz() {
        for (int type : new int[]{GuitarTunerUtils.GUITAR_TYPE_NORMOR, GuitarTunerUtils.GUITAR_TYPE_UKULELE}) {
            for (GTS gts : GuitarTunerUtils.getGTSList(type)) {
                // 0.9 Hz below channel stays inside the 1 Hz in-tune band and must still pick this
                // string.
                TunerValueMode inTune = GuitarTunerUtils.getTunerValueMode(null, type, gts.channel - 0.9f);
                assertEquals(gts, inTune.getGts());
                assertTrue(inTune.isRight());
                // 1.5 Hz above is outside the band; a sharp reading must give a positive show
                // value but a negative ratio, so the two carry opposite signs.
                TunerValueMode sharp = GuitarTunerUtils.getTunerValueMode(null, type, gts.channel + 1.5f);
                assertFalse(sharp.isRight());
                assertTrue(sharp.getShowValue() > 0 && sharp.getRatio() < 0);
            }
        }
    }
}
