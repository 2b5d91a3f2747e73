/*
 * Persisted SDK settings are read and written through static accessors that delegate to the
 * inherited Preferences getters and setters, each under a private key string with a default
 * returned when nothing is stored. The class also holds fixed constants: timing defaults in
 * milliseconds, logging switches and the server URLs. Most reads need a Context, since the stored
 * values are reached through it; getMetricsInterval and the constants do not.
 */
package com.ralnevan.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Data specific to the Ralnevan SDK.
 */
public class SdkData extends Preferences {
    public static final String SDK_VERSION_NAME = "2.3.2";

    /**
     * 1000 * 60 * 15 = 900,000 ms, fifteen minutes; returned by getLocationInterval until an
     * interval is stored.
     */
    public static final long DEFAULT_LOC_INTERVAL = 1000 * 60 * 15;
    /**
     * 1000 * 60 * 5 = 300,000 ms, five minutes; the fallback for getLocationTimeOut.
     */
    public static final long DEFAULT_LOC_TIMEOUT = 1000 * 60 * 5;

    /**
     * 1000 * 60 * 20 = 1,200,000 ms, twenty minutes; there is no stored override, so
     * getMetricsInterval always returns this.
     */
    private static final long DEFAULT_METRICS_INTERVAL = 1000 * 60 * 20;
    /**
     * These strings are the storage keys; changing one means values saved under the old key are no
     * longer read and the getter falls back to its default.
     */
    private static final String APP_KEY = "APP_KEY";
    private static final String SENDER_ID = "SENDER_ID";
    private static final String REGISTERATION_ID = "REGISTERATION_ID";
    private static final String XID = "xid";
    private static final String NOTIF_ICON = "NOTIF_ICON";
    private static final String LOCATION_INTERVAL = "LOCATION_INTERVAL";
    private static final String LOCATION_TIMEOUT = "LOCATION_TIMEOUT";
    private static final String APP_OPENED = "APP_OPENED";
    private static final String LAST_UPDATED_SDK_VER = "lastUpdatedSDKVer";
    private static final String LAST_UPDATED_OS_VER = "lastUpdatedOSVer";
    private static final String ENABLE_NOTIF = "ENABLE_NOTIF";
    private static final String ENABLE_SDK_DEF_NOTIF = "ENABLE_SDK_DEF_NOTIF";
    private static final String REGISTERED_SDK_VER = "registeredSdkVer";
    private static String OLD_APP_KEY = "oldAppKey";
    private static final String OLD_APPKEY_FOR_TAGS = "OldAppKeyForTags";
    private static final String OLD_XID_FOR_TAGS = "OldXIDForTags";
    private static final String LOC_REPEATING_UPDATE = "locRepeatingUpdate";

    public static final int INTERNAL_ERROR_1001 = 1001;
    public static final int INTERNAL_ERROR_1002 = 1002;
    
    /**
     * Enables logging.
     */
    public static final boolean LOGGING = false;

    /**
     * Log data to a file?
     */
    public static final boolean LOGGING_TO_FILE = false;

    /**
     * URLs for Ralnevan destinations.
     */
    public static class url {

        /**
         * Each URL below is SERVER_URL plus a path; those ending in a slash take an identifier
         * appended, as getUserRNUrl appends the xid, then "/details?appKey=" and the app key.
         */
        public static final String SERVER_URL = "https://sdk.api.ralnevan.com";
        public static final String REGISTRATION_URL = SERVER_URL + "/2.0/users/register";
        public static final String UPDATE_URL = SERVER_URL + "/2.0/users/";
        public static final String METRICS_URL = SERVER_URL + "/2.0/metrics/user/";
        public static final String TAGGING_URL = SERVER_URL + "/2.0/tags/";
        public static final String LOCATION_URL = SERVER_URL + "/2.0/location/";
        public static final String RICH_NOTIFICATION_DETAILS_URL = SERVER_URL + "/2.0/rn/";
    }

    public static void enableDefaultNotification(Context context, boolean value) {
        setBoolean(context, ENABLE_SDK_DEF_NOTIF, value);
    }

    /**
     * Takes the Context last, unlike most setters here, as do setLocationInterval,
     * setLocationTimeOut and setNotifIcon.
     */
    public static void enableLocRepetitiveUpdate(boolean enable, Context _context) {
        setBoolean(_context, LOC_REPEATING_UPDATE, enable);
    }

    public static void enableNotification(Context context, boolean value) {
        setBoolean(context, ENABLE_NOTIF, value);
    }

    public static String getAppKey(Context context) {
        // An unset app key reads as an empty string, whereas getXid and the old-key getters return
        // null when unset.
        return getString(context, APP_KEY, "");
    }

