package com.jalritix.android;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.android.library.map.MyLocationListener;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Alerts;
import com.jalritix.android.utils.IStaticHandler;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.StaticHandlerFactory;
import com.jalritix.android.v3.commands.CmdLocationInfo;
import com.jalritix.android.v3.responses.ResponseLocationInfo;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Select a new location on a map: the map twin of ActLocationNoMap. A search result, the current
 * location or a tap on the map chooses the place, which the map marks; Accept saves it and returns
 * 2. No extras.
 */
public class ActLocation extends VCCommandActivity implements LocationListener, OnMapReadyCallback {

	private static final String TAG = "ActLocation";

	private Handler handler;
	private SearchView searchView;

	private TextView tCurrentLocationTitle, tCurrentLocation;
	private ListView listView;
	private MapView mapView;
	private GoogleMap map;

	private List<Address> results;
	private Location locationSelected, currentLocation;

	private String country, locationAddress;
	private int changed = 0;
	private boolean autoLocation, savedChanges = false;
	private MyLocationListener mLocationListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_location);
		customizeActionBar(true, true, R.string.ActMap_txt_changeLocation);
		initViews(savedInstanceState);
		addSearchView();
		init();
		applyStatusBarInsets();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		if (mLocationListener != null) {
			mLocationListener.startListening(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		App.getRequestQueue().cleanListeners(TAG);
		Alerts.clearAlerts(this);
		mLocationListener = null;
		BaseUtils.unbindReferences(this, R.id.ActLocation_root);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	private void initViews(Bundle savedInstanceState) {
		tCurrentLocationTitle = (TextView) findViewById(R.id.ActLocationNoMap_txt_titleCurrent);
		tCurrentLocation = (TextView) findViewById(R.id.ActLocationNoMap_txt_currentLocation);
		listView = (ListView) findViewById(R.id.ActLocationNoMap_list);
		mapView = (MapView) findViewById(R.id.ActLocation_map);
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);

		tCurrentLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is chosen when no fix is known yet
				locationSelected = currentLocation;
				Toast.makeText(ActLocation.this, R.string.ActLocation_dlg_current, Toast.LENGTH_SHORT).show();
				autoLocation = true;
				setChanged(1);
				showSelection();
			}
		});
	}

	private void init() {
		handler = StaticHandlerFactory.create(newHandler);

		mLocationListener = new MyLocationListener(getApplicationContext());
		mLocationListener.startListening(this);

		locationSelected = mLocationListener.getBestLastKnowLocation(locationSelected);
		if (locationSelected != null) {
			ApplicationContext.getInstance().setCurrentLatitude(locationSelected.getLatitude());
			ApplicationContext.getInstance().setCurrentLongitude(locationSelected.getLongitude());
			currentLocation = locationSelected;
			new GetAddress().execute(currentLocation.getLatitude(), currentLocation.getLongitude());
			tCurrentLocationTitle.setVisibility(View.VISIBLE);
			tCurrentLocation.setVisibility(View.VISIBLE);
		} else {
			tCurrentLocationTitle.setVisibility(View.GONE);
			tCurrentLocation.setVisibility(View.GONE);
		}

		autoLocation = Settings.use_location;
	}

	private void addSearchView() {
		searchView = new SearchView(this);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint(getString(R.string.ActSettings_txt_enterpostcode));
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				search(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		LinearLayout searchBox = (LinearLayout) findViewById(R.id.ActLocation_searchbox);
		searchBox.addView(searchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		searchView.setFocusable(false);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				new GetMapAddress().execute(latLng.latitude, latLng.longitude);
			}
		});
		showSelection();
	}

	/**
	 * Marks the chosen place on the map, with a circle around it.
	 */
	private void showSelection() {
		if (map == null || locationSelected == null) {
			return;
		}
		LatLng position = new LatLng(locationSelected.getLatitude(), locationSelected.getLongitude());
		map.clear();
		map.addMarker(new MarkerOptions().position(position));
		map.addCircle(new CircleOptions().center(position).radius(500).strokeWidth(2)
				.strokeColor(0xff6666ff).fillColor(Color.argb(70, 0x66, 0x66, 0xff)));
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 13));
	}

	private IStaticHandler newHandler = new IStaticHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				dismissProgressDialog();

				// 100: geocoding result
				if (msg.what == 100) {
					results = (List<Address>) msg.obj;
					if (msg.arg1 == 1 && results != null) {
						List<Map<String, String>> maplist = new ArrayList<Map<String, String>>();
						for (Address address : results) {
							StringBuilder sb = new StringBuilder();
							for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
								sb.append(address.getAddressLine(j) + " ");
							}
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("location", sb.toString());
							maplist.add(map);
						}
						listView.setAdapter(new SimpleAdapter(ActLocation.this, maplist, R.layout.row_location_no_map, new String[]{"location"}, new int[]{R.id.location_row_name}));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Address address = results.get(position);
								setNewLocation(address.getCountryName(), ((TextView) view).getText().toString(), address.getLatitude(), address.getLongitude());
							}
						});
					} else if (msg.arg1 == 1) {
						Alerts.displayError(ActLocation.this, R.string.ActSettings_txt_errorpostcode);
					} else {
						Alerts.displayError(ActLocation.this, R.string.ActSearch_dlg_error_geocoding);
					}
				}
			}
		}
	};

	private void search(String text) {
		if (!text.equals("")) {
			message = getString(R.string.ActSearch_dlg_geocoding);
			showProgressDialog();
			if (Geocoder.isPresent()) {
				Utils.getListOfAddresses(this, text, 5, handler);
			} else {
				Utils.getListOfAddressesAPI(text, handler);
			}
		}
	}

	private void setNewLocation(String country, String address, double lat, double lon) {
		this.country = country;
		this.locationAddress = address;
		if (locationSelected == null || locationSelected == currentLocation) {
			locationSelected = new Location("GPS");
		}
		locationSelected.setLatitude(lat);
		locationSelected.setLongitude(lon);
		Toast.makeText(this, locationAddress, Toast.LENGTH_SHORT).show();
		autoLocation = false;
		setChanged(1);
		showSelection();
	}

	private void setChanged(int change) {
		if (change > changed) {
			changed = change;
			savedChanges = false;
		}
	}

	private void saveNewLocation() {
		if (locationSelected != null) {
			if (autoLocation) {
				Settings.use_location = true;
			} else {
				Settings.use_location = false;
				Settings.country = country;
				Settings.location_postcode = locationAddress;
				Settings.postcode_lat = (float) locationSelected.getLatitude();
				Settings.postcode_long = (float) locationSelected.getLongitude();
			}
			executeLocationInfo();
			savedChanges = true;
			searchView.clearFocus();
		}
	}

	private void executeLocationInfo() {
		message = getString(R.string.ActLocation_dlg_country);
		CmdLocationInfo cmd = new CmdLocationInfo(Settings.server_type, Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(),
				ApplicationContext.getInstance().getUUID());
		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseLocationInfo>>() {

			@Override
			public void onResponse(ResponseWrapper<ResponseLocationInfo> response) {
				if (!isFinishing()) {
					ResponseLocationInfo location = response.getResponse();
					if (Settings.use_location) {
						Settings.country_id = location.countryId;
						Settings.country_code = location.countryCode;
					} else {
						Settings.postcode_country_id = location.countryId;
						Settings.postcode_country_code = location.countryCode;
					}
					Settings.network = Utils.getNetworkId(ActLocation.this);
					setResult(2);
					finish();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isFinishing()) {
					ErrorHandler.analyzeError(mAnalyticsHelper, ActLocation.this, error, "GET - /country", null, null, 0);
					Alerts.displayError(ActLocation.this, R.string.ActLocation_txt_error);
				}
			}
		});
		cmd.setShouldCache(false);
		cmd.setTag(TAG);
		cmd.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_location, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (changed > 0 && !savedChanges) {
					showCloseWithoutSaving();
				} else {
					finish();
				}
				return true;
			case R.id.menuAccept:
				saveNewLocation();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void showCloseWithoutSaving() {
		new MaterialDialog.Builder(this)
				.content(R.string.ActLocation_dlg_saveornot)
				.positiveText(R.string.ActLocation_dlg_save)
				.negativeText(R.string.ActLocation_dlg_discard)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						saveNewLocation();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						finish();
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		if (changed > 0 && !savedChanges) {
			showCloseWithoutSaving();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (BaseUtils.isBetterLocation(location, currentLocation)) {
			currentLocation = location;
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

	private class GetAddress extends AsyncTask<Double, Void, String> {
		@Override
		protected String doInBackground(Double... params) {
			return Utils.getAddressFromLatLong(ActLocation.this, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			tCurrentLocation.setText(result);
			tCurrentLocationTitle.setVisibility(View.VISIBLE);
			tCurrentLocation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A tap on the map: the tapped place is chosen with its address and country.
	 */
	private class GetMapAddress extends AsyncTask<Double, Void, String> {
		private double lat, lon;

		@Override
		protected String doInBackground(Double... params) {
			lat = params[0];
			lon = params[1];
			return Utils.getAddressFromLatLong(ActLocation.this, lat, lon);
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFinishing()) {
				return;
			}
			if (result != null) {
				setNewLocation(Utils.getCountryName(), result, lat, lon);
			} else {
				L.d(TAG, "GetMapAddress", "No address at " + lat + "," + lon);
				Alerts.displayError(ActLocation.this, R.string.ActSearch_dlg_error_geocoding);
			}
		}
	}
}
