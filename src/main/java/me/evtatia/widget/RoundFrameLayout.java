/*
 * Frame layout that clips its children to a rounded rectangle. onLayout renders a full-size mask
 * bitmap in which the corners are opaque and the rounded-rect interior is clear. dispatchDraw
 * draws the children into an offscreen layer, then erases that layer wherever the mask is opaque.
 * The mask is rebuilt only when layout reports a change at a positive size, and dispatchDraw
 * relies on it having been built by then.
 */
package me.evtatia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import me.evtatia.iguitarenterprise.R;

/**
 * 四个角是圆角的FrameLayout
 */
public class RoundFrameLayout extends FrameLayout {
    private Bitmap mBitmap;
    /**
     * Corner radius in pixels, read from the styleable's first attribute, or from the
     * corner_round_radius dimension when that attribute is not set.
     */
    private float round_corner_radius;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources.Theme theme = getContext().getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout, defStyle, 0);
        round_corner_radius = a.getDimensionPixelSize(0, getResources().getDimensionPixelOffset(com.elvitro.fruitbox.R.dimen.corner_round_radius));
        // Clears the no-draw flag that view groups set by default, so the view takes the full draw
        // path.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Rebuilt only on a changed layout with positive size; the old bitmap is recycled first to
        // free its pixels.
        if (width > 0 && height > 0 && changed) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeJoin(Paint.Join.ROUND);
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            canvas.saveLayer(0, 0, width, height, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // Starts from a fully transparent bitmap.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            RectF rectF = new RectF(0, 0, width, height);
            // Fills the whole bitmap opaque. The CLEAR round rect below then punches out the
            // interior, leaving only the four corner pieces opaque. For example, at 200x100 with
            // radius 16, only the small areas outside each 16px corner arc stay opaque.
            canvas.drawRect(rectF, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRoundRect(rectF, round_corner_radius, round_corner_radius, paint);
            canvas.restore();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // At zero size this branch is skipped, so neither the layer nor the children are drawn.
        if (width > 0 && height > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // Children are drawn into an offscreen layer so the DST_OUT below erases just their
            // corners, not what lies behind the view.
            canvas.saveLayer(0, 0, width, height, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.dispatchDraw(canvas);
            // DST_OUT wipes the layer wherever the mask is opaque, i.e. the corners, giving rounded
            // children.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(mBitmap, 0, 0, paint);
            canvas.restore();
        }
    }
}
