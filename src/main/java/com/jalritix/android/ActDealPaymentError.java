/*
 * Shows a failed deal payment and lets the user finish, email support with the payment reference,
 * or retry verification. getExtras copies the error message resource, the retry flag and the whole
 * offer description from the intent. init then shows the message and hides the retry button when
 * Retry=false was passed. Retry runs CmdVerifyPurchaseAndGetOffer on a worker thread tagged 340,
 * and the handler from createHandler receives its result. Success opens ActDealReceipt with the
 * same offer extras and closes this screen, while a reported error or a dropped connection
 * rewrites the message and toggles retry.
 */
package com.jalritix.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import android.view.MenuItem;
import com.android.core.commands.CmdVerifyPurchaseAndGetOffer;
import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.Typefaces;

public class ActDealPaymentError extends VCCommandActivity implements View.OnClickListener {

	/**
	 * Offer fields copied from the launching intent and forwarded unchanged to ActDealReceipt
	 * after a successful retry; the ids fall back to 0 when their extras are missing.
	 */
	private int offerId, branchId, quantity, channelId;
	private double unitCost = 0;
	private String paymentReference, title, tradingName, url, picUrl, currency;
	private long offerStartDate, endTime;

	private Button bFinish;
	private Button bEmail;
	private Button bRetry;
	private TextView tMessage;
	private int messageId, venueId, offerType;
	/**
	 * Sets the starting visibility of bRetry; it is true when the Retry extra is absent.
	 */
	private boolean retry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		customizeActionBar(false, true, true, R.string.ActDealSummary_txt_dealSummary);

		setContentView(R.layout.act_deal_payment_error);

