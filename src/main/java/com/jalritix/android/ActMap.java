/*
 * Shows nearby merchant offers as clustered markers on a Google map and routes marker taps to
 * offer screens. onCreate reads the intent extras, starts the MapView and fetches the first page
 * of nearest offers, while onMapReady later builds the cluster manager and renderer. Either can
 * finish first, so both showOffers and onMapReady push the collected mMapVenueItems into the
 * cluster manager. When the camera settles more than MIN_DISTANCE from the last search centre, a
 * snackbar offers to search again there. A tapped marker is matched to a merchant by first-branch
 * id, and then either the branch's offers or one offer's details are loaded before the matching
 * activity opens.
 */
package com.jalritix.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.list.items.MapVenueItem;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.maps.MapVenueRenderer;
import com.jalritix.android.utils.maps.MyClusterManager;
import com.jalritix.android.v3.commands.CmdOfferDetails;
import com.jalritix.android.v3.commands.CmdOffersBranch;
import com.jalritix.android.v3.commands.CmdOffersNearest;
import com.jalritix.android.v3.items.Branch;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseOfferDetails;
import com.jalritix.android.v3.responses.ResponseOffersBranch;
import com.jalritix.android.v3.responses.ResponseOffersNearest;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for showing offer on map
 */

public class ActMap extends VCCommandActivity implements ClusterManager.OnClusterClickListener<MapVenueItem>,
		ClusterManager.OnClusterItemClickListener<MapVenueItem>, MyClusterManager.OnClusterCameraChangeListener, OnMapReadyCallback {

	private static final String TAG = "ActMap";
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int REQUEST_LOCATION_NEAR_ME = 200;
	private MapView mapView;
	private GoogleMap map;
	/**
	 * Search centre for nearest-offer requests. It starts at the device position and moves to the
	 * camera target in onCameraChange; a value of exactly 0,0 is treated as no location.
	 */
	private double mLatitude = ApplicationContext.getInstance().getCurrentLatitude();
	private double mLongitude = ApplicationContext.getInstance().getCurrentLongitude();

	private MapVenueRenderer mRenderer;

	private MyClusterManager<MapVenueItem> mClusterManager;
	/**
	 * Markers built from the merchants' first branches. They are kept here so onMapReady can add
	 * items that arrived before the cluster manager existed.
	 */
	private List<MapVenueItem> mMapVenueItems;
	/**
	 * readExtras overwrites this default with the intent's "Offer_type" extra, which is null when
	 * the extra is absent.
	 */
	private String offerType = "InStoreMobile";
	private String categoryName;
	private Merchant merchantSelected;
	/**
	 * Taken from the intent with Settings.widget_selected as fallback; here it is only logged.
	 */
	private int widget_selected;
	private boolean isBanner = false;
	/**
	 * One-based page requested next. showOffersNearme raises it to at most 3, so one search loads
	 * at most three pages, and Refresh resets it to 1.
	 */
	private int pageNumber = 1;
	/**
	 * Output buffer reused by Location.distanceBetween; element 0 receives the distance in metres.
	 */
	private float[] results = new float[1];
	/**
	 * Metres the camera target must move from the search centre before the refresh snackbar
	 * appears.
	 */
	private static final float MIN_DISTANCE = 2000;
	/**
	 * Keeps onCameraChange from stacking snackbars; it is cleared only when Refresh is tapped.
	 */
	private boolean snackVisible = false;
	/**
	 * Set on recreation so onMapReady keeps the camera restored from the bundle instead of
	 * recentring on the device.
	 */
	private boolean restoredState = false;
	/**
	 * Merchants from every loaded page, searched by onClusterItemClick to map a marker's branch id
	 * back to its merchant.
	 */
	private ArrayList<Merchant> mMerchants;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			restoredState = true;
		}

		// Extras are read first so categoryName is already set when the action bar title is
		// applied below.
		readExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map);
		customizeActionBar(true, true, categoryName);
		initViews();
		// The map loads asynchronously, so init may send the offers request before onMapReady has
		// run.
		initMap(savedInstanceState);
		init();
		super.applyStatusBarInsets();

	}


	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests in this activity are tagged with TAG, so this cleans the listeners registered
		// for all of them.
		App.getRequestQueue().cleanListeners(TAG);
		if (mRenderer != null) {
			mRenderer.onDestroy();
		}


		if (mapView != null) {
			mapView.onDestroy();
		}

		// Detaching the listeners removes the cluster manager's references back to this activity.
		if (mClusterManager != null) {
			mClusterManager.setOnClusterClickListener(null);
			mClusterManager.setOnClusterItemClickListener(null);
			mClusterManager.setOnClusterCameraChangeListener(null);
		}


		if (map != null) {
			// An IllegalArgumentException from the map teardown calls is swallowed so the rest of
			// onDestroy still runs.
			try {
				map.setOnCameraChangeListener(null);
				map.setOnMarkerClickListener(null);

				map.clear();

			} catch (IllegalArgumentException e) {
			}

		}

		Alerts.clearAlerts(this);
		BaseUtils.unbindReferences(this, R.id.ActMap_root);
		System.gc();
		BaseUtils.logHeap(this.getClass());
	}


	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each lifecycle callback forwarded to it by the hosting activity.
		mapView.onResume();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the map state in the bundle that onCreate later hands back to mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Method to show the map
	 *
	 * @param savedInstanceState the bundle to initialise the map
	 */
	private void initMap(Bundle savedInstanceState) {
		mapView = findViewById(R.id.mapview);
		// mapView.onCreate must run before getMapAsync; the saved bundle restores the previous
		// camera.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		if (map != null) {
			mClusterManager = new MyClusterManager<MapVenueItem>(this, map);

			// After recreation the camera restored from the bundle is kept.
			if (!restoredState) {
				moveMapToLocation(ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude());

			}
			map.getUiSettings().setMyLocationButtonEnabled(true);
			// True only if fine location was already granted. Otherwise a dialog is shown, and the
			// my-location layer is enabled later in onRequestPermissionsResult.
			boolean result = requestLocationPermissions(REQUEST_LOCATION_NEAR_ME);

			if (result) { map.setMyLocationEnabled(true); }
			map.setPadding(0, 10, 0, 60);
			// Each time camera movement stops, the new position is handed to the cluster manager,
			// which this activity also listens to through setOnClusterCameraChangeListener.
			map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
				@Override
				public void onCameraIdle() {
					mClusterManager.onCameraChange(map.getCameraPosition());
				}
			});
			mClusterManager.setOnClusterItemClickListener(this);
			mClusterManager.setOnClusterClickListener(this);
			mClusterManager.setOnClusterCameraChangeListener(this);
			// Marker taps go to the cluster manager, which dispatches them to onClusterClick or
			// onClusterItemClick.
			map.setOnMarkerClickListener(mClusterManager);
			mRenderer = new MapVenueRenderer(this, map, mClusterManager);
			mClusterManager.setRenderer(mRenderer);
			// Adds items that were collected by responses arriving before the map was ready.
			if (mMapVenueItems != null) {
				mClusterManager.addItems(mMapVenueItems);
				mClusterManager.cluster();
			}
		}

	}

	/**
	 * Checks the permissions, pop up the permissions if not granted and move on with the result
	 *
	 * @param requestResultCode What kind of permission is being requested to check the result
	 * @return true if the permissions have been previously granted, otherwise false
	 */
	private boolean requestLocationPermissions(int requestResultCode) {
		// When fine location is missing, fine and coarse are requested together and false is
		// returned at once; the answer arrives later in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Permission not yet granted
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
						requestResultCode);
			} else {
				// Request the permission
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
						requestResultCode);
			}

			return false;
		} else {
			// permission already provided
			return true;
		}

	}

	private void init() {
		L.d(TAG, "init", "Before checking cache for widget: " + widget_selected);
		// A device position of exactly 0,0 counts as unknown, so no request is sent and an error
		// is shown instead.
		if (ApplicationContext.getInstance().getCurrentLatitude() == 0 && ApplicationContext.getInstance().getCurrentLongitude() == 0) {
			Alerts.displayError(this, R.string.Filler_message_no_location);
		} else {
			getNearMeOffers(true);
		}
	}

	/**
	 * Shows one page and chains the next. With nextPage true and pageNumber 1, the page becomes 2
	 * and is fetched without a progress dialog; after page 3 no more pages are requested even if
	 * the server reports more.
	 */
	private void showOffersNearme(int sizeOfCache, ArrayList<Merchant> merchants, boolean isMorePages) {
		if (sizeOfCache != 0) {
			showOffers(merchants);
		} else {
			Alerts.displayError(this, R.string.Filler_message_no_offers);
		}
		if (isMorePages) {
			if (pageNumber < 3) {
				pageNumber = pageNumber + 1;
				// The chained fetch uses the current search centre, so it is skipped while that
				// centre is 0,0.
				if (mLatitude != 0 && mLongitude != 0) {
					getNearMeOffers(false);
				}
			}
		}
	}

	private void initViews() {
		mapView = (MapView) findViewById(R.id.mapview);
	}


	private void readExtras() {
		// Each getStringExtra returns null when the extra is missing.
		offerType = getIntent().getStringExtra("Offer_type");
		categoryName = getIntent().getStringExtra("Category_name");
		widget_selected = getIntent().getIntExtra("widget_selected", Settings.widget_selected);
		isBanner = getIntent().getBooleanExtra("is_banner", false);
	}


	private void showOffers(ArrayList<Merchant> merchants) {

		if (mMapVenueItems == null) {
			mMapVenueItems = new ArrayList<MapVenueItem>();
		}

		// The first page's list is kept by reference as mMerchants, and later pages are appended
		// to it.
		if (mMerchants == null) {
			mMerchants = merchants;
		} else {
			for (int i = 0; i < merchants.size(); i++) {
				mMerchants.add(merchants.get(i));
			}
		}
		// Only this page's merchants are turned into markers, appended after earlier pages' items.
		// Merchants without a first branch get no marker, and each marker carries the first branch
		// id that onClusterItemClick matches on.
		for (Merchant merchant : merchants) {
			Branch branch = merchant.getFirstBranch();

			if (branch != null) {
				MapVenueItem mapItem = new MapVenueItem(
						new LatLng(branch.latitude, branch.longitude),
						merchant.getFirstBranchId(),
						merchant.getLogoBranchImageUrl());

				mMapVenueItems.add(mapItem);
			}

		}
		// mClusterManager is created only in onMapReady. If a response arrives before the map is
		// ready, the failure is caught here and onMapReady adds the collected items later.
		try {
			// Clearing and re-adding the full list makes the clusters show every page loaded so
			// far without duplicates.
			mClusterManager.clearItems();
			mClusterManager.addItems(mMapVenueItems);
			mClusterManager.cluster();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Animates to the point at zoom 14. It uses map directly, so it is called only from
	 * onMapReady.
	 */
	private void moveMapToLocation(double lat, double log) {
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(lat, log)).zoom(14).build();

		map.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
	}


	/**
	 * Fetch the offers near me
	 *
	 * @param isRefresh true if the progress dialog should be shown, otherwise false
	 */
	private void getNearMeOffers(boolean isRefresh) {
		// Only the first fetch of a search shows the dialog, because chained page fetches pass
		// false; both response paths call dismissProgressDialog.
		if(isRefresh)
			showProgressDialog();

		// Queries around mLatitude/mLongitude, the current search centre, rather than the device
		// position.
		CmdOffersNearest command = new CmdOffersNearest(Settings.server_type, Settings.login_cookie, mLatitude,
				mLongitude, pageNumber, ApplicationContext.getInstance().getCurrentCountryCode(), offerType, Settings.category, null, ApplicationContext.getInstance().getUUID());
		command.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersNearest>>() {

			@Override
			public void onResponse(ResponseWrapper<ResponseOffersNearest> res) {
				// Responses arriving while the activity is finishing are ignored, so no dialog or
				// alert touches a closing screen.
				if (!isFinishing()) {
					dismissProgressDialog();
					ResponseOffersNearest data = res.getResponse();
					// A missing or empty merchant list shows "no offers" and stops paging, because
					// showOffersNearme is not called.
					if (data != null && data.merchants != null && data.merchants.size() > 0) {

						showOffersNearme(data.merchants.size(), data.merchants, data.nextPage);
					} else {
						Alerts.displayError(ActMap.this, R.string.Filler_message_no_offers);
					}
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError ex) {
				if (!isFinishing()) {
					dismissProgressDialog();

					String errorType = ErrorHandler.analyzeError(mAnalyticsHelper, ActMap.this, ex, "GET - /branches/{CountryCode}/offers/nearest", null, null, 0);

					// The error type string returned by ErrorHandler picks the message: no
					// network, or a general error.
					if (errorType.equals("NoConnectionError")) {
						Alerts.displayError(ActMap.this, R.string.Filler_message_no_network);
					} else {
						Alerts.displayError(ActMap.this, R.string.ActSingleOffer_toast_generalError);
					}

				}

			}
		});

		command.setTag(TAG);
		command.execute();
	}

	/**
	 * Get all offers in the branch
	 *
	 * @param merchantId the id of the merchant
	 * @param branchId   the id of the branch
	 */
	private void getAllOffersInBranch(int merchantId, int branchId) {
		// Loads the tapped branch's offers into merchantSelected, then routes on them. Unlike the
		// nearby search, the location sent is the device position.
		L.d(TAG, "getAllOffersInBranch", "Ask server for this offer");
		message = getResources().getString(R.string.ActMain_dlg_loadingOffer);
		showProgressDialog();
		CmdOffersBranch request = new CmdOffersBranch(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(), 1, merchantId, branchId, null, offerType, ApplicationContext.getInstance().getUUID());
		request.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersBranch>>() {

			@Override
			public void onResponse(ResponseWrapper<ResponseOffersBranch> res) {

				if (!isFinishing()) {
					dismissProgressDialog();
					L.d("FragOfferList", "getAllOffersInBranch", "Offers");
					// The returned offers are attached to the selected merchant's first branch
					// before routing.
					Branch currentBranch = merchantSelected.getFirstBranch();
					ResponseOffersBranch data = res.getResponse();
					merchantSelected.setOffersInfo(data.getOffers(), currentBranch);
					// The "Coupon" offer type opens the coupon list; otherwise more than one offer
					// opens the chooser, and a single offer opens the detail page.
					if (offerType.equals("Coupon")) {
						openAllOffersByVenueBranch(merchantSelected);
					} else {
						if (merchantSelected.getTotalOffers() > 1) {
							openChooseOffer(merchantSelected);
						} else {
							openOfferDetailsPage(merchantSelected, offerType);
						}

					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isFinishing()) {
					dismissProgressDialog();
					ErrorHandler.analyzeError(mAnalyticsHelper, ActMap.this, error, "GET - /merchants/{MerchantIdentifier}/branches/{BranchId}/offers", null, null, 0);
					Alerts.displayError(ActMap.this, R.string.ActSingleOffer_toast_generalError);
				}
			}

		});
		request.setTag(TAG);
		request.execute();
	}

	/**
	 * Get details about the offer
	 *
	 * @param offerId  the id of the offer
	 * @param branchId the id of the branch where the offer is running
	 */
	private void getOfferDetails(int offerId, int branchId) {
		// Shares the loading message with getAllOffersInBranch; the response replaces
		// merchantSelected with the merchant returned by the server.
		message = getResources().getString(R.string.ActMain_dlg_loadingOffer);
		showProgressDialog();
		CmdOfferDetails request = new CmdOfferDetails(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), offerId, branchId, null, ApplicationContext.getInstance().getUUID());
		request.setListeners(new Response.Listener<ResponseWrapper<ResponseOfferDetails>>() {

			@Override
			public void onResponse(ResponseWrapper<ResponseOfferDetails> res) {
				// Both the success path and the error path dismiss the progress dialog.
				if (!isFinishing()) {
					dismissProgressDialog();

					ResponseOfferDetails data = res.getResponse();
					merchantSelected = data.merchant;
					// A response without a merchant shows the general error instead of opening a
					// page.
					if (merchantSelected != null) {
						openOfferDetailsPage(merchantSelected, offerType);
					} else {
						Alerts.displayError(ActMap.this, R.string.ActSingleOffer_toast_generalError);
					}

				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isFinishing()) {
					dismissProgressDialog();
					ErrorHandler.analyzeError(mAnalyticsHelper, ActMap.this, error, "GET - /offers/{OfferIds}", null, null, 0);
					Alerts.displayError(ActMap.this, R.string.ActSingleOffer_toast_generalError);
				}

			}
		});

		request.setTag(TAG);
		request.execute();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The Up button in the action bar closes the map.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}


	/**
	 * Open the coupons list of all merchant branches
	 * <p/>
	 * This method is called if the offer is a coupon
	 *
	 * @param merchant the merchant where the offers are active
	 */
	private void openAllOffersByVenueBranch(Merchant merchant) {
		Intent i = new Intent(this, ActCoupons.class);
		// Coupon offers show the branch logo; other offers show the merchant logo.
		if (merchant.getFirstOffer().isCoupon()) {
			i.putExtra("Image_url", merchant.getLogoBranchImageUrl());
		} else {
			i.putExtra("Image_url", merchant.merchantLogo);
		}
		i.putExtra("Merchant", merchant);
		i.putExtra("Venue_name", merchant.merchantName);
		i.putExtra("Venue_id", merchant.merchantId);
		i.putExtra("Branch_id", merchant.getFirstBranchId());
		i.putExtra("Branch_address", merchant.getFirstBranch().getAddressSummary());
		i.putExtra("Current_branch", merchant.getFirstBranch());
		i.putExtra("Total_branches", merchant.getTotalOffers());
		i.putExtra("theme", themeId);
		// Request code 10 lets onActivityResult forward this screen's result to the map's caller.
		startActivityForResult(i, 10);
	}

	/**
	 * Open page where user can pick another offer from the same merchant
	 *
	 * @param merchant the merchant whose offers we are browsing
	 */
	private void openChooseOffer(Merchant merchant) {
		Intent i = new Intent(this, ActChooseOffer.class);
		i.putExtra("Merchant", merchant);
		i.putExtra("Image_url", merchant.merchantLogo);
		// The chooser always receives "InStoreMobile" as the offer type, whatever offerType holds.
		i.putExtra("Offer_type", "InStoreMobile");
		startActivityForResult(i, 670);
	}

	/**
	 * Open fullscreen offer details page where user can scroll through all details
	 *
	 * @param merchant the merchant whose offer we are viewing
	 */
	private void openOfferDetailsPage(Merchant merchant, String offerType) {
		Intent i = new Intent(this, ActSingleOffer.class);
		i.putExtra("Merchant", merchant);
		// The offer and branch ids come from the merchant's first offer and first branch.
		i.putExtra("Offer_id", merchant.getFirstId());
		i.putExtra("Branch_id", merchant.getFirstBranchId());
		i.putExtra("Offer_type", offerType);
		startActivityForResult(i, 10);
	}

	private void openAppSettingsScreen() {
		Intent intent = new Intent();
		// Opens the system app-details screen for this package, where location permission can be
		// granted by hand.
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d(TAG, "OnActivityResult", "RequestCode = " + requestCode + " ResultCode = " + resultCode);
		// For screens started with code 10, RESULT_OK and the custom code 1 are passed with their
		// data to this activity's caller and the map closes. Any other result keeps the map open.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				L.d(TAG, "OnActivityResult", "Request voucher: error");
				setResult(RESULT_OK, data);
				finish();
			} else if (resultCode == 1) {
				setResult(1, data);
				finish();
			}
		}
	}


	@Override
	public boolean onClusterClick(Cluster<MapVenueItem> cluster) {
		// Zoom in on the cluster
		CameraPosition cp = map.getCameraPosition();
		// Recentres on the cluster one zoom level deeper, for example 14 to 15, over 100 ms.
		// Returning true consumes the tap so the default marker handling does not run.
		cp = new CameraPosition(cluster.getPosition(), cp.zoom + 1, cp.tilt, cp.bearing);
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cp), 100, null);
		return true;
	}

	@Override
	public boolean onClusterItemClick(MapVenueItem mapVenueItem) {
		L.d(TAG, "onClusterItemClick", "click");
		// Before any page has loaded there is nothing to match, and the tap is consumed.
		if (mMerchants == null) {
			return true;
		}
		for (Merchant merchant : mMerchants) {
			// The first merchant whose first-branch id equals the marker's branch id is selected.
			if (merchant.getFirstBranchId() == mapVenueItem.getBranchID()) {
				merchantSelected = merchant;
				break;
			}
		}
		if (merchantSelected == null) {
			return true;
		}
		//TODO: revisit this to use only one logic for voucher and coupon
		if (!Constants.IS_TABLET && merchantSelected.getTotalOffersInFirstBranch() > 1) {
			// On phones, a branch with several offers loads the whole branch list; otherwise the
			// first offer's details load directly.
			getAllOffersInBranch(merchantSelected.merchantId, merchantSelected.getFirstBranchId());
		} else {
			// If there is only one offer we go straight to the detail page
			getOfferDetails(merchantSelected.getFirstId(), merchantSelected.getFirstBranchId());
		}

		return true;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		L.d(TAG, "onCameraChange", "New position Lat: " + cameraPosition.target.latitude + " Long: " + cameraPosition.target.longitude);

		// Writes the distance in metres between the search centre and the new camera target into
		// results[0].
		Location.distanceBetween(mLatitude, mLongitude, cameraPosition.target.latitude, cameraPosition.target.longitude, results);

		// For example, a target 2,500 m away exceeds 2,000, so the centre moves and the snackbar
		// appears, while 1,500 m does nothing. Because the centre does not move on small shifts,
		// several short pans add up against the last centre.
		if ((results != null && results.length > 0) && results[0] > MIN_DISTANCE) {
			L.d(TAG, "onCameraChange", "Distance: " + results[0]);
			// show refresh button
			mLatitude = cameraPosition.target.latitude;
			mLongitude = cameraPosition.target.longitude;
			if (!snackVisible) {
				snackVisible = true;
				Snackbar.make(findViewById(R.id.ActMap_root), R.string.ActMap_refresh, Snackbar.LENGTH_INDEFINITE)
						.setAction("Refresh", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Refresh resets paging and empties the markers, items and
								// merchants, so the next response rebuilds everything from page 1.
								// Nulling the lists makes showOffers start new ones.
								snackVisible = false;
								pageNumber = 1;
								if (mClusterManager != null) {
									mClusterManager.clearItems();
									mClusterManager.cluster();
								}

								if (mMapVenueItems != null) {
									mMapVenueItems.clear();
									mMapVenueItems = null;
								}

								if (mMerchants != null) {
									mMerchants.clear();
									mMerchants = null;
								}

								// The refreshed search uses the camera centre, so only an exact
								// 0,0 blocks it.
								if (mLatitude == 0 && mLongitude == 0) {
									Alerts.displayError(ActMap.this, R.string.Filler_message_no_location);
								} else {
									getNearMeOffers(true);
								}

							}
						})
						.show();

			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_LOCATION_NEAR_ME: {
				// Only the first result is checked, which is fine location because it is first in
				// the requested array. A denial shows a snackbar whose action opens the app
				// settings.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// All good!
					map.setMyLocationEnabled(true);
				} else {
					Snackbar.make(findViewById(R.id.ActMap_root), getString(R.string.Filler_message_no_location_permission), Snackbar.LENGTH_LONG)
							.setAction(getString(R.string.menu_settings), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									openAppSettingsScreen();
								}
							}).show();

				}

			}
		}

	}
}
