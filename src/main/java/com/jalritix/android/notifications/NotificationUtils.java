/*
 * Builds the system notifications that MyFcmListenerService posts: either an expandable text
 * notification or one showing a downloaded picture. Both attach the tap action from
 * getPendingIntent, which opens the message's URL when getUri yields one with a scheme and
 * otherwise launches the app. updateNotificareUserDetails derives gender, age and ID attributes
 * from Settings.
 */
package com.jalritix.android.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.jalritix.android.R;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotificationUtils
{
    public static Notification getJellyBeanPushNotification(Context context, NotificationMessage message) {

        L.d("NotificationUtils", "getJellyBeanPushNotification", "JellyBean big picture push notification");
        message.showInfo();

        Notification.Builder builder = null;

        // From Android O a channel id is required or the notification is not shown; the
        // "jalritix" channel must exist by then.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder =  new Notification.Builder(context, "jalritix")
                    .setContentTitle(message.getTitle())
                    .setContentText(message.getDetails())
                    .setSmallIcon(R.drawable.push_icon)
                    .setTicker(message.getTitle())
                    .setContentIntent(getPendingIntent(context, message))
                    .setOngoing(false)
                    .setAutoCancel(true);
        }
        else {
            builder =  new Notification.Builder(context)
                    .setContentTitle(message.getTitle())
                    .setContentText(message.getDetails())
                    .setSmallIcon(R.drawable.push_icon)
                    .setTicker(message.getTitle())
                    .setContentIntent(getPendingIntent(context, message))
                    .setOngoing(false)
                    .setAutoCancel(true);
        }

        // The style is bound to the builder, so calling build() on it produces the notification
        // with the expanded title and the full details text.
        Notification.BigTextStyle bigText = new Notification.BigTextStyle(builder);
        bigText.setBigContentTitle(message.getTitle());
        bigText.bigText(message.getDetails());

        return bigText.build();
    }

    /**
     * Fetches the picture over the network with URL.getContent before building. If the URL is
     * malformed or the fetch fails, the IOException is printed and image stays null; decodeStream
     * also yields null for data it cannot decode.
     */
    public static Notification getNotificatoinBigPicture(Context context, NotificationMessage message) {

        Bitmap image = null;
        try {
            InputStream in = (InputStream) new URL(message.getImage()).getContent();
            try {
                image = BitmapFactory.decodeStream(in);
            } finally {
                // Closing in finally releases the stream even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification.Builder builder =  new Notification.Builder(context, "jalritix")
                    .setContentTitle(message.getTitle())
                    .setContentText(message.getDetails())
                    .setSmallIcon(R.drawable.push_icon)
                    .setLargeIcon(image)
                    .setStyle(new Notification.BigPictureStyle().bigPicture(image))
                    .setContentIntent(getPendingIntent(context, message));

            notification = builder.build();

        }
        else {
            Notification.Builder builder =  new Notification.Builder(context)
                    .setContentTitle(message.getTitle())
                    .setContentText(message.getDetails())
                    .setSmallIcon(R.drawable.push_icon)
                    .setLargeIcon(image)
                    .setStyle(new Notification.BigPictureStyle().bigPicture(image))
                    .setContentIntent(getPendingIntent(context, message));

            notification = builder.build();

        }

        return notification;
    }

    /**
     * A URI with scheme vc counts as a deep link, and an https address counts as a web link; both
     * open as ACTION_VIEW on that URI. A null, empty or scheme-less url such as "/a" leaves both
     * flags false, so the app's launch intent is used.
     */
    private static PendingIntent getPendingIntent(Context context, NotificationMessage message) {

        Uri uri = getUri(message.getUrl());
        boolean isDeepLink = false, isWebLink = false;

        // getUri returns only URIs whose scheme is non-null, so getScheme() can be compared here.
        if (uri != null)
            isDeepLink = uri.getScheme().equals("vc");

        if (uri != null)
            isWebLink = !uri.getScheme().equals("vc");

        Intent static_intent = null;
        if (!isDeepLink && !isWebLink)
            static_intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        else
            static_intent = new Intent(Intent.ACTION_VIEW, uri);

        static_intent.putExtra("push", message.pushNotification);
        static_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With request code 0, intents that differ only in extras resolve to one PendingIntent,
        // and FLAG_IMMUTABLE keeps its contents as created.
        return PendingIntent.getActivity(context, 0, static_intent, PendingIntent.FLAG_IMMUTABLE);

    }

    /**
     * Gender 1 maps to "male", 0 to "female" and any other value to "unkown", spelled as here. Age
     * in whole years is the days since user_birth divided by 365, so a birth time 10,000 days back
     * gives 27. An ID entry is added only when a login cookie exists and msisdn_user is false.
     */
    public static void updateNotificareUserDetails() {
        Map<String, String> attributes = new HashMap<String, String>();

        if (Settings.user_gender == 1) attributes.put("Gender", "male");
        else if (Settings.user_gender == 0) attributes.put("Gender", "female");
        else attributes.put("Gender", "unkown");

        if (Settings.user_birth > -1) {
            long now = (new Date().getTime());
            // user_birth is compared with milliseconds from Date.getTime. One day is 86,400,000
            // ms, which fits an int, and the long quotient is cast only after dividing.
            int days = (int)((now - Settings.user_birth) / (1000 * 60 * 60 * 24));
            attributes.put("DOB", "" + (days / 365));
        }

        if (Settings.login_cookie != null && !Settings.msisdn_user) {
            attributes.put("ID", Settings.token);
        }
    }

    /**
     * The loop body runs once, and break acts as an early return. Null or empty input, and strings
     * that parse without a scheme, give null.
     */
    private static Uri getUri(String spec) {
        Uri uri = null;
        do {
            if (spec == null || spec.length() == 0)
                break;

            uri = Uri.parse(spec);

            if (uri.getScheme() == null)
                uri = null;
            break;
        } while (true);
        return uri;
    }
}
