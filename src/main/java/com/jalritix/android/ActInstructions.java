package com.jalritix.android;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import android.view.MenuItem;
import com.android.core.items.OfferInfo;
import com.base.android.library.utils.BaseUtils;
import com.bugsense.trace.BugSenseHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;

import java.io.IOException;

/**
 * Instructions how to redeem the deal.
 */
public class ActInstructions extends VCCommandActivity {

	private String companyName;

	private String imagePath;
	/**
	 * The {@link OfferInfo} object passed with the intent
	 */
	private OfferInfo offerInfo;

	private WebView webView;

	private TextView tTime;

	private TextView tCompany;

	private TextView tOffer;

	private ImageView venueIV;

	/**
	 * Channel ID passed with the intent
	 */
	private int channelID;

	/**
	 * HANDLER Image received
	 */
	public static final int HANDLER_IMAGE = 1;

	/**
	 * On create, sets up the action bar and populates the page.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customizeActionBar(false, true, true, R.string.ActSingleOffer_checkDealInstructions);
		setContentView(R.layout.act_instructions);
		initViews();
		// The views are looked up before the extras are read, and init() needs both.
		getExtras();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseUtils.unbindReferences(this, R.id.ActSingleOffer_layout_root);
		System.gc();
	}

	/**
	 * Use intent extentions to get the objects passed to this activity.
	 */
	private void getExtras() {
		// When the intent has no extras, offerInfo stays null, and initInfo leaves out the parts
		// that need it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			companyName = bundle.getString("tradingName");
			imagePath = bundle.getString("imagePath");
			offerInfo = bundle.getParcelable("offerInfo");
			channelID = getIntent().getIntExtra("ChannelID", 0);
		}
	}

	/**
	 * Init and Views
	 */
	private void initViews() {
		venueIV = (ImageView) findViewById(R.id.ActSingleOffer_img_logo);
		tOffer = (TextView) findViewById(R.id.ActTerms_offer);
		tCompany = (TextView) findViewById(R.id.ActTerms_company);
		tTime = (TextView) findViewById(R.id.ActTerms_tTime);
		webView = (WebView) findViewById(R.id.ActTerms_webview);
	}

	/**
	 * Populates the page with the data received with the intent
	 */
	private void init() {
		// Get logo image
		initLogo();
		initInfo();
	}

	/**
	 * 
	 * To retrieve the venue image
	 */
	private void initLogo() {
		try {
			Drawable img = null;
			// Get picture from the cache or in background from URL if not found
			try {
				// Once the Out of memory catch runs, img stays null and the image is downloaded
				// again.
				img = ApplicationContext.getInstance().getImgCache(getApplicationContext()).getImg(imagePath);
			}
			// Out of memory: the image stays null and is downloaded again
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (img == null) {
				// createHandler is called here only if no handler has been set up yet, so the
				// download has a target for its HANDLER_IMAGE message.
				if (handler == null)
					handler = createHandler();
				Utils.downloadImage(null, imagePath, null, null, handler, HANDLER_IMAGE, this, 0, 43);
			} else {
				venueIV.setBackgroundColor(Color.WHITE);
				venueIV.setImageDrawable(img);
			}

		} catch (IOException e) {
			e.printStackTrace();
			BugSenseHandler.sendExceptionMessage("TERMS_INIT", null, e);
		}

	}

	/**
	 * Populate the page data
	 */
	private void initInfo() {
		if (offerInfo != null)
			tOffer.setText(offerInfo.getTitle());
		tCompany.setText(companyName);
		// Without offerInfo the time line is hidden and the instruction list stays empty.
		if (offerInfo != null && offerInfo.isTimeSensitive()) {
			String time = BaseUtils.returnValidHours(offerInfo.getOfferTimesBitValue());
			tTime.setText(time);
		} else
			tTime.setVisibility(View.GONE);
		StringBuilder terms = new StringBuilder();
		// Html start
		terms.append("<html><body bgcolor='#e0e0e0'><ol>");
		if (offerInfo != null && offerInfo.getInstructions() != null)
			for (int j = 0; j < offerInfo.getInstructions().length; j++) {
				// Instructions with empty descriptions are skipped, so the numbered HTML list has
				// no blank entries.
				if (!offerInfo.getInstructions()[j].getDescription().equals(""))
					terms.append("<li>" + offerInfo.getInstructions()[j].getDescription() + "\n\n</li>");
			}
		// Html end
		terms.append("</ol></body></html>");

		// The text is loaded with a null base URL as UTF-8 HTML, after BaseUtils.fixLinks has
		// rewritten the links.
		webView.loadDataWithBaseURL(null, BaseUtils.fixLinks(terms.toString()), "text/html", "utf-8", null);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// app logo in the Action Bar
		case android.R.id.home:
			finish();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;

		}
		return handled;
	}

	/**
	 * Handler receiving the downloaded logo image
	 */
	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				L.d("ActDescription", "Handler", "New message: WHAT " + msg.what + " ARG1: " + msg.arg1 + " ARG2: "
						+ msg.arg2);
				if (!isFinishing()) {
					dismissProgressDialog();
					switch (msg.what) {
					case HANDLER_IMAGE:
						// A null image, such as from a failed download, leaves the logo unchanged.
						if (msg.obj != null) {
							venueIV.setBackgroundColor(Color.WHITE);
							venueIV.setImageDrawable((Drawable) msg.obj);
						}
						break;
					}
				} else {
					L.d("ActTerms", "Handler", "APP IS CLOSING");
				}
			}
		};
	}

}
