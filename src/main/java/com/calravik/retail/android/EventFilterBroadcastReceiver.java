/*
 * Receives event broadcasts and hands each one to a single background thread, where the subclass
 * decides which events are sent on. onReceive looks up a tracked lock from the "lockIndex" extra,
 * acquires it if found, loads settings and queues an EventFilterTask. The task acts only on the
 * "plot.FilterEvents" action: it builds a batch from the intent and passes a copy of its events to
 * filterEvents. It then sends whatever list comes back. The task releases the lock in a finally
 * block, and failures in either step are logged rather than thrown.
 */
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
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * A BroadcastReceiver that intercepts events triggered by the SDK and allows filtering.
 */
public abstract class EventFilterBroadcastReceiver extends BroadcastReceiver {
    public ScheduledThreadPoolExecutor executor;
    public Context appContext = null;

    /**
     * One thread shared by every instance, so tasks from all receivers run one at a time in the
     * order they were queued.
     */
    private static final ScheduledThreadPoolExecutor SHARED_EXECUTOR = new ScheduledThreadPoolExecutor(1);

    public EventFilterBroadcastReceiver() {

        executor = SHARED_EXECUTOR;
    }


    @Override
    public final void onReceive(final Context context, final Intent intent) {
        try {
            this.appContext = context.getApplicationContext();
            TrackedLock lock=null;
            // When the extra is absent the index is -1, and if the lookup yields null the task
            // runs without a lock.
            int lockIndex = intent.getIntExtra("lockIndex", -1);

            lock = ((ServiceLocator) ComponentLocator.getInstance(context)).locks.get(lockIndex);
            // The lock is taken on the receiving thread before handing off, so it stays held from
            // the broadcast until the task's finally block releases it.
            if(lock!=null)lock.acquire("EventFilterReceiver");
            ComponentRegistry.initialise(context);
            SettingsProvider settings = (SettingsProvider) ComponentRegistry.current.settingsProvider().get();
            // onReceive returns as soon as the task is queued; filtering happens later on the
            // executor thread.
            executor.execute(new EventFilterTask(appContext,lock,intent,settings));


        } catch (Exception e) {
            // Any failure here is only logged, so it never reaches the broadcast dispatcher.
            Logger.logException(context, "EventFilterReceiver", "Unhandled exception in onReceive", e);
        }
    }
    public Context getContext(){
        return this.appContext;
    }
    public final class EventFilterTask implements Runnable{
        public final Context context;
        public final TrackedLock lockHandle;
        public final Intent intent;
        public final SettingsProvider settings;

        public EventFilterTask(final Context context,final TrackedLock lockHandle, final Intent intent,final SettingsProvider settingsProvider) {

            this.context = context;
            this.lockHandle = lockHandle;
            this.intent = intent;
            this.settings = settingsProvider;
        }
        @Override
        public final void run() {

            try {
                try {
                    // An intent with another action does nothing, but still reaches the finally
                    // block that releases the lock.
                    if (ActionNames.get(this.context,"plot.FilterEvents").equals(this.intent.getAction())) {
                        Option<FilterContext> filterContextVar=settings.getFilterContext(this.intent);
                        EventFilterUtil.Batch batch = EventFilterUtil.createBatch(this.intent, this.context, filterContextVar);

                        // The copy lets filterEvents change its list without touching
                        // batch.events.
                        final List<Event> eventsInBatch=new ArrayList<>(batch.events);
                        final List<Event> events = filterEvents(eventsInBatch);
                        batch.sendEvents(events);
                    }
                } finally {
                    if (lockHandle != null) {
                        lockHandle.release("EventFilterReceiver");
                    }
                }
            } catch (Exception e) {
                Logger.logException(this.context, "EventFilterReceiver", "Unhandled exception in EventFilter", e);
            }

        }
    }
    /**
     * Runs on the shared executor thread and returns the events to send, which may be fewer than,
     * or the same as, those given.
     */
    public abstract List<Event> filterEvents(final List<Event> events);
}
