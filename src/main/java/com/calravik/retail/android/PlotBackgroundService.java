/*
 * Started service that routes each command by intent action in onStartCommand; apart from the
 * show-notifications action, action strings come from internal.d.k.a applied to the context and a
 * base name. Most handlers wrap their work in a k callback passed to components.b().a instead of
 * running it inline. Stopping is deferred: scheduleStopSelf arms a 500 ms TimerTask that calls
 * stopSelf only when components.b().a() returns false, and each new command cancels the pending
 * task. The value components.k().a().a(false) gates event recording, monitoring and watchdog work.
 */
package com.calravik.retail.android;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;

import com.calravik.retail.android.internal.a.j;
import com.calravik.retail.android.internal.a.q;
import com.calravik.retail.android.internal.c.k;
import com.calravik.retail.android.internal.c.p;
import com.calravik.retail.android.internal.d.g;
import com.calravik.retail.android.internal.d.i;
import com.calravik.retail.android.internal.d.l;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class PlotBackgroundService extends Service {
	private Context context = this;

	/**
	 * Internal components of the service.
	 */
	private a components;

	/**
	 * Handed to components.e().a and components.j().a; when either calls back a(), the service
	 * schedules its own stop.
	 */
	private final com.calravik.retail.android.internal.d.b stopCallback = new com.calravik.retail.android.internal.d.b() {
		@Override
		public void a() {
			scheduleStopSelf();
		}
	};

	/**
	 * Called from handleInitIntent when the token changes and currentToken.b() is false.
	 * Monitoring restarts only inside the session callback, after session.c() and
	 * components.f().a().
	 */
	private void initializeService() {
		components.b().a(new k() {
			@Override
			public void a() {
				final p session = components.g();
				session.b(new p.a() {
					@Override
					public void a(boolean wasAnonymous) {
						session.c();
						components.f().a();
						restartMonitoring();
					}
				});
			}
		});
	}

	/**
	 * Applies the settings carried by the init intent (enable on first run,
	 * cooldown period, public token) and restarts monitoring when they changed.
	 *
	 * @param intent The init intent whose extras hold the settings.
	 */
	private void handleInitIntent(final Intent intent) {
		components.b().a(new k() {
			@Override
			public void a() {
				j storage = components.k();

				boolean changed = false;

				// Applied only when storage.a().b() is true; the extra defaults to false, so
				// leaving it out changes nothing.
				if (storage.a().b() && intent.getBooleanExtra("enable_on_first_run", false))
					storage.a(true);

				if (intent.hasExtra("cooldown_period")) {
					// changed is set only when storage.s().b() is false and storage.s().a()
					// exceeds the new period: 600 against 300 gives true, 300 against 600 gives
					// false. The period is stored either way.
					changed = !storage.s().b() && storage.s().a() > intent.getIntExtra("cooldown_period", 0);

					storage.c(intent.getIntExtra("cooldown_period", 0));
				}

				if (intent.hasExtra("public_token")) {
					i<String> currentToken = storage.c();
					final String publicToken = intent.getStringExtra("public_token");

					// A null publicToken never equals the current one, so it counts as a change.
					// When currentToken.b() is false, initializeService restarts monitoring
					// itself, so changed is cleared, which also drops a change flagged by the
					// cooldown step. The token is saved in both cases.
					if (currentToken.b() || !currentToken.a().equals(publicToken)) {
						changed = true;
						if (!currentToken.b()) {
							initializeService();
							changed = false;
						}
						storage.b(publicToken);
					}
				}

				if (changed) {
					restartMonitoring();
				}
			}
		});
	}

	private void handleClickedNotification(final FilterableNotification notification, final PendingIntent pendingIntent, final boolean landingPage) {
		(new Object[1])[0] = notification.getId();
		components.b().a(new k() {
			@Override
			public void a() {
				components.f().a(notification, pendingIntent, landingPage);
			}
		});
	}

	private void replyListNotifications(final String replyToClass) {
		components.b().a(new k() {
			@Override
			public void a() {
				ArrayList<FilterableNotification> notificationList = components.g().a();
				Intent result = new Intent(com.calravik.retail.android.internal.d.k.a(context, "plot.internal.list_notifications_response"));
				// setComponent makes the broadcast explicit, to replyToClass in this app's
				// package, so only that receiver gets the list.
				result.setComponent(new ComponentName(context, replyToClass));
				result.putExtra("notifications", notificationList);
				context.sendBroadcast(result);
			}
		});
	}

	private void showNotifications(final List<FilterableNotification> filteredNotifications, final List<FilterableNotification> allNotifications) {
		components.b().a(new k() {
			@Override
			public void a() {
				components.f().a(filteredNotifications, allNotifications);
			}
		});
	}

	/*
	* Cancel scheduled location request alarm.
	*/
	private void requestLocation() {
		cancelAlarm(com.calravik.retail.android.internal.d.k.a(context, "plot.internal.location_request"));
	}

	private void replyStatus(final String replyToClass) {
		components.b().a(new k() {
			@Override
			public void a() {
				String status = components.g().b();

				Intent statusResult = new Intent(com.calravik.retail.android.internal.d.k.a(context, "plot.internal.get_status_response"));
				statusResult.setComponent(new ComponentName(context, replyToClass));
				statusResult.putExtra("status", status);
				context.sendBroadcast(statusResult);
			}
		});
	}

	private void disableService() {
		// Runs at once, outside the queued work, unlike the rest of this method.
		scheduleLocationRequest();

		components.b().a(new k() {
			@Override
			public void a() {
				// Read before components.k().a(false) below, so the disable_service event is
				// recorded only when this was true at that point; enableService mirrors it with
				// the opposite test.
				boolean isEnabled = components.k().a().a(false);
				if (isEnabled) {
					Date date = components.a().a();
					components.c().a(components.i().a(), "disable_service", date);
				}
				g.a(context, "Plot/PlotBackgroundService", "Disabling Plot plugin.");
				components.k().a(false);

				// Monitoring stops only from the session callback, after the setting is cleared.
				components.g().b(new p.a() {
					@Override
					public void a(boolean wasAnonymous) {
						stopMonitoring();
					}
				});
			}
		});
	}

	private void cancelAlarm(String action) {
		q alarmManager = components.d();
		// cancelAlarm, isLocationRequestScheduled and scheduleLocationRequest build the intent the
		// same way with request code 0. For the location_request action, all three therefore
		// address the same PendingIntent.
		Intent clock = new Intent(action, null, context, PlotBackgroundService.class);
		PendingIntent operation = alarmManager.a(0, clock, PendingIntent.FLAG_UPDATE_CURRENT);
		if (operation != null) {
			alarmManager.a(operation);
			operation.cancel();
		}
	}

	private void enableService() {
		components.b().a(new k() {
			@Override
			public void a() {
				boolean isEnabled = components.k().a().a(false);
				if (!isEnabled) {
					Date date = components.a().a();
					components.c().a(components.i().a(), "enable_service", date);
				}
				g.a(context, "Plot/PlotBackgroundService", "Enabling Plot plugin.");
				components.k().a(true);
			}
		});
	}

	private boolean isLocationRequestScheduled() {
		q alarmManager = components.d();
		Intent locationRequest = new Intent(com.calravik.retail.android.internal.d.k.a(context, "plot.internal.location_request"), null, context, PlotBackgroundService.class);

		// FLAG_NO_CREATE returns null rather than creating one, so this only tests for an existing
		// PendingIntent.
		PendingIntent requestPending = alarmManager.a(0, locationRequest, PendingIntent.FLAG_NO_CREATE);
		return requestPending != null;
	}

	/**
	 * Requests the location request pending intent with FLAG_CANCEL_CURRENT,
	 * which cancels any existing one.
	 */
	private void scheduleLocationRequest() {
		q alarmManager = components.d();
		Intent locationRequest = new Intent(com.calravik.retail.android.internal.d.k.a(context, "plot.internal.location_request"), null, context, PlotBackgroundService.class);
		alarmManager.a(0, locationRequest, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private void restartMonitoring() {
		components.b().a(new k() {
			@Override
			public void a() {
				// Always runs first. After it, an enabled state hands stopCallback to
				// components.e().a, while a disabled one lets the service stop after the 500 ms
				// delay.
				components.h().a();
				boolean isEnabled = components.k().a().a(false);

				if (isEnabled)
					components.e().a(stopCallback);
				else
					scheduleStopSelf();
			}
		});
	}

	private void stopMonitoring() {
		requestLocation();
		components.b().a(new k() {
			@Override
			public void a() {
				components.j().b();
				scheduleStopSelf();
			}
		});
	}

	private void checkWatchdog() {
		components.b().a(new k() {
			@Override
			public void a() {
				// Nothing beyond this check happens when disabled; onStartCommand skips the
				// monitoring restart for watchdog actions.
				boolean isEnabled = components.k().a().a(false);
				if (isEnabled) {
					components.j().a(stopCallback);
				}
			}
		});
	}

	/**
	 * Both fields are written under the service's monitor: scheduleStopSelf is synchronized, and
	 * the task clears them in a block on PlotBackgroundService.this.
	 */
	private Timer timer = null;
	private TimerTask stopTask = null;

	/**
	 * Cancels the pending task and schedules a new one 500 ms out, so a burst of calls leaves only
	 * the last task pending and reuses one Timer.
	 */
	private synchronized void scheduleStopSelf() {
		if (stopTask != null) {
			stopTask.cancel();
		}

		stopTask = new TimerTask() {
			@Override
			public void run() {
				if (!components.b().a()) {
					stopSelf();
				}
				// The timer is dropped after the latest scheduled task runs, and the next schedule
				// call creates a new one.
				synchronized (PlotBackgroundService.this) {
					// A task replaced while already running fails this check, so it cannot cancel
					// the Timer that now holds the newer task.
					if (stopTask == this) {
						timer.cancel();
						timer = null;
						stopTask = null;
					}
				}
			}
		};

		if (timer == null) {
			timer = new Timer();
		}

		timer.schedule(stopTask, 500L);
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		super.onCreate();

		try {
			// Built once per service instance, from d.a with the application context; every
			// handler below relies on it.
			if (components == null) {
				components = d.a(context.getApplicationContext());
			}

			(new Object[1])[0] = Build.VERSION.SDK_INT;

			components.b().a(new k() {
				@Override
				public void a() {
					components.j().a();
				}
			});
		} catch (Exception e) {
			g.a(context, "Plot/PlotBackgroundService", "Unhandled exception in onCreate", e);
		}
	}

	@Override
	public final void onDestroy() {
		try {
			components.b().a(new k() {
				@Override
				public void a() {
					if (!components.k().a().equals(new l<>(true))) {
						requestLocation();
					}
				}
			});
			super.onDestroy();
		} catch (Exception e) {
			g.a(context, "Plot/PlotBackgroundService", "Unhandled exception in onDestroy", e);
		}
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Cancels any delayed stop first so a new command keeps the service running; handlers
			// that should end it schedule the stop again.
			if (stopTask != null) {
				stopTask.cancel();
			}

			String action = null;
			// A null intent, as delivered when a sticky service is restarted, leaves action null.
			// It matches no branch, but monitoring still restarts when no location request
			// PendingIntent exists.
			if (intent != null)
				action = intent.getAction();

			(new Object[1])[0] = action;

			if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.init_service").equals(action)) {
				handleInitIntent(intent);
			} else {
				if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.start_service").equals(action)) {
					enableService();
				} else if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.stop_service").equals(action)) {
					disableService();
					// Stop returns at once and reaches none of the later branches.
					return Service.START_STICKY;
				}

				if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.watchdog").equals(action)) {
					checkWatchdog();
				} else if (!isLocationRequestScheduled() || com.calravik.retail.android.internal.d.k.a(context, "plot.internal.location_request").equals(action)) {
					restartMonitoring();
				}

				// The list, status and clicked branches are exclusive; only the clicked one
				// schedules a stop here.
				if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.list_notifications").equals(action)) {
					String replyToClass = intent.getStringExtra("replyToClass");
					replyListNotifications(replyToClass);
				} else if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.get_status").equals(action)) {
					String replyToClass = intent.getStringExtra("replyToClass");
					replyStatus(replyToClass);
				} else if (com.calravik.retail.android.internal.d.k.a(context, "plot.internal.clicked_notification").equals(action)) {
					FilterableNotification notification = intent.getParcelableExtra("notification");
					PendingIntent pendingIntent = intent.getParcelableExtra("pendingIntent");
					boolean landingPage = intent.getBooleanExtra("landingPage", false);

					handleClickedNotification(notification, pendingIntent, landingPage);
					scheduleStopSelf();
				}

				if ("com.calravik.retail.android.plot.ShowNotifications".equals(action)) {
					// Set before the lists are read so the FilterableNotification parcelables can
					// be unmarshalled. Both list extras must be present, since iterating a missing
					// one throws into the catch below.
					intent.setExtrasClassLoader(FilterableNotification.class.getClassLoader());

					List<FilterableNotification> filteredNotifications = new ArrayList<FilterableNotification>();
					for (Parcelable notification : intent.getParcelableArrayListExtra("filtered_notifications")) {
						filteredNotifications.add((FilterableNotification) notification);
					}

					List<FilterableNotification> allNotifications = new ArrayList<FilterableNotification>();
					for (Parcelable notification : intent.getParcelableArrayListExtra("all_notifications")) {
						allNotifications.add((FilterableNotification) notification);
					}

					showNotifications(filteredNotifications, allNotifications);
					scheduleStopSelf();
				}
			}
		} catch (Exception e) {
			g.a(context, "Plot/PlotBackgroundService", "Unhandled exception in onStartCommand", e);
		}

		// the system restarts the service if it is killed
		return Service.START_STICKY;
	}
}