    public static String getDeviceId(Context context) {
        // Read straight from the platform's secure settings each call; nothing is stored in the
        // SDK's preferences.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getLastUpdatedOSVer(Context context) {
        // Defaults to the running API level, so comparing the result with Build.VERSION.SDK_INT
        // shows no change until a different level has been stored.
        return getInt(context, LAST_UPDATED_OS_VER, Build.VERSION.SDK_INT);
    }

    public static String getLastUpdatedSDKVer(Context context) {
        // Defaults to SDK_VERSION_NAME, so before anything is stored the last updated version
        // equals the current one.
        return getString(context, LAST_UPDATED_SDK_VER, SDK_VERSION_NAME);
    }

    public static long getLocationInterval(Context context) {
        return getLong(context, LOCATION_INTERVAL, DEFAULT_LOC_INTERVAL);
    }

    public static long getLocationTimeOut(Context context) {
        return getLong(context, LOCATION_TIMEOUT, DEFAULT_LOC_TIMEOUT);
    }

    public static final long getMetricsInterval() {
        return DEFAULT_METRICS_INTERVAL;
    }

    @Deprecated
    public static int getNotifIcon(Context context) {
        // Falls back to the platform's default application icon when no icon resource has been
        // stored.
        return getInt(context, NOTIF_ICON, android.R.drawable.sym_def_app_icon);
    }

    public static String getOldAppKey(Context context) {
        // Null rather than an empty string when unset, so absence can be told apart from a stored
        // empty value.
        return getString(context, OLD_APP_KEY, null);
    }

    public static String getOldAppKeyForTags(Context context) {
        return getString(context, OLD_APPKEY_FOR_TAGS, null);
    }

    public static String getOldXIDForTags(Context context) {
        return getString(context, OLD_XID_FOR_TAGS, null);
    }

    public static String getRegisteredSdkVer(Context context) {
        return getString(context, REGISTERED_SDK_VER, null);
    }

    public static String getRegistrationId(Context context) {
        return getString(context, REGISTERATION_ID, "");
    }

    public static String getSenderId(Context context) {
        return getString(context, SENDER_ID, "");
    }

    public static String getXid(Context context) {
        return getString(context, XID, null);
    }

    public static boolean isAppOpenFirstTime(Context context) {
        // Returns true until setAppOpenFirstTime stores false.
        return getBoolean(context, APP_OPENED, true);
    }

    /**
     * Enabled unless explicitly turned off, as with isNotificationEnabled.
     */
    public static boolean isDefaultNotificationEnabled(Context context) {
        return getBoolean(context, ENABLE_SDK_DEF_NOTIF, true);
    }

    public static boolean isNotificationEnabled(Context context) {
        return getBoolean(context, ENABLE_NOTIF, true);
    }

    public static boolean isRepetitiveLocUpdateEnabled(Context context) {
        // Off by default; repeating location updates only run after enableLocRepetitiveUpdate
        // stores true.
        return getBoolean(context, LOC_REPEATING_UPDATE, false);
    }

    public static void setAppKey(Context context, String appkey) {
        setString(context, APP_KEY, appkey);
    }

    public static void setAppOpenFirstTime(Context context, boolean value) {
        setBoolean(context, APP_OPENED, value);
    }

    public static void setLastUpdatedOSVer(Context context, int lastUpdatedOSVer) {
        setInt(context, LAST_UPDATED_OS_VER, lastUpdatedOSVer);
    }

    public static void setLastUpdatedSDKVer(Context context, String lastUpdatedSDKVer) {
        setString(context, LAST_UPDATED_SDK_VER, lastUpdatedSDKVer);
    }

    /**
     * The interval is in milliseconds, the same unit as DEFAULT_LOC_INTERVAL.
     */
    public static void setLocationInterval(long interval, Context context) {
        setLong(context, LOCATION_INTERVAL, interval);
    }

    public static void setLocationTimeOut(long timeout, Context context) {
        setLong(context, LOCATION_TIMEOUT, timeout);
    }

    @Deprecated
    public static void setNotifIcon(int notifIcon, Context context) {
        setInt(context, NOTIF_ICON, notifIcon);
    }

    public static void setOldAppKey(Context context, String oldAppKey) {
        setString(context, OLD_APP_KEY, oldAppKey);
    }

    public static void setOldAppKeyForTags(Context context, String oldAppKeyForTags) {
        setString(context, OLD_APPKEY_FOR_TAGS, oldAppKeyForTags);
    }

    public static void setOldXIDForTags(Context context, String oldXIDForTags) {
        setString(context, OLD_XID_FOR_TAGS, oldXIDForTags);
    }

    public static void setRegisteredSdkVer(Context context, String regVer) {
        setString(context, REGISTERED_SDK_VER, regVer);
    }

    public static void setRegistrationId(Context context, String registerationId) {
        setString(context, REGISTERATION_ID, registerationId);
    }

    public static void setSenderId(Context context, String senderId) {
        setString(context, SENDER_ID, senderId);
    }

    public static void setXid(Context context, String xid) {
        setString(context, XID, xid);
    }

}
