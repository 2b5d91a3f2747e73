/*
 * Drives the app's notification paths under Robolectric by playing the sender's side of each. FCM
 * messages go through the real FirebaseInstanceIdReceiver once bindMessagingService has wired the
 * app's MESSAGING_EVENT service into bindService. The geofence and legacy SDK paths are fed by
 * plain broadcasts to the app package. Each test then reads what reached the shadow
 * NotificationManager through notifications() and, where it matters, follows the tap intent or the
 * inbox screen. Settings statics such as subscribed and notification_count are global state that
 * tests set before delivering and check afterwards.
 */
package com.jalritix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calravik.retail.android.FilterableNotification;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.jalritix.android.notifications.SavedNotifications;
import com.jalritix.android.utils.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pushes, the inbox and its badge, the reminder alarm and the bundled SDKs' notification handlers,
 * each started by what the host (or the SDK) sends.
 */
public class PushTest extends AppTestCase {

    static {
        // Android's URLConnection has no content handlers for images, so getContent() gives the
        // stream (NotificationUtils reads the picture so); the desktop JDK's would give an AWT image.
        try {
            // The factory can be set only once per JVM. A second call throws an Error, which the
            // catch below absorbs, so the first test class to load decides the handler.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    // The factory ignores its type argument, so every content type gets the raw
                    // stream.
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test class in this JVM
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lists everything posted so far to the shadow NotificationManager. Tests index it directly,
     * so when nothing was posted get(0) throws IndexOutOfBoundsException instead of failing an
     * assertion.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Android's part: binds FCM's connection to the app's MESSAGING_EVENT service, as the manifest declares it. */
    @SuppressWarnings("unchecked")
    private static void bindMessagingService() throws Exception {
        Application app = app();
        // Resets the FCM processor's static state so this delivery binds anew to the service
        // registered below.
        FcmBroadcastProcessor.reset();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The service class is looked up from the manifest by action rather than named, so the
        // test follows whatever the manifest declares. If nothing matches, resolveService gives
        // null and the serviceInfo access throws.
        Class<Service> cls = (Class<Service>) Class.forName(app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        // A real, created service instance is needed so that onBind returns its actual binder.
        Service service = Robolectric.buildService(cls).create().get();
        // From here on, a bindService for this intent is answered with that binder, which is how
        // FCM's connection reaches the app's service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event, new ComponentName(app, cls), service.onBind(event));
    }

    /**
     * Google Play services' part: sends FCM's receiver the message as an ordered broadcast;
     * returns once the app's service has handled it.
     */
    private static void deliver(Intent message) throws Exception {
        bindMessagingService();
        // A one-element array is a flag the anonymous receiver can set, because inner classes only
        // capture effectively final locals.
        boolean[] done = new boolean[1];
        // The explicit component plus the c2dm RECEIVE action imitates how Play services addresses
        // the app. The result receiver of an ordered broadcast runs last, so done marks the end of
        // handling.
        app().sendOrderedBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE")
                        .setComponent(new ComponentName(app(), FirebaseInstanceIdReceiver.class)), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        done[0] = true;
                    }
                }, null, Activity.RESULT_OK, null, null);
        // Fails the test if the result receiver never ran.
        assertTrue(waitFor(() -> done[0]));
    }

    /**
     * Builds the common extras: sender, header and title. Callers chain further extras such as
     * image, u or a campaign id onto the returned intent.
     */
    private static Intent push(String header, String title) {
        return new Intent().putExtra("from", "1234").putExtra("header", header).putExtra("title", title);
    }

