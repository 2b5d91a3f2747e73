/*
 * Stand-in for the BugSense crash-report SDK's BugSenseHandler (BugSense is not served), written
 * from the app's callers in the older screens (sendExceptionMessage, sendExceptionMap). Plain
 * crash-report stand-in: each handled exception is written to the device log with its tag or
 * extra data; nothing is sent.
 */
package com.bugsense.trace;

import android.util.Log;

import java.util.Map;

public class BugSenseHandler {

    private static final String TAG = "BugSense";

    public static void sendExceptionMessage(String key, String value, Exception e) {
        Log.w(TAG, key + (value != null ? ": " + value : ""), e);
    }

    public static void sendExceptionMap(Map<String, String> extraData, Exception e) {
        Log.w(TAG, String.valueOf(extraData), e);
    }
}