		// getExtras must run before init, which reads messageId and retry, and initViews must run
		// before initListeners and init, which use the buttons and the message view.
		getExtras();
		initViews();
		initListeners();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseUtils.unbindReferences(this, R.id.ActDealPaymentError_root);
		System.gc();
	}

	public void initViews() {
		bFinish = (Button) findViewById(R.id.ActDealPayment_btn_finish);
		bEmail = (Button) findViewById(R.id.ActDealPayment_btn_help);
		bRetry = (Button) findViewById(R.id.ActDealPayment_btn_retry);

		tMessage = (TextView) findViewById(R.id.ActDealPaymentError_txt_secondMessage);
	}

	public void initListeners() {
		bFinish.setOnClickListener(this);
		bEmail.setOnClickListener(this);
		bRetry.setOnClickListener(this);
	}

	private void getExtras() {
		if (getIntent() != null) {
			paymentReference = getIntent().getStringExtra("Reference");
			offerId = getIntent().getIntExtra("OfferId", 0);
			branchId = getIntent().getIntExtra("BranchId", 0);
			quantity = getIntent().getIntExtra("Quantity", 0);
			// messageId holds a string resource id, so a missing extra falls back to the general
			// error text.
			messageId = getIntent().getIntExtra("MessageId", R.string.ActMain_toast_generalError);
			unitCost = getIntent().getDoubleExtra("Price", 0);
			title = getIntent().getStringExtra("Title");
			tradingName = getIntent().getStringExtra("TradingName");
			url = getIntent().getStringExtra("Url");
			picUrl = getIntent().getStringExtra("PicUrl");
			endTime = getIntent().getLongExtra("EndTime", 0);
			offerStartDate = getIntent().getLongExtra("OfferStartDate", 0);
			// The fallback is the field's own current value, which is still 0 at this point
			// because nothing has assigned it yet.
			venueId = getIntent().getIntExtra("VenueId", venueId);
			offerType = getIntent().getIntExtra("OfferType", offerType);
			channelId = getIntent().getIntExtra("ChannelId", channelId);
			currency = getIntent().getStringExtra("Currency");
			retry = getIntent().getBooleanExtra("Retry", true);
		}
	}

	public void init() {
		Typeface font = Typefaces.get(getApplicationContext(), "rock_b.ttf");
		bFinish.setTypeface(font);
		bEmail.setTypeface(font);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setErrorMessage(getString(messageId), retry);

		// Records a click for this offer with the global Settings filters and the current latitude
		// and longitude.
		ClicksManager.getInstance().addClick(new Click(ClicksManager.OFFER, ClicksManager.DEALSUMMARY, offerId, 0, Settings.category, Settings.channel, Settings.radius, Settings.city_id, 0, ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude()));
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden retry button takes no space in the layout.
	 */
	private void setErrorMessage(String message, boolean retry) {
		tMessage.setText(message);
		if (retry) {
			bRetry.setVisibility(View.VISIBLE);
		} else {
			bRetry.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ActDealPayment_btn_finish:
				finish();
				break;
			case R.id.ActDealPayment_btn_help:
				// The email body carries the payment reference, and the current country id from
				// ApplicationContext is passed along as well.
				BaseUtils.sendEmail(this, "Dealbox Android Deal Purchase", "Reference ID: " + paymentReference, "feedback@dealbox.example", "", ApplicationContext.getInstance().getCurrentCountryId());
				break;
			case R.id.ActDealPayment_btn_retry:
				executeVerifyPurchaseAndGetOffer(paymentReference);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Re-verifies the purchase with the stored reference, the session, Settings credentials, the
	 * offer, quantity and branch; what=340 tags the reply so the handler can route it.
	 */
	private void executeVerifyPurchaseAndGetOffer(String reference) {
		message = getString(R.string.ActDealSummary_dlg_buyingDeal);
		CmdVerifyPurchaseAndGetOffer cmd = new CmdVerifyPurchaseAndGetOffer(ApplicationContext.getInstance().getSessionID(), Settings.token, offerId, Settings.pass, Settings.facebook_token, reference, quantity, branchId, languageCode,
				ApplicationContext.getInstance().getCurrentCountryId());
		cmd.setWhat(340);
		executeCommandInThread(cmd);
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				L.d("ActDealSummary", "handler", "MSG what: " + msg.what + " ARG1: " + msg.arg1 + " ARG2: " + msg.arg2);
				// Results that arrive while the activity is finishing are only logged, so no views
				// change and no activity starts during teardown; otherwise every message dismisses
				// the progress dialog.
				if (!isFinishing()) {
					dismissProgressDialog();
					switch (msg.what) {
						case 340:
							// result of the verify purchase command
							if (msg.arg1 == 1) {
								// On success the receipt is started before finish(), so it takes
								// the place of this screen on the back stack.
								openDealRecipt();
								finish();
							} else if (msg.arg1 == -1) {
								// With arg1 == -1, msg.obj carries the Error; a null object leaves
								// the screen unchanged.
								com.android.core.items.Error error = (com.android.core.items.Error) msg.obj;
								if (error != null) {
									L.d("ActDealSummary", "Handler", "ERROR CODE: " + error.getErrorCode() + " Message: " + error.getErrorMessage());
									// Every branch shows the general error text, but the listed
									// codes hide retry while any other code keeps it, e.g. code
									// 140 hides the button and code 200 shows it.
									switch (error.getErrorCode()) {
										case 108:
										case 140:
											setErrorMessage(getString(R.string.ActMain_toast_generalError), false);
											break;
										case 111:
										case 143:
											setErrorMessage(getString(R.string.ActMain_toast_generalError), false);
											break;
										case 113:
										case 115:
										case 116:
										case 166:
										case 167:
											setErrorMessage(getString(R.string.ActMain_toast_generalError), false);
											break;
										default:
											setErrorMessage(getString(R.string.ActMain_toast_generalError), true);
											break;
									}
								}
							}
							break;
						case 3:
							// task cancelled because of missing or slow connection
							if (msg.arg1 == -2) {
								// Only arg1 == -2 is handled. The toast tells no network apart
								// from a slow one, but the on-screen text always becomes the
								// slow-connection message with retry shown.
								if (!BaseUtils.isOnline(getApplicationContext())) {
									Utils.showToast(ActDealPaymentError.this, getResources().getString(R.string.Filler_message_no_network));
								} else {
									Utils.showToast(ActDealPaymentError.this, getResources().getString(R.string.ActSingleOffer_txt_noSlowConnection));
								}
								setErrorMessage(getString(R.string.ActSingleOffer_txt_noSlowConnection), true);
							}
					}
				} else {
					L.d("ActDealPaymentError", "Handler", "APP IS CLOSING");
				}
			}
		};
	}

	/**
	 * Passes the offer fields under the keys ActDealReceipt reads; the price received here as
	 * Price is sent as UnitCost.
	 */
	private void openDealRecipt() {
		Intent intent = new Intent(this, ActDealReceipt.class);
		intent.putExtra("Title", title);
		intent.putExtra("TradingName", tradingName);
		intent.putExtra("EndTime", endTime);
		intent.putExtra("Url", url);
		intent.putExtra("PicUrl", picUrl);
		intent.putExtra("OfferStartDate", offerStartDate);
		intent.putExtra("Quantity", quantity);
		intent.putExtra("UnitCost", unitCost);
		intent.putExtra("OfferId", offerId);
		intent.putExtra("BranchId", branchId);
		intent.putExtra("VenueId", venueId);
		intent.putExtra("OfferType", offerType);
		intent.putExtra("ChannelId", channelId);
		intent.putExtra("Currency", currency);
		startActivity(intent);
	}

}
