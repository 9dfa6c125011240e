/*
 * A RelativeLayout that always measures itself as a square. It takes the size the parent offers
 * for each axis, picks either the width or the height as the side according to an attribute, and
 * passes one exact spec for both axes to the normal RelativeLayout measure.
 */
package me.evtatia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import me.evtatia.iguitarenterprise.R;

public class SquareLayout extends RelativeLayout {
    /**
     * True takes the side from the width, false from the height.
     */
    private boolean square_width_height;                        // 正方形的高宽 为高或者宽
    private boolean square_self;                                // 正方形或者还是子元素为正方形

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources.Theme th = getContext().getTheme();
        TypedArray ta = th.obtainStyledAttributes(attrs, R.styleable.SquareLayout, defStyleAttr, 0);
        // Index 1 (side from width) defaults to true; index 0 defaults to false.
        square_width_height = ta.getBoolean(1, true);
        square_self = ta.getBoolean(0, false);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, getDefaultSize returns the spec size for AT_MOST and EXACTLY but 0
        // for UNSPECIFIED. For example, with width AT_MOST 300 and height UNSPECIFIED, the widths
        // give 300 and the heights give 0, so the height setting yields a 0x0 square.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0,
                heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        int childHeightSize = getMeasuredHeight();
        // 高度和宽度一样
        int measureSize = 0;
        int widthSize = getMeasuredWidth();
        int heightSize = getMeasuredHeight();
        if (square_self) {
            if (square_width_height) {
                measureSize = widthSize;
            } else {
                measureSize = heightSize;
            }
        } else {// 非正方形
            if (square_width_height) {
                measureSize = childWidthSize;
            } else {
                measureSize = childHeightSize;
            }
        }

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(measureSize, MeasureSpec.EXACTLY);
        // The same exact spec is used for both axes, so the children are laid out inside a square.
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
