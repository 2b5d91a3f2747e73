/*
 * Lets the user pick how many units of an offer to buy, keeps a running total as the quantity
 * changes, and starts a checkout activity for that amount. When checkout returns successfully, it
 * sends a verify-purchase command on a background thread with the transaction ID. The reply comes
 * back to the handler, which opens either the receipt screen or the payment error screen. The
 * intent extras read in getExtras, the quantity fixed when Buy is pressed, and the transactionId
 * from the checkout result are shared fields that feed the invoice, the command and the next
 * screens.
 */
package com.jalritix.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.model.ZooZInvoice;

import java.text.NumberFormat;

/**
 * Activity showing the deal summary, where the quantity is chosen and the
 * deal is purchased.
 */
public class ActDealSummary extends VCCommandActivity implements View.OnClickListener {

	/**
	 * Read from the "OfferID" extra, default 0, and reused for the click log, the invoice item,
	 * the verify command and both follow-up screens.
	 */
	private int offerId;

	private String title;

	private String tradingName;

	/**
	 * Not used for display here; it is only forwarded to the receipt and error screens, as is
	 * endTime.
	 */
	private long offerStartDate;

	private long endTime;

	private int branchId;

	private int venueId;

	private int offerType;

	private String url;

	private String picUrl;

	/**
	 * Set only by detailsValidPayPal when Buy is pressed, not while typing, so the checkout
	 * amount, invoice, command and next screens all see the value that passed validation.
	 */
	private int quantity;

	/** Maximum quantity allowed. */
	private static final String MAX_BUY = "99";

	/** Minimum quantity allowed. */
	private static final String MIN_BUY = "1";

	/** Unit cost. */
	private double unitCost = 0;

	/**
	 * Turned into currencyFormatter in init and also forwarded unchanged to the next screens.
	 */
	private String currency;

	private int channelId;

	private Button bBuy;

	private EditText eQuantity;

	private TextView tTotalPrice;

	private TextView tUnitCost;

	private TextView tOfferTitle;

	/**
	 * Built in init from currency; the total-price updates and the checkout currency code all go
	 * through it.
	 */
	private NumberFormat currencyFormatter;

