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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A BroadcastReceiver that intercepts notifications before they are sent.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class NotificationFilterBroadcastReceiverAsync extends BroadcastReceiver {

    // Extra key shared by the test intent writer and the result lookup; both must use the same
    // name.
    public static final String TEST_ID = "testId";

    public static final Random random = new Random();

    public static final HashMap<String, List<FilterableNotification>> testResults = new HashMap<>(0);
    public static final Object lock = new Object();
    // Static single thread shared by all instances, so notification batches are filtered one at a
    // time in order.
    public static final ExecutorService executor = Executors.newFixedThreadPool(1);
    public Context appContext = null;

    /**
     * Creates a new Intent that can be broadcasted to your own BroadcastReceiver for testing.
     *
     * <p>Use this method to trigger
     * {@link #filterNotifications(List, NotificationFilterCallback)}
     * within your NotificationFilterReceiver implementation for testing.</p>
     *
     * <p>Summary:</p>
     * <ol>
     * <li>Create a sample list of FilterableNotifications</li>
     * <li>Create the Intent with <code>createTestFilterIntent</code></li>
     * <li>Send the Intent to your NotificationFilterReceiver</li>
     * <li>Put the broadcast in a synchronized block and wait until it is complete</li>
     * <li>Get the filtered Notifications using <code>getTestedNotificationsForIntent</code> and do
     * your assertions</li>
     * </ol>
     *
     * <p>The following example shows how to test the NotificationFilterBroadcastReceiver.</p>
     *
     * <pre>
     * {@code
     * List<FilterableNotification> notifications = generateSampleNotifications();
     * Intent intent = NotificationFilterBroadcastReceiver.createTestFilterIntent(
     *  getContext(), notifications);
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
     * assertEquals(notifications, NotificationFilterBroadcastReceiver.
     * getTestedNotificationsForIntent(intent));
     * }
     * </pre>
     *
     * @param packageContext interface to global information about an application environment
     * @param notifications List of Notifications used during testing
     * @return intent that you will send with sendBroadcast
     */
    public static Intent createTestFilterIntent(Context packageContext,
                                                List<FilterableNotification> notifications) {
        // create an intent to send to the broadcast receiver
        Intent intent = new Intent(ActionNames.get(packageContext, "plot.FilterNotifications"));

        // add notifications to the intent
        ArrayList<FilterableNotification> notificationsList = new ArrayList<>(notifications);

        // add a test id to the intent
        String testId = Integer.toString(random.nextInt(Integer.MAX_VALUE));
        // The random id links this intent to its entry in testResults; ids may collide between two
        // tests.
        intent.putExtra(TEST_ID, testId);
        intent.putParcelableArrayListExtra("notifications", notificationsList);

        return intent;
    }

    /**
     * Returns the Notifications that were filtered during testing or null if the test was not
     * yet complete.
     *
     * <p>Use this method to get the Notifications that were filtered during a test as a result
     * of the {@link #createTestFilterIntent(Context, List)} method.</p>
     *
     * <p>The following example shows how to test the NotificationFilterBroadcastReceiver.</p>
     *
     * <pre>
     * {@code
     * List<FilterableNotification> notifications = generateSampleNotifications();
     * Intent intent = NotificationFilterBroadcastReceiver.createTestFilterIntent(
     *  getContext(), notifications);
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
     * assertEquals(notifications, NotificationFilterBroadcastReceiver.
     * getTestedNotificationsForIntent(intent));
     * }
     * </pre>
     *
     * @param intent Intent that you passed to another BroadcastReceiver to test
     * @return Notifications that were filtered during the test or null if the test is not done yet
     */
    public static List<FilterableNotification> getTestedNotificationsForIntent(Intent intent) {
        // Polls up to three times with a 1 second wait each, about 3 seconds before giving up.
        List<FilterableNotification> filteredNotifications;
        //attempt 3 times
        synchronized (lock) {
            int attempt = 0;
            while (attempt < 3) {
                filteredNotifications = testResults.get(intent.getStringExtra(TEST_ID));
                if (filteredNotifications == null) {
                    try {
                        // Waiting releases lock, letting the result writer store and notify in the
                        // meantime.
                        lock.wait(1_000);
                    } catch (InterruptedException e) {
                        // Interruption is reported as "not done yet", the same as a timeout.
                        return null;
                    }
                } else {
                    return filteredNotifications;
                }
                attempt++;
            }
        }


        // Final lookup after the last wait catches a result stored during that second.
        synchronized (lock) {
            return testResults.get(intent.getStringExtra(TEST_ID));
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

            // Intents without a non-negative lock index are dropped without filtering, except a
            // test intent from createTestFilterIntent, which runs without a lock.
            if (lockIndex >= 0 || intent.hasExtra(TEST_ID)) {
                TrackedLock lock = lockIndex >= 0 ? ((ServiceLocator) ComponentLocator.getInstance(context)).locks.get(lockIndex) : null;
                // The lock stays held from here until the queued task's finally releases it.
                if (lock != null) lock.acquire("NotificationFilterReceiverAsync");
                ComponentRegistry.initialise(context);
                SettingsProvider settings = (SettingsProvider) ComponentRegistry.current.settingsProvider().get();
                executor.submit(new NotificationFilterTask(appContext, lock, intent, settings));
            }
        } catch (Exception e) {
            Logger.logException(context, "NotificationFilterReceiverAsync", "Unhandled exception in onReceive", e);
        }
    }




    // Filters one notification batch on the shared executor; batch is set before
    // filterNotifications so the callback can send through it.
    public final class NotificationFilterTask  implements Runnable  {
       public Intent intent;
       public TrackedLock lockHandle;
        public Context context;
        public NotificationFilterUtil.Batch batch;
        public SettingsProvider settings;

        public NotificationFilterTask(final Context context,final TrackedLock lockHandle, final Intent intent,SettingsProvider settings) {
            super();
            this.context = context;
            this.lockHandle = lockHandle;
            this.intent = intent;
            this.settings=settings;
        }

        @Override
        public final void run()  {


            try {
                try {
                    if (NotificationFilterUtil.isNotificationFilterBroadcastReceiverIntent(this.context, intent)) {
                        if (Plot.instance == null) {
                            // Initialises the SDK with default arguments when Plot is not yet set
                            // up in this process.
                            Plot.initialise(null, false, null, null, false, this.context.getApplicationContext());
                        }

                        Option<FilterContext> filterContextVar=settings.getFilterContext(this.intent);
                        // Must be assigned before filterNotifications is called, since
                        // passNotifications dereferences task.batch.
                        batch = NotificationFilterUtil.createBatch(intent, context, filterContextVar);
                        List<FilterableNotification> notifications = batch.getNotifications();
                        filterNotifications(notifications, new NotificationFilterCallback(this));
                    }
                } finally {
                    // Released once filterNotifications returns, even if the subclass has not
                    // called the callback yet.
                    if (this.lockHandle != null) {
                        this.lockHandle.release("NotificationFilterReceiverAsync");
                    }
                }
            } catch (Exception e) {
                Logger.logException(this.context, "NotificationFilterReceiverAsync", "Unhandled exception in NotificationFilter", e);
            }

        }
    }

    // Passed to filterNotifications; forwards the chosen notifications to the task's batch for
    // sending.
    public  final class NotificationFilterCallback {
        public NotificationFilterTask task;
        public NotificationFilterCallback(final NotificationFilterTask task){super();this.task=task;}


        /**
         * Can be called repeatedly with subsets; exceptions are logged rather than propagated.
         */
        public final void passNotifications(final List<FilterableNotification> filteredNotifications) {
            try{
            // signal to which notifications have been filtered
            task.batch.sendNotifications(filteredNotifications);
            } catch (Exception e) {
                Logger.logException(task.context, "NotificationFilterReceiverAsync", "Unhandled exception in NotificationFilter", e);
            }

        }
    }
    /**
     * Called when a batch of notifications is about to be sent.
     *
     * <p>You can implement this method when you want to filter notifications that Plot wants
     * to send to the user.</p>
     *
     * <p>This method should immediately call callback.passNotifications(List<FilterableNotification>) 
     * method with the list of notifications that should actually be sent. This may or may not be 
     * the same list as the list passed to this method. You can pass Notifications to the callback 
     * slowly, for example, one by one or in small batches. 
     * A BroadcastReceiver is not meant for heavy computation. 
     * When dealing with long running operations, hand off responsibility to a Service or to a JobIntentService.</p>
     *
     * <p>You should consume FilterableNotifications from the list completely.</p>
     *
     * @param notifications a list of FilterableNotifications about to be sent by the SDK
     * @param callback NotificationFilterCallback
     */
    public abstract void filterNotifications(List<FilterableNotification> notifications, NotificationFilterCallback callback);
}
