/*
 * Static wrappers that read and write typed values in the app's default SharedPreferences,
 * returning null, false or 0 for a missing key. Each setter commits with apply, so later reads see
 * the value at once while the disk write happens in the background.
 */
package org.obvazo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Key/value settings in the app's default SharedPreferences; initPreferences must run first.
 */
public class PreferencesUtils {

    /**
     * Stays null until initPreferences runs, so any other call before it throws
     * NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void initPreferences(Context context) {
        // The application context keeps this static field from holding an activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean IsExist(String key) {
        // Needed to tell a stored false or 0 apart from a missing key, since the getters return
        // those same defaults.
        return preferences.contains(key);
    }

    public static String getStringValue(String key) {
        return preferences.getString(key, null);
    }

    public static void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBooleanValue(String key) {
        // A key stored with another type makes these getters throw ClassCastException.
        return preferences.getBoolean(key, false);
    }

    public static void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static int getIntegerValue(String key) {
        return preferences.getInt(key, 0);
    }

    public static void setIntegerValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
