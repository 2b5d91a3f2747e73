/*
 * Sends a request broadcast tagged with a fresh random request id and waits for a reply broadcast
 * on a given action that carries the same id. registerReceiverAndSendIntent must be called first,
 * because it stores the id, tags the outgoing intent and registers this receiver. On a matching
 * reply, onReceive unregisters the receiver and passes the reply's "value" string extra to the
 * callback.
 */
package com.calravik.retail.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

/**
 * BroadcastReceiver that sends an intent and captures the value from the matching reply broadcast.
 */
public class AsynchronousBroadcastCaptureReceiver extends BroadcastReceiver {
    public final Context context;
    public final String action;
    public final Intent intent;
    public final AsynchronousBroadcastCaptureReceiverCallback callback;

    public String requestId;

    public AsynchronousBroadcastCaptureReceiver(
            Context context,
            String action,
            Intent intent,
            AsynchronousBroadcastCaptureReceiverCallback callback) {
        this.context = context;
        this.action = action;
        this.intent = intent;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            String requestId = intent.getStringExtra("requestId");

            // Replies on the same action that carry another request id are ignored, and the
            // receiver stays registered for the right one.
            if (this.requestId.equals(requestId)) {
                intent.setExtrasClassLoader(getClass().getClassLoader());

                // Unregistering before the callback runs stops later replies from reaching this
                // receiver.
                context.unregisterReceiver(this);

                intent.getAction();

                Object value = intent.getStringExtra("value");

                callback.handle(value);
            }
        } catch (Exception e) {
            Log.e("AsynchronousBroadcastCaptureReceiver", "Failed to handle message", e);
        }
    }

    public void registerReceiverAndSendIntent() {
        IntentFilter filter = new IntentFilter(action);
        String requestId = UUID.randomUUID().toString();
        this.requestId = requestId;
        intent.putExtra("requestId", requestId);

        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        else context.registerReceiver(this, filter);

        // The receiver is registered before the send, so a reply that arrives quickly is not
        // missed.
        context.sendBroadcast(intent);
        intent.getAction();
    }

    public interface AsynchronousBroadcastCaptureReceiverCallback {
        void handle(Object data);
    }
}
