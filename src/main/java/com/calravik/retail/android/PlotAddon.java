package com.calravik.retail.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.calravik.retail.android.internal.util.None;
import com.calravik.retail.android.internal.v.ActionNames;
import com.calravik.retail.android.internal.v.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Abstract class for SDK extensions
 * <p>
 * <p>Subclass PlotAddon to create an addon to the Plot SDK. To register your addon, use the {@link #register} method.
 * Once registered, <code>onInit</code>, <code>onEnabled(Context context)</code> and <code>onDisabled</code> will be called
 * upon initialisation, enabling and disabling the Plot SDK.</p>
 * <p>
 * <p>Good practice is to perform your registration in a static initialiser block of your addon class. This way, your
 * addon will be registered automatically as soon as your class is loaded. For example:</p>
 * <pre>
 * {@code
 * public class MyAddon extends PlotAddon {
 *
 *     static {
 *         register(MyAddon.class, ApplicationProvider.getApplicationContext());
 *     }
 *
 *     @Override
 *     public void onEnabled(Context context) {
 *         // Do something
 *     }
 * }
 * }
 * </pre>
 */
@SuppressWarnings({"unused", "RefusedBequest", "WeakerAccess"})
public abstract class PlotAddon extends BroadcastReceiver {
	// Extra key under which the init broadcast carries the serialized PlotConfiguration.
	static final String PLOT_ADDON_INIT = "plot_addon_init";
	private static final String PLOT_ADDON_REGISTRY = "plot.addon.registry";
	private static final String PLOT_ADDON_PREFERENCES = "plot.addon.preferences";

	/**
	 * Register addon, should be called by addon at bootstrap time.
	 *
	 * @param clazz   {@link PlotAddon} to be registered
	 * @param context plot context reference
	 */
	public static final void register(Class<? extends PlotAddon> clazz, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PLOT_ADDON_PREFERENCES, Context.MODE_PRIVATE);
		// Copied because the set returned by getStringSet must not be modified in place.
		Set<String> s = new HashSet<>(sharedPreferences.getStringSet(PLOT_ADDON_REGISTRY, new HashSet<String>()));

		// Register
		s.add(clazz.getName());

		// Save
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putStringSet(PLOT_ADDON_REGISTRY, s);
		// commit writes synchronously, so the registry is stored before register returns.
		editor.commit();
	}

	/**
	 * Unregister addon.
	 *
	 * @param clazz   {@link PlotAddon} to be unregistered
	 * @param context plot context reference
	 */
	public static final void unregister(Class<? extends PlotAddon> clazz, Context context) {
		Logger.log(context, None.getInstance(), "PlotAddon", "Unregistering addon: ", clazz.getCanonicalName());
		SharedPreferences sharedPreferences = context.getSharedPreferences(PLOT_ADDON_PREFERENCES, Context.MODE_PRIVATE);
		// Copied before removing for the same reason as in register; removing an absent name is a
		// no-op.
		Set<String> s = new HashSet<>(sharedPreferences.getStringSet(PLOT_ADDON_REGISTRY, new HashSet<String>()));

		// Registry
		s.remove(clazz.getCanonicalName());
		s.remove(clazz.getName());

		// Save
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putStringSet(PLOT_ADDON_REGISTRY, s);
		editor.commit();
	}

	/**
	 * Called when the Plot SDK is enabled
	 *
	 * @param context plot context reference
	 */
	public void onEnabled(Context context) {

	}

	/**
	 * Callback for when the Plot SDK is disabled
	 *
	 * @param context plot context reference
	 */
	public void onDisabled(Context context) {

	}

	public void onInit(Context context, PlotConfiguration plotConfiguration) {

	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Dispatches by action; an init broadcast without the configuration extra is ignored.
		if (ActionNames.get(context, "plot.addon.init").equals(intent.getAction())) {
			if (intent.hasExtra(PLOT_ADDON_INIT)) {
				PlotConfiguration configuration = (PlotConfiguration) intent.getSerializableExtra(PLOT_ADDON_INIT);
				onInit(context, configuration);
			}
		} else if (ActionNames.get(context, "plot.addon.enable").equals(intent.getAction())) {
			onEnabled(context);
		} else if (ActionNames.get(context, "plot.addon.disable").equals(intent.getAction())) {
			onDisabled(context);
		}
	}

	// Instantiates every stored addon by class name and registers it at runtime for the three
	// addon actions.
	public static final void registerAddons(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PLOT_ADDON_PREFERENCES, Context.MODE_PRIVATE);
		Set<String> addons = sharedPreferences.getStringSet(PLOT_ADDON_REGISTRY, new HashSet<String>());

		for (String addon : addons) {
			Logger.log(context, None.getInstance(), "PlotAddon", "Registering addon: %s", addon);
			try {
				// Names are binary names as returned by getName, the form forName expects; an
				// unresolvable name is only logged.
				Class<?> plotAddonClass = Class.forName(addon);
				// Needs a public no-argument constructor; otherwise the exception is logged and
				// the next addon is tried.
				Object instance = plotAddonClass.newInstance();
				registerAddonReceiver(context, (BroadcastReceiver) instance, "plot.addon.init");
				registerAddonReceiver(context, (BroadcastReceiver) instance, "plot.addon.enable");
				registerAddonReceiver(context, (BroadcastReceiver) instance, "plot.addon.disable");
			} catch (ClassNotFoundException e) {
				Logger.log(context, None.getInstance(), "PlotAddon", "Error registering broadcast receiver", e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				Logger.log(context, None.getInstance(), "PlotAddon", "Error registering broadcast receiver", e.getLocalizedMessage());
			} catch (InstantiationException e) {
				Logger.log(context, None.getInstance(), "PlotAddon", "Error registering broadcast receiver", e.getLocalizedMessage());
			} catch (ClassCastException e) {
				Logger.log(context, None.getInstance(), "PlotAddon", "Error registering broadcast receiver", e.getLocalizedMessage());
			}
		}
	}

	private static void registerAddonReceiver(Context context, BroadcastReceiver receiver, String action) {
		IntentFilter filter = new IntentFilter(ActionNames.get(context, action));
		// From Android 13 on an export flag is required; NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}
}
