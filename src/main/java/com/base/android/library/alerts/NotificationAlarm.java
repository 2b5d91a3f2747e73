package com.base.android.library.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * One-shot alarm that wakes a receiver some seconds from now; setting it again replaces the
 * previous one.
 */
public class NotificationAlarm {

    private static NotificationAlarm sInstance;

    public static NotificationAlarm getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationAlarm();
        }
        return sInstance;
    }

    public void setNotificationAlarm(Context context, int seconds, Class<? extends BroadcastReceiver> receiver) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + seconds * 1000L, pendingIntent);
    }
}
