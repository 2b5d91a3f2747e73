package com.base.android.library.utils;

import android.util.Log;

import com.base.android.library.R;

/**
 * L(og) utility class
 *
 */
public abstract class L {

    private static String PREFIX_LOG = "BASE_LIBRARY";
    /**
     * Read once, when the class is first loaded. App's context must already be available by then,
     * and later changes to debug_mode are not picked up.
     */
    private static boolean SHOW_LOGS = App.getContext().getResources().getBoolean(R.bool.debug_mode);

    public static void d(String msg) {
        if (SHOW_LOGS)
            Log.d(PREFIX_LOG, msg);
    }

    /**
     * Uses a different log, this method could be used to create different
     * logs above used ones
     *
     * @param msg
     */
    public static void d2(String msg) {
        if (SHOW_LOGS)
            Log.d(PREFIX_LOG + "2", msg);
    }

    /**
     * @param className
     * @param methodeName
     * @param msg
     */
    public static void d(String className, String methodeName, String msg) {
        if (SHOW_LOGS)
            Log.d(PREFIX_LOG, className + " - " + methodeName + " | " + msg);
    }


}
