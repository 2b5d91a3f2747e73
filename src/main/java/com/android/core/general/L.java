package com.android.core.general;

import android.util.Log;

import com.android.core.R;
import com.base.android.library.utils.App;

/**
 * Debug logger of the old command layer; prints only when the debug_mode resource is true.
 */
public abstract class L
{
	private static String PREFIX_LOG = "CORE_LIBRARY";
	// read once, when the class loads, so App must already have a context by then
	private static boolean SHOW_LOGS = App.getContext().getResources().getBoolean(R.bool.debug_mode);

	public static void d(String className, String methodName, String msg)
	{
		if (SHOW_LOGS)
			Log.d(PREFIX_LOG, className + " - " + methodName + " | " + msg);
	}
}
