/*
 * Holds the app's user, location and display preferences as public static fields that any code can
 * read or assign, and copies them to and from one Android SharedPreferences file named by
 * PREFS_NAME. Most fields start from a private constant, and that constant is usually also the
 * fallback when a key is missing on load and the value the reset methods restore. init must be
 * called with a Context first. Until then isAvailable is false and saveSettings and loadSettings
 * do nothing. Changes to the fields live only in memory until saveSettings runs, so the usual
 * order is init, loadSettings, edit the fields, then saveSettings. showSettings writes most
 * current values to the debug log.
 */
package com.jalritix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.android.library.utils.App;
import com.jalritix.android.R;
import com.jalritix.android.general.L;

/**
 * All members are static, so there is a single process-wide set of values shared by every caller
 * that reads or assigns these fields.
 */
public class Settings {
    /**
     * Private constants without the SETTINGS_ prefix are defaults. loadSettings passes most of
     * them as the fallback for missing keys. Changing one therefore alters fresh installs and the
     * results of reset, but not users who already have that key saved.
     */
    private static final String PASS = null;
    private static final int POSTCODE_COUNTRY_ID = 0;
    private static final String CATEGORY_BANNERS = null;
    private static final boolean TOKEN_MSISDN_SHOWN = false;
    private static final int SORT_BY = 0;
    private static final String USER_EMAIL = null;
    private static final String UUID = null;
    private static final boolean DATA_SHARING = false;
    private static final int TOTAL_ONLINE = 0;
    private static final String USER_COUNTRY_CODE = null;
    private static final int COUNTRY_ID = 0;
    /**
     * The empty string is the default for both user_name and user_lastName, here, in loadSettings
     * and in both reset methods.
     */
    private static final String USER_NAME = "";
    private static final boolean MSISDN_USER = false;
    /**
     * A value of -1 is the default for user_country, user_province and user_gender. loadSettings
     * falls back to it, and both reset methods put it back.
     */
    private static final int USER_COUNTRY = -1;
    private static final int USER_GENDER = -1;
    private static final boolean MSISDN_REGISTERED = false;
    public static final int WIDGET_SELECTED = 1;
    private static final boolean MARKETING_PREFERENCES = false;
    private static final int NETWORK = 0;
    /**
     * Name of the preferences file. saveSettings and loadSettings both open it with mode 0
     * (MODE_PRIVATE). Renaming it makes existing saved values unreachable, because a new, empty
     * file would be read instead.
     */
    public static final String PREFS_NAME = "voucher_settings";
    /**
     * Default for banners_json: a JSON object with four string-valued flags, all "true". It is
     * stored and loaded as a plain String and is never parsed in this class.
     */
    private static final String BANNERS = "{\"Share\":\"true\",\"Fav\":\"true\",\"Deals\":\"true\",\"Comp\":\"true\"}";
    private static final String COUNTRY_CODE = null;
    private static final boolean TC_LOCATION = false;
    private static final float POSTCODE_LONG = 0.0F;
    private static final int TIPS = 0;
    private static final String BIRTH_DATE = null;
    /**
     * The token defaults to the string "0" rather than null. A logged-out token is therefore
     * non-null, and showSettings prints it masked as ****.
     */
    private static final String TOKEN = "0";
    private static final int NOTIFICATION_COUNT = 0;
    private static final boolean SUBSCRIBED = false;
    private static final String USER_CITY = null;
    /**
     * The -1L default for user_birth goes through the long overload, so the stored key must be
     * read back with getLong.
     */
    private static final long USER_DAY_OF_BIRTH = -1L;
    private static final String MERCHANTS_BRANCH = null;
    private static final int UNIT = 0;
    /**
     * SETTINGS_* strings are preference keys. Several keys are written as literals inside
     * saveSettings and loadSettings instead, such as "version", "unit" and "banners". A key must
     * be spelled the same in both methods, or the value is saved but never loaded back.
     */
    private static final String SETTINGS_UUID = "device_uuid";
    private static final String SETTINGS_COUNTRY = "location_country";
    private static final String SETTINGS_POSTCODE_COUNTRY_ID = "postcode_country_id";
    private static final boolean BLACKFRIDAY = false;
    private static final boolean TEST_MODE = false;
    private static final String SETTINGS_USER_TYPE = "user_type";
    private static final float POSTCODE_LAT = 0.0F;
    private static final String FACEBOOK_TOKEN = null;
    private static final String SETTINGS_NOTIFICATION_COUNT = "notification_count";
    private static final String SETTINGS_TOKEN = "token";
    private static final String SETTINGS_POSTCODE_COUNTRY_CODE = "postcode_country_code";
    private static final boolean TC_POPUP = false;
    private static final String SETTINGS_USER_COUNTRY_CODE = "user_country_code";
    private static final int TOTAL_INSTORE = 0;
    /**
     * Public default list version. loadSettings replaces the field with the stored value. For
     * example, if 29 is stored and this constant later becomes 30, loading still yields 29 until
     * reset runs or the key is missing.
     */
    public static final int VERSION = 29;
    private static final String SETTINGS_BLACKFRIDAY = "blackfriday";
    private static final String SETTINGS_USER_CITY = "user_city_name";
    private static final String SETTINGS_COUNTRY_CODE = "country_code";
    private static final boolean SHOW_HELP_ONLINE = true;
    private static final boolean SHOW_HELP = true;
    private static final String USER_TYPE = null;
    private static final boolean USE_LOCATION = true;
    private static final String ADVERT_ID = null;
    private static final String SETTINGS_ADVERT_ID = "advert_id";
    private static final String SETTINGS_MERCHANTS_BRANCH = "merchants_branch";
    private static final String SETTINGS_SORTBY = "sortby";
    private static final String SETTINGS_HUB_TAKEOVER = "hub_takeover";
    private static final int LOYALTY_SCHEME = 0;
    private static final String SETTINGS_TOKEN_MSISDN = "token_msisdn";
    private static final String SETTINGS_USER_BIRTH_DATE = "user_birth_date";
    private static final String SETTINGS_POSTCODE_LONG = "postcode_long";
    private static final String SETTINGS_SIMCARD = "simcard";
    private static final String SETTINGS_USE_LOCATION = "uselocation";
    private static final String SETTINGS_USER_PROVINCE = "user_province";
    private static final String SETTINGS_TOTAL_REDEMPTIONS = "total_redemptions";
    private static final int CATEGORY = 0;
    private static final String SETTINGS_VIEW_REDEMPTION_HELP = "view_redemption_help";
    private static final String SIMCARD = "";
    private static final String SETTINGS_WIDGET_SELECTED = "widget_selected";
    private static final String SETTINGS_POSTCODE = "location_postcode";
    private static final String SETTINGS_TIPS = "tips";
    private static final String SETTINGS_NETWORK = "network_id";
    private static final String SETTINGS_SUBSCRIBED = "subscribed";
    private static final String SETTINGS_TOTAL_INSTORE = "total_instore";
    private static final String HUB_TAKEOVER = null;
    private static final String SETTINGS_USER_GENDER = "user_gender";
    private static final String USER_POSTCODE = "";
    private static final String POSTCODE_COUNTRY_CODE = null;
    private static final boolean HUB_ADVERTS = true;
    private static final String SETTINGS_LOGIN_COOKIE = "login_cookie";
    private static final boolean ANIMATION = true;
    private static final int USER_PROVINCE = -1;
    private static final String SETTINGS_HUB_ADVERTS = "hub_adverts";
    private static final int TOTAL_REDEMPTIONS = 0;
    private static final String SETTINGS_DATA_SHARING = "data_sharing";
    private static final String SETTINGS_CATEGORY = "categoryID";
    private static final String SETTINGS_USER_EMAIL = "user";
    private static final String SETTINGS_PASS = "pass";
    private static final String SETTINGS_USER_DAY_OF_BIRTH = "user_birth";
    private static final String SETTINGS_USER_COUNTRY = "user_country";
    private static final String SETTINGS_VIEW_REDEMPTION_HELP_ONLINE = "view_redemption_help_online";
    private static final String SETTINGS_WHATS_NEW = "whats_new";
    private static final String SETTINGS_TOTAL_ONLINE = "total_online";
    private static final String SETTINGS_SPLASH_SPONSOR = "splash_sponsor";
    private static final String SETTINGS_CATEGORY_BANNERS = "category_banners";
    private static final String SETTINGS_MSISDN_USER = "msisdn_user";
    private static final String SETTINGS_TC_POPUP = "tc_popup";
    private static final String SETTINGS_TC_LOCATION = "tc_location";
    private static final String COUNTRY = null;
    private static final String TOKEN_MSISDN = null;
    private static final String SPLASH_SPONSOR = null;
    /**
     * Read from the server_type integer resource once, when the class is first initialized, so
     * App.getContext() must supply a Context at that moment. loadSettings prefers the stored
     * "server_type", so a different resource value in a new build is ignored for users who have
     * already saved. That lasts until reset restores this constant.
     */
    private static final int SERVER_TYPE = App.getContext().getResources().getInteger(R.integer.server_type);

