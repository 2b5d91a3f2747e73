/*
 * Turns the base alarm receiver's displayNotification hook into a local notification with a fixed
 * title and two string resources. Tapping the notification launches the app through its launcher
 * intent.
 */
package com.jalritix.android;

import android.content.Context;
import android.content.Intent;

import com.base.android.library.alerts.VCNotificationAlarmReceiver;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;

/**
 * Customised VC alarm receiver to display the local notification.
 */

public class VCAlarmReceiver extends VCNotificationAlarmReceiver {

    @Override
    public void displayNotification(Context context) {
        L.d("MyAlarmReceiver", "displayNotification", "MyAlarmReceiver.displayNotification");
        Intent notificationIntent = getIntentToOpenApp(context);

        //Send to Notification
        Utils.sendNotification(context,
                "jalritix",
                context.getResources().getString(R.string.notification_thanks),
                context.getResources().getString(R.string.notification_reminder),
                notificationIntent);
    }

    private Intent getIntentToOpenApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.jalritix.android");
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that is not an
        // Activity, such as a receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
