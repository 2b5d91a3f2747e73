package com.calravik.retail.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calravik.retail.android.internal.concurrent.TrackedLock;
import com.calravik.retail.android.internal.core.ComponentLocator;
import com.calravik.retail.android.internal.platform.ActionNames;
import com.calravik.retail.android.internal.platform.Logger;
import com.calravik.retail.android.internal.platform.ServiceLocator;

/**
 * Implementation of a BroadcastReceiver that allows the user to configure Plot at runtime using
 * Intents.
 *
 * <p>The broadcast Intent will receive three extras from Plot: {@code "forceUpdateLocation"}, a
 * boolean value indicating whether the location should be updated immediately when the callback
 * is called, {@code "startPlot"}, a boolean value indicating whether to start Plot
 * after the config hook is executed, and {@code "plotConfiguration"}, the
 * configured {@link PlotConfiguration} at that moment.</p>
 *
 * <p>You will have to extend this class and provide your implementation of
 * {@link #loadConfig(PlotConfiguration, LoadConfigCallback)}, which Plot will call on your class.</p>
 *
 * <p>Once you are done creating a new {@link PlotConfiguration} with the data of your app, call
 * {@link LoadConfigCallback#loadWithConfig(PlotConfiguration)} exactly once to get Plot
 * programmatically configured.</p>
 *
 * <p>To test the config hook locally, send a broadcast to the target application
 * with an extra "isTest" of type {@code boolean} and value {@code true}. The configuration passed
 * to the callback is then not applied, but made available through
 * {@link #getTestConfiguration()}.</p>
 */
public abstract class ConfigHookBroadcastReceiver extends BroadcastReceiver {

    public abstract void loadConfig(PlotConfiguration configuration, LoadConfigCallback cb);

    public Context getContext(){
        return this.context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context context = null;

    /**
     * Shared monitor guarding testConfiguration between the callback that sets it and
     * getTestConfiguration, which waits on it.
     */
    public static final Object configLock = new Object();
    public static PlotConfiguration testConfiguration;

    /**
     * Allows retrieval of an updated test configuration, if {@link #loadConfig(PlotConfiguration,
     * LoadConfigCallback)} has been called.
     *
     * @return configuration, or null if it is not set or the waiting thread is interrupted
     */
    public static PlotConfiguration getTestConfiguration() {
        synchronized (configLock) {
            // Waits at most three times for one second each, so a caller blocks about three
            // seconds at most before getting whatever is set, possibly null.
            for (int i = 0; i < 3; ++i) {
                PlotConfiguration config = testConfiguration;
                if (config != null) {
                    return config;
                }

                try {
                    configLock.wait(1000);
                } catch (InterruptedException ex) {
                    return null;
                }
            }

            return testConfiguration;
        }
    }

    public static Intent createTestConfigHookIntent(Context context, PlotConfiguration plotConfiguration) {
        String plotConfigHook = ActionNames.resolve(context, "plot.ConfigHook");
        Intent intent = new Intent(plotConfigHook);
        intent.setPackage(context.getPackageName());
        intent.putExtra("forceUpdateLocation", false);
        intent.putExtra("startPlot", false);
        intent.putExtra("plotConfiguration", plotConfiguration);
        intent.putExtra("isTest", true);
        return intent;
    }

    /**
     * @suppress
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.context = context.getApplicationContext();
            Bundle extra = intent.getExtras();
            // A broadcast without extras is ignored and no lock is taken.
            if (extra == null) {
                return;
            }
            boolean forceUpdateLocation = extra.getBoolean("forceUpdateLocation");
            boolean startPlot = extra.getBoolean("startPlot");
            PlotConfiguration configuration = (PlotConfiguration) extra.getSerializable(
                    "plotConfiguration");
            boolean test = extra.getBoolean("isTest", false);

            // The wake lock is held until the callback's loadWithConfig runs; if the subclass
            // never calls it, the lock is not released here.
            ServiceLocator.TrackedWakeLock trackedLock = ((ServiceLocator) ComponentLocator.get(this.context)).newLock("ConfigHook");

            LoadConfigCallback callback = new ConfigHookCallback(test, forceUpdateLocation, startPlot, this.context, trackedLock);
            try {
                loadConfig(configuration, callback);
            } catch (RuntimeException ex) {
                ConfigHookCallback hookCallback = (ConfigHookCallback) callback;
                if (!hookCallback.loaded) {
                    hookCallback.loaded = true;
                    hookCallback.callback.release("ConfigHookBroadcastReceiver");
                }
                throw ex;
            }
        } catch (Exception ex) {
            Logger.error(context, "ConfigHookBroadcastReceiver", "Unhandled exception in Config Hook", ex);
        }
    }

    public static final class ConfigHookCallback implements LoadConfigCallback {
        public boolean loaded = false;

        public final boolean isTest;
        public final boolean forceUpdateLocation;
        public final TrackedLock callback;
        public final boolean startPlot;
        public Context context;

        public ConfigHookCallback(boolean isTest, boolean forceUpdateLocation, boolean startPlot, Context context, ServiceLocator.TrackedWakeLock callback) {
            this.isTest = isTest;
            this.forceUpdateLocation = forceUpdateLocation;
            this.startPlot = startPlot;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public final void loadWithConfig(PlotConfiguration configuration) {
            // Only the first call applies the configuration; a second call throws without touching
            // the lock again.
            if (loaded) {
                throw new IllegalStateException("The callback is called more than once.");
            }
            loaded = true;

            try {
                if (isTest) {
                    // Test runs only publish the configuration and wake any thread waiting in
                    // getTestConfiguration; they never apply it to Plot.
                    synchronized (configLock) {
                        testConfiguration = configuration;
                        configLock.notifyAll();
                    }
                } else {
                    Plot.applyConfiguration(configuration, context, forceUpdateLocation, startPlot);
                }
            } catch (Exception ex) {
                Logger.error(context, "ConfigHookBroadcastReceiver", "Failed to apply configuration", ex);
            } finally {
                // Runs even when applying the configuration fails, so the wake lock from onReceive
                // is always released once.
                callback.release("ConfigHookBroadcastReceiver");
            }

            //free reference
            context = null;
        }
    }

    /**
     * The callback to provide a runtime config during execution of the ConfigHookBroadcastReceiver.
     */
    public interface LoadConfigCallback {
        /**
         * Callback to load the config in Plot.
         *
         * @param config The {@link PlotConfiguration} instance that will be used to configure Plot
         */
        void loadWithConfig(PlotConfiguration config);
    }
}
