package me.evtatia.iguitarenterprise.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.evtatia.iguitarenterprise.R;
import me.evtatia.iguitarenterprise.helper.AppHelper;

/**
 * Screen sizes, keyboard, dialogs and chat expressions.
 */
public class UIHelper {

    /**
     * The developer group of this install; -1 on a normal install. checkG(n) holds when it is n.
     */
    static int g = -1;

    /**
     * Read once when the class loads, from the system resources; a later change of density is not
     * seen.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Chat expressions; expression i is written in text as "[e" + i + "]".
     */
    public static final int[] icons = {
            R.drawable.expression_1, R.drawable.expression_2, R.drawable.expression_3,
            R.drawable.expression_4, R.drawable.expression_5, R.drawable.expression_6,
            R.drawable.expression_7, R.drawable.expression_8, R.drawable.expression_9,
            R.drawable.expression_10, R.drawable.expression_11, R.drawable.expression_12};

    /**
     * One to three digits; a number beyond the icons stays plain text in refreshSpannableString.
     */
    private static final Pattern EXPRESSION = Pattern.compile("\\[e(\\d{1,3})\\]");

    public static boolean checkG(int group) {
        // g starts at -1, so until it changes, only checkG(-1) holds.
        return g == group;
    }

    /**
     * 1 on the children's build, else 0.
     */
    public static int getCustomVersion() {
        return AppHelper.isChildrenMusician() ? 1 : 0;
    }

    public static int dip2px(float dp) {
        // The +0.5 rounds to nearest: 10 dp at density 1.75 is 17.5, which gives 18 px.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen height in dp.
     */
    public static int getHeightDp() {
        // Truncates: 1920 px at density 3.0 gives 640 dp.
        return (int) (getScreenHeight() / density);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        // Focus first, so the view is the focused input when the keyboard is asked for.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows view in a plain dialog and returns it.
     */
    public static Dialog showCustomViewDialog(Context context, View view, boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.Dialog_BlackHalf);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        // Outside touches follow cancelable too, so a non-cancelable dialog can only be closed by
        // code.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a dialog that must be answered, with up to three buttons from left to right; a button
     * whose text is null is left out. Each button closes the dialog, then runs its listener.
     */
    public static Dialog showRxConfirmDialogRight(Context context, String title, String message,
                                                  String leftText, String middleText, String rightText,
                                                  View.OnClickListener leftClick, View.OnClickListener middleClick,
                                                  View.OnClickListener rightClick) {
        // Not cancelable: neither the back key nor an outside touch closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false);
        // A null listener still closes the dialog; wrap just skips the call.
        if (leftText != null) builder.setNegativeButton(leftText, wrap(leftClick));
        if (middleText != null) builder.setNeutralButton(middleText, wrap(middleClick));
        if (rightText != null) builder.setPositiveButton(rightText, wrap(rightClick));
        return builder.show();
    }

    /**
     * Asks a yes/no question: "取消" runs cancelClick, "确定" runs okClick.
     */
    public static Dialog showRxAskUserDialog(Context context, String message,
                                             View.OnClickListener cancelClick, View.OnClickListener okClick) {
        return new AlertDialog.Builder(context).setMessage(message)
                .setNegativeButton("取消", wrap(cancelClick))
                .setPositiveButton("确定", wrap(okClick))
                .show();
    }

    private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The listener gets the Button that was clicked, so dialog must be an
                    // AlertDialog.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }

    /**
     * The text of expression pos, drawn as its icon.
     */
    public static SpannableString buildExpressionSpannableString(int pos, Context context) {
        // pos is not checked here; it must be below icons.length or expressionSpan throws.
        SpannableString text = new SpannableString("[e" + pos + "]");
        text.setSpan(expressionSpan(pos, context), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Shows content in textView with each known expression text drawn as its icon.
     */
    public static void refreshSpannableString(TextView textView, String content, Context context) {
        if (TextUtils.isEmpty(content)) {
            // Null or empty content leaves the old text of textView in place.
            return;
        }
        SpannableString text = new SpannableString(content);
        Matcher matcher = EXPRESSION.matcher(content);
        while (matcher.find()) {
            // At most three digits, so parseInt cannot overflow.
            int pos = Integer.parseInt(matcher.group(1));
            // Indexes start at 0, so with 12 icons "[e12]" stays as text.
            if (pos < icons.length) {
                text.setSpan(expressionSpan(pos, context), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
    }

    private static ImageSpan expressionSpan(int pos, Context context) {
        Drawable drawable = context.getResources().getDrawable(icons[pos]);
        // A 20 dp square, e.g. 40 px at density 2.0.
        int size = dip2px(20);
        drawable.setBounds(0, 0, size, size);
        // The default alignment puts the icon on the bottom of the line.
        return new ImageSpan(drawable);
    }
}