    // categoryID -- End Current Selected Category
    public static int category = CATEGORY; //categoryID
    // uselocation -- Use user lnlg when viewing stores and deals to detect shown deals/stores
    public static boolean use_location = USE_LOCATION; //Location usage
    // sortby -- Current sort by category
    public static int sort_by = SORT_BY; //sorting category
    // user -- Current User's email address (when logged in).
    public static String user_email = USER_EMAIL; //email_address/Username
    // pass -- Current user's password (when logged in) -- this is not encrypted at all
    public static String pass = PASS; //password
    // token -- current user's token (upon successful login)
    public static String token = TOKEN; //token
    public static int version = VERSION; //list_version
    // channel, city_id, radius, hiding -- sent by the older screens' com.android.core requests
    public static int channel = 0;
    /**
     * channel, city_id, radius and hiding are never saved, loaded or reset in this class. They
     * start each process at 0, 0, 15 and false unless other code assigns them.
     */
    public static int city_id = 0;
    public static int radius = 15;
    public static boolean hiding = false; // hide offers not available now
    public static String user_name = USER_NAME; // User name
    public static String user_lastName = USER_NAME; // User last name
    public static String user_postcode = USER_POSTCODE; // User Post Code
    public static int user_gender = USER_GENDER; // User Gender (-1 -- null)
    public static long user_birth = USER_DAY_OF_BIRTH; // User day of birth
    public static String birth_date = BIRTH_DATE; // User parsed date of birth
    /**
     * Starts as null through BIRTH_DATE, the same constant loadSettings uses as its fallback.
     * Neither reset method changes it.
     */
    public static String location_postcode = BIRTH_DATE; // User parsed postcode
    public static String country = COUNTRY; // User parsed country for postcode
    /**
     * The postcode coordinates are floats, so they use the float overload of setKeyValue and must
     * be read with getFloat. Neither reset method clears them.
     */
    public static float postcode_lat = POSTCODE_LAT;
    public static float postcode_long = POSTCODE_LONG;
    //Variable use in order to know what "title bar" of the widget is selected
    public static int widget_selected = WIDGET_SELECTED; // Selected widget
    /**
     * country_id and postcode_country_id are persisted, but both reset methods leave them
     * unchanged.
     */
    public static int country_id = COUNTRY_ID; // CountryID
    public static int postcode_country_id = POSTCODE_COUNTRY_ID; // CountryID
    public static int unit = UNIT; // Distance unit
    public static int user_country = USER_COUNTRY; // User registered country
    public static String user_country_code = USER_COUNTRY_CODE;
    public static int user_province = USER_PROVINCE; // User registered province
    public static String user_city = USER_CITY; // User city
    public static String simcard = SIMCARD;
    public static boolean animation = ANIMATION;
    public static int loyalty_scheme = LOYALTY_SCHEME;
    public static String profile_picture = null;
    public static int network = NETWORK;
    public static String facebook_token = FACEBOOK_TOKEN;
    public static boolean msisdn_registered = MSISDN_REGISTERED;
    public static String token_msisdn = TOKEN_MSISDN;
    public static boolean token_msisdn_shown = TOKEN_MSISDN_SHOWN;
    public static boolean show_redemption_help = SHOW_HELP;
    public static boolean show_redemption_help_online = SHOW_HELP_ONLINE;
    public static int tips = TIPS;
    /**
     * Has no constant. It starts at 0, and loadSettings falls back to its current value, so with
     * no stored key it stays 0 or keeps whatever was assigned before loading. Neither reset method
     * touches it.
     */
    public static int whatsNewDisplayedVersion = 0;
    public static boolean test_mode = TEST_MODE;
    public static boolean subscribed = SUBSCRIBED;
    public static int total_redemptions = TOTAL_REDEMPTIONS;
    public static int total_online = TOTAL_ONLINE;
    public static int total_instore = TOTAL_INSTORE;
    public static String login_cookie = null;
    public static String country_code = COUNTRY_CODE;
    public static String postcode_country_code = POSTCODE_COUNTRY_CODE;
    public static int notification_count = NOTIFICATION_COUNT;
    public static String uuid = UUID;
    public static boolean marketingPreferencesSent = MARKETING_PREFERENCES;
    public static String banners_json = BANNERS;
    public static boolean isBlackfriday = BLACKFRIDAY;
    public static boolean isHubAdverts = HUB_ADVERTS;
    public static String user_type = USER_TYPE;
    /**
     * Copy of SERVER_TYPE that is saved and loaded like the other fields. Once it has been saved,
     * the stored value wins over the resource on later loads.
     */
    public static int server_type = SERVER_TYPE;
    public static String splash_sponsor = SPLASH_SPONSOR;
    public static String advert_id = ADVERT_ID;
    public static String category_banners = CATEGORY_BANNERS;
    public static String hub_takeover = HUB_TAKEOVER;
    public static String merchants_branch = MERCHANTS_BRANCH;
    public static boolean msisdn_user = MSISDN_USER;
    public static boolean tc_popup = TC_POPUP;
    public static boolean data_sharing = DATA_SHARING;
    public static boolean tc_location = TC_LOCATION;
    /**
     * Used only to open the preferences file. It is null until init runs, which is what
     * isAvailable tests and what turns save and load into no-ops.
     */
    private static Context ctx = null;

