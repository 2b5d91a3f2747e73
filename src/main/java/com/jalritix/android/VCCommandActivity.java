/*
 * Base for the app's screens that sets each activity up in a fixed order in onCreate: it starts a
 * background fetch of the push token, reads a theme extra, loads the shared Settings, applies a
 * theme, then calls super.onCreate and fills the common fields. The lifecycle callbacks forward
 * start and stop to the analytics helper, keep the locale string current, dismiss the progress
 * dialog, and save or restore the location held by ApplicationContext. Subclasses run old commands
 * through ExecuteCommand with the static loadData thread, their own handler and the private dialog
 * handler. Toolbar helpers configure the action bar and move views below the status bar on API 35
 * and above.
 */
package com.jalritix.android;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.core.commands.Command;
import com.android.core.communications.ExecuteCommand;
import com.base.android.library.utils.BaseUtils;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.AnalyticsHelper;
import com.jalritix.android.utils.Settings;

import java.io.IOException;
import java.util.Locale;

/**
 *
 * This class provides the basic objects for
 * <li> Initializations
 * <li> Location services
 * <li> Themes
 * <li> Analytics
 * <li> standard interface handling
 *
 */
public abstract class VCCommandActivity extends AppCompatActivity {
	/**
	 * Static, so one slot is shared by every instance of every subclass. onDestroy of any screen
	 * interrupts and clears whatever thread is stored here.
	 */
	protected static Thread 		loadData;



	/**
	 * Default progress-dialog text: init sets it to the updating-offers string, showProgressDialog
	 * shows it, and handlerDialog re-applies it on message 1.
	 */
	public 	String 				message ;
	protected ProgressDialog 		dialog ;
	/**
	 * Stays -1 unless the launching intent carries a "theme" extra; -1 makes onCreate pick the
	 * theme from Settings.network.
	 */
	public int themeId = -1;

	// analytics helper
	protected AnalyticsHelper 		mAnalyticsHelper;

	// current language
	protected String languageCode;

	/**
	 * Filled by customizeActionBar; the no-argument applyStatusBarInsets does nothing until that
	 * has run.
	 */
	public Toolbar mToolbar;

