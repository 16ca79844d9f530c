/*
 * Static getters and setters over the default SharedPreferences of MyApplication.getApplication().
 * prefs() looks the preferences up on every call, so the application object must exist before any
 * method runs. Writes use apply(), which updates memory at once and writes to disk in the
 * background.
 */
package com.sjz.framework.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sjz.framework.MyApplication;

/**
 * The app's default SharedPreferences.
 */
public class SharedPreferencesUtil {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplication());
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /** A null value removes the key. */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
