/*
 * A TextView that paints an optional rounded fill and an optional rounded outline behind its text.
 * init reads every setting from styled attributes once. onDraw paints the background first and
 * then lets TextView draw the text on top. The setters only store new values and do not call
 * invalidate, so a change shows up only after the next redraw.
 */
package me.evtatia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.util.UIHelper;

/**
 * 圆角的文字view
 */
public class RoundTextView extends TextView {


    /**
     * When false, drawRoundBackground forces roundStrokeWidth to 0 and skips the outline.
     */
    private boolean isRoundStroke;
    private int roundStrokeColor;
    /**
     * Stroke width in pixels. drawRoundBackground overwrites it: 0 when the stroke is off, and 2
     * when the stroke is on but the width is not positive.
     */
    private float roundStrokeWidth;

    private boolean isRoundFill;
    private int roundFillColor;
    /**
     * Fill colour used in place of roundFillColor while the view is disabled.
     */
    private int roundFillUnenableColor;
    /**
     * Corner radius in pixels for the fill; the outline uses this radius plus half the stroke
     * width.
     */
    private float roundCornor;


    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle, 0);
        setGravity(Gravity.CENTER);

    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr, defStyleRes);
        setGravity(Gravity.CENTER);
    }

    private void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        final Resources.Theme th = getContext().getTheme();
        TypedArray ta = th.obtainStyledAttributes(attrs, R.styleable.RoundTextView, defStyle, defStyleRes);
        // Styleable indexes are 0 for the radius, 1 for the stroke flag, 2 for the stroke colour,
        // 3 for the stroke width, 4 for the fill flag, 5 for the fill colour and 6 for the
        // disabled fill colour. The stroke is on by default, with a width of 1dp converted through
        // UIHelper.
        isRoundStroke = ta.getBoolean(1, true);
        // The field is still 0 at this point, so a missing attribute leaves the colour at 0, which
        // drawRoundBackground reads as "use the current text colour".
        roundStrokeColor = ta.getColor(2, roundStrokeColor);
        roundStrokeWidth = ta.getDimension(3, UIHelper.dip2px(1));

        isRoundFill = ta.getBoolean(4, false);
        roundFillColor = ta.getColor(5, roundFillColor);

        // The fallback of 8 is in raw pixels, not dp.
        roundCornor = ta.getDimension(0, 8);

        roundFillUnenableColor = ta.getColor(6, roundFillUnenableColor);
    }

    public void setIsRoundStroke(boolean isRoundStroke) {
        this.isRoundStroke = isRoundStroke;
    }

    public void setRoundStrokeColor(int roundStrokeColor) {
        this.roundStrokeColor = roundStrokeColor;
    }

    public void setRoundStrokeWidth(float roundStrokeWidth) {
        this.roundStrokeWidth = roundStrokeWidth;
    }

    public void setIsRoundFill(boolean isRoundFill) {
        this.isRoundFill = isRoundFill;
    }

    public void setRoundFillColor(int roundFillColor) {
        this.roundFillColor = roundFillColor;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The background goes first so that super.onDraw paints the text over it.
        drawRoundBackground(canvas);
        super.onDraw(canvas);
    }

    private void drawRoundBackground(Canvas canvas) {
        // With null or empty text, neither the fill nor the outline is drawn.
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        canvas.saveLayer(0, 0, width, height, paint, Canvas.ALL_SAVE_FLAG);
        // These branches write the field itself. For example, with the stroke off the width
        // becomes 0, and after setIsRoundStroke(true) the next draw finds 0 <= 0 and uses 2, not
        // the width set earlier.
        if (!isRoundStroke) {
            roundStrokeWidth = 0;
        } else if (roundStrokeWidth <= 0) {
            roundStrokeWidth = 2;
        }
        paint.setStrokeWidth(roundStrokeWidth);
        // Each edge is inset by half of (width + 1) so that the stroke, which is centred on the
        // path, stays inside the view. For example, a 2px stroke on a 100x40 view gives an inset
        // of 1.5 and the rectangle (1.5, 1.5, 98.5, 38.5).
        RectF rect = new RectF(0 + (roundStrokeWidth + 1) / 2, 0 + (roundStrokeWidth + 1) / 2, width - (roundStrokeWidth + 1) / 2, height - (roundStrokeWidth + 1) / 2);
        if (isRoundFill) {
            paint.setColor(isEnabled() ? roundFillColor : roundFillUnenableColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, roundCornor, roundCornor, paint);
        }
        if (isRoundStroke) {
            // A stroke colour of 0 means unset and falls back to the text colour, so an explicitly
            // fully transparent colour (also 0) falls back as well.
            paint.setColor(roundStrokeColor == 0 ? getCurrentTextColor() : roundStrokeColor);
            paint.setStyle(Paint.Style.STROKE);
            // The outline radius grows by half the stroke width; for example, a radius of 8 with a
            // 2px stroke draws at 9.
            canvas.drawRoundRect(rect, roundCornor + roundStrokeWidth / 2, roundCornor + roundStrokeWidth / 2, paint);
        }
        canvas.restore();
    }

}
