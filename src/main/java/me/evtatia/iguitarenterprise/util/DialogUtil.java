package me.evtatia.iguitarenterprise.util;

import android.app.Dialog;

/**
 * Null-safe show and dismiss; a dialog already in the wanted state is left alone.
 */
public class DialogUtil {

    public static void ShowDialog(Dialog dialog) {
        if (Showable(dialog)) {
            // A dialog already showing is skipped, so show is never called twice.
            dialog.show();
        }
    }

    public static void DismissingDialog(Dialog dialog) {
        if (IsShowing(dialog)) {
            // A null or hidden dialog is left alone, so repeated calls are harmless.
            dialog.dismiss();
        }
    }

    public static boolean IsShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /**
     * True when the dialog exists and is not showing yet.
     */
    public static boolean Showable(Dialog dialog) {
        return dialog != null && !dialog.isShowing();
    }
}
