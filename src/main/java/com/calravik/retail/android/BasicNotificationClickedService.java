/*
 * Handles a notification being opened. handleNotification creates a tracked lock and queues
 * processNotificationOpen on the background executor. That method records the first open of each
 * id in the notifications_opened table and runs one open action. It then calls
 * trackNotificationOpened to report events and process the matching sent notification. The lock is
 * shared along this path: processNotificationOpen releases it in its finally block, and
 * trackNotificationOpened acquires it again for the async runner, whose callback releases it.
 */
package com.calravik.retail.android;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.calravik.retail.android.internal.actions.CustomActionLauncher;
import com.calravik.retail.android.internal.actions.DefaultCustomActionLauncher;
import com.calravik.retail.android.internal.actions.LandingPageLauncher;
import com.calravik.retail.android.internal.api.Clock;
import com.calravik.retail.android.internal.api.OpenedNotificationStore;
import com.calravik.retail.android.internal.api.PreferenceStore;
import com.calravik.retail.android.internal.api.SentNotificationStore;
import com.calravik.retail.android.internal.api.ServiceComponent;
import com.calravik.retail.android.internal.concurrent.BackgroundExecutor;
import com.calravik.retail.android.internal.concurrent.TrackedLock;
import com.calravik.retail.android.internal.database.SqlOpenedNotificationStore;
import com.calravik.retail.android.internal.database.SqlSentNotificationStore;
import com.calravik.retail.android.internal.landing.DefaultLandingPageLauncher;
import com.calravik.retail.android.internal.notifications.SentNotificationProcessor;
import com.calravik.retail.android.internal.platform.ActionNames;
import com.calravik.retail.android.internal.platform.DefaultActivityOpener;
import com.calravik.retail.android.internal.platform.LockProvider;
import com.calravik.retail.android.internal.platform.Logger;
import com.calravik.retail.android.internal.platform.ServiceLocator;
import com.calravik.retail.android.internal.services.EventTracker;
import com.calravik.retail.android.internal.services.SentNotificationHandler;
import com.calravik.retail.android.internal.services.SettingsProvider;
import com.calravik.retail.android.internal.tasks.TaskRunner;
import com.calravik.retail.android.internal.trigger.TriggerReason;
import com.calravik.retail.android.internal.util.Option;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * @suppress
 */
public class BasicNotificationClickedService implements NotificationClickedService {
	public final Context context;
	public final PreferenceStore defaultActivityStore;
	public final SentNotificationStore sentNotificationStore;
	public final OpenedNotificationStore openedNotificationStore;
	/**
	 * Also cast to ServiceLocator to create locks and wake locks and to read the wake-lock
	 * counter.
	 */
	public final LockProvider handlerProvider;
	public final Clock clock;
	public final BackgroundExecutor executor;
	/**
	 * The suppliers are called on each use, so every step gets whatever instance they return at
	 * that moment.
	 */
	public final Supplier<EventTracker> eventTrackerSupplier;
	public final Supplier<? extends SettingsProvider> triggerSupplier;
	public final Supplier<TaskRunner> asyncRunnerSupplier;
	public final SentNotificationHandler sentNotificationHandler;
	public final LandingPageLauncher landingPageLauncher;
	public final CustomActionLauncher customActionLauncher;

	public BasicNotificationClickedService(
			Clock clock,
			OpenedNotificationStore openedNotificationStore,
			Supplier<EventTracker> eventTrackerSupplier,
			Supplier<? extends SettingsProvider> triggerSupplier,
			Supplier<TaskRunner> asyncRunnerSupplier,
			SentNotificationStore sentNotificationStore,
			SentNotificationHandler sentNotificationHandler,
			LandingPageLauncher landingPageLauncher,
			CustomActionLauncher customActionLauncher,
			Context context,
			PreferenceStore defaultActivityStore,
			BackgroundExecutor executor,
			LockProvider handlerProvider,
			Supplier<? extends ServiceComponent> supplier) {
		this.clock = clock;
		this.openedNotificationStore = openedNotificationStore;
		this.eventTrackerSupplier = eventTrackerSupplier;
		this.triggerSupplier = triggerSupplier;
		this.asyncRunnerSupplier = asyncRunnerSupplier;
		this.sentNotificationStore = sentNotificationStore;
		this.sentNotificationHandler = sentNotificationHandler;
		this.landingPageLauncher = landingPageLauncher;
		this.customActionLauncher = customActionLauncher;
		this.context = context;
		this.defaultActivityStore = defaultActivityStore;
		this.executor = executor;
		this.handlerProvider = handlerProvider;
	}

