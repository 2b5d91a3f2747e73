/*
 * Stand-in for the Blueshift SDK's fcm.BlueshiftMessagingService, the FirebaseMessagingService
 * (served firebase-messaging) that the app's MyFcmListenerService extends. The subclass asks
 * BlueshiftUtils whether a push is Blueshift's, hands those to handleMessageReceived and builds
 * every other push itself; new tokens are passed up through onNewToken. Plain stand-in: it keeps
 * the latest token and the Blueshift pushes it was handed, shows and sends nothing.
 */
package com.blueshift.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlueshiftMessagingService extends FirebaseMessagingService {

    private static final String TAG = "BlueshiftMessaging";

    private static String sToken;
    private static final List<Map<String, String>> sReceived = new ArrayList<>();

    /** Keeps the data of a Blueshift push (a service instance is short-lived, so it is kept statically). */
    public void handleMessageReceived(Context context, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        synchronized (sReceived) {
            sReceived.add(new HashMap<>(data));
        }
        Log.d(TAG, "Blueshift push kept: " + data.keySet());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sToken = token;
        Log.d(TAG, "new push token kept");
    }
}
