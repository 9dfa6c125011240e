package me.evtatia.iguitarenterprise.util;

import android.app.Dialog;

/**
 * The same null-safe show and hide as DialogUtil.
 */
public class DialogShowUtil {

    /**
     * Only forwards; the null and state checks live in DialogUtil.
     */
    public static void showDialog(Dialog dialog) {
        DialogUtil.ShowDialog(dialog);
    }

    public static void hideDialog(Dialog dialog) {
        DialogUtil.DismissingDialog(dialog);
    }
}
