/*
 * Stand-in for the push SDK's RalnevanBroadcastReceiver (the SDK is not served). The SDK hands a
 * push to the app with the broadcast "com.ralnevan.sdk.MESSAGE", whose extras are the message
 * (com.ralnevan.sdk.NOTIFICATION_TITLE, com.ralnevan.sdk.NOTIFICATION_CONTENT, data.*); it reports a
 * finished registration with "com.ralnevan.sdk.REGISTERED" and a failed one with
 * "com.ralnevan.sdk.C2DM_ERROR", the error id in the extra "com.ralnevan.sdk.ERROR_ID".
 */
package com.ralnevan.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class RalnevanBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.ralnevan.sdk.MESSAGE".equals(action)) {
            onMessage(context, intent.getExtras());
        } else if ("com.ralnevan.sdk.REGISTERED".equals(action)) {
            onRegistered(context);
        } else if ("com.ralnevan.sdk.C2DM_ERROR".equals(action)) {
            onC2dmError(context, intent.getStringExtra("com.ralnevan.sdk.ERROR_ID"));
        }
    }

    public abstract void onMessage(Context context, Bundle extras);

    public abstract void onRegistered(Context context);

    public abstract void onC2dmError(Context context, String errorId);
}
