/*
 * Settings screen that edits the shared static fields of Settings (animation, push subscription,
 * data sharing, distance unit) through checkboxes, clickable rows and a unit dialog, and opens
 * related screens. onCreate binds the views, makes this activity the one click listener for all of
 * them, fills the widgets from Settings and asks the server for the current push preference. Each
 * edit writes straight into Settings, which onPause saves to storage. Edits that need the caller
 * to refresh raise a change level. finishAndReturn hands that level back as the result code when
 * Up or Back closes the screen, and it also sends the push state to the server if a push or
 * geofencing control was clicked.
 */
package com.jalritix.android;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.jalritix.android.dialogs.UnitDialogFragment;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdUserPushPreferences;
import com.jalritix.android.v3.commands.CmdUserPushPreferencesUpdate;
import com.jalritix.android.v3.responses.ResponseUserPushPreferences;
import com.jalritix.android.v3.responses.ResponseUserPushPreferencesUpdate;
import com.jalritix.android.v3.responses.ResponseWrapper;

public class ActSettings extends VCCommandActivity implements
        View.OnClickListener,
        UnitDialogFragment.UnitDialogListener {

    /**
     * Used as the Volley request tag for both push-preference commands.
     */
    private static final String TAG = "Settings";

    /**
     * Change level handed to setResult when the screen closes. After onCreate only setChanged
     * writes it, and it only ever raises it: the unit, animation and child-screen results push it
     * to 1 or 2.
     */
    private int changed = 0;

    /**
     * Set when the push or geofencing checkbox or its row is clicked; only then does
     * finishAndReturn send the preferences to the server.
     */
    private boolean marketingPreferences = false;

    /* Containers */
    private TextView rowTerms, rowStorage, rowHistory, rowRateUs, rowFeedback, rowInvite, tUnit;
    private CheckBox cToggleAnimation, cTogglePushNotifications, cToggleGeoNotifications, cToggleDataSharing;
    private TextView tDebugTitle ,tDebugUrl;
    private TableRow tAnimation ,tPushNotification ,tGeoNotification ,tDataSharing;
    private LinearLayout lUnits;

    /**
     * Unit labels from R.array.unit_list; Settings.unit and the position the dialog picks both
     * index into this array.
     */
    private String[] items;

    // -------------------------------------------
    // Activity Da-ta Cycle
    // -------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        L.d("ActSettings", "onCreate", "NEW SETTINGS ACTIVITY");

        // Set Content View
        setContentView(R.layout.act_settings);
        customizeActionBar(true, true, R.string.nav_settings);

        // On recreation the email saved under currentEmail is put back into Settings; if the
        // bundle has no such key, getString yields null here.
        if (savedInstanceState != null) {
            // Restore saved user email
            Settings.user_email = savedInstanceState.getString("currentEmail");
            L.d("ActSettings", "OnRestoreInstance", "UserToken: " + Settings.token);
        }

        // Initialize views
        initViews();
        // initViews must bind the fields before the listeners attach and before init reads them,
        // or they are still null.
        initListeners();
        init();

        // Each instance starts with no change reported; the async preference request started in
        // init never touches this value.
        changed = 0;

        applyStatusBarInsets();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Alerts.clearAlerts(this);

        // Detaches references under the root view after the alerts are cleared, then requests a
        // garbage collection.
        BaseUtils.unbindReferences(this, R.id.ActSettings_root);
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();

        L.d("ActSettings", "OnPause", "Set Result -> " + changed);

        // Each pause saves the in-memory Settings, so edits are kept even if the screen is left
        // without finishAndReturn.
        saveSettings();
    }

    // -------------------------------------------
    // Init code
    // -------------------------------------------
    /**
     * Init containers
     */
    private void initViews() {
        // Each id must exist in act_settings with the widget type it is cast to, otherwise the
        // cast throws or a null field fails later in initListeners.
        rowTerms = (TextView) findViewById(R.id.ActSettings_txt_tandc);
        rowStorage = (TextView) findViewById(R.id.ActSettings_txt_manageStorage);
        rowHistory = (TextView) findViewById(R.id.ActSettings_txt_history);
        rowRateUs = (TextView) findViewById(R.id.ActSettings_txt_rate);
        rowFeedback = (TextView) findViewById(R.id.ActSettings_txt_feedback);
        rowInvite = (TextView) findViewById(R.id.ActSettings_txt_invite);
        tUnit = (TextView) findViewById(R.id.tUnit);

        // Toggle
        cToggleAnimation = (CheckBox) findViewById(R.id.ActSettings_chk_animation);
        cTogglePushNotifications = (CheckBox) findViewById(R.id.ActSettings_chk_push);
        cToggleGeoNotifications = (CheckBox) findViewById(R.id.ActSettings_chk_geofencing);

        cToggleDataSharing = (CheckBox) findViewById(R.id.ActSettings_chk_data);

        // Debug
        tDebugTitle = (TextView) findViewById(R.id.tDebugTitle);
        tDebugUrl = (TextView) findViewById(R.id.tDebugUrl);

        // Toggling row listeners
        tAnimation = (TableRow) findViewById(R.id.ActSettings_txt_animation);
        tPushNotification = (TableRow) findViewById(R.id.ActSettings_txt_push);
        tGeoNotification = (TableRow) findViewById(R.id.ActSettings_txt_geofencing);

        tDataSharing = (TableRow) findViewById(R.id.ActSettings_txt_data);

        // Location Layout
        lUnits = (LinearLayout) findViewById(R.id.ActLocation_unitBox);
    }

    /**
     * Init containers listeners
     */
    private void initListeners() {

        // Rows
        rowTerms.setOnClickListener(this);
        // Every row, checkbox, the debug URL and the unit box share this activity's onClick, which
        // picks the action by view id.
        rowHistory.setOnClickListener(this);
        rowStorage.setOnClickListener(this);
        rowRateUs.setOnClickListener(this);
        rowFeedback.setOnClickListener(this);
        rowInvite.setOnClickListener(this);

        // Toggle
        cToggleAnimation.setOnClickListener(this);
        cTogglePushNotifications.setOnClickListener(this);
        cToggleGeoNotifications.setOnClickListener(this);

        cToggleDataSharing.setOnClickListener(this);

        // Debug
        tDebugUrl.setOnClickListener(this);

        // Toggling row listeners
        tAnimation.setOnClickListener(this);
        tPushNotification.setOnClickListener(this);
        tGeoNotification.setOnClickListener(this);

        tDataSharing.setOnClickListener(this);

        // Unit
        lUnits.setOnClickListener(this);
    }


    // -------------------------------------------
    // Settings code
    // -------------------------------------------
    private void init() {

        // Hides the debug title and URL when Constants.DEBUG_MODE is off, so the debug screen
        // can't be reached by tapping.
        checkDebugMode();

        // Starts an async request; its reply comes later and can overwrite the push checkbox set
        // below.
        getUserPushPreferences();

        items = getResources().getStringArray(R.array.unit_list);
        // Settings.unit must be a valid index, 0 up to items.length - 1, or this throws.
        tUnit.setText(items[Settings.unit]);

        TextView lGeneral = (TextView) findViewById(R.id.ActSettings_txt_general);
        lGeneral.setTypeface(null, Typeface.BOLD);
        TextView lAbout = (TextView) findViewById(R.id.ActSettings_txt_about);
        lAbout.setTypeface(null, Typeface.BOLD);
        TextView lMore = (TextView) findViewById(R.id.ActSettings_txt_more);
        lMore.setTypeface(null, Typeface.BOLD);
        TextView lDebug = (TextView) findViewById(R.id.tDebugTitle);
        lDebug.setTypeface(null, Typeface.BOLD);
        cToggleAnimation.setChecked(Settings.animation);
        cTogglePushNotifications.setChecked(Settings.subscribed);
        // The geofencing box always opens checked; its state is not read from Settings.
        cToggleGeoNotifications.setChecked(true);
        cToggleDataSharing.setChecked(Settings.data_sharing);

    }

    private void checkDebugMode() {
        if (!Constants.DEBUG_MODE) {
            tDebugTitle.setVisibility(View.GONE);
            tDebugUrl.setVisibility(View.GONE);
        }
    }

    // -------------------------------------------
    // Helper saving Animation
    // -------------------------------------------
    /**
     * Save User current settings
     */
    public void saveSettings() {
        // Settings.init gets the application context before saveSettings runs; any exception is
        // printed and swallowed, so a failed save can't crash onPause.
        try {
            Settings.init(getApplicationContext());
            Settings.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // -------------------------------------------
    // Click-listeners
    // -------------------------------------------

    /**
     * Set the result status if needed
     * (we do not want to change it twice or from 2 to 1)
     *
     * @param value Result status
     */
    private void setChanged(int value) {
        // Keeps the larger value: with changed at 2, setChanged(1) leaves it at 2; with changed at
        // 0, setChanged(2) gives 2.
        if (value > changed)
            changed = value;
    }

    private void setToggleAnimation() {
        // An animation change asks the caller to refresh at level 1.
        setChanged(1);
        Settings.animation = cToggleAnimation.isChecked();
    }

    private void setTogglePushNotification() {
        // Turning push on sets Settings.subscribed at once only if permission is already there;
        // otherwise the permission launcher sets it on a grant, and a denial keeps the earlier
        // value. Turning push off clears it at once.
        if (cTogglePushNotifications.isChecked()) {
            if (ensureNotificationsPermission()) {
                Settings.subscribed = true;
            }
        } else {
            Settings.subscribed = false;
        }
    }

    private void setToggleGeoNotification() {
        if (cToggleGeoNotifications.isChecked()) {
            // Geofencing only reports ON or OFF to analytics; nothing in Settings changes.
            mAnalyticsHelper.sendEvent("Settings", "Geofencing", "ON");
        } else {
            mAnalyticsHelper.sendEvent("Settings", "Geofencing", "OFF");
        }
    }

    private void setToggleDataSharing() {
        // Copies the checkbox into Settings.data_sharing without raising changed.
        if (cToggleDataSharing.isChecked()) {
            Settings.data_sharing = true;
        } else {
            Settings.data_sharing = false;
        }
    }

    private void updateUserPushPreferences() {
        // Sends the push checkbox state with the current location and device UUID; the boolean
        // after it is a constant false. Both listeners are empty, so the request's outcome is
        // never looked at.
        final CmdUserPushPreferencesUpdate cmd = new CmdUserPushPreferencesUpdate(Settings.server_type,
                Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(), cTogglePushNotifications.isChecked(),
                false,
                ApplicationContext.getInstance().getUUID());
        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseUserPushPreferencesUpdate>>() {

            @Override
            public void onResponse(ResponseWrapper<ResponseUserPushPreferencesUpdate> ignored) {
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ignored) {

            }

        });
        cmd.setTag(TAG);
        // Turns off Volley caching for this request, so the reply is not stored or served from
        // cache.
        cmd.setShouldCache(false);
        cmd.execute();
    }

    private void getUserPushPreferences() {

        // Reads the server's push preference, sending the same session cookie, location and UUID
        // as the update.
        final CmdUserPushPreferences cmd = new CmdUserPushPreferences(Settings.server_type,
                Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                ApplicationContext.getInstance().getUUID());
        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseUserPushPreferences>>() {

            @Override
            public void onResponse(ResponseWrapper<ResponseUserPushPreferences> responseWrapper) {
                // Skips all UI work once the activity is finishing.
                if (!isFinishing()) {
                    final ResponseUserPushPreferences response = responseWrapper.getResponse();
                    // setChecked does not fire the click listener, so the handler is called
                    // directly. That keeps Settings.subscribed in sync and, on Android 13 and
                    // later, may ask for permission. marketingPreferences stays false here, so
                    // this server value is not sent back on exit.
                    cTogglePushNotifications.setChecked(response.pushMessagingAllowed);
                    setTogglePushNotification();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError ignored) {
                // If the request fails, the locally stored subscription decides the checkbox.
                cTogglePushNotifications.setChecked(Settings.subscribed);
                setTogglePushNotification();
            }

        });
        cmd.setTag(TAG);
        cmd.setShouldCache(false);
        cmd.execute();
    }

    /**
     * Defines onClick events for general buttons
     *
     * @param item Item clicked
     * @return true if the event was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled; it closes through finishAndReturn, so the result code and any
        // pending preference update still go out.
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.

                // Finish activity
                finishAndReturn();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void displayUnitDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking up the tag first means repeated taps can't stack a second unit dialog.
        UnitDialogFragment fragUnit = (UnitDialogFragment) fragmentManager.findFragmentByTag("unit");
        if (fragUnit == null) {
            fragUnit = new UnitDialogFragment();
            Bundle bundle = new Bundle();
            // The dialog gets the label array and reports the chosen index back through
            // onUpdateUnit.
            bundle.putStringArray("unit_items", items);
            fragUnit.setArguments(bundle);
            fragUnit.show(fragmentManager, "unit", true);
        }
    }

    @Override
    public void onClick(View v) {
        // A CheckBox has already toggled itself before its click listener runs, so the checkbox
        // cases just read the new state. The row cases flip the box first and then run the same
        // handler.
        switch (v.getId()) {

            case R.id.tDebugUrl:
                openDebugScreen();
                break;

            case R.id.ActLocation_unitBox:
                displayUnitDialog();
                break;

            case R.id.ActSettings_chk_animation:
                setToggleAnimation();
                break;

            case R.id.ActSettings_txt_animation:
                cToggleAnimation.setChecked(!cToggleAnimation.isChecked());
                setToggleAnimation();
                break;

            case R.id.ActSettings_chk_push:
                setTogglePushNotification();
                // A direct checkbox click marks the preferences for the server update in
                // finishAndReturn.
                marketingPreferences = true;
                break;

            case R.id.ActSettings_txt_push:
                // Like a direct checkbox click, the row tap sets marketingPreferences, so this
                // change is sent to the server on exit.
                cTogglePushNotifications.setChecked(!cTogglePushNotifications.isChecked());
                setTogglePushNotification();
                marketingPreferences = true;
                break;

            case R.id.ActSettings_chk_geofencing:
                setToggleGeoNotification();
                // Geofencing clicks mark the update too, though only the push state goes into that
                // request.
                marketingPreferences = true;
                break;

            case R.id.ActSettings_txt_geofencing:
                cToggleGeoNotifications.setChecked(!cToggleGeoNotifications.isChecked());
                setToggleGeoNotification();
                marketingPreferences = true;
                break;

            case R.id.ActSettings_chk_data:
                // Data sharing changes Settings only; it neither raises changed nor marks a server
                // update.
                setToggleDataSharing();
                break;

            case R.id.ActSettings_txt_data:
                cToggleDataSharing.setChecked(!cToggleDataSharing.isChecked());
                setToggleDataSharing();
                break;

            // Launches Terms and Conditions WebScreen
            case R.id.ActSettings_txt_tandc:
                // The URL is tnc_url, then the current country id, a slash and languageCode.
                openLoadWebsiteScreen(getString(R.string.tnc_url) + ApplicationContext.getInstance().getCurrentCountryId() + "/" + languageCode);
                break;

            // Open History activity
            case R.id.ActSettings_txt_history:
                openHistoryScreen();
                break;

            // Open Storage management activity
            case R.id.ActSettings_txt_manageStorage:
                openManageStorageScreen();
                break;

            // Rate Us
            case R.id.ActSettings_txt_rate:
                openRateUs();
                break;

            // Send Feedback
            case R.id.ActSettings_txt_feedback:
                // Passes a fixed report title, an empty string, the bugs_email resource, a report
                // label and Settings.country_id to BaseUtils.sendEmail.
                BaseUtils.sendEmail(this,
                        "jalritix Android report",
                        "",
                        getResources().getString(R.string.bugs_email),
                        getString(R.string.ActVoucher_menu_report),
                        Settings.country_id);
                break;

            //Invite
            case R.id.ActSettings_txt_invite:
                inviteFriend();
                break;

        }
    }

    /**
     * Can be called to finish Activity and return appropriate code
     */
    private void finishAndReturn() {

        L.d("ActSettings", "OnKeyDown", "Back Button " + changed);

        // The update needs a login cookie; without one the preference change stays local.
        if (marketingPreferences && Settings.login_cookie != null) {
            updateUserPushPreferences();
        }

        // The result must be set before finish for the caller to receive it; the exit animation is
        // applied after finish.
        setResult(changed);
        finish();
        overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
    }

    /**
     * Defines onKeyDown system events (to return back)
     *
     * @param keyCode Code of key pressed
     * @param event   KeyEvent
     * @return boolean represents if process was completed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back closes through finishAndReturn. The method returns false for every key and passes
        // none to super.
        switch (keyCode) {

            // Exit current screen
            case KeyEvent.KEYCODE_BACK:
                // Finish activity and
                finishAndReturn();
                break;

        }
        return false;
    }

    /**
     * Called upon answer from Storage management and Debug screens
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        L.d("ActSettings", "OnActivityResult", "RequestCode: " + requestCode + " ResultCode: " + resultCode);

        switch (requestCode) {
            // Request 260 is the storage screen: result 1 or 2 raises changed to that level, and
            // any other code is ignored.
            case 260:
                if (resultCode == 1)
                    setChanged(1);
                else if (resultCode == 2)
                    setChanged(2);
                break;

            case 310:
                // Request 310 is the debug screen: the Volley cache is emptied, then the raw
                // result code goes to setChanged. So a negative code such as RESULT_OK (-1) never
                // raises the level.
                App.getRequestQueue().getCache().clear();
                setChanged(resultCode);
                break;
        }

    }

    /**
     * Starts a screen with specified url.
     *
     * @param url the url to be shown
     */
    private void openLoadWebsiteScreen(String url) {
        final Uri uri = Uri.parse(url);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // Opens the page in a Custom Tab that shows the page title, using the same slide
        // animations as the in-app screens.
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setData(uri);

        startActivity(customTabsIntent.intent, ActivityOptions.makeCustomAnimation(this,
                R.anim.activity_from_right,
                R.anim.activity_to_leftt).toBundle());
    }


    private void openManageStorageScreen() {
        final Intent intent = new Intent(this, ActManageStorage.class);
        intent.putExtra("theme", themeId);
        // Request code 260 routes this screen's answer to the storage case in onActivityResult.
        startActivityForResult(intent, 260, ActivityOptions.makeCustomAnimation(this,
                R.anim.activity_from_right,
                R.anim.activity_to_leftt).toBundle());
    }


    private void openHistoryScreen() {
        final Intent intent = new Intent(this, ActVersionHistory.class);
        intent.putExtra("theme", themeId);
        startActivity(intent, ActivityOptions.makeCustomAnimation(this,
                R.anim.activity_from_right,
                R.anim.activity_to_leftt).toBundle());
    }


    private void openDebugScreen() {
        final Intent intent = new Intent(this, ActDebugMode.class);
        intent.putExtra("theme", themeId);
        // Request code 310 routes the debug screen's answer to the cache-clearing case.
        startActivityForResult(intent, 310, ActivityOptions.makeCustomAnimation(this,
                R.anim.activity_from_right,
                R.anim.activity_to_leftt).toBundle());
    }


    private void openRateUs() {
        mAnalyticsHelper.sendEvent("Settings", "Google Play", "Google Play");
        // Opens the store page through a market URI; if no app handles it, the exception is
        // swallowed and nothing happens.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalritix.android"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {

        }
    }


    private void inviteFriend() {
        mAnalyticsHelper.sendEvent("Settings", "App Invite", "App Invite");
        final Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.app_name_uno))
                .setMessage(getString(R.string.ActSettings_txt_inviteBody))
                .build();
        // Code 12345 matches neither case in onActivityResult, so only super sees its result.
        startActivityForResult(intent, 12345);
    }

    // -------------------------------------------
    // Fragments Interaction code
    // -------------------------------------------

    @Override
    public void onUpdateUnit(int pos) {
        // pos must index items; the label, the stored unit and a level-1 change are updated
        // together.
        tUnit.setText(items[pos]);
        Settings.unit = pos;
        setChanged(1);
    }

    /**
     * Registered in a field initializer, so it exists before the activity starts, as the result
     * API requires. A grant sets Settings.subscribed; a denial changes nothing.
     */
    private final ActivityResultLauncher<String> notificationsPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    Settings.subscribed = true;
                }
            });

    /**
     * Ensures that the POST_NOTIFICATIONS permission is granted on Android 13+
     *
     * @return true if permission is granted, false otherwise
     */
    private boolean ensureNotificationsPermission() {
        // Permission is only needed for Android 13+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        // Check if permission is already granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) 
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // Permission is not granted, request it
        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            notificationsPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            // Request the permission. The launcher will handle the result
            notificationsPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }

        // Returned while the request is still pending, so setTogglePushNotification leaves
        // Settings.subscribed for the launcher callback to set.
        return false;
    }
}
