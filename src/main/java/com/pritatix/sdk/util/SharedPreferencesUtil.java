/*
 * Reads and writes single string values in a named, app-private SharedPreferences file.
 */
package com.pritatix.sdk.util;

import android.content.Context;

public class SharedPreferencesUtil {

    public static String get(Context context, String fileName, String key, String defaultValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void put(Context context, String fileName, String key, String value) {
        // apply writes to disk in the background, but a get right after it already sees the new
        // value in memory.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
