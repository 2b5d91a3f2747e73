package com.base.android.library.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the NotificationAlarm; subclasses show the notification.
 */
public abstract class VCNotificationAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        displayNotification(context);
    }

    public abstract void displayNotification(Context context);
}
