/*
 * Handles a clicked notification, and registers and looks up a default activity class name.
 */
package com.calravik.retail.android;

import android.app.PendingIntent;

import com.calravik.retail.android.internal.util.Option;

public interface NotificationClickedService {
    void handleNotification(FilterableNotification notification, PendingIntent intent, boolean showLog, boolean isDataPush);

    void registerDefaultActivity(String activityName);

    Option<String> defaultActivityClass();
}
