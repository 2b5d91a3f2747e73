/*
 * Configures and starts the Blueshift SDK once when the application starts, then registers itself
 * for activity lifecycle callbacks. Each activity is registered for in-app messages when it starts
 * and unregistered when it stops, so messages are only tied to activities that are visible. Every
 * other lifecycle callback either does nothing or passes straight to the interface's default.
 */
package com.jalritix.android;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.android.library.utils.App;
import com.blueshift.Blueshift;
import com.blueshift.BlueshiftRegion;
import com.blueshift.model.Configuration;

/**
 * Extends the base App; initialises the Blueshift SDK and registers activities for in-app messages.
 */

public class MyApp extends App implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onCreate() {
        super.onCreate();

        // Pushes and local notifications are posted on the "jalritix" channel, which API 26+ needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("jalritix", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        // Every setting has to be in place before initialize is called, because the configuration
        // is handed over in that single call.
        Configuration configuration = new Configuration();
        configuration.setAppIcon(R.drawable.icon);
        configuration.setApiKey("YOUR_BLUESHIFT_API_KEY");
        configuration.setRegion(BlueshiftRegion.US);
        // Turns on both in-app messages and push notifications for the SDK.
        configuration.setInAppEnabled(true);
        configuration.setPushEnabled(true);
        configuration.setJavaScriptForInAppWebViewEnabled(true); // Web-view
        configuration.setDeviceIdSource(Blueshift.DeviceIdSource.GUID); // configuring the SDK to use GUID as an alternative device identifier.

        // Initialization happens before the callbacks are registered, so the SDK is ready before
        // any onActivityStarted asks it to register an activity.
        Blueshift.getInstance(this.getContext()).initialize(configuration);

        // From here on this object receives lifecycle events for every activity in the process.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Removes the callback registration added in onCreate.
        unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // The Pre and Post callbacks only forward to the interface defaults and add no behaviour.
        ActivityLifecycleCallbacks.super.onActivityPostCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityPostDestroyed(@NonNull Activity activity) {
        ActivityLifecycleCallbacks.super.onActivityPostDestroyed(activity);
    }

    @Override
    public void onActivityPostPaused(@NonNull Activity activity) {
        ActivityLifecycleCallbacks.super.onActivityPostPaused(activity);
    }

    @Override
    public void onActivityPostResumed(@NonNull Activity activity) {
        ActivityLifecycleCallbacks.super.onActivityPostResumed(activity);
    }

    @Override
    public void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        ActivityLifecycleCallbacks.super.onActivityPostSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityPostStarted(@NonNull Activity activity) {
        ActivityLifecycleCallbacks.super.onActivityPostStarted(activity);
    }

    @Override
    public void onActivityPostStopped(@NonNull Activity activity) {
        ActivityLifecycleCallbacks.super.onActivityPostStopped(activity);
    }

    @Override
    public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        ActivityLifecycleCallbacks.super.onActivityPreCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityPreDestroyed(@NonNull Activity activity) {
        ActivityLifecycleCallbacks.super.onActivityPreDestroyed(activity);
    }

    @Override
    public void onActivityPrePaused(@NonNull Activity activity) {
        ActivityLifecycleCallbacks.super.onActivityPrePaused(activity);
    }

    @Override
    public void onActivityPreResumed(@NonNull Activity activity) {
        ActivityLifecycleCallbacks.super.onActivityPreResumed(activity);
    }

    @Override
    public void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        ActivityLifecycleCallbacks.super.onActivityPreSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityPreStarted(@NonNull Activity activity) {
        ActivityLifecycleCallbacks.super.onActivityPreStarted(activity);
    }

    @Override
    public void onActivityPreStopped(@NonNull Activity activity) {
        ActivityLifecycleCallbacks.super.onActivityPreStopped(activity);
    }

    /**
     * The create, destroy, pause, resume and save callbacks are left empty; only start and stop
     * are used.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) { }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) { }

    @Override
    public void onActivityPaused(@NonNull Activity activity) { }

    @Override
    public void onActivityResumed(@NonNull Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }

    /**
     * Paired with onActivityStopped, so an activity gets in-app messages only between its start
     * and its stop.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        //Register for in-app messages
        Blueshift.getInstance(activity).registerForInAppMessages(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        //Unregister for in-app messages
        Blueshift.getInstance(activity).unregisterForInAppMessages(activity);
    }
}