    /**
     * True once init has stored a non-null Context. Callers can check it before relying on save or
     * load having any effect.
     */
    public static boolean isAvailable() {
        return ctx != null;
    }

    /**
     * Stores the given Context without reading anything, so call loadSettings afterwards to pull
     * saved values into the fields. Calling it again replaces the previous Context.
     */
    public static void init(Context ctx) {
        Settings.ctx = ctx;
    }

    /**
     * Writes every persisted field into one editor and finishes with apply, so the in-memory
     * preferences update at once and the disk write happens in the background. It returns true in
     * every case, including when ctx is null and nothing was written, so the result never reports
     * whether a save happened.
     */
    public static boolean saveSettings() {
        SharedPreferences.Editor editor;
        if (ctx != null) {
            editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit();
            // Each setKeyValue call is chosen at compile time by the field's declared type. For
            // example, user_birth (long) goes to putLong and postcode_lat (float) goes to
            // putFloat. The getter in loadSettings must use the same type, because reading a key
            // with a differently typed getter throws ClassCastException. Changing a field's type
            // while keeping its key breaks loading of existing data.
            setKeyValue(editor, SETTINGS_CATEGORY, category);
            setKeyValue(editor, SETTINGS_USE_LOCATION, use_location);
            setKeyValue(editor, SETTINGS_SORTBY, sort_by);
            // Null Strings, such as user_email after a reset, are passed to putString as null.
            // That removes the key, so the next load returns the constant default.
            setKeyValue(editor, SETTINGS_USER_EMAIL, user_email);
            setKeyValue(editor, SETTINGS_PASS, pass);
            setKeyValue(editor, SETTINGS_TOKEN, token);
            setKeyValue(editor, "version", version);
            setKeyValue(editor, "user_name", user_name);
            setKeyValue(editor, "user_lastName", user_lastName);
            setKeyValue(editor, "user_postcode", user_postcode);
            setKeyValue(editor, "user_gender", user_gender);
            setKeyValue(editor, SETTINGS_USER_DAY_OF_BIRTH, user_birth);
            setKeyValue(editor, SETTINGS_USER_BIRTH_DATE, birth_date);
            setKeyValue(editor, SETTINGS_POSTCODE, location_postcode);
            setKeyValue(editor, SETTINGS_COUNTRY, country);
            setKeyValue(editor, "postcode_lat", postcode_lat);
            setKeyValue(editor, SETTINGS_POSTCODE_LONG, postcode_long);
            setKeyValue(editor, SETTINGS_WIDGET_SELECTED, widget_selected);
            setKeyValue(editor, "country_id", country_id);
            setKeyValue(editor, SETTINGS_POSTCODE_COUNTRY_ID, postcode_country_id);
            setKeyValue(editor, "unit", unit);
            setKeyValue(editor, SETTINGS_USER_COUNTRY, user_country);
            setKeyValue(editor, SETTINGS_USER_COUNTRY_CODE, user_country_code);
            setKeyValue(editor, SETTINGS_USER_PROVINCE, user_province);
            setKeyValue(editor, SETTINGS_USER_CITY, user_city);
            setKeyValue(editor, SETTINGS_SIMCARD, simcard);
            setKeyValue(editor, "animation", animation);
            setKeyValue(editor, "loyalty_scheme", loyalty_scheme);
            setKeyValue(editor, "profile_picture", profile_picture);
            setKeyValue(editor, SETTINGS_NETWORK, network);
            setKeyValue(editor, "facebook_token", facebook_token);
            // Saving server_type pins its current value in the file, which is why later loads
            // ignore a changed SERVER_TYPE.
            setKeyValue(editor, "server_type", server_type);
            setKeyValue(editor, "msisdn_registered", msisdn_registered);
            setKeyValue(editor, SETTINGS_TOKEN_MSISDN, token_msisdn);
            setKeyValue(editor, "token_msisdn_shown", token_msisdn_shown);
            setKeyValue(editor, SETTINGS_VIEW_REDEMPTION_HELP, show_redemption_help);
            setKeyValue(editor, SETTINGS_VIEW_REDEMPTION_HELP_ONLINE, show_redemption_help_online);
            setKeyValue(editor, SETTINGS_WHATS_NEW, whatsNewDisplayedVersion);
            setKeyValue(editor, SETTINGS_TIPS, tips);
            setKeyValue(editor, "test_mode", test_mode);
            setKeyValue(editor, SETTINGS_SUBSCRIBED, subscribed);
            setKeyValue(editor, SETTINGS_TOTAL_REDEMPTIONS, total_redemptions);
            setKeyValue(editor, SETTINGS_TOTAL_ONLINE, total_online);
            setKeyValue(editor, SETTINGS_TOTAL_INSTORE, total_instore);
            setKeyValue(editor, SETTINGS_LOGIN_COOKIE, login_cookie);
            setKeyValue(editor, SETTINGS_COUNTRY_CODE, country_code);
            setKeyValue(editor, SETTINGS_POSTCODE_COUNTRY_CODE, postcode_country_code);
            setKeyValue(editor, SETTINGS_NOTIFICATION_COUNT, notification_count);
            setKeyValue(editor, SETTINGS_UUID, uuid);
            setKeyValue(editor, "marketing_preferences", marketingPreferencesSent);
            setKeyValue(editor, "banners", banners_json);
            setKeyValue(editor, SETTINGS_BLACKFRIDAY, isBlackfriday);
            setKeyValue(editor, SETTINGS_HUB_ADVERTS, isHubAdverts);
            setKeyValue(editor, SETTINGS_USER_TYPE, user_type);
            setKeyValue(editor, SETTINGS_SPLASH_SPONSOR, splash_sponsor);
            setKeyValue(editor, SETTINGS_ADVERT_ID, advert_id);
            setKeyValue(editor, SETTINGS_CATEGORY_BANNERS, category_banners);
            setKeyValue(editor, SETTINGS_HUB_TAKEOVER, hub_takeover);
            setKeyValue(editor, SETTINGS_MERCHANTS_BRANCH, merchants_branch);
            setKeyValue(editor, SETTINGS_MSISDN_USER, msisdn_user);
            setKeyValue(editor, SETTINGS_TC_POPUP, tc_popup);
            setKeyValue(editor, SETTINGS_DATA_SHARING, data_sharing);
            setKeyValue(editor, SETTINGS_TC_LOCATION, tc_location);
            // A single apply after all the puts writes the whole set together, instead of one
            // write per key.
            editor.apply();
        }
        return true;
    }

