package com.calravik.retail.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.calravik.retail.android.internal.core.ComponentRegistry;

/** Handles tap on Plot notifications
 * <br/><br/><b>Example:</b>
 * <pre>{@code
 * public class MyPlotNotificationClickedHandler extends PlotNotificationClickedHandler{
 *     @Override
 *     public void handleNotificationClicked(FilterableNotification filterableNotification, PendingIntent action, boolean isLandingPage, boolean isAppLink){
 *         ...
 *     }
 * }
 * }
 * </pre>
 * register <b>PlotNotificationClickedHandler</b> on <i>{@code AndroidManifest.xml}</i>.
 * <pre>{@code
 * <application>
 *     <activity android:name=".MyPlotNotificationClickedHandler"/>
 *     ...
 * </application>
 * }
 * </pre>
 */
public class PlotNotificationClickedHandler extends Activity {

    /**
     * Cached on first use by either register or click handling and shared by all instances;
     * static, so it lives as long as the process.
     */
    public static BasicNotificationClickedService basicNotificationClickedService;
    /**
     * Holds at most one receiver; a later call to addNotificationOpenReceiver replaces the earlier
     * one.
     */
    public static NotificationOpenReceiver notificationOpenReceiver;

    /**
     * Register a custom {@link NotificationOpenReceiver} to handle notification tap.
     * <p/><b>Example:</b>
     * <pre>{@code
     * class MyNotificationOpenReceiver extends NotificationOpenReceiver{
     *     @Override
     *     public void onNotificationOpen(Context context, FilterableNotification filterableNotification){
     *         ...
     *     }
     * }
     * <p/>
     * protected void onCreate(Bundle savedInstanceState) {
     *     super.onCreate(savedInstanceState);
     *     PlotNotificationClickedHandler.addNotificationOpenReceiver(new MyNotificationOpenReceiver());
     * }
     * }
     * </pre>
     * @param receiver an instance of {@link NotificationOpenReceiver}
     * @see NotificationOpenReceiver
     */
    public static void addNotificationOpenReceiver(NotificationOpenReceiver receiver) {
        notificationOpenReceiver = receiver;
    }

    /**
     * Registers class name as default Activity for handling click events.
     *
     * @param context an instance of {@link Context}
     * @param cls The activity class that handles click events
     * @see PlotNotificationClickedHandler
     */
    public static void registerDefaultNotificationActivity(Context context, Class cls) {
        registerDefaultNotificationActivity(context, cls.getName());
    }

    /**
     * Registers a custom implementation of {@link PlotNotificationClickedHandler} as default Activity for handling click events.
     * <p/><b>Example:</b>
     * <pre>{@code
     * public class MyNotificationClickedHandler extends PlotNotificationClickedHandler {
     *     @Override
     *     public void handleNotificationClicked(FilterableNotification filterableNotification, PendingIntent action, boolean isLandingPage, boolean isAppLink) {
     *         ...
     *     }
     * }
     * <p/>
     * protected void onCreate(Bundle savedInstanceState) {
     *     super.onCreate(savedInstanceState);
     *     registerDefaultNotificationActivity(context, MyNotificationClickedHandler.class);
     * }
     * }
     * </pre>
     * @param context an instance of {@link Context}
     * @see PlotNotificationClickedHandler
     */
    public static void registerDefaultNotificationActivity(Context context, String className) {
        // Lazily resolves the service so registration works before any notification has been
        // clicked.
        if (basicNotificationClickedService == null) {
            // make sure the registry exists before reading from it
            ComponentRegistry.getInstance(context);
            // ComponentRegistry.current is only read after getInstance(context) has run, so the
            // registry is set up first.
            basicNotificationClickedService = ComponentRegistry.current.notificationClickedService();
        }

        // Callers passing a Class go through getName, the binary name a class lookup expects, so
        // nested classes resolve and the name is never null.
        basicNotificationClickedService.registerDefaultActivity(className);
    }

    /**
     * Handles tap event on notification received by the device.
     * @param notification the {@link FilterableNotification} received
     * @param action the defined {@link PendingIntent} configued on notification
     * @param isLandingPage {@code true} for {@code notification} is landing page type
     * @param deepLink {@code true} for {@code notification} is deeplink type
     */
    public void handleNotificationClicked(FilterableNotification notification, PendingIntent action, boolean isLandingPage, boolean deepLink) {
        // Application context is used so the registry does not hold on to this short-lived
        // Activity.
        Context context = getApplicationContext();

        if (basicNotificationClickedService == null) {
            // make sure the registry exists before reading from it
            ComponentRegistry.getInstance(context);
            basicNotificationClickedService = ComponentRegistry.current.notificationClickedService();
        }

        // Notification and action may be null when the launching intent lacked those extras; the
        // service receives them as they are.
        basicNotificationClickedService.handleNotification(notification, action, isLandingPage, deepLink);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read under fixed keys; whoever builds the launching intent must use these
        // same names. Missing booleans default to false.
        FilterableNotification filterableNotification = getIntent().getParcelableExtra("notification");
        PendingIntent pendingIntent = getIntent().getParcelableExtra("pendingIntent");
        boolean isLandingPage = getIntent().getBooleanExtra("isLandingPage", false);
        boolean isAppLink = getIntent().getBooleanExtra("isAppLink", false);

        // Subclasses override handleNotificationClicked to change behaviour; onCreate always calls
        // it with the unpacked extras.
        handleNotificationClicked(filterableNotification, pendingIntent, isLandingPage, isAppLink);

        // The Activity only dispatches the click and shows no UI, so it finishes straight away.
        finish();
    }
}
