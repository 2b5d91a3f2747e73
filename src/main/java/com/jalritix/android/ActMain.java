/*
 * Runs the app's main hub screen. It shows category, featured, near-me and banner rows through an
 * AdapterHub in a RecyclerView, or an UnsupportedCountryFiller when the current country is not
 * supported. Hub clicks arrive through the RecyclerViewClickListener callbacks. They either open
 * another activity right away or first load offer, category, branch or merchant data through
 * tagged command objects whose listeners then open the next screen. Launched screens read the
 * static Settings fields for category, sort and widget, and onActivityResult resets or refreshes
 * them by request code. onResume registers the gravity sensor, the connectivity receiver and the
 * location listener and rebuilds the list when needed; onPause undoes each of these and saves
 * Settings.
 */
package com.jalritix.android;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.android.library.map.MyLocationListener;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.AppRater;
import com.base.android.library.utils.BaseUtils;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.dialogs.ShareDialogFragment;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.items.Categories;
import com.jalritix.android.items.Category;
import com.jalritix.android.items.PlaceId;
import com.jalritix.android.list.AdapterHub;
import com.jalritix.android.utils.AnalyticsHelper;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdCategoryInfo;
import com.jalritix.android.v3.commands.CmdMerchantDetails;
import com.jalritix.android.v3.commands.CmdOfferDetails;
import com.jalritix.android.v3.commands.CmdOffersBranch;
import com.jalritix.android.v3.commands.CmdUserRedeemOffer;
import com.jalritix.android.v3.items.Advert;
import com.jalritix.android.v3.items.Branch;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.items.OfferRedemption;
import com.jalritix.android.v3.responses.ResponseCategoryInfo;
import com.jalritix.android.v3.responses.ResponseMerchantDetails;
import com.jalritix.android.v3.responses.ResponseOfferDetails;
import com.jalritix.android.v3.responses.ResponseOffersBranch;
import com.jalritix.android.v3.responses.ResponseUserRedeemOffer;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.SheetLayout;
import com.jalritix.android.views.UnsupportedCountryFiller;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Receives four kinds of callbacks. Platform location fixes come through MyLocationListener, a
 * place picked in the unsupported-country filler arrives as a PlaceId, hub row events come from
 * AdapterHub, and gravity readings tilt the hub's animations.
 */
