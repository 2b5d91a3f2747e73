/*
 * Posts a notification that, when tapped, sends a broadcast to ClipboardReceiver carrying an offer
 * code to copy, and provides the cancel and clipboard-write steps that receiver calls. Posting and
 * cancelling both use NOTIFICATION_ID, so a new notification replaces the previous one and
 * dismissNotification removes it.
 */
package com.jalritix.android.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.jalritix.android.R;

public class ClipboardUtils  {
	
	private static final int NOTIFICATION_ID = 2730;

	public static void dismissNotification(Context context) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);;
		nm.cancel(NOTIFICATION_ID);
	}

	
	/**
	 * message is the title and string the code copied on tap; the "jalritix" channel is used.
	 */
	public static void openNotification(Context context, String message, String string) {
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "jalritix");
		
		// copy offer code to clipboard when tapped
		Intent broadcast = new Intent();
		broadcast.setClass(context, ClipboardReceiver.class);
		broadcast.putExtra("clipboard", string);
		broadcast.putExtra("clipboardConfirmation", "code has been copied");
		// FLAG_UPDATE_CURRENT makes a repeat call overwrite the extras of the pending intent with
		// the same request code, so a tap copies the latest code; newer Android versions require
		// the immutability flag.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID + 1, broadcast, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		builder.setSmallIcon(R.drawable.push_icon);
		builder.setContentTitle(message);
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		builder.setContentText("tap to copy your code to clipboard");
		builder.setContentIntent(pendingIntent);
		builder.setTicker("your online code is " + string);
		
		nm.notify(NOTIFICATION_ID, builder.build());
		
	}
	
	public static void copyToClipboard(Context context, String string) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with plain text labelled "offercode".
        ClipData clip = ClipData.newPlainText("offercode", string);
        clipboard.setPrimaryClip(clip);

	}
	
}
