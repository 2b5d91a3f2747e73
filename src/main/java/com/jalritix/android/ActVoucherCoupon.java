/*
 * Shows a coupon code as text, splitting a six-character code into two groups of three. The code
 * comes from the "Coupon_code" extra. If there is none, each onResume asks the server for one
 * through CmdUserOpenCode, sending the login cookie, position, country code and UUID from
 * ApplicationContext. The Sync menu item always asks for a fresh code. The request is tagged with
 * TAG so onDestroy can drop its listeners, and replies are ignored once the activity is finishing.
 */
package com.jalritix.android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.volley.NetworkImageView;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdUserOpenCode;
import com.jalritix.android.v3.responses.ResponseUserOpencode;
import com.jalritix.android.v3.responses.ResponseWrapper;

public class ActVoucherCoupon extends VCCommandActivity {

	private static final String TAG = "ActVoucherCoupon";
	
	// VIEWS
	private NetworkImageView iBarCode;
	private TextView tCode;
	
	/**
	 * Null means no code yet, and setNextCode then fetches one instead of showing text.
	 */
	private String code;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		readExtras(savedInstanceState);

		setContentView(R.layout.act_voucher_coupon);
		
		customizeActionBar(true, false, 0);

		initViews();
		
		super.applyStatusBarInsets();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so coming back to a screen with no code sends a new request each
		// time.
		setNextCode();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches listeners of requests tagged with TAG, so a late reply does not call into this
		// destroyed activity.
		App.getRequestQueue().cleanListeners(TAG);
		
		Alerts.clearAlerts(this);
		BaseUtils.unbindReferences(this, R.id.ActVoucherCoupon_root);
		System.gc();
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);

		outState.putString("Code", code);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate and before onResume. The value saved under "Code" replaces what
		// readExtras read, and setNextCode then shows it.
		code = savedInstanceState.getString("Code");
	}

	private void initViews(){

		iBarCode = findViewById(R.id.ActVoucherCoupon_img_barcode);
		tCode = findViewById(R.id.ActVoucherCoupon_txt_code);
	}

	/**
	 * Read activity extras
	 */
	private void readExtras(Bundle savedInstanceState){

		if(savedInstanceState != null){
			code = savedInstanceState.getString("Coupon_code");
		}else{
			// Retrieves parameters from Intent
			L.d("ActVoucher", "OnCreate", "We get the params");
			Bundle bundle = getIntent().getExtras();

			// On first creation the intent is expected to carry extras; a null bundle would throw
			// here.
			code = bundle.getString("Coupon_code");
		}
	}

	private void setNextCode()
	{
		if(code != null)
		{
			tCode.setText(addSpaceInTheMiddle(code));
			// The barcode image is hidden whenever a code is shown as text, and this class never
			// loads an image into it.
			iBarCode.setVisibility(View.GONE);
		}else{
			executeGenerateCode();
		}
	}

	private String addSpaceInTheMiddle(String code)
	{
		// For example, "123456" becomes "123 456". Null or any other length is returned unchanged.
		if (code != null && code.length() == 6)
		{
			String a = code.substring(0, 3);
			String b = code.substring(3, 6);
	
			code = a + " " + b;
		}
		return code;
	}


	/*
	 * APP MENU
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_voucher_coupon, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuSync:
				// Requests a new code even when one is already on screen.
				executeGenerateCode();
				return true;
				
			case R.id.menuReport:
				BaseUtils.sendEmail(
						this,
						"jalritix Android report",
						"",
						getResources().getString(R.string.bugs_email),
						getString(R.string.ActVoucher_menu_report),
						Settings.country_id);
				return true;

			default:
				break;
		}

		// Reached only when the first switch fell to its default branch, so home and any remaining
		// items are handled here.
		switch(item.getItemId()){

			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
			super.onConfigurationChanged(newConfig);
	}
	
	private void executeGenerateCode() {
		
		// message is read by showProgressDialog, so it must be set before the dialog is shown.
		message = getResources().getString(R.string.ActVoucherCoupon_dlg_gettingCodes);
		showProgressDialog();

		CmdUserOpenCode cmd = new CmdUserOpenCode(
				Settings.server_type,
				Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(),
				ApplicationContext.getInstance().getCurrentCountryCode(),
				ApplicationContext.getInstance().getUUID());

		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseUserOpencode>>() {

			@Override
			public void onResponse(ResponseWrapper<ResponseUserOpencode> response) {
				// A reply can arrive after the user has left. Skipping it while finishing avoids
				// touching a dialog and views that are going away.
				if(!ActVoucherCoupon.this.isFinishing())
				{
					dismissProgressDialog();

					// The new code is shown through setNextCode; if the server returns no code,
					// no further request is made here.
					code = response.getResponse().code;
					
					if(code != null)
						setNextCode();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(!ActVoucherCoupon.this.isFinishing())
				{
					dismissProgressDialog();
					
					// The label names the endpoint so the error can be reported against it. The
					// null and 0 arguments are passed as they stand.
					ErrorHandler.analyzeError(
							mAnalyticsHelper,
							ActVoucherCoupon.this,
							error,
							"GET - /user/opencode/{CountryCode}",
							null,
							null,
							0);
					
					Alerts.displayError(ActVoucherCoupon.this,
							R.string.ActSingleOffer_toast_generalError);
				}
			}
		});
		// The tag ties this request to cleanListeners(TAG) in onDestroy.
		cmd.setTag(TAG);
		cmd.execute();
	}
}
