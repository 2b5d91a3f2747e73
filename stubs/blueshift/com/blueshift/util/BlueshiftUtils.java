/*
 * Stand-in for the Blueshift SDK's util.BlueshiftUtils, written from the app's
 * MyFcmListenerService, which asks it whether an incoming FCM push belongs to Blueshift.
 * In this stand-in a Blueshift push is one whose data carries a key starting with "bsft_"
 * (the marker Blueshift campaigns put in their payload); the app's own pushes ("header",
 * "title", "image", "u") carry none.
 */
package com.blueshift.util;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class BlueshiftUtils {

    private static final String KEY_PREFIX = "bsft_";

    public static boolean isBlueshiftPushMessage(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return false;
        }
        Map<String, String> data = remoteMessage.getData();
        if (data == null) {
            return false;
        }
        for (String key : data.keySet()) {
            if (key != null && key.startsWith(KEY_PREFIX)) {
                return true;
            }
        }
        return false;
    }
}
