/*
 * Shows how much storage the image cache and the user's personal data (a settings XML file plus
 * the offers database) take up, and lets the user clear images, personal details, or everything.
 * onCreate finds the views, attaches the click listener, builds a Google sign-in client and then
 * calls init, which measures the sizes and fills in the three labels. Each clear action runs its
 * deletions and then calls init again so the labels refresh. The personalInfoDeleted flag carries
 * state between those init calls, and setResult codes 1 and 2 tell the calling activity what was
 * cleared.
 */
package com.jalritix.android;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalritix.android.database.DBAdapter;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdLogout;
import com.jalritix.android.v3.responses.ResponseLogout;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * The activity is its own click listener for the three buttons and its own Google API callback
 * target. The onClick switch decides what happens from the view id.
 */
public class ActManageStorage extends VCCommandActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
	
Button image, personal, all;
TextView imageSize, personalSize, totalSize;
ProgressDialog pd; 
/**
 * Set once personal data has been cleared, so later init calls show 0 for personal data instead of
 * measuring the files again.
 */
private boolean personalInfoDeleted = false;
// Debug-only file listing
TextView text;

GoogleSignInOptions gso;
GoogleApiClient mGoogleApiClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_manage_storage);
		
		customizeActionBar(true, true, R.string.ActSettings_txt_manageStorage);
		
		initViews();
		initListeners();
		initGoogleApi();

		// init reads imageSize, personalSize and totalSize, so initViews has to run before it.
		init();
		
		super.applyStatusBarInsets();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clean lists that may be holding data
		DBAdapter.clean();

		// CLEAR STACK
		Alerts.clearAlerts(this);
		
		BaseUtils.unbindReferences(this, R.id.ActManageStorage_root);
		
		System.gc();
	}
	
	private void initViews() {
		imageSize = (TextView)findViewById(R.id.ActManageStorage_txt_imageSize);
		personalSize = (TextView)findViewById(R.id.ActManageStorage_txt_personalSize);
		totalSize = (TextView)findViewById(R.id.ActManageStorage_txt_totalSize);
		
		image = (Button)findViewById(R.id.ActManageStorage_btn_imageClean);
		personal = (Button)findViewById(R.id.ActManageStorage_btn_personalClean);
		all = (Button)findViewById(R.id.ActManageStorage_btn_cleanAll);
	}
	
	private void initListeners() {
		image.setOnClickListener(this);
		personal.setOnClickListener(this);
		all.setOnClickListener(this);
	}
	
	private void initGoogleApi() {
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		String token = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
		gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(token)
				.requestEmail()
				.build();

		// Build a GoogleApiClient with access to the Google Sign-In API and the
		// options specified by gso.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this /* FragmentActivity */,
						this /* OnConnectionFailedListener */)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.addConnectionCallbacks(this)
				.build();
	}


	/**
	 * init runs on every refresh, so it makes a new ProgressDialog each time. All of the size work
	 * is synchronous, so the dialog is shown and dismissed within this one call.
	 */
	private void init() {
		((TextView)findViewById(R.id.ActManageStorage_txt_images)).setTypeface(null, Typeface.BOLD);
		((TextView)findViewById(R.id.ActManageStorage_txt_personalinfo)).setTypeface(null, Typeface.BOLD);
		((TextView)findViewById(R.id.ActManageStorage_txt_everything)).setTypeface(null, Typeface.BOLD);
		
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.ActManageStorage_dlg_gettingFileSize));
		pd.show();
		
		long totalFileSize = 0;
		
		// The total adds the image cache and, unless personal data was cleared, the settings file
		// and database, e.g. 2048 + 1024 + 1024 bytes shows "4.00KB".
		final long imageCache = App.getImageCache().getTotalSize();
		totalFileSize = totalFileSize + imageCache;
		imageSize.setText(formatSize(imageCache));
		
		if(!personalInfoDeleted) {
			// Strip the trailing "cache" segment to get the app's data directory
			String curPackageDir = getCacheDir().getAbsolutePath();
			String parentDir = curPackageDir.substring(0, curPackageDir.length() - 5);
			File parent = new File(parentDir);
			
			File settings = new File(parent.getAbsolutePath()+"/shared_prefs/voucher_settings.xml");
			long settingsSize = 0;
			// A missing settings file or database counts as 0 bytes, so a fresh install shows
			// "0.00KB" and does not fail.
			if(settings.exists()) settingsSize = settings.length();
			
			File offersDatabase = getDatabasePath("offers.downloaded");
			long databaseSize = 0;
			if(offersDatabase != null && offersDatabase.exists()) databaseSize = offersDatabase.length();
			long sizePersonal = settingsSize + databaseSize;
			totalFileSize = totalFileSize + sizePersonal;
			personalSize.setText(formatSize(sizePersonal));
		}
		else {
			personalSize.setText(formatSize(0));
		}
		
		totalSize.setText(formatSize(totalFileSize));
		
		if(Constants.DEBUG_MODE) {
			text = (TextView)findViewById(R.id.ActManageStorage_txt_list);
			text.setText("");
			// Lists from the parent of the cache directory, which is the app's data directory.
			listFiles(getCacheDir().getParentFile(),0);
			text.setVisibility(View.VISIBLE);
		}
		
		pd.dismiss();
	}
	
	private void deleteAll() {
		L.d("Deleting personal files");
		
		// Settings.init runs before any Settings field is read, and clearSocialMediaLogin must
		// come before Settings.reset because it branches on Settings.user_type.
		Settings.init(getApplicationContext());
		clearSocialMediaLogin();
		// Logout is built before the reset so the command reads the stored server_type and
		// login_cookie.
		executeLogout();
		Settings.reset();
		Settings.saveSettings();
		
		// Removes the stored tables. Open and close surround the call so the adapter is not left
		// open.
		DBAdapter db = DBAdapter.getInstance(getApplicationContext());
		db.open();
		db.deleteTables();
		db.close();

		// Update UI to reflect cleaned user personal info
		setResult(2);
	}

	/**
	 * Walks the tree depth-first and deletes files only. Subdirectories stay in place but end up
	 * empty. listFiles is called on whatever directory is passed in.
	 */
	private void deleteFiles(File location, boolean keepImageFolder) {
		File[] files = location.listFiles();
		for(File x : files){
			if(x.isFile())
				if(keepImageFolder)
					x.delete();
				else
					x.delete();
			if(x.isDirectory())
				deleteFiles(x, keepImageFolder);
		}
	}
	
	
	/**
	 * Below 1048576 bytes the size is shown in KB, otherwise in MB, e.g. 1536 gives "1.50KB" and
	 * 3145728 gives "3.00MB".
	 */
	private static String formatSize(long size) {
		if(size < 1048576) {
			double curSize = (size/1024D);
			return roundTwoDecimals(curSize) + "KB";
		}
		else {
			double curSize = (size/1048576D);
			return roundTwoDecimals(curSize) + "MB";
		}
	}
	
	private static String roundTwoDecimals(double d) {
	    DecimalFormat twoDForm = new DecimalFormat("0.00");
	    return twoDForm.format(d);
	}
	
	/**
	 * Writes an indented tree into the debug TextView. Directory names are prefixed with "-", and
	 * the method recurses one level deeper for each directory. Unreadable or null roots add
	 * nothing.
	 */
	public void listFiles(File root, int depth) {
	    if(root == null) {
	    	return;
	    }
	    if(root.canRead()) {
		    if (root.isDirectory()) {
		        for(File file : root.listFiles()) {
		            if (file.isFile()) {
		            	text.append(getDepth(depth) + checkLength(file.getName()) + " - " + formatSize(file.length()) + "\n");
		            }
		            else if (file.isDirectory()) {
		            	text.append(getDepth(depth) + checkLength("-" + file.getName()) + "\n");
		            	listFiles(file, depth + 1);
		            }
		        }
		    }
	    }
	}
	
	/**
	 * Builds depth*3 space characters for indentation, e.g. depth 2 gives six spaces and depth 0
	 * gives an empty string.
	 */
	public static String getDepth(int depth) {
		byte[] bytes = new byte[depth*3];
		Arrays.fill(bytes, (byte)32);
		return new String(bytes);
	}
	
	/**
	 * Names of 30 or more characters keep their first 15 and last 10 characters around "...", e.g.
	 * a 40-character name becomes 28 characters.
	 */
	public static String checkLength(String s) {
		if(s.length() < 30) return s;
		return (s.substring(0, 15) + "..." +s.substring(s.length()-10));
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar home button closes the screen with the same slide animation used in
		// onBackPressed.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		overridePendingTransition(R.anim.activity_from_left, R.anim.activity_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActManageStorage_btn_imageClean:
				// Clearing images needs no confirmation. Result 1 tells the caller, and init then
				// re-measures so the image and total labels drop.
				App.getImageCache().clear();
				Alerts.displayInfo(this, R.string.ActManageStorage_toast_imagesDeleted);
				setResult(1);
				init();
			break;
			
		case R.id.ActManageStorage_btn_cleanAll:
			new MaterialDialog.Builder(this).title(R.string.ActManageStorage_dlg_areYouSure)
			.content(R.string.ActManageStorage_dlg_removePersonal)
			.positiveText(R.string.no)
			.negativeText(R.string.yes)
			.alwaysCallMultiChoiceCallback()
			.callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog dialog) {
				}
				
				@Override
				public void onNegative(MaterialDialog dialog) {
					pd = new ProgressDialog(ActManageStorage.this);
					pd.setMessage(getString(R.string.ActManageStorage_dlg_deletingFiles));
					pd.show();
					// Everything is cleared in this order: files under the files directory, then
					// settings, login and database, then the image cache, before the labels
					// refresh.
					deleteFiles(getFilesDir(), false);
					deleteAll();
					App.getImageCache().clear();

					pd.dismiss();
					Alerts.displayInfo(ActManageStorage.this, R.string.ActManageStorage_toast_personalDeleted);

					personalInfoDeleted = true;
					init();
				}
			}).show();
			break;
				
		case R.id.ActManageStorage_btn_personalClean:
			new MaterialDialog.Builder(this).title(R.string.ActManageStorage_dlg_areYouSure)
			.content(R.string.ActManageStorage_dlg_removePersonal)
			.positiveText(R.string.no)
			.negativeText(R.string.yes)
			.alwaysCallMultiChoiceCallback()
			.callback(new MaterialDialog.ButtonCallback() {
				
				@Override
				public void onPositive(MaterialDialog dialog) {
				}
				
				@Override
				public void onNegative(MaterialDialog dialog) {
					Settings.init(getApplicationContext());
					clearSocialMediaLogin();
					// Logout is built before the reset so the command reads the stored
					// login_cookie.
					executeLogout();
					// Unlike deleteAll, this keeps the database and resets only the user-detail
					// settings, so the offers data stays in place.
					Settings.resetUserDetails();
					Settings.saveSettings();

					// Alert user package is deleted
					Alerts.displayInfo(ActManageStorage.this,
							R.string.ActManageStorage_toast_personalDeleted);
					setResult(2);

					// Update UI to show cleaned personal info
					personalInfoDeleted = true;
					init();
				}

			}).show();
			break;
		}
		
	}

	/**
	 * A null user_type skips both sign-outs. A Facebook logout error is swallowed. Google sign-out
	 * and revoke are attempted only while the client is connected, otherwise nothing happens.
	 */
	private void clearSocialMediaLogin() {
		if (Settings.user_type != null) {
			if (Settings.user_type.equals("Facebook")) {
				try {
					LoginManager.getInstance().logOut();
				} catch (Exception e) {
					// Ignore error while logging out
				}
			} else if (Settings.user_type.equals("Google")) {
				if (mGoogleApiClient.isConnected()) {
					Auth.GoogleSignInApi.signOut(mGoogleApiClient);
					Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient);
				}
			}
		}
	}

	private void executeLogout() {
		// The server type, cookie, location and UUID are captured here, before the caller resets
		// Settings, so the logout still carries the current session.
		final CmdLogout cmd = new CmdLogout(Settings.server_type,
				Settings.login_cookie, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext
				.getInstance().getCurrentLongitude(), ApplicationContext
				.getInstance().getUUID());

		// Only a successful response records the logout event in analytics. Errors are ignored, so
		// local clearing goes ahead whatever the server answers.
		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseLogout>>() {
			@Override
			public void onResponse(
					ResponseWrapper<ResponseLogout> response) {

				// Send the related event to GA
				mAnalyticsHelper.sendEvent(GA.ACCOUNT_ACTIONS, GA.ACCOUNT_LOGGED_OUT, GA.ACCOUNT_LOGGED_OUT, 0L);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		cmd.execute();
	}

	/**
	 * These callbacks only satisfy the interfaces registered in initGoogleApi. Connection state is
	 * checked when needed through isConnected instead.
	 */
	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}
}
