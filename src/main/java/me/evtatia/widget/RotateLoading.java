/*
 * Spins two 120-degree arcs half a turn apart, moving 10 degrees per frame while mLoading is true.
 * After stop(), the next draw paints nothing and requests no further frames.
 */
package me.evtatia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 旋转加载: two arcs spinning from the moment the view is shown until stop() is called.
 */
public class RotateLoading extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mLoading = true;
    private int mAngle;

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4dp, converted to pixels through the screen density.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void stop() {
        mLoading = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mLoading) {
            return;
        }
        // The inset is a full stroke width because a stroke is centred on the arc's path and would
        // otherwise be cut off at the view's edges.
        float inset = mPaint.getStrokeWidth();
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mRect, mAngle, 120, false, mPaint);
        canvas.drawArc(mRect, mAngle + 180, 120, false, mPaint);
        // Wraps at 360, so 350 becomes 0.
        mAngle = (mAngle + 10) % 360;
        // Each frame asks for the next one, so the animation runs only through this loop.
        postInvalidateOnAnimation();
    }
}
