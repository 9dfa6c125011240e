/*
 * Dialog whose show and dismiss are skipped when they would have no effect or when the owner
 * activity is finishing. Any Throwable they raise is logged by message and never rethrown. When
 * detached from its window while still showing, it dismisses itself.
 */
package me.evtatia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import me.evtatia.iguitarenterprise.util.LogUtil;

public class BaseSafeDialog extends Dialog {

    public BaseSafeDialog(Context context) {
        super(context);
    }

    public BaseSafeDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BaseSafeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        try {
            // With an owner activity, a finishing activity blocks the call; without one, only the
            // showing state is checked.
            if (getOwnerActivity() != null) {
                if (!getOwnerActivity().isFinishing()
                        && !isShowing()) {
                    super.show();
                }
            } else {
                if (!isShowing()) {
                    super.show();
                }
            }


        } catch (Throwable e) {
            // The failure is only logged, so the caller cannot tell that the dialog did not
            // appear.
            LogUtil.dv(e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        try {
            if (getOwnerActivity() != null) {
                if (!getOwnerActivity().isFinishing()
                        && isShowing()) {
                    super.dismiss();
                }
            } else {
                if (isShowing()) {
                    super.dismiss();
                }
            }

        } catch (Throwable e) {
            LogUtil.dv(e.getMessage());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Skips the dismiss when there is no window or the dialog is already hidden.
        if (getWindow() != null)
            if (isShowing()) {
                this.dismiss();
            }
    }


}
