/*
 * Serves only as a startup hook: when the provider is created, it queues a background task that
 * sends a "com.calravik.work-initialize" intent to PlotBroadcastHandler through IntentLauncher,
 * logging any failure. Its data methods store nothing and answer with null or 0.
 */
package com.calravik.retail.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.calravik.retail.android.internal.core.IntentLauncher;
import com.calravik.retail.android.internal.support.BackgroundExecutor;
import com.calravik.retail.android.internal.support.Logger;

// Internal ContentProvider used to initialize tasks.
public final class WorkContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The launch runs on the background executor so onCreate, which Android calls on the main
        // thread during app start, returns without waiting for it.
        BackgroundExecutor.execute(() -> {
            Context context = getContext();
            try {
                Intent intent = new Intent("com.calravik.work-initialize", null, context, PlotBroadcastHandler.class);
                IntentLauncher.launch(context, intent, "WorkContent");
            } catch (final Exception e) {
                Logger.error(context, "WorkContent", "Failed to initialize tasks", e);
            }
        });

        // True reports the provider as loaded even if the queued launch later fails.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No data is backed here, so every query, type lookup and insert yields null and deletes
        // and updates report zero rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
