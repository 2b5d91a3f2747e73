/*
 * Runs an on-demand diagnostic screen that checks location providers, the stored coordinates and
 * their address, network connectivity and type, whether an external server answers, and whether an
 * app upgrade is available. runTest performs the synchronous checks, writes each result into its
 * TextView, and then shows a summary dialog. The server check, the address lookup and the version
 * command run in the background and report later: the first and last through the handler from
 * createHandler, routed by msg.what, and the address through GetAddress. The summary therefore
 * reflects only the synchronous checks. runTest relies on mLocationListener, which is created in
 * onResume and stopped in onPause.
 */
package com.jalritix.android;

import android.app.Dialog;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import android.view.MenuItem;
import com.android.core.commands.CmdCheckAppVersion;
import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.android.core.responses.RspCheckAppVersion;
import com.base.android.library.map.MyLocationListener;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActTestApp extends VCCommandActivity implements LocationListener
{
	/**
	 * Used as msg.what for server-check results so the handler can pick the TextView to update;
	 * these values must stay distinct from 3 and 230, which the handler also switches on.
	 */
	private static final int SERVER_ONE = 1;
	private static final int SERVER_TWO = 2;
	private static final int HTTP_STATUS_OK = 200;

	/**
	 * Refilled from mLocationListener on every runTest; stays null if the listener reports no
	 * providers.
	 */
	private List <String> providers;
	/**
	 * Best fix seen so far, as judged by BaseUtils.isBetterLocation; null until the first location
	 * callback.
	 */
	private Location currentLocation = null;
	/**
	 * Each thread started by postData or isServerAccessable overwrites this reference, so only the
	 * most recent one is kept.
	 */
	private Thread loadData;

	private TextView tLatitude;
	private TextView tLongitude;
	private TextView tAddress;
	private TextView tConnection;
	private TextView tConnectionType;
	private TextView tConnectionName;
	private TextView tServerOne;
	private TextView tServerTwo;
	private TextView tParentalLock;
	private TextView tVersion;
	private TextView tProviders;

	/**
	 * Flags are reset at the start of runTest and set by the synchronous checks; error is derived
	 * from the other three and read by showDiagnosticResults.
	 */
	private boolean error;
	private boolean errorConnection;
	private boolean errorLocationProviders;
	private boolean errorNoLocation;

	/**
	 * Created anew in each onResume and stopped in onPause, so location updates arrive only while
	 * the screen is in the foreground.
	 */
	public MyLocationListener mLocationListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		providers = null;

		customizeActionBar(false, true, true, R.string.ActTestApp_txt_testapp);

		setContentView(R.layout.act_testapp);

		initViews();

		// The handler must exist before runTest starts background work, because the worker threads
		// skip sending their result when handler is null.
		handler = createHandler();

		// Records a diagnostic click together with the current settings and the coordinates held
		// in ApplicationContext.
		ClicksManager.getInstance().addClick(new Click(ClicksManager.CLICK_ITEM, ClicksManager.DIAGNOSTIC, 0L, 0, Settings.category, Settings.channel, Settings.radius, 
													   Settings.city_id, 0, ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance().getCurrentLongitude()));
	}

	@Override
	protected void onResume()
	{		
		super.onResume();

		mLocationListener = new MyLocationListener(getApplicationContext());
		mLocationListener.startListening(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (mLocationListener != null)
		{
			mLocationListener.stopListening();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		mLocationListener = null;

		BaseUtils.unbindReferences(this, R.id.ActTestApp_root);

		System.gc();
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// A new fix replaces the stored one only when it is judged better, and it is then written
		// to ApplicationContext so other code sees the same coordinates.
		if (BaseUtils.isBetterLocation(location, currentLocation))
		{
			currentLocation = location;

			ApplicationContext.getInstance().setCurrentLatitude(currentLocation.getLatitude());
			ApplicationContext.getInstance().setCurrentLongitude(currentLocation.getLongitude());
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
		// Nothing to do
	}

	@Override
	public void onProviderEnabled(String provider)
	{
		// Nothing to do
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		// Nothing to do
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consume = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();

			consume = true;
		}
		else
		{
			consume = super.onKeyDown(keyCode, event);
		}

		return (consume);
	}

	/**
	 * Dispatches on the view id; only the test button is handled, and any other id is ignored.
	 */
	public void myClickHandler(View view)
	{
		switch(view.getId())
		{
			case R.id.ActTestApp_bTest:
				runTest();
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consume = false;

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				consume = true;
				break;

			default:
				consume = super.onOptionsItemSelected(item);
				break;
		}

		return (consume);
	}

	@Override
	protected Handler createHandler()
	{
		return new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				super.handleMessage(msg);

				// Results that arrive after finish() has been called are dropped rather than
				// written into views that are being torn down.
				if (!isFinishing())
				{
					switch (msg.what)
					{
						case SERVER_ONE:
							// arg1 is 1 only when the server check got HTTP 200; any other value,
							// including -1 after an exception, shows the error text in red.
							if (msg.arg1 == 1)
							{
								tServerOne.setText(res.getString(R.string.ActTestApp_txt_ok));
								tServerOne.setTextColor(Color.BLACK);
							}
							else
							{
								tServerOne.setText(res.getString(R.string.ActTestApp_txt_error));
								tServerOne.setTextColor(Color.RED);
							}
							break;

						case SERVER_TWO:
							if (msg.arg1 == 1)
							{
								tServerTwo.setText(res.getString(R.string.ActTestApp_txt_ok));
								tServerTwo.setTextColor(Color.BLACK);
							}
							else
							{
								tServerTwo.setText(res.getString(R.string.ActTestApp_txt_error));
								tServerTwo.setTextColor(Color.RED);
							}
							break;

						// Command error
						case 3:
							// For a command error, arg2 carries a code: 600 marks the connection
							// as blocked, and 230, the same value set as what on the version
							// command, leaves both version and blocking status unknown.
							L.d("ActTestApp", "Handler", "Default arg1: " + msg.arg1 + " arg2: " + msg.arg2);
							if (msg.arg2 == 600)
							{
								tParentalLock.setText(res.getString(R.string.ActTestApp_txt_connectionBlocked));
							}
							else if (msg.arg2 == 230)
							{
								tVersion.setText(res.getString(R.string.ActTestApp_txt_unknown));
								tParentalLock.setText(res.getString(R.string.ActTestApp_txt_unknown));
							}
							break;

						// App version check response
						case 230:
							// Handles the response to the command built in
							// executeCheckVersionUpToDate; only arg1 == 1 with an
							// RspCheckAppVersion object updates the screen, and other arg1 values
							// are ignored. Both branches report no blocks because a response did
							// arrive.
							L.d("ActTestApp", "Handler", "Getting app version response");
							switch (msg.arg1)
							{
								case 1:
									if (msg.obj instanceof RspCheckAppVersion)
									{
										if (((RspCheckAppVersion) msg.obj).isUpgradeAvailable())
										{
											tVersion.setText(res.getString(R.string.ActTestApp_txt_newVersion));
											tVersion.setTextColor(Color.RED);
											tParentalLock.setText(res.getString(R.string.ActTestApp_txt_noBlocks));
										}
										else
										{
											tVersion.setText(res.getString(R.string.ActTestApp_txt_versionUpToDate));
											tVersion.setTextColor(Color.BLACK);
											tParentalLock.setText(res.getString(R.string.ActTestApp_txt_noBlocks));
										}
									}	
									break;
							}
							break;
					}
				}
			}
		};
	}	

	private void initViews()
	{
		tLatitude = (TextView) findViewById(R.id.ActTestApp_txt_latitudeValue);
		tLongitude = (TextView) findViewById(R.id.ActTestApp_txt_longitudeValue);
		tAddress = (TextView) findViewById(R.id.ActTestApp_txt_addressValue);
		tConnection = (TextView) findViewById(R.id.ActTestApp_txt_internetValue);
		tConnectionType = (TextView) findViewById(R.id.ActTestApp_txt_connectionTypeValue);
		tConnectionName = (TextView) findViewById(R.id.ActTestApp_txt_connectionNameValue);
		tServerOne = (TextView) findViewById(R.id.ActTestApp_txt_serverOneValue);
		tServerTwo = (TextView) findViewById(R.id.ActTestApp_txt_serverTwoValue);
		tParentalLock = (TextView) findViewById(R.id.ActTestApp_txt_parentalValue);
		tVersion = (TextView) findViewById(R.id.ActTestApp_txt_versionValue);
		tProviders = (TextView) findViewById(R.id.ActTestApp_txt_providersValue);
	}

	private void resetValues()
	{
		// Text and colours are cleared so values from a previous run do not remain; tProviders is
		// not cleared here because setAvailableProviders always rewrites it.
		tLatitude.setText("");
		tLatitude.setText("");
		tLongitude.setText("");
		tAddress.setText("");
		tConnection.setText("");
		tConnectionType.setText("");
		tConnectionName.setText("");
		tServerOne.setText("");
		tServerTwo.setText("");
		tParentalLock.setText("");
		tVersion.setText("");

		tLatitude.setTextColor(Color.BLACK);
		tLatitude.setTextColor(Color.BLACK);
		tLongitude.setTextColor(Color.BLACK);
		tAddress.setTextColor(Color.BLACK);
		tConnection.setTextColor(Color.BLACK);
		tConnectionType.setTextColor(Color.BLACK);
		tConnectionName.setTextColor(Color.BLACK);
		tServerOne.setTextColor(Color.BLACK);
		tServerTwo.setTextColor(Color.BLACK);
		tParentalLock.setTextColor(Color.BLACK);
		tVersion.setTextColor(Color.BLACK);
	}

	private void runTest()
	{
		// Resetting the flags first keeps errors from an earlier run out of this run's summary.
		error = false;
		errorConnection = false;
		errorNoLocation = false;
		errorLocationProviders = false;

		resetValues();

		// ********* SET AVAILABLE PROVIDERS **********/
		setAvailableProviders();

		// ********* SET LOCATION IF AVAILABLE **********/
		setLocationAvailable();

		// The address lookup is asynchronous, so tAddress is usually filled in after the summary
		// dialog has appeared.
		setCurrentAddress();
		
		// ********* SET INTERNET AVAILABLE IF PRESENT **********/
		setConnectionAvailable();

		// ********* SET SERVER ONE ACCESSIBLE **********/
		isServerAccessable("http://www.google.com", SERVER_ONE);

		// ********* GET APP VERSION AVAILABLE **********/
		executeCheckVersionUpToDate();

		// Only location and connection problems count; the server and version results arrive later
		// and never set error.
		if (errorConnection || errorLocationProviders || errorNoLocation)
		{
			error = true;
		}

		// Shown immediately, before any background check has reported.
		showDiagnosticResults();
	}

	/**
	 * Resolves an address off the UI thread. execute must be given latitude then longitude, and
	 * onPostExecute writes the result on the UI thread.
	 */
	private class GetAddress extends AsyncTask<Double, Void, String>
	{
		@Override
		protected String doInBackground(Double... latlong)
		{
			String address = Utils.getAddressFromLatLong(ActTestApp.this, latlong[0], latlong[1]);
			
			return (address);
		}
   
		@Override
		protected void onPostExecute(String address)
		{
			tAddress.setText(address);
		}
   
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			
			L.d("ActSettings", "GetAdress", "Cancelled");
		}
	}
	
	private void setAvailableProviders()
	{
		String avProviders;

		// Depends on onResume having created mLocationListener; calling this earlier would
		// dereference null.
		providers = mLocationListener.getAvailableProviders();

		if (providers != null)
		{
			avProviders = null;

			// Joins the provider names with " / ", so ["gps", "network"] becomes "gps / network".
			for (String provider: providers)
			{
				L.d("ActTestApp", "runTest", "Available Provider " + provider);

				if (avProviders == null)
				{
					avProviders = provider;
				}
				else
				{
					avProviders += " / " + provider;
				}
			}

			tProviders.setText(avProviders);
			tProviders.setTextColor(Color.BLACK);

			// Only a list consisting of nothing but "passive" is an error: ["passive"] is shown in
			// red, while ["passive", "network"] passes. An empty list leaves avProviders null and
			// raises no error.
			if (providers.size() == 1 && providers.contains("passive"))
			{
				tProviders.setTextColor(Color.RED);

				errorLocationProviders = true;
			}
		}
		else
		{
			tProviders.setText(res.getString(R.string.ActTestApp_txt_noProviders));
			tProviders.setTextColor(Color.RED);

			errorLocationProviders = true;
		}
	}

	private void setLocationAvailable()
	{
		// Shows the coordinates stored in ApplicationContext, not currentLocation.
		tLatitude.setText("" + ApplicationContext.getInstance().getMyCurrentLatitude());
		tLongitude.setText("" + ApplicationContext.getInstance().getMyCurrentLongitude());

		// A value of 0, 0 is treated as no fix being available.
		if (ApplicationContext.getInstance().getMyCurrentLatitude() == 0 && ApplicationContext.getInstance().getCurrentLongitude() == 0)
		{
			errorNoLocation = true;
		}
	}

	private void setCurrentAddress()
	{
		new GetAddress().execute(ApplicationContext.getInstance().getMyCurrentLatitude(), ApplicationContext.getInstance().getMyCurrentLongitude());
	}
	
	private void setConnectionAvailable()
	{
		NetworkInfo netInfo;

		// Reachability and the active-network lookup below are checked separately, and either one
		// can set errorConnection.
		if (BaseUtils.isOnline(getApplication()))
		{
			tConnection.setText(res.getString(R.string.ActTestApp_txt_ok));
			tConnection.setTextColor(Color.BLACK);
		}
		else
		{
			tConnection.setText(res.getString(R.string.ActTestApp_txt_error));
			tConnection.setTextColor(Color.RED);

			errorConnection = true;
		}

		if ((netInfo = BaseUtils.getActiveNetwork(getApplication())) != null)
		{
			switch (netInfo.getType())
			{
				case ConnectivityManager.TYPE_MOBILE:
					// Only EDGE and UMTS get their own labels; every other mobile subtype is shown
					// as "2G". Network types other than mobile and Wi-Fi leave the type text empty
					// after the reset.
					switch (netInfo.getSubtype())
					{
						case TelephonyManager.NETWORK_TYPE_EDGE:
							tConnectionType.setText("EDGE");
							break;

						case TelephonyManager.NETWORK_TYPE_UMTS:
							tConnectionType.setText("3G");
							break;

						default:
							tConnectionType.setText("2G");
							break;
					}
					break;

				case ConnectivityManager.TYPE_WIFI:
					tConnectionType.setText("Wi-Fi");
					break;
			}

			tConnectionType.setTextColor(Color.BLACK);
			tConnectionName.setTextColor(Color.BLACK);
			// Shows the network's extra information as its name, whatever that holds for the
			// current network type.
			tConnectionName.setText(netInfo.getExtraInfo());
		}
		else
		{
			// Having no active network is a connection error even if the online check above
			// passed.
			tConnectionType.setText(res.getString(R.string.ActTestApp_txt_error));
			tConnectionType.setTextColor(Color.RED);
			tConnectionName.setText(res.getString(R.string.ActTestApp_txt_error));
			tConnectionName.setTextColor(Color.RED);

			errorConnection = true;
		}
	}	

	private void showDiagnosticResults()
	{
		StringBuilder message;
		
		final Dialog errorDialog = new Dialog(this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.dialog_two_button_help);

		message = new StringBuilder();
		
		// The location-provider error takes precedence over the no-location error, and the
		// connection error is appended after either one.
		if (error)
		{
			((TextView) errorDialog.findViewById(R.id.HelpDialog_txt_title)).setText(res.getString(R.string.ActTestApp_txt_errorTitle));

			if (errorLocationProviders )
			{
				message.append(res.getString(R.string.ActTestApp_txt_locationError));
			}
			else if (errorNoLocation)
			{
				message.append(res.getString(R.string.ActTestApp_txt_noLocationError));
			}
			
			if (errorConnection)
			{
				message.append(res.getString(R.string.ActTestApp_txt_connectionError));
			}
		}
		else
		{
			((TextView) errorDialog.findViewById(R.id.HelpDialog_txt_title)).setText(res.getString(R.string.ActTestApp_txt_noErrorTitle));
			message.append(res.getString(R.string.ActTestApp_txt_noErrors));
		}			

		((TextView) errorDialog.findViewById(R.id.HelpDialog_txt_message)).setText(message);

		((Button) errorDialog.findViewById(R.id.HelpDialog_btn_ok)).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				errorDialog.dismiss();
			}
		});

		((Button)errorDialog.findViewById(R.id.HelpDialog_btn_help)).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The help button opens an email report containing the current country id, then
				// closes the dialog.
				BaseUtils.sendEmail(ActTestApp.this, "Deals app Android report", "", "bugs@mail.example", res.getString(R.string.ask_for_help), ApplicationContext.getInstance().getCurrentCountryId());
				errorDialog.dismiss();
			}
		});

		// Not cancelable, so only the two buttons can close it.
		errorDialog.setCancelable(false);
		errorDialog.show();
	}

	/**
	 * Sends a GET on a new thread and reports arg1 = 1 only when the status is 200 and the content
	 * length equals size; a server that sends no length returns -1, which fails unless size is
	 * also -1. The result is sent with what = whatUrl.
	 */
	public void postData(final String urlAddress, final int whatUrl, final int size)
	{
		loadData = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Message msg;
				
				msg = Message.obtain();
				msg.what = whatUrl;

				try
				{
					URL url;
					HttpURLConnection conn;
					
					url = new URL(urlAddress);

					L.d("ActTestApp", "postData", "Before connecting");

					conn = (HttpURLConnection) url.openConnection();

					L.d("ActTestApp", "postData", "Conection opened");

					conn.setRequestMethod("GET");
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					conn.setAllowUserInteraction(true);
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					conn.setRequestProperty("Content-type", "image/jpg");

					conn.connect();

					if (conn.getResponseCode() == HTTP_STATUS_OK && size == conn.getContentLength())
					{
						msg.arg1 = 1;
						if (handler != null) handler.sendMessage(msg);
					}
					else
					{
						msg.arg1 = -1;
						if (handler != null) handler.sendMessage(msg);
					}

					conn.disconnect();
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
					
					msg.arg1 = -1;

					if (handler != null) handler.sendMessage(msg);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					
					msg.arg1 = -1;

					if (handler != null) handler.sendMessage(msg);
				}
			}
		});

		loadData.start();
	}

	/**
	 * Sends a GET on a new thread; status 200 gives arg1 = 1, and any other status or any
	 * exception gives -1. The client's connection manager is shut down in finally on both paths.
	 */
	public void isServerAccessable(final String url, final int whatServer)
	{
		loadData = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpClient client;
				HttpGet request;
				Message msg;

				client = new DefaultHttpClient();
				request = new HttpGet(url);

				msg = Message.obtain();
				msg.what = whatServer;

				try
				{
					HttpResponse response = client.execute(request);
					StatusLine statusLine = response.getStatusLine();

					if (statusLine.getStatusCode() == HTTP_STATUS_OK)
					{
						msg.arg1 = 1;
					}
					else
					{
						msg.arg1 = -1;
					}

					if (handler != null) handler.sendMessage(msg);
				}
				catch (Exception e)
				{
					msg.arg1 = -1;

					if (handler != null) handler.sendMessage(msg);

					e.printStackTrace();
				}
				finally
				{
					client.getConnectionManager().shutdown();
				}
			}
		});

		loadData.start();
	}

	private void executeCheckVersionUpToDate()
	{
		CmdCheckAppVersion cmd = new CmdCheckAppVersion(ApplicationContext.getInstance().getSessionID(), Settings.token, languageCode, ApplicationContext.getInstance().getCurrentCountryId());
		// This what value routes the command's response to the handler's 230 case.
		cmd.setWhat(230);

		executeCommandInThreadNoDialog(cmd);
	}
}
