/*
 * A debug logger that writes to the Android log under one fixed tag and prints only when the
 * debug_mode boolean resource is true.
 */
package com.jalritix.android.v3.general;

import android.util.Log;

import com.base.android.library.utils.App;
import com.jalritix.android.v3.R;

public abstract class L {
    private static String PREFIX_LOG = "V3_LIBRARY";
    /**
     * Read once when L is first loaded, so App must already supply a context then, and later
     * changes to the resource are not seen.
     */
    private static boolean SHOW_LOGS = App.getContext().getResources().getBoolean(R.bool.debug_mode);

    public static void d(String route){
        if(SHOW_LOGS){
            Log.d(PREFIX_LOG, route);
        }
    }

    /**
     * The message is formatted as "objeto - route | msg".
     */
    public static void d(String objeto, String route, String msg){
        if(SHOW_LOGS){
            Log.d(PREFIX_LOG, objeto + " - " + route + " | " + msg);
        }
    }
}
