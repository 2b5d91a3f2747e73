package com.calravik.retail.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calravik.retail.android.internal.b.ComponentLocator;
import com.calravik.retail.android.internal.b.ComponentRegistry;
import com.calravik.retail.android.internal.c.TrackedLock;
import com.calravik.retail.android.internal.o.FilterContext;
import com.calravik.retail.android.internal.s.SettingsProvider;
import com.calravik.retail.android.internal.util.Option;
import com.calravik.retail.android.internal.v.ActionNames;
import com.calravik.retail.android.internal.v.Logger;
import com.calravik.retail.android.internal.v.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * A BroadcastReceiver that intercepts received geotriggers before notifications are sent.
 */
@SuppressWarnings({"unused", "RefusedBequest", "WeakerAccess"})
public abstract class GeotriggerHandlerBroadcastReceiverAsync extends BroadcastReceiver {

    public static final Random random = new Random();

    // Filled under lock with results keyed by test id; getTestedGeotriggersForIntent waits on lock
    // for them.
    public static final HashMap<String, List<Geotrigger>> testResults = new HashMap<>(0);
    public static final Object lock = new Object();
    public Context appContext = null;

    /**
     * Creates a new Intent that can be broadcasted to your own BroadcastReceiver for testing.
     *
     * <p>Use this method to trigger {@link #handleGeotriggers(List, GeotriggerHandlerCallback)}
     * within your GeotriggerHandlerBroadcastReceiverAsync implementation for testing.</p>
     *
     * <p>Summary:</p>
     * <ol>
     * <li>Create a sample list of Geotriggers</li>
     * <li>Create the Intent with <code>createTestHandlerIntent</code></li>
     * <li>Send the Intent to your GeotriggerHandlerReceiver</li>
     * <li>Put the broadcast in a synchronized block and wait until it is complete</li>
     * <li>Get the managed Geotriggers using <code>getTestedGeotriggersForIntent</code> and do
     * your assertions</li>
     * </ol>
     *
     * <p>The following example shows how to use the createTestHandlerIntent method.</p>
     *
     * <pre>
     * {@code
     * List<Geotrigger> geotriggers = generateSampleGeotriggers();
     * Intent intent = GeotriggerHandlerBroadcastReceiver.createTestHandlerIntent(
     *  getContext(), geotriggers);
     *
     * getContext().sendBroadcast(intent);
     * synchronized (this) {
     *  InstrumentationRegistry.getInstrumentation().waitForIdle(new Runnable() {
     *
     *      @Override public void run() {
     *          synchronized (this) {
     *              this.notify();
     *          }
     *      }
     *  });
     *  this.wait();
     * }
     *
     * assertEquals(geotriggers, GeotriggerHandlerBroadcastReceiver.getTestedGeotriggersForIntent(
     *  intent));
     * }
     * </pre>
     *
     * @param packageContext interface to global information about an application environment
     * @param geotriggers    List of Geotriggers handled during the test
     * @return intent that you will send with sendBroadcast
     */
    public static Intent createTestHandlerIntent(Context packageContext, List<Geotrigger> geotriggers) {

        // create an intent to send to the broadcast receiver
        Intent intent = new Intent(ActionNames.get(packageContext, "plot.HandleGeotriggers"));

        // add geotriggers to the intent
        ArrayList<Geotrigger> geotriggerList = new ArrayList<Geotrigger>(geotriggers.size());
        // The copy is needed because putParcelableArrayListExtra takes an ArrayList, not any List.
        geotriggerList.addAll(geotriggers);

        // add a test id to the intent
        String testId = Integer.toString(random.nextInt(Integer.MAX_VALUE));
        // Random id over 0 to Integer.MAX_VALUE - 1 ties the later result lookup to this intent;
        // two intents can in principle collide.
        intent.putExtra("testId", testId);
        intent.putParcelableArrayListExtra("geotriggers", geotriggerList);

        return intent;
    }

    /**
     * Returns the Geotriggers that were managed during testing or null if the test was not
     * yet complete.
     *
     * <p>Use this method to get the Geotriggers that were managed during a test as a result
     * of the {@link #createTestHandlerIntent(Context, List)} method</p>
     *
     * <p>The following example shows how to use the getTestedGeotriggersForIntent method.</p>
     *
     * <pre>
     * {@code
     * List<Geotrigger> geotriggers = generateSampleGeotriggers();
     * Intent intent = GeotriggerHandlerBroadcastReceiver.createTestHandlerIntent(
     *  getContext(), geotriggers);
     *
     * getContext().sendBroadcast(intent);
     * synchronized (this) {
     *  InstrumentationRegistry.getInstrumentation().waitForIdle(new Runnable() {
     *
     *      @Override public void run() {
     *          synchronized (this) {
     *              this.notify();
     *          }
     *      }
     *  });
     *  this.wait();
     * }
     *
     * assertEquals(geotriggers, GeotriggerHandlerBroadcastReceiver.getTestedGeotriggersForIntent(
     *  intent));
     * }
     * </pre>
     *
     * @param intent Intent that you passed to another BroadcastReceiver to test
     * @return Geotriggers that were managed during the test or null if the test is not done yet
     */
    public static List<Geotrigger> getTestedGeotriggersForIntent(Intent intent) {
        // Waits up to three times 1 second, about 3 seconds in all, for a result; wakes early when
        // lock is notified.
        List<Geotrigger> filteredGeotriggers;
        //attempt 3 times
        synchronized (lock) {
            int attempt = 0;
            while (attempt < 3) {
                filteredGeotriggers = testResults.get(intent.getStringExtra("testId"));
                if (filteredGeotriggers == null) {
                    try {
                        // wait releases lock so the producer can store the result and notify while
                        // this thread is waiting.
                        lock.wait(1_000);
                    } catch (InterruptedException e) {
                        // An interrupt ends waiting and reports the test as not done.
                        return null;
                    }
                } else {

                    return filteredGeotriggers;
                }
                attempt++;
            }
        }
        // One final lookup after the third wait, so a result stored during that last second is
        // still returned.
        synchronized (lock) {
            return testResults.get(intent.getStringExtra("testId"));
        }
    }

