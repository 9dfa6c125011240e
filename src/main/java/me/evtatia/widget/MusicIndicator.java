package me.evtatia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 音乐播放指示器: vertical bars bouncing for as long as the view is visible (shown while music plays).
 */
public class MusicIndicator extends View {

    private static final int BARS = 4;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MusicIndicator(Context context) {
        this(context, null);
    }

    public MusicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each bar keeps a quarter of its slot as gap, half on each side. A 100px view gives 25px
        // slots and 18.75px bars.
        float slot = getWidth() / (float) BARS;
        float gap = slot / 4;
        int h = getHeight();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            // Each bar has its own speed and phase, and keeps at least 20% of the height.
            double wave = Math.abs(Math.sin(t / (180.0 + 40 * i) + i * 1.3));
            // top ranges from 0.8h for the shortest bar up to 0 for a full-height bar.
            float top = h - h * (float) (0.2 + 0.8 * wave);
            canvas.drawRect(i * slot + gap / 2, top, (i + 1) * slot - gap / 2, h, mPaint);
        }
        // The redraw loop halts while the view is not VISIBLE. Showing it again redraws it and so
        // resumes the loop.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
