package com.ralnevan.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.ralnevan.sdk.api.NotificationsPreference;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.RalnevanMetricsManager;

import java.util.UUID;

/**
 * 
 * Provides utility methods to support notifications.
 *
 */
public final class NotificationsUtility {

	private NotificationsUtility() { }

	/**
	 * Returns the Rich Notification details url.
	 */
	public static String getUserRNUrl(Context context) {		
		// The result has the form base + xid + "/details?appKey=" + app key.
		return SdkData.url.RICH_NOTIFICATION_DETAILS_URL + SdkData.getXid(context) + "/details?appKey=" + SdkData.getAppKey(context);
	}	

	/**
	 * Show notification with no action flags and no action class.
	 * @param context Context to build the notification with
	 * @param bundle The bundle with the notification data. 
	 */
	public static void showNotification(Context context, Bundle bundle) {
		showNotification(context, bundle, 0, null);
	}

	/**
	 * Show notification
	 * @param context Context to build the notification with
	 * @param bundle The bundle with the notification data.
	 * @param notifActionFlags the flags passed on with the notification click.
	 * @param notifActionClass the class passed on with the notification click.
	 */
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, Bundle bundle, int notifActionFlags, Class<?> notifActionClass) {
		// Missing keys become empty strings rather than null before the regex and HTML steps.
		String title = bundle.containsKey("com.ralnevan.sdk.NOTIFICATION_TITLE") ? bundle.getString("com.ralnevan.sdk.NOTIFICATION_TITLE") : "";
		String message = bundle.containsKey("com.ralnevan.sdk.NOTIFICATION_CONTENT") ? bundle.getString("com.ralnevan.sdk.NOTIFICATION_CONTENT") : "";

		// Tags are removed first, then fromHtml decodes entities. For example, "<b>Save &amp;
		// go</b>" becomes "Save & go".
		String title_plainText = Html.fromHtml(title.replaceAll("\\<[^>]*>","")).toString();		
		String message_plainText = Html.fromHtml(message.replaceAll("\\<[^>]*>","")).toString();

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = NotificationsPreference.getIcon(context);

		long when = java.lang.System.currentTimeMillis();

		Notification notification = new Notification(icon, title_plainText, when);

		// if the user has sound allowed
		if(NotificationsPreference.isSoundEnabled(context)) {
			Integer notificationSound = NotificationsPreference.getSound(context);

			if (notificationSound == null) {
				// No sound specified set application defaults
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				// Set sound to specific sound resource
				Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notificationSound);
				notification.sound = uri;
			}
		}

		// if the user has vibrate allowed
		if(NotificationsPreference.isVibrateEnabled(context)) {			
			long[] customPattern = NotificationsPreference.getVibrationPattern(context);	

			if (customPattern == null || customPattern.length == 0) {
				// Setting vibrate pattern could not be determined. Use defaults
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			} else {
				// Set vibrate to specific pattern
				notification.vibrate = customPattern;
			}
		}

		if(NotificationsPreference.isLightsEnabled(context)) {
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			
			int[] customLights = NotificationsPreference.getLights(context);
			// Custom lights need three ints: color, on milliseconds and off milliseconds. Anything
			// shorter uses the defaults.
			if (customLights == null || customLights.length < 3) {
				// Could not determine setting lights pattern. Use defaults
				notification.defaults |= Notification.DEFAULT_LIGHTS;
			} else {
				notification.ledARGB = customLights[0];
				notification.ledOnMS = customLights[1];
				notification.ledOffMS = customLights[2];
			}
		}	

		// The notification is dismissed when tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent myIntent = new Intent(context, NotifActionReceiver.class);
		myIntent.putExtras(bundle);
		myIntent.putExtra("com.ralnevan.sdk.NOTIF_ACTION_FLAGS", notifActionFlags);
		// NotifActionReceiver receives these extras together with the original bundle.
		myIntent.putExtra("com.ralnevan.sdk.NOTIF_ACTION_CLASS", notifActionClass);

		// use a random request code so every notification gets its own PendingIntent
		UUID Unique_ID = UUID.randomUUID();

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Unique_ID.hashCode(), myIntent, 0);	

		notification.setLatestEventInfo(context, title_plainText, message_plainText, pendingIntent);
		// The same hash is used as the notification id, so a new notification does not replace an
		// earlier one.
		notificationManager.notify(Unique_ID.hashCode(), notification);

		// A display metric is recorded only when the bundle carries a notification id.
		String nid = bundle.getString("com.ralnevan.sdk.NOTIF_ID");
		if (nid != null){
			RalnevanMetricsManager.addMetric(context, MetricAction.SN_DISP, nid);
		}
	}

	/**
	 * Strips html tags from a string.
	 */
	public static String stripHtmlTags(String str)
	{
		// Null input gives null; otherwise this applies the same stripping as showNotification.
		return str == null? null : Html.fromHtml(str.replaceAll("\\<[^>]*>","")).toString();
	}
}