    /**
     * Overwrites the fields from the preferences file, and does nothing when ctx is null, leaving
     * the current values in place. Keys that were never saved return the supplied fallback.
     */
    public static void loadSettings() {
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);

            // Up to token_msisdn_shown the fallback is the constant, so a missing key restores the
            // default even if the field was changed in memory before this call.
            category = settings.getInt(SETTINGS_CATEGORY, CATEGORY);
            use_location = settings.getBoolean(SETTINGS_USE_LOCATION, USE_LOCATION);
            sort_by = settings.getInt(SETTINGS_SORTBY, SORT_BY);
            user_email = settings.getString(SETTINGS_USER_EMAIL, USER_EMAIL);
            pass = settings.getString(SETTINGS_PASS, PASS);
            token = settings.getString(SETTINGS_TOKEN, TOKEN);
            version = settings.getInt("version", VERSION);
            user_name = settings.getString("user_name", USER_NAME);
            user_lastName = settings.getString("user_lastName", USER_NAME);
            user_postcode = settings.getString("user_postcode", USER_POSTCODE);
            user_gender = settings.getInt("user_gender", USER_GENDER);
            user_birth = settings.getLong(SETTINGS_USER_DAY_OF_BIRTH, USER_DAY_OF_BIRTH);
            birth_date = settings.getString(SETTINGS_USER_BIRTH_DATE, BIRTH_DATE);
            // Falls back to BIRTH_DATE, which is null and matches the field's starting value.
            location_postcode = settings.getString(SETTINGS_POSTCODE, BIRTH_DATE);
            country = settings.getString(SETTINGS_COUNTRY, COUNTRY);
            postcode_lat = settings.getFloat("postcode_lat", POSTCODE_LAT);
            postcode_long = settings.getFloat(SETTINGS_POSTCODE_LONG, POSTCODE_LONG);
            widget_selected = settings.getInt(SETTINGS_WIDGET_SELECTED, WIDGET_SELECTED);
            country_id = settings.getInt("country_id", COUNTRY_ID);
            postcode_country_id = settings.getInt(SETTINGS_POSTCODE_COUNTRY_ID, POSTCODE_COUNTRY_ID);
            unit = settings.getInt("unit", UNIT);
            user_country = settings.getInt(SETTINGS_USER_COUNTRY, USER_COUNTRY);
            user_country_code = settings.getString(SETTINGS_USER_COUNTRY_CODE, USER_COUNTRY_CODE);
            user_province = settings.getInt(SETTINGS_USER_PROVINCE, USER_PROVINCE);
            user_city = settings.getString(SETTINGS_USER_CITY, USER_CITY);
            simcard = settings.getString(SETTINGS_SIMCARD, SIMCARD);
            animation = settings.getBoolean("animation", ANIMATION);
            loyalty_scheme = settings.getInt("loyalty_scheme", LOYALTY_SCHEME);
            // profile_picture, facebook_token and token_msisdn fall back to a literal null.
            // FACEBOOK_TOKEN and TOKEN_MSISDN are also null, so the result is the same as using
            // the constants.
            profile_picture = settings.getString("profile_picture", null);
            network = settings.getInt(SETTINGS_NETWORK, NETWORK);
            facebook_token = settings.getString("facebook_token", null);
            server_type = settings.getInt("server_type", SERVER_TYPE);
            msisdn_registered = settings.getBoolean("msisdn_registered", MSISDN_REGISTERED);
            token_msisdn = settings.getString(SETTINGS_TOKEN_MSISDN, null);
            token_msisdn_shown = settings.getBoolean("token_msisdn_shown", TOKEN_MSISDN_SHOWN);
            // From here on the current in-memory values are the defaults
            show_redemption_help = settings.getBoolean(SETTINGS_VIEW_REDEMPTION_HELP, show_redemption_help);
            // For example, if show_redemption_help_online was set to false before this call and
            // its key was never stored, it stays false instead of returning to SHOW_HELP_ONLINE
            // (true).
            show_redemption_help_online = settings.getBoolean(SETTINGS_VIEW_REDEMPTION_HELP_ONLINE, show_redemption_help_online);
            whatsNewDisplayedVersion = settings.getInt(SETTINGS_WHATS_NEW, whatsNewDisplayedVersion);
            tips = settings.getInt(SETTINGS_TIPS, tips);
            test_mode = settings.getBoolean("test_mode", test_mode);
            subscribed = settings.getBoolean(SETTINGS_SUBSCRIBED, subscribed);
            total_redemptions = settings.getInt(SETTINGS_TOTAL_REDEMPTIONS, total_redemptions);
            total_online = settings.getInt(SETTINGS_TOTAL_ONLINE, total_online);
            total_instore = settings.getInt(SETTINGS_TOTAL_INSTORE, total_instore);
            login_cookie = settings.getString(SETTINGS_LOGIN_COOKIE, login_cookie);
            country_code = settings.getString(SETTINGS_COUNTRY_CODE, country_code);
            postcode_country_code = settings.getString(SETTINGS_POSTCODE_COUNTRY_CODE, postcode_country_code);
            notification_count = settings.getInt(SETTINGS_NOTIFICATION_COUNT, notification_count);
            // When the key is absent, uuid keeps its in-memory value, so a value assigned before
            // loading survives and is stored on the next save.
            uuid = settings.getString(SETTINGS_UUID, uuid);
            marketingPreferencesSent = settings.getBoolean("marketing_preferences", marketingPreferencesSent);
            banners_json = settings.getString("banners", banners_json);
            isBlackfriday = settings.getBoolean(SETTINGS_BLACKFRIDAY, isBlackfriday);
            isHubAdverts = settings.getBoolean(SETTINGS_HUB_ADVERTS, isHubAdverts);
            user_type = settings.getString(SETTINGS_USER_TYPE, user_type);
            splash_sponsor = settings.getString(SETTINGS_SPLASH_SPONSOR, splash_sponsor);
            advert_id = settings.getString(SETTINGS_ADVERT_ID, advert_id);
            category_banners = settings.getString(SETTINGS_CATEGORY_BANNERS, category_banners);
            hub_takeover = settings.getString(SETTINGS_HUB_TAKEOVER, hub_takeover);
            merchants_branch = settings.getString(SETTINGS_MERCHANTS_BRANCH, merchants_branch);
            msisdn_user = settings.getBoolean(SETTINGS_MSISDN_USER, msisdn_user);
            tc_popup = settings.getBoolean(SETTINGS_TC_POPUP, tc_popup);
            data_sharing = settings.getBoolean(SETTINGS_DATA_SHARING, data_sharing);
            tc_location = settings.getBoolean(SETTINGS_TC_LOCATION, tc_location);
        }
    }

    /**
     * Each overload forwards to the matching typed put of the editor. Java picks the overload from
     * the argument's declared type, which lets saveSettings use one name for ints, Strings,
     * booleans, longs and floats.
     */
    private static void setKeyValue(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
    }

    private static void setKeyValue(SharedPreferences.Editor editor, String key, String value) {
        editor.putString(key, value);
    }

    private static void setKeyValue(SharedPreferences.Editor editor, String key, boolean value) {
        editor.putBoolean(key, value);
    }

    private static void setKeyValue(SharedPreferences.Editor editor, String key, long value) {
        editor.putLong(key, value);
    }

    private static void setKeyValue(SharedPreferences.Editor editor, String key, float value) {
        editor.putFloat(key, value);
    }

    //Delete any dynamic setting
    public static void reset() {
        // Restores many fields to their constants in memory only. Nothing is written until
        // saveSettings runs, and calling loadSettings before that brings the stored values back.
        // Besides the three noted below, reset leaves these untouched: use_location,
        // location_postcode, country, the postcode coordinates, country_id, postcode_country_id,
        // simcard, network, token_msisdn, token_msisdn_shown, whatsNewDisplayedVersion,
        // subscribed, the three totals, marketingPreferencesSent, tc_popup, data_sharing and
        // tc_location.
        category = CATEGORY;
        sort_by = SORT_BY;
        user_email = USER_EMAIL;
        pass = PASS;
        token = TOKEN;
        version = VERSION;
        user_name = USER_NAME;
        user_lastName = USER_NAME;
        user_postcode = USER_POSTCODE;
        user_gender = USER_GENDER;
        user_birth = USER_DAY_OF_BIRTH;
        birth_date = BIRTH_DATE;
        widget_selected = WIDGET_SELECTED;
        unit = UNIT;
        user_country = USER_COUNTRY;
        user_country_code = USER_COUNTRY_CODE;
        user_province = USER_PROVINCE;
        user_city = USER_CITY;
        animation = ANIMATION;
        loyalty_scheme = LOYALTY_SCHEME;
        profile_picture = null;
        facebook_token = FACEBOOK_TOKEN;
        // server_type returns to the resource value read at class load, so the next save replaces
        // the pinned stored value.
        server_type = SERVER_TYPE;
        msisdn_registered = MSISDN_REGISTERED;
        show_redemption_help = SHOW_HELP;
        show_redemption_help_online = SHOW_HELP_ONLINE;
        tips = TIPS;
        test_mode = TEST_MODE;
        login_cookie = null;
        notification_count = NOTIFICATION_COUNT;
        banners_json = BANNERS;
        isBlackfriday = BLACKFRIDAY;
        isHubAdverts = HUB_ADVERTS;
        user_type = USER_TYPE;
        splash_sponsor = SPLASH_SPONSOR;
        advert_id = ADVERT_ID;
        category_banners = CATEGORY_BANNERS;
        hub_takeover = HUB_TAKEOVER;
        merchants_branch = MERCHANTS_BRANCH;
        //I don't deleter country_code ;)
        //I don't deleter postcode_country_code ;)
        //I don't deleter UUID ;)
        msisdn_user = MSISDN_USER;
    }

    /**
     * Clears the account fields (credentials, profile, loyalty scheme, login cookie, notification
     * count, user type, msisdn_user) and sets isHubAdverts back to true. Location, display, help,
     * version and counter settings stay as they are. Like reset, it changes memory only, so
     * saveSettings is needed to persist the result.
     */
    public static void resetUserDetails() {
        user_email = USER_EMAIL;
        pass = PASS;
        token = TOKEN;
        user_name = USER_NAME;
        user_lastName = USER_NAME;
        user_postcode = USER_POSTCODE;
        user_gender = USER_GENDER;
        user_birth = USER_DAY_OF_BIRTH;
        birth_date = BIRTH_DATE;
        user_country = USER_COUNTRY;
        user_country_code = USER_COUNTRY_CODE;
        user_province = USER_PROVINCE;
        user_city = USER_CITY;
        loyalty_scheme = LOYALTY_SCHEME;
        profile_picture = null;
        facebook_token = FACEBOOK_TOKEN;
        login_cookie = null;
        notification_count = NOTIFICATION_COUNT;
        isHubAdverts = HUB_ADVERTS;
        user_type = USER_TYPE;
        msisdn_user = MSISDN_USER;
    }

    /**
     * Logs the current values under the tag "Settings" through L.d. token, pass and login_cookie
     * print as **** when non-null and as null otherwise. All other logged values are printed as
     * they are held.
     */
    public static void showSettings() {
        L.d("Settings", "", "-------------------------- SETTINGS -------------------------");
        L.d("Settings", "", "Token: " + (token == null ? null : "****") + " Name: " + user_name + " Last Name: " + user_lastName + " Gender: " + user_gender + " Birth: " + user_birth + " User Email: " + user_email);
        L.d("Settings", "", "User Country: " + user_country + " User Province: " + user_province + " User City: " + user_city + " PostCode: " + user_postcode);
        L.d("Settings", "", "LOCATION_POSTCODE: " + location_postcode + " POSTCODE_LAT: " + postcode_lat + " POSTCODE_LONG: " + postcode_long);
        L.d("Settings", "", "Birth Date: " + birth_date);
        L.d("Settings", "", "Category: " + category + " Location: " + use_location + " SortBy: " + sort_by + " Pass: " + (pass == null ? null : "****"));
        L.d("Settings", "", "Version: " + version);
        L.d("Settings", "", "Widget Selected: " + widget_selected + " Country ID: " + country_id + " Country CODE: " + country_code + " Unit: " + unit);
        // server_type is logged under the label "Server URL", but the value printed is the integer
        // taken from the resource or the preferences.
        L.d("Settings", "", "Simcard: " + simcard + " Network: " + network + " Animation: " + animation + " Loyalty: " + loyalty_scheme + " Profile URL: " + profile_picture + " Server URL: " + server_type);
        L.d("Settings", "", "Token MSISDN: " + token_msisdn + " Token MSISDN SHOWN: " + token_msisdn_shown + " category tip shown:" + tips + " testMode: " + test_mode);
        L.d("Settings", "", "Subscribed " + subscribed + " Total redemptions: " + total_redemptions + " Total online: " + total_online + " Total in-store: " + total_instore);
        L.d("Settings", "", "Login Cookie " + (login_cookie == null ? null : "****"));
        L.d("Settings", "", "Notification Count " + notification_count);
        L.d("Settings", "", "UUID " + uuid);
        L.d("Settings", "", "BANNERS " + banners_json);
        L.d("Settings", "", "BLACKFRIDAY " + isBlackfriday);
        L.d("Settings", "", "HUB ADVERTS " + isHubAdverts);
        L.d("Settings", "", "User Type " + user_type);
        L.d("Settings", "", "Advert ID " + advert_id);
        L.d("Settings", "", "------------------------ SETTINGS FIN ------------------------");
    }
}
