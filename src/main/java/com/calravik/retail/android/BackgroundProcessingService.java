/*
 * Bound service that hands out, on every bind, a worker binder built over this service instance.
 * Start requests do no work and return START_STICKY, so the system may recreate the service after
 * killing it.
 */
package com.calravik.retail.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calravik.retail.android.internal.services.BackgroundWorker;

/**
 * @suppress
 */
public final class BackgroundProcessingService extends Service {
    public BackgroundWorker.WorkerBinder binder = new BackgroundWorker.WorkerBinder(this);

    public BackgroundProcessingService() { }

    /**
     * @suppress
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * @suppress
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
