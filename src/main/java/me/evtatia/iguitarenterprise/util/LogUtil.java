/*
 * Static logging wrappers: the d-prefixed methods write only while debug is true, while re always
 * writes at error level.
 */
package me.evtatia.iguitarenterprise.util;

import android.util.Log;

public class LogUtil {

	static boolean debug = false;

	static String DEBUG_TAG = "LogUtilDebug";

	static String RELEASE_TAG = "LogUtilRelease";

	public static void di(String log) {
		if (debug) {
			Log.i(DEBUG_TAG + "__________", log);
		}
	}

	public static void dv(String log) {
		if (debug) {
			Log.e(DEBUG_TAG + "__________", log);
		}
	}

	public static void dv(String log, String log2) {
		if (debug) {

			// Here the first argument is used as the tag.
			Log.e(log + "__________", log2);
		}
	}

	public static void re(String log) {
		String TAG = RELEASE_TAG + "__________";
		// In debug mode the plain debug tag replaces the suffixed release tag.
		if (debug) {
			TAG = DEBUG_TAG;
		}
		Log.e(TAG, log);
	}

	public static void dv(String logTag, String s, Exception e) {
		if (debug) {
			Log.e(logTag, s, e);
		}
	}

}
