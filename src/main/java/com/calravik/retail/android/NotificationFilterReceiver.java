/*
 * Base IntentService for notification filters. onHandleIntent checks the intent with
 * NotificationFilterUtil, passes the batch's notifications to the subclass's filterNotifications
 * and hands the returned list to batch.sendNotifications. A static map guarded by lock pairs test
 * ids with result lists. Through it, createTestFilterIntent, storeTestedNotifications and
 * getTestedNotificationsForIntent form a round trip in which the reader blocks until a list for
 * its id is stored.
 */
package com.calravik.retail.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.calravik.retail.android.internal.d.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class NotificationFilterReceiver extends IntentService implements NotificationFilter {
	private static final Random random = new Random();
	private static final Map<String, List<FilterableNotification>> testedNotifications = new HashMap<String, List<FilterableNotification>>(0);
	private static final Object lock = new Object();

	private Context context = this;

	public NotificationFilterReceiver() {
		super("NotificationFilterReceiver");
	}

	static void storeTestedNotifications(String testId, List<FilterableNotification> notifications) {
		synchronized (lock) {
			testedNotifications.put(testId, notifications);
			// Wakes every thread waiting in getTestedNotificationsForIntent so each rechecks the
			// map for its own id.
			lock.notifyAll();
		}
	}

	/**
	 * Creates an intent with a random testId to simulate filtering of {@code notifications}.
	 *
	 * <p>
	 *
	 * Related methods: {@link #getTestedNotificationsForIntent(android.content.Intent)}
	 */
	public static Intent createTestFilterIntent(List<FilterableNotification> notifications) {
		Intent intent = new Intent();
		intent.setAction("com.calravik.retail.android.plot.FilterNotifications");
		// Copied into an ArrayList because putParcelableArrayListExtra takes that type.
		ArrayList<FilterableNotification> notificationList = new ArrayList<FilterableNotification>(notifications.size());
		for (FilterableNotification notification : notifications) {
			notificationList.add(notification);
		}
		// The id is a random value in [0, Integer.MAX_VALUE) written as a decimal string.
		intent.putExtra("testId", Integer.toString(random.nextInt(Integer.MAX_VALUE)));
		intent.putParcelableArrayListExtra("notifications", notificationList);
		return intent;
	}

	/**
	 * Get the list of notifications for an intent created with {@link #createTestFilterIntent(java.util.List)}.
	 * Waits up to three times one second for the result to be stored.
	 *
	 * <p>
	 *
	 * Related methods: {@link #createTestFilterIntent(java.util.List)}
	 */
	public static List<FilterableNotification> getTestedNotificationsForIntent(Intent intent) {
		synchronized (lock) {
			// Up to three 1000 ms waits plus a final lookup, so about three seconds at most; wait
			// releases lock so a writer can store meanwhile. A notifyAll for another id also ends
			// a wait and uses up a try, and an interrupt returns null at once.
			for (int tries = 0; tries < 3; tries++) {
				List<FilterableNotification> result = testedNotifications.get(intent.getStringExtra("testId"));
				if (result != null)
					return result;
				try {
					lock.wait(1000);
				} catch (InterruptedException e) {
					return null;
				}
			}
			return testedNotifications.get(intent.getStringExtra("testId"));
		}
	}

	@Override
	abstract public List<FilterableNotification> filterNotifications(List<FilterableNotification> notifications);

	@Override
	public final void onHandleIntent(Intent intent) {
		try {
			if (!NotificationFilterUtil.isNotificationFilterIntent(intent)) {
				// not a filter intent: ignored
				(new Object[1])[0] = intent.getAction();
				return;
			}

			NotificationFilterUtil.Batch batch = NotificationFilterUtil.getBatch(intent, context);
			List<FilterableNotification> notifications = filterNotifications(batch.getNotifications());
			batch.sendNotifications(notifications);
		} catch (Exception e) {
			// Any exception stops here instead of leaving the service.
			g.a(context, "Plot/NotificationFilterReceiver", "Unhandled exception in onHandleIntent", e);
		}
	}
}