	/**
	 * Transaction ID of the ZooZ payment, used to verify the purchase
	 */
	private String transactionId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customizeActionBar(false, true, true, R.string.ActDealSummary_txt_dealSummary);
		setContentView(R.layout.act_deal_summary);
		// Extras are read before init, because init builds the formatter from currency and shows
		// unitCost and title.
		getExtras();
		initViews();
		// Listeners attach to the views found by initViews, so that call must come first.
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
		BaseUtils.unbindReferences(this, R.id.ActDealSummary_root);
		System.gc();
	}

	/**
	 * Initialize the views
	 */
	public void initViews() {
		bBuy = (Button) findViewById(R.id.ActDealSummary_btn_buy);
		eQuantity = (EditText) findViewById(R.id.ActDealSummary_edit_quantity);
		tTotalPrice = (TextView) findViewById(R.id.ActDealSummary_txt_price);
		tUnitCost = (TextView) findViewById(R.id.ActDealSummary_txt_cost);
		tOfferTitle = (TextView) findViewById(R.id.ActDealSummary_txt_offerTitle);
	}

	/**
	 * Initialize the event listeners
	 */
	public void initListeners() {
		bBuy.setOnClickListener(this);
		eQuantity.setOnFocusChangeListener(focusListener);
		eQuantity.addTextChangedListener(textWatcher);
	}

	/**
	 * Retrieve applicaiton data passed from previous activity
	 */
	private void getExtras() {
		if (getIntent() != null) {
			offerId = getIntent().getIntExtra("OfferID", 0);
			// A missing "Price" extra leaves unitCost at 0, so every displayed total and the
			// checkout amount become zero.
			unitCost = getIntent().getDoubleExtra("Price", 0);
			title = getIntent().getStringExtra("Title");
			tradingName = getIntent().getStringExtra("TradingName");
			url = getIntent().getStringExtra("Url");
			picUrl = getIntent().getStringExtra("PicUrl");
			endTime = getIntent().getLongExtra("EndTime", 0);
			branchId = getIntent().getIntExtra("BranchId", 0);
			offerStartDate = getIntent().getLongExtra("OfferStartDate", 0);
			// The default is the field's current value, which is 0 on a new instance because int
			// fields start at 0; the same holds for offerType and channelId.
			venueId = getIntent().getIntExtra("VenueId", venueId);
			offerType = getIntent().getIntExtra("OfferType", offerType);
			channelId = getIntent().getIntExtra("ChannelId", channelId);
			currency = getIntent().getStringExtra("Currency");
		}
	}

	/**
	 * Corrects the quantity when the field loses focus
	 */
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Corrections happen only when the field loses focus, not when it gains it.
			if (!hasFocus) {
				final EditText eQuant = (EditText) v;
				final String quan = eQuant.getText().toString();
				// An empty field or one whose number is zero, such as "0" or "00", is reset to "1"
				// and the total to one unit's price.
				if (quan.length() == 0 || Integer.valueOf(quan) == 0) {
					eQuant.setText("1");
					tTotalPrice.setText(BaseUtils.getFormattedPriceNoZeros(currencyFormatter.format(1 * unitCost)));
				}
				// A value with a leading zero, such as "05", is shortened to its number without
				// the leading zero, "5", and the total becomes 5 * unitCost.
				if (quan.length() > 1 && quan.substring(0, 1).equals("0") && !quan.substring(1, 2).equals("0")) {
					eQuant.setText(String.valueOf(Integer.valueOf(quan)));
					tTotalPrice.setText(BaseUtils.getFormattedPriceNoZeros(currencyFormatter.format(Integer.valueOf(quan)
							* unitCost)));
				}
			}
		}
	};

	/**
	 * To verify the quantity is not more than 99.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		// Clamps typed input to the allowed range and refreshes the total. For example, "150"
		// gives count 150, the field is set to "99" and the total to 99 * unitCost. That setText
		// runs this method again with "99", which passes through without change.
		public void afterTextChanged(Editable s) {
			final String newValue = s.toString();
			try {
				int count = 0;
				count = Math.round(Math.abs(Integer.valueOf(newValue)));
				if (count > 99) {
					eQuantity.setText(MAX_BUY);
					count = 99;
				}
				// A value of zero is raised to MIN_BUY, but only when something was typed; an
				// empty field is handled by the exception branch.
				if (count == 0 && newValue.length() > 0) {
					eQuantity.setText(MIN_BUY);
					count = 1;
				}
				// With unitCost 2.5 and count 4 the formatter receives 10.0 before trailing zeros
				// are stripped.
				tTotalPrice.setText(BaseUtils.getFormattedPriceNoZeros(currencyFormatter.format(count * unitCost)));
			} catch (final NumberFormatException nfe) {
				// An empty field shows a zero total and is left empty so the user can keep typing;
				// any other text that is not a number is replaced with "1".
				if (s.toString().length() == 0) {
					tTotalPrice.setText(BaseUtils.getFormattedPriceNoZeros(currencyFormatter.format(0)));
				} else {
					eQuantity.setText(MIN_BUY);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	};

	/**
	 * Used to populate screen from the last activity.
	 */
	public void init() {
		final Typeface fText = Typefaces.get(getApplicationContext(), "rock_b.ttf");
		bBuy.setTypeface(fText);
		// The formatter's currency is used again later to get the ISO code sent to checkout.
		currencyFormatter = BaseUtils.getNumberFormat(currency);
		tUnitCost.setText(BaseUtils.getFormattedPriceNoZeros(currencyFormatter.format(unitCost)));
		// The total starts at the price of a single unit.
		tTotalPrice.setText(BaseUtils.getFormattedPriceNoZeros(currencyFormatter.format(unitCost)));
		tOfferTitle.setText(title);
		// Keeps the soft keyboard hidden when the screen opens, so the quantity field is not
		// edited right away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Add offer click
		ClicksManager.getInstance().addClick(
				new Click(ClicksManager.OFFER, ClicksManager.DEALSUMMARY, offerId, 0, Settings.category,
						Settings.channel, Settings.radius, Settings.city_id, 0,
						ApplicationContext.getInstance().getCurrentLatitude(), ApplicationContext.getInstance()
								.getCurrentLongitude()));
	}

	/**
	 * Initialize ZooZ activity to receive payment
	 */
	private void initPaymentZooz() {
		final Intent intent = new Intent(ActDealSummary.this, CheckoutActivity.class);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_APP_KEY", "YOUR_ZOOZ_APP_KEY");
		// The charged amount is quantity times unit price, for example 3 * 4.5 = 13.5; quantity
		// was set by the validation that runs just before this in onClick.
		intent.putExtra("com.elnerio.android.lib.ZOOZ_AMOUNT", quantity * unitCost);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_CURRENCY_CODE", currencyFormatter.getCurrency().getCurrencyCode());
		intent.putExtra("com.elnerio.android.lib.ZOOZ_IS_SANDBOX", false);
		// Set user email, this will prefill user details in the payment form and login form.
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_EMAIL", Settings.user_email);
		// Set user first name, this will prefill user details in the payment form.
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_FIRST_NAME", Settings.user_name);
		// Set user last name, this will prefill user details in the payment form.
		intent.putExtra("com.elnerio.android.lib.ZOOZ_USER_LAST_NAME", Settings.user_lastName);
		// Create an invoice for display on check out activity.
		final ZooZInvoice invoice = new ZooZInvoice();
		// The offer ID is sent as a string item ID, with the trading name as the item description.
		invoice.addItem(title, quantity, unitCost, offerId + "", tradingName);
		intent.putExtra("com.elnerio.android.lib.ZOOZ_INVOICE", invoice);

		// Request code 510 is the case that onActivityResult handles for the checkout result.
		startActivityForResult(intent, 510);
	}

	/**
	 * To validate the quantity.
	 * 
	 * @return true if the quantity is valid
	 */
	public boolean detailsValidPayPal() {
		// Parses the field into quantity as a side effect; text that is not a number counts as 0.
		// Any value below 1 puts an error message on the field and returns false.
		boolean error = false;

		try {
			quantity = Integer.valueOf(eQuantity.getText().toString());
		} catch (final NumberFormatException nfe) {
			quantity = 0;
		}
		if (quantity < 1) {
			error = true;
			eQuantity.setError(getString(R.string.ActDealSummary_dlg_invalidQuantity));
		}

		if (!error) {
			return true;
		} else
			return false;
	}

	/**
	 * Perform the VerifyPurchaseAndGetOffer command
	 * 
	 * @param reference
	 *            payment transaction ID
	 */
	private void executeVerifyPurchaseAndGetOffer(String reference) {
		// Sets the inherited message field before the command is queued.
		message = getString(R.string.ActDealSummary_dlg_buyingDeal);
		final CmdVerifyPurchaseAndGetOffer cmd = new CmdVerifyPurchaseAndGetOffer(ApplicationContext.getInstance()
				.getSessionID(), Settings.token, offerId, Settings.pass, Settings.facebook_token, reference, quantity,
				branchId, languageCode, ApplicationContext.getInstance().getCurrentCountryId());
		// Tags the command so its reply reaches case 340 in the handler.
		cmd.setWhat(340);
		// Runs off the UI thread; the outcome arrives later as a Message in createHandler's
		// handler.
		executeCommandInThread(cmd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ActDealSummary_btn_buy:
			// Validation must come first so quantity holds the parsed value before the payment
			// intent reads it.
			if (detailsValidPayPal())
				initPaymentZooz();
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// app logo in the Action Bar
		case android.R.id.home:
			// The action bar home item closes this screen instead of navigating elsewhere.
			finish();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;

		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// ZooZ checkout result
		case 510:
			// If no result data comes back, nothing happens, even when the result code is OK.
			if (data != null) {
				final double errorCode = data.getDoubleExtra("com.tactus.android.lib.ZOOZ_ERROR_CODE", 0);
				final String errorMessage = data.getStringExtra("com.tactus.android.lib.ZOOZ_ERROR_MSG");
				L.d("ActDealSummary", "Payment with Zooz", "ErrorCode: " + errorCode + " ErrorMessage: " + errorMessage);

				switch (resultCode) {
				case RESULT_OK:
					if (data != null) {
						// Kept in a field so case 530 and the payment error screen can reuse it
						// later.
						transactionId = data.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_ID");
						final String transactionDisplayId = data
								.getStringExtra("com.elnerio.android.lib.ZOOZ_TRANSACTION_DISPLAY_ID");
						final String sourceType = data.getStringExtra("com.elnerio.android.lib.ZOOZ_FUND_SOURCE_TYPE");
						final String lastDigits = data.getStringExtra("com.elnerio.android.lib.ZOOZ_LAST_FOUR_DIGITS");
						final String paymentStatus = data.getStringExtra("com.elnerio.android.lib.ZOOZ_PAYMENT_STATUS");
						L.d("ActDealSummary", "Payment with Zooz", "TransactionID: " + transactionId + " DisplayID: "
								+ transactionDisplayId);
						L.d("ActDealSummary", "Payment with Zooz", "SourceType: " + sourceType + " LastDigits: "
								+ lastDigits + " PaymentStatus: " + paymentStatus);
						// Verification is requested only on RESULT_OK; a cancelled checkout leaves
						// the screen as it was.
						executeVerifyPurchaseAndGetOffer(transactionId);
					}

					break;
				case RESULT_CANCELED:

					break;
				}
			}
			break;

		case 530:
			// Runs verification again with the transactionId saved from the last successful
			// checkout.
			executeVerifyPurchaseAndGetOffer(transactionId);
			break;

		default:
			break;
		}
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				L.d("ActDealSummary", "handler", "MSG what: " + msg.what + " ARG1: " + msg.arg1 + " ARG2: " + msg.arg2);
				// Messages that arrive while the activity is finishing are only logged.
				if (!isFinishing()) {
					// The progress dialog is dismissed for every message, before the message is
					// dispatched.
					dismissProgressDialog();
					switch (msg.what) {
					// If noSlowConnection
					case 3:
						// For arg1 -2 the toast text depends on whether the device is online. Both
						// paths then open the error screen with retry allowed.
						if (msg.arg1 == -2) {
							if (!BaseUtils.isOnline(getApplicationContext())) {
								Utils.showToast(ActDealSummary.this, getResources().getString(
										R.string.Filler_message_no_network));
							} else {
								Utils.showToast(ActDealSummary.this, getResources().getString(
										R.string.ActSingleOffer_txt_noSlowConnection));
							}
							openPaymentError(R.string.ActSingleOffer_txt_noSlowConnection, true);
						}
						break;

					case 340:
						switch (msg.arg1) {
						case 1:

							// arg1 1 means the purchase was verified, so the receipt screen
							// replaces this one.
							openDealRecipt();
							break;
						case -1:
							final com.android.core.items.Error error = (com.android.core.items.Error) msg.obj;
							// A reply with no Error object only dismisses the dialog and leaves
							// the user on this screen.
							if (error != null) {
								L.d("ActDealSummary", "Handler", "ERROR CODE: " + error.getErrorCode() + " Message: "
										+ error.getErrorMessage());
								// Every listed code opens the error screen with retry off; any
								// other code allows retry. All of them use the same general error
								// message.
								switch (error.getErrorCode()) {
								case 108:
								case 140:
									openPaymentError(R.string.ActMain_toast_generalError, false);
									break;
								case 111:
								case 143:
									openPaymentError(R.string.ActMain_toast_generalError, false);
									break;
								case 113:
								case 115:
								case 116:
								case 166:
								case 167:
									openPaymentError(R.string.ActMain_toast_generalError, false);
									break;
								default:
									openPaymentError(R.string.ActMain_toast_generalError, true);
									break;
								}
							}
							break;
						}
						break;

					}
				} else {
					L.d("ActDealSummary", "Handler", "APP IS CLOSING");
				}
			}
		};
	}

	/**
	 * Open Deal Recipt Activity
	 */
	private void openDealRecipt() {
		// Forwards the offer data plus the purchased quantity and unit cost, then finishes so Back
		// does not return to the purchase screen.
		final Intent intent = new Intent(this, ActDealReceipt.class);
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
		finish();
	}

	/**
	 * Sends the same data as the receipt plus the transaction reference, message resource ID and
	 * retry flag. It finishes this activity right after starting the error screen.
	 */
	private void openPaymentError(final int msgID, boolean retry) {
		final Intent intent = new Intent(this, ActDealPaymentError.class);
		intent.putExtra("Reference", transactionId);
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
		intent.putExtra("MessageId", msgID);
		intent.putExtra("Retry", retry);
		startActivityForResult(intent, 330);
		finish();
	}
}
