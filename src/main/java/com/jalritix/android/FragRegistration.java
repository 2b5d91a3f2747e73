/*
 * Collects and validates a user sign-up form inside a fragment, then registers the account with
 * the server. The register button runs registerAccount, which reads every field into member
 * strings and runs the check methods in a fixed order; when all of them pass, it opens a terms
 * screen, and a result code of 1 from that screen triggers executeRegisterUser. A successful
 * server reply copies the form values into Settings and saves them. It then opens a favourites
 * screen and sends a push-preference update; the favourites screen's return finishes the host
 * activity with result 1. One selection listener drives the country, county and city spinners,
 * setting the id fields and showing or hiding the post code, county and city views, which the
 * checks then consult.
 */
package com.jalritix.android;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.items.PlaceId;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdRegisterUser;
import com.jalritix.android.v3.commands.CmdUserPushPreferencesUpdate;
import com.jalritix.android.v3.responses.ResponseRegisterUser;
import com.jalritix.android.v3.responses.ResponseUserPushPreferencesUpdate;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.views.CustomSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment for displaying register form.
 */
public class FragRegistration extends VCCommandFragment implements View.OnClickListener,
		View.OnFocusChangeListener {

	/**
	 * Used for logging and as the request tag set on both server commands, so onDestroy can clear
	 * their listeners via cleanListeners(TAG).
	 */
	private static final String TAG = "FragRegistration";

	/**
	 * The password length must be strictly greater than this, so at least 8 characters;
	 * checkFirstPassword reads this constant while checkPassword repeats the limit as the literal
	 * 7.
	 */
	private static final int MINIMUN_LENGTH = 7;

	private EditText eFirstName, eLastName, eEmailAddress, ePassword, ePassword2, eBirthDay, ePostCode;

	/**
	 * Snapshot of the form taken by getFormInfo; the checks, the saved-state bundle and the
	 * register command all read these rather than the views.
	 */
	private String firstemail, dateOfBirth, postCode, firstName, lastName, dateOfBirthV3;

	/**
	 * Start empty rather than null; the focus handlers overwrite them with the untrimmed view text
	 * before checking.
	 */
	private String password = "", password2 = "";

	/**
	 * Value from BaseUtils.toMD5, set only when checkPassword passes, and carried across
	 * recreation in the bundle.
	 */
	private String cryptedPassword;

	/**
	 * Birth date as epoch milliseconds, computed in executeRegisterUser and stored in
	 * Settings.user_birth after a successful reply.
	 */
	private long dateOfBirthMilliseconds;

	/**
	 * -1 means nothing chosen: checkGender rejects a negative gender, checkCountyId and
	 * checkCityId reject negative ids, and checkCountryId rejects zero or below.
	 */
	private int userGender = -1, countryId = -1, countyId = -1, cityId = -1;

	private Button bRegister;

	private CheckBox cMale, cFemale;

	private CustomSpinner countries, counties, cities;

	/**
	 * Holds one bulleted line per problem that has no field to carry an inline error (gender,
	 * county, city); it is replaced at the start of each registerAccount.
	 */
	private StringBuilder errorText = new StringBuilder();

	/**
	 * error marks inline field errors, otherError marks entries in errorText, and focusRequested
	 * lets only the first failing field in check order take focus; registerAccount resets all
	 * three.
	 */
	private boolean error = false, otherError = false, focusRequested = false;

	private ArrayAdapter<String> countryAdapter, countyAdapter, cityAdapter;

	/**
	 * Backs the city spinner in the same order as its items, so the city listener can map a
	 * position to an id.
	 */
	private ArrayList<PlaceId> county_cities;

	/**
	 * Minimum age in completed years, used both to reject a birth date and to set the picker's
	 * default year.
	 */
	private static final int MINIMUM_AGE = 13;

	private View mRootView, mRegistrationTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.frag_registration_form, container, false);

		// Views must be looked up before listeners attach and before init fills the spinners, so
		// the order of these three calls matters.
		initViews();
		initListeners();
		init();

		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears listeners registered under TAG, the tag both server commands carry.
		App.getRequestQueue().cleanListeners(TAG);
		Alerts.clearAlerts(getActivity());
		BaseUtils.unbindReferences(getActivity(), R.id.ActRegister_root);
		System.gc();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Refreshes the member strings from the views first, so the bundle holds what is on screen
		// rather than the last validated values.
		getFormInfo();

		outState.putString("firstName", firstName);
		outState.putString("lastName", lastName);
		outState.putString("firstemail", firstemail);
		outState.putString("password", password);
		outState.putString("password2", password2);
		outState.putString("dateOfBirth", dateOfBirth);
		outState.putString("postCode", postCode);
		outState.putString("cryptedPassword", cryptedPassword);

		outState.putInt("userGender", userGender);
		outState.putInt("countryId", countryId);
		outState.putInt("cityId", cityId);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so the views already exist; setInitData writes the
		// restored values back into them only when a bundle was passed.
		if (savedInstanceState != null) {
			firstName = savedInstanceState.getString("firstName");
			lastName = savedInstanceState.getString("lastName");
			firstemail = savedInstanceState.getString("firstemail");
			password = savedInstanceState.getString("password");
			password2 = savedInstanceState.getString("password2");
			dateOfBirth = savedInstanceState.getString("dateOfBirth");
			postCode = savedInstanceState.getString("postCode");
			cryptedPassword = savedInstanceState.getString("cryptedPassword");
			
			userGender = savedInstanceState.getInt("userGender");
			countryId = savedInstanceState.getInt("countryId");
			cityId = savedInstanceState.getInt("cityId");

			setInitData();
		}
	}

	private void initViews() {

		eFirstName = (EditText) mRootView.findViewById(R.id.ActRegister_edit_firstName);
		eLastName = (EditText) mRootView.findViewById(R.id.ActRegister_edit_lastName);
		eEmailAddress = (EditText) mRootView.findViewById(R.id.emailadresss_edit);
		ePassword = (EditText) mRootView.findViewById(R.id.password_edit);
		ePassword2 = (EditText) mRootView.findViewById(R.id.password_edit2);
		eBirthDay = (EditText) mRootView.findViewById(R.id.birth_edittext);
		ePostCode = (EditText) mRootView.findViewById(R.id.ePostCode);

		bRegister = (Button) mRootView.findViewById(R.id.btn_register);

		cMale = (CheckBox) mRootView.findViewById(R.id.chkMale);
		cFemale = (CheckBox) mRootView.findViewById(R.id.chkFemale);

		countries = (CustomSpinner) mRootView.findViewById(R.id.sCountries);
		cities = (CustomSpinner) mRootView.findViewById(R.id.sCities);
		counties = (CustomSpinner) mRootView.findViewById(R.id.sCounties);
		mRegistrationTitle = mRootView.findViewById(R.id.registration_title);
		// The title is made visible only when the dual_pane resource is true; otherwise it keeps
		// its layout visibility.
		if(getActivity().getResources().getBoolean(R.bool.dual_pane)) {
			mRegistrationTitle.setVisibility(View.VISIBLE);
		}
		
	}

	private void initListeners() {

		bRegister.setOnClickListener(this);
		cMale.setOnClickListener(this);
		cFemale.setOnClickListener(this);
		eBirthDay.setOnClickListener(this);
		eBirthDay.setOnFocusChangeListener(this);
		eEmailAddress.setOnFocusChangeListener(this);
		eFirstName.setOnFocusChangeListener(this);
		eLastName.setOnFocusChangeListener(this);
		ePassword.setOnFocusChangeListener(this);
		ePassword2.setOnFocusChangeListener(this);
		ePostCode.setOnFocusChangeListener(this);

		// One shared listener serves all three spinners and tells them apart by view id.
		countries.setOnItemSelectedListener(onItemSelectedListener);
		counties.setOnItemSelectedListener(onItemSelectedListener);
		cities.setOnItemSelectedListener(onItemSelectedListener);
	}

	private void init() {
		/* Hide the keyboard */
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard hidden when the screen opens; the explicit hide call below closes a
		// keyboard that is already showing.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm.hideSoftInputFromWindow(eFirstName.getWindowToken(), 0);

		// Only the country and county spinners are built here; the city spinner is built once a
		// selection arrives, because its contents depend on countryId and countyId.
		setCountrySpinner();
		setCountySpinner();
	}

	private void loadCountryList() {

		// Loads the bundled list only when the shared ApplicationContext has none, so later visits
		// reuse it.
		if (ApplicationContext.getInstance().getCountries() == null) {
			L.d(TAG, "Init", "THE COUNTRY LIST IS NULL WE LOAD IT");
			Utils.loadCountryId(getResources().openRawResource(R.raw.countries), getActivity()
					.getApplicationContext());
		}
	}

	private void loadCountyList() {

		if (ApplicationContext.getInstance().getCounties() == null) {
			L.d(TAG, "Init", "THE COUNTY LIST IS NULL WE LOAD IT");
			Utils.loadCountyId(getResources().openRawResource(R.raw.counties));
		}
	}

	private void loadCityList() {

		// Only ids 104 and 133 have a raw city resource; any other id loads nothing.
		switch (countryId) {
		/* Ireland */
		case 104:
			L.d(TAG, "Init", "Load Ireland cities");
			Utils.loadCityList(getResources().openRawResource(R.raw.ireland_cities));
			break;
		/* Malta */
		case 133:
			L.d(TAG, "Init", "Load Malta cities");
			Utils.loadCityList(getResources().openRawResource(R.raw.malta_cities));
		default:
			break;

		}

	}

	private void setCountrySpinner() {

		String[] countries_arr;

		loadCountryList();

		// If the list is still null after loading, the spinner gets no adapter and no country can
		// be picked.
		if (ApplicationContext.getInstance().getCountries() != null) {
			countries_arr = new String[ApplicationContext.getInstance().getCountries().size()];

			for (int i = 0; i < countries_arr.length; i++) {

				countries_arr[i] = ApplicationContext.getInstance().getCountries().get(i).getName();

			}

			countryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_black,
					countries_arr);
			countryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

			countries.setAdapter(countryAdapter);
			countries.setPrompt(getString(R.string.ActRegister_spn_selectCountry));
			// Preselects the position that matches Settings.country_code; the shared listener
			// derives countryId and the visible fields from that position, as it does for a user
			// pick.
			countries.setSelection(ApplicationContext.getInstance().getCountryPositionByCode(Settings.country_code));
		}
	}

	private void setCountySpinner() {

		String[] counties_arr;

		loadCountyList();

		if (ApplicationContext.getInstance().getCounties() != null) {
			counties_arr = new String[ApplicationContext.getInstance().getCounties().size()];

			for (int i = 0; i < counties_arr.length; i++) {

				counties_arr[i] = ApplicationContext.getInstance().getCounties().get(i).getName();
			}

			countyAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_black,
					counties_arr);
			countyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

			counties.setAdapter(countyAdapter);
			counties.setPrompt(getString(R.string.ActRegister_spn_selectCounty));
			counties.setSelection(-1); // clean spinner
		}
	}

	private void setCitySpinner() {

		String[] cities_arr = null;

		loadCityList();

		// Cleared before rebuilding, so a city chosen under an earlier country or county cannot
		// pass checkCityId; a new pick must set it again.
		cityId = -1;

		if (ApplicationContext.getInstance().getCities() != null) {
			switch (countryId) {

			/* Ireland */
			case 104:
				// For 104 the cities are filtered by the selected county, so countyId must be set
				// before this runs; the sCounties listener sets it before calling here.
				county_cities = ApplicationContext.getInstance().getCitiesByCountyId(countyId);
				cities_arr = new String[county_cities.size()];

				for (int j = 0; j < cities_arr.length; j++) {

					cities_arr[j] = county_cities.get(j).getName();
				}
				break;

			/* Malta */
			case 133:
				// For 133 there are no counties, so the whole city list is used.
				county_cities = ApplicationContext.getInstance().getCities();
				cities_arr = new String[county_cities.size()];

				for (int j = 0; j < cities_arr.length; j++) {

					cities_arr[j] = county_cities.get(j).getName();
				}
				break;

			default:
				break;

			}
			// The adapter items and county_cities share one order, and the city listener relies on
			// that.
			cityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_black, cities_arr);
			cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

			/* Set adapter to Spinner */
			cities.setAdapter(cityAdapter);
			cities.setPrompt(getString(R.string.ActRegister_spn_selectCity));
			cities.setSelection(-1); // clean spinner
		}
	}

	/* Load form info into memory */
	private void getFormInfo() {
		// Every value is trimmed, so whitespace-only input counts as empty in the checks.
		firstName = eFirstName.getText().toString().trim();
		lastName = eLastName.getText().toString().trim();
		// Email and post code are lower-cased with a fixed locale, so the result does not depend
		// on the device language.
		firstemail = eEmailAddress.getText().toString().trim().toLowerCase(Locale.US);
		password = ePassword.getText().toString().trim();
		password2 = ePassword2.getText().toString().trim();
		dateOfBirth = eBirthDay.getText().toString().trim();
		postCode = ePostCode.getText().toString().trim();
		postCode = postCode.toLowerCase(Locale.US).trim();
	}

	private void setInitData() {

		eFirstName.setText(firstName);
		eLastName.setText(lastName);
		eEmailAddress.setText(firstemail);
		ePassword.setText(password);
		ePassword2.setText(password2);
		eBirthDay.setText(dateOfBirth);
		ePostCode.setText(postCode);

		// Any gender value other than the two constants, including -1, leaves both boxes
		// unchecked.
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

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Each field's window token is tried in turn, so the keyboard is hidden whichever field
		// held it.
		imm.hideSoftInputFromWindow(eFirstName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(eLastName.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(eEmailAddress.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ePassword.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ePassword2.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(eBirthDay.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ePostCode.getWindowToken(), 0);
	}

	private void checkName() {

		// Both names are checked independently, so both can show an error at once; when both are
		// empty, focus goes to the first-name field.
		if (firstName.equals("")) {
			eFirstName.setError(getResources().getString(R.string.ActRegister_dlg_enterFirstName));
			if (!focusRequested) {
				eFirstName.requestFocus();
				focusRequested = true;
			}
			error = true;
		}

		if (lastName.equals("")) {
			eLastName.setError(getResources().getString(R.string.ActRegister_dlg_enterLastName));
			if (!focusRequested) {
				eLastName.requestFocus();
				focusRequested = true;
			}
			error = true;
		}
	}

	/**
	 * Returns true when the email is invalid, not when it is valid; onFocusChange relies on that
	 * meaning.
	 */
	private boolean checkEmail() {
		boolean isInvalid = false;

		// Empty and badly formatted input get different messages; the format test is a full-string
		// match against the email_validator resource.
		if (!firstemail.equals("")) {
			if (firstemail.matches(getString(R.string.email_validator))) {
				// A valid address is also written to Settings.user_email as a side effect, before
				// any registration succeeds.
				Settings.user_email = firstemail;
			} else {
				/* Not a valid email format */
				eEmailAddress
						.setError(getResources().getString(R.string.ActRegister_dlg_enterValidEmail));
				isInvalid = true;
				if (!focusRequested) {
					eEmailAddress.requestFocus();
					focusRequested = true;
				}
			}
		} else {
			/* Empty field */
			eEmailAddress.setError(getResources().getString(R.string.ActRegister_dlg_enterEmail));
			if (!focusRequested) {
				eEmailAddress.requestFocus();
				focusRequested = true;
			}
			isInvalid = true;
		}

		if (isInvalid) {
			error = true;
		}

		return isInvalid;

	}

	private void checkGender() {

		// There is no field to mark, so the problem goes into errorText for the alert, which is
		// shown only when no inline error exists.
		if (userGender < 0) {
			errorText.append("- " + getResources().getString(R.string.ActRegister_dlg_selectGender)
					+ ".\n");
			otherError = true;
		}
	}

	private void checkBirthDate() {
		/* Boolean indicating if some error has been detected */
		boolean wrongbirthDate = false;

		/* Empty check */
		if (dateOfBirth.equals("")) {
			eBirthDay.setError(getResources().getString(R.string.ActRegister_dlg_enterYearOfBirth));
			wrongbirthDate = true;
			if (!focusRequested) {
				eBirthDay.requestFocus();
				focusRequested = true;
			}
		}

		/* Instead, we'll validate only the date length */
		if (!wrongbirthDate) {
			// Rejects very short text before the split; for example, "1/2" has length 3.
			if (dateOfBirth.length() < 4) {
				eBirthDay.setError(getResources()
						.getString(R.string.ActRegister_dlg_enterValidYear));
				wrongbirthDate = true;
				if (!focusRequested) {
					eBirthDay.requestFocus();
					focusRequested = true;
				}
			}
		}

		/* Now, check the age of the user */
		if (!wrongbirthDate) {
			try {
				// Expects day/month/year with at least three parts; "5/3" gives two parts and
				// takes the else branch, while extra parts are ignored here and caught by the
				// strict parse below.
				String[] date = dateOfBirth.split("/");
				if (date.length > 2) {
					int mYear = Integer.parseInt(date[2]);
					int mMonth = Integer.parseInt(date[1]);
					int mDay = Integer.parseInt(date[0]);
					Calendar now = Calendar.getInstance();
					// Age in completed years: the year difference drops by one when this year's
					// birthday has not come yet. For example, with a year difference of 13, a
					// birth month of 6 and a current month of 3 (Calendar.MONTH plus one), the age
					// becomes 12, which is below MINIMUM_AGE.
					int age = now.get(Calendar.YEAR) - mYear;
					if (now.get(Calendar.MONTH) + 1 < mMonth
							|| (now.get(Calendar.MONTH) + 1 == mMonth && now.get(Calendar.DAY_OF_MONTH) < mDay)) {
						age--;
					}
					if (age < MINIMUM_AGE) {
						/* User below minimum age */
						eBirthDay.setError(getResources()
								.getString(R.string.ActRegister_dlg_youMustBeOlder));
						wrongbirthDate = true;
						if (!focusRequested) {
							eBirthDay.requestFocus();
							focusRequested = true;
						}
					}
				} else {
					/* The date is not in day/month/year form */
					eBirthDay.setError(getResources().getString(
							R.string.ActRegister_dlg_enterValidYear));
					wrongbirthDate = true;
					if (!focusRequested) {
						eBirthDay.requestFocus();
						focusRequested = true;
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				eBirthDay.setError(getResources().getString(R.string.ActRegister_dlg_enterValidYear));
				wrongbirthDate = true;
				if (!focusRequested) {
					eBirthDay.requestFocus();
					focusRequested = true;
				}
			}
		}

		/* Validate if the date is correct */
		if (!wrongbirthDate) {
			// A strict parse rejects values that pass the checks above but are not real dates,
			// such as day 31 in month 2, which is not rolled into the next month when leniency is
			// off.
			SimpleDateFormat d = new SimpleDateFormat("dd/MM/yyyy");
			d.setLenient(false);
			try {
				d.parse(dateOfBirth);
			} catch (Exception e) {
				eBirthDay.setError(getResources().getString(R.string.ActRegister_dlg_enterValidYear));
				wrongbirthDate = true;
				if (!focusRequested) {
					eBirthDay.requestFocus();
					focusRequested = true;
				}
			}
		}

		/* Indicate that errors have been detected and cannot be sent */
		if (wrongbirthDate) {
			error = true;
		}
	}

	/**
	 * Format-only check used on focus change; returns true when invalid and, unlike checkPassword,
	 * neither sets error nor moves focus.
	 */
	private boolean checkFirstPassword() {
		/* The password must be longer than MINIMUN_LENGTH and match the validator */

		if (password.length() > MINIMUN_LENGTH
				&& password.matches(getResources().getString(R.string.password_validator))) {

			return false;

		} else {
			/* Display error */
			ePassword.setError(getResources().getString(R.string.ActRegister_dlg_enterValidPassword));

			return true;
		}

	}

	private boolean checkPassword() {
		/* Boolean to indicate if the error has been detected */
		boolean wrongPassword = false;

		/* Both passwords must be the same */
		if (!password.equals(password2)) {
			// The mismatch is checked first; when it fails, length and format are not checked, so
			// only the repeat field shows an error.
			ePassword2.setError(getResources().getString(
					R.string.ActRegister_dlg_enterMatchingPassword));
			wrongPassword = true;
			if (!focusRequested) {
				ePassword2.requestFocus();
				focusRequested = true;
			}
		}

		/* If detected no error yet */
		if (!wrongPassword) {
			/* Check password length (longer than MINIMUN_LENGTH) and format */
			if (password.length() > 7
					&& password.matches(getResources().getString(R.string.password_validator))) {
				// The hash is computed only for a password that passed; otherwise cryptedPassword
				// keeps its earlier value.
				cryptedPassword = BaseUtils.toMD5(password);
			} else {
				/* Put the string into the view */
				ePassword.setError(getResources()
						.getString(R.string.ActRegister_dlg_enterValidPassword));

				wrongPassword = true;
				if (!focusRequested) {
					ePassword.requestFocus();
					focusRequested = true;
				}
			}
		}

		/* If detected some error, set states as incorrect and trigger error display */
		if (wrongPassword) {
			error = true;
		}

		return wrongPassword;
	}

	private void checkPostCode() {
		/* Check that the view is visible for user */
		if (ePostCode.getVisibility() == View.VISIBLE) {
			// The country listener hides this field for ids 104 and 133, so those countries skip
			// the post code checks entirely.
			boolean wrongPostCode = false;

			/*
			 * 1. If the post code is empty, show an error.
			 * 2. Else will check if it is correctly formatted
			 */
			if (!postCode.equals("")) {

				/* Special validations for UK */
				if (!postCode.contains(" ") && countryId == 1) {
					// For id 1, a post code without a space and longer than 4 characters gets a
					// space before its last three; for example, "ab123cd" becomes "ab12 3cd". Four
					// characters or fewer are rejected outright.
					if (postCode.length() > 4) {
						int length = postCode.length();
						postCode =
								postCode.substring(0, length - 3) + " "
										+ postCode.substring(length - 3, length);
					} else {
						ePostCode.setError(getResources().getString(
								R.string.ActRegister_dlg_enterValidPostCode));
						wrongPostCode = true;
						if (!focusRequested) {
							ePostCode.requestFocus();
							focusRequested = true;
						}
					}
				}

			} else {
				ePostCode
						.setError(getResources().getString(R.string.ActRegister_dlg_enterPostCode));
				wrongPostCode = true;
				if (!focusRequested) {
					ePostCode.requestFocus();
					focusRequested = true;
				}
			}

			if (!wrongPostCode) {
				String regex = null;
				// Only ids 1, 198, 226, 82 and 151 have a regex resource; for any other id regex
				// stays null and any non-empty post code passes.
				switch (countryId) {
				case 1:
					regex = getString(R.string.postcode_regex_uk);
					break;
				case 198:
					regex = getString(R.string.postcode_regex_sa);
					break;
				case 226:
					regex = getString(R.string.postcode_regex_us);
					break;
				case 82:
					regex = getString(R.string.postcode_regex_de);
					break;
				case 151:
					regex = getString(R.string.postcode_regex_nl);
					// For 151, a missing space is inserted after the fourth character before the
					// regex test; for example, "1234ab" becomes "1234 ab".
					if (postCode.length() > 4) {
						if (postCode.charAt(4) != ' ') {
							postCode = postCode.substring(0, 4) + " " + postCode.substring(4, postCode.length());
						}
					}
					break;
				default:
					break;
				}

				L.d("", "", "USING: " + regex + " postcode: " + postCode);

				// The regex is applied to the lower-cased, possibly reformatted postCode, and that
				// reformatted value is what the register command later sends.
				if (regex != null) {
					// Match is case sensitive
					if (!postCode.matches(regex)) {
						ePostCode.setError(getResources().getString(
								R.string.ActRegister_dlg_enterValidPostCode));
						wrongPostCode = true;
						if (!focusRequested) {
							ePostCode.requestFocus();
							focusRequested = true;
						}

					}
				}
			}

			if (wrongPostCode) {
				error = true;
			}

		}
	}

	/**
	 * Sets error without any message or focus; zero or below counts as no country selected.
	 */
	private void checkCountryId() {
		L.d(TAG, "checkCountryId", "country ID = " + countryId);
		/* Countries */
		if (countryId <= 0) {

			error = true; /* true if no country is selected */
		}
	}

	/**
	 * Counties are visible only for id 104, so for other countries countyId is not checked.
	 */
	private void checkCountyId() {
		if (counties.getVisibility() == View.VISIBLE) {
			L.d(TAG, "checkCountyId", "county ID = " + countyId);
			if (countyId < 0) {
				errorText.append("- "
						+ getResources().getString(R.string.ActRegister_dlg_selectCounty) + ".\n");
				otherError = true;
			}
		}
	}

	/**
	 * Cities are visible only for ids 104 and 133.
	 */
	private void checkCityId() {
		if (cities.getVisibility() == View.VISIBLE) {
			L.d(TAG, "checkCityId", "city ID = " + cityId);
			if (cityId < 0) {
				errorText.append("- " + getResources().getString(R.string.ActRegister_dlg_selectCity)
						+ ".\n");
				otherError = true;
			}
		}
	}

	/**
	 * Runs every check even after one fails, so all inline errors show together; the order of the
	 * calls decides which failing field receives focus.
	 */
	public void registerAccount() {

		/* Clean error text */
		errorText = new StringBuilder();

		/* Reset errors */
		error = false;
		otherError = false;
		focusRequested = false;
		// Inline errors from the previous attempt are cleared, so only current problems show.
		eBirthDay.setError(null);
		eEmailAddress.setError(null);
		eFirstName.setError(null);
		eLastName.setError(null);
		ePassword.setError(null);
		ePassword2.setError(null);
		ePostCode.setError(null);

		/* Load user data */
		getFormInfo();

		/* Hide the keyboard */
		hideKeyBoard();

		/* Check name */
		checkName();

		/* Check Email address */
		checkEmail();

		/* Check the gender */
		checkGender();

		/* Check the password */
		checkPassword();

		/* Check Birth date */
		checkBirthDate();

		/* Check if the PostCode fields are correct */
		checkPostCode();

		/* Check that a country is selected */
		checkCountryId();

		/* Check if the county field is correctly selected */
		checkCountyId();

		/* Check if the city field is correctly selected */
		checkCityId();

		/*
		 * If some error is detected, stop here and prevent the registration request
		 */
		if (error) {
			// Field errors are already visible on screen, so nothing more is shown; the errorText
			// alert is skipped while any inline error exists.
			return;
		} else if (otherError) {
			// Reached only when every field passes but the gender, county or city is missing; the
			// alert lists these one per line.
			Alerts.displayError(getActivity(), errorText.toString());
			return;
		}

		/* Terms and conditions */
		openTermConditionsRegister();

	}

	/** Sends command CmdRegisterUser and shows progress loading dialog. */
	public void executeRegisterUser() {
		// message is read by showProgressDialog, so it must be set first.
		message = getString(R.string.ActRegister_dlg_registering);
		showProgressDialog();

		// Any value other than FEMALE is sent as "Male"; registerAccount has already rejected -1
		// through checkGender.
		String gender = null;
		if (userGender == Constants.FEMALE) {
			gender = "Female";
		} else {
			gender = "Male";
		}

		if (dateOfBirth != null) {
			if (dateOfBirth.contains("/")) {
				String[] aux = dateOfBirth.split("/");
				// The Calendar starts at the current instant, so the time of day is kept, and if a
				// part fails to parse the date stays at now. The month is reduced by one because
				// Calendar months start at 0; for example, "5/3/" plus a year sets month index 2.
				Calendar birthDay = Calendar.getInstance();
				try {
				birthDay.set(Integer.parseInt(aux[2]),
						Integer.parseInt(aux[1]) - 1,
						Integer.parseInt(aux[0]));
				} catch (NumberFormatException e) {
					// no-op
				};
				dateOfBirthMilliseconds = birthDay.getTimeInMillis();
				// Formats the birth date with seven fractional-second letters and a numeric zone
				// offset for the command; dateOfBirthV3 keeps its earlier value when the text has
				// no "/".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ");
				dateOfBirthV3 = sdf.format(birthDay.getTime());
			}
		}

		// The country is sent as a code looked up from countryId; latitude, longitude and the
		// device UUID come from ApplicationContext.
		CmdRegisterUser cmd = new CmdRegisterUser(Settings.server_type, null,
				ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(),
				ApplicationContext.getInstance().getCountryCodeFromId(countryId),
				firstemail, firstName, lastName, password, dateOfBirthV3, postCode, gender,
				Settings.token_msisdn,
				ApplicationContext.getInstance().getUUID());
		
		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseRegisterUser>>() {
			@Override
			public void onResponse(ResponseWrapper<ResponseRegisterUser> response) {
				// The reply can arrive after the user has left the screen; returning early avoids
				// touching views or a finishing activity.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				dismissProgressDialog();
				ResponseRegisterUser responseData = response.getResponse();
				// With no response body, only the progress dialog is closed and the form stays as
				// it is.
				if (responseData != null) {
					L.d(TAG, "CmdRegisterUser", "Storing login cookie");
					// The cookie must be stored before updateUserPushPreferences runs, because
					// that method sends Settings.login_cookie.
					Settings.login_cookie = response.getLoginCookie();
					Settings.msisdn_user = false;
					Settings.token = responseData.userToken;
					Settings.user_email = firstemail;
					Settings.user_name = firstName;
					Settings.user_postcode = postCode;
					Settings.pass = password;
					Settings.user_birth = dateOfBirthMilliseconds;
					Settings.birth_date = dateOfBirthV3;
					Settings.user_lastName = lastName;
					Settings.user_gender = userGender;
					Settings.user_country = countryId;

					// Persists the values set above before the next screen opens.
					Settings.saveSettings();

					// Request code 690; when that screen returns, onActivityResult ends the
					// registration.
					openPickFavourites();
					mAnalyticsHelper.sendEvent(GA.ACCOUNT_ACTIONS, GA.ACCOUNT_SIGNED_UP,
							GA.ACCOUNT_JOIN_EMAIL);

					// Its outcome does not affect the registration: the error listener does
					// nothing.
					updateUserPushPreferences();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// analyzeError turns the failure into a code string or null; only two codes get a
				// specific reaction here.
				String errorCode = ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error,
						"POST - /user", null, null, 0);
				if (errorCode != null) {
					switch (errorCode) {
					case "EmailAlreadyExists":
						showEmailExists();
						break;
					case "PasswordTooWeak":
						ePassword.setError(getResources().getString(
								R.string.ActRegister_dlg_enterValidPassword));
						break;
					default:
						break;
					}
				}
			}
		});
		cmd.setTag(TAG);
		cmd.execute();
	}
	
	private void updateUserPushPreferences() {
		CmdUserPushPreferencesUpdate cmd = new CmdUserPushPreferencesUpdate(
				Settings.server_type, Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(), Settings.subscribed, false, 
				ApplicationContext.getInstance().getUUID());
		
		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseUserPushPreferencesUpdate>>() {
			@Override
			public void onResponse(ResponseWrapper<ResponseUserPushPreferencesUpdate> response) {
				// Marks the preferences as sent only on success; on error nothing is recorded.
				Settings.marketingPreferencesSent = true;
				Settings.saveSettings();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// do nothing
			}
		});
		
		cmd.setTag(TAG);
		cmd.setShouldCache(false);
		cmd.execute();
	}

	private void showEmailExists() {
		Alerts.displayError(getActivity(), getString(R.string.ActRegister_dlg_emailAlreadyRegistered));
	}

	/**
	 * Shows a confirmation, then sets result 1 on the host activity and finishes it; it runs after
	 * the favourites screen returns, whatever that screen's result.
	 */
	private void showAccountRegistered() {
		Alerts.displayInfo(getActivity(), getActivity().getString(R.string.ActMain_dlg_accountRegistered));
		getActivity().setResult(1);
		getActivity().finish();
	}

	/*
	 * To show date picker dialog to select birth day
	 */
	private void showDatePicker() {

		/* Hide the keyboard */
		hideKeyBoard();

		/* Calendar reference to be used */
		final Calendar c = Calendar.getInstance();
		// The default picker date is today minus MINIMUM_AGE years, so a user who opens it
		// straight away sees the latest birth date that passes the age check.
		c.setTimeInMillis(System.currentTimeMillis());

		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		if (MINIMUM_AGE > 0) {
			mYear -= MINIMUM_AGE;
		}

		/* If there was a previous date, display that date */
		if (!eBirthDay.getText().toString().equals("")) {
			/* Put the date into the string */
			String date[] = eBirthDay.getText().toString().split("/");
			// A previous entry replaces the default only when all three parts parse; the month is
			// reduced by one for the picker's 0-based months.
			if (date.length > 2) {
				try {
					int year = Integer.parseInt(date[2]);
					int month = Integer.parseInt(date[1]) - 1;
					int day = Integer.parseInt(date[0]);
					mYear = year;
					mMonth = month;
					mDay = day;
				} catch (NumberFormatException e) {
					// keep the default date
				}
			}
		}

		// If creating or showing the dialog throws IllegalArgumentException, no picker opens.
		try {
			DatePickerDialog datepickerdialog = new DatePickerDialog(getActivity(), mDateSetListener,
					mYear, mMonth, mDay);
			datepickerdialog.show();
		} catch (IllegalArgumentException e) {
			// no-op
		}
	}

	/*
	 * Listener associated to date picker dialog to display the date selected.
	 */
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Writes day/month/year without zero padding, the form that checkBirthDate and
			// showDatePicker split on "/"; for example, day 5 with month index 2 gives "5/3/" plus
			// the year.
			eBirthDay.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
		}
	};

	/*
	 * Listener for the button and check-boxes
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		/* Register button */
		case R.id.btn_register:
			registerAccount();
			break;

		// Gender man check-box
		case R.id.chkMale:
			// The two gender boxes act as a pair: checking one unchecks the other, and a repeated
			// tap keeps it checked.
			cMale.setChecked(true);
			userGender = Constants.MALE;
			cFemale.setChecked(false);
			break;

		// Gender women check-box
		case R.id.chkFemale:
			cFemale.setChecked(true);
			userGender = Constants.FEMALE;
			cMale.setChecked(false);
			break;

		// Birth day edit text
		case R.id.birth_edittext:
			showDatePicker();
			break;

		}
	}

	/*
	 * Listener for the edit text
	 */
	@Override
	public void onFocusChange(View view, boolean focused) {

		// Email and password fields are validated on every focus change; their error is removed
		// only when focus leaves and the value is valid.
		switch (view.getId()) {
		// First name
		case R.id.ActRegister_edit_firstName:
			if (!focused) {
				eFirstName.setError(null);
			}
			break;

		// Last name
		case R.id.ActRegister_edit_lastName:
			if (!focused) {
				eLastName.setError(null);
			}
			break;

		// Email edit text
		case R.id.emailadresss_edit:
			// Reads the raw text, which is neither trimmed nor lower-cased, unlike in getFormInfo.
			firstemail = eEmailAddress.getText().toString();
			if (!checkEmail()) {
				if (!focused) {
					eEmailAddress.setError(null);
				}
			}
			break;

		// Password edit text
		case R.id.password_edit:
			password = ePassword.getText().toString();
			if (!checkFirstPassword()) {

				if (!focused) {
					ePassword.setError(null);
				}
			}

			break;

		// Password repeat edit text
		case R.id.password_edit2:
			// Both fields are reread because checkPassword compares them; on success it also
			// updates cryptedPassword, and on failure it sets error.
			password = ePassword.getText().toString();
			password2 = ePassword2.getText().toString();
			if (!checkPassword()) {

				if (!focused) {
					ePassword2.setError(null);
				}
			}

			break;

		// Birthday edit text
		case R.id.birth_edittext:
			// Gaining focus opens the date picker, in addition to the click handler.
			if (focused) {
				showDatePicker();
			} else {
				eBirthDay.setError(null);
			}
			break;

		// Post Code edit text
		case R.id.ePostCode:
			if (!focused) {
				ePostCode.setError(null);
			}
			break;

		}
	}

	/**
	 * Spinner positions index the shared lists directly: the countries and counties in
	 * ApplicationContext, and the cities in county_cities.
	 */
	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {

			switch(adapterView.getId()){

			case R.id.sCountries:

				L.d(TAG, "onItemSelectedListener", "Country");

				// The position indexes the same list the country adapter was built from, so the
				// two must stay in step.
				countryId = ApplicationContext.getInstance().getCountries().get(position).getId();

				switch(countryId) {
					// Id 1 shows the post code and hides the counties and cities.
					case 1:
						ePostCode.setHint(R.string.ActRegister_hint_postCode);
						ePostCode.setVisibility(View.VISIBLE);
						counties.setVisibility(View.GONE);
						/* Cities Not enable for UK */
						cities.setVisibility(View.GONE);
						break;
				/* Ireland */
				case 104:
					// The post code is hidden and cleared, so checkPostCode skips it; counties and
					// cities become visible and the city list is rebuilt from the current
					// countyId.
					ePostCode.setVisibility(View.GONE);
					ePostCode.setText("");
					counties.setVisibility(View.VISIBLE);
					cities.setVisibility(View.VISIBLE);
					setCitySpinner();
					break;
				/* Malta */
				case 133:
					// Counties are hidden and cities shown, and the full city list is used.
					ePostCode.setVisibility(View.GONE);
					ePostCode.setText("");
					counties.setVisibility(View.GONE);
					cities.setVisibility(View.VISIBLE);
					setCitySpinner();
					break;
				// Id 100 keeps the post code field but changes its hint to the pincode text.
				case 100:
					ePostCode.setHint(R.string.ActRegister_pincode);
					ePostCode.setVisibility(View.VISIBLE);
					counties.setVisibility(View.GONE);
					cities.setVisibility(View.GONE);
					break;

				default:
					ePostCode.setHint(R.string.ActRegister_hint_postCode);
					ePostCode.setVisibility(View.VISIBLE);
					counties.setVisibility(View.GONE);
					cities.setVisibility(View.GONE);

				}
				break;
			case R.id.sCounties:

				L.d(TAG, "onItemSelectedListener", "County");

				// A new county rebuilds the city spinner, which also resets cityId.
				countyId = ApplicationContext.getInstance().getCounties().get(position).getId();
				setCitySpinner();
				break;

			case R.id.sCities:

				L.d(TAG, "onItemSelectedListener", "City");

				// Relies on county_cities matching the order of the city adapter, as built in
				// setCitySpinner.
				cityId = county_cities.get(position).getId();

				break;

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> view) {			
		}

	};

	/**
	 * Request code 80 returns to onActivityResult; only result code 1 continues to the server
	 * call.
	 */
	private void openTermConditionsRegister() {

		Intent openTerms = new Intent();
		openTerms.setClass(getActivity(), ActTermConditionsRegister.class);

		/* Request code for the terms and conditions screen */
		startActivityForResult(openTerms, 80);

	}

	private void openPickFavourites() {
		Intent intent = new Intent(getActivity(), ActPickFavourites.class);
		/* Request code for the pick favourites screen */
		startActivityForResult(intent, 690);
	}

	/**
	 * Code 80 with result 1 starts the server registration, and code 690 ends the flow whatever
	 * its result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d(TAG, "onActivityResult", "requestCode:" + requestCode + " resultCode: " + resultCode);

		switch (requestCode) {
		/* Terms and conditions */
		case 80:
			/* User accepted the terms and conditions */
			if (resultCode == 1) {
				executeRegisterUser();
			}
			break;

		/* Pick favourites */
		case 690:
			showAccountRegistered();
			break;

		default:
			break;
		}
	}

}
