package com.calravik.retail.android;

import android.content.Context;
import android.content.Intent;

/**
 * Interface that notifies the app that the user has opened a notification,
 * if implemented as {@link android.content.BroadcastReceiver}, make sure to declare
 * it in the AndroidManifest.xml
 */
public interface NotificationOpenReceiver {
	/**
	 * Same signature as BroadcastReceiver.onReceive, so a BroadcastReceiver subclass satisfies it
	 * directly.
	 */
	void onReceive(Context context, Intent intent);
}
