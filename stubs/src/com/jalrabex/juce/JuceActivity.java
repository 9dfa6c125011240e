// Stand-in for the JUCE/Cocos2d-x game activity (com.jalrabex.juce.JuceActivity): a full-screen FrameLayout holding
// the game's surface, and a GL thread on which the game engine (the JNI stand-in in stubs/native, libmidi) starts
// and gets one frame each 16 ms while the activity is resumed. A tap on the surface is the player's touch on the
// scene: it starts a paused song, strums while it plays, and pops a balloon in the balloon game. A bar of buttons
// stands for the scene's own controls (pause, restart, speed, metronome, score/practice mode, tuner).
package com.jalrabex.juce;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.cocos2dx.lib.Cocos2dxHelper;

public class JuceActivity extends Activity {

    private static final long FRAME_MS = 16;
    private static final String[] CONTROLS = {"Pause", "Restart", "Speed", "Metronome", "Mode", "Tuner"};

    protected FrameLayout mFrameLayout;
    private View mGLSurfaceView;
    private HandlerThread glThread;
    private Handler glHandler;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            nativeRender(SystemClock.uptimeMillis());
            glHandler.postDelayed(this, FRAME_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = new View(this);
        mGLSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final long now = SystemClock.uptimeMillis();
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeTouch(now);
                    }
                });
            }
        });
        mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(this);
        for (int i = 0; i < CONTROLS.length; i++) {
            final int control = i;
            Button button = new Button(this);
            button.setText(CONTROLS[i]);
            button.setOnClickListener(v -> runOnGLThread(() -> nativeControl(control)));
            bar.addView(button);
        }
        mFrameLayout.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(mFrameLayout);
        glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The engine starts once the surface is up, after the subclass's onCreate has set its callbacks (once a process).
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeInit();
            }
        });
        glHandler.post(frame);
    }

    @Override
    protected void onPause() {
        glHandler.removeCallbacks(frame);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPause();
            }
        });
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        glThread.quitSafely();
        super.onDestroy();
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    public View getGLSurfaceView() {
        return mGLSurfaceView;
    }

    private static native void nativeInit();

    private static native void nativeRender(long uptimeMillis);

    private static native void nativeTouch(long uptimeMillis);

    private static native void nativeControl(int control);

    private static native void nativeOnPause();
}
