/*
 * Abstract base for map activities that run server commands in the background. onCreate loads
 * settings first, because the theme depends on Settings.network, and then starts analytics and
 * crash reporting. Subclasses call executeCommandInThread or executeCommandInThreadNoDialog; each
 * takes a fresh Handler from createHandler and passes the shared static thread to ExecuteCommand.
 * handlerDialog swaps the progress dialog text as the command reports its stage. The lifecycle
 * methods keep this state consistent: onPause dismisses the dialog, onDestroy interrupts the
 * thread, and the saved state carries the current latitude and longitude through
 * ApplicationContext.
 */
package com.jalritix.android;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.android.core.commands.Command;
import com.android.core.communications.ExecuteCommand;
import com.base.android.library.utils.BaseUtils;
import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.Typefaces;
import com.ralnevan.sdk.api.RalnevanSDK;

import java.util.HashMap;
import java.util.Locale;

/**
 * The base class which must be used for any Activity that uses Maps.
 * It runs commands against the server in a background thread, optionally
 * showing a progress dialog while they run.
 *
 * @see SherlockMapActivity
 */
public abstract class VCCommandMapActivity extends SherlockMapActivity {

	protected static final int DIALOG_PLEASE_WAIT = 0;
	
	/**
	 * Static, so it is shared by every instance of every subclass. It is passed to ExecuteCommand
	 * and replaced by that call's return value.
	 */
	protected static Thread loadData;
	/**
	 * Receives the command's result. It is replaced by createHandler on each command and set to
	 * null in onDestroy.
	 */
	protected Handler handler;
	protected Resources res;
	protected ProgressDialog dialog;
	/**
	 * Default progress text, set in init and restored by handlerDialog when it receives code 1.
	 */
	protected String message;
	/**
	 * Formatted as language, underscore, country, for example "en_US". An empty country gives
	 * "en_".
	 */
	protected String languageCode;
	public Tracker mTracker;

	/**
	 * Initialise class fields to be used for future requests.
	 * Check if Settings class is already set, otherwise init it.
	 */
	@Override
	public void onCreate(Bundle bundle){
		// Settings must be loaded before getThemeId reads Settings.network. The theme is then set
		// before super.onCreate so that it applies to the views created afterwards.
		loadSettings();
		
		setTheme(Utils.getThemeId(Settings.network));
		super.onCreate(bundle); 
		
		initAnalytics();
		
		init();
	}
	
	
	@Override
	protected void onStart() {		
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		L.d("VCCommandActivity", "OnDestroy", "Interrup all threads");
		// Because the field is static, this interrupts whichever command thread was started last
		// by any of these activities.
		if (loadData != null) {
			loadData.interrupt();
			loadData = null;
		}
		if (handler != null) {
			handler = null;
		}
	}
	
	
	@Override 
	protected void onPause() {
		super.onPause();
		L.d("VCCommandActivity", "OnPause", "We stop for a while, remove dialog");
		// Setting the field to null also makes handlerDialog skip later message updates for this
		// dialog.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Set the language code from the current locale when the activity is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		languageCode = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		// init already sets res during onCreate, so this only matters if it was cleared in
		// between.
		if (res == null)
			res = getResources();
	}
	
	/**
	 * Override the config changes, new language code.
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		languageCode = newConfig.locale.getLanguage() + "_" + newConfig.locale.getCountry();
	}
	
	/**
	 * Besides the view state the framework saves, the current latitude and longitude are stored.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		L.d("VCCommandMapActivity", "onSaveInstanceState", "save values");
		// Stored under the keys "lat" and "long", which onRestoreInstanceState reads back.
		savedInstanceState.putDouble("lat", ApplicationContext.getInstance().getCurrentLatitude());
		savedInstanceState.putDouble("long", ApplicationContext.getInstance().getCurrentLongitude());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		L.d("VCCommandMapActivity", "onSaveInstanceState", "restore values");
		// getDouble returns 0.0 for a missing key, so a bundle without these keys resets the
		// position to zero.
		if (savedInstanceState != null) {
			ApplicationContext.getInstance().setCurrentLatitude(savedInstanceState.getDouble("lat"));
			ApplicationContext.getInstance().setCurrentLongitude(savedInstanceState.getDouble("long"));
		}
		
		ApplicationContext.getInstance().showInfo();
	}
	
	private void loadSettings() {
		// Settings are initialised and loaded only once per process; later activities find them
		// already available.
		if (!Settings.isAvailable()) {
			Settings.init(getApplicationContext());
			Settings.loadSettings();
			L.d("VCCommandMapActivity", "loadSettings", "Loading settings");
		} else {
			L.d("VCCommandMapActivity", "loadSettings", "Settings are already loaded");
		}
		
		// The IMEI is stored and push registration runs only while the instance field is still
		// null at this point.
		if (ApplicationContext.instance == null) {
			ApplicationContext.getInstance().setImei(BaseUtils.setGlobalImei(getApplicationContext()));
			registerForPushNotifications();
			L.d("VCCommandMapActivity", "loadSettings", "Applicaiton Context was null");
		} else {
			L.d("VCCommandMapActivity", "loadSettings", "Applicaiton Context is not null");
		}
	}
	
	public void registerForPushNotifications() {
		// Push registration is skipped entirely below API 8.
		if (Build.VERSION.SDK_INT < 8)
			return;
		RalnevanSDK.start(getApplicationContext(),
				"YOUR_RALNEVAN_APP_KEY", "YOUR_GCM_SENDER_ID");
		// Keeps both identifiers returned by the SDK in ApplicationContext for later requests.
		ApplicationContext.getInstance().setThirdPartyPushToken(RalnevanSDK.getXidKey(getApplicationContext()));
		ApplicationContext.getInstance().setPushToken(RalnevanSDK.getRegistrationId(getApplicationContext()));
	}
	
	private void init() {
		res = getResources();
		message = res.getString(R.string.VCCMA_dlg_updatingOffers);
		
//		Bugsense initialization
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		// Attaches Settings.user to every crash report as the "Email" extra. The breadcrumb
		// records the name of the concrete subclass.
		HashMap<String, String> extraData = new HashMap<String, String>();
		extraData.put("Email", Settings.user); // read the users email
		BugSenseHandler.addCrashExtraMap(extraData);
		BugSenseHandler.leaveBreadcrumb(this.getClass().getName());
	}
	private void initAnalytics() {
		// Get tracker.
		mTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));
	}
	
	/**
	 * Will execute given command and show a Dialog untill command has finished.
	 * @param cmd
	 */
	protected void executeCommandInThread(Command cmd) {
		// A failure to show the dialog is reported to BugSense but does not stop the command from
		// running.
		try {
			showProgressDialog();				
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			BugSenseHandler.sendExceptionMessage("VCMAPACTIVITY_EXECUTE_IN_THREAD", null, e);
		}
		
		// The previous thread is handed in and the new one stored back. handlerDialog receives the
		// stage codes that change the dialog text.
		loadData = ExecuteCommand.executeCommandInThread(cmd, loadData, handler, handlerDialog, getApplication(), 
				ApplicationContext.getInstance().getServerUrl(), Settings.token);
	}
	
