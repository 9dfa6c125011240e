/*
 * Background thread with its own Looper that turns raw audio frames into tuner readings. A
 * TAB_TUNERING message carries a short[] frame, the guitar type in arg1 and the chosen string
 * index in arg2. Each frame is converted, smoothed and mapped to a TunerValueMode, which is posted
 * to mainHandler under tagGetResult. Any other what value ends the loop and so ends the thread.
 */
package me.evtatia.app.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.obvazo.utils.DebugUtils;

/**
 * 测音线程
 *
 * 调音表谱信息
 *
 */
public class TunerThread extends Thread {

    public static final int TAB_TUNERING = 1;
    public static final int TAB_ENDDING = 2;

    private final Handler mainHandler;
    private final int tagGetResult;

    public TunerThread(Handler mainHandler, int tagGetResult) {
        this.mainHandler = mainHandler;
        this.tagGetResult = tagGetResult;
    }

    private volatile Handler mHandler;

    public Handler getHandler() {
        // Waits for run to make the handler, so a call right after start() gets it.
        while (mHandler == null) {
            Thread.yield();
        }
        return mHandler;
    }

    @Override
    public void run() {
        super.run();
        // A Looper must exist before the Handler is made; getHandler waits until run has reached
        // this point.
        Looper.prepare();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Frames are processed one at a time on this thread, so checkToneData's window
                // sees them in arrival order.
                if (msg.what == TAB_TUNERING) {
                    short[] data = (short[]) msg.obj;
                    ToneData _toneData = GuitarTunerUtils.turnToToneData(data);

                    if (_toneData != null && _toneData.getFloat() > 0) {
                        DebugUtils.d("---->" + _toneData.toString());
                    }

                    ToneData toneData = GuitarTunerUtils.checkToneData(_toneData, msg.arg1);

                    // An arg2 outside the list gives a null string, and getTunerValueMode then
                    // picks one by frequency.
                    GuitarTunerUtils.GTS currentGTS = GuitarTunerUtils.getGTS(msg.arg1, msg.arg2);
                    GuitarTunerUtils.TunerValueMode tunerValueMode = GuitarTunerUtils.getTunerValueMode(
                            currentGTS, msg.arg1, toneData
                    );


                    if (tunerValueMode != null) {
                        DebugUtils.d(tunerValueMode.toString());
                    }

                    // Sent even when the mode is null, for example while the smoothing window is
                    // still filling.
                    mainHandler.obtainMessage(tagGetResult, tunerValueMode).sendToTarget();
                } else {
                    mHandler.getLooper().quit();
                }
            }
        };
        Looper.loop();
    }
}
