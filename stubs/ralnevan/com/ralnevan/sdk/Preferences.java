/*
 * Stand-in for the push SDK's Preferences base class (the SDK is not served): the static getters
 * and setters SdkData uses, over the SDK's own private SharedPreferences file.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    private static final String FILE_NAME = "com.ralnevan.sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    protected static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    protected static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    protected static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    protected static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    protected static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    protected static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    protected static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    protected static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
