/*
 * Stand-in for the Blueshift SDK's entry point com.blueshift.Blueshift (marketing / customer
 * analytics), written from the app's callers: MyApp (initialize, in-app registration per started
 * activity) and BlueshiftEventTracker (identifyUser). Plain stand-in: it keeps what it is given
 * (the configuration, the identified user's fields, the activity registered for in-app messages,
 * a GUID device id) and sends nothing.
 */
package com.blueshift;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.blueshift.model.Configuration;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

public class Blueshift {

    private static final String TAG = "Blueshift";
    private static final String PREFS = "blueshift_stand_in";
    private static final String PREF_DEVICE_ID = "device_id";

    public enum DeviceIdSource {
        GUID
    }

    private static Blueshift sInstance;

    private final Context mContext;
    private Configuration mConfiguration;
    private String mDeviceId;
    private final HashMap<String, Object> mUserInfo = new HashMap<>();
    private WeakReference<Activity> mInAppActivity;

    private Blueshift(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Blueshift getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Blueshift(context);
        }
        return sInstance;
    }

    /**
     * Keeps the configuration; with the GUID source the device id is a random UUID made once and
     * kept in the app's preferences.
     */
    public synchronized void initialize(Configuration configuration) {
        mConfiguration = configuration;
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mDeviceId = prefs.getString(PREF_DEVICE_ID, null);
        if (mDeviceId == null) {
            mDeviceId = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DEVICE_ID, mDeviceId).apply();
        }
        Log.d(TAG, "initialize " + configuration + " device " + mDeviceId);
    }

    /**
     * Merges the given fields into the identified user; fields left out keep their earlier value.
     * canBatchThisEvent only chose batched or immediate sending, and nothing is sent here.
     */
    public synchronized void identifyUser(HashMap<String, Object> details, boolean canBatchThisEvent) {
        if (details != null) {
            mUserInfo.putAll(details);
        }
        Log.d(TAG, "identifyUser " + mUserInfo.keySet() + " (device " + mDeviceId + ")");
    }

    /** The activity started last is the one in-app messages would be shown over. */
    public synchronized void registerForInAppMessages(Activity activity) {
        mInAppActivity = new WeakReference<>(activity);
    }

    /** Drops the registration only when it is still the given activity's. */
    public synchronized void unregisterForInAppMessages(Activity activity) {
        if (mInAppActivity != null && mInAppActivity.get() == activity) {
            mInAppActivity = null;
        }
    }
}
