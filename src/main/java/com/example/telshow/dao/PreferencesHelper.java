/*
 * Each call looks up the default SharedPreferences of the given context, so all methods read and
 * write one shared store. Writes use apply(), which updates the in-memory values at once and
 * writes to disk in the background without reporting failure.
 */
package com.example.telshow.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences. A missing String reads as "".
 */
public class PreferencesHelper {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // A get right after this call already sees the new value, because apply updates memory
        // before the disk write.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // A key that was never stored reads as 0.
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        // A key stored earlier with another type makes SharedPreferences throw ClassCastException
        // instead of returning defValue.
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A stored value is returned as it is; only a missing key falls back to "".
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // Passing null as the value removes the key, so a later getString returns "".
        getPreferences(context).edit().putString(key, value).apply();
    }
}
