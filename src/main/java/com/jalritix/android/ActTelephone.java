/*
 * Collects a telephone number and a country, checks them, and asks the server to send a
 * verification pin for the domain id passed in the launching intent. onCreate finds the views,
 * attaches listeners, reads the domain id, then fills the country spinner and records a click. The
 * spinner listener keeps countryId in step with the selected position. Pressing send needs the
 * terms box ticked, a country chosen and a number that passes that country's pattern, then runs a
 * command tagged 210 on a worker thread. The handler from createHandler opens the pin screen on
 * success, and a result of 1 from that screen closes this one with result 1.
 */
package com.jalritix.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.view.MenuItem;
import com.android.core.commands.CmdDomainAuthentication;
import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.android.core.items.Error;
import com.base.android.library.utils.BaseUtils;
import com.bugsense.trace.BugSenseHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.items.PlaceId;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.Typefaces;
import com.jalritix.android.views.CustomSpinner;

public class ActTelephone extends VCCommandActivity {

	// View elements
	private EditText 		eTelephone;
	private Button			bSend;
	private TextView 		tTitle;
	private CheckBox		cTerms;
	
	private CustomSpinner 	countries;
	/**
	 * Selected country id, starting at -1; the send button refuses to continue while it is still
	 * -1, so it must be set by a spinner selection first.
	 */
	private int 			countryId = -1;
	private ArrayAdapter<String> 	countryAdapter;
	
	// Domain id
	private int 			domainId;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		customizeActionBar(true, true, false, 0);

		// Set content
		setContentView(R.layout.act_telephone);
		
