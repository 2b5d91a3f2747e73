/*
 * Runs one scheduled task by turning it into a broadcast: the "work-name" string from the worker's
 * input data is put on a "com.calravik.work-trigger" intent aimed at PlotBroadcastHandler and
 * handed to IntentLauncher. Any exception is logged and reported as failure; otherwise the result
 * is success.
 */
package com.calravik.retail.android;

import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.calravik.retail.android.internal.core.IntentLauncher;
import com.calravik.retail.android.internal.support.Logger;

// Internal Worker used to run scheduled tasks.
public final class PlotWorker extends Worker {
    public PlotWorker(Context context, final WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        try {
            Data data = getInputData();
            // Data.getString gives null when the key is absent, and that null is forwarded as the
            // extra unchanged.
            final String workName =  data.getString("work-name");

            final Context context = getApplicationContext();

            Intent intent = new Intent("com.calravik.work-trigger", null, context, PlotBroadcastHandler.class);
            intent.putExtra("extra-work-name", workName);
            IntentLauncher.launch(context, intent, "TaskService");
        } catch (final Exception e) {
            Logger.error(getApplicationContext(), "TaskService", "Failed to run scheduled task", e);
            return Result.failure();
        }

        // Success means only that the launch call returned without throwing.
        return Result.success();
    }
}