    public Context getContext() {
        return this.appContext;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        try {
            this.appContext = context.getApplicationContext();
            int lockIndex = intent.getIntExtra("lockIndex", -1);

            // Without a valid lock index only a test intent from createTestHandlerIntent is
            // processed, and it runs without a lock.
            if (lockIndex >= 0 || intent.hasExtra("testId")) {
                TrackedLock lock = lockIndex >= 0 ? ((ServiceLocator) ComponentLocator.getInstance(context)).locks.get(lockIndex) : null;
                // Acquired here and released by the task's finally, keeping the lock held across
                // the thread hand-off.
                if (lock != null) lock.acquire("GeotriggerHandlerReceiverAsync");
                ComponentRegistry.initialise(context);
                SettingsProvider settings = (SettingsProvider) ComponentRegistry.current.settingsProvider().get();
                // A new thread per broadcast, so unlike the notification receiver several batches
                // may be handled at once.
                Thread thread = new Thread(new GeotriggerHandlerTask(appContext, lock, intent, settings));
                thread.start();
            }
        } catch (Exception e) {
            Logger.logException(context, "GeotriggerHandlerReceiverAsync", "Unhandled exception in onReceive", e);
        }
    }


    // Builds the geotrigger batch on a background thread and hands it to handleGeotriggers; the
    // batch field is what the callback later marks handled.
    public final class GeotriggerHandlerTask implements Runnable {


        public Intent intent;
        public TrackedLock lockHandle;
        public Context context;
        public GeotriggerHandlerUtil.Batch batch;
        public SettingsProvider settings;


        public GeotriggerHandlerTask(final Context context, final TrackedLock lockHandle, final Intent intent, final SettingsProvider settings) {
            super();
            this.context = context;
            this.lockHandle = lockHandle;
            this.intent = intent;
            this.settings = settings;
        }

        public final void run() {

            try {
                try {
                    if (GeotriggerHandlerUtil.isGeotriggerHandlerBroadcastReceiverIntent(this.context, intent)) {
                        // The SDK is initialised with default arguments if this broadcast arrives
                        // before the app has initialised Plot.
                        if (Plot.instance == null) {
                            Plot.initialise(null, false, null, null, false, this.context.getApplicationContext());
                        }

                        Option<FilterContext> filterContextVar = settings.getFilterContext(this.intent);
                        // batch must be set before handleGeotriggers so that passGeotriggers can
                        // reach it through the task.
                        this.batch = GeotriggerHandlerUtil.createBatch(intent, this.context, filterContextVar);
                        List<Geotrigger> geotriggers = this.batch.getGeotriggers();
                        handleGeotriggers(geotriggers, new GeotriggerHandlerCallback(this));
                    }
                } finally {
                    // Released when handleGeotriggers returns, so callback calls made later happen
                    // after the lock is gone.
                    if (this.lockHandle != null) {
                        this.lockHandle.release("GeotriggerHandlerReceiverAsync");
                    }
                }
            } catch (Exception e) {
                Logger.logException(this.context, "GeotriggerHandlerReceiverAsync", "Unhandled exception in GeotriggerHandlerAsync", e);
            }

        }

    } //GeotriggerHandlerTask

    // Handed to handleGeotriggers; each passGeotriggers call marks the given geotriggers as
    // handled in the task's batch.
    public final class GeotriggerHandlerCallback {
        public GeotriggerHandlerTask task;

        public GeotriggerHandlerCallback(GeotriggerHandlerTask task) {
            this.task = task;
        }

        /**
         * May be called several times with parts of the list; failures are logged and not thrown
         * to the caller.
         */
        public final void passGeotriggers(final List<Geotrigger> geotriggers) {
            try {
                this.task.batch.markGeotriggersHandled(geotriggers);
            } catch (Exception e) {
                Logger.logException(this.task.context, "GeotriggerHandlerReceiverAsync", "Unhandled exception in GeotriggerHandlerAsync", e);
            }
        }


    }

    /**
     * Called each time the devices detects a geofence event.
     *
     * <p>You can implement this method when you want to handle geotriggers before notifications
     * are sent. Removing geotriggers from the list will prevent the notification for that
     * geotrigger to be sent out.</p>
     *
     * <p>This method should immediately call the callback.passGeotriggers(List<Geotrigger>) method
     * with the list of geotriggers that should actually be handled. This may or may not be the same
     * list as the list passed to this method. You can pass Geotriggers to the callback
     * slowly, for example, one by one or in small batches. A BroadcastReceiver is not
     * meant for heavy computation. When dealing with long running operations, hand
     * off responsibility to a Service or to a JobIntentService.</p>
     *
     * <p>You should consume Geotriggers from the list completely. </p>
     *
     * @param allGeotriggers a list of Geotriggers generated about to be handled by the SDK
     * @param callback GeotriggerHandlerCallback
     */
    public abstract void handleGeotriggers(List<Geotrigger> allGeotriggers, GeotriggerHandlerCallback callback);
}