    @Test
    public void receivedPushLandsInTheInboxAndShowsANotification() throws Exception {
        Intent next = launch();
        // Must be set before delivery, because the next test shows an unsubscribed user gets
        // nothing.
        Settings.subscribed = true;
        // The image URL points at the test server and is fetched through the stream handler
        // installed above. The u extra is JSON whose url becomes the tap target.
        deliver(push("Pasta night", "2 for 1 on all pasta dishes")
                .putExtra("image", serverUrl + "/media/push-offer.png")
                .putExtra("u", "{\"url\":\"vc://merchant?id=1\"}"));

        Notification shown = notifications().get(0);
        assertEquals("Pasta night", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 for 1 on all pasta dishes", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("vc://merchant?id=1"), tap.getData());
        assertEquals(ActLoadOfferLink.class.getName(),
                app().getPackageManager().resolveActivity(tap, 0).activityInfo.name);

        // the hub's bell counts it; the inbox lists it and opens its link
        ActMain hub = Robolectric.buildActivity(ActMain.class, next).setup().get();
        settle();
        // The bell's text is the unread count, so one push reads as [1].
        assertEquals("[1]", texts(hub.findViewById(R.id.menuInbox)).toString());
        shadowOf(hub).clickMenuItem(R.id.menuInbox);
        ActNotificationsInbox inbox = Robolectric.buildActivity(ActNotificationsInbox.class, nextStarted(hub)).setup().get();
        settle();
        RecyclerView list = inbox.findViewById(R.id.venues_list);
        assertTrue(texts(list).contains("2 for 1 on all pasta dishes"));
        // Opening the inbox resets the unread count to 0.
        assertEquals(0, Settings.notification_count);
        // The first row must start ActLoadOfferLink with the same link the push carried.
        list.getChildAt(0).performClick();
        Intent opened = nextStarted(inbox);
        assertEquals(ActLoadOfferLink.class.getName(), opened.getComponent().getClassName());
        assertEquals(Uri.parse("vc://merchant?id=1"), opened.getData());
    }

    @Test
    public void campaignPushesAndUnsubscribedUsersGetNothingFromTheApp() throws Exception {
        launch();
        Settings.subscribed = true;
        // A message carrying bsft_message_uuid must be neither shown nor saved by the app, even
        // while subscribed.
        deliver(push("Campaign", "For Blueshift").putExtra("bsft_message_uuid", "c1"));
        Settings.subscribed = false;
        // Unsubscribed, an ordinary push must be dropped as well.
        deliver(push("Offer", "Not wanted"));

        assertEquals(0, notifications().size());
        // The saved list is read after init, so the check covers what both deliveries left behind.
        SavedNotifications.init(app());
        assertEquals(0, SavedNotifications.notifications.size());
        assertEquals(0, Settings.notification_count);
    }

    @Test
    public void aNewPushTokenReachesTheDebugScreen() throws Exception {
        launch();
        // Binding comes first because the processor hands the NEW_TOKEN intent on to the app's
        // messaging service.
        bindMessagingService();
        // what FirebaseMessaging does when it is given a new token
        new FcmBroadcastProcessor(app()).process(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-42"));
        // This wait is not asserted. If the token never arrives, the TextView check below fails
        // instead.
        waitFor(() -> "tok-42".equals(ApplicationContext.getInstance().getPushToken()));

        ActDebugMode debug = Robolectric.buildActivity(ActDebugMode.class).setup().get();
        assertEquals("Push token: tok-42", ((TextView) debug.findViewById(R.id.ActDebug_txt_pushToken)).getText().toString());
        debug.findViewById(R.id.radioButtonStaging).performClick();
        // Choosing staging stores server type 2 and also returns 2 as the screen's result code.
        assertEquals(2, Settings.server_type);
        assertEquals(2, shadowOf(debug).getResultCode());
    }

    @Test
    public void theReminderAlarmReachesItsReceiver() throws Exception {
        launch();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // launch() is expected to have scheduled the reminder. If it did not, peek gives null and
        // the next line throws.
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(alarms).peekNextScheduledAlarm();
        // Integer division truncates. A trigger 29 days 23 hours ahead gives 29 and exactly 30
        // days gives 30, so the range tolerates the time that passes between scheduling and this
        // check.
        long days = (reminder.getTriggerAtMs() - System.currentTimeMillis()) / 86400000L;
        assertTrue(days >= 29 && days <= 30);

        // Firing sends the alarm's PendingIntent, and settle lets the receiver post its
        // notification.
        shadowOf(alarms).fireAlarm(reminder);
        settle();
        Notification shown = notifications().get(0);
        assertEquals(app().getString(R.string.notification_reminder), shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActSplash.class.getName(), tap.getComponent().getClassName());
    }

    /**
     * Writes id, message, data and a null parcelable in the order CREATOR is expected to read
     * them. setDataPosition(0) rewinds the parcel so that reading starts at the first field.
     */
    private static FilterableNotification geofence(String id, String message, String data) {
        // the SDK's own notifications, as they reach the app in its broadcast
        Parcel p = Parcel.obtain();
        p.writeString(id);
        p.writeString(message);
        p.writeString(data);
        p.writeParcelable(null, 0);
        p.setDataPosition(0);
        return FilterableNotification.CREATOR.createFromParcel(p);
    }

    @Test
    public void geofenceNotificationsAreFilteredByTheUsersGenderAndAge() {
        Settings.user_gender = 0;
        // Birth is 25 years of 366 days back (9150 days), so the age is 25 however the leap days
        // fall. With gender 0, only the untargeted notification and the one for 18 up to 30 should
        // pass.
        Settings.user_birth = System.currentTimeMillis() - 25L * 366 * 86400000L;
        ArrayList<FilterableNotification> coming = new ArrayList<>();
        coming.add(geofence("a", "Coffee nearby", "{\"url\":\"vc://merchant?id=2\"}"));
        coming.add(geofence("b", "For men", "{\"gender\":1}"));
        coming.add(geofence("c", "For 18 to 29", "{\"age\":\">=18,<30\"}"));
        coming.add(geofence("d", "For over 40", "{\"age\":\">40\"}"));
        app().sendBroadcast(new Intent("com.calravik.retail.android.plot.FilterNotifications")
                .setPackage(app().getPackageName()).putParcelableArrayListExtra("notifications", coming));
        // Idling the main looper runs the receiver before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<>();
        for (Notification n : notifications()) {
            shown.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        // Sorted because posting order is not part of the assertion.
        Collections.sort(shown);
        assertEquals(List.of("Coffee nearby", "For 18 to 29"), shown);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The filter is expected to post each notification under its SDK id as tag, with id 0.
        Intent tap = shadowOf(shadowOf(manager).getNotification("a", 0).contentIntent).getSavedIntent();
        assertEquals(Uri.parse("vc://merchant?id=2"), tap.getData());
    }

    @Test
    public void legacyPushSdkMessagesShowOnlyPlainMessages() {
        String pkg = app().getPackageName();
        // A message with an action type but no content must produce no notification.
        app().sendBroadcast(new Intent("com.ralnevan.sdk.MESSAGE").setPackage(pkg)
                .putExtra("com.ralnevan.sdk.NOTIFICATION_TITLE", "Rich").putExtra("com.ralnevan.sdk.NOTIF_ACTION_TYPE", "open"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications().size());

        app().sendBroadcast(new Intent("com.ralnevan.sdk.MESSAGE").setPackage(pkg)
                .putExtra("com.ralnevan.sdk.NOTIFICATION_TITLE", "Weekend offers")
                .putExtra("com.ralnevan.sdk.NOTIFICATION_CONTENT", "New offers near you")
                .putExtra("data.url", "vc://category?id=3"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Plain messages are looked up under this fixed notification id.
        Notification shown = shadowOf(manager).getNotification(123123);
        assertEquals("Weekend offers", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New offers near you", shown.extras.getString(Notification.EXTRA_TEXT));
        // The data.url extra becomes the data of the tap intent.
        assertEquals(Uri.parse("vc://category?id=3"), shadowOf(shown.contentIntent).getSavedIntent().getData());
    }
}
