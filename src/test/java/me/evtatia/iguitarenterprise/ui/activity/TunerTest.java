/*
 * Feeds a pure sine tone into Robolectric's AudioRecord and checks how TunerActivity's board and
 * guitar views react. The static volatile tone is read on the recording thread through the source
 * installed before each test and is changed by the test thread only before a screen is built. The
 * After hook stops recording before it removes the source. The views' private state (sound pools,
 * the selected string, button areas) is reached through the reflective field and call helpers, and
 * tap uses those areas to press a string.
 */
package me.evtatia.iguitarenterprise.ui.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.media.SoundPool;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;

import me.evtatia.app.audio.GuitarTunerUtils;
import me.evtatia.iguitarenterprise.AppTest;
import me.evtatia.iguitarenterprise.R;
import me.evtatia.widget.tuner.TunerBoardView;
import me.evtatia.widget.tuner.TunerGuitarView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TunerTest extends AppTest {
    /** The pitch the microphone hears, in Hz. */
    private static volatile double tone;

    @Before
    public void microphoneHearsTone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // n keeps counting samples across reads, so the sine wave continues smoothly from one
            // buffer into the next instead of restarting at phase zero.
            long n;

            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // Samples are generated for a 32000 Hz rate with amplitude 12000, within the
                    // short range. At 110.3 Hz, one cycle takes about 290 samples.
                    buf[offset + i] = (short) (12000 * Math.sin(2 * Math.PI * tone * n / 32000));
                }
                try {
                    // The sleep paces reads at real time: a 3200-sample read takes 100 ms, as a
                    // microphone would.
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException e) {
                    // When the reading thread is interrupted, the read returns 0 samples instead
                    // of waiting out the sleep.
                    return 0;
                }
                return size;
            }
        });
    }

    @After
    public void microphoneOff() {
        // Recording stops first, so the recorder thread is no longer reading from the source when
        // the source is cleared.
        GuitarTunerUtils.stopRecord();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void tunesGuitarAutoAndManualThenUkulele() throws Exception {
        ClassroomActivity main = logIn("13900000003", "play1234");
        main.findViewById(R.id.btnTuner).performClick();
        Intent intent = nextStarted(main);
        // The tuner button on the main screen passes guitar_type 1. The ukulele screen below is
        // started with 2.
        assertEquals(1, intent.getIntExtra("guitar_type", 0));
        // The tone is set before setup because setup is where recording begins. 110.3 Hz must pick
        // string index 4 and stay close enough to sound the ok chime.
        tone = 110.3;
        ActivityController<TunerActivity> screen = Robolectric.buildActivity(TunerActivity.class, intent).setup();
        TunerActivity tuner = screen.get();
        TunerBoardView board = tuner.findViewById(R.id.tunerBoardView);
        TunerGuitarView guitar = tuner.findViewById(R.id.tunerGuitarView);
        // The board's private SoundPool is read so its shadow can report which raw resources were
        // played.
        SoundPool boardSounds = (SoundPool) field(board, "mSoundPool");

        // Auto string: the A string (index 4) is found and, within 1 Hz, sounds the "in tune" chime.
        waitFor(() -> shadowOf(boardSounds).wasResourcePlayed(R.raw.ok));
        assertEquals(4, selected(guitar));

        // Manual string: tapping D plays its reference tone; an A heard against D is far flat.
        tap(guitar, 3);
        assertTrue(shadowOf((SoundPool) field(field(guitar, "mGuitar"), "mSoundPool"))
                .wasResourcePlayed(R.raw.guitar_normal_string_d));
        // The float comparison is exact. The board must end up at offset ratio 0.8f while D is
        // selected and the A tone keeps playing.
        waitFor(() -> board.getPointOffsetRatio() == 0.8f);
        assertEquals(3, selected(guitar));
        // The guitar screen is torn down before the ukulele screen is built from a new intent.
        screen.pause().stop().destroy();

        TunerActivity.startAction(main, 2);
        // This tone must select ukulele string index 1 and sound the same ok chime.
        tone = 392.5;
        screen = Robolectric.buildActivity(TunerActivity.class, nextStarted(main)).setup();
        TunerActivity uke = screen.get();
        TunerBoardView ukeBoard = uke.findViewById(R.id.tunerBoardView);
        waitFor(() -> shadowOf((SoundPool) field(ukeBoard, "mSoundPool")).wasResourcePlayed(R.raw.ok));
        assertEquals(1, selected(uke.findViewById(R.id.tunerGuitarView)));
        screen.pause().stop().destroy();
    }

    private static int selected(TunerGuitarView view) {
        // call looks the method up with getMethod, so getSelected must be public; the result is
        // unboxed as an Integer.
        return (Integer) call(field(view, "mGuitar"), "getSelected");
    }

    /** Taps the string button at index on the guitar view. */
    private static void tap(TunerGuitarView view, int index) {
        Object[] buttons = (Object[]) field(field(view, "mGuitar"), "guitarStringBtns");
        // rectTouchEffect is the button's touch area, and its center is where both events land.
        RectF area = (RectF) field(buttons[index], "rectTouchEffect");
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up at the same point with zero times make a tap, not a long press or a
            // drag.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, area.centerX(), area.centerY(), 0));
        }
    }

    private static Object field(Object o, String name) {
        // getDeclaredField only sees fields declared on that exact class, so the loop walks up the
        // superclasses until the name is found or Object is passed.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                // An access failure after setAccessible fails the test instead of being skipped.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static Object call(Object o, String name) {
        try {
            // Only public no-argument methods, including inherited ones, can be called this way.
            // Any reflective failure becomes a test failure.
            return o.getClass().getMethod(name).invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