		// Views must be found before listeners attach to them and before init styles bSend and
		// fills tTitle and the spinner.
		initViews();
		initListeners();
		readExtras();
		init();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Persists the shared Settings each time the activity pauses.
		savePrefs();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the keyboard hidden whenever the screen returns, so it only opens when the user
		// taps the field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the view references under the root layout before asking for a garbage
		// collection.
		BaseUtils.unbindReferences(ActTelephone.this,R.id.ActTelephone_root);
		System.gc();
	}
	
	
	/**
	 * Initialize the view components
	 */
	private void initViews() {

		eTelephone 	= (EditText)	findViewById(R.id.ActTelephone_eTelephone);
		bSend 		= (Button)		findViewById(R.id.ActTelephone_btn_send);
		tTitle 		= (TextView)	findViewById(R.id.ActTelephone_txt_title);
		cTerms 		= (CheckBox)	findViewById(R.id.ActTelephone_Dialog_checkbox);
		countries 	= (CustomSpinner) findViewById(R.id.sCountries);
	}
	
	
	/**
	 * Init the view listeners
	 */
	private void initListeners() {

		// On click listeners
		bSend.setOnClickListener	(onClickListener);
		
		// On check change listeners
		cTerms.setOnCheckedChangeListener(onCheckedChangeListener);
		
		// Register adapter listener
		countries.setOnItemSelectedListener(onItemSelectedListener);
	}


	/**
	 * Get the extras from the intent
	 */
	private void readExtras() {

		if (getIntent() != null){
			// Falls back to 0 when the extra is missing.
			domainId = getIntent().getIntExtra("DomainId", 0);
		}
	}

	
	/**
	 * Initialize class variables
	 */
	private void init(){		

		String imei = ApplicationContext.getInstance().getImei();

		// An empty cached IMEI is replaced with the best device identifier BaseUtils can derive.
		if (imei.equals(""))
			ApplicationContext.getInstance().setImei(BaseUtils.getDeviceBestUDID(getApplicationContext()));

		Typeface tf = Typefaces.get(getApplicationContext(), "rock_b.ttf");

		bSend.setTypeface(tf);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(eTelephone.getWindowToken(), 0);

		RelativeLayout root = (RelativeLayout) findViewById(R.id.ActTelephone_root);

		root.setBackgroundColor(Color.WHITE);
		
		//Replace placeholder with tnc url
		tTitle.setText(Html.fromHtml(String.format(getString(R.string.ActTelephone_txt_title), getString(R.string.tnc_url)+ApplicationContext.getInstance().getCurrentCountryId()+"/"+languageCode+"/"+Settings.channel)));

		// The title HTML has tnc_url followed by the current country id, language code and
		// channel, joined with slashes, put into its placeholder; LinkMovementMethod makes that
		// link respond to taps.
		tTitle.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Set country spinner
		setCountrySpinner();
		
		// Logs a TELEPHONE item click with the current category, channel, radius, city and
		// location.
		ClicksManager.getInstance().addClick(new Click(ClicksManager.CLICK_ITEM, ClicksManager.TELEPHONE, 0,0,Settings.category, Settings.channel, Settings.radius, Settings.city_id, 0, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
	}


	/**
	 * Save preferences
	 */
	public void savePrefs() {

		try {
			// Settings is initialised with the application context before saving; any exception is
			// printed and reported under SIGNIN_SAVE_PREFERENCES rather than thrown.
			Settings.init(getApplicationContext());
			Settings.saveSettings();
		} catch (Exception e) {
			e.printStackTrace();
			BugSenseHandler.sendExceptionMessage("SIGNIN_SAVE_PREFERENCES", null, e);
		}
	}
	
	
	/**
	 * Check if the string parameter is a telephone number
	 * 
	 * @param telephone	
	 * @return	Indicate if the parameter is a telephone number
	 */
	private boolean checkTelephone(String telephone){

		// Control empty
		if (telephone.equals(""))
			return false;
		
		// Empty input fails before any country lookup. Only the eight country ids in the switch
		// have a pattern; any other id, including -1, returns true with no check. For example
		// countryId 200 loads telephone_regex_es, and String.matches requires the whole input to
		// match it, not just a part.
		String regularExpresion;
		L.d("ActTelephone", "checkTelephone", "country id = " + countryId);
		switch (countryId) {
			case 1:
				regularExpresion = res.getString(R.string.telephone_regex_uk);
				break;
			case 200:
				regularExpresion = res.getString(R.string.telephone_regex_es);
				break;
			case 106:
				regularExpresion = res.getString(R.string.telephone_regex_it);
				break;
			case 82:
				regularExpresion = res.getString(R.string.telephone_regex_de);
				break;
			case 151:
				regularExpresion = res.getString(R.string.telephone_regex_nl);
				break;
			case 198:
				regularExpresion = res.getString(R.string.telephone_regex_sa);
				break;
			case 133:
				regularExpresion = res.getString(R.string.telephone_regex_mt);
				break;
			case 104:
				regularExpresion = res.getString(R.string.telephone_regex_ie);
				break;
			default:
				return true;
		}

		// Check the telephone match our regex
		if (!telephone.matches(regularExpresion))
			return false;

		// Reached only when one of the listed patterns matched the full input.
		return true;
		
	}
	
	/**
	 * Load the country list 
	 */
	private void loadCountryList() {
		
		// The country list is parsed from the raw countries resource only when the shared cache is
		// still null, so later screens reuse it.
		if (ApplicationContext.getInstance().getCountries() == null) {	
			L.d("ActTelephone","Init","THE COUNTRY LIST IS NULL WE LOAD IT");
			Utils.loadCountryId(getResources().openRawResource(R.raw.countries), getApplicationContext());
		}
	}
	
	/**
	 * Set the country spinner data.
	 */
	private void setCountrySpinner() {

		loadCountryList();
		// Checked again because loading may leave the list null; then no adapter is set and
		// countryId keeps its value.
		if (ApplicationContext.getInstance().getCountries() != null) {

			// Get country names
			String[] countryList = new String[ApplicationContext.getInstance().getCountries().size()];

			// Names are copied in list order, so spinner position i always matches
			// getCountries().get(i), which onItemSelected relies on.
			for (int i = 0; i < countryList.length; i++) {

				PlaceId place = ApplicationContext.getInstance().getCountries().get(i);
				countryList[i] = place.getName();
			}

			// Set country adapter
			countryAdapter = new ArrayAdapter<String>(this,R.layout.spinner_item_black, countryList);
			// Ice Cream Sandwich and newer use the app's dropdown layout; older versions use the
			// platform default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				countryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

			} else {
				
				countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}
			
			countries.setAdapter(countryAdapter);

			countries.setPrompt(getString(R.string.ActRegister_spn_selectCountry));

			// Preselects the position that matches the saved Settings.country_code.
			countries.setSelection(ApplicationContext.getInstance().getCountryPositionByCode(Settings.country_code));
		}
	}
	
	
	/**
	 * Request a verification pin for the telephone number
	 */
	private void executeChannelAuthentication() {
		
		// Sets the inherited message field to the registering text before the command starts.
		message = res.getString(R.string.ActTelephone_cmd_registering);
		
		// Sends the session id, token, domain id, the constant 1, the number exactly as typed,
		// language code, current country id and selected countryId.
		CmdDomainAuthentication cmd = new CmdDomainAuthentication(ApplicationContext.getInstance().getSessionID(), Settings.token, domainId, 1, eTelephone.getText().toString(), languageCode, ApplicationContext.getInstance().getCurrentCountryId(), countryId);
		
		// 210 is the what value the handler switches on to route this command's reply.
		cmd.setWhat(210);
		
		executeCommandInThread(cmd);
	}


	/**
	 * Show the wrong telephone number error
	 */
	private void showDialogWrongTelephone() {

		// Shows the error inline on the telephone field rather than in a dialog.
		eTelephone.setError(getString(R.string.ActTelephone_err_telephone));
	}
	
	
	/**
	 * Open the pin view
	 */
	private void openPinScreen() {
		
		Intent intent = new Intent();
		intent.putExtra("DomainId", domainId);
		intent.setClass(this, ActPin.class);
		
		// Request code 480 is the one onActivityResult checks.
		startActivityForResult(intent, 480);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		L.d("ActTelephone","OnActivityResult","RquestCode: " + requestCode + " ResultCode: " + resultCode);

		// Only result code 1 from request 480 is passed on; any other result leaves this screen
		// open so the user can try again.
		switch (requestCode) {
		case 480:

			switch (resultCode) {
			case 1:

				//Telephone was added correctly
				setResult(1);
				finish();
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the screen without setting a result.
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	/* ************************************* OnClickListener ************************************** */

	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.ActTelephone_btn_send:
				
				// Checks run in order: terms, then country, then number format, and each failure
				// shows its own message and sends nothing.
				if (cTerms.isChecked()) {
					
					if (countryId != -1) {
						
						if (checkTelephone(eTelephone.getText().toString()))
							executeChannelAuthentication();
						else
							showDialogWrongTelephone();
					}
					else
						Utils.showToast(ActTelephone.this, res.getString(R.string.ActTelephone_err_nocountry));
				}
				else
					Utils.showToast(ActTelephone.this, res.getString(R.string.ActTelephone_err_terms));
				break;

			default:
				break;
			}
		}
	};

	/* ***************************** Check listener definition ************************* */

	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		// Left empty; the checkbox state is read directly when send is pressed.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		}
	};
	
	/* ***************************** OnItemSelectedListener definition ************************* */

	AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> spinner, View view, int pos,long id) {

			switch (spinner.getId()) {
			case R.id.sCountries:
				
				L.d("ActTelephone","onItemSelectedListener","Country");

				// pos indexes the shared country list, which has the same order as the adapter
				// built in setCountrySpinner.
				countryId = ApplicationContext.getInstance().getCountries().get(pos).getId();

				switch (countryId) {
				default:
					break;
				}
				break;
			default:

				break;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Create the custom handler
	 */
	@Override
	protected Handler createHandler() {

		return new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				L.d("ActTelephone", "Handler", "New message: WHAT " + msg.what + " ARG1: " + msg.arg1 + " ARG2: " + msg.arg2);
				
				// Messages that arrive while the activity is finishing are only logged, so no
				// dialog or toast is shown on a closing screen.
				if (!isFinishing()) {

					// Dismiss the dialog once a message is received
					dismissProgressDialog();
					
					// Every message first dismisses the progress dialog, whatever its what value.
					switch (msg.what) {
	
						case 210:
							
							// ARG1 = 1 -> Success : The pin has been sent.
							// ARG1 = -1 -> Error
							switch (msg.arg1) {
							// arg1 1 means the pin was sent, so the pin screen opens.
							case 1:
								openPinScreen();
								break;
								
							case -1:
								// For arg1 -1, obj carries an Error; a null obj is shown as a
								// server connection failure.
								Error error = (Error) msg.obj;
								
								if (error != null) {

									L.d("ActTelephone","Handler","ERROR CODE: " + error.getErrorCode() + " Message: " + error.getErrorMessage());
										
									// Codes 127, 151, 149 and 156 each get their own message, 127
									// as a help dialog; any other code gets the general error
									// toast.
									switch (error.getErrorCode()) {
									case 127:
										Utils.showHelpDialog(ActTelephone.this, getString(R.string.ActTelephone_err_telephoneTakenTitle), getString(R.string.ActTelephone_err_telephoneUsed), null, null, res.getString(R.string.ask_for_help), ApplicationContext.getInstance().getCurrentCountryId());
										break;
									case 151:
										Utils.showToast(ActTelephone.this, res.getString(R.string.ActTelephone_err_referenceNotFound));
										break;
									case 149:
										Utils.showToast(ActTelephone.this, res.getString(R.string.ActTelephone_err_noVodafone));
										break;
									case 156:
											Utils.showToast(ActTelephone.this, res.getString(R.string.ActTelephone_err_noneVodafone));
										break;
									default:
										Utils.showToast(ActTelephone.this, res.getString(R.string.ActTelephone_err_generalError));
										break;
									}
								}else
									Utils.showToast(ActTelephone.this, res.getString(R.string.ActSignIn_toast_couldNotConnectToServer));
								break;
								
							default:
								break;
							}
							break;
							
						case 3:
							
							// For what 3, arg1 -2 shows the connection toast unless arg2 is 180,
							// which stays silent; otherwise arg2 600 shows the parental lock using
							// the string in obj, and anything else shows the connection toast.
							if (msg.arg1 == -2) {
								
								if (msg.arg2 != 180)
									Utils.showToast(ActTelephone.this, res.getString(R.string.ActSignIn_toast_couldNotConnectToServer));
							} else if (msg.arg2 == 600) {
								
								Utils.showParentalLock(ActTelephone.this, "Connection blocked", res.getString(R.string.ParentalLock_txt_message), (String) msg.obj, null, null, "Help");
							} else
								Utils.showToast(ActTelephone.this, res.getString(R.string.ActSignIn_toast_couldNotConnectToServer));
							break;
	
						default:
							break;
					}
				} else
					L.d("ActTelephone", "Handler", "APP IS CLOSING");
			}
		};
	}
}
