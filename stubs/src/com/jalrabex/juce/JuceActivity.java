// Stand-in for the JUCE/Cocos2d-x game activity (com.jalrabex.juce.JuceActivity): a full-screen FrameLayout holding
// the game's surface, and a GL thread on which the game engine (the JNI stand-in in stubs/native, libmidi) starts
// and gets one frame each 16 ms while the activity is resumed. A tap on the surface is the player's touch on the
// scene: it starts a paused song, strums while it plays, and pops a balloon in the balloon game.
package com.jalrabex.juce;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxHelper;

public class JuceActivity extends Activity {

    private static final long FRAME_MS = 16;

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
        setContentView(mFrameLayout);
        glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeInit();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    private static native void nativeOnPause();
}