	/**
	 * Will execute given command and create a new handler.
	 * @param cmd
	 */
	protected void executeCommandInThreadNoDialog(Command cmd) {
		// No dialog is shown here, so the handler must be created directly, where
		// showProgressDialog would normally create it.
		handler = createHandler();
		loadData = ExecuteCommand.executeCommandInThread(cmd, loadData, handler, handlerDialog, getApplication(), 
				ApplicationContext.getInstance().getServerUrl(), Settings.token);
	}
	
	/**
	 * Implement this method to include specific updated view information.
	 * @return Handler
	 */
	protected abstract Handler createHandler();
	
	protected void showProgressDialog(){
		// Closes any earlier dialog so that repeated commands do not stack dialogs.
		dismissProgressDialog();
		dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setIndeterminateDrawable(res.getDrawable(R.drawable.loading));
		// The handler is created here so that it is in place before executeCommandInThread passes
		// it to ExecuteCommand.
		handler = createHandler();
		dialog.show();
	}	
	
	protected void dismissProgressDialog(){
		// The field is not cleared here, so handlerDialog can still update a dismissed dialog.
		if(dialog != null)
			dialog.dismiss();
	}
	
	/**
	 * Updates the progress dialog message while a command is running.
	 */
	private Handler handlerDialog = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Code 0 switches to the connecting-to-server text and code 1 restores the default
			// message. Any other code is ignored.
			switch(msg.what) {
				case 0: {
					// The null checks cover messages that arrive after onPause has cleared the
					// dialog.
					if (dialog!= null)
						dialog.setMessage(getResources().getString(R.string.VCCMA_dlg_connectingServer));
					break;
				}
				
				case 1: {
					if (dialog!= null)
						dialog.setMessage(message);
					break;
				}
			}
		}
	};
	
	/**
	 * Replaces the action bar content with a centred image sized to fit its content.
	 */
	public void displayImageActionBar(int resourceId) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			
			ImageView actionImage = new ImageView(this);
			actionImage.setImageResource(resourceId);
			LayoutInflater li = LayoutInflater.from(this);
			li.inflate(R.layout.custom_action_bar, null);
	
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			getSupportActionBar().setCustomView(actionImage, layout);
		}
	}
	
	public void displayTitleActionBar(String titleText) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			
			TextView text = new TextView(this);
			text.setTextColor(Color.WHITE);
			// getDimension already returns pixels, so the size is applied as raw pixels to avoid
			// scaling it twice.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.actionbar_title));
	        text.setText(titleText);
	        text.setTypeface(Typefaces.get(getApplicationContext(), "rock_b.ttf"));
			
			LayoutInflater li = LayoutInflater.from(this);
			li.inflate(R.layout.custom_action_bar, null);
	
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			getSupportActionBar().setCustomView(text, layout);
		}
	}
	
	/**
	 * When Settings.network is 1 the coloured logo is shown; any other value shows the
	 * black-and-white one. showTitle is applied after showLogo, so if both are true the title is
	 * enabled again. titleResourceId is only read when showTitle is true.
	 */
	public void customizeActionBar(boolean showLogo, boolean showArrowLeft, boolean showTitle, int titleResourceId) {
		if (getSupportActionBar() != null) {
			if (showLogo) {
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				if (Settings.network == 1)
					displayImageActionBar(R.drawable.vc_logo);
				else
					displayImageActionBar(R.drawable.vc_logo_black_white);
			}
			
			if (showArrowLeft) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} else {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}
			
			if (showTitle) {
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(res.getString(titleResourceId));
			}
		}
	}
}
