/*
 * Stores each refreshed Firebase push token on ApplicationContext after the base class has handled
 * it, and logs the token.
 */
package com.jalritix.android.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.general.L;

public class MyInstanceIDListenerService extends FirebaseMessagingService
{
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);

        L.d("MyInstanceIDListenerService", "onTokenRefresh", "Refreshed token: " + token);
        ApplicationContext.getInstance().setPushToken(token);
    }
}
