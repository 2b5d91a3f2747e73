/*
 * Stand-in for the geofencing SDK's NotificationFilterBroadcastReceiver (the SDK is not served).
 * The SDK sends the broadcast "com.calravik.retail.android.plot.FilterNotifications" with the
 * notifications it is about to send in the "notifications" extra (a list of
 * FilterableNotification); the subclass filters them, and the Notification set on each one it keeps
 * is posted, under the notification's id. A kept notification with no Notification set is not shown.
 */
package com.calravik.retail.android;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class NotificationFilterBroadcastReceiver extends BroadcastReceiver {

    private Context context;

    public Context getContext() {
        return context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context.getApplicationContext();
        intent.setExtrasClassLoader(FilterableNotification.class.getClassLoader());
        ArrayList<FilterableNotification> notifications = intent.getParcelableArrayListExtra("notifications");
        if (notifications == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (FilterableNotification notification : filterNotifications(notifications)) {
            if (notification.getNotification() != null) {
                manager.notify(notification.getId(), 0, notification.getNotification());
            }
        }
    }

    /**
     * Called with the notifications about to be sent; returns those that are to be shown.
     */
    public abstract List<FilterableNotification> filterNotifications(List<FilterableNotification> notifications);
}
