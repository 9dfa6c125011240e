package me.evtatia.widget.tuner;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

public class MeasureUtils {


    /**
     * Returns {width, height} of the text's bounds, taken from the horizontal and vertical extents;
     * empty or null text yields {0, 0}.
     */
    public static float[] getTextWidthAndHeight(Paint paint, String text) {
        float[] result = new float[2];
        if (TextUtils.isEmpty(text))
            return result;
        Rect mRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), mRect);
        // Width uses left-right, height uses top-bottom.
        result[0] = Math.abs(mRect.right - mRect.left);
        result[1] = Math.abs(mRect.top - mRect.bottom);
        return result;
    }

}