public class ActMain extends VCCommandActivitySlider
        implements LocationListener, UnsupportedCountryFiller.ChangeLocationListener,
        AdapterHub.RecyclerViewClickListener, SensorEventListener {

    private static final String kLOG_TAG = "ActMain";

    /**
     * The two location codes go to requestLocationPermissions and are matched in
     * onRequestPermissionsResult; any other code reaching that method falls into its default
     * branch. REQUEST_CHECK_SETTINGS is passed to startResolutionForResult, and its result lands
     * in onActivityResult's default case, which does nothing.
     */
    private static final int REQUEST_LOCATION_FEATURED = 100;
    private static final int REQUEST_LOCATION_NEAR_ME = 200;
    private static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Stays true until initResume first builds the list. While it is true, onLocationChanged
     * ignores fixes and onActivityResult builds the list itself. init(true) sets it back to true.
     */
    private boolean firstTime = true;

    /**
     * A comma-separated offer type list, written to and read back from the saved instance state.
     */
    private String offerType = "InStoreMobile,OnlineCode,OnlineDeal,OnlineSale,OnlineReward,Competition";
    /**
     * Both offer-type fields stay null until onRestoreInstanceState fills them from a saved
     * bundle.
     */
    private String inStoreOfferType;
    private String onlineOfferType;
    /**
     * Read once when the activity object is built. onNewIntent compares it with the current
     * country id to decide whether the whole screen must be relaunched for a new country.
     */
    private int oldCountryId = ApplicationContext.getInstance().getCurrentCountryId();
    private RecyclerView hubRecyclerView;
    private LinearLayoutManager hubLayoutManager;
    private AdapterHub adapterHub;
    /**
     * Best fix known so far. initLocation and onLocationChanged replace it and copy its
     * coordinates into ApplicationContext, which every command here reads its latitude and
     * longitude from.
     */
    private Location currentLocation = null;
    public MyLocationListener mLocationListener = null;
    /**
     * Tracks the last connectivity broadcast. Only a change from false to true sends stored
     * redemptions. A failed redemption sets it back to false, so the next connected broadcast
     * sends them again.
     */
    private boolean internetOn = false;
    private BroadcastReceiver networkStateReceiver;
    /**
     * onPause copies currentOrientation here, and initResume compares the two to skip rebuilding
     * the list. Both start at 0, which is Configuration.ORIENTATION_UNDEFINED, so neither matches
     * a real orientation until the first resume.
     */
    private int previousOrientation = 0;
    private int currentOrientation = 0;
    private UnsupportedCountryFiller mUnsupportedCountryFiller;
    private FloatingActionButton mFAB;
    private SheetLayout mSheetLayout;
    /**
     * Set in initViewControllers from whether a near-me category exists. It gates the map screen
     * and the near-me category reset done when a 541 result comes back.
     */
    private boolean mHasNearMe;
    private SensorManager sensorManager;
    private Sensor gravity;
    /**
     * onCreate appends the creation time in milliseconds, and every command gets this value
     * through setTag. onDestroy passes the same value to cleanListeners, so only this instance's
     * pending listeners are targeted.
     */
    private String TAG = "ActMain";

    //check Google play settings
    GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        // The Google API client builder in checkGooglePlayServicesForLocation needs these
        // callbacks. Both do nothing, because the check acts only on the settings result.
        @Override
        public void onConnected(Bundle bundle) {}
        @Override
        public void onConnectionSuspended(int i) {}
    };
    /**
     * Does nothing on a failed connection, so a failure leaves the location settings check without
     * any visible effect.
     */
    GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}
    };
    /**
     * Handles the location settings check result. SUCCESS and SETTINGS_CHANGE_UNAVAILABLE do
     * nothing. RESOLUTION_REQUIRED opens the system dialog with REQUEST_CHECK_SETTINGS, and if
     * that intent cannot be sent the exception is ignored.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(@NonNull Result result) {
            final Status status = result.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied. But could be fixed by showing the user
                    // a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        status.startResolutionForResult(ActMain.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                    break;

                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    // Location settings are not satisfied. However, we have no way to fix the
                    // settings so we won't show the dialog.
                    break;
            }
        }
    };

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires. The callback ignores the answer, so a grant made through
     * this launcher does not set Settings.subscribed.
     */
    private final ActivityResultLauncher<String> notificationsPermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    granted -> { });


    /**
     * Order matters here. The layout must be set before initViews looks up views, initViews must
     * run before initListeners attaches listeners to them, and initViewControllers reads
     * mCategories to set mHasNearMe before any hub click can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(kLOG_TAG, "onCreate", "onCreate");
        // Makes this instance's request tag differ from that of any earlier ActMain. See the field
        // comment for how the tag is used.
        TAG += System.currentTimeMillis();
        setContentView(R.layout.act_main);
        customizeActionBar(false, true, R.string.app_name_uno);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without a gravity sensor.
        gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

        initViews();
        initListeners();
        // A null bundle means a fresh start, so the Settings sort and widget values are reset. A
        // recreated activity keeps the values it had.
        init(savedInstanceState == null);
        initViewControllers();
        setRowSelected(rowVouchers);
        // With autoLaunchDeepLink set to true, Play services launches the deep link itself, so the
        // callback only logs the status.
        PendingResult<AppInviteInvitationResult> result =
                AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, true);
        result.setResultCallback(new ResultCallback<AppInviteInvitationResult>() {
            @Override
            public void onResult(@NonNull AppInviteInvitationResult appInviteInvitationResult) {
                L.d(kLOG_TAG, "invitation", "getInvitation:onResult:" + appInviteInvitationResult.getStatus());
                // because autoLaunchDeepLink = true we don't have to do anything
                // here, but we could set that to false and manually choose
                // an Activity to launch to handle the deep link here.
            }
        });
        // handleIntent only logs, so the launch intent's data has no effect here.
        if (getIntent()!=null) {
            handleIntent(getIntent());
        }
        applyStatusBarInsets();
    }

    /**
     * Sensor, receiver and location listener are registered again on every resume and released in
     * onPause. invalidateOptionsMenu makes onPrepareOptionsMenu recompute search visibility and
     * the inbox badge from the current Settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_NORMAL);
        registerNetworkBroadCastReceiver();
        initLocation();
        // Rebuilds the hub adapter only on the first resume or after an orientation change; see
        // initResume.
        initResume();
        invalidateOptionsMenu();
        if (adapterHub!=null) {
            adapterHub.setAnimationStatus(true);
        }
    }

    /**
     * Reverses each registration made in onResume, and saves Settings so the values launched
     * screens changed are kept.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        savePrefs();
        if (mLocationListener != null) {
            mLocationListener.stopListening();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that exception is ignored here.
        try {
            unregisterReceiver(networkStateReceiver);
        } catch (IllegalArgumentException e) {
        }
        if (adapterHub!=null) {
            adapterHub.setAnimationStatus(false);
        }
        // Stored last so the next initResume can tell whether the device was rotated while paused.
        previousOrientation = currentOrientation;
    }

    /**
     * Called before the activity is destroyed.
     * Cleans the pending request listeners and the database.
     * Drops the location listener.
     * Stops any alerts
     */
    @Override
	protected void onDestroy() {
        // Removes this instance's request listeners before the views are released, then frees the
        // database, location listener, analytics instance and alerts. super.onDestroy is called
        // only after all of that.
        L.d(kLOG_TAG, "onDestroy", "onDestroy clean TAG " + TAG);
        App.getRequestQueue().cleanListeners(TAG);

        DBAdapter.clean();

        if(hubRecyclerView!=null) {
            hubRecyclerView=null;
        }

        mLocationListener = null;

        AnalyticsHelper.killInstance();
        Alerts.clearAlerts(ActMain.this);
        BaseUtils.unbindReferences(this, R.id.drawer_layout);

        System.gc();
        BaseUtils.logHeap(this.getClass());
		super.onDestroy();
	}

	/**
	 * Called when ActMain is brought to the front again. A changed country relaunches the screen;
	 * otherwise a ResultCode extra of 1 or 2 refreshes the list, and a missing extra reads as -1
	 * and does nothing.
	 */
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.d(kLOG_TAG, "newIntent", "Trying to open ActMain again");
        if(oldCountryId != ApplicationContext.getInstance().getCurrentCountryId()){
            // Resets the Categories singleton, the sort and the category, and clears the request
            // cache, so the relaunched screen loads the new country's data instead of reusing the
            // old country's responses.
            Categories.killInstance();
            /*** Reload the app and get data from the country now selected ***/
            Settings.sort_by = 243;
            Settings.category = 0;
            // Relaunches with the original launch intent. The pending transition is overridden to
            // (0, 0) around both finish and startActivity, and FLAG_ACTIVITY_NO_ANIMATION is
            // added, so the restart shows no animation.
            Intent intentLanguage = getIntent();
            overridePendingTransition(0, 0);
            intentLanguage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            closeApp = false;
            finish();
            App.getRequestQueue().getCache().clear();
            overridePendingTransition(0, 0);
            startActivity(intentLanguage);
        }else {
            // Handle the result code sent back with the intent
            int result_code = intent.getIntExtra("ResultCode", -1);
            if (result_code == 1 || result_code == 2) {
                refreshActualList();
            }
            // Runs even when no ResultCode extra is present, so the login item reflects any login
            // change made while this screen was in the background.
            updateLoginMenuItem();
        }

	}

    /**
     * Called when the activity is about to be destroyed.
     * Saves the current location, offer types and orientations as a bundle.
     */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Reads for every key here are done in onRestoreInstanceState; a key added on one side
		// must be added on the other.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putParcelable("location", currentLocation);
		savedInstanceState.putString("OfferType", offerType);
		savedInstanceState.putString("InStoreOfferType", inStoreOfferType);
		savedInstanceState.putString("OnlineOfferType", onlineOfferType);
        savedInstanceState.putInt("Orientation", currentOrientation);
        savedInstanceState.putInt("prevOrientation", previousOrientation);
	}

    /**
     * Retrieves the location, offer type, in store and online offer types from the savedInstanceState.
     * @param savedInstanceState bundle which was saved when the activity was destroyed.
     */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The framework calls this after onCreate and before onResume, so initResume sees the
		// restored orientations.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			currentLocation = savedInstanceState.getParcelable("location");
			offerType = savedInstanceState.getString("OfferType");
			inStoreOfferType = savedInstanceState.getString("InStoreOfferType");
			onlineOfferType = savedInstanceState.getString("OnlineOfferType");
            currentOrientation = savedInstanceState.getInt("Orientation");
            previousOrientation = savedInstanceState.getInt("prevOrientation");
		}
	}

    /**
     * Called from onCreate with true only on a fresh start. It then forces sort_by to 243 and
     * widget_selected to 0 and marks the list for building; with false only super.init runs.
     */
    public void init(boolean restoreFromSettings){
        super.init();
        if(restoreFromSettings) {
            Settings.sort_by = 243;
            Settings.widget_selected = 0;
            firstTime = true;
        }
    }


    /**
     * The scroll listener reports the first and last visible positions to the adapter whenever the
     * scroll state changes, and skips reporting until an adapter exists.
     */
    @Override
    public void initViews() {
        super.initViews();
        mFAB = findViewById(R.id.fab);
        mSheetLayout = findViewById(R.id.bottom_sheet);

        mUnsupportedCountryFiller = findViewById(R.id.hub_unsupported_country);
        hubRecyclerView = findViewById(R.id.hub_recyclerView);
        hubLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        hubRecyclerView.setLayoutManager(hubLayoutManager);
        // The item animator is set to null, so notifyItemChanged and notifyDataSetChanged redraw
        // rows without the default change animations.
        hubRecyclerView.setItemAnimator(null);
        hubRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(adapterHub!=null) {
                    adapterHub.updateLastItemVisible(hubLayoutManager.findLastVisibleItemPosition());
                    adapterHub.updateFirstItemVisible(hubLayoutManager.findFirstVisibleItemPosition());
                }
            }
        });


    }

    /**
     * mCategories comes from the superclass and must be loaded by the time this runs, because
     * getNearMe is read here.
     */
    @Override
    public void initViewControllers() {
        super.initViewControllers();
        mHasNearMe = mCategories.getNearMe() != null;
        // The flag is set and saved before the dialog is shown, so the notifications and privacy
        // dialog appears at most once, even if the app closes while it is open.
        if(!Settings.tc_popup){
            Settings.tc_popup = true;
            Settings.saveSettings();
            showNotificationsDialog();
        }
    }

    /**
     * The filler's click listener and this activity's changeLocation both open the location screen
     * with request code 460. A FAB tap opens search. The sheet layout's FAB-animation-end callback
     * opens the categories screen, and the 680 result contracts the FAB again.
     */
    @Override
    public void initListeners() {
        super.initListeners();
        View.OnClickListener changeLocationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAnalyticsHelper.sendEvent("Hub", "Location");
                openLocationScreen(460, false);
            }
        };
        mUnsupportedCountryFiller.setChangeLocationClickListener(changeLocationClickListener);
        mUnsupportedCountryFiller.setChangeLocationListener(this);

        mSheetLayout.setFab(mFAB);
        mSheetLayout.setFabAnimationEndListener(new SheetLayout.OnFabAnimationEndListener() {
            @Override
            public void onFabAnimationEnd() {
                openCategoriesScreen();
            }
        });

        mFAB.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openSearchScreen();
                                    }
                                }
        );

    }

    /**
     * Initializes the location listener.
     */
    private void initLocation() {
        // A new listener is created on every resume and stopped in onPause.
        mLocationListener = new MyLocationListener(getApplicationContext());
        mLocationListener.startListening(this);
        // Chooses between the fix already held, which may have been restored from the bundle, and
        // the listener's last known fix. Coordinates are copied to ApplicationContext only when
        // the result is not null.
        currentLocation = mLocationListener.getBestLastKnowLocation(currentLocation);
        if (currentLocation != null) {
            ApplicationContext.getInstance().setCurrentLatitude(currentLocation.getLatitude());
            ApplicationContext.getInstance().setCurrentLongitude(currentLocation.getLongitude());
        }
    }

    /**
     * Saves the selected settings to disk.
     */
    public void savePrefs() {
        // Settings.init is called with the application context before saving. Any exception is
        // only printed, so onPause always completes.
        try {
            Settings.init(getApplicationContext());
            Settings.saveSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the hub list on the first run or after an orientation change.
     * Shows the unsupported country filler if the current country is not supported.
     */
    private void initResume() {
        // Example: the user returns from another screen still in portrait, so previous and current
        // are both 1 and firstTime is false; the method returns and the existing adapter is kept.
        // A change from 1 (portrait) to 2 (landscape) passes the check and rebuilds the adapter.
        currentOrientation = getResources().getConfiguration().orientation;
        if (!firstTime && previousOrientation == currentOrientation) {
            return;
        }

        // A country counts as supported when Utils accepts its id as a string and a country code
        // is also set. refreshActualList and onPrepareOptionsMenu apply the same test.
        if (Utils.isCountrySupported(String.valueOf(ApplicationContext.getInstance().getCurrentCountryId())) && ApplicationContext.getInstance().getCurrentCountryCode() != null) {

            // The adapter gets the category list with placeholders, the featured offers, the
            // near-me flag and the banners. seeAllClick later indexes the same list by the
            // adapter's position.
            adapterHub = new AdapterHub(this, (ArrayList<Category>) mCategories.getCategoriesWithPlaceHolders(), this, mAnalyticsHelper, mCategories.getFeatured(), mHasNearMe, mCategories.getBanners());
            hubRecyclerView.setAdapter(adapterHub);

            mUnsupportedCountryFiller.setVisibility(View.GONE);
            hubRecyclerView.setVisibility(View.VISIBLE);

        } else {
            // Shows the supported countries in the filler and hides the list, so the user can pick
            // a different location.
            mUnsupportedCountryFiller.setSupportedLocations(ApplicationContext.getInstance().getCountries());
            mUnsupportedCountryFiller.setVisibility(View.VISIBLE);
            hubRecyclerView.setVisibility(View.GONE);
        }
        // Set only after a branch has run, so onActivityResult and onLocationChanged treat the
        // list as built from here on.
        firstTime = false;
    }


    /**
     * Binds this activity, it will be notified if internet connection is present or not.
     */
    private void registerNetworkBroadCastReceiver() {
        // A new receiver object replaces the previous one on each resume; onPause unregisters the
        // current one. A missing EXTRA_NO_CONNECTIVITY is read as false and counts as connected.
        networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    if (!internetOn) {
                        checkOffersToRedeemd();
                    }
                    internetOn = true;
                } else {
                    internetOn = false;
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, intentFilter);
    }

    /**
     * Requests the location permissions if not granted already
     * @param requestId id to identify request
     * @return true if permission granted, false otherwise.
     */
    private boolean requestLocationPermissions(int requestId) {
        // Returns true only when fine location is already granted. On false, a request for fine
        // and coarse location is started, and the answer arrives in onRequestPermissionsResult
        // under requestId. Both request branches make the same call, so the rationale check does
        // not change what the user sees.
        boolean hasLocationPermission = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = false;

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        requestId);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        requestId);
            }
        } else {
            hasLocationPermission = true;
        }
        return hasLocationPermission;
    }

    /**
     * Callback after requesting request permission
     * @param requestCode check int for FEATURED or NEARME request
     * @param permissions requested permissions
     * @param grantResults results of permission problems
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only grantResults[0] is checked, which is the fine location entry because it is first in
        // the requested array. An empty array means the request was cancelled and is treated as a
        // denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Snackbar snackbar;
        switch (requestCode) {

            case REQUEST_LOCATION_FEATURED:
                //refresh location
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (adapterHub!=null) {
                        adapterHub.notifyDataSetChanged();
                    }
                } else {
                    // The snackbar's Settings action opens the app's system details page, where
                    // the user can grant the permission by hand.
                    snackbar = Snackbar.make(findViewById(R.id.main_root),
                            getString(R.string.Filler_message_no_location_permission),
                            Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.menu_settings), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettingsScreen();
                                }
                            });
                    snackbar.show();
                }
                break;

            case REQUEST_LOCATION_NEAR_ME:
                //refresh the row of the near me
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (adapterHub!=null) {
                        adapterHub.notifyDataSetChanged();
                    }
                } else {
                    snackbar = Snackbar.make(findViewById(R.id.main_root),
                            getString(R.string.Filler_message_no_location_permission),
                            Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.menu_settings), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openAppSettingsScreen();
                                }
                            });
                    snackbar.show();
                }

                break;
            // Any other request code lands here; a granted first result marks the user as
            // subscribed.
            default:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Settings.subscribed = true;
                }
                break;
        }
    }

    /**
     * The location label prefers a non-empty country name, then the address unless it is null or
     * the literal text "null", then the unknown-location string. adress and country are superclass
     * fields, and the near-me row always receives adress.
     */
    @Override
    protected void setLocationText() {
        super.setLocationText();
        if (adapterHub!=null) {
            adapterHub.updateNearMeLocation(adress);
        }
        if(country!=null && country.length() > 0) {
            mUnsupportedCountryFiller.setLocation(country);
        } else if(adress!=null && !adress.equals("null")){
            mUnsupportedCountryFiller.setLocation(adress);
        } else {
            mUnsupportedCountryFiller.setLocation(getString(R.string.Utils_txt_unknownLocation));
        }
    }



    /**
     * Loads the selected category, loads the offers for the selected category
     *
     * @param ti_inStore	offer type in store
     * @param ti_online   offer type online
     * @param category	category selected
     * @param allowedSort	sort default
     * @param bannerImageUrl	banner image of the category, may be null
     */
    private void openOffersList(String ti_inStore, String ti_online, final Category category, int allowedSort, String bannerImageUrl) {
        // The launched list reads the category and sort from Settings, so callers set those before
        // calling. The category id is sent as a string. The banner URL extra is left out when
        // null, so the receiver finds no such key. The 541 result code makes onActivityResult
        // reset the category, sort and widget.
        L.d(kLOG_TAG, "openOffersList", "Category: " + category.getName() + " ID: " + Settings.category + " AllowedSort: " + allowedSort);
        Settings.widget_selected = category.getWidgetId();
        Intent i = new Intent(ActMain.this, ActOffersListContainer.class);
        i.putExtra("Category_name", category.getHumanName());
        i.putExtra("InStore Offer_type", ti_inStore);
        i.putExtra("Online Offer_type", ti_online);
        i.putExtra("allowedSort", allowedSort);
        i.putExtra("Category_id", "" + category.getCategoryId());
        i.putExtra("is_banner", category.isBanner());
        if (bannerImageUrl != null) {
            i.putExtra("bannerImageUrl", bannerImageUrl);
        }
        startActivityForResult(i, 541);
    }


    /**
     * Checks if there are new offers available after a redeem or checkin took place.
     * Refreshes the list from server call.
     *
     */
    private void refreshActualList() {
        // Clears the whole request cache so the next loads hit the network, then rebinds every
        // row. An unsupported country only shows the filler; the list's visibility is left as it
        // is.
        L.d(kLOG_TAG, "refreshActualList", "refreshActualList");
        if (Utils.isCountrySupported(String.valueOf(ApplicationContext.getInstance().getCurrentCountryId())) && ApplicationContext.getInstance().getCurrentCountryCode() != null) {
            App.getRequestQueue().getCache().clear();
            adapterHub.notifyDataSetChanged();

            mUnsupportedCountryFiller.setVisibility(View.GONE);
        } else {
            mUnsupportedCountryFiller.setSupportedLocations(ApplicationContext.getInstance().getCountries());
            mUnsupportedCountryFiller.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the local database for redemptions which have not been sent to the server yet
     * and sends them.
     * @return true if there were stored tokens, false otherwise.
     */
    private boolean checkOffersToRedeemd() {
        // Sends every redemption stored offline. For example, two tokens holding one and two
        // redemptions start three commands. The database is closed here only when there are no
        // tokens; otherwise each successful response opens it, removes rows for its token and
        // closes it again. Returns whether any tokens were found.
        L.d(kLOG_TAG, "checkOffersToRedeemd", "Checking");
        DBAdapter.getInstance(getApplicationContext()).open();
        ArrayList<String> tokens = DBAdapter.getInstance(getApplicationContext()).getAllTokens();
        if (tokens.size() > 0) {
            for (int t = 0; t < tokens.size(); t++) {
                ArrayList<OfferRedemption> redemptions = DBAdapter.getInstance(getApplicationContext()).getAllOffersToReedem(tokens.get(t));
                for (int l = 0; l < redemptions.size(); l++) {
                    executeRedeemOffers(tokens.get(t), redemptions.get(l));
                }
            }

            return true;
        } else {
            DBAdapter.getInstance(getApplicationContext()).close();
            return false;
        }
    }

    /**
     * Opens the offers list of the near me category.
     */
    private void openNearMeList() {
        // Sets the near-me widget, category and sort 240 in Settings, then opens its list with
        // allowedSort 7 and no banner.
        mAnalyticsHelper.sendCategoryClickEvent("Near Me");
        //In store offers.
        Category category = mCategories.getNearMe();
        Settings.widget_selected = category.getWidgetId();
        Settings.category = category.getCategoryId();
        Settings.sort_by = 240;

        openOffersList(category.getInStoreOfferType(), category.getOnlineOfferType(), category, 7, null);
    }

    /**
     * Opens the merchants map screen, requires google play services.
     */
    private void openNearMeMap() {
        // Does nothing when there is no near-me category.
        if (mHasNearMe) {
            //displays nearme
            mAnalyticsHelper.sendEvent("Hub", "See Map", "In-store");

            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int isAvailable = api.isGooglePlayServicesAvailable(ActMain.this);
            // Opens the map only when Play services reports SUCCESS. Otherwise the services error
            // dialog is shown, and when it returns null a plain error message is shown instead.
            if (isAvailable == ConnectionResult.SUCCESS) {
                try {
                    Category category = mCategories.getNearMe();
                    // ActMap reads the category from Settings, not from the Category_id extra
                    Settings.category = category.getCategoryId();
                    final Intent mapIntent = new Intent(ActMain.this, ActMap.class);
                    mapIntent.putExtra("Category_name", category.getHumanName());
                    mapIntent.putExtra("Offer_type", category.getInStoreOfferType());
                    mapIntent.putExtra("widget_selected", mCategories.getNearMe().getWidgetId());
                    mapIntent.putExtra("Category_id", "" + mCategories.getNearMe().getCategoryId());
                    startActivityForResult(mapIntent, 10);
                } catch (NoClassDefFoundError er) {
                    Alerts.displayError(ActMain.this, R.string.ActMain_noMapClassFound);
                }

            } else {
                Dialog dialog = api.getErrorDialog(ActMain.this, isAvailable, 69);
                if (dialog != null) {
                    dialog.show();
                } else {
                    Alerts.displayError(ActMain.this, "You don't have Google Play Services installed");
                }
            }
        }

    }

    /**
     * Loads the details of the selected offer and opens its page.
     * @param offerId offerId of the selected offer.
     */
    private void getOfferDetails(final int offerId, final View viewBackground) {
        // message is the superclass text used by the progress dialog, so it must be set before
        // showProgressDialog. Every callback checks isFinishing so no dialog or screen is started
        // on an activity that is closing.
        message = getResources().getString(R.string.ActMain_dlg_loadingOffer);
        showProgressDialog();

        final CmdOfferDetails cmd = new CmdOfferDetails(
                Settings.server_type,
                Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                offerId,
                null,
                ApplicationContext.getInstance().getUUID()
        );

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOfferDetails>>() {
            @Override
            public void onResponse(final ResponseWrapper<ResponseOfferDetails> response) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    final ResponseOfferDetails details = response.getResponse();

                    // A response without a merchant cannot pick an offer page, so it shows the
                    // generic error.
                    if (details.merchant != null) {

                       openOfferRightPage(details.merchant, viewBackground);

                    } else {
                        Alerts.displayError(ActMain.this, R.string.ActSingleOffer_toast_generalError);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    // analyzeError classifies the failure; only the "NoConnectionError" result
                    // gets the no-network message.
                    final String errorcmd = ErrorHandler.analyzeError(
                            mAnalyticsHelper,
                            ActMain.this,
                            error,
                            "GET - /offers/{OfferIds}", null, null, 0);
                    if (errorcmd.equals("NoConnectionError")) {
                        Alerts.displayError(ActMain.this, R.string.Filler_message_no_network);
                    } else {
                        Alerts.displayError(ActMain.this, R.string.ActSingleOffer_toast_generalError);
                    }
                }
            }
        });
        cmd.setTag(TAG);
        cmd.execute();
    }

    /**
     * Loads the info of the selected category and opens its offers list.
     * @param category selected category.
     */

    private void getCategoryInfo(final Category category) {
        // The list opens on both success and failure; only the banner and sort differ. Caching is
        // turned off for this request, so each tap asks the server again.
        showProgressDialog();
        final CmdCategoryInfo cmd = new CmdCategoryInfo(
                Settings.server_type,
                Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                ApplicationContext.getInstance().getUUID(),
                ApplicationContext.getInstance().getCurrentCountryCode(),
                "" + category.getCategoryId()
        );

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseCategoryInfo>>() {
            @Override
            public void onResponse(final ResponseWrapper<ResponseCategoryInfo> response) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    final ResponseCategoryInfo details = response.getResponse();
                    // On success the sort is 229 and the server's banner URL is passed on.
                    Settings.sort_by = 229;
                    Settings.category = category.getCategoryId();

                    openOffersList(category.getInStoreOfferType(), category.getOnlineOfferType(), category, 7, details.categoryBannerUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    // Example: if the current country id is 5 and "5" appears in
                    // onlinecodes_only_countries, the sort is 229; otherwise it is 240. No banner
                    // is passed on this path.
                    Settings.sort_by = Arrays.asList(getResources().getStringArray(R.array.onlinecodes_only_countries)).contains("" + ApplicationContext.getInstance().getCurrentCountryId()) ? 229 : 240;
                    Settings.category = category.getCategoryId();

                    openOffersList(category.getInStoreOfferType(), category.getOnlineOfferType(), category, 7, null);
                }
            }

        });


        cmd.setTag(TAG);
        cmd.setShouldCache(false);
        cmd.execute();
    }

    /**
     * Loads all in store offers of the merchant's first branch.
     * @param merchant currently selected
     */

    private void getAllOffersInBranch(final Merchant merchant, final View viewBackground) {
        // Requests in-store offers for the merchant's first branch, passing 1 and "InStoreMobile"
        // to the command.
        message = getResources().getString(R.string.ActMain_dlg_loadingOffer);
        showProgressDialog();
        CmdOffersBranch cmd = new CmdOffersBranch(
                Settings.server_type,
                Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                1,
                merchant.merchantId,
                merchant.getFirstBranchId(),
                null,
                "InStoreMobile",
                ApplicationContext.getInstance().getUUID()
        );
        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersBranch>>() {
            @Override
            public void onResponse(final ResponseWrapper<ResponseOffersBranch> response) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    L.d("FragFavourites", "CmdMerchantOffersByPopularity", "Offers");

                    // With null offers the dialog is dismissed and nothing else happens. Otherwise
                    // the offers are attached to the first branch, and more than one offer opens
                    // the chooser while one offer goes to its page.
                    if (response.getResponse().getOffers() != null) {
                        Branch branch = merchant.getFirstBranch();
                        merchant.setOffersInfo(response.getResponse().getOffers(), branch);
                        if (merchant.getTotalOffers() > 1) {
                            openChooseOfferScreen(merchant);
                        } else {
                            openOfferRightPage(merchant, viewBackground);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    ErrorHandler.analyzeError(
                            mAnalyticsHelper,
                            ActMain.this,
                            error,
                            "GET - /merchants/{MerchantIdentifier}/branches/{BranchId}/offers",
                            null, null, 0);
                    Alerts.displayError(ActMain.this, R.string.ActSingleOffer_toast_generalError);
                }
            }
        });

        cmd.setTag(TAG);
        cmd.execute();
    }

    /**
     * Sends offers confirmation to the server.
     * @param token 		token from the server
     * @param offerToReedem offer which has been saved locally and not yet sent to the server.
     */
    private void executeRedeemOffers(final String token, final OfferRedemption offerToReedem) {

        // Runs in the background with no progress dialog. The stored fix and redemption date are
        // sent together with the current coordinates.
        final CmdUserRedeemOffer cmd = new CmdUserRedeemOffer(
                Settings.server_type,
                Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                offerToReedem.getLatitude(),
                offerToReedem.getLongitude(),
                offerToReedem.getOfferId(),
                offerToReedem.branchId,
                offerToReedem.getRedemptionDate(),
                ApplicationContext.getInstance().getUUID()
        );
        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseUserRedeemOffer>>() {
            @Override
            public void onResponse(final ResponseWrapper<ResponseUserRedeemOffer> response) {
                if (!isFinishing()) {
                    L.d(kLOG_TAG, "Handler", "Info from server redeemd offer");
                    DBAdapter.getInstance(getApplicationContext()).open();
                    // Removal is by token.
                    DBAdapter.getInstance(getApplicationContext()).removeRedeemd(token);
                    DBAdapter.getInstance(getApplicationContext()).close();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    // Marks the network as down, so the next broadcast reporting a connection runs
                    // checkOffersToRedeemd again.
                    internetOn = false;
                }
            }
        });

        cmd.setTag(TAG);
        cmd.execute();
    }

    /**
     * Loads the merchant details and opens the merchant page.
     * @param merchantId id of the selected merchant.
     */
    private void executeMerchantDetails(final int merchantId) {

        // Shows the downloading message while the merchant loads, then opens the merchant page or
        // shows the generic error on either failure path.
        message = getString(R.string.ActSingleOffer_dlg_downloadingResults);
        showProgressDialog();

        CmdMerchantDetails cmd = new CmdMerchantDetails(
                Settings.server_type,
                Settings.login_cookie,
                ApplicationContext.getInstance().getCurrentLatitude(),
                ApplicationContext.getInstance().getCurrentLongitude(),
                merchantId,
                ApplicationContext.getInstance().getUUID()

        );

        cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseMerchantDetails>>() {
            @Override
            public void onResponse(final ResponseWrapper<ResponseMerchantDetails> response) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    final Merchant merchant = response.getResponse().merchant;
                    // A details response that could not be parsed leaves merchant null.
                    if (merchant != null) {
                        openMerchantPage(merchant);
                    } else {
                        Alerts.displayError(ActMain.this, R.string.ActSingleOffer_toast_generalError);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isFinishing()) {
                    dismissProgressDialog();
                    ErrorHandler.analyzeError(
                            mAnalyticsHelper,
                            ActMain.this,
                            error,
                            "GET - merchants/{MerchantIdentifier}", "M=" + merchantId, null, 0);
                    Alerts.displayError(ActMain.this, R.string.ActSingleOffer_toast_generalError);
                }
            }
        });

        cmd.setTag(TAG);
        cmd.execute();
    }

    /**
     * Checks the location settings and displays the system dialog to change them
     * if they are not satisfied.
     */
    private void checkGooglePlayServicesForLocation() {
        // A new client is built and connected for each check and is disconnected once the check
        // reports its result; any exception while setting up the check is ignored.
        try {
            GoogleApiClient googleApiClient = null;

            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(onConnectionFailedListener).build();
            googleApiClient.connect();

            // A low-power request asks the settings check only for what that priority needs.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            PendingResult result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

            // The client is copied to a final local so the anonymous callback can use it and
            // disconnect it once it has passed the result on.
            final GoogleApiClient client = googleApiClient;
            result.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(@NonNull Result settingsResult) {
                    resultCallback.onResult(settingsResult);
                    client.disconnect();
                }
            });
        } catch (Exception e) {

        }

    }


    /**
     * Displays a dialog to rate the app if conditions are met.
     */
    private void rateApp() {
        // Preparing tip
        AppRater.displayAsk2Rate(this, 3, 3, false);
        // Add +1 to the times the app has been used
        AppRater.increaseAppUsed(getApplicationContext());

    }

    /**
     * Opens the offer page either ActSingleOffer or ActCompetitionPage depending on the offerType
     */
    private void openOfferRightPage(Merchant merchant, View viewBackground){
        // Online code types go to the offer page with the online type list, competitions go to the
        // competition page, and anything else goes to the offer page as "InStoreMobile".
        if(merchant.isFirstOnlineCode()){
            openOfferDetailsPage(merchant, "OnlineCode,OnlineDeal,OnlineSale,OnlineReward", viewBackground);
        } else if(merchant.isFirstCompetition()){
            openCompetitionDetailsPage(merchant);
        } else {
            openOfferDetailsPage(merchant, "InStoreMobile", viewBackground);
        }
    }

    /**
     * Opens the offer page
     * @param merchant clicked
     */
    private void openOfferDetailsPage(Merchant merchant, final String offerType, View viewBackground) {

        // Offer, branch and type extras all come from the merchant's first offer. With a view, the
        // shared element transition uses the name "logo"; without one the screen opens normally.
        // Request code 10 is handled in onActivityResult.
        Intent intent = new Intent(ActMain.this, ActSingleOffer.class);
        intent.putExtra("Merchant", merchant);
        intent.putExtra("Offer_id", merchant.getFirstId());
        intent.putExtra("Branch_id", merchant.getFirstBranchId());
        intent.putExtra("Offer_type", offerType);
        if (viewBackground!=null) {
          startActivityForResult(intent, 10, ActivityOptionsCompat.makeSceneTransitionAnimation(this, viewBackground, "logo").toBundle());
        } else {
          startActivityForResult(intent, 10);
        }
    }

    /**
     * Opens the competition page
     */
    private void openCompetitionDetailsPage(final Merchant merchant) {

        // Uses request code 10 like the offer page, so its result takes the same path in
        // onActivityResult.
        final Intent intent;
        intent = new Intent(ActMain.this, ActCompetitionPage.class);
        intent.putExtra("Merchant", merchant);
        intent.putExtra("Offer_id", merchant.getFirstId());
        intent.putExtra("theme", R.style.Theme_Styled_Competitions);
        startActivityForResult(intent, 10);
    }

    /**
     * Opens the search screen.
     */
    private void openSearchScreen() {
        // Request code 70: a result of 1 refreshes the list.
        Intent intent = new Intent();
        intent.setClass(ActMain.this, ActSearch.class);
        startActivityForResult(intent, 70, ActivityOptions.makeCustomAnimation(ActMain.this, R.anim.activity_from_right, R.anim.activity_to_leftt).toBundle());
    }

    /**
     * Opens the list of in store offers in a merchant.
     * @param merchant
     */
    private void openChooseOfferScreen(final Merchant merchant) {
        // Request code 670 shares the offer result handling in onActivityResult.
        Intent intent = new Intent(ActMain.this, ActChooseOffer.class);
        intent.putExtra("Merchant", merchant);
        intent.putExtra("Image_url", merchant.merchantLogo);
        intent.putExtra("Offer_type", "InStoreMobile");
        startActivityForResult(intent, 670);
    }

    /**
     * Opens the Android settings panel page
     */
    private void openAppSettingsScreen(){
        Intent intent = new Intent();
        // The action string is the one for the system app details page, and the package URI
        // selects this app.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void openCategoriesScreen(){
        Intent intent = new Intent(ActMain.this, ActCategories.class);
        // Request code 680 makes onActivityResult contract the FAB again when this screen closes.
        startActivityForResult(intent, 680, ActivityOptions.makeCustomAnimation(ActMain.this, R.anim.activity_fade_in, R.anim.activity_no_move).toBundle());
    }

    /**
     * Opens the notification Inbox.
     */
    private void openNotificationInbox(){
        Intent intent = new Intent(ActMain.this, ActNotificationsInbox.class);
        startActivity(intent);
    }

    /**
     * Opens the deals activity.
     */
    private void openDealsList() {
        // Uses request code 541, so the Settings reset in onActivityResult runs when the deals
        // screen closes.
        mAnalyticsHelper.sendEvent("Hub", "Deals", "Deals");
        Category category = mCategories.getDeals();
        Settings.widget_selected = category.getWidgetId();

        Intent i = new Intent(ActMain.this, ActDeals.class);
        i.putExtra("Category_name", category.getHumanName());
        i.putExtra("theme", R.style.Theme_Styled_Dealcloud);
        startActivityForResult(i, 541, ActivityOptions.makeCustomAnimation(ActMain.this, R.anim.activity_from_right, R.anim.activity_to_leftt).toBundle());

    }

    /**
     * Opens the competitions activity.
     * @param category category
     */
    public void openCompetitionsPage(final Category category) {

        // Example: with online type "Competition" and in-store type "InStoreMobile" the list gets
        // "Competition,InStoreMobile"; when both types are equal it gets just one.
        mAnalyticsHelper.sendEvent("Hub", "Competitions", "Competitions");
        String ti_inStore = category.getOnlineOfferType().equals(category.getInStoreOfferType()) ?
                category.getInStoreOfferType() : category.getOnlineOfferType() + "," + category.getInStoreOfferType();
        Settings.sort_by = 229;
        Settings.category = category.getCategoryId();

        // Opens only when the competitions widget is not already selected. A 541 result sets
        // widget_selected to 1, so the next tap opens again unless the competitions widget id is
        // 1.
        if (Settings.widget_selected != category.getWidgetId()) {
            // Set the new selected
            Settings.widget_selected = category.getWidgetId();

            final Intent intent;
            intent = new Intent(ActMain.this, ActOffersList.class);

            intent.putExtra("Category_name", category.getHumanName());
            intent.putExtra("Offer_type", ti_inStore);
            intent.putExtra("allowedSort", 6);
            intent.putExtra("coupons", category.isCoupon());
            intent.putExtra("competitions", category.getOnlineOfferType().equals("Competition"));
            startActivityForResult(intent, 541, ActivityOptions.makeCustomAnimation(ActMain.this, R.anim.activity_from_right, R.anim.activity_to_leftt).toBundle());
        }
    }

    /**
     * Opens merchant page
     * @param merchant
     */
    private void openMerchantPage(Merchant merchant){
        // Opens the merchant page with request code 541.
        Intent intent = new Intent(ActMain.this, ActMerchantOffers.class);
        intent.putExtra("Merchant", merchant);
        startActivityForResult(intent, 541);
    }

    /**
     * Opens the given link in a custom tab.
     * @param url link to be opened.
     */
    private void openLoadWebsiteScreen(String url) {
        // Uri.parse does not validate the link. When no app can handle the intent, the
        // ActivityNotFoundException is ignored and nothing opens.
        Uri uri = Uri.parse(url);
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        final CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setData(uri);
        try {
            startActivity(customTabsIntent.intent, ActivityOptions.makeCustomAnimation(this, R.anim.activity_from_right, R.anim.activity_to_leftt).toBundle());
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Result from the started activities from this activity.
     *
     * @param requestCode   request code originally supplied
     * @param resultCode    identifies action performed in started activity
     * @param intent object containing filters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any NullPointerException raised while handling a result is caught here, and the
        // remaining steps for that result are skipped.
        try {
            super.onActivityResult(requestCode, resultCode, intent);

            L.d(kLOG_TAG, "OnActivityResult", "RequestCode = " + requestCode + " ResultCode = " + resultCode);
            // onActivityResult runs before onResume, so a recreated activity builds its list here
            // first.
            if (firstTime) {
                initResume();
            }
            switch (requestCode) {
                case 10:
                    if (resultCode == 1) {
                        // Both the venue name and the image URL must be present to ask for a
                        // merchant rating. The venue id defaults to -1.
                        String branchName = intent.getStringExtra("Venue_name");
                        String imageUrl = intent.getStringExtra("Image_url");
                        int branchId = intent.getIntExtra("Venue_id", -1);

                        if (branchName != null && imageUrl != null) {
                            Utils.showRateMerchantDialog(this, branchId, branchName, imageUrl);

                        }

                        // Check if offer has to reward points
                        if (intent != null && intent.getBooleanExtra("reward", false)) {
                            openRewardsHub("OnlineReward", getRewardsCategory(), 0);
                        }
                    }
                    // fall through to the common offer result handling
                case 330:
                case 670:
                    L.d(kLOG_TAG, "OnActivityResult", "Came from SingleOffer / Deal Merchant");
                    switch (resultCode) {
                        // -1 equals Activity.RESULT_OK, but these screens use it to mean the offer
                        // is unavailable. The message extra holds a string resource id, and the
                        // generic not-available text is the fallback.
                        case -1:
                            L.d(kLOG_TAG, "OnActivityResult", "Offer unavailable");
                            if(intent!=null) {
                                Alerts.displayError(ActMain.this, intent.getIntExtra("message", R.string.ActSingleOffer_toast_offerNotAvailable));
                            } else {
                                Alerts.displayError(ActMain.this, R.string.ActSingleOffer_toast_offerNotAvailable);
                            }
                            refreshActualList();
                            break;
                        case 1:
                            // Offer redeemed refresh the counters
                            refreshActualList();
                            rateApp();
                            break;
                        case 2:
                            refreshActualList();
                            break;
                        default:
                            break;
                    }
                    break;
                case 20:
                    // Code 20 comes from the settings screen opened in the notifications dialog;
                    // any positive result refreshes.
                    if (resultCode > 0) {
                        refreshActualList();
                    }
                    break;
                case 30:
                case 60:
                case 70:
                    if (resultCode == 1) {
                        refreshActualList();
                    }
                    break;
                case 220:
                    if (resultCode == -1) {
                        refreshActualList();
                    }
                    break;
                // Restores the hub defaults after a list closes: the near-me category when it
                // exists, sort 240 and widget 1.
                case 541:
                    //if categoryID =0 --> nearme
                    if(mHasNearMe) {
                        Settings.category = mCategories.getNearMe().getCategoryId();
                    }
                    Settings.sort_by = 240;
                    Settings.widget_selected = 1;
                    break;
                case 680:
                    mSheetLayout.contractFab();
                    break;
                default:
                    break;
            }
        } catch (NullPointerException ex) {
        }

    }

    /**
     * Ignored until the list has been built, and taken only when BaseUtils judges it better than
     * the current fix. The list is redrawn only when device location is in use and no progress
     * dialog is showing; the address lookup runs in every accepted case.
     */
    @Override
    public void onLocationChanged(Location loc) {
        // Let's check if we have a new good location
        if (!firstTime && BaseUtils.isBetterLocation(loc, currentLocation)) {
            L.d(kLOG_TAG, "onLocationChanged", "new better location");
            currentLocation = loc;
            ApplicationContext.getInstance().setCurrentLatitude(currentLocation.getLatitude());
            ApplicationContext.getInstance().setCurrentLongitude(currentLocation.getLongitude());

            if (dialog != null) {
                if (!dialog.isShowing() && Settings.use_location) {
                    if (adapterHub!=null) {
                        adapterHub.notifyDataSetChanged();
                    }
                }
            } else if (Settings.use_location) {
                if (adapterHub!=null) {
                    adapterHub.notifyDataSetChanged();
                }
            }
            setLocationAddress();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationChanged(PlaceId placeId) {
        // Switching to a picked place turns device location off and stores the place in Settings.
        // The place name fills both the country and the postcode fields before restart reloads the
        // screen.
        Settings.use_location = false;

        Settings.postcode_country_id = placeId.getId();
        Settings.country = placeId.getName();
        Settings.postcode_country_code = placeId.getCountryCode();
        Settings.location_postcode = placeId.getName();
        Settings.postcode_lat = placeId.getLatitude();
        Settings.postcode_long = placeId.getLongitude();
        Settings.network = Utils.getNetworkId(this);
        // Loading new values
        country = Settings.country;
        adress = Settings.location_postcode;

        restart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_main, menu);

        // When the count is zero or less, Integer.MIN_VALUE is passed instead of the count.
        if(Settings.notification_count>0) {
            ActionItemBadge.update(this, menu.findItem(R.id.menuInbox), ContextCompat.getDrawable(this, R.drawable.tabbarbell), ActionItemBadge.BadgeStyles.RED, Settings.notification_count);
        } else {
            ActionItemBadge.update(this, menu.findItem(R.id.menuInbox), ContextCompat.getDrawable(this, R.drawable.tabbarbell), ActionItemBadge.BadgeStyles.RED, Integer.MIN_VALUE);
        }
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem returns null for a missing item, and the NullPointerException from setVisible
        // is caught, so the menu is still prepared.
        if (Utils.isCountrySupported(String.valueOf(ApplicationContext.getInstance().getCurrentCountryId())) && ApplicationContext.getInstance().getCurrentCountryCode() != null) {
            try {
                menu.findItem(R.id.menuSearch).setVisible(true);
            } catch (Exception e) {

            }
        } else {
            try {
                menu.findItem(R.id.menuSearch).setVisible(false);
            } catch (Exception e) {

            }
        }
        if(Settings.notification_count>0) {
            ActionItemBadge.update(this, menu.findItem(R.id.menuInbox), ContextCompat.getDrawable(this, R.drawable.tabbarbell), ActionItemBadge.BadgeStyles.RED, Settings.notification_count);
        } else {
            ActionItemBadge.update(this, menu.findItem(R.id.menuInbox), ContextCompat.getDrawable(this, R.drawable.tabbarbell), ActionItemBadge.BadgeStyles.RED, Integer.MIN_VALUE);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The inbox opens without a request code, so returning from it changes nothing here.
            case R.id.menuInbox: {
                openNotificationInbox();
                return true;
            }
            case R.id.menuSearch:
                openSearchScreen();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
     * Only logs the incoming intent.
     */
    private void handleIntent(Intent intent) {
        // Only logs.
        L.d(kLOG_TAG, "handleIntent", "handleIntent");
    }


    //HUB REGIONS

    @Override
    public void seeAllClick(int position) {
        // position indexes the same placeholder list the adapter was built from. getCategoryInfo
        // writes the category and sort again once it answers.
        final Category category = mCategories.getCategoriesWithPlaceHolders().get(position);
        Settings.widget_selected = category.getWidgetId();
        Settings.category = category.getCategoryId();
        Settings.sort_by = 229;
        mAnalyticsHelper.sendCategoryClickEvent(category.getHumanName());
        getCategoryInfo(category);
    }

    @Override
    public void refreshClick(int position) {
        // The row refreshes only when permission is already granted. Otherwise the
        // REQUEST_LOCATION_NEAR_ME result redraws the whole list after a grant.
        if (requestLocationPermissions(REQUEST_LOCATION_NEAR_ME)) {
            L.d(kLOG_TAG, "refresh", "refresh row: " + position);
            adapterHub.notifyItemChanged(position);
        }
    }

    @Override
    public void offerClick(Merchant merchant, View v) {
        // Passes the tapped view on so the offer page can use the shared element transition.
        getOfferDetails(merchant.getFirstId(), v);

    }

    @Override
    public void offerClick(Merchant merchant, int position) {
        // Featured offers log a promotion click with their position and open without a transition
        // view.
        mAnalyticsHelper.sendPromotionClick("" + merchant.getFirstId(), merchant.merchantName, merchant.getFirstTitle(), "Featured Offer " + position);
        getOfferDetails(merchant.getFirstId(), null);

    }

    @Override
    public void offerNearMeClick(Merchant merchant, View v){
        // On phones, a merchant whose first offer is in-store and that has more than one offer
        // loads its branch offers for a chooser. Tablets and every other case go straight to the
        // first offer's details.
        if (!Constants.IS_TABLET
                && merchant.getTotalOffers() > 1
                && merchant.getFirstOfferType().equals("InStoreMobile")) {
            getAllOffersInBranch(merchant,v);
        } else {
            getOfferDetails(merchant.getFirstId(), v);
        }
    }

    @Override
    public void mapClick() {
        openNearMeMap();
    }

    @Override
    public void seeAllNearMe() {
        openNearMeList();
    }

    @Override
    public void checkGooglePlayServices() {
        checkGooglePlayServicesForLocation();
    }

    @Override
    public void bannerClicked(Category category, int position){
        // The list reads its category and sort from Settings, as after "see all".
        Settings.category = category.getCategoryId();
        Settings.sort_by = 229;
        // The row position is passed as allowedSort.
        openOffersList(category.getInStoreOfferType(), category.getOnlineOfferType(), category, position, null);
    }


    @Override
    public void changeLocation() {
        mAnalyticsHelper.sendEvent("Hub", "Location");
        openLocationScreen(460, false);
    }

    @Override
    public void shareApp() {

        mAnalyticsHelper.sendEvent("Hub", "Share App", "Share App");
        // Reuses any fragment already tagged "share_dialog", so repeated taps do not stack share
        // dialogs.
        final FragmentManager fm = getSupportFragmentManager();
        final Bundle args = new Bundle();
        ShareDialogFragment fragment = (ShareDialogFragment) fm.findFragmentByTag("share_dialog");
        if (fragment == null) {
            fragment = new ShareDialogFragment();
            args.putBoolean("share_app", true);
            fragment.setArguments(args);
            fragment.show(fm, "share_dialog", true);
        }
    }

    @Override
    public void openCompetitions() {
        openCompetitionsPage(mCategories.getCompetitions());
    }

    @Override
    public void openDeals() {
        openDealsList();
    }

    @Override
    public void openFavouriteMerchant(Merchant merchant){
        openMerchantPage(merchant);
    }

    @Override
    public void openAdvert(Advert advert, int position) {
        AnalyticsHelper.getInstance(this).sendPromotionClick("" + advert.id, advert.getAdvertName(), advert.getCreative(), "Advert " + position);
        // Ids of 0 mean "not set". The first non-zero target wins: offer, then merchant, then a
        // non-null web destination. For example, offerId 0 and merchantId 12 load merchant 12.
        if (advert.offerId != 0) {
            getOfferDetails(advert.offerId, null);
        } else if (advert.merchantId != 0) {
            executeMerchantDetails(advert.merchantId);
        } else if (advert.destination != null) {
            openLoadWebsiteScreen(advert.destination);
        }


    }

    @Override
    public void takeOverClicked(final String link){
        // A null link is ignored; otherwise the link is handed to ActLoadOfferLink as the intent
        // data.
        if (link!=null) {
            Intent invitationView = new Intent(this, ActLoadOfferLink.class);
            invitationView.setData(Uri.parse(link));
            startActivity(invitationView);

        }
    }

    //endregion

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (adapterHub!=null) {
            // Tablets always pass (0, 9.8). Phones in portrait pass the negated x reading and
            // phones in landscape pass the y reading, with the second value fixed at 9.8, about
            // standard gravity in m/s².
            if(Constants.IS_TABLET) {
                adapterHub.updateGravity(0f, 9.8f);
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    adapterHub.updateGravity(-event.values[0], 9.8f);
                } else {
                    adapterHub.updateGravity(event.values[1], 9.8f);
                }
            }
        }
    }

    /**
     * The dialog has two steps. The first tap swaps in the privacy text and asks for
     * notifications, and the second tap turns data sharing on and closes the dialog. It cannot be
     * cancelled, so only the button or the manage link closes it.
     */
    private void showNotificationsDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_notifications_policy);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The window layout is set after show(), and it makes the dialog fill the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Button b = (Button) dialog.findViewById(R.id.dialog_button);
        final ImageView image = (ImageView) dialog.findViewById(R.id.dialog_icon);
        final TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
        // This local hides the activity's message field used by the progress dialog; inside this
        // method, message means the dialog's TextView.
        final TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        message.setClickable(true);
        message.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView settings = (TextView) dialog.findViewById(R.id.dialog_button_manage);
        settings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                // Request code 20: any positive result from the settings screen refreshes the
                // list.
                openSettingsScreen(20);
            }
        });

        b.setOnClickListener(new View.OnClickListener() {

            // Lives in the listener, so each dialog starts at step 1.
            int status = 1;

            @Override
            public void onClick(View v) {
                if(status==1){
                    title.setText(R.string.privacy_title);
                    customTextView(message);
                    image.setImageResource(R.drawable.ic_lock);
                    settings.setVisibility(View.VISIBLE);
                    b.setText(R.string.notification_button_accept);
                    status = 2;

                    ensureNotificationsPermission();
                } else {

                    Settings.data_sharing = true;
                    Settings.saveSettings();
                    dialog.dismiss();
                }

            }
        });
    }

    private void customTextView(TextView view) {
        // The clickable span covers exactly the text appended last, from length minus the length
        // of "privacy policy" up to length, so the link stays right even if the lead text changes.
        // Flags 0 apply no special span behaviour.
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "We & our partners use non-sensitive information like device identifiers for displaying personalised ads, analytics & content. For more information please view our ");
        spanTxt.append("privacy policy");
        spanTxt.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
                openPolicy();
            }
        }, spanTxt.length() - "privacy policy".length(), spanTxt.length(), 0);
        spanTxt.append(".You can amend these settings any time.");
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    //open the privacy policy link
    private void openPolicy() {
        // Opens the fixed privacy page in a custom tab with a slide-in-from-left animation.
        Uri uri = Uri.parse("https://www.offers-app.example/privacy");
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        final CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setData(uri);

        startActivity(customTabsIntent.intent, ActivityOptions.makeCustomAnimation(this, R.anim.activity_from_left, R.anim.activity_no_move).toBundle());
    }

    /**
     * Below API 33 there is no runtime notification permission, so the user counts as subscribed
     * right away; a grant already in place does the same. Otherwise both branches launch the same
     * request and return false, and the launcher's callback ignores the answer.
     */
    private boolean ensureNotificationsPermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Settings.subscribed = true;
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            Settings.subscribed = true;
            return true;
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            notificationsPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            return false;
        } else {
            notificationsPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            return false;
        }
    }

}
