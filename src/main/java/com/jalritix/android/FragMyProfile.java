/*
 * Shows and edits the signed-in user's profile: names, email, a password entered twice, birth
 * date, gender, and a location that is either a post code or county and city spinners, depending
 * on the selected country. When a token is stored, init requests the user's details from the
 * server, copies them into Settings and fills the form from there; the sync menu item repeats that
 * request. The update button reads the form into fields and runs every check. Inline field errors
 * set error, problems listed in a dialog set otherError, and only when both flags stay false is
 * the update request sent; on success it writes the new values back into Settings. Country, county
 * and city selections share countryId, countyId, cityName and county_cities. The lists behind them
 * are loaded from raw resources into ApplicationContext the first time they are needed, before any
 * spinner position is looked up.
 */
package com.jalritix.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.items.PlaceId;
import com.jalritix.android.notifications.NotificationUtils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdUpdateUser;
import com.jalritix.android.v3.commands.CmdUserDetails;
import com.jalritix.android.v3.responses.ResponseLoginUser;
import com.jalritix.android.v3.responses.ResponseRegisterUser;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.CustomSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements both click and focus listeners so one fragment handles the button, the gender boxes
 * and the birth field. The birth field is wired to both, so the picker opens on a tap or when the
 * field gains focus.
 */
public class FragMyProfile extends VCCommandFragment implements View.OnClickListener, View.OnFocusChangeListener {
	
	/**
	 * The inflated layout. Every findViewById in initViews reads from it, so initViews must run
	 * after inflation in onCreateView.
	 */
	private View mRootView;
	
	private Button bUpdate;

	private EditText eFirstName;
	private EditText eLastName;
	private EditText eEmailAddress;
	private EditText eBirthDay;
	private EditText ePassword;
	private EditText ePassword2;
	private EditText ePostCode;
	
	
	/**
	 * Snapshots of the form taken by getFormInfo: trimmed, with email and post code lower-cased.
	 * The checks validate them and the update request sends them. firstEmail stays null until the
	 * form is first read or restored, and several methods use that null to choose between form
	 * values and Settings.
	 */
	private String firstName;
	private String lastName;
	private String firstEmail;
	private String dateOfBirth;
	/**
	 * Birth date reformatted for the server by executeUpdateUserDetails; it stays null while
	 * dateOfBirth has no slash.
	 */
	private String dateOfBirthV3;
	private String password;
	private String password2;
	private String postCode;
	/**
	 * Set only when checkPassword accepts the password, holding the same text; it is stored into
	 * Settings.pass after a successful update.
	 */
	private String cryptedPassword;

	private CheckBox cFemale;
	private CheckBox cMale;

	/**
	 * -1 means no gender chosen and checkGender rejects any negative value. Otherwise it holds
	 * Constants.MALE or FEMALE, set by the check boxes or copied from Settings.
	 */
	private int userGender = -1;
	/**
	 * errorText collects dialog lines for problems that have no text field to mark (gender,
	 * county, city), and otherError records that it is non-empty. error records that at least one
	 * EditText got setError. updateAccount resets all three before each run.
	 */
	private StringBuilder errorText = new StringBuilder();
	private boolean error = false;
	private boolean otherError = false;
	
	/**
	 * checkPassword requires a length strictly greater than this, so at least eight characters.
	 */
	private final static int MINIMUN_LENGTH = 7;
	private CustomSpinner countries;
	private CustomSpinner cities;
	private CustomSpinner counties;
	
	/**
	 * countryId comes from the country spinner through the loaded country list. countyId is -1
	 * when no county applies.
	 */
	private int countryId = -1;
	private int countyId = -1;
	
	private ArrayAdapter<String> adapter;
	private ArrayAdapter<String> cityAdapter;
	private ArrayAdapter<String> countyAdapter;
	private ArrayAdapter<String> countryAdapter;

	/**
	 * City chosen in the city spinner, or restored. Null means no city, which checkCityId reports
	 * while the city spinner is visible.
	 */
	private String cityName = null;
	
	
	

