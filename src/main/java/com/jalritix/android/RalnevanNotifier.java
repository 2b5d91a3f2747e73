/*
 * Receives push messages from the Ralnevan SDK and turns them into system notifications. onMessage
 * copies the title, text and URL from the extras into a RalnevanMessage, then picks a notification
 * builder by platform level. Every notification is posted under one fixed id, so a new push
 * replaces the one still shown. Tapping it opens the message URL when it has an offer link, and
 * otherwise launches this app.
 */
package com.jalritix.android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.jalritix.android.general.L;
import com.jalritix.android.items.RalnevanMessage;
import com.ralnevan.sdk.api.RalnevanBroadcastReceiver;

import java.util.Iterator;

/**
 * Receive push notifications from Ralnevan and display the notification for the
 * user to view.
 */
public class RalnevanNotifier extends RalnevanBroadcastReceiver {

	/**
	 * Fetched again from the context on every shown message, so it is never read before onMessage
	 * has set it.
	 */
	private NotificationManager mNotificationManager;
	
	@Override
	public void onMessage(Context context, Bundle extras) {
		L.d("RalnevanNotifier", "onMessage", "-- Notification recived");
		
		// Null extras are ignored, and so is any push that carries an action-type key; only plain
		// content messages become notifications.
		if (extras != null && extras.getString("com.ralnevan.sdk.NOTIF_ACTION_TYPE") == null) {
			RalnevanMessage notif = new RalnevanMessage();
			// Fills the same instance and returns it, so the reassignment keeps the object that
			// was just created.
			notif = setNotification(notif, extras);
			notif.showInfo();

			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Below API 16 (Jelly Bean) the expandable styles cannot be built, so the legacy
			// constructor path is used.
			if (Build.VERSION.SDK_INT < 16) {
				// Because the id is fixed at 123123, posting again replaces any notification from
				// an earlier push.
				mNotificationManager.notify(123123, getNormalNotification(context, notif));
			} else {
				mNotificationManager.notify(123123, getJellyBeanPushNotification(context, notif));
			}
		}
	}
	
	@Override
	public void onRegistered(Context context) {
		L.d("RalnevanNotifier", "onRegistered", "-- C2M & Ralnevan registerd");
	}
	
	@Override
	public void onC2dmError(Context context, String errorId) {
		L.d("RalnevanNotifier", "onC2dmError", "-- C2dm Error, errorId: " + errorId);
	}
	
	/**
	 * Bundle.getString returns null for a missing key, so an absent title, content or "data.url"
	 * leaves that field null.
	 */
	RalnevanMessage setNotification(RalnevanMessage noti, Bundle intent) {
		noti.setTitle(intent.getString("com.ralnevan.sdk.NOTIFICATION_TITLE"));
		noti.setDetails(intent.getString("com.ralnevan.sdk.NOTIFICATION_CONTENT"));
		noti.setUrl(intent.getString("data.url"));
		return noti;
	}
	
	@SuppressLint("NewApi")
	private Notification getJellyBeanBigPicturePushNotification(Context context, RalnevanMessage notif) {
		Notification notification = null;
		Notification.Builder builder = new Notification.Builder(context)
		.setContentTitle(notif.getTitle())
		.setContentText(notif.getDetails())
		.setSmallIcon(R.drawable.push_icon)
		.setTicker(notif.getTitle())
		.setContentIntent(getPendingIntent(context, notif))
		.setOngoing(false)
		.setAutoCancel(true);
		
		notification = new Notification.BigPictureStyle(builder)
			.bigPicture(BitmapFactory.decodeResource(context.getResources(), R.drawable.splash))
			.setBigContentTitle(notif.getTitle())
			.setSummaryText(notif.getDetails()).build();

		return notification;
	}
	
	@SuppressLint("NewApi")
	private Notification getJellyBeanPushNotification(Context context, RalnevanMessage notif) {
		notif.showInfo();
		Notification notification = null;
		// From API 26 the builder must be given a channel id, here "jalritix"; older levels use
		// the constructor without a channel.
		Notification.Builder builder = (Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, "jalritix") : new Notification.Builder(context))
				.setContentTitle(notif.getTitle())
				.setContentText(notif.getDetails())
				.setSmallIcon(R.drawable.push_icon)
				.setTicker(notif.getTitle())
				.setContentIntent(getPendingIntent(context, notif))
				.setOngoing(false)
				.setAutoCancel(true);
		
		// BigTextStyle shows the full details when the notification is expanded, while the
		// collapsed view keeps the single content line.
		notification = new Notification.BigTextStyle(builder)
			.setBigContentTitle(notif.getTitle())
			.bigText(notif.getDetails())
			.build();

		return notification;
	}
	
	/**
	 * Legacy path for API levels below 16, built with the deprecated Notification constructor and
	 * public fields.
	 */
	private Notification getNormalNotification(Context context, RalnevanMessage notif) {
		int icon = R.drawable.push_icon;
		CharSequence tickerText = notif.getTitle();
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		CharSequence contentTitle = notif.getTitle();
		CharSequence contentText = notif.getDetails();

		// setLatestEventInfo is called through reflection because newer SDKs no longer declare it.
		// If that call fails, the error is only logged and the notification is still posted.
		if (Build.VERSION.SDK_INT >= 19) {
			notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
			notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);
		} else {
			try {
				Notification.class.getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class)
						.invoke(notification, context, contentTitle, contentText, getPendingIntent(context, notif));
			} catch (Exception e) {
				L.d("RalnevanNotifier", "getNormalNotification", "-- " + e);
			}
		}
		// The tap action is set here on both branches, so it does not depend on whether the
		// reflective call worked.
		notification.contentIntent = getPendingIntent(context, notif);

		return notification;
	}
	
	private PendingIntent getPendingIntent(Context context, RalnevanMessage notif) {
		// The PendingIntent to launch our activity if the user selects the notification
		Intent notificationIntent;
		if (notif.hasOfferLink()) {
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notif.getUrl()));
		} else {
			notificationIntent = context.getPackageManager().getLaunchIntentForPackage("com.jalritix.android");
		}
		// NEW_TASK is needed because the activity is started from a receiver rather than from an
		// activity context.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
		// reused and its extras are replaced. FLAG_IMMUTABLE stops the receiving side from filling
		// in the intent.
		return PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	/**
	 * Logs every key of the extras for debugging. getString yields null for values that are not
	 * strings, so such entries log as "null".
	 */
	private void displayInfo(Bundle extras) {
		L.d("RalnevanNotifier", "onMessage", "-- I deal with the message");

		Iterator<String> it = extras.keySet().iterator();
		String k;
		while(it.hasNext()){
			k = String.valueOf(it.next());
			L.d("RalnevanNotifier", "onMessage", "Key: " + k + " - " + extras.getString(k));
		}
	}
}
