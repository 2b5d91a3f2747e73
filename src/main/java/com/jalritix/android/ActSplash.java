/*
 * Runs the launch screen: it applies stored settings and branding, asks for location consent, and
 * coordinates several network commands before it opens ActMain and finishes. Two background
 * threads poll volatile flags once a second. One waits for a location and the legacy login and
 * then posts EXECUTE_INIT_COMMAND; the other waits for offer redemptions and the init command and
 * then posts SWAP_VIEWS. Command callbacks and location updates set those flags, and a
 * SPLASH_PAUSE_OVER message posted MAX_TIME_WAIT after the waits start forces the redemption and
 * init flags, so the splash wait ends even if those answers never come. Every message goes through
 * newHandler, which ignores it once the activity is finishing.
 */
package com.jalritix.android;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.alerts.NotificationAlarm;
import com.base.android.library.map.MyLocationListener;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.items.Categories;
import com.jalritix.android.notifications.NotificationUtils;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.IStaticHandler;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.StaticHandlerFactory;
import com.jalritix.android.v3.commands.CmdAdverts;
import com.jalritix.android.v3.commands.CmdInit;
import com.jalritix.android.v3.commands.CmdLoginUserLegacy;
import com.jalritix.android.v3.commands.CmdUserPushPreferencesUpdate;
import com.jalritix.android.v3.commands.CmdUserRedeemOffer;
import com.jalritix.android.v3.items.OfferRedemption;
import com.jalritix.android.v3.responses.ResponseAdverts;
import com.jalritix.android.v3.responses.ResponseInit;
import com.jalritix.android.v3.responses.ResponseLoginUserLegacy;
import com.jalritix.android.v3.responses.ResponseUserPushPreferencesUpdate;
import com.jalritix.android.v3.responses.ResponseUserRedeemOffer;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ActSplash extends VCCommandActivity implements LocationListener
{
	/**
	 * Milliseconds, because it is the delay given to sendEmptyMessageDelayed; after 3000 ms
	 * endSplashWait forces the splash wait to finish.
	 */
	private final static int MAX_TIME_WAIT = 3000;
	private static final String TAG = "ActSplash";

	/**
	 * 30 * 86400 = 2,592,000, passed as the interval of the reminder alarm in initAlarmSet.
	 */
	private final static int TIME_FOR_REMINDER = 30 * 86400; // 30 days

	/**
	 * Message codes handled by newHandler; the two polling threads and the delayed timeout post
	 * them to handler.
	 */
	private final static int SPLASH_PAUSE_OVER = 7;
	private final static int SWAP_VIEWS = 8;
	private final static int EXECUTE_INIT_COMMAND = 9;

	Thread splashThread;
	Thread initCommandThread;

	/**
	 * Set by the redemption callbacks, by checkOffersToRedeemd when nothing is stored, or by
	 * endSplashWait; volatile because splashThread reads it from another thread.
	 */
	private volatile boolean redeemDone;
	/**
	 * Number of redemption commands still outstanding; each answer, success or error, decrements
	 * it.
	 */
	private int redeemCount = 0;

    /**
     * Set by the init command's answer (either outcome), by initLocation when no usable provider
     * exists, or by endSplashWait.
     */
    private volatile boolean initCommandDone;
    /**
     * True once the legacy login has answered or was not needed; initCommandThread waits on it.
     */
    private volatile boolean userLoginLegacy;

	/**
	 * True once coordinates exist, either from a location fix or from the stored postcode; the
	 * init command waits on it.
	 */
	private volatile boolean locationFound;

	// Set while the upgrade dialog is shown
	private boolean versionDialog = false;

	//Location
	public MyLocationListener mLocationListener = null;
	/**
	 * Best location known so far; onLocationChanged replaces it only with a better fix.
	 */
	private Location currentLocation;
	/**
	 * Built in onCreate around newHandler and nulled in onDestroy; the polling threads check for
	 * null before they post to it.
	 */
	private Handler handler;

	FirebaseRemoteConfig mFirebaseRemoteConfig;
	private NetworkImageView iSponsor;

	/**
	 * Dispatches the three message codes. Once isFinishing() is true every message is only logged,
	 * so no command or screen change starts on a closing activity.
	 */
	private IStaticHandler newHandler = new IStaticHandler()
	{
		public void handleMessage(Message msg)
		{
			if(!isFinishing())
			{
				switch(msg.what)
				{
					case SPLASH_PAUSE_OVER:
						endSplashWait();
						break;
					case SWAP_VIEWS:
						swapViews();
						break;
					case EXECUTE_INIT_COMMAND:
						executeInit();
						executeAdverts();
						// Push preferences go out only for a logged-in user whose preferences
						// weren't sent yet; the success callback sets that flag.
						if (Settings.login_cookie != null && !Settings.marketingPreferencesSent) updateUserPushPreferences();
						break;
					default:
						break;
				}
			}
			else
			{
				L.d(TAG, "HANDLER", "APP IS FINISHING");
			}
		}
	};

	/**
	 * Steps run in a fixed order: the handler must exist before any path that posts to it.
	 * initRemoteConfig only starts a fetch, so initBlackFriday and initSplashBranding below read
	 * the values saved by an earlier successful fetch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature has to be requested before super.onCreate and setContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.handler = StaticHandlerFactory.create(newHandler);

		ApplicationContext.getInstance().setImei(BaseUtils.getDeviceBestUDID(getApplicationContext()));

		// A random UUID is created once and kept in Settings, so later launches reuse it.
		if(Settings.uuid == null)
		{
			Settings.uuid = UUID.randomUUID().toString();
		}

		setContentView(R.layout.act_splash);

		if(getSupportActionBar() != null)
			getSupportActionBar().hide();
		getWindow().setFormat(PixelFormat.RGBA_8888);
		initRemoteConfig();
		initViews();
		initSplashBranding();
		initSimCard();

		// tc_location is set and saved before the dialog opens, so the consent dialog appears only
		// on the first launch; both branches end up calling initLocation and starting the waits.
		if(!Settings.tc_location)
		{
			Settings.tc_location = true;
			Settings.saveSettings();
			showLocationDialog();
		}
		else
		{
			requestLocationPermissions();
		}

		// These run right away, without waiting for the dialog or the permission answer;
		// checkOffersToRedeemd and checkLoginUserLegacy may already set redeemDone or
		// userLoginLegacy before the polling threads exist.
		initSettings();
		initBlackFriday();
		checkOffersToRedeemd();
        checkLoginUserLegacy();
		initFacebook();
		initGoogleAnalytics();
		initAlarmSet();
		adjustSettings();
		registerForGeofencingNotifications();
		Categories.killInstance();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Requests tagged with TAG are cancelled, so their callbacks don't run after the activity
		// is gone.
		App.getRequestQueue().cancelAll("ActSplash");
		DBAdapter.clean();

		mLocationListener = null;

		// Interrupting a polling thread breaks its sleep with InterruptedException and ends it
		// without posting.
		if(splashThread != null)
		{
			splashThread.interrupt();
			splashThread = null;
		}

		if(initCommandThread != null)
		{
			initCommandThread.interrupt();
			initCommandThread = null;
		}

		// Dropping queued messages removes a pending SPLASH_PAUSE_OVER or SWAP_VIEWS; nulling the
		// field makes the threads skip posting.
		if(handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		BaseUtils.unbindReferences(this, R.id.ActSplash_root);
		System.gc();
		BaseUtils.logHeap(this.getClass());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Location updates stop when the splash is paused; onResume doesn't restart them.
		if(mLocationListener != null)
			mLocationListener.stopListening();

		Settings.saveSettings();
	}

	private void initViews()
	{
		this.iSponsor = (NetworkImageView)findViewById(R.id.ActSplash_sponsor);
	}

	/**
	 * If the permission is missing, the answer arrives in onRequestPermissionsResult with request
	 * code 100, which continues startup there; both rationale branches make the same request and
	 * show no explanation.
	 */
	private void requestLocationPermissions()
	{
		// Check Permissions Now
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
			}
		}
		else
		{
			// Permission already granted, get location now
			initLocation();

			// Wait for pending work, at most MAX_TIME_WAIT, and then open the main screen
			splashWait();
			initCommandWait();

			handler.sendEmptyMessageDelayed(SPLASH_PAUSE_OVER, MAX_TIME_WAIT);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case 100:
			{
				// Continue whatever the user decided
				initLocation();

				// Wait for pending work, at most MAX_TIME_WAIT, and then open the main screen
				splashWait();
				initCommandWait();

				handler.sendEmptyMessageDelayed(SPLASH_PAUSE_OVER, MAX_TIME_WAIT);
				break;
			}

		}
	}

	/**
	 * Resets the selected widget, category and sort order on each launch; the values are used as
	 * they stand.
	 */
	private void initSettings()
	{
		Settings.widget_selected = 0;
		Settings.category = 0;
		Settings.sort_by = 243;
	}

	/**
	 * Shows the Black Friday banner and colors from the stored isBlackfriday flag. The status-bar
	 * color masks off the alpha byte and formats the rest as #RRGGBB, e.g. 0xFF1A2B3C becomes
	 * "#1A2B3C", which Utils.getDarkerColor then takes.
	 */
	private void initBlackFriday()
	{
		if(Settings.isBlackfriday)
		{
			findViewById(R.id.ActSplash_blackFriday_banner).setVisibility(View.VISIBLE);
			findViewById(R.id.ActSplash_blackFriday_background).setVisibility(View.VISIBLE);
			findViewById(R.id.ActSplash_root).setBackgroundColor(ContextCompat.getColor(this, R.color.splash_blackfriday));
			getWindow().setStatusBarColor(Utils.getDarkerColor(String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(this, R.color.splash_blackfriday))));
		}
	}

	/**
	 * Starts an asynchronous fetch. fetch(0) sets a zero minimum interval for this call, so it
	 * asks the server even within the 3600-second interval configured above. On success the values
	 * are activated, copied into Settings and saved; failures and IllegalStateException are
	 * ignored, leaving the stored values in place.
	 */
	private void initRemoteConfig()
	{
		try
		{
			mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
			mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

			mFirebaseRemoteConfig.fetch(0).addOnSuccessListener(new OnSuccessListener<Void>()
			{
				@Override
				public void onSuccess(Void aVoid)
				{
					mFirebaseRemoteConfig.activate();
					Settings.banners_json = mFirebaseRemoteConfig.getString("banners");
					Settings.isBlackfriday = mFirebaseRemoteConfig.getBoolean("blackfriday");
					Settings.isHubAdverts = mFirebaseRemoteConfig.getBoolean("hub_adverts");
					Settings.splash_sponsor = mFirebaseRemoteConfig.getString("splash");
					Settings.category_banners = mFirebaseRemoteConfig.getString("category_banners");
					Settings.hub_takeover = mFirebaseRemoteConfig.getString("hub_takeover");
					Settings.merchants_branch = mFirebaseRemoteConfig.getString("merchants_branch");

					Settings.saveSettings();
				}
			}).addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{

				}
			});
		}
		catch (IllegalStateException exception)
		{

		}
	}

	/**
	 * Applies the remote sponsor only when a sponsor JSON is stored and the current country id is
	 * 1. The JSON needs expire, color and image keys; a missing key or malformed JSON throws
	 * JSONException, which is caught and leaves the default splash.
	 */
	private void initSplashBranding()
	{
		if((Settings.splash_sponsor != null) && (ApplicationContext.getInstance().getCurrentCountryId() == 1))
		{
			try
			{
				JSONObject sponsor = new JSONObject(Settings.splash_sponsor);

				if(sponsor.getString("expire") != null)
				{
					// Branding shows only while the expire value, read in the yyyy-MM-dd'T'HH:mm
					// format, has not passed.
					if(!BaseUtils.isExpiredDate(sponsor.getString("expire"), "yyyy-MM-dd'T'HH:mm"))
					{
						findViewById(R.id.ActSplash_root).setBackgroundColor(Color.parseColor(sponsor.getString("color")));
						iSponsor.setImageUrl(Utils.getImagePath(null, sponsor.getString("image"), null, this, 0), App.getImageLoader(), true);
						iSponsor.setVisibility(View.VISIBLE);
						getWindow().setStatusBarColor(Utils.getDarkerColor(String.format("#%06X", 0xFFFFFF & Color.parseColor(sponsor.getString("color")))));
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * With location use on, it seeds currentLocation from the best last known fix and starts
	 * listening, so later fixes arrive in onLocationChanged.
	 */
	private void initLocation()
	{
		if(Settings.use_location)
		{
			mLocationListener = new MyLocationListener(getApplicationContext());
			mLocationListener.startListening(this);

			currentLocation = mLocationListener.getBestLastKnowLocation(currentLocation);
			if(currentLocation != null)
			{
				ApplicationContext.getInstance().setCurrentLatitude(currentLocation.getLatitude());
				ApplicationContext.getInstance().setCurrentLongitude(currentLocation.getLongitude());
				locationFound = true;
			}
			else
			{
				List<String> providers = mLocationListener.getAvailableProviders();

				// No usable provider means null, an empty list, or a list holding only the passive
				// provider. Setting initCommandDone lets the splash wait end without an init
				// answer, while locationFound stays false and initCommandThread keeps waiting.
				if(providers == null || ((providers != null && providers.size() < 1) || (providers != null && providers.size() == 1 && providers.contains(LocationManager.PASSIVE_PROVIDER)))) /* No provider available at all */
				{
					initCommandDone = true;
				}
			}
		}
		else
		{
			// With location use off, the stored postcode coordinates become currentLocation;
			// ApplicationContext's coordinates are not set here.
			currentLocation = new Location("CUSTOM");
			currentLocation.setLatitude(Settings.postcode_lat);
			currentLocation.setLongitude(Settings.postcode_long);
			locationFound = true;
		}
	}

	private void initSimCard()
	{
		String simCard = BaseUtils.getSimCardOperatorName(this);
		// An empty operator name, or one containing the checked substring, stores the operator
		// code; any other name stores NO_SIM.
		if(simCard.contains("vodafone") || simCard.equals(""))
		{
			Settings.simcard = BaseUtils.getSimCardOperator(this);
		}
		else
		{
			Settings.simcard = "NO_SIM";
		}
	}

	private void initFacebook()
	{
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(getApplication());
	}

	/**
	 * Reports the launch intent's data path as a campaign, then, for a logged-in user, an
	 * automatic-login event chosen by user_type.
	 */
	private void initGoogleAnalytics()
	{
		Intent intent = getIntent();
		Uri data = intent.getData();

		if(getIntent().getData() != null)
		{
			mAnalyticsHelper.sendCampaign(data.getPath());
		}

		if(Settings.login_cookie != null)
		{
			// The stored type is kept; an e-mail user has none (null) and gets the e-mail event.
			if(Settings.profile_picture != null && Settings.profile_picture.contains("facebook"))
				Settings.user_type = "Facebook";

			// Any user_type other than exactly Facebook or Google, not only null, falls through to
			// the e-mail event.
			if(Settings.user_type != null && Settings.user_type.equals("Facebook"))
				mAnalyticsHelper.sendEvent(GA.ACCOUNT_ACTIONS, GA.ACCOUNT_LOGGED_IN, GA.ACCOUNT_LOGIN_FACEBOOK_AUTO, 0L);
			else if(Settings.user_type != null && Settings.user_type.equals("Google"))
				mAnalyticsHelper.sendEvent(GA.ACCOUNT_ACTIONS, GA.ACCOUNT_LOGGED_IN, GA.ACCOUNT_LOGIN_GOOGLE_AUTO, 0L);
			else
				mAnalyticsHelper.sendEvent(GA.ACCOUNT_ACTIONS, GA.ACCOUNT_LOGGED_IN, GA.ACCOUNT_LOGIN_EMAIL_AUTO, 0L);

			// Failures of the identify call are logged and swallowed so they don't stop startup.
			try
			{
				BlueshiftEventTracker.trackIdentify(App.getContext());
			}
			catch (Exception e)
			{
				L.d(TAG, "BlueshiftEventTracker", "Error tracking identify: " + e.getMessage());
			}
		}
	}

	private void initAlarmSet()
	{
		// Schedules the reminder alarm received by VCAlarmReceiver with the TIME_FOR_REMINDER
		// interval.
		NotificationAlarm.getInstance().setNotificationAlarm(this, TIME_FOR_REMINDER, VCAlarmReceiver.class);
	}

	/**
	 * Migrates stored settings. Old images are deleted when the saved version is below 33; then
	 * version is overwritten with the installed versionCode, so later launches compare against
	 * that. Country codes are filled from the ids when an id is set but its code is null or empty.
	 */
	private void adjustSettings()
	{
		L.d(TAG, "adjustSettings", "Version: " + Settings.version);

		if(Settings.version < 33)
		{
			Utils.deleteOldImages(this);
		}

		try
		{
			Settings.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		if(Settings.country_id != 0 && (Settings.country_code == null || Settings.country_code.equals("")))
			Settings.country_code = Utils.getCountryCodeFromCountryId(Settings.country_id);

		if(Settings.postcode_country_id != 0 && (Settings.postcode_country_code == null || Settings.postcode_country_code.equals("")))
			Settings.postcode_country_code = Utils.getCountryCodeFromCountryId(Settings.postcode_country_id);

		L.d(TAG, "adjustSettings", "Version After: " + Settings.version);
	}

	private void splashWait()
	{
		// Each loop sleeps before it checks, so even when both flags are already true the screen
		// changes no sooner than one second after start.
		splashThread = new Thread()
		{
			public void run()
			{
					try
					{
						// Wait until redemptions and the init command are done
						while(!redeemDone || !initCommandDone)
						{
							sleep(1000);
							L.d(TAG, "splashWait", " Redeem: " + redeemDone + " InitCommand: " + initCommandDone);
						}

						if(handler != null)
							handler.sendEmptyMessage(SWAP_VIEWS);
					}
					catch(InterruptedException e)
					{
							e.printStackTrace();
					}
			}
		};
		splashThread.start();
	}

	private void initCommandWait()
	{
		// The timeout doesn't touch locationFound or userLoginLegacy, so without a location this
		// thread keeps polling until onDestroy interrupts it, and the init command is then not
		// sent from here.
		initCommandThread = new Thread()
		{
			public void run()
			{
				try
				{
					// Execute init command once location and legacy login are ready
					while(!locationFound || !userLoginLegacy)
					{
						sleep(1000);

						L.d(TAG, "initCommandWait", "Location Found: " + locationFound);
					}

					if(handler != null)
						handler.sendEmptyMessage(EXECUTE_INIT_COMMAND);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		};
		initCommandThread.start();
	}

	/**
	 * Leaves only when no upgrade dialog is up; otherwise SWAP_VIEWS is dropped and the dialog
	 * buttons decide. finish() after startActivity removes the splash from the back stack.
	 */
	private void swapViews()
	{
		if(!versionDialog)
		{
			NotificationUtils.updateNotificareUserDetails();
			openMainScreen();
			finish();
		}
	}

	// Check for offers to redeemd
	private void checkOffersToRedeemd()
	{
		// Example: token A with two stored offers and token B with one give redeemCount 3, and
		// redeemDone turns true after the third answer. The database is closed once the commands
		// are queued; the callbacks reopen it themselves.
		DBAdapter.getInstance(getApplicationContext()).open();
		ArrayList<String> redeemdTokens = DBAdapter.getInstance(getApplicationContext()).getAllTokens();
		// redeemCount counts offers, one command is sent per offer, and each answer decrements
		// the count; redeemDone becomes true once it reaches zero or below.
		redeemCount = 0;

		for(int index = 0; index < redeemdTokens.size(); index++)
		{
			L.d(TAG, "checkOffersToRedeemd", "There are offers to redeem");
			ArrayList<OfferRedemption> offersToRedeemd = DBAdapter.getInstance(getApplicationContext()).getAllOffersToReedem(redeemdTokens.get(index));
			redeemCount += offersToRedeemd.size();

			for(int index2 = 0; index2 < offersToRedeemd.size(); index2++)
			{
				executeRedeemOfferCommand(redeemdTokens.get(index), offersToRedeemd.get(index2));
			}
		}

		// No stored offers means no callback would ever set redeemDone, so it is set here.
		if(redeemCount == 0)
			redeemDone = true;

		DBAdapter.getInstance(getApplicationContext()).close();
	}

	private void checkLoginUserLegacy()
	{
		if((Settings.login_cookie == null) && (Settings.pass != null && Settings.pass.length() > 5))
		{
			executeLoginUserLegacy();
		}
		else
		{
            userLoginLegacy = true;
		}
	}

	private void endSplashWait()
	{
		L.d(TAG, "endSplashWait", "We have waited enough, we need to let the user go");
		redeemDone = true;
		initCommandDone = true;
	}

	/**
	 * Sends one redemption with the device's current coordinates plus the offer's coordinates,
	 * branch and date. Success removes the stored rows for the whole token through removeRedeemd;
	 * an error keeps them, so checkOffersToRedeemd sends them again on a later launch. Both
	 * outcomes count down only while the activity isn't finishing.
	 */
	private void executeRedeemOfferCommand(final String token, final OfferRedemption offer)
	{
		CmdUserRedeemOffer cmd = new CmdUserRedeemOffer(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(),
			offer.getLatitude(), offer.getLongitude(), offer.getOfferId(), offer.branchId, offer.getRedemptionDate(), ApplicationContext.getInstance().getUUID());
		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseUserRedeemOffer>>()
		{
			@Override
			public void onResponse(ResponseWrapper<ResponseUserRedeemOffer> response)
			{
				if(!isFinishing())
				{
					L.d(TAG, "CmdUserRedeemOffer", "Offer redeemed");

					redeemCount--;
					if(redeemCount <= 0)
						redeemDone = true;

					DBAdapter.getInstance(getApplicationContext()).open();
					DBAdapter.getInstance(getApplicationContext()).removeRedeemd(token);
					DBAdapter.getInstance(getApplicationContext()).close();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if(!isFinishing())
				{
					redeemCount--;
					if(redeemCount <= 0)
						redeemDone = true;
				}
			}
		});
		cmd.setTag(TAG);
		cmd.execute();
	}

	/**
	 * Registers the device and returns country and upgrade data. The advert id is sent only when
	 * data_sharing is on. initCommandDone is set after any answer, including a null body or an
	 * error, so the splash wait doesn't depend on a successful reply.
	 */
	private void executeInit()
	{
		CmdInit cmd = new CmdInit(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(), Settings.simcard, ApplicationContext.getInstance().getImei(), ApplicationContext.getInstance().getPushToken(),
				ApplicationContext.getInstance().getThirdPartyPushToken(), Build.MANUFACTURER, Build.MODEL, "" + Build.VERSION.SDK_INT, Settings.token_msisdn, ApplicationContext.getInstance().getUUID(),
				Settings.data_sharing ? Settings.advert_id : null);
		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseInit>>()
		{
			@Override
			public void onResponse(ResponseWrapper<ResponseInit> response)
			{
				ResponseInit initResponse = response.getResponse();

				if(initResponse != null)
				{
					L.d(TAG, "InitCommandResponse", "We got a response for init command");
					initResponse.showInfo();

					// The country goes into the location fields or the postcode fields, matching
					// the source initLocation used for the coordinates.
					if(Settings.use_location)
					{
						Settings.country_id = initResponse.countryId;
						Settings.country_code = initResponse.countryCode;
					}
					else
					{
						Settings.postcode_country_id = initResponse.countryId;
						Settings.postcode_country_code = initResponse.countryCode;
					}

					// The unit comes from ApplicationContext's current country id: 0 when that id
					// is 1, otherwise 1.
					if(ApplicationContext.getInstance().getCurrentCountryId() == 1)
						Settings.unit = 0;
					else
						Settings.unit = 1;

					// An obsolete version gets a dialog without a later option; otherwise the user
					// may postpone.
					if(initResponse.upgradeAvailable)
					{
						if(initResponse.obsolete)
						{
							showUpgradeDialog(initResponse.version, initResponse.releaseNotes, true);
						}
						else
						{
							showUpgradeDialog(initResponse.version, initResponse.releaseNotes, false);
						}
					}

					Settings.network = Utils.getNetworkId(ActSplash.this);
					Settings.msisdn_registered = initResponse.userMsisdnRegistered;
				}

				initCommandDone = true;
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				initCommandDone = true;
			}
		});
		cmd.setShouldCache(false);
		cmd.setTag(TAG);
		cmd.execute();
	}

	/**
	 * Exchanges the stored token and password for a login cookie. Success stores the cookie and
	 * clears the password, so checkLoginUserLegacy won't run it again; an error resets the user
	 * details. Either way userLoginLegacy is set, releasing initCommandThread, so init is sent
	 * after the cookie is known.
	 */
	private void executeLoginUserLegacy()
	{
		CmdLoginUserLegacy cmd2 = new CmdLoginUserLegacy(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), Settings.token, Settings.pass, ApplicationContext.getInstance().getUUID());
		cmd2.setListeners(new Response.Listener<ResponseWrapper<ResponseLoginUserLegacy>>()
		{
			@Override
			public void onResponse(ResponseWrapper<ResponseLoginUserLegacy> response)
			{
				L.d(TAG, "executeLoginUserLegacy", "User is now logged in on V3");

				if(!isFinishing())
				{
					dismissProgressDialog();

					Settings.login_cookie = response.getLoginCookie();
					Settings.pass = null;
				}

				userLoginLegacy = true;
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if(!isFinishing())
				{
					Settings.resetUserDetails();
				}

				userLoginLegacy = true;
			}
		});
		cmd2.execute();
	}

	/**
	 * Sends the subscription choice; on error marketingPreferencesSent stays false, so the next
	 * launch sends it again.
	 */
	private void updateUserPushPreferences()
	{
		CmdUserPushPreferencesUpdate command = new CmdUserPushPreferencesUpdate(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(), Settings.subscribed, false, ApplicationContext.getInstance().getUUID());
		command.setListeners(new Response.Listener<ResponseWrapper<ResponseUserPushPreferencesUpdate>>()
		{
			@Override
			public void onResponse(ResponseWrapper<ResponseUserPushPreferencesUpdate> responseUpdatePrefs)
			{
				Settings.marketingPreferencesSent = true;
				Settings.saveSettings();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{

			}
		});
		command.setTag(TAG);
		command.setShouldCache(false);
		command.execute();
	}

	/**
	 * Replaces the stored adverts for the current country code only when the answer holds at least
	 * one; an empty list or an error keeps the old rows.
	 */
	private void executeAdverts()
	{
		CmdAdverts cmd = new CmdAdverts(Settings.server_type, Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude(), ApplicationContext.getInstance().getUUID(), (1 << 16), ApplicationContext.getInstance().getCurrentCountryCode());
		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseAdverts>>()
		{
			@Override
			public void onResponse(ResponseWrapper<ResponseAdverts> wrapper)
			{
				L.d(TAG, "executeAdverts", "We got adverts");

				if(!isFinishing())
				{
					ResponseAdverts response = wrapper.getResponse();
					if(response != null && response.adverts != null && response.adverts.size() > 0)
					{
						// Update adverts in the database
						DBAdapter.getInstance(getApplicationContext()).open();
						DBAdapter.getInstance(getApplicationContext()).removeAdverts(ApplicationContext.getInstance().getCurrentCountryCode());
						for(int index = 0; index < response.adverts.size(); index++)
							DBAdapter.getInstance(getApplicationContext()).insertAdvert(ApplicationContext.getInstance().getCurrentCountryCode(), response.adverts.get(index));
						DBAdapter.getInstance(getApplicationContext()).close();
					}
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{

			}
		});
		cmd.setTag(TAG);
		cmd.setShouldCache(false);
		cmd.execute();
	}

	private void openMainScreen()
	{
		Intent intent = new Intent(this, ActMain.class);
		startActivity(intent);
	}

	/**
	 * With missing notes or version nothing is shown and versionDialog stays false, so the splash
	 * continues. Notes are numbered from 1, e.g. ["Fix A", "Fix B"] becomes the lines "1- Fix A"
	 * and "2- Fix B".
	 */
	private void showUpgradeDialog(final String version, String[] release_notes, boolean isObsolete)
	{
		if((release_notes == null || release_notes.length <= 0) || (version == null || version.length() <= 0))
			return;
		else
			this.versionDialog = true;

		StringBuilder SB = new StringBuilder();
		int index = 1;
		for (String str : release_notes)
		{
			SB.append(index++ + "- " + str + "\n");
		}

		// The obsolete dialog has only the upgrade button and can't be cancelled, so the user
		// can't get past it to the main screen.
		if(isObsolete)
		{
			new MaterialDialog.Builder(this)
					.title(getResources().getString(R.string.ActSplash_dlg_newVerAvailable) + " " + version)
					.content(SB.toString())
					.positiveText(getResources().getString(R.string.ActSplash_btn_upgrade))
					.cancelable(false)
					.alwaysCallSingleChoiceCallback()
					.callback(new MaterialDialog.ButtonCallback()
					{
						@Override
						public void onPositive(MaterialDialog dialog)
						{
							openGooglePlayToUpdate(version);
						}
					}).show();
		}
		else
		{
			new MaterialDialog.Builder(this)
				.title(getResources().getString(R.string.ActSplash_dlg_newVerAvailable) + " " + version)
				.content(SB.toString())
				.positiveText(getResources().getString(R.string.ActSplash_btn_upgrade))
				.negativeText(R.string.ActSplash_btn_later)
				.cancelable(false)
				.alwaysCallMultiChoiceCallback()
				.callback(new MaterialDialog.ButtonCallback()
				{
					@Override
					public void onPositive(MaterialDialog dialog)
					{
						openGooglePlayToUpdate(version);
					}
					@Override
					public void onNegative(MaterialDialog dialog)
					{
						// Later does what swapViews would have done, since versionDialog blocked
						// it.
						openMainScreen();
						dialog.dismiss();
						finish();
					}
				}).show();
		}

		// A system notification with the same notes and a store intent is posted in both cases, so
		// the prompt remains after the dialog closes.
		Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalritix.android"));
		Utils.sendNotification(this, getResources().getString(R.string.ActSplash_dlg_newVerAvailable), getString(R.string.ActSplash_txt_version) + version, SB.toString(), intentWeb);
	}

	/**
	 * Logs an Update event with the installed versionName (null if the lookup fails) and the
	 * offered version, then opens the store listing; the splash finishes whether or not an app
	 * could open it.
	 */
	private void openGooglePlayToUpdate(String version)
	{
		String currentVersion = null;

		try
		{
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		mAnalyticsHelper.sendEvent("Update", currentVersion, version);
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalritix.android")));
		}
		catch (ActivityNotFoundException ignored)
		{
			// No app on the device can open the store listing.
		}
		dismissProgressDialog();
		finish();
		return;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Only a fix judged better by BaseUtils.isBetterLocation replaces currentLocation; it also
		// sets locationFound, releasing initCommandThread.
		if(BaseUtils.isBetterLocation(location, currentLocation))
		{
			currentLocation = location;
			ApplicationContext.getInstance().setCurrentLatitude(currentLocation.getLatitude());
			ApplicationContext.getInstance().setCurrentLongitude(currentLocation.getLongitude());
			locationFound = true;
		}
	}

	@Override
	public void onProviderDisabled(String provider){}

	@Override
	public void onProviderEnabled(String provider){}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key code 82 is consumed and does nothing; 4 and every other code get the default
		// handling.
		if(keyCode == 4)
			return super.onKeyDown(keyCode, event);

		if(keyCode == 82)
			return true;

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Consent dialog that can't be cancelled, so one of its two buttons must be pressed. Accept
	 * goes through the permission request; deny skips it and runs the same location setup, waits
	 * and timeout as the other paths.
	 */
	private void showLocationDialog()
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setView(R.layout.dialog_location);
		alert.setCancelable(false);

		final AlertDialog dialog = alert.create();
		dialog.show();
		// -1 for width and height is the MATCH_PARENT value, so the dialog fills the window.
		dialog.getWindow().setLayout(-1, -1);

		Button dialogBtn = (Button) dialog.findViewById(R.id.dialog_button);
		dialogBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				requestLocationPermissions();
			}
		});

		Button dialogBtnDeny = (Button) dialog.findViewById(R.id.dialog_button_deny);
		dialogBtnDeny.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				initLocation();
				// Wait for pending work, at most MAX_TIME_WAIT, and then open the main screen
				splashWait();
				initCommandWait();

				handler.sendEmptyMessageDelayed(SPLASH_PAUSE_OVER, MAX_TIME_WAIT);
			}
		});
	}
}
