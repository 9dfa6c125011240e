/*
 * A RelativeLayout that clips everything its children draw to a rounded rectangle. In dispatchDraw
 * the children are drawn into an offscreen layer. A mask bitmap is then built that is opaque only
 * in the four corners outside the rounded rectangle. That mask is drawn over the layer with
 * DST_OUT, so the corner pixels are erased before the layer is composited back. The corner radius
 * is read once, at construction, from a styled attribute.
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
import android.widget.RelativeLayout;

import me.evtatia.iguitarenterprise.R;

/**
 * 圆角的RelativeLayout
 */
public class RoundRelativeLayout extends RelativeLayout {

    /**
     * Corner radius in pixels, used as both the x and the y radius of the rounded rectangle in the
     * mask.
     */
    private float round_corner_radius;

    public RoundRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources.Theme th = getContext().getTheme();
        TypedArray ta = th.obtainStyledAttributes(attrs, R.styleable.RoundRelativeLayout, defStyle, 0);
        // Index 0 of the RoundRelativeLayout styleable is the radius. When the attribute is
        // absent, the corner_round_radius dimension resource is used, converted to whole pixels.
        round_corner_radius = ta.getDimensionPixelSize(0,
                getResources().getDimensionPixelOffset(com.elvitro.fruitbox.R.dimen.corner_round_radius));
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setColor(0xFFFF0000);
        // Children must land in an offscreen layer so that the later DST_OUT draw erases only their
        // pixels and not whatever lies behind the view.
        canvas.saveLayer(0, 0, width, height, p, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // A new mask is allocated on every draw, sized to the measured size. Bitmap.createBitmap
        // requires both width and height to be above zero.
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas maskCanvas = new Canvas(mask);
        maskCanvas.saveLayer(0, 0, width, height, p, Canvas.ALL_SAVE_FLAG);
        // Clears the mask to fully transparent, so only the shapes drawn next carry any alpha.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        RectF rect = new RectF(0, 0, width, height);
        // Fills the whole mask opaque. The red colour only matters for its full alpha, because
        // DST_OUT uses the source alpha alone.
        maskCanvas.drawRect(rect, p);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR cuts the rounded rectangle back out of the mask. This leaves opaque pixels only in
        // the four corner regions.
        maskCanvas.drawRoundRect(rect, round_corner_radius, round_corner_radius, p);
        maskCanvas.restore();

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // With DST_OUT, the opaque corners of the mask erase the children's pixels beneath them,
        // which rounds the corners once the layer is restored.
        canvas.drawBitmap(mask, 0, 0, p);
        // The mask is used only for this single draw, so it is recycled at once.
        mask.recycle();
        canvas.restore();
    }
}
