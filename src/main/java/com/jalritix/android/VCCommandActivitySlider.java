/*
 * Base activity for screens with a left-hand drawer menu. Its two onCreate forms load the shared
 * Settings, set the theme and build a Google API client before the screen is drawn. A subclass
 * then calls initViews, initListeners and init, and usually initViewControllers, in an order where
 * each step relies on fields the one before it filled; onResume also expects the drawer views to
 * be found already. Drawer taps go through onClickMainListener and mCategorySelectedListener into
 * the open* methods, which start other screens and often finish this one. Signed-in state, the
 * current category and the location all live in the static Settings fields and the
 * ApplicationContext singleton, which every screen shares.
 */
package com.jalritix.android;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.core.commands.Command;
import com.android.core.communications.ExecuteCommand;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.volley.NetworkImageView;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.facebook.login.LoginManager;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.items.Categories;
import com.jalritix.android.items.Category;
import com.jalritix.android.notifications.NotificationUtils;
import com.jalritix.android.utils.AnalyticsHelper;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdLogout;
import com.jalritix.android.v3.general.CommunicationConstants;
import com.jalritix.android.v3.responses.ResponseLogout;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.CategorySelectedListener;
import com.jalritix.android.views.RoundedNetworkImageView;
import com.jalritix.android.views.SideMenuButtons;

import java.util.Locale;

/**
 * Implements both Google API client callbacks because initialization registers this activity as
 * the client's connection and failure listener.
 */
