/*
 * Turns each wheel index into a centered TextView that shows getItemText(index). A recycled
 * TextView is reused, and subclasses supply only the text.
 */
package me.evtatia.widget.wheel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are centered TextViews showing getItemText.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
    protected Context context;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A convertView that is not a TextView, null included, is dropped and a new TextView is
        // made from the stored context.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 10 dp of vertical padding converted to pixels: at density 2.0 pad is 20, and at 1.5 it
        // is 15; the cast truncates any fraction.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setGravity(Gravity.CENTER);
        // The one-argument setTextSize is in scaled pixels, so the size follows the user's font
        // scale.
        view.setTextSize(18);
        view.setText(getItemText(index));
        return view;
    }
}
