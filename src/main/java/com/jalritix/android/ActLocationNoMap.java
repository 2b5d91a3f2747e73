/*
 * Lets the user pick a location without a map, either the device's own position shown as a
 * tappable text or an address found through the search box. onCreate wires views, listeners and
 * the search view, then init starts location updates and reverse-geocodes the last known fix
 * through GetAddress. Search results come back to the static handler as message 100, fill the
 * list, and a tapped row sets the country, address and coordinates in locationSelected. Saving,
 * from the accept menu or the close dialog, writes Settings and sends the location-info command,
 * whose reply stores the country id and code and finishes with result 2. The changed and
 * savedChanges fields decide whether leaving asks to save first.
 */
package com.jalritix.android;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.base.android.library.map.MyLocationListener;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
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
 * Select new location when there is no map available.
 */
public class ActLocationNoMap extends VCCommandActivity implements
		LocationListener {

	/**
	 * Used for logging and also as the Volley request tag, which onDestroy passes to
	 * cleanListeners.
	 */
	private static final String TAG = "ActLocationNoMap";

	/* Handlers and listeners */
	private Handler handler;
	/**
	 * Built in initOnClickListener, which onCreate runs before initListeners attaches it to the
	 * current-location text; swapping those calls would attach null.
	 */
	View.OnClickListener onClickListener;
	private SearchView searchView;

	/* GUI */
	private TextView tCurrentLocationTitle, tCurrentLocation;
	private ListView listView;
	private Paint circlePainter;

	/* Data */
	private List<Address> results;
	/**
	 * locationSelected is what gets saved, currentLocation is the best device fix; both can point
	 * to the same object after init or after tapping the current-location text.
	 */
	private Location locationSelected, currentLocation;

	/* Flags and others */
	private String country, locationAddress;
	/**
	 * 0 means nothing has been picked yet, 1 means a pick was made; setChanged only ever raises
	 * it.
	 */
	private int changed = 0;
	/**
	 * autoLocation true means saving switches to device location instead of storing a postcode;
	 * init seeds it from Settings.use_location.
	 */
	private boolean autoLocation, savedChanges = false;
	private MyLocationListener mLocationListener = null;

	@Override
	public void onCreate(Bundle arg0) {
		// Order matters: views must exist before init shows or hides them, and the search box
		// container must be in the layout before addSearchView adds to it.
		super.onCreate(arg0);
		setContentView(R.layout.act_location_no_map);
		super.customizeActionBar(true, true, R.string.ActMap_txt_changeLocation);
		initOnClickListener();
		initViews();
		initListeners();
		addSearchView();
		init();
		super.applyStatusBarInsets();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pause and resume stop and restart updates, so onLocationChanged only runs while the
		// screen is visible.
		if (mLocationListener != null) {
			mLocationListener.startListening(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLocationListener != null) {
			mLocationListener.stopListening();
		}
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops callbacks of requests tagged TAG, so the location-info listeners do not run after
		// the activity is gone.
		App.getRequestQueue().cleanListeners(TAG);
		Alerts.clearAlerts(this);
		mLocationListener = null;
		BaseUtils.unbindReferences(this, R.id.ActLocation_root);
		System.gc();
	}

	/**
	 * Start some settings and get user coordinates (if any)
	 * 
	 */
	private void init() {
		initHandler();

		mLocationListener = new MyLocationListener(getApplicationContext());
		mLocationListener.startListening(this);

		// If a last fix exists it becomes both the selected and the current location, and its
		// coordinates go to ApplicationContext, which executeLocationInfo later reads.
		locationSelected = mLocationListener.getBestLastKnowLocation(locationSelected);
		Log.v("TEST","get last best location "+locationSelected);
		
		if (locationSelected != null) {
			ApplicationContext.getInstance().setCurrentLatitude(
					locationSelected.getLatitude());
			ApplicationContext.getInstance().setCurrentLongitude(
					locationSelected.getLongitude());

			currentLocation = locationSelected;
			// Reverse geocoding runs off the UI thread; onPostExecute writes the address text and
			// shows both views.
			new GetAddress().execute(currentLocation.getLatitude(),
					currentLocation.getLongitude());
			tCurrentLocationTitle.setVisibility(View.VISIBLE);
			tCurrentLocation.setVisibility(View.VISIBLE);
		} else {
			tCurrentLocationTitle.setVisibility(View.GONE);
			tCurrentLocation.setVisibility(View.GONE);
		}

		autoLocation = Settings.use_location;

		// Paint colour 0xff6666ff is set first, then setAlpha(70) replaces its alpha with 70 out
		// of 255.
		circlePainter = new Paint();
		circlePainter.setAntiAlias(true);
		circlePainter.setStrokeWidth(2);
		circlePainter.setColor(0xff6666ff);
		circlePainter.setStyle(Style.FILL_AND_STROKE);
		circlePainter.setAlpha(70);
	}

	private void initViews() {
		tCurrentLocationTitle = (TextView) findViewById(R.id.ActLocationNoMap_txt_titleCurrent);
		tCurrentLocation = (TextView) findViewById(R.id.ActLocationNoMap_txt_currentLocation);
		listView = (ListView) findViewById(R.id.ActLocationNoMap_list);
	}

	private void initListeners() {
		tCurrentLocation.setOnClickListener(onClickListener);
	}

	private void initHandler() {
		// The handler forwards messages to newHandler; it is created here, before the search view
		// can submit anything.
		handler = StaticHandlerFactory.create(newHandler);
	}

	@SuppressWarnings("deprecation")
	private void addSearchView() {
		// FILL_PARENT is the deprecated name of MATCH_PARENT, hence the suppressed warning.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		searchView = new SearchView(this);
		searchView.setIconifiedByDefault(false);
		searchView
				.setQueryHint(getResources().getString(
						R.string.ActSettings_txt_enterpostcode));
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Focus leaves the field before the search starts; returning false leaves the
				// default submit handling to the SearchView.
				searchView.clearFocus();
				search(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		
		// Recolours the SearchView's inner text fields to black.
		traverseView(searchView);

		LinearLayout searchBox = (LinearLayout) findViewById(R.id.ActLocation_searchbox);
		searchBox.addView(searchView, params);
		// Set after adding, so the field does not take focus as soon as the screen opens.
		searchView.setFocusable(false);
	}

	/**
	 * Recurses only into SearchView and LinearLayout children. EditText is tested before TextView
	 * because it is a subclass, so only edit fields also get a black hint colour.
	 */
	private void traverseView(View v) {
		if (v instanceof SearchView) {
			final SearchView sView = (SearchView) v;
			for (int i = 0; i < sView.getChildCount(); i++) {
				traverseView(sView.getChildAt(i));
			}
		} else if (v instanceof LinearLayout) {
			final LinearLayout layout = (LinearLayout) v;
			for (int i = 0; i < layout.getChildCount(); i++) {
				traverseView(layout.getChildAt(i));
			}
		} else if (v instanceof EditText) {
			final EditText txt = (EditText) v;
			txt.setTextColor(Color.BLACK);
			txt.setHintTextColor(Color.BLACK);
		} else if (v instanceof TextView) {
			final TextView txt = (TextView) v;
			txt.setTextColor(Color.BLACK);
		} else if (v instanceof ImageView) {
			// Image views keep their default look
		} else {
			L.d("ActLocationNoMap", "View Scout",
					"Undefined view type here...");
		}
	}
	
	/**
	 * Protocol: what 100 is a geocoding reply; arg1 1 means success with a List of Address in obj,
	 * a null list shows the postcode error, any other arg1 shows the geocoding error. Messages are
	 * ignored once the activity is finishing.
	 */
	private IStaticHandler newHandler = new IStaticHandler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			L.d(TAG, "handleMessage",
					"New message: WHAT " + msg.what + " ARG1: " + msg.arg1
							+ " ARG2: " + msg.arg2);

			if (!isFinishing()) {
				dismissProgressDialog();

				// 100: geocoding result
				if (msg.what == 100) {
					dismissProgressDialog();
					if (msg.arg1 == 1) {
						// Rows are built in the same order as the stored results, so a list
						// position maps straight to results.get(position).
						CharSequence[] results = addressToCharSequence((List<Address>) msg.obj);
						ActLocationNoMap.this.results = (List<Address>) msg.obj;
						if (ActLocationNoMap.this.results != null) {
							L.d(TAG, "handler", "Number of results: "
									+ ActLocationNoMap.this.results.size());
							
							 // Each row map has a single key, "location", bound by the adapter to
							 // location_row_name.
							 List<Map<String, String>> maplist = new ArrayList<Map<String,String>>();
							 for (int i = 0; i < results.length; i++) {
				                    HashMap<String, String> map = new HashMap<String, String>();
				                    map.put("location", results[i].toString());
				                    maplist.add(map);
							 }
							 SimpleAdapter simpleAdpt = new SimpleAdapter(ActLocationNoMap.this, maplist, R.layout.row_location_no_map, new String[] {"location"}, new int[] {R.id.location_row_name});
							 listView.setAdapter(simpleAdpt);
							 listView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									L.d(TAG, "onItemClick", "Row selected");
									// Country and coordinates come from the Address, while the
									// address text is read from the row view itself, so the row
									// layout's root must be a TextView.
									setNewLocation(ActLocationNoMap.this.results.get(position).getCountryName(), ((TextView) view).getText().toString(), ActLocationNoMap.this.results.get(position).getLatitude(), ActLocationNoMap.this.results.get(position).getLongitude());
								}
							 });
							 
						} else {
							Alerts.displayError(
									ActLocationNoMap.this,
									R.string.ActSettings_txt_errorpostcode);
						}
					} else {
						Alerts.displayError(ActLocationNoMap.this,
								R.string.ActSearch_dlg_error_geocoding);
					}
				}
			}
		}
	};

	/**
	 * Search the given text on Geocoder
	 * 
	 * @param text
	 *            Text to search
	 */
	private void search(String text) {
		// An empty query does nothing. The platform Geocoder, capped at 5 results, is used when
		// present, otherwise the API lookup; both reply through handler. The message field holds
		// the progress dialog's text.
		if (!text.equals("")) {
			if (Geocoder.isPresent()) {
				message = getResources().getString(
						R.string.ActSearch_dlg_geocoding);
				showProgressDialog();
				Utils.getListOfAddresses(this, text, 5, handler);
			} else {
				message = getResources().getString(
						R.string.ActSearch_dlg_geocoding);
				showProgressDialog();
				Utils.getListOfAddressesAPI(text, handler);
			}
		}
	}

	/**
	 * Save new location
	 * 
	 */
	private void saveNewLocation() {
		// Nothing happens without a selection, for example when no last fix existed and no row was
		// tapped. Auto mode only sets the flag; manual mode stores the country, address and
		// coordinates, the latter narrowed to float.
		if (locationSelected != null) {
			if (autoLocation) {
				Settings.use_location = true;
			} else {
				Settings.use_location = false;
				Settings.country = country;
				Settings.location_postcode = locationAddress;
				Settings.postcode_lat = (float) locationSelected.getLatitude();
				Settings.postcode_long = (float) locationSelected
						.getLongitude();
			}
			executeLocationInfo();
			// Marked saved before the request returns, so back or home no longer prompts while it
			// is pending.
			savedChanges = true;
			searchView.clearFocus();
		}
	}

	private CharSequence[] addressToCharSequence(List<Address> addresses) {
		CharSequence[] address = new String[addresses.size()];
		int maxLines;
		for (int i = 0; i < addresses.size(); i++) {
			StringBuilder sb = new StringBuilder();
			maxLines = addresses.get(i).getMaxAddressLineIndex();
			for (int j = 0; j <= maxLines; j++) {
				sb.append(addresses.get(i).getAddressLine(j) + " ");
			}
			address[i] = sb.toString();
		}
		return address;
	}

	private void setNewLocation(String country, String adress, double lat,
			double lon) {
		this.country = country;
		this.locationAddress = adress;
		// An existing object is updated in place. When it is the same object as currentLocation,
		// a new object is made instead, so currentLocation stays put.
		if (locationSelected == null || locationSelected == currentLocation) {
			locationSelected = new Location("GPS");
		}
		locationSelected.setLatitude(lat);
		locationSelected.setLongitude(lon);
		Toast.makeText(this, locationAddress, Toast.LENGTH_SHORT).show();
		// Picking a searched address switches saving to manual postcode mode.
		autoLocation = false;
		setChanged(1);
	}

	/**
	 * changed only rises: from 0, setChanged(1) sets it to 1 and clears savedChanges; a later call
	 * with 1 changes nothing, so savedChanges keeps its value.
	 */
	private void setChanged(int change) {
		if (change > changed) {
			changed = change;
			savedChanges = false;
		}
	}

	/**
	 * Executes the request corresponding to the command pattern
	 */
	private void executeLocationInfo() {
		// Text for the progress dialog of this request.
		message = getResources().getString(R.string.ActLocation_dlg_country);
		// ApplicationContext gives the device's current coordinates in automatic mode and the
		// saved postcode coordinates otherwise.
		final CmdLocationInfo cmd = new CmdLocationInfo(Settings.server_type,
				Settings.login_cookie, ApplicationContext.getInstance()
						.getCurrentLatitude(), ApplicationContext
						.getInstance().getCurrentLongitude(),
						ApplicationContext.getInstance().getUUID());
		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseLocationInfo>>() {

			@Override
			public void onResponse(
					ResponseWrapper<ResponseLocationInfo> response) {
				if (!isFinishing()) {
					final ResponseLocationInfo car = response.getResponse();
					// saveNewLocation set Settings.use_location just before, so this picks the
					// automatic or postcode fields to fill. Result code 2 is what the caller
					// receives on success.
					if (Settings.use_location) {
						Settings.country_id = car.countryId;
						Settings.country_code = car.countryCode;
					} else {
						Settings.postcode_country_id = car.countryId;
						Settings.postcode_country_code = car.countryCode;
					}
					Settings.network = Utils.getNetworkId(ActLocationNoMap.this);
					setResult(2);
					finish();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isFinishing()) {
					// On error the failure is reported with the endpoint label and an alert is
					// shown; the activity stays open so the user can retry.
					ErrorHandler.analyzeError(mAnalyticsHelper,
							ActLocationNoMap.this, error, "GET - /country",
							null, null, 0);
					Alerts.displayError(ActLocationNoMap.this,
							R.string.ActLocation_txt_error);
				}
			}
		});

		// No caching, so each save asks the server again; the tag allows cleanup in onDestroy.
		cmd.setShouldCache(false);
		cmd.setTag(TAG);
		cmd.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_location, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home and back share this check: unsaved picks lead to the save-or-discard dialog.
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
		// Save calls saveNewLocation, which finishes only when the server replies; discard
		// finishes straight away without saving.
		new MaterialDialog.Builder(this)
				.content(R.string.ActLocation_dlg_saveornot)
				.positiveText(R.string.ActLocation_dlg_save)
				.negativeText(R.string.ActLocation_dlg_discard)
				.alwaysCallMultiChoiceCallback()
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		L.d(TAG, "OnActivityResult", "RequestCode = " + requestCode
				+ " ResultCode = " + resultCode);

		// For request 10, RESULT_FIRST_USER and RESULT_OK are both passed on to the caller with
		// the same intent before finishing; other result codes are ignored.
		switch (requestCode) {
		case (10):
			switch (resultCode) {
			case (Activity.RESULT_FIRST_USER):
				setResult(RESULT_FIRST_USER, intent);
				finish();
				break;
			case (RESULT_OK):
				L.d(TAG, "OnActivityResult", "Request voucher: error");
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}

			break;
		}
	}

	/**
	 * Overwrite callback for Back button pressed.
	 */
	@Override
	public void onBackPressed() {
		L.d(TAG, "onBackPressed", "Changed " + changed + " - " + savedChanges);
		if (changed > 0 && !savedChanges) {
			showCloseWithoutSaving();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Initializes the listeners, the ones that are used in the Views (Buttons,
	 * TextViews, etc.).
	 */
	private void initOnClickListener() {
		onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ActLocationNoMap_txt_currentLocation:
					// Selects the device fix object itself and switches to auto mode. If no fix
					// exists this sets locationSelected to null, and saveNewLocation then does
					// nothing.
					locationSelected = currentLocation;
					Toast.makeText(
							ActLocationNoMap.this,
							getResources().getString(
									R.string.ActLocation_dlg_current),
							Toast.LENGTH_SHORT).show();
					autoLocation = true;
					setChanged(1);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onLocationChanged(Location location) {
		// currentLocation is reassigned rather than changed in place, so a locationSelected taken
		// earlier keeps the older fix, and the shown address text is not refreshed.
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
	
	/**
	 * params[0] is the latitude and params[1] the longitude, in the order init passes them.
	 */
	private class GetAddress extends AsyncTask<Double, Void, String> {
		@Override
		protected String doInBackground(Double... params) {
			Log.v("TEST","getCurrentLocation "+params[0]+" , "+params[1]);
			return Utils.getAddressFromLatLong(ActLocationNoMap.this, params[0],
					params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.v("TEST","received CurrentLocation "+result);
			tCurrentLocation.setText(result);
			tCurrentLocationTitle.setVisibility(View.VISIBLE);
			tCurrentLocation.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			L.d(TAG, "GetAdress", "Cancelled");
		}
	}
}
