/*
 * Confirms a completed deal purchase by showing the offer title, quantity, unit and total price in
 * the offer's currency, plus a charge note that depends on whether the offer has started. Its
 * values come only from intent extras, such as those ActDealPaymentError sends; they are read
 * after the views are bound and before init formats them. init also sends an analytics event and a
 * receipt click. The share button logs another click and opens sharing, and both Done and the home
 * button return the offer id to the caller as result 1.
 */
package com.jalritix.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import android.view.MenuItem;
import com.android.core.items.Click;
import com.android.core.items.ClicksManager;
import com.base.android.library.utils.BaseUtils;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.Typefaces;

import java.text.NumberFormat;

public class ActDealReceipt extends VCCommandActivity implements View.OnClickListener {

	/**
	 * Offer fields used for the price lines, the share text and the click logs; those read in
	 * getExtras fall back to 0 when an extra is missing.
	 */
	private int offerId, branchId, quantity, venueId, offerType, channelId;
	private double unitCost;
	private String title, tradingName, url, picUrl, currency;
	private long offerStartDate, endPurchaseDate;

	private TextView tOfferTitle;

	private TextView tChargeInfo;
	private TextView tChargeInfo1;
	private TextView tTotalPrice;
	private TextView tUnitCost;
	private TextView tQuantity;
	/**
	 * Built in init from the currency code and used for both the unit and the total price.
	 */
	NumberFormat currencyFormatter;

	private Button bDone;
	private Button bShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		customizeActionBar(true, true, false, 0);

		setContentView(R.layout.act_deal_receipt);

		// getExtras must run before init, which formats the extras, and initViews must run before
		// initListeners binds the buttons.
		initViews();
		initListeners();
		getExtras();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseUtils.unbindReferences(this, R.id.ActDealReceipt_root);
		System.gc();
	}

	public void initViews() {
		tOfferTitle = (TextView) findViewById(R.id.ActDealReceipt_txt_offerTitle);

		tChargeInfo = (TextView) findViewById(R.id.ActDealReceipt_txt_charge);
		tChargeInfo1 = (TextView) findViewById(R.id.ActDealReceipt_txt_charge1);
		tTotalPrice = (TextView) findViewById(R.id.ActDealSummary_txt_price);
		tUnitCost = (TextView) findViewById(R.id.ActDealSummary_txt_cost);
		tQuantity = (TextView) findViewById(R.id.ActDealSummary_txt_quantity);

		bDone = (Button) findViewById(R.id.ActDealReceipt_btn_done);
		bShare = (Button) findViewById(R.id.ActDealReceipt_btn_shareOther);
	}

	public void initListeners() {
		bDone.setOnClickListener(this);
		bShare.setOnClickListener(this);
	}

	private void getExtras() {
		if (getIntent() != null) {
			title = getIntent().getStringExtra("Title");
			tradingName = getIntent().getStringExtra("TradingName");
			// The EndTime extra is stored as endPurchaseDate.
			endPurchaseDate = getIntent().getLongExtra("EndTime", 0);
			url = getIntent().getStringExtra("Url");
			picUrl = getIntent().getStringExtra("PicUrl");
			offerStartDate = getIntent().getLongExtra("OfferStartDate", 0);
			quantity = getIntent().getIntExtra("Quantity", 0);
			unitCost = getIntent().getDoubleExtra("UnitCost", 0);
			offerId = getIntent().getIntExtra("OfferId", 0);
			venueId = getIntent().getIntExtra("VenueId", venueId);
			offerType = getIntent().getIntExtra("OfferType", offerType);
			channelId = getIntent().getIntExtra("ChannelId", channelId);
			currency = getIntent().getStringExtra("Currency");
		}
	}

	public void init() {
		Typeface font = Typefaces.get(getApplicationContext(), "rock_b.ttf");
		((TextView) findViewById(R.id.ActDealReceipt_txt_title)).setTypeface(font);
		((TextView) findViewById(R.id.ActDealReceipt_txt_share)).setTypeface(font);
		bDone.setTypeface(font);

		currencyFormatter = BaseUtils.getNumberFormat(currency);
		tOfferTitle.setText(title + " @ " + tradingName);

		// A start time later than now selects message1, filled with that date as day, full month
		// name and year; a missing extra (0) or a past start gives the plain message.
		if (offerStartDate > System.currentTimeMillis())
			tChargeInfo.setText(String.format(getString(R.string.ActDealReceipt_txt_message1), (String) DateFormat.format("dd MMMM yyyy", offerStartDate)));
		else {
			tChargeInfo.setText(String.format(getString(R.string.ActDealReceipt_txt_message)));

		}
		tQuantity.setText(quantity + "");
		tUnitCost.setText(BaseUtils.getFormattedPriceNoZeros(currencyFormatter.format(unitCost)));
		// Total is unitCost times quantity, e.g. 12.5 x 2 = 25, formatted with the currency and
		// then passed through getFormattedPriceNoZeros.
		tTotalPrice.setText(BaseUtils.getFormattedPriceNoZeros(currencyFormatter.format(unitCost * quantity)));

		// The event value is cast to long, which truncates: 3 x 9.99 = 29.97 is sent as 29.
		GA.sendEvent(mTracker, "Deal Purchase", tradingName, title, (long) (quantity * unitCost));

		ClicksManager.getInstance().addClick(new Click(ClicksManager.OFFER, ClicksManager.DEALRECEIPT, offerId, 0, Settings.category, Settings.channel, Settings.radius, Settings.city_id, 0, ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude()));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ActDealReceipt_btn_shareOther:
				openShareOther();
				break;
			case R.id.ActDealReceipt_btn_done:
				backToList();
				break;
		}
	}

	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				L.d("ActDealReceipt", "handler", "WHAT " + msg.what + " ARG1: " + msg.arg1 + " ARG2: " + msg.arg2);
				// No message type is handled; any message that arrives while not finishing only
				// dismisses the progress dialog.
				if (!isFinishing()) {
					dismissProgressDialog();
					switch (msg.what) {
						default:
							break;
					}
				} else
					L.d("ActDealRecipt", "handler", "APP IS CLOSING");
			}
		};
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				backToList();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void openShareOther() {
		// The sharing click is logged before Utils.share receives the trading name, the title, the
		// built email text and the URL.
		ClicksManager.getInstance().addClick(new Click(ClicksManager.OFFER, ClicksManager.OTHERSHARINGDEALRECEIPT, offerId, 0, Settings.category, Settings.channel, Settings.radius, Settings.city_id, 0, ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude()));

		// The share URL is the URL_to_share template filled with offerId, venueId, channelId and
		// offerType in that order.
		Utils.share(this, mTracker, tradingName, title, Utils.getEmailStringWithURL(this, tradingName, title, offerId, branchId, venueId, channelId, offerType),
				String.format(getString(R.string.URL_to_share), offerId, venueId, channelId, offerType));

	}

	private void backToList() {
		// Result code 1 with the offerID extra tells the caller which offer was bought; both Done
		// and the home button end here.
		setResult(1, new Intent().putExtra("offerID", offerId));
		finish();
	}

}