	// older base API (as in VCCommandMapActivity): old commands run on a thread and report to
	// the handler from createHandler()
	protected Handler handler;
	protected Resources res;
	public Tracker mTracker;

	
	/*
	 * inter-thread messages
	 */
	private Handler handlerDialog = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what 0 swaps the dialog text for the connecting-server string and what 1 restores
			// the current message. Both do nothing while no dialog exists.
			switch (msg.what) {
			
			case 0:
				if ((dialog != null)) {
					dialog.setMessage(getResources().getString(R.string.VCCA_dlg_connectingServer));
				}
				break;

			case 1:
				if ((dialog != null)) {
					dialog.setMessage(message);
				}
				break;

			}
		}
	};



	public void onCreate(Bundle savedInstanceState) {
		
		// The token fetch is started from a separate thread and finishes asynchronously. On
		// failure only a log line is written and the stored push token is left unchanged.
		Runnable mRunnable = new Runnable() {
			
			@Override
			public void run() {
				FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {

					// get new instance ID token
					if (!task.isSuccessful()) {
						L.d("MyInstanceIDListenerService", "onTokenRefresh", "Fetching FCM token failed");
						return;
					}

					String token = task.getResult();
					L.d("MyInstanceIDListenerService", "onTokenRefresh", "Refreshed token: " + token);
					ApplicationContext.getInstance().setPushToken(token);
				});
			}
		};
		// The steps after this are ordered on purpose: loadSettings must set Settings.network
		// before the theme is chosen from it, and setTheme runs before super.onCreate inside
		// initialization so that the views are built with that theme.
		new Thread(mRunnable).start();

		// initialization of extra info
		readExtras();

		// initialization of settings
		loadSettings();


		// initialization of theme (custom or default)
		if (themeId != -1)
			setTheme(themeId);
		else
            setTheme(Utils.getThemeId(Settings.network));
		
		// standard/common initializations
		initialization(savedInstanceState);
	}
	
	/**
	 * getIntExtra falls back to -1 when the extra is absent, which keeps the Settings-based theme.
	 */
	private void readExtras(){
		if (getIntent() != null)
			themeId = getIntent().getIntExtra("theme", -1);
		else
			themeId = -1;
	}
	
	/**
	 * The analytics helper is obtained before super.onCreate, so it already exists when onStart
	 * and onStop use it.
	 */
	private void initialization(Bundle savedInstanceState) {
		

		// register analytics helper
	    mAnalyticsHelper = AnalyticsHelper.getInstance(this);
	
		
		// standard activity creation
		super.onCreate(savedInstanceState);

		// common inititializations for every activity
		init();

	}

	@Override
	protected void onStart() {
	    super.onStart();

	    mAnalyticsHelper.activityStart(this);

	}

	/**
	 * Only starts the setAdvertisingId task, which fills Settings.advert_id in the background.
	 */
	public void registerForGeofencingNotifications() {

		setAdvertisingId into = new setAdvertisingId();
		into.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If the locale has no country, the result is a bare "en-".
		languageCode = Locale.getDefault().getLanguage() + "-"+  Locale.getDefault().getCountry(); // e.g. en-US
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is nulled only when it was showing; a hidden one stays referenced until
		// showProgressDialog replaces it.
		if (dialog != null && dialog.isShowing()){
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
		super.onDestroy();
		
		// clearing the whole load thread
		if (loadData != null){
			loadData.interrupt();
			loadData = null;
		}
		
		// clearing the whole handler
		if (handlerDialog != null){
			handlerDialog = null;
		}
		
		// clearing the whole dialog
		if (dialog != null)	{
			dialog.dismiss();
			dialog = null;
		}

		message = null;
		languageCode = null;
	}
	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Kept in the same language-country form as init and onResume.
        languageCode = newConfig.locale.getLanguage() + "-"+  newConfig.locale.getCountry(); // e.g. en-US
    }
        
    public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Save the current location
	    
	    L.d(VCCommandActivity.class.getSimpleName(), "onSaveInstanceState", "save values");
	    
	    // The coordinates live in ApplicationContext and not in this activity, so they are copied
	    // into the bundle to survive process death.
	    outState.putDouble("lat", ApplicationContext.getInstance().getCurrentLatitude());
    	outState.putDouble("long", ApplicationContext.getInstance().getCurrentLongitude());
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    		   
	    L.d(VCCommandActivity.class.getSimpleName(), "onSaveInstanceState", "restore values");
	    
    	// Restore the location from the savedInstanceState.
	    if (savedInstanceState != null){
		    // Bundle.getDouble returns 0.0 when a key is missing, so a bundle without these keys
		    // resets the location to 0,0.
		    ApplicationContext.getInstance().setCurrentLatitude(savedInstanceState.getDouble("lat"));
		    ApplicationContext.getInstance().setCurrentLongitude(savedInstanceState.getDouble("long"));
	    }
	     
	    ApplicationContext.getInstance().showInfo();
	    
    }
	
	
    /*
     * continuing of the basic standard initialization 
     */
	private void init() {
		// Same language-country format as onResume. It is set here so the value exists before the
		// first onResume.
		languageCode = Locale.getDefault().getLanguage() + "-"+  Locale.getDefault().getCountry(); // e.g. en-US
		message = getResources().getString(R.string.Dlg_updatingOffers);
		res = getResources();
		mTracker = GoogleAnalytics.getInstance(this).getTracker(getString(R.string.ga_trackingId));

		// Records which concrete subclass was created in the Crashlytics log.
		FirebaseCrashlytics.getInstance().log(getClass().getName());
	}
	
	private void loadSettings(){
		
		// initializing the settings
		if (!Settings.isAvailable()){
			Settings.init(getApplicationContext());
			Settings.loadSettings();
			L.d(VCCommandActivity.class.getSimpleName(), "loadSettings", "Loading settings");
		}
		
		// The country is taken from the SIM only when location use is on and no country is set yet
		// (id 0). A value that is already set is never overwritten.
		if (Settings.use_location && (Settings.country_id==0)){
			Settings.country_id = Utils.getCountryIDFromCountryIso(BaseUtils.getSimCardCountry(this));
			Settings.country_code = Utils.getCountryCodeFromCountryIso(BaseUtils.getSimCardCountry(this));
		}

		// Recomputed on every creation, because onCreate reads it right after this to choose the
		// default theme.
		Settings.network = Utils.getNetworkId(this);
	}
	



	public void showProgressDialog() {
		try {
			// The previous dialog is dismissed before a new one is built, so two progress dialogs
			// are never stacked.
			dismissProgressDialog();
			dialog = new ProgressDialog(this);

			dialog.setMessage(message);
			dialog.setIndeterminate(true);
			// The back key can cancel the dialog, but a touch outside it cannot.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading));
			dialog.show();
		} catch (WindowManager.BadTokenException ex) {
			// the window is no longer valid, the dialog is not shown
		}
	}
	
	protected void dismissProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * The resource is resolved only when title is true, so titleId is ignored otherwise.
	 */
	public void customizeActionBar(boolean back, boolean title, int titleId){
		if (title)
			customizeActionBar(back, title, getResources().getString(titleId));
		else
			customizeActionBar(back, title, "");
	}
	
	public void customizeActionBar(boolean back, boolean displayTitle, String title){
		mToolbar = findViewById(R.id.single_offer_toolbar);
		if (mToolbar != null)
			mToolbar.setTitleTextColor(Color.WHITE);
		
		try {
			// AppCompat throws IllegalStateException when the window decor already supplies an
			// action bar; catching it keeps the existing bar in use.
			setSupportActionBar(mToolbar);
		} catch (Throwable t) {
			// ignored, the action bar stays as it is
		}
		
		if (getSupportActionBar() != null) {
			if (back) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);
			}
			else
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			
			// A false displayTitle leaves the title settings of the bar untouched and does not
			// hide it.
			if (displayTitle)
			{
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setTitle(title);
			}			
		}

	}


	/**
	 * Handler for the replies of the old commands; screens that send them override it.
	 */
	protected Handler createHandler() {
		// The default null means old commands report to no handler unless a subclass overrides
		// this.
		return null;
	}

	protected void createHandlerIfNeeded() {
		// Builds the handler only once, unlike executeCommandInThreadNoDialog, which calls
		// createHandler again on every command.
		if (handler == null)
			handler = createHandler();
	}

	/**
	 * Runs an old command (com.android.core) on a thread, showing the progress dialog.
	 */
	protected void executeCommandInThread(Command cmd) {
		showProgressDialog();
		executeCommandInThreadNoDialog(cmd);
	}

	protected void executeCommandInThreadNoDialog(Command cmd) {
		handler = createHandler();
		// The previous loadData thread is handed to ExecuteCommand, and the thread it returns
		// replaces the stored one.
		loadData = ExecuteCommand.executeCommandInThread(cmd, loadData, handler, handlerDialog, getApplication(),
				ApplicationContext.getInstance().getServerUrl(), Settings.token);
	}

	/**
	 * Older form: the logo in the middle of the bar, and a title from a resource (0 = none).
	 */
	public void customizeActionBar(boolean showLogo, boolean showArrowLeft, boolean showTitle, int titleResourceId) {
		// Sets up the bar through the three-argument overload first; the logo is then added as a
		// centred custom view.
		customizeActionBar(showArrowLeft, showTitle, titleResourceId);
		if (showLogo && getSupportActionBar() != null) {
			ImageView logo = new ImageView(this);
			logo.setImageResource(R.drawable.vc_logo);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setCustomView(logo, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	public void applyStatusBarInsets() {
		// Only runs on API 35 and above, and only after customizeActionBar has set mToolbar.
		if ((mToolbar == null) || (Build.VERSION.SDK_INT <= 34))
			return;

		ViewCompat.setOnApplyWindowInsetsListener(mToolbar, (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());

			// Apply margin to avoid overlapping with the status bar
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			// The listener runs again whenever the insets change, so the margin follows the
			// current status-bar or cutout height. The insets are returned unconsumed for other
			// views.
			layoutParams.topMargin = systemBars.top; // Add margin to avoid overlap
			v.setLayoutParams(layoutParams);

			return insets;
		});

		// Trigger insets application
		ViewCompat.requestApplyInsets(mToolbar);
	}

	public void applyStatusBarInsets(View toolbar) {
		// Same as the no-argument version, but for any view given by the caller.
		if ((toolbar == null) || (Build.VERSION.SDK_INT <= 34))
			return;

		{
			ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());

				// Apply margin to avoid overlapping with the status bar
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
				layoutParams.topMargin = systemBars.top; // Add margin to avoid overlap
				v.setLayoutParams(layoutParams);

				return insets;
			});

			// Trigger insets application
			ViewCompat.requestApplyInsets(toolbar);
		}
	}

	public void addSpaceBelowCollapsingToolbar(AppBarLayout toolbar, View viewBelowCollapsingToolbar) {
		// Requires API 35 or higher, like the inset helpers above.
		if ((toolbar == null) || (viewBelowCollapsingToolbar == null) || (Build.VERSION.SDK_INT < 35))
			return;

		toolbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				int top = appBarLayout.getTotalScrollRange();
				WindowInsetsCompat windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(viewBelowCollapsingToolbar.getRootWindowInsets());
				Insets systemBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());

				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewBelowCollapsingToolbar.getLayoutParams();
				if (layoutParams != null) {
					// The fraction of the collapse is scaled by the status-bar height. For
					// example, a scroll range of 300, an offset of -150 and a top inset of 80 give
					// 0.5 and a margin of 40. When both the range and the offset are 0, 0f/0f is
					// NaN, which casts to a margin of 0.
					float scrollFraction = Math.min(1, (float) (-verticalOffset) / (float)top);

					int originalSpacing = (int) (systemBars.top * scrollFraction);

					// The layout params are re-applied only when the margin actually changes, so
					// offset callbacks with the same margin do not request a new layout.
					if (layoutParams.topMargin != originalSpacing) {
						layoutParams.topMargin = originalSpacing;
						viewBelowCollapsingToolbar.setLayoutParams(layoutParams);
					}
				}
			}
		});
	}

   	
   	 /**
   	  * AdvertisingIdClient blocks and must not be called on the main thread, so the lookup runs in
   	  * doInBackground.
   	  */
   	 private class setAdvertisingId extends AsyncTask<Void, Void, Void> {

 		
 		
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			
 		}
 		
 		
 		@Override
 		protected Void doInBackground(Void... arg0) {
 		    try {
 		      
				//Google Advertising id
 		    	AdvertisingIdClient.Info idInfo = null;

				idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());

 		      
	 		      if (idInfo != null) {
	 		    	  // Any of the three caught exceptions skips this assignment, so
	 		    	  // Settings.advert_id keeps its earlier value.
	 		    	  Settings.advert_id =  idInfo.getId();
	 		    	  idInfo.isLimitAdTrackingEnabled();		        
	 		      }
 		    	
 		    	
 		    } catch (IOException e) {
 		      // Unrecoverable error connecting to Google Play services (e.g.,
 		      // the old version of the service doesn't support getting AdvertisingId).
 		    } catch (GooglePlayServicesNotAvailableException e) {
 		      // Google Play services is not available entirely.
 		    } catch (GooglePlayServicesRepairableException e) {
				// The user has Google Play services, but Google Play services is outdated. Basically, just do nothing here.
			}
 			return null;
 		}
 		
 		@Override
 		protected void onProgressUpdate(Void... values) {
 			super.onProgressUpdate(values);
 		}
 		
 		@Override
 		protected void onPostExecute(Void result) {
 			super.onPostExecute(result);

 		}
 	}
	
}