public abstract class VCCommandActivitySlider
        extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Set in init from the Categories singleton and null before that, which is why
     * getRewardsCategory and getOpenCategory check it.
     */
    protected Categories mCategories;
    /**
     * Text for the location row. GetAddress or the stored postcode fills it, and setLocationText
     * treats null or empty as "no address", which picks the no-location or no-network layout.
     */
    protected String adress = "";
    protected String country = "";
    /**
     * Label from setLocationRow, fixed or custom, shown in rowLocation only when an address is
     * known.
     */
    protected String location = "";
    public int themeId = -1;
    /**
     * At most one progress dialog is referenced here: showProgressDialog dismisses the old one
     * before it makes a new one, and onPause and onDestroy drop it.
     */
    protected ProgressDialog dialog;
    protected DrawerLayout mDrawerLayout;
    protected AnalyticsHelper mAnalyticsHelper;
    /**
     * Body text of the progress dialog; handlerDialog message 1 puts it back after the connecting
     * text.
     */
    public String message;
    /**
     * Static, so one slot is shared by every instance of every subclass. executeCommandInThread
     * passes the previous thread in and stores the new one, and any screen's onDestroy interrupts
     * whatever thread is stored.
     */
    protected static Thread loadData;
    /**
     * Request code kept while the Play services error dialog offers a resolution, so the
     * REQUEST_INSTALL_PLAY_SERVICES result can reopen the location screen with the same code. It
     * stays -1 until a dialog with a resolution has been shown.
     */
    private int tempOpenLocationRequest = -1;

    /**
     * Set only by the close confirmation; onDestroy clears application memory only when it is true
     * and the activity is finishing.
     */
    public boolean closeApp = false;
    /**
     * Created in initNavigationDrawer. The lifecycle and menu callbacks check it for null because
     * a subclass may never build the drawer.
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    private ScrollView mDrawerMenu;
    private SideMenuButtons mButtons;

    /**
     * Sign-in options that request an ID token and the email address; they are handed to the
     * client below as the Google sign-in API configuration.
     */
    GoogleSignInOptions gso;
    /**
     * Auto-managed by this activity, so it connects and disconnects with the activity's lifecycle;
     * logoutGoogle only signs out while it is connected.
     */
    GoogleApiClient mGoogleApiClient;

    //Side Menu views
    public View menuContainerBottom;
    /**
     * Header name label, filled by setUserDetails and blanked by logOut.
     */
    private TextView mAccountName;
    public NetworkImageView rowHeaderProfilePicture;
    public View rowVouchers, rowMyAccount, rowLogin;
    public TextView rowLocation;
    public TextView rowLocationDetails;
    public TextView rowAccount;
    public View rowLocationContainer;
    private Button mLocationRefresh;
    private View mLocationIcon;
    private View mSelectorHelp;
    private View mSelectorSettings;
    private NetworkImageView mRowLocationBackground;
    private Toolbar mToolbar;
    /**
     * Google sign-out waits until the client is connected. logOut raises this flag and onConnected
     * reads it and clears it.
     */
    private boolean logoutFromGoogle = false;

    // older base API (as in VCCommandMapActivity): old commands run on a thread and report to
    // the handler from createHandler(); rowCoupons/rowDeals/rowHistory are the older side menu's
    // rows, which the current side menu does not have
    protected Handler handler;
    /**
     * Cached Resources and the language tag worked out in initialization.
     */
    protected Resources res;
    /**
     * Built as language-country from the default locale; for an English United States locale this
     * is "en-US".
     */
    protected String languageCode;
    public View rowCoupons, rowDeals, rowHistory;
    /**
     * Shared click listener that opens or closes the drawer through toggle, for a subclass to
     * attach to its own views.
     */
    protected View.OnClickListener onClickListenerToggle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggle();
        }
    };

    /**
     * The theme is set before initialization calls super.onCreate, so views inflated later use it;
     * the theme id comes from Settings.network as it is at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(Utils.getThemeId(Settings.network));
        initialization(savedInstanceState);
    }

    /**
     * Same start-up path as the plain onCreate, but with a theme the subclass chooses.
     */
    public void onCreate(Bundle savedInstanceState, int theme) {
        setTheme(theme);
        initialization(savedInstanceState);
    }

    /**
     * Settings are loaded before super.onCreate so that anything the superclass or a later step
     * reads from Settings is already filled.
     */
    private void initialization(Bundle savedInstanceState) {
        loadSettings();

        // Fetched before super.onCreate so that onStart and the click handlers can report screen
        // starts and events.
        mAnalyticsHelper = AnalyticsHelper.getInstance(this);
        super.onCreate(savedInstanceState);
        message = getResources().getString(R.string.Dlg_updatingOffers);
        res = getResources();
        languageCode = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();

        // Records the concrete subclass name in the crash log, so a crash report shows which
        // screen was being built.
        FirebaseCrashlytics.getInstance().log(getClass().getName());
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail().build();

        // enableAutoManage ties the client's connection to this activity's start and stop, and
        // passes this as the failure listener; the AppInvite and sign-in APIs are added to the
        // same client.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(this)
                .build();

        // Passing 0 and 0 turns off the window animation for the screen that is opening.
        overridePendingTransition(0, 0);
    }

    /**
     * Syncs the toggle icon after the drawer's state has been restored, which onCreate is too
     * early to do.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAnalyticsHelper.activityStart(this);
    }

    @Override
    protected void onResume() {
        // Reloads the country list only if another screen has not loaded it yet.
        // updateLoginMenuItem dereferences the drawer rows, so initViews must have run in the
        // subclass's onCreate.
        super.onResume();

        loadCountryList();
        updateLoginMenuItem();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Check if the dialog is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAnalyticsHelper.activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Drops references to the listeners, the drawer and the dialog, and clears the drawer
        // listener so the layout no longer calls the toggle.
        super.onDestroy();
        L.d(VCCommandActivitySlider.class.getSimpleName(), "OnDestroy", "Interrup all threads");
        // Because loadData is static, this interrupts the last command thread started by any
        // screen, not only by this one.
        if(loadData != null) {
            loadData.interrupt();
            loadData = null;
        }
        if(handlerDialog != null) {
            handlerDialog = null;
        }
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if(mCategorySelectedListener != null) {
            mCategorySelectedListener = null;
        }

        if(onClickMainListener != null) {
            onClickMainListener = null;
        }

        if(mButtons != null) {
            mButtons = null;
        }

        if(mDrawerToggle != null) {
            mDrawerToggle = null;
        }

        if(mDrawerLayout != null) {
            mDrawerLayout.setDrawerListener(null);
            mDrawerLayout = null;
        }

        if(message != null) {
            message = null;
        }

        // Application memory is cleared only when the user confirmed closing and the activity is
        // really finishing, not when it is destroyed for a configuration change.
        if(closeApp && isFinishing())
            ApplicationContext.clearMemory();

        // Alerts registered for this activity are cleared so none of them outlives it.
        Alerts.clearAlerts(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        if (mDrawerToggle != null) {
            // Lets the toggle adjust its icon to the new configuration.
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in {@link #onCreate(Bundle)} or
     * {@link #onRestoreInstanceState} (the {@link Bundle} populated by this method
     * will be passed to both).
     * <p/>
     * <p>If called, this method will occur before {@link #onStop}. There are
     * no guarantees about whether it will occur before or after {@link #onPause}.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The coordinates live in the ApplicationContext singleton, which is lost if the process
        // is killed, so they are saved here and put back in onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        L.d(VCCommandActivitySlider.class.getSimpleName(), "onSaveInstanceState", "save values");
        outState.putDouble("lat", ApplicationContext.getInstance().getCurrentLatitude());
        outState.putDouble("long", ApplicationContext.getInstance().getCurrentLongitude());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        L.d(VCCommandActivitySlider.class.getSimpleName(), "onSaveInstanceState", "restore values");

        // Bundle.getDouble returns 0.0 for a missing key, and 0 is the value that setLocationText
        // and setSideMenuLocationBackground treat as "no location".
        if (savedInstanceState != null) {
            ApplicationContext.getInstance().setCurrentLatitude(savedInstanceState.getDouble("lat"));
            ApplicationContext.getInstance().setCurrentLongitude(savedInstanceState.getDouble("long"));
        }
        // Called even when no bundle was given.
        ApplicationContext.getInstance().showInfo();
    }

    /**
     * The countries raw resource is parsed only while the shared list is null, so normally only
     * the first screen that resumes pays for it.
     */
    private void loadCountryList() {
        if(ApplicationContext.getInstance().getCountries() == null) {
            L.d(VCCommandActivitySlider.class.getSimpleName(), "Init", "THE COUNTRY LIST IS NULL WE LOAD IT");
            Utils.loadCountryId(getResources().openRawResource(R.raw.countries), getApplicationContext());
        }
    }

    /**
     * Must run after the subclass has set its content view, because every lookup uses
     * findViewById, and before init, initListeners and onResume, which use these fields without
     * checking for null.
     */
    public void initViews() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerMenu = (ScrollView) findViewById(R.id.left_drawer);

        menuContainerBottom = findViewById(R.id.menu_container_bottom);

        rowLocation = (TextView) findViewById(R.id.row_location);
        rowLocationDetails = (TextView) findViewById(R.id.row_location_details);

        rowVouchers = findViewById(R.id.row_home);
        rowAccount = (TextView) findViewById(R.id.row_account);
        rowMyAccount = findViewById(R.id.row_myaccount);
        rowLogin = findViewById(R.id.row_login);

        rowHeaderProfilePicture = (RoundedNetworkImageView) findViewById(R.id.header_myaccount_icon);
        mAccountName = (TextView) findViewById(R.id.header_myaccount_name);
        mButtons = (SideMenuButtons) findViewById(R.id.hub_buttons);

        rowLocationContainer = findViewById(R.id.row_location_container);

        mRowLocationBackground = (NetworkImageView) findViewById(R.id.row_location_background);
        mLocationRefresh = (Button) findViewById(R.id.location_filler_refresh);
        mLocationIcon = findViewById(R.id.row_location_icon);

        mSelectorHelp = findViewById(R.id.row_help_selector);
        mSelectorSettings = findViewById(R.id.row_settings_selector);

        // Sets the selector background on the home row and a left padding taken from a dimension
        // resource.
        rowVouchers.setBackgroundResource(R.drawable.menu_selector_vouchers);
        rowVouchers.setPadding(Math.round(getResources().getDimension(R.dimen.menu_button_padding)), 0, 0, 0);
        // A user counts as signed in when a login cookie exists and the user is not an msisdn
        // user. setProfilePicture, updateLoginMenuItem and the click handler use the same test.
        if (Settings.login_cookie != null && !Settings.msisdn_user)
            rowAccount.setText(R.string.crs_str_account);
        else {
            rowAccount.setText(R.string.menu_login);
        }

    }

    /**
     * Needs mCategories from init. The button strip is hidden when there are no category buttons,
     * so an empty list leaves no empty area.
     */
    public void initViewControllers() {
        mButtons.setCategories(mCategories.getButtons());
        mButtons.setVisibility(mCategories.getButtons().size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Both listener fields are set when the object is constructed, so only the views from
     * initViews must exist before this runs.
     */
    public void initListeners() {

        rowLocationContainer.setOnClickListener(onClickMainListener);

        rowVouchers.setOnClickListener(onClickMainListener);

        rowAccount.setOnClickListener(onClickMainListener);
        rowMyAccount.setOnClickListener(onClickMainListener);
        rowLogin.setOnClickListener(onClickMainListener);

        mSelectorSettings.setOnClickListener(onClickMainListener);
        mSelectorHelp.setOnClickListener(onClickMainListener);

        // Category taps in the button strip go to mCategorySelectedListener, not to
        // onClickMainListener.
        mButtons.setOnCategorySelecktedListener(mCategorySelectedListener);

        mLocationRefresh.setOnClickListener(onClickMainListener);
    }

    /**
     * mCategories is loaded first because initCustomization passes its buttons to the strip; the
     * header and location rows then fill from Settings.
     */
    public void init() {
        mCategories = Categories.getInstance(this);
        initNavigationDrawer();
        initCustomization();
        setProfilePicture();
        setLocationAddress();
        setUserDetails();
    }

    /**
     * getSupportActionBar is dereferenced without a null check, so customizeActionBar must have
     * set up the toolbar before init runs.
     */
    protected void initNavigationDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.ImageDescription,  /* "open drawer" description for accessibility */
                R.string.ImageDescription  /* "close drawer" description for accessibility */
        ) {
            // The open and closed callbacks are overridden with empty bodies and do not call
            // super, so the toggle's own open and close handling is skipped; the state change
            // callback still calls super.
            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int nextState) {
                super.onDrawerStateChanged(nextState);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Settings are read from storage only once. The country is taken from the SIM only when
     * location is on and no country id is stored yet, while the network id is read again on every
     * creation.
     */
    private void loadSettings() {
        if (!Settings.isAvailable()) {
            Settings.init(getApplicationContext());
            Settings.loadSettings();
        }

        if(Settings.use_location && Settings.country_id == 0) {
            Settings.country_id = Utils.getCountryIDFromCountryIso(BaseUtils.getSimCardCountry(this));
            Settings.country_code = Utils.getCountryCodeFromCountryIso(BaseUtils.getSimCardCountry(this));
        }

        Settings.network = Utils.getNetworkId(this);
    }

    /**
     * The default avatar also serves while the network image loads. Only a signed-in user with a
     * stored picture path gets a network image.
     */
    private void setProfilePicture() {
        rowHeaderProfilePicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rowHeaderProfilePicture.setDefaultImageResId(R.drawable.ic_avatar);

        if(Settings.login_cookie != null && !Settings.msisdn_user) {
            if (Settings.profile_picture != null) {
                // The size query is added to the stored path: a path P becomes
                // P?width=200&height=200 before Utils.getImagePath builds the URL.
                String profilePicture = Utils.getImagePath(null, Settings.profile_picture + "?width=200&height=200", null, getApplicationContext(), 0);
                rowHeaderProfilePicture.setImageUrl(profilePicture, App.getImageLoader());
            } else
                rowHeaderProfilePicture.setImageResource(R.drawable.ic_avatar);
        } else {
            rowHeaderProfilePicture.setImageResource(R.drawable.ic_avatar);
        }
    }

    /**
     * Draws a static map around the current position behind the location row, with the world map
     * drawable used as default, on error and when there is no position.
     */
    private void setSideMenuLocationBackground() {
        if (mRowLocationBackground != null) {

            mRowLocationBackground.setErrorImageResId(R.drawable.img_world_map);
            mRowLocationBackground.setDefaultImageResId(R.drawable.img_world_map);

            // A latitude of exactly 0 means "no position", so the world map is used instead.
            if(ApplicationContext.getInstance().getCurrentLatitude() != 0) {

                int size = (int) getResources().getDimension(R.dimen.side_menu_size);
                // The width is capped at 640 and the height is half the width, so a 900 pixel
                // dimension gives a 640 by 320 map and a 500 pixel one gives 500 by 250.
                if(size > 640)
                    size = 640;

                // Both coordinates are rounded to 4 decimals and passed as longitude first, then
                // latitude, with the zoom from a resource.
                String pathMap = Utils.getStaticMapPathNoMarkers(Utils.roundDouble(ApplicationContext.getInstance().getCurrentLongitude(), 4), Utils.roundDouble(ApplicationContext.getInstance().getCurrentLatitude(), 4),
                        getResources().getInteger(R.integer.map_zoom), size, size / 2, 1);
                mRowLocationBackground.setImageUrl(pathMap, App.getImageLoader(), true);

            } else {
                mRowLocationBackground.setBackgroundResource(R.drawable.img_world_map);
            }
        }
    }

    /**
     * The last name is added after a space only when it is set; otherwise the first name is shown
     * alone.
     */
    private void setUserDetails() {
        if (Settings.user_lastName != null)
            mAccountName.setText(Settings.user_name + " " + Settings.user_lastName);
        else
            mAccountName.setText(Settings.user_name);

        // Marks the label as selected, which is the state a TextView needs to scroll marquee text
        // when its layout asks for that.
        mAccountName.setSelected(true);
    }

    /**
     * Sets up one of three layouts for the location row. One params object is built and applied to
     * both text views at the end, so both always get the same gravity and weight.
     */
    protected void setLocationText() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Address known: it shows the address with the fixed or custom label, hides the refresh
        // button and left-aligns the text.
        if(adress != null && adress.length() > 0) {
            rowLocationDetails.setText(adress);
            rowLocation.setTextColor(ContextCompat.getColor(this, R.color.text_primary_color));
            rowLocation.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            rowLocation.setVisibility(View.VISIBLE);
            rowLocationDetails.setVisibility(View.VISIBLE);
            mLocationIcon.setVisibility(View.VISIBLE);
            mLocationRefresh.setVisibility(View.GONE);

            params.gravity = Gravity.LEFT;
            params.weight = 1;
            rowLocation.setTypeface(Typeface.DEFAULT);
            rowLocation.setText(location);
        } else {
            // No address and both coordinates are 0.0: it shows a bold red "no location" title
            // with an icon and hides the details, the icon and the refresh button.
            if (ApplicationContext.getInstance().getCurrentLatitude() == 0.0 && ApplicationContext.getInstance().getCurrentLongitude() == 0.0) {
                rowLocation.setText(getString(R.string.side_filler_title_no_location));
                rowLocation.setTextColor(getResources().getColor(R.color.warning_red));
                rowLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_no_location, 0, 0, 0);
                rowLocation.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.drawable_padding));
                rowLocation.setTypeface(Typeface.DEFAULT_BOLD);
                rowLocation.setVisibility(View.VISIBLE);
                rowLocationDetails.setVisibility(View.GONE);
                mLocationRefresh.setVisibility(View.GONE);
                mLocationIcon.setVisibility(View.GONE);

                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.weight = 1;
            } else {
                // A position exists but no address was resolved: it shows the no-network text with
                // a refresh button, which calls setLocationAddress again through
                // onClickMainListener.
                rowLocationDetails.setText(getString(R.string.Filler_title_no_network));
                rowLocationDetails.setTextColor(ContextCompat.getColor(this, R.color.text_primary_color));
                rowLocationDetails.setVisibility(View.VISIBLE);
                mLocationIcon.setVisibility(View.GONE);
                mLocationRefresh.setVisibility(View.VISIBLE);
                rowLocation.setVisibility(View.GONE);

                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.weight = 1;
            }
        }

        rowLocationDetails.setLayoutParams(params);
        rowLocation.setLayoutParams(params);
    }


    /**
     * Chooses the label from Settings.use_location: the fixed text when device location is used,
     * the custom text otherwise.
     */
    private void setLocationRow() {
        if (Settings.use_location) {
            location = getString(R.string.nav_location_fixed);
        } else {
            location = getString(R.string.nav_location_custom);
        }
    }

    /**
     * Looks up the category whose widget id matches and marks its button as selected in the strip.
     */
    public void setRowSelected(int widgetId) {
        L.d(VCCommandActivitySlider.class.getSimpleName(), "setRowSelected", "Widget ID = " + widgetId);
        Category item = mCategories.findByWidgetId(widgetId);
        mButtons.setSelected(item);
    }

    /**
     * Looks up the category by widget id in the same way and clears its selected mark.
     */
    public void unselectRow(int widgetId) {
        L.d(VCCommandActivitySlider.class.getSimpleName(), "unselectRow", "Widget ID = " + widgetId);

        Category item = mCategories.findByWidgetId(widgetId);
        mButtons.setUnselected(item);
    }

    /**
     * Accepts either a TextView or a container. For a container it uses the child whose tag equals
     * the menu_selectable_tag string, and it does nothing when no such child exists.
     */
    public void setRowSelected(View item) {
        TextView itemTextView = null;
        L.d(VCCommandActivitySlider.class.getSimpleName(), "setRowSelected", "View");
        if (item != null) {
            if (item instanceof TextView)
                itemTextView = (TextView) item;
            else {
                itemTextView = (TextView) item.findViewWithTag(getResources().getString(R.string.menu_selectable_tag));
            }

            if (itemTextView != null) {
                itemTextView.setTypeface(Typeface.DEFAULT_BOLD);
                itemTextView.setSelected(true);
            }
        }
    }

    /**
     * A deal-list category wins over the open-categories flag; any other category opens as an
     * offers list or a rewards hub through openSideMenuCategory.
     */
    private CategorySelectedListener mCategorySelectedListener = new CategorySelectedListener() {
        @Override
        public void categorySelected(Category category) {

            // Each category tap is reported to analytics under its display name before the screen
            // opens.
            mAnalyticsHelper.sendEvent("Side Menu", category.getHumanName());

            if(category.isDealcloud()) {
                openDealcloudList(category);
            } else if (category.isOpenCategory()) {
                openCategories();
            } else {
                openSideMenuCategory(category);
            }
        }
    };

    /**
     * Handles every drawer row except the category buttons by switching on the tapped view's id.
     */
    View.OnClickListener onClickMainListener = new View.OnClickListener() {
        @Override
        public void onClick(View listItem) {
            switch (listItem.getId()) {
                case R.id.row_location_container:
                    mAnalyticsHelper.sendEvent("Side Menu", "Location");
                    openLocationScreen(Constants.REQUEST_LOCATION, false);

                    break;
                // Home resets the category filter to 0 and reopens the main screen, or only closes
                // the drawer when this already is the main screen.
                case R.id.row_home:
                    Settings.category = 0;
                    openMainScreen(1, 0, true, false);
                    break;
                // The account row signs in a signed-out or msisdn user and opens the account
                // screen for anyone else.
                case R.id.row_account:
                    if (Settings.login_cookie == null || Settings.msisdn_user) {
                        mDrawerLayout.closeDrawer(mDrawerMenu);
                        openLoginScreen(Constants.REQUEST_SIGNIN);
                    } else {
                        openMyAccountScreen(Constants.REQUEST_MYACCOUNT);
                    }
                    break;
                case R.id.row_myaccount:
                    openMyAccountScreen(Constants.REQUEST_MYACCOUNT);
                    break;
                // A signed-in user tapping the login row only gets the rows refreshed, which
                // normally hides this row.
                case R.id.row_login:
                    if (Settings.login_cookie == null || Settings.msisdn_user) {
                        mDrawerLayout.closeDrawer(mDrawerMenu);
                        openLoginScreen(Constants.REQUEST_SIGNIN);
                    } else {
                        updateLoginMenuItem();
                    }
                    break;
                case R.id.row_settings_selector:
                    mDrawerLayout.closeDrawer(mDrawerMenu);
                    openSettingsScreen(Constants.REQUEST_SETTINGS);
                    break;
                case R.id.row_help_selector:
                    mDrawerLayout.closeDrawer(mDrawerMenu);
                    openHelp();
                    break;

                // The refresh button appears only in the no-network layout and starts a new
                // address lookup.
                case R.id.location_filler_refresh:
                    setLocationAddress();
                    break;
            }
        }
    };

    /**
     * With device location on, the address is looked up in the background and the row is filled in
     * GetAddress.onPostExecute. With a custom location, the stored postcode is used, and nothing
     * is updated when no postcode is stored.
     */
    public void setLocationAddress() {
        if (Settings.use_location) {
            new GetAddress().execute(ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude());
        } else {
            if(Settings.location_postcode != null) {
                country = Settings.country;
                adress = Settings.location_postcode;
                setLocationRow();
                setLocationText();
                setSideMenuLocationBackground();
            }
        }
    }

    /**
     * Results from the screens this class opens: sign-in, settings, location, the Play services
     * resolution, logout and the account screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(VCCommandActivitySlider.class.getSimpleName(), "OnActivityResult", "RequestCode = " + requestCode + " ResultCode = " + resultCode);
        switch (requestCode) {
            case Constants.REQUEST_SIGNIN:
                updateLoginMenuItem();
                break;
            case Constants.REQUEST_SETTINGS:
                L.d(VCCommandActivitySlider.class.getSimpleName(), "OnActivityResult", "Come back from Settings");
                // From settings, resultCode 2 first logs out. logOut itself opens the main screen
                // and finishes when this is not the main screen, which makes isFinishing true and
                // skips the second open; from the main screen, the forced open below restarts it.
                if (resultCode > 0) {
                    if(resultCode == 2) {
                        logOut(null);
                    }

                    if (!isFinishing())
                        openMainScreen(1, resultCode, false, true);
                }
                break;
            case Constants.REQUEST_LOCATION:
                L.d(VCCommandActivitySlider.class.getSimpleName(), "OnActivityResult", "Come back from location");
                if (resultCode > 0) {
                    // After a location change, the categories singleton is dropped, the sort and
                    // category are reset and the Volley cache is cleared, so the new main screen
                    // loads data for the new place.
                    Categories.killInstance();
                    Settings.sort_by = CommunicationConstants.REQUEST.FEATURED_VENUES_COMMAND;
                    Settings.category = 0;
                    App.getRequestQueue().getCache().clear();

                    openMainScreen(1, resultCode, false, true);
                }
                break;
            // The user came back from installing or updating Play services, so the location screen
            // is retried with the request code kept in tempOpenLocationRequest.
            case Constants.REQUEST_INSTALL_PLAY_SERVICES:
                openLocationWithMapIfAvailable();
                break;
            case Constants.REQUEST_LOGOUT:
                updateLoginMenuItem();
                break;
            case Constants.REQUEST_MYACCOUNT:
                // the account screen asked for a logout
                if(resultCode == RESULT_OK)
                    logOut(null);
                break;
        }
    }

    /**
     * Drops the cached categories, resets the sort and forces the main screen to reopen with
     * result code 2.
     */
    protected void restart() {
        Categories.killInstance();
        Settings.sort_by = CommunicationConstants.REQUEST.FEATURED_VENUES_COMMAND;
        openMainScreen(1, 2, false, true);
    }

    /**
     * Shows the login row or the account row with the same signed-in test as elsewhere, and moves
     * the bottom menu to fit; only the signed-in branch refreshes the name and picture.
     */
    protected void updateLoginMenuItem() {
        if (Settings.login_cookie == null || Settings.msisdn_user) {
            rowLogin.setVisibility(View.VISIBLE);
            rowMyAccount.setVisibility(View.GONE);
            rowAccount.setText(R.string.menu_login);
            setMyCloudClosedState();
        } else {
            rowLogin.setVisibility(View.GONE);
            rowMyAccount.setVisibility(View.VISIBLE);
            rowAccount.setText(R.string.crs_str_account);
            setMyCloudOpenState();
            setUserDetails();
            setProfilePicture();
        }
    }

    /**
     * Builds the offer type string: if the online and in-store types match, one is used, so
     * matching types A and A give "A"; different types A and B give "A,B".
     */
    public void openSideMenuCategory(Category item) {
        String offerType = "";

        if(item.getOnlineOfferType().equals(item.getInStoreOfferType()))
            offerType = item.getInStoreOfferType();
        else
            offerType = item.getOnlineOfferType() + "," + item.getInStoreOfferType();

        int allowedSorting;
        // Coupon categories get sort 1 with nearest offers first; all other categories get 6 with
        // popular offers first. The sort and category are stored in Settings before the screen
        // opens.
        if (item.isCoupon()) {

            allowedSorting = 1;
            Settings.sort_by = CommunicationConstants.REQUEST.NEAREST_OFFERS_COMMAND;
        } else {

            allowedSorting = 6;

            Settings.sort_by = CommunicationConstants.REQUEST.POPULAR_OFFERS_COMMAND;
        }
        Settings.category = item.getCategoryId();

        // Reward categories open the rewards hub and every other category opens the offers list,
        // each with the same offer type and sort.
        if(item.isReward())
            openRewardsHub(offerType, item, allowedSorting);
        else
            openOffersListSideMenu(offerType, item, allowedSorting);
    }

    /**
     * When this already is the deals screen, the drawer only closes. Otherwise the deals screen
     * starts and this activity finishes, so drawer navigation replaces the screen instead of
     * stacking a new one.
     */
    public void openDealcloudList(Category item) {
        if(this instanceof ActDealsSideMenu) {
            mDrawerLayout.closeDrawer(mDrawerMenu);
            return;
        }

        Settings.widget_selected = item.getWidgetId();
        Intent returnIntent = new Intent(this, ActDealsSideMenu.class);
        returnIntent.putExtra("Category_name", item.getHumanName());
        startActivityForResult(returnIntent, Constants.REQUEST_OFFERS_LIST);
        mDrawerLayout.closeDrawer(mDrawerMenu);
        finish();
    }

    public void openCategories() {
        mDrawerLayout.closeDrawer(mDrawerMenu);
        mAnalyticsHelper.sendEvent("Side Menu", "Categories");

        Intent newIntent = new Intent(this, ActCategories.class);
        startActivityForResult(newIntent, Constants.REQUEST_CATEGORIES, ActivityOptions.makeCustomAnimation(this, R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
    }

    /**
     * Settings.widget_selected holds the widget of the category screen currently open. Tapping the
     * same category only closes the drawer; a different one starts a new list screen and finishes
     * this one.
     */
    public void openOffersListSideMenu(String offerType, Category item, int allowedSorting) {

        if(Settings.widget_selected != item.getWidgetId()) {
            Settings.widget_selected = item.getWidgetId();
            Intent returnIntent = new Intent(this, ActOffersListSlider.class);
            returnIntent.putExtra("Category_name", item.getHumanName());
            returnIntent.putExtra("Offer_type", offerType);
            returnIntent.putExtra("allowedSort", allowedSorting);
            returnIntent.putExtra("coupons", item.isCoupon());
            returnIntent.putExtra("rewards", item.isReward());
            // The competitions flag is true only when the online offer type is exactly
            // "Competition".
            returnIntent.putExtra("competitions", item.getOnlineOfferType().equals("Competition"));
            startActivityForResult(returnIntent, Constants.REQUEST_OFFERS_LIST);
            mDrawerLayout.closeDrawer(mDrawerMenu);
            finish();
        } else {
            mDrawerLayout.closeDrawer(mDrawerMenu);
        }
    }

    /**
     * Uses the same widget_selected check as the offers list, but opens the rewards hub and passes
     * no coupon or competition flags.
     */
    public void openRewardsHub(String offerType, Category item, int allowedSorting) {

        if(Settings.widget_selected != item.getWidgetId()) {
            Settings.widget_selected = item.getWidgetId();
            Intent returnIntent = new Intent(this, ActRewardsHub.class);
            returnIntent.putExtra("Category_name", item.getHumanName());
            returnIntent.putExtra("Offer_type", offerType);
            returnIntent.putExtra("allowedSort", allowedSorting);
            returnIntent.putExtra("rewards", item.isReward());
            startActivityForResult(returnIntent, Constants.REQUEST_REWARDS_HUB);
            mDrawerLayout.closeDrawer(mDrawerMenu);
            finish();
        } else {
            mDrawerLayout.closeDrawer(mDrawerMenu);
        }
    }

    /**
     * Returns null before init has loaded mCategories.
     */
    public Category getRewardsCategory() {
        if (mCategories != null) {
            return mCategories.getRewards();
        }

        return null;
    }

    /**
     * Returns null before init has loaded mCategories, in the same way as getRewardsCategory.
     */
    public Category getOpenCategory() {
        if (mCategories != null) {
            return mCategories.getOpenCategory();
        }

        return null;
    }



    /**
     * From any screen other than the main screen, or when forceOpen is set, it starts the main
     * screen with the result code as an extra and finishes this one. From the main screen without
     * forceOpen, it at most closes the drawer.
     */
    private void openMainScreen(int requestCode, int resultCode, boolean closeDrawer, boolean forceOpen) {
        if ((!(this instanceof ActMain)) || forceOpen) {
            Intent newIntent = new Intent(this, ActMain.class);
            newIntent.putExtra("ResultCode", resultCode);
            startActivityForResult(newIntent, requestCode);
            if (closeDrawer)
                mDrawerLayout.closeDrawer(mDrawerMenu);

            finish();
        } else if (closeDrawer) {
            mDrawerLayout.closeDrawer(mDrawerMenu);
        }
    }

    /**
     * Each open* screen method sends an analytics event where it has one and starts its screen for
     * a result, sliding in from the left while this screen stays still.
     */
    protected void openLoginScreen(int requestCode) {

        mAnalyticsHelper.sendEvent("Side Menu", "Login");

        Intent newIntent = new Intent(this, ActSignIn.class);
        startActivityForResult(newIntent, requestCode, ActivityOptions.makeCustomAnimation(this, R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
    }

    private void openMyAccountScreen(int requestCode) {
        mAnalyticsHelper.sendEvent("Side Menu", "Account");

        Intent newIntent = new Intent(this, ActMyAccount.class);
        startActivityForResult(newIntent, requestCode, ActivityOptions.makeCustomAnimation(this, R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
    }

    public void openSettingsScreen(int requestCode) {
        mAnalyticsHelper.sendEvent("Side Menu", "Settings");

        Intent newIntent = new Intent(this, ActSettings.class);
        startActivityForResult(newIntent, requestCode, ActivityOptions.makeCustomAnimation(this, R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
    }

    private void openLocationWithMap(int requestCode) {
        Intent newIntent = new Intent(this, ActLocation.class);
        startActivityForResult(newIntent, requestCode, ActivityOptions.makeCustomAnimation(this, R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
    }

    private void openLocationNoMap(int requestCode) {
        Intent newIntent = new Intent(this, ActLocationNoMap.class);
        startActivityForResult(newIntent, requestCode, ActivityOptions.makeCustomAnimation(this, R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
    }

    /**
     * NoClassDefFoundError covers devices where the map screen's classes cannot be loaded; the
     * screen without a map is used then, as it is when Play services are unavailable.
     */
    private void openLocationWithMapIfAvailable() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            try {
                openLocationWithMap(tempOpenLocationRequest);
            } catch (NoClassDefFoundError e) {
                openLocationNoMap(tempOpenLocationRequest);
            }
        } else {
            openLocationNoMap(tempOpenLocationRequest);
        }
    }

    /**
     * Shows the map-based location screen when Play services work and the map screen otherwise.
     * For errors the user can fix, it first shows the Play services dialog.
     */
    public void openLocationScreen(final int requestCode, boolean closeDrawer) {
        int availabilityCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (availabilityCode == ConnectionResult.SUCCESS) {
            try {
                openLocationWithMap(requestCode);
            } catch (NoClassDefFoundError e) {
                openLocationNoMap(requestCode);
            }
        } else if (availabilityCode == ConnectionResult.SERVICE_INVALID) {
            openLocationNoMap(requestCode);
        } else {
            boolean resolutionAvailable = true;
            // A null resolution intent means the dialog cannot send the user to a fix, so
            // dismissing it has to open the screen without a map.
            if (GoogleApiAvailability.getInstance().getErrorResolutionPendingIntent(this, availabilityCode, Constants.REQUEST_INSTALL_PLAY_SERVICES) == null) {
                resolutionAvailable = false;
            }
            // Cancelling the error dialog also falls back to the screen without a map.
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, availabilityCode, Constants.REQUEST_INSTALL_PLAY_SERVICES, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    openLocationNoMap(requestCode);
                }
            });

            if (dialog != null) {
                dialog.show();
                if (!resolutionAvailable) {
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            openLocationNoMap(requestCode);
                        }
                    });
                } else {
                    // With a resolution, the code is kept so onActivityResult can reopen the
                    // location screen after REQUEST_INSTALL_PLAY_SERVICES returns.
                    tempOpenLocationRequest = requestCode;
                }
            } else {
                // When no error dialog can be built, it goes straight to the screen without a map.
                openLocationNoMap(requestCode);
            }
        }
        // The drawer closes only when asked; the drawer row passes false.
        if (closeDrawer) {
            mDrawerLayout.closeDrawer(mDrawerMenu);
        }
    }

    /**
     * Opens the help page from a string resource in a Custom Tab that shows the page title, with
     * the same slide-in animation as the other screens.
     */
    protected void openHelp() {
        mAnalyticsHelper.sendEvent("Side Menu", "Help");

        Uri url = Uri.parse(getString(R.string.help_url_zendesk));
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setData(url);
        startActivity(customTabsIntent.intent, ActivityOptions.makeCustomAnimation(this, R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
    }

    /**
     * Looks up the title string and hands it to the String form.
     */
    public void customizeActionBar(boolean display_up_enabled, boolean display_title, int titleId) {
        customizeActionBar(display_up_enabled, display_title, getResources().getString(titleId));
    }

    /**
     * Uses the toolbar with id single_offer_toolbar as the support action bar. If
     * setSupportActionBar throws, the error is swallowed and the bar already in place, if any, is
     * configured instead.
     */
    public void customizeActionBar(boolean display_up_enabled, boolean display_title, String title) {
        mToolbar = (Toolbar) findViewById(R.id.single_offer_toolbar);
        if(mToolbar != null)
            mToolbar.setTitleTextColor(Color.WHITE);

        try {
            setSupportActionBar(mToolbar);
        } catch (Throwable ignored) { }

        if (getSupportActionBar() != null) {
            if (display_up_enabled) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            // The title is set only when display_title is true; otherwise the title's visibility
            // is left as it was.
            if (display_title) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setTitle(title);
            }

            // The home button and the home icon are turned off in every case, so only the up arrow
            // can appear.
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Older form: title from a resource (or a text), no logo in this bar.
     */
    public void customizeActionBar(boolean showLogo, boolean display_up_enabled, boolean display_title, int titleId) {
        // showLogo is not passed on; the call goes to the three-argument form.
        customizeActionBar(display_up_enabled, display_title, titleId);
    }

    public void customizeActionBar(boolean showLogo, boolean display_up_enabled, boolean display_title, String title) {
        customizeActionBar(display_up_enabled, display_title, title);
    }

    /**
     * Opens the side menu, or closes it when open.
     */
    public void toggle() {
        // Uses the drawer fields, so initViews must have run first.
        if (mDrawerLayout.isDrawerOpen(mDrawerMenu))
            mDrawerLayout.closeDrawer(mDrawerMenu);
        else
            mDrawerLayout.openDrawer(mDrawerMenu);
    }

    /**
     * Handler for the replies of the old commands; screens that send them override it.
     */
    protected Handler createHandler() {
        // The default returns null, so the command thread gets no reply handler unless a subclass
        // overrides this.
        return null;
    }

    /**
     * Runs an old command (com.android.core) on a thread, showing the progress dialog.
     */
    protected void executeCommandInThread(Command cmd) {
        // The dialog is shown before the thread starts, so handlerDialog's text updates find a
        // dialog to change.
        showProgressDialog();
        // A new reply handler is asked for on each command, so a subclass may return a different
        // one each time.
        handler = createHandler();
        // The previous thread goes to ExecuteCommand along with the progress handler, the server
        // URL and the token, and the returned thread is stored in the static slot.
        loadData = ExecuteCommand.executeCommandInThread(cmd, loadData, handler, handlerDialog, getApplication(),
                ApplicationContext.getInstance().getServerUrl(), Settings.token);
    }

    /**
     * Sets the white icon on the action bar, if there is one, and gives the category buttons to
     * the strip; initViewControllers also sets the strip's visibility.
     */
    private void initCustomization() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.icon_white));
        mButtons.setCategories(mCategories.getButtons());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always shows the close confirmation and never reaches the superclass, so
        // only the dialog's Yes finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCloseUpDialog();
            return false;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle
        if (mDrawerToggle != null)
            mDrawerToggle.onOptionsItemSelected(item);
        // Every menu item is reported as handled, whether or not the toggle used it.
        return true;
    }

    /**
     * Any dialog already showing is dismissed first. BadTokenException, which is thrown when the
     * window can no longer add a dialog, is swallowed, so no dialog appears in that case.
     */
    public void showProgressDialog() {
        try {
            dismissProgressDialog();

            dialog = new ProgressDialog(this);

            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            // Back can cancel the dialog, but a touch outside it cannot.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading));
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Dismisses the dialog but keeps the field, so onPause and onDestroy may later dismiss the
     * same dialog again.
     */
    protected void dismissProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Asks before leaving the screen. Yes sets closeApp so onDestroy clears application memory; No
     * does nothing.
     */
    private void showCloseUpDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.ActMain_dlg_closeapp)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .alwaysCallMultiChoiceCallback()
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // closeApp is set before finish so the flag is already true when onDestroy
                        // checks it.
                        closeApp = true;
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .show();
    }

    /**
     * Signed-in layout: the bottom menu's top margin is the doubled big button height, which
     * leaves room for the account rows above it.
     */
    private void setMyCloudOpenState() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContainerBottom.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.menu_button_big_height_double);
        menuContainerBottom.setLayoutParams(params);
    }

    /**
     * Signed-out layout: the top margin is one big button height.
     */
    private void setMyCloudClosedState() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContainerBottom.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.menu_button_big_height);
        menuContainerBottom.setLayoutParams(params);
    }

    /**
     * Logs out in a fixed order. The downloaded offers and coupons are dropped, the server logout
     * is sent while the cookie is still stored, the drawer is reset and third-party sessions are
     * ended. Then Settings are reset and saved, the user is told and the main screen opens.
     */
    protected void logOut(String message) {
        ApplicationContext.getInstance().setOffersDownloaded(null);
        ApplicationContext.getInstance().setCouponsDownloaded(null);
        // Must run before Settings.resetUserDetails, because the logout command reads the login
        // cookie from Settings when it is built.
        executeLogout();
        mAccountName.setText("");
        rowMyAccount.setVisibility(View.GONE);
        rowAccount.setText(R.string.menu_login);

        // Log out of 3rd Party services
        if (Settings.user_type != null && Settings.user_type.equals("Facebook")) {
            // Facebook sign-out happens at once and any exception from it is ignored, so logout
            // still goes on.
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception e) {
            }
        } else if (Settings.user_type != null && Settings.user_type.equals("Google")) {
            // Google sign-out needs a connected client, so it is only flagged here and done in
            // onConnected.
            logoutFromGoogle = true;
        }
        Settings.resetUserDetails();
        Settings.saveSettings();

        mAnalyticsHelper.logout();

        // A null message shows the default "you have been logged out" text.
        Alerts.displayInfo(this, (message == null) ? getResources().getString(R.string.ActMain_toast_youHaveBeenLoggedOut) : message);

        NotificationUtils.updateNotificareUserDetails();
        // forceOpen is false, so on the main screen nothing is reopened here; the REQUEST_SETTINGS
        // branch of onActivityResult reopens it in that case.
        openMainScreen(Constants.REQUEST_LOGOUT, 2, false, false);
    }

    private void logoutGoogle() {
        // Signs out and revokes access only while connected; otherwise nothing happens here.
        if(mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        L.d(VCCommandActivitySlider.class.getSimpleName(), "onConnected", "GOOGLE API CONNECTED");
        // The flag is cleared before signing out, so one logout leads to only one sign-out.
        if(logoutFromGoogle) {
            logoutFromGoogle = false;
            logoutGoogle();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        L.d(VCCommandActivitySlider.class.getSimpleName(), "onConnectionFailed", "GOOGLE API FAILED CONNECTING");
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logs the suspension; the flag stays set until a later onConnected.
        L.d(VCCommandActivitySlider.class.getSimpleName(), "onConnectionFailed", "GOOGLE API CONNECTION SUSPENDED");
    }

    /**
     * Turns coordinates into an address off the UI thread. setLocationAddress passes latitude then
     * longitude, and doInBackground forwards them in that order.
     */
    private class GetAddress extends AsyncTask<Double, Void, String> {
        @Override
        protected String doInBackground(Double... longlat) {

            String address = null;
            // When both stored coordinates are 0, nothing is looked up and null is returned, which
            // sends setLocationText to the no-location layout.
            if (ApplicationContext.getInstance().getCurrentLatitude() != 0 || ApplicationContext.getInstance().getCurrentLongitude() != 0) {
                address = Utils.getAddressFromLatLong(VCCommandActivitySlider.this, longlat[0], longlat[1]);
            }

            return address;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. The result, which may be null, becomes the address, and the
            // label, the text and the map background are updated in that order.
            country = Utils.getCountryName();
            adress = result;
            setLocationRow();
            setLocationText();
            setSideMenuLocationBackground();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    // Updates the progress dialog text: 0 shows the connecting message, 1 the current message
    private Handler handlerDialog = new Handler() {
        // Created with no Looper argument while the activity object is being constructed, so it
        // posts to the thread that built the activity. Messages 0 and 1 change only the dialog
        // text, and other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if(dialog != null)
                        dialog.setMessage(getResources().getString(R.string.VCCA_dlg_connectingServer));
                    break;

                case 1:
                    if(dialog != null)
                        dialog.setMessage(message);
                    break;
            }
        }
    };

    private void executeLogout()  {
        // The logout command is built from the server type, the login cookie, the current
        // coordinates and the device UUID.
        CmdLogout api = new CmdLogout(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), ApplicationContext.getInstance().getUUID());
        // A successful reply only sends an analytics event and errors are ignored, so the local
        // logout goes ahead whatever the server answers.
        api.setListeners(new Response.Listener<ResponseWrapper<ResponseLogout>>() {
            @Override
            public void onResponse(ResponseWrapper<ResponseLogout> response) {
                mAnalyticsHelper.sendEvent(GA.ACCOUNT_ACTIONS, GA.ACCOUNT_LOGGED_OUT, GA.ACCOUNT_LOGGED_OUT, 0L);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        api.execute();
    }

    public void applyStatusBarInsets() {
        // Applies only above API level 34 and only after customizeActionBar has found the toolbar.
        // The toolbar's top margin follows the status bar and cutout inset.
        if (mToolbar != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(mToolbar, (v, insets) -> {
                Insets statusBarsInsets = insets.getInsets(
                        WindowInsetsCompat.Type.statusBars()
                                | WindowInsetsCompat.Type.displayCutout());
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                params.topMargin = statusBarsInsets.top;
                v.setLayoutParams(params);
                // The insets are returned unchanged, so other views still receive them.
                return insets;
            });

            // Asks for insets right away so the margin is set without waiting for the next layout.
            ViewCompat.requestApplyInsets(mToolbar);
        }
    }

    public void addSpaceBelowCollapsingToolbar(AppBarLayout appBarLayout, View viewBelowCollapsingToolbar) {
        // Runs only above API level 34 and when both views are given. On each scroll step, the
        // view's top margin moves between 0 and the status bar inset as the bar collapses.
        if (appBarLayout != null && viewBelowCollapsingToolbar != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Total distance the AppBarLayout can scroll
                    int maxOffset = appBarLayout.getTotalScrollRange();

                    // Status bar and display cutout insets, if known
                    Insets statusBarInsets = viewBelowCollapsingToolbar.getRootWindowInsets() != null ? WindowInsetsCompat.toWindowInsetsCompat(viewBelowCollapsingToolbar.getRootWindowInsets()).getInsets(WindowInsetsCompat.Type.statusBars()
                            | WindowInsetsCompat.Type.displayCutout()) : Insets.NONE;

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewBelowCollapsingToolbar.getLayoutParams();

                    if (params != null) {
                        // Calculate the ratio of how much the AppBarLayout has scrolled
                        float ratio = (float) -verticalOffset / maxOffset;
                        // With a scroll range of 200 and an offset of -50, the ratio is 0.25, so a
                        // 96 pixel inset gives a 24 pixel margin; fully collapsed at -200 gives
                        // 96. With a scroll range of 0 the ratio is NaN and the cast gives a
                        // margin of 0.
                        ratio = Math.min(1.0f, ratio);

                        // Grow the top margin towards the status bar height as the bar collapses
                        int topMargin = (int) (statusBarInsets.top * ratio);

                        // Layout params are set again only when the margin changes, so steady
                        // scrolling does not ask for a new layout on every frame.
                        if(params.topMargin != topMargin) {
                            params.topMargin = topMargin;
                            viewBelowCollapsingToolbar.setLayoutParams(params);
                        }
                    }
                }
            });
        }
    }
}
