/*
 * Draws a rounded track across the whole view, then draws the fill over the same rectangle with
 * its right edge moved to the clamped percent.
 */
package me.evtatia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 百分比进度条: a rounded track filled from the left by percent (0..1).
 */
public class PercentView extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mPercent;

    public PercentView(Context context) {
        this(context, null);
    }

    public PercentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(0xFFE5E5E5);
        mFillPaint.setColor(0xFFFF8A00);
    }

    public void setPercent(float percent) {
        // The value is kept as given, and clamping happens only when drawing.
        mPercent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height gives fully round ends.
        float r = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, r, r, mTrackPaint);
        // For example, width 300 at 0.4 gives a right edge of 120; 1.5 clamps to 300, and -0.2
        // clamps to 0, a zero-width fill.
        mRect.right = getWidth() * Math.max(0, Math.min(1, mPercent));
        canvas.drawRoundRect(mRect, r, r, mFillPaint);
    }
}
