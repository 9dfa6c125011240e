/*
 * The overloads lead into three methods: the Context forms of show and showTip, and
 * showCustom(Context, String, int). Overloads without a context use the application instance, and
 * overloads taking a text id resolve the string first. Every call builds a new short toast.
 */
package me.evtatia.iguitarenterprise.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import me.evtatia.iguitarenterprise.EvtaTiaEnterpriseApplication;
import me.evtatia.iguitarenterprise.R;

/**
 * show: a plain short toast; showTip: the same, centred; showCustom: a centred toast with an icon
 * above the text (R.mipmap.icon_message unless an icon is given), on the application context.
 */
public class ToastUtils {

    /**
     * Uses the application context, so code with no activity at hand can show a toast.
     */
    public static void show(String text) {
        show(EvtaTiaEnterpriseApplication.getInstance(), text);
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showTip(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Centres the toast on screen with no x or y offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCustom(String text) {
        showCustom(text, R.mipmap.icon_message);
    }

    public static void showCustom(int textId) {
        showCustom(textId, R.mipmap.icon_message);
    }

    public static void showCustom(int textId, int iconResId) {
        showCustom(EvtaTiaEnterpriseApplication.getInstance().getString(textId), iconResId);
    }

    public static void showCustom(String text, int iconResId) {
        showCustom(EvtaTiaEnterpriseApplication.getInstance(), text, iconResId);
    }

    public static void showCustom(Context context, String text, int iconResId) {
        // makeText keeps the text on the toast; the view shown is replaced by the icon and text.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, used on every side of the box; for example, density 3 gives 48 px.
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB black with alpha 0xcc (204 of 255), so the box is about 80% opaque.
        background.setColor(0xcc000000);
        // Rounds the box's corners by 8 dp, which is 24 px at density 3.
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconResId);
        layout.addView(icon);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // Half the padding above the text separates it from the icon, for example 24 px at density
        // 3.
        textView.setPadding(0, padding / 2, 0, 0);
        layout.addView(textView);

        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