	@Override
	public Option<String> defaultActivityClass() {
		return defaultActivityStore.getDefaultActivity();
	}

	@Override
	public void handleNotification(FilterableNotification notification,
								   PendingIntent pendingIntent,
								   boolean openLandingPage,
								   boolean openCustomAction) {
		Runnable openAsync;
		// A new lock is made for each open, and it is released on every path of
		// processNotificationOpen.
		final TrackedLock lock = ((ServiceLocator) handlerProvider).newLock("NotificationOpenedService");

		openAsync = () -> processNotificationOpen(notification, pendingIntent, openLandingPage, openCustomAction, lock);
		// Run asynchronously on the executor
		executor.execute(openAsync);
	}

	@Override
	public void registerDefaultActivity(String activityClassName) {
		// Storing the default activity is queued on the same executor that handles notification
		// opens.
		Runnable t = () -> defaultActivityStore.setDefaultActivity(activityClassName);
		executor.execute(t);
	}

	private void processNotificationOpen(FilterableNotification notification, PendingIntent pendingIntent, boolean openLandingPage, boolean openCustomAction, TrackedLock lock) {
		try {
		// An open is new only if the store reports no earlier open for this id at the current
		// time. A null notification or a repeat open skips every action and all tracking.
		boolean isNewOpen = false;
		if (notification != null) {
			Date date = clock.now();
			String id = notification.getId();
			if (!((SqlOpenedNotificationStore) openedNotificationStore).isOpened(id, date)) {
				// The row holds the id and the open time in epoch milliseconds. If the insert
				// fails, the open still counts as new, so the actions and tracking below still
				// run.
				SQLiteDatabase database = ((SqlOpenedNotificationStore) openedNotificationStore).databaseHelper.getDatabase();
				try {
					ContentValues values = new ContentValues();
					values.put("id", notification.getId());
					values.put("time", Long.valueOf(date.getTime()));
					database.insert("notifications_opened", null, values);
				} catch (Exception e) {
					e.getMessage();
				}
				isNewOpen = true;
			}
		}
		if (isNewOpen) {
			// Only one action runs per open, in this order of precedence: landing page, then
			// custom action, then the notification's activity and broadcast when no PendingIntent
			// was given, and otherwise the PendingIntent.
			if (openLandingPage) {
				// The notification's data string is parsed as the URI shown by
				// LandingPageActivity. The activity is started through the launcher's own context
				// and activity starter.
				Uri data2 = Uri.parse(notification.getData());
				DefaultLandingPageLauncher launcher = (DefaultLandingPageLauncher) this.landingPageLauncher;
				Intent landingIntent = new Intent(null, data2, launcher.context, LandingPageActivity.class);
				launcher.activityStarter.start(landingIntent);
			} else if (openCustomAction) {
				((DefaultCustomActionLauncher) customActionLauncher).execute(notification.getData());
			} else {
				if (pendingIntent == null) {
					if (notification.getActivity() != null) {
						try {
							// The activity class is loaded by name through this class's loader. A
							// missing class ends this attempt silently, and the broadcast or
							// default-activity step below still runs.
							Class<?> clazz = getClass().getClassLoader().loadClass(notification.getActivity());
							Intent intent = new Intent(context, clazz);
							intent.putExtra("notification", notification);
							// This flag lets the activity start from a context that is not an
							// Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (NullPointerException | ClassNotFoundException ignored) {
						}
					}

					// If the app has receivers for the open-notification action, the notification
					// is broadcast within this package. Otherwise the stored default activity
					// setting decides what opens.
					if (ActionNames.receiverCount(context) > 0) {
						String plotOpenNotification = ActionNames.resolve(context, "plot.OpenNotification");
						Intent intent = new Intent(plotOpenNotification);
						intent.setPackage(context.getPackageName());
						intent.putExtra("notification", notification);
						ServiceLocator locator = (ServiceLocator) handlerProvider;
						int lockId;
						// The counter is read and incremented under the locator's monitor, so each
						// wake lock gets a distinct tag. For example, a counter of 4 gives the tag
						// Plot-4 and leaves the counter at 5.
						synchronized (locator) {
							lockId = locator.lockCounter;
							locator.lockCounter = lockId + 1;
						}
						// A tracked wake lock with this id is created before the broadcast is
						// sent.
						locator.new TrackedWakeLock(locator.powerManager.newWakeLock(1, "Plot-" + lockId), 100, lockId);
						context.sendBroadcast(intent);
					} else {
						DefaultActivityOpener.open(context, notification, this.defaultActivityStore);
					}
				} else {
					try {
						// If the send fails, it is only logged, and tracking still runs
						// afterwards.
						pendingIntent.send();
					} catch (Exception e) {
						Logger.error(context, "NotificationOpenedService", "Failed to send PendingIntent.", e);
					}
				}
			}
			// Tracking runs only for new opens, after whichever action was chosen.
			trackNotificationOpened(notification, lock);

		}

		} finally {
			// Released on every path, including when the notification is null or was already opened,
			// and when recording the open or running the action throws.
			lock.release("NotificationOpenedService");
		}
		return;
	}


