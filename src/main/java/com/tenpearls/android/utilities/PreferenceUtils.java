/*
 * Static helpers that read or write one typed value under a key in a private preference file named
 * after the package plus "_preferences". Each write opens its own editor and saves with apply, so
 * the new value is seen in memory at once and reaches disk later.
 */
package com.tenpearls.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in the app's default shared preferences.
 */
public final class PreferenceUtils {

    /**
     * Private, so the class is only used through its static methods.
     */
    private PreferenceUtils() {
    }

    private static SharedPreferences preferences(Context context) {
        // Every helper reopens the file by this name, so all of them share the same stored values.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void saveString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Once a key is removed, later reads return the caller's default.
     */
    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
