/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (firebase-config is not served),
 * written from the app's ActSplash, which fetches, activates and reads a few keys (getString,
 * getBoolean). A local key/value config: the values "fetched" are the ones held locally on this
 * machine, the Java system properties named "firebase.remoteconfig.<key>"; fetch takes a copy of
 * them (no more often than the interval passed to fetch), activate
 * makes the last fetched copy the active one, and the getters read the active values. A key with
 * no value reads as "" / false, as from an empty remote config.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static final String PROPERTY_PREFIX = "firebase.remoteconfig.";

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> mFetched;
    private long mLastFetchMillis;
    private Map<String, String> mActive = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        mSettings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Takes a new copy of the locally held values unless the last copy is younger than
     * minimumFetchIntervalInSeconds (0 always takes a new one).
     */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (mFetched == null || now - mLastFetchMillis >= minimumFetchIntervalInSeconds * 1000L) {
            Map<String, String> values = new HashMap<>();
            Properties properties = System.getProperties();
            for (String name : properties.stringPropertyNames()) {
                if (name.startsWith(PROPERTY_PREFIX)) {
                    values.put(name.substring(PROPERTY_PREFIX.length()), properties.getProperty(name));
                }
            }
            mFetched = values;
            mLastFetchMillis = now;
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; the task's result tells whether anything changed. */
    public synchronized Task<Boolean> activate() {
        if (mFetched == null || mFetched.equals(mActive)) {
            return Tasks.forResult(false);
        }
        mActive = new HashMap<>(mFetched);
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = mActive.get(key);
        return value != null ? value : "";
    }

    /** "1", "true", "t", "yes", "y" and "on" (any case) read as true; anything else as false. */
    public synchronized boolean getBoolean(String key) {
        String value = mActive.get(key);
        if (value == null) {
            return false;
        }
        switch (value.trim().toLowerCase()) {
            case "1":
            case "true":
            case "t":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }
}