	/**
	 * Builds the event payload from the notification id, the match id and the match payload, and
	 * starts a foreground trigger task. It tracks and records the notification_viewed event, then
	 * processes the stored sent notification with the same match id. It expects a non-null
	 * notification and the lock that processNotificationOpen releases later.
	 */
	public final void trackNotificationOpened(FilterableNotification notification, TrackedLock lock) {
		Date date = clock.now();

		// The initial capacity covers the two fixed keys.
		Map<String, String> data = new HashMap(2);
		data.put("notification_id", notification.getId());
		data.put("match_id", notification.getMatchId());
		eventTrackerSupplier.get().addMatchPayload(data, notification.getMatchPayload());

		// One task option ties together the async run, the tracked event and the sent-notification
		// processing. finishTask is called for it both in the async callback and at the end of
		// this method.
		Option taskOption = triggerSupplier.get().createTask(
				TriggerReason.TRIGGER_FOREGROUND,
				getClass());
		triggerSupplier.get().startTask(taskOption);

		// This acquire is paired with the release inside the async callback, so the lock covers
		// the async run beyond processNotificationOpen's own release.
		lock.acquire("NotificationOpenedService");

		asyncRunnerSupplier.get().run(result -> {
			eventTrackerSupplier.get().trackResult(clock.now(), result, taskOption);

			triggerSupplier.get().finishTask(taskOption);

			lock.release("NotificationOpenedService");
		}, taskOption);

		// The viewed event goes both to the event tracker and to the sent-notification store under
		// the match id, with the time in epoch milliseconds.
		eventTrackerSupplier.get().trackEvent("notification_viewed", date, data, taskOption);
		((SqlSentNotificationStore) sentNotificationStore).recordEvent("notification_viewed",
				notification.getMatchId(),
				date.getTime());

		Option<SentNotification> matchedSentNotification = ((SqlSentNotificationStore) sentNotificationStore).findByMatchId(
				notification.getMatchId());

		// If no sent notification is stored for the match id, no processing happens.
		if (!matchedSentNotification.isEmpty()) {
			SentNotification sentNotification = matchedSentNotification.get();
			((SentNotificationProcessor) sentNotificationHandler).process(
					sentNotification,
					true,
					taskOption,
					null);
		}

		triggerSupplier.get().finishTask(taskOption);
		notification.getId();
	}
}