	/**
	 * Places behind the city spinner, in the same order as its entries, so a spinner position
	 * indexes straight into this list.
	 */
	private ArrayList<PlaceId> county_cities;
	

	
	/**
	 * Writes the picked date back as day/month/year without zero padding, e.g. 5/3/1990;
	 * monthOfYear is zero-based, hence the +1. checkBirthDate and executeUpdateUserDetails both
	 * split this text on '/'.
	 */
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			eBirthDay.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
			
		}
	};

	
	/**
	 * One listener serves all three spinners and dispatches on the view id. A country selection
	 * decides which location inputs are visible and resets the dependent state; a county selection
	 * rebuilds the city list for that county; a city selection records the city name.
	 */
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			switch (parent.getId()) {

			case R.id.sCountries :
				
				//first of all load the country list from local rawfile:

				// check if the rawlist is already loaded or not
				loadCountryList();
				
				// Precondition: the country list must already be loaded, which loadCountryList
				// ensures, because the spinner position is used directly as an index into that
				// list.
				countryId = ApplicationContext.getInstance().getCountries().get(pos).getId();
				 

				switch (countryId) {

				// depending on the country we show the fields
				case 104:// Ireland
					/***
					 * we have to show the county and cities spinners instead
					 * the postCode
					 */

					ePostCode.setVisibility(View.GONE);
					// Cleared because getFormInfo still reads the hidden field, so its text would
					// otherwise be sent with the update; checkPostCode skips the field while it is
					// hidden.
					ePostCode.setText("");

					counties.setVisibility(View.VISIBLE);
					cities.setVisibility(View.VISIBLE);
					
					// Builds the city list filtered by the current countyId, which may still be
					// the restored value or -1 until the county spinner reports its own selection.
					setCitySpinner();


					break;

				case 133:
					/**
					 * we have to show the just the cities spinner, and the
					 * postCode will be hidden
					 */

					ePostCode.setVisibility(View.GONE);
					// Same clearing as for 104. Here the city list covers the whole country, so
					// the county spinner is hidden.
					ePostCode.setText("");

					counties.setVisibility(View.GONE);
					cities.setVisibility(View.VISIBLE);
					
					setCitySpinner();

					break;

				// DEFAULT FOR ALL THE COUNTRIES
				default:
					/***
					 * we have to show the postCode field and put the county
					 * spinner and cities spinner GONE
					 */

					ePostCode.setVisibility(View.VISIBLE);
					counties.setVisibility(View.GONE);
					cities.setVisibility(View.GONE);
					// Cleared so the update sends no city. checkCountyId and checkCityId only look
					// at visible spinners, so an earlier choice does not affect them.
					cityName = null;
					countyId = -1;// negative province id so the
									// backend can identify that is
									// not fill

					break;
				}

				break;

			case R.id.sCounties :
				
				// Picking a county changes which cities are valid, so the city spinner is rebuilt
				// from getCitiesByCountyId with the new id.
				L.d("FragMyAccount", "onItemSelectedListener", "County");

				// Obtain the PlaceID by position
				countyId = ApplicationContext.getInstance().getCounties().get(pos).getId();

				// set the spinner with the city list
				setCitySpinner();

				break;
				
			case R.id.sCities : 
				L.d("FragMyAccount", "onItemSelectedListener", "City");
				// pos indexes county_cities because setCitySpinner built the adapter from that
				// same list, in the same order.
				cityName = county_cities.get(pos).getName();
			break;
			
			
			

			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	};
	
	
	/**
	 * Order matters: initViews fills the widget fields, initListeners needs them non-null, and
	 * init may start the network request whose callback fills the views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mRootView = inflater.inflate(R.layout.frag_my_profile, container, false);
		initViews();
		initListeners();
		init();
		setHasOptionsMenu(true);
		
		return mRootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Reads the live EditText contents first, so the bundle holds what the user typed rather
		// than the last validated snapshot.
		getFormInfo();
		
		outState.putString("firstName", firstName);
		outState.putString("lastName", lastName);
		outState.putString("firstEmail", firstEmail);
		outState.putString("password", password);
		outState.putString("password2", password2);
		// Saved under the key birthYear although it holds the full day/month/year text;
		// onActivityCreated reads the same key, so both must change together.
		outState.putString("birthYear", dateOfBirth);
		outState.putString("postCode", postCode);
		outState.putString("cryptedPassword", cryptedPassword);
		outState.putInt("userGender", userGender);
		outState.putInt("countyId", countyId);
		outState.putString("cityName", cityName);
		
		L.d("FragMyAccount", "onSaveInstanceState", "countryId:" + countryId);
		

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs only on recreation. The fields are refilled from the bundle, and firstEmail
		// becoming non-null makes fillData and the spinner setters prefer these values over
		// Settings when the details request returns.
		if (savedInstanceState != null) {
			
			firstName = savedInstanceState.getString("firstName");
			lastName = savedInstanceState.getString("lastName");
			firstEmail = savedInstanceState.getString("firstEmail");
			password = savedInstanceState.getString("password");
			password2 = savedInstanceState.getString("password2");
			dateOfBirth = savedInstanceState.getString("birthYear");
			postCode = savedInstanceState.getString("postCode");
			cryptedPassword = savedInstanceState.getString("cryptedPassword");
			userGender = savedInstanceState.getInt("userGender");
			// The default of -1 keeps 'no county' if the key is absent.
			countyId = savedInstanceState.getInt("countyId", -1);
			cityName = savedInstanceState.getString("cityName");
			
			L.d("FragMyAccount", "onActivityCreated", "countryId:" + countryId);
			
			setEditedData();

		} 

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the listeners under the tags of both commands this fragment issues. Their
		// callbacks also check getActivity() themselves before touching the views.
		App.getRequestQueue().cleanListeners(CmdUpdateUser.TAG);
		App.getRequestQueue().cleanListeners(CmdUserDetails.TAG);

	}
	
	
	
	
	/**
	 * Looks up every widget from mRootView and must run before any other method touches them.
	 */
	public void initViews() {
		eFirstName = (EditText) mRootView.findViewById(R.id.ActRegister_edit_firstName);
		eLastName = (EditText) mRootView.findViewById(R.id.ActRegister_edit_lastName);
		eEmailAddress = (EditText) mRootView.findViewById(R.id.emailadresss_edit);
		ePassword = (EditText) mRootView.findViewById(R.id.password_edit);
		ePassword2 = (EditText) mRootView.findViewById(R.id.password_edit2);
		eBirthDay = (EditText) mRootView.findViewById(R.id.birth_edittext);
		ePostCode = (EditText) mRootView.findViewById(R.id.ePostCode);
		bUpdate = (Button) mRootView.findViewById(R.id.btn_register);
		cMale = (CheckBox) mRootView.findViewById(R.id.chkMale);
		cFemale = (CheckBox) mRootView.findViewById(R.id.chkFemale);

		countries = (CustomSpinner) mRootView.findViewById(R.id.sCountries);
		cities = (CustomSpinner) mRootView.findViewById(R.id.sCities);
		counties = (CustomSpinner) mRootView.findViewById(R.id.sCounties);

	}
	
	public void initListeners() {
		bUpdate.setOnClickListener(this);
		cMale.setOnClickListener(this);
		cFemale.setOnClickListener(this);
		eBirthDay.setOnClickListener(this);
		eBirthDay.setOnFocusChangeListener(this);
		countries.setOnItemSelectedListener(onItemSelectedListener);
		counties.setOnItemSelectedListener(onItemSelectedListener);
		cities.setOnItemSelectedListener(onItemSelectedListener);
		
	}	
	
	
	
	/**
	 * Sets the button label and keeps the soft keyboard hidden when the screen opens. It requests
	 * the user's details only when a non-empty token is stored. It also gives the country spinner
	 * a first adapter from the countries_list string array, which fillData later replaces with one
	 * built from the loaded country list.
	 */
	public void init() {

		// Set the text to create account
		bUpdate.setText(getResources().getString(R.string.ActMyAccount_btn_createAccount));
		
		InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		inputManager.hideSoftInputFromWindow(eFirstName.getWindowToken(), 0);

		if (Settings.token != null && Settings.token.length() > 0) {
			executeUserStatus();
		}

		// Create an ArrayAdapter using the string array and a default spinner
		adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.spinner_item_black, getResources().getStringArray(R.array.countries_list));
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		// Apply the adapter to the spinner
		countries.setAdapter(adapter);

	}

	
	/**
	 * Copies the field snapshots back into the widgets and sets the check boxes from userGender;
	 * any value other than MALE or FEMALE leaves both boxes unchecked. Used after restoring state,
	 * and by fillData when the form already holds edited values.
	 */
	private void setEditedData() {
		eFirstName.setText(firstName);
		eLastName.setText(lastName);
		eEmailAddress.setText(firstEmail);
		ePassword.setText(password);
		ePassword2.setText(password2);
		eBirthDay.setText(dateOfBirth);
		ePostCode.setText(postCode);

		if (userGender == Constants.MALE) {
			cMale.setChecked(true);
			cFemale.setChecked(false);
		} else if (userGender == Constants.FEMALE) {
			cMale.setChecked(false);
			cFemale.setChecked(true);
		} else {
			cMale.setChecked(false);
			cFemale.setChecked(false);

		}



	}
	
	/**
	 * Called when the details request succeeds. If firstEmail is set, the form already has local
	 * values (restored or read earlier) and those win; otherwise the widgets are filled from
	 * Settings. Either way, the country and county spinners are rebuilt afterwards.
	 */
	private void fillData() {
		
		
		
		L.d("FragMyAccount", "fillData1", "countryId:" + Settings.user_country_code);
		L.d("FragMyAccount", "fillData1", "gender:" + Settings.user_gender);
		L.d("FragMyAccount", "fillData1", "birth:" + Settings.birth_date);
		

		if (firstEmail != null) {
			setEditedData();
		} else {

			
			// user name and last
			eFirstName.setText(Settings.user_name);
			eLastName.setText(Settings.user_lastName);
			eEmailAddress.setText(Settings.user_email);

			ePostCode.setText(Settings.user_postcode);
			// Copied into userGender so a form filled from the request passes checkGender without
			// a fresh tap.
			userGender = Settings.user_gender;
			if (Settings.pass != null && Settings.pass.length() > 0) {
				ePassword.setText(Settings.pass);
				ePassword2.setText(Settings.pass);
			}
			if (Settings.user_gender == Constants.MALE) {
				cMale.setChecked(true);
				cFemale.setChecked(false);
			} else if (Settings.user_gender == Constants.FEMALE) {
				cFemale.setChecked(true);
				cMale.setChecked(false);
			}

			// Settings.birth_date may hold the text "null", which is treated like a missing value.
			// The server form yyyy-MM-dd is turned into the form's dd/MM/yyyy, e.g. 1990-03-05
			// becomes 05/03/1990. A parse failure leaves the field as it was.
			if (Settings.birth_date != null && !Settings.birth_date.equals("null")) {
				// Set the age.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");

				Date date = null;
				try {
					date = parser.parse(Settings.birth_date);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (date != null) {
					eBirthDay.setText(sdf.format(date));
				}
			}
		}
		
		
		setCountrySpinner();
		setCountySpinner();
	}
	
	
	
	/**
	 * Opens the date picker when the birth field gains focus, so moving into it behaves like a
	 * tap. It is skipped while the activity is missing or finishing, since the dialog needs one.
	 */
	@Override
	public void onFocusChange(View arg0, boolean arg1) {

		switch (arg0.getId()) {

		case R.id.birth_edittext:
			if (arg1 && getActivity() != null && !getActivity().isFinishing()) {
				showDatePicker();
			}
			break;

		}

	}
	
	/**
	 * Takes the snapshot that every check works on: all fields are trimmed, and email and post
	 * code are lower-cased with a fixed locale so the case rules do not depend on the device
	 * language.
	 */
	private void getFormInfo() {
		firstName = eFirstName.getText().toString().trim();
		lastName = eLastName.getText().toString().trim();
		firstEmail = eEmailAddress.getText().toString().trim().toLowerCase(Locale.US);
		password = ePassword.getText().toString().trim();
		password2 = ePassword2.getText().toString().trim();
		dateOfBirth = eBirthDay.getText().toString().trim();
		postCode = ePostCode.getText().toString().toLowerCase(Locale.US).trim();

	}
	/**
	 * Asks the input method to hide the keyboard against each form field's window token.
	 */
	private void hideKeyBoard() {

		InputMethodManager inputManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(eFirstName.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(eLastName.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(eEmailAddress.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(ePassword.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(ePassword2.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(eBirthDay.getWindowToken(), 0);
		inputManager.hideSoftInputFromWindow(ePostCode.getWindowToken(), 0);
	}
	
	/**
	 * Parses the raw countries file into ApplicationContext only while the list there is null;
	 * later calls find it loaded and do nothing. loadCountyList works the same way for counties.
	 */
	private void loadCountryList() {
		if (ApplicationContext.getInstance().getCountries() == null) {
			L.d("FragMyAccount", "Init", "THE COUNTRY LIST IS NULL WE LOAD IT");
			Utils.loadCountryId(this.getResources().openRawResource(R.raw.countries), this.getActivity().getApplicationContext());
		}
	}
	private void loadCountyList() {
		if (ApplicationContext.getInstance().getCounties() == null) {
			L.d("FragMyAccount", "Init", "THE COUNTY LIST IS NULL WE LOAD IT");
			Utils.loadCountyId(this.getResources().openRawResource(R.raw.counties));
		}
	}
	
	/**
	 * Loads the city file matching countryId (104 or 133). It runs on every setCitySpinner call
	 * and loads nothing for other ids, leaving the city list as it was.
	 */
	private void loadCityList() {
		switch (countryId) {
		case 104:// Ireland
			L.d("FragMyAccount", "Init", "Load Ireland cities");
			Utils.loadCityList(this.getResources().openRawResource(R.raw.ireland_cities));
			break;
		case 133:
			L.d("FragMyAccount", "Init", "Load Malta cities");
			Utils.loadCityList(this.getResources().openRawResource(R.raw.malta_cities));
			break;
		}
	}
	
	/**
	 * Builds the country spinner from the loaded names in list order, so spinner positions match
	 * list indexes, then selects the position found for Settings.user_country_code.
	 */
	private void setCountrySpinner() {

		// first check if the list is load
		loadCountryList();

		if (ApplicationContext.getInstance().getCountries() != null) {

			String data[] = new String[ApplicationContext.getInstance().getCountries().size()];
			for (int i = 0; i < data.length; i++) {
				data[i] = ApplicationContext.getInstance().getCountries().get(i).getName();
			}

			// Create an ArrayAdapter using the string array and a default spinner
			countryAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.spinner_item_black, data);
			// Specify the layout to use when the list of choices appears
			countryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			// Apply the adapter to the spinner
			countries.setAdapter(countryAdapter);

			countries.setSelection(ApplicationContext.getInstance().getCountryPositionByCode(Settings.user_country_code));

		}

	}
	
	
	/**
	 * Same pattern for counties. The selected county comes from the restored countyId when the
	 * form has local values (firstEmail set), and from Settings.user_province otherwise.
	 */
	private void setCountySpinner() {

		// first check if the list is load
		loadCountyList();

		if (ApplicationContext.getInstance().getCounties() != null) {

			String data[] = new String[ApplicationContext.getInstance().getCounties().size()];
			for (int i = 0; i < data.length; i++) {
				data[i] = ApplicationContext.getInstance().getCounties().get(i).getName();
			}

			// Create an ArrayAdapter using the string array and a default spinner
			countyAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.spinner_item_black, data);
			// Specify the layout to use when the list of choices appears
			countyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			// Apply the adapter to the spinner
			counties.setAdapter(countyAdapter);
			counties.setPrompt(this.getString(R.string.ActRegister_spn_selectCounty));


			if (firstEmail != null) {
				counties.setSelection(ApplicationContext.getInstance().getCountyPositionById(countyId));
			} else {
				counties.setSelection(ApplicationContext.getInstance().getCountyPositionById(Settings.user_province));
			}

			
		}
	}
	
	
	/**
	 * Fills the city spinner for countryId: for 104 only the cities of countyId, for 133 the whole
	 * city list. Any other id leaves dataCities null and returns early, keeping the old adapter;
	 * county_cities is reassigned only in the two handled cases.
	 */
	private void setCitySpinner() {

		// first check if the list is load
		loadCityList();



		// set the spinner with the place Id list filtered by the county Id
		if (ApplicationContext.getInstance().getCities() != null) {

			String dataCities[] = null;


			switch (countryId) {

			case 1:// ENGLAND
					// not needed
				break;

			case 104:// IRELAND
				
				county_cities = ApplicationContext.getInstance().getCitiesByCountyId(countyId);
				
				dataCities = new String[county_cities.size()];
				
				for (int i = 0	; i < dataCities.length; i++) {
					dataCities[i] = county_cities.get(i).getName();
				}

				break;

			case 133://MALTA
				
				county_cities = ApplicationContext.getInstance().getCities();
				dataCities = new String[county_cities.size()];
				for (int i = 0; i < dataCities.length; i++) {
					dataCities[i] = county_cities.get(i).getName();
				}


				break;
			}

			if (dataCities == null) {
				return;
			}

			// Create an ArrayAdapter using the string array and a default spinner
			cityAdapter = new ArrayAdapter<String>(this.getActivity(), R.layout.spinner_item_black, dataCities);
			// Specify the layout to use when the list of choices appears
			cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			// Apply the adapter to the spinner
			cities.setAdapter(cityAdapter);
			cities.setPrompt(this.getString(R.string.ActRegister_spn_selectCity));

			if (firstEmail != null) {
				cities.setSelection(getCtiyPositionByName(cityName));
			} else {
				cities.setSelection(getCtiyPositionByName(Settings.user_city));
			}
			
			
			// Clears the restored name once it has been used to pick the position; from here on,
			// cityName is set by the city spinner's item-selected callback.
			cityName = null;

		}

	}
	
	
	/**
	 * Linear search of county_cities by exact, case-sensitive name. It returns -1 when the list is
	 * null, the name is null or no entry matches.
	 */
	private int getCtiyPositionByName(String cityName) {

		int position = -1;

		if (county_cities != null) {

			for (int i = 0; i < county_cities.size(); i++) {
				final PlaceId place = county_cities.get(i);
				if (place.getName().equals(cityName)) {
					position = i;
					break;
				}
			}

		}

		return position;
	}
	
	
	/**
	 * Each empty name gets its own inline error, so both messages can show at once.
	 */
	private void checkName() {
		if (firstName.equals("")) {
			eFirstName.setError(getResources().getString(R.string.ActRegister_dlg_enterFirstName));
			error = true;
		}

		if (lastName.equals("")) {// lastname
			eLastName.setError(getResources().getString(R.string.ActRegister_dlg_enterLastName));
			error = true;
		}
	}

	/**
	 * The empty check and the pattern check are chained, so only one message is set on the field.
	 * The pattern is the email_validator string resource, matched against the whole lower-cased
	 * address.
	 */
	private void checkEmail() {
		boolean stop = false;
		if (firstEmail.equals("")) {// First
									// Email
			eEmailAddress.setError(this.getString(R.string.ActRegister_dlg_enterEmail));
			stop = true;
		}

		if (!stop) {// Second if, if the email address is not empty
			if (!firstEmail.matches(this.getString(R.string.email_validator))) {// Validating
																				// that
																				// the
																				// email
																				// matches
																				// the
																				// pattern
				eEmailAddress.setError(getResources().getString(R.string.ActRegister_dlg_enterValidEmail));
				stop = true;
			}
		}

		if (stop) {
			error = true;
		}
	}

	/**
	 * Gender has no text field to mark, so the problem goes into the dialog text instead of
	 * setError.
	 */
	private void checkGender() {
		if (userGender < 0) {
			errorText.append("- " + getResources().getString(R.string.ActRegister_dlg_selectGender) + ".\n");// Error
			// Message
			// gender
			otherError = true;
		}
	}

	/**
	 * Checks run in order, each only if the previous one passed: non-empty, at least four
	 * characters, three slash-separated numeric parts giving an age of 13 or more, then a strict
	 * dd/MM/yyyy parse. Any failure sets a single inline message on the birth field.
	 */
	private void checkBirthDate() {
		boolean stop = false;

		if (dateOfBirth.equals("")) {

			eBirthDay.setError(getResources().getString(R.string.ActRegister_dlg_enterYearOfBirth));
			stop = true;
		}

		if (!stop) {// Second if, if the dateOfBirth is not empty
			if (dateOfBirth.length() < 4) {// Validating

				eBirthDay.setError(getResources().getString(R.string.ActRegister_dlg_enterValidYear));
				stop = true;
			}

		}

		if (!stop) {

			try {

				String split[] = dateOfBirth.split("/");
				if (split.length > 2) {

					int year = Integer.parseInt(split[2]);
					int month = Integer.parseInt(split[1]);
					int day = Integer.parseInt(split[0]);

					Calendar now = Calendar.getInstance();

					// The age is the year difference, minus one if this year's birthday is still
					// ahead. Example: today is 10/6/Y and the input is 20/6/(Y-13); the difference
					// is 13, the month is the same and day 10 < 20, so the age is 12 and the field
					// is rejected.
					int userAge = now.get(Calendar.YEAR) - year;
					if (now.get(Calendar.MONTH) + 1 < month
							|| (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
						userAge--;
					}

					if (userAge < 13) {

						eBirthDay.setError(getResources().getString(R.string.ActRegister_dlg_youMustBeOlder));
						stop = true;

					}
				} else {
					eBirthDay.setError(getResources().getString(R.string.ActRegister_dlg_enterValidYear));
					stop = true;

				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				eBirthDay.setError(getResources().getString(R.string.ActRegister_dlg_enterValidYear));
				stop = true;
			}

		}

		if (!stop) {
			// Non-lenient parsing rejects impossible dates such as 31/2/2000 that the numeric
			// split above accepts.
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			df.setLenient(false);
			try {
				df.parse(dateOfBirth);
			} catch (Exception e) {
				eBirthDay.setError(getResources().getString(R.string.ActRegister_dlg_enterValidYear));
				stop = true;
			}
		}

		if (stop) {
			error = true;
		}

	}

	/**
	 * The two passwords must be equal, longer than MINIMUN_LENGTH and match the password_validator
	 * resource. Only then is cryptedPassword set, so it keeps its previous value when validation
	 * fails.
	 */
	private void checkPassword() {

		L.d("FragMyAccount", "CheckPassword", "Settings pass is set: " + (Settings.pass != null && Settings.pass.length() > 0));

		boolean stop = false;
		if (!password.equals(password2)) {// Comparing
											// both
											// passwords
			ePassword.setError(getResources().getString(R.string.ActRegister_dlg_enterMatchingPassword));
			stop = true;
		}

		if (!stop) {
			if (password.length() > MINIMUN_LENGTH) {// Validating the length of
														// the password
				if (password.matches(getResources().getString(R.string.password_validator))) { // Validating
																								// that
																								// the
																								// password
																								// matches
																								// the
																								// pattern

					cryptedPassword = password;

				} else {

					ePassword.setError(getResources().getString(R.string.ActRegister_dlg_enterValidPassword));
					stop = true;
				}
			} else {
				ePassword.setError(getResources().getString(R.string.ActRegister_dlg_enterValidPassword));
				stop = true;
			}
		}
		if (stop) {
			error = true;
		}
	}
	
	
	/**
	 * Runs only while the post code field is visible, so hidden fields (countries shown with
	 * spinners) are skipped entirely. A visible field must be non-empty.
	 */
	private void checkPostCode() {

		// first check if the post code is visible, because this is an optional
		// field
		if (ePostCode.getVisibility() == View.VISIBLE) {

			boolean stop = false;

			if (!postCode.equals("")) {

				
				// For countryId 1, a post code typed without a space gets one inserted before its
				// last three characters; the value was already lower-cased by getFormInfo, so the
				// result is lower case. Four characters or fewer cannot be split and are rejected.
				if (!postCode.contains(" ") && countryId == 1) {

					// we must separate the postcode in 2: for example:
					// TW106FW -> TW10 6FW

					if (postCode.length() <= 4) {
						ePostCode.setError(getResources().getString(R.string.ActRegister_dlg_enterValidPostCode));
						stop = true;

					} else {
						int lenght = postCode.length();

						int start = lenght - 3;

						postCode = postCode.substring(0, start) + " " + postCode.substring(start, lenght);
						stop = false;

					}
				}
			} else {
				ePostCode.setError(getResources().getString(R.string.ActRegister_dlg_enterPostCode));
				stop = true;
			}

			/**
			 * Second, check if the user input a valid PostCode according to
			 * the pattern of the country
			 */

			if (!stop) {

				// The pattern is chosen by countryId from string resources. Ids without a case
				// leave it null and accept any non-empty post code. For 151 a space is inserted
				// after the fourth character before matching, mirroring the split done for id 1.
				// The update request sends this normalised postCode, not the field text.
				String patron = null;

				switch (countryId) {

				case 1:// UK

					patron = getString(R.string.postcode_regex_uk);

					break;

				case 226:
					patron = this.getString(R.string.postcode_regex_us);
					break;

				case 151:

					patron = this.getString(R.string.postcode_regex_nl);

					/**
					 * for example: 1000AA, we must put a space between the 4th
					 * and 5th element. 1000 AA
					 */
					if (postCode.length() > 4) {

						// get the 5th element
						char element = postCode.charAt(4);

						if (element != ' ') {
							String start = postCode.substring(0, 4);
							
							String end = postCode.substring(4, postCode.length());

							postCode = start + " " + end;

						}

					}

					break;
					
				case 82 :  // GERMANY
					
					patron = this.getString(R.string.postcode_regex_de);
					
					break;
					
					
				case 198://South aFrica
					
					patron = this.getString(R.string.postcode_regex_sa);
					break;

				}

				if (patron != null) {
					if (!postCode.matches(patron)) {

						ePostCode.setError(getResources().getString(R.string.ActRegister_dlg_enterValidPostCode));
						stop = true;
					}
				}
			}

			if (stop) {
				error = true;
			}

		}

	}
	
	
	/**
	 * Rejects countryId 0 by setting error, which stops the update.
	 */
	private void checkCountryId() {
		if (countryId == 0) {
			// TODO add translation message
			error = true;
		}
	}
	
	/**
	 * Required only while the county spinner is visible (country 104). A negative countyId is
	 * added to the dialog text.
	 */
	private void checkCountyId() {
		if (counties.getVisibility() == View.VISIBLE) {

			if (countyId < 0) {
				errorText.append("- " + getResources().getString(R.string.ActRegister_dlg_selectCounty) + ".\n");// Error
				// Message
				// counties
				otherError = true;
			}
		}
	}

	/**
	 * Required only while the city spinner is visible (countries 104 and 133). cityName stays null
	 * until a city is selected or restored.
	 */
	private void checkCityId() {
		if (cities.getVisibility() == View.VISIBLE) {
			
			L.d("FragMyAccount", "checkCityId", "city = " + cityName);
			
			if (null == cityName) {
				errorText.append("- " + getResources().getString(R.string.ActRegister_dlg_selectCity) + ".\n");// Error
				// Message
				// cities
				otherError = true;
			}
		}
	}
	
	/**
	 * Validation pass behind the update button. The flags and message buffer are reset first, so
	 * earlier attempts do not leak in. Every check runs even after a failure, so all inline errors
	 * appear together. Inline errors take precedence: the dialog listing gender, county and city
	 * problems appears only when no field error was set, and the request is sent only when both
	 * flags are clear.
	 */
	private void updateAccount() {

		errorText = new StringBuilder();
		error = false;
		otherError = false;

		// Get form field info.
		getFormInfo();
		// Close keyboard.
		hideKeyBoard();

		checkName();
		checkEmail();

		checkGender();

		checkPassword();

		checkBirthDate();

		checkPostCode();

		checkCountryId();
		checkCountyId();
		checkCityId();

		if (!error) {

			// Check if the other error flag has been set.
			if (otherError) {
				Alerts.displayError(getActivity(), errorText.toString());
			}

			else {
				executeUpdateUserDetails();
			}
		}

	}
	
	
	
	/**
	 * Reports RESULT_OK to the caller and closes the host activity; used when the server result
	 * says authentication is required.
	 */
	protected void logOut() {
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	

	
	/**
	 * Fetches the user's current details with the stored login cookie, location and device id. On
	 * success, Settings is overwritten and saved, notification details are refreshed and fillData
	 * repopulates the form. On error, only an AuthenticationRequired result from ErrorHandler
	 * leads to an action, which is to log out.
	 */
	private void executeUserStatus() {

		message = getResources().getString(R.string.ActMyAccount_txt_checkingstatus);
		showProgressDialog();

		CmdUserDetails userService = new CmdUserDetails(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), ApplicationContext.getInstance().getUUID());

		userService.setListeners(new Response.Listener<ResponseWrapper<ResponseLoginUser>>() {
			@Override
			public void onResponse(ResponseWrapper<ResponseLoginUser> response) {

				// The response may arrive after the user has left. Without an attached, running
				// activity there is nothing to dismiss or fill, so the callback stops here.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				dismissProgressDialog();
				
				ResponseLoginUser resultUserCheck = response.getResponse();

				if (null != resultUserCheck) {
					
					L.d("FragMyAccount", "CmdUserDetails", "Go details of user");
					
					Settings.user_name = resultUserCheck.name;
					Settings.user_lastName = resultUserCheck.lastName;
					Settings.user_email = resultUserCheck.email;
					Settings.user_postcode = resultUserCheck.postCode;

					// The gender strings map to the constants. Anything else becomes -1, which
					// checkGender later reports.
					if (resultUserCheck.gender.equals("Female")) {
						Settings.user_gender = Constants.FEMALE;
					} else if (resultUserCheck.gender.equals("Male")) {
						Settings.user_gender = Constants.MALE;
					} else {
						Settings.user_gender = -1;
					}

					Settings.birth_date = resultUserCheck.birthDate;
					Settings.user_country_code = resultUserCheck.countyCode;

					Settings.saveSettings();
					
					NotificationUtils.updateNotificareUserDetails();
					
					fillData();

				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
				L.d("FragMyAccount", "CmdUserDetails", "Error!!!!!");
				
				
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				dismissProgressDialog();

				String result = ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "GET - /user", null, null, 0);

				if (result != null) {
					if (result.equals("AuthenticationRequired")) {
						logOut();
					}
				}

			}
		});

		userService.execute();
	}
	
	

	
	private void executeUpdateUserDetails() {
		
		message = getString(R.string.ActMyAccount_dlg_updatingDetails);
		showProgressDialog();

		// Any value other than FEMALE is sent as Male; checkGender has already ensured that a
		// choice was made.
		String finalGender = (userGender == Constants.FEMALE) ? "Female" : "Male";


		// Converts day/month/year into the server timestamp. For example, 5/3/1990 sets the
		// calendar to year 1990, month index 2, day 5, keeping the current time of day, and then
		// formats it with the V3 pattern. checkBirthDate has already ensured there are three
		// numeric parts.
		if (dateOfBirth != null && dateOfBirth.contains("/")) {

			String parts[] = dateOfBirth.split("/");

			Calendar now = Calendar.getInstance();// get the today date

			now.set(Integer.parseInt(parts[2]), (Integer.parseInt(parts[1]) - 1), Integer.parseInt(parts[0]));

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ");
			dateOfBirthV3 = sdf.format(now.getTime());

		}

		// countryId is converted back to a country code for the request; postCode is the value
		// normalised by checkPostCode.
		CmdUpdateUser userService = new CmdUpdateUser(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), ApplicationContext.getInstance().getCountryCodeFromId(countryId), firstEmail, firstName, lastName, password, dateOfBirthV3, postCode, finalGender, cityName, ApplicationContext.getInstance().getUUID());

		userService.setListeners(new Response.Listener<ResponseWrapper<ResponseRegisterUser>>() {
			@Override
			public void onResponse(ResponseWrapper<ResponseRegisterUser> response) {

				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				dismissProgressDialog();

				ResponseRegisterUser resultUpdateUser = response.getResponse();

				if (null != resultUpdateUser) {

					L.d("FragMyAccount", "CmdUpdateUser", "We have updated user details");
					
					// Show Dialog that everything was good.
					Alerts.displayInfo(getActivity(), R.string.ActMyAccount_toast_updateok);

					// Name, email and post code are re-read from the widgets, and the rest come
					// from the values just sent. Everything is then persisted by saveSettings.
					Settings.user_name = eFirstName.getText().toString();
					Settings.user_email = eEmailAddress.getText().toString().trim();
					Settings.user_postcode  = ePostCode.getText().toString();
					Settings.user_gender = userGender;
					Settings.pass = cryptedPassword;
					Settings.birth_date = dateOfBirthV3;
					
					Settings.user_lastName = eLastName.getText().toString();
					Settings.user_country = countryId;
					Settings.user_province = countyId;
					Settings.user_city = cityName;
					
					
					Settings.saveSettings();
					
					L.d("FragMyAccount", "Handler", "Settings");
					Settings.showSettings();
					
					NotificationUtils.updateNotificareUserDetails();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				dismissProgressDialog();

				String result = ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "PUT - /user", null, null, 0);
				
				if (result != null) {
					
					// Only EmailAlreadyExists gets a specific dialog here; other results get no
					// further handling in this callback.
					if (result.equals("EmailAlreadyExists")) {
						showEmailExists();
					}
					
					
				}
	

			}
		});
		userService.execute();

	}
	
	
	private void showEmailExists() {
		Alerts.displayError(getActivity(), R.string.ActMyAccount_dlg_emailAlreadyRegistered);
	}
	
	
	
	/**
	 * Preloads the dialog with a date. If the field has text, its day/month/year is used, with the
	 * month made zero-based for the dialog. If the field is empty, Settings.user_birth is used as
	 * milliseconds when it is non-zero. Otherwise the year is 13 years back, matching the minimum
	 * age in checkBirthDate. Unparsable text keeps the defaults.
	 */
	private void showDatePicker() {

		hideKeyBoard();

		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		int defaultYear = c.get(Calendar.YEAR) - 13;
		int defaultMonth = 1;
		int defaultDay = 1;

		if (!eBirthDay.getText().toString().equals("")) {

			String split[] = eBirthDay.getText().toString().split("/");

			if (split.length > 2) {

				try {
					int year = Integer.parseInt(split[2]);
					int month = Integer.parseInt(split[1]) - 1;
					int day = Integer.parseInt(split[0]);
					defaultYear = year;
					defaultMonth = month;
					defaultDay = day;
				} catch (NumberFormatException e) {
					// keep the default date
				}

			}

		} else {
			if (Settings.user_birth != 0) {
				c.setTimeInMillis(Settings.user_birth);

				defaultYear = c.get(Calendar.YEAR);
				defaultMonth = c.get(Calendar.MONTH);
				defaultDay = c.get(Calendar.DAY_OF_MONTH);

			}

		}

		new DatePickerDialog(getActivity(), mDateSetListener, defaultYear, defaultMonth, defaultDay).show();

	}
	
	/**
	 * The gender boxes act as a pair: tapping one checks it, unchecks the other and sets
	 * userGender, so exactly one is on after a tap.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.birth_edittext:
			showDatePicker();
			break;

		case R.id.btn_register:
			updateAccount();
			break;

		case R.id.chkMale:
			cMale.setChecked(true);
			userGender = Constants.MALE;
			cFemale.setChecked(false);
			break;
		case R.id.chkFemale:
			cFemale.setChecked(true);
			userGender = Constants.FEMALE;
			cMale.setChecked(false);
			break;
		}
	}
	
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_myprofile, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	
	/**
	 * Sync re-runs the details request, which overwrites Settings and refills the form unless
	 * local values are present. Home closes the activity with an exit animation. Handled items
	 * return true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menuSync:
			executeUserStatus();
			break;
		case android.R.id.home:// go home
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.activity_no_move, R.anim.activity_to_leftt);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}	

}
