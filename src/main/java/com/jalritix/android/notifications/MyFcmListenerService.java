/*
 * Receives Firebase Cloud Messaging pushes. Messages that Blueshift recognises go to the library's
 * own handler. All others become a NotificationMessage, which is appended to the on-disk list kept
 * by SavedNotifications and shown through a notification built by NotificationUtils. Both onCreate
 * and onMessageReceived load Settings when it is not yet available, so Settings values can be read
 * even when nothing else has loaded them. The Settings.subscribed flag decides whether a
 * non-Blueshift push is handled at all, and new push tokens are stored on ApplicationContext.
 */
package com.jalritix.android.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.base.android.library.utils.App;
import com.blueshift.fcm.BlueshiftMessagingService;
import com.blueshift.util.BlueshiftUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.jalritix.android.ApplicationContext;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends BlueshiftMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
        // A failure while loading settings is only printed, and the service still starts.
        try {
            L.d("MyFcmListenerService", "onCreate", "Initializing settings");
            if(!Settings.isAvailable()) {
                Settings.init(getApplicationContext());
                Settings.loadSettings();
            } else {
                L.d("MyFcmListenerService", "onCreate", "Settings are already initialized");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (BlueshiftUtils.isBlueshiftPushMessage(remoteMessage))
        {
            handleMessageReceived(this, remoteMessage);
        }
        else
        {
            // Payload keys map as follows: "header" to title, "title" to details, "image" to the
            // image URL, and "u" to a JSON string whose "url" field becomes the tap target; an
            // absent key gives null.
            Map<String, String> data = remoteMessage.getData();

            try {
                if (!Settings.isAvailable()) {
                    Settings.init(App.getContext());
                    Settings.loadSettings();
                }
            } catch (Exception error) {
                // Settings that fail to load are ignored here
            }

            L.d("MyFcmListenerService", "onGenerateNotification", "We received a notification, subscribe is " + Settings.subscribed);
            // Unsubscribed users get nothing: the message is neither saved nor shown.
            if (!Settings.subscribed) return;

            NotificationMessage message = new NotificationMessage();

            message.setTitle(data.get("header"));
            message.setDetails(data.get("title"));
            message.setImage(data.get("image"));

            if (data.get("u") != null) {
                // If "u" is not JSON or lacks "url", the exception is printed and url stays null,
                // so a tap opens the app instead.
                try {
                    JSONObject url = new JSONObject(data.get("u"));
                    message.setUrl(url.getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Calendar calendar = Calendar.getInstance();
            // Both patterns use the default locale: the date gets full weekday and month names,
            // and the time is 12-hour with an AM/PM marker, such as "02:30 PM".
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy");
            Date currentDate = calendar.getTime();
            message.setDate(sdf.format(currentDate));


            SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
            message.setTime(sdfTime.format(currentDate));
            Settings.notification_count++;

            // init rereads the saved list from disk before this message is appended and the whole
            // list is written back.
            SavedNotifications.init(App.getContext().getApplicationContext());
            SavedNotifications.addNotification(message);
            SavedNotifications.saveBookmarks();

            Notification notification = null;
            // A non-null image URL selects the big-picture layout, which downloads the image;
            // otherwise the big-text layout is used.
            if (message.getImage() != null)
                notification = NotificationUtils.getNotificatoinBigPicture(this, message);
            else
                notification = NotificationUtils.getJellyBeanPushNotification(this, message);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Because the id is always 1, each new push replaces the one currently shown.
            notificationManager.notify(1, notification);

        }
    }

    /**
     * Delegates to Blueshift so it receives the new token; FCM hands tokens only to this
     * MESSAGING_EVENT service, so the app's copy is kept here too.
     */
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        ApplicationContext.getInstance().setPushToken(token);
    }
}
