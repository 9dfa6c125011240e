/*
 * Writes messages to Logcat under one fixed tag at debug or error level, only while showDebug is
 * true, as it is at start.
 */
package org.obvazo.utils;

import android.util.Log;

/**
 * Log output that can be switched off for release builds.
 */
public class DebugUtils {

    private static final String TAG = "DebugUtils";
    private static boolean showDebug = true;

    public static void setShowDebug(boolean show) {
        showDebug = show;
    }

    public static void d(String msg) {
        if (showDebug) {
            // String.valueOf turns a null msg into the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (showDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
