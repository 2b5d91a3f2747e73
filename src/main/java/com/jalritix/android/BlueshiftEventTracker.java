/*
 * Sends the current user's profile to Blueshift as an identify call, built from only those
 * Settings fields that hold a value, plus the device push token when one is available.
 */
package com.jalritix.android;

import android.content.Context;

import com.blueshift.Blueshift;
import com.jalritix.android.utils.Settings;

import java.util.HashMap;

public class BlueshiftEventTracker {

    public static void trackIdentify(Context context) {
        // With no context nothing is sent, because the Blueshift instance is obtained from it.
        if (null == context) {
            return;
        }

        HashMap<String, Object> userInfo = new HashMap<>();

        if (Settings.user_name != null && !Settings.user_name.isEmpty())
            userInfo.put("firstname", Settings.user_name);

        if (Settings.user_lastName != null && !Settings.user_lastName.isEmpty())
            userInfo.put("lastname", Settings.user_lastName);

        if (Settings.user_postcode != null && !Settings.user_postcode.isEmpty())
            userInfo.put("postcode", Settings.user_postcode);

        if (Settings.user_city != null && !Settings.user_city.isEmpty())
            userInfo.put("city", Settings.user_city);

        // Birth and gender are numeric, so zero counts as unset and their keys are left out of the
        // map.
        if (Settings.user_birth != 0)
            userInfo.put("birth", Settings.user_birth);

        if (Settings.user_gender != 0)
            userInfo.put("gender", Settings.user_gender);

        if (Settings.user_email != null && !Settings.user_email.isEmpty())
            userInfo.put("email", Settings.user_email);

        String pushToken = ApplicationContext.getInstance().getPushToken();

        if (pushToken != null && !pushToken.isEmpty()) {
            userInfo.put("devicetoken", pushToken);
        }

        // Unset fields are absent from the map rather than sent as empty values.
        Blueshift.getInstance(context).identifyUser(userInfo, false);
    }

}
