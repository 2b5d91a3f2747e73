package com.jalritix.android.general;

import android.util.Log;

public abstract class L {

    private static String PREFIX_LOG = "JALRITIX";

    /**
     * Prints a debug message
     *
     * @param message to be printed
     */
    public static void d(String message) {
        // DEBUG_MODE is read from resources when Constants loads, so App.getContext() must be
        // available before the first log call.
        if (Constants.DEBUG_MODE) {
            Log.d(PREFIX_LOG, message);
        }
    }

    /**
     * Prints a debug message
     *
     * @param className to be printed
     * @param method to be printed
     * @param message to be printed
     */
    public static void d(String className, String method, String message) {
        if (Constants.DEBUG_MODE) {
            Log.d(PREFIX_LOG, className + " - " + method + " | " + message);
        }
    }
}
