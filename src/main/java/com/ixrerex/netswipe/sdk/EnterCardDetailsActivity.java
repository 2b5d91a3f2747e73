package com.ixrerex.netswipe.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.b;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen where card details are entered or confirmed after a scan, either prefilled from the scan
 * result or typed in by hand.
 */
public class EnterCardDetailsActivity extends a_2 implements
		com.ixrerex.netswipe.sdk.a.o {

	public static final String EXTRA_CARD_DETAILS_INPUT_ENABLED = "com.ixrerex.sdk.EXTRA_CARD_DETAILS_INPUT_ENABLED";

	public static final String EXTRA_CARD_PREVIEW_IMAGE_DATA = "com.ixrerex.sdk.EXTRA_CARD_PREVIEW_IMAGE_DATA";

	static String TAG = "EnterCardDetailsActivity";

	// pattern to validate the cvv text
	private Pattern cvvPattern = Pattern.compile("[0-9]{3,}");

	// pattern to validate the expiry
	private Pattern expiryDatePattern;

	// the card information
	NetswipeCardInformation cardInformation;

	// the scan step
	com.ixrerex.netswipe.sdk.enums.c scanStep;

	// the remote state
	b remoteState;

	// the scan status
	com.ixrerex.netswipe.sdk.enums.a_2 scanStatus;

	// Flag if the card details (expiry date and cvv) can be entered
	private boolean cardDetailsInputEnabled;

	// Flag that allows users to enter card details manually after a failed scan
	private boolean keyInEnabled;

	// default text color, used to change the text color
	private ColorStateList defaultTextColors;

	private LinearLayout contentLayout = null;

	// the text view holding the error (message), print in red if an error
	// occurs
	private TextView errorView = null;

	private ImageView cardIconView = null;

	// the image view which shows the card preview (as image)
	private ImageView previewImageView = null;

	// the text view which contains the card number
	com.ixrerex.netswipe.sdk.a.g cardNumberField = null;

	// the expiry date field
	com.ixrerex.netswipe.sdk.a.i expiryField = null;

	// the cvv field
	com.ixrerex.netswipe.sdk.a.g cvvField = null;

	// the progress pie button
	com.ixrerex.netswipe.sdk.a.v progressPie = null;

	// the button which submits the entered credit card details
	Button submitButton = null;

	// the button which changes the layout to the manual entry
	private Button retryButton = null;

	// the button which lets the user rescan his credit card
	private Button rescanButton = null;

	// the button to go back to the main view
	private Button backButton = null;

	// A preview of the scanned images - shown as thumbnail on the
	// EnterCardDetailsActivity
	private Bitmap previewBitmap = null;

	// receives the back office update broadcasts
	private BroadcastReceiver backofficeReceiver = new c(
			this);

	private View.OnClickListener rescanListener = new d(this);

	private View.OnClickListener manualEntryListener = new e(
			this);

	private View.OnClickListener submitListener = new f(this);

	private View.OnClickListener pieListener = new g(this);

	// the text watcher which listens for card number input changes
	private TextWatcher cardNumberWatcher = new h(this);

	private TextWatcher expiryWatcher = new i(this);

	private TextWatcher cvvWatcher = new j(this);

	/**
	 * Returns null for a null type. Any type not listed falls back to a generic logo.
	 */
	private Drawable getCardLogo(CreditCardType type) {
		if (null == type) {
			return null;
		}
		Drawable logo = null;
		switch (type) {
		case VISA:
			logo = com.ixrerex.netswipe.sdk.a.s.a(getResources(),
					com.ixrerex.netswipe.sdk.a.s.w);
			break;
		case MASTER_CARD:
			logo = com.ixrerex.netswipe.sdk.a.s.a(getResources(),
					com.ixrerex.netswipe.sdk.a.s.y);
			break;
		case AMERICAN_EXPRESS:
			logo = com.ixrerex.netswipe.sdk.a.s.a(getResources(),
					com.ixrerex.netswipe.sdk.a.s.A);
			break;
		case DINERS_CLUB:
			logo = com.ixrerex.netswipe.sdk.a.s.a(getResources(),
					com.ixrerex.netswipe.sdk.a.s.C);
			break;
		case DISCOVER:
			logo = com.ixrerex.netswipe.sdk.a.s.a(getResources(),
					com.ixrerex.netswipe.sdk.a.s.E);
			break;
		default:
			logo = com.ixrerex.netswipe.sdk.a.s.a(getResources(),
					com.ixrerex.netswipe.sdk.a.s.u);
			break;
		}
		return logo;
	}

	/**
	 * This method is called if the card details weren't scanned successfully
	 * 
	 * @param message
	 *            the error message
	 */
	private void showError(String message) {
		// show rescan button and set the text in the error view if available
		rescanButton.setVisibility(View.VISIBLE);

		// show the manual entry (retry) button only if key-in is enabled
		if (keyInEnabled) {
			retryButton.setVisibility(View.VISIBLE);
		}

		submitButton.setVisibility(View.GONE);
		progressPie.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		// A null or empty message falls back to the generic scanning error text.
		if (null == message || message.equals("")) {
			errorView.setText(com.ixrerex.netswipe.sdk.a.af.a(
					this, "scanning_error"));
		} else {
			errorView.setText(message);
		}
		errorView.setVisibility(View.VISIBLE);
		errorView.setTextColor(Color.RED);
	}

	/**
	 * Colours each field to show whether it is valid and copies valid values into cardInformation.
	 * Invalid values are not written, so earlier ones stay.
	 */
	final boolean validateInput() {
		boolean valid = true;

		// The input is only valid if expiryDate && cvvCode are valid (when
		// the input is enabled) and the card number is valid (when it is
		// entered manually)
		if (cardDetailsInputEnabled) {
			String expiryDate = expiryField.getmTextField().getText()
					.toString();

			Matcher expiryMatcher = expiryDatePattern.matcher(expiryDate);

			String cvvCode = cvvField.getmTextField().getText().toString();

			Matcher cvvMatcher = cvvPattern.matcher(cvvCode);

			if (expiryMatcher.matches()) {
				expiryField.setValid(true);
				cardInformation.setExpiryDate(expiryDate);
			} else {
				expiryField.setValid(false);
				valid = false;
			}

			if (cvvMatcher.matches()) {
				cvvField.getmTextField().setTextColor(defaultTextColors);
				cardInformation.setCvvCode(cvvCode);
			} else {
				cvvField.getmTextField().setTextColor(Color.RED);
				valid = false;
			}
		}

		// the card number is only checked when it is entered manually
		if (scanStep == com.ixrerex.netswipe.sdk.enums.c.ENTER_CARD_DETAILS_MANUALLY) {
			String cardNumber = cardNumberField.getmTextField().getText()
					.toString();
			// The card number must be longer than 10 characters and also pass the check in h.c.
			if (cardNumber.length() > 10
					&& com.ixrerex.netswipe.sdk.b.h
							.c(cardNumber)) {
				cardNumberField.getmTextField().setTextColor(defaultTextColors);
				cardInformation.setCardNumber(cardNumber);
			} else {
				cardNumberField.getmTextField().setTextColor(Color.RED);
				valid = false;
			}
		}

		// enable/disable button
		submitButton.setEnabled(valid);

		// The pie is usable only once the remote OCR call has finished, even when the input is
		// valid.
		progressPie
				.setEnabled(valid
						&& remoteState == b.INITIATE_OCR_SCAN_CALL_FINISHED);

		return valid;
	}

	/**
	 * Resets the screen to an empty manual form and forces the soft keyboard open on the card
	 * number field.
	 */
	final void showManualEntry() {
		// make logo invisible
		cardIconView.setVisibility(View.GONE);

		// reveal layout
		contentLayout.setVisibility(View.VISIBLE);

		// hide the rescan button to keep the layout clean
		rescanButton.setVisibility(View.GONE);

		// hide the retry button
		retryButton.setVisibility(View.GONE);

		// same for the back button
		backButton.setVisibility(View.GONE);

		// show the submit button
		submitButton.setVisibility(View.VISIBLE);

		// make the error view invisible
		errorView.setVisibility(View.GONE);

		// we don't have any data to display so we enable and clear both
		// fields
		expiryField.setEnabled(true);
		// Clears the expiry field so no earlier value stays.
		expiryField.b();
		cvvField.getmTextField().setEnabled(true);
		cvvField.getmTextField().setText("");

		com.ixrerex.netswipe.sdk.b.d.a(true);

		// show and clear <code>cardNumberField</code> and request focus
		cardNumberField.setVisibility(View.VISIBLE);
		cardNumberField.getmTextField().setEnabled(true);
		cardNumberField.getmTextField().setText("");
		cardNumberField.getmTextField().requestFocus();

		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
		manager.toggleSoftInputFromWindow(
				cardNumberField.getApplicationWindowToken(),
				InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * This replaces the empty model created in onCreate with the scanned one from the intent. A
	 * missing extra makes the next line throw.
	 */
	private void prefillFromScan() {
		// enter the data which was got by the card scan
		cardInformation = (NetswipeCardInformation) getIntent()
				.getParcelableExtra(
						"com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION");

		cardNumberField.getmTextField().setText(
				cardInformation.getCardNumberGrouped());

		expiryField.a();
		cardNumberField.a(getCardLogo(cardInformation.getCardType()));

		// make the card icon invisible
		cardIconView.setVisibility(View.GONE);

		com.ixrerex.netswipe.sdk.b.d.a(false);
	}

	/**
	 * Shows the icon and message but hides the card number while the remote scan is still polling.
	 */
	final void showPendingState() {
		// show the main layout, the icon and the message while waiting
		contentLayout.setVisibility(View.VISIBLE);
		cardIconView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.VISIBLE);
		cardNumberField.setVisibility(View.GONE);

		com.ixrerex.netswipe.sdk.b.d.a(false);
	}

	/**
	 * Shows the retry and back buttons and an error text if the card is not
	 * supported
	 */
	final void showUnsupportedCard() {
		// show only the text, the retry and the back button
		rescanButton.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);
		progressPie.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);

		cardNumberField.setVisibility(View.GONE);

		// the card is not supported, so show an error message
		errorView.setText(com.ixrerex.netswipe.sdk.a.af.a(
				this, "error_message_card_unsupported"));
		errorView.setVisibility(View.VISIBLE);
		errorView.setTextColor(Color.RED);
	}

	/**
	 * Enables and makes visible the progressPie button
	 */
	private void showPieProgress() {
		// hide the input fields and the submit button
		expiryField.setVisibility(View.GONE);
		cvvField.setVisibility(View.GONE);
		submitButton.setVisibility(View.GONE);

		// show the card preview
		previewImageView.setVisibility(View.VISIBLE);

		// hide the back button
		backButton.setVisibility(View.GONE);

		// show pie
		progressPie.setVisibility(View.VISIBLE);
		progressPie.setShowPie(true);
	}

	/**
	 * If the pie is not showing, the error is stored in pendingErrorText for later instead of
	 * being shown now. Once shown, it is cleared to an empty string.
	 */
	@Override
	protected void handleError(final String pendingErrorText) {
		// Check for pending error-handling while scanning the card
		if (progressPie.getVisibility() == View.VISIBLE) {
			showError(pendingErrorText);
			this.pendingErrorText = "";
		} else {
			this.pendingErrorText = pendingErrorText;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// This must match the sizing in onCreate: a square of side W, or 4:3 taller in portrait.
		// For example, W = 300 gives 300 x 400.
		if (com.ixrerex.netswipe.sdk.b.r.b(this)) {
			int w = com.ixrerex.netswipe.sdk.a.t.W;
			int h = com.ixrerex.netswipe.sdk.a.t.W;

			// Portrait mode
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				h = com.ixrerex.netswipe.sdk.a.t.W * 4 / 3;
			}

			// Layout reference
			RelativeLayout layout = (RelativeLayout) findViewById(com.ixrerex.netswipe.sdk.a.t.a);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout
					.getLayoutParams();
			layoutParams.height = h;
			layoutParams.width = w;
			layout.setLayoutParams(layoutParams);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// RegEx for the expiry format, NN/NN
		String currentMonth = new SimpleDateFormat("MM").format(new Date());
		String currentYear = new SimpleDateFormat("yy").format(new Date());
		String lastYear = String
				.valueOf(Integer.valueOf(currentYear).intValue() + 10);
		String nextYear = String
				.valueOf(Integer.valueOf(currentYear).intValue() + 1);

		String prefixYear = "(((";
		// For months 10 to 12, only 1x months from the current one onward are valid. For example,
		// in November this is 1[1-2].
		if (Integer.valueOf(currentMonth).intValue() > 9) {
			prefixYear += "1[" + currentMonth.charAt(1) + "-2])";
		} else {
			prefixYear += "0[" + currentMonth.charAt(1) + "-9]|1[0-2])";
		}

		String expMonth = "(0[1-9]|1[0-2])";
		String expYear = "(" + nextYear.charAt(0) + "["
				+ nextYear.charAt(1) + "-9]|[" + lastYear.charAt(0) + "-9][0-9])";

		// The regex depends on the date when the activity is created, so it is not rebuilt if the
		// month changes while the screen is open.
		String expRegex = prefixYear + "\\s/\\s" + "(" + currentYear + ")"
				+ ")|(" + expMonth + "\\s/\\s" + expYear + "))";

		// compile the expiry pattern
		expiryDatePattern = Pattern.compile(expRegex);

		// Init card data model
		cardInformation = new NetswipeCardInformation();

		// the scan step (ENTER_CARD_DETAILS_MANUALLY or
		// ENTER_CARD_DETAILS_AUTOCOMPLETE)
		scanStep = (com.ixrerex.netswipe.sdk.enums.c) getIntent()
				.getSerializableExtra("com.ixrerex.sdk.DATA_SCAN_STEP");

		// Current remote state (if the remote scan process is finished)
		remoteState = (b) getIntent()
				.getSerializableExtra("com.ixrerex.sdk.DATA_REMOTE_STATE");

		// Flag if the card details (expiry date and cvv) can be entered
		cardDetailsInputEnabled = getIntent().getBooleanExtra(
				EXTRA_CARD_DETAILS_INPUT_ENABLED, false);

		// receive the key in enabled parameter
		keyInEnabled = getIntent().getBooleanExtra(
				"com.ixrerex.sdk.EXTRA_KEY_IN_ENABLED", false);

		// Local reference for RelativeLayout
		RelativeLayout netswipeMainLayout = com.ixrerex.netswipe.sdk.a.t.a(this,
				cardDetailsInputEnabled);

		// This must stay in step with onConfigurationChanged so rotation keeps the same size.
		if (com.ixrerex.netswipe.sdk.b.r.b(this)) {

			int w = com.ixrerex.netswipe.sdk.a.t.W;
			int h = com.ixrerex.netswipe.sdk.a.t.W;

			// Portrait mode
			if (mRotationManager.f()) {
				h = com.ixrerex.netswipe.sdk.a.t.W * 4 / 3;
			}

			netswipeMainLayout = com.ixrerex.netswipe.sdk.a.t.a(
					netswipeMainLayout, w, h);
		}

		// Every findViewById below depends on this content view being set first.
		setContentView(netswipeMainLayout);

		com.ixrerex.netswipe.sdk.a.a_2 actionBarHelper = new com.ixrerex.netswipe.sdk.a.a_2(
				(RelativeLayout) findViewById(com.ixrerex.netswipe.sdk.a.t.a),
				com.ixrerex.netswipe.sdk.a.t.Y);

		actionBarHelper.a(customActionBarGradientColors,
				GradientDrawable.Orientation.TOP_BOTTOM);

		actionBarHelper.a(customActionBarBorderColor);

		actionBarHelper.b(customActionBarOverflowColor);

		actionBarHelper.a(customActionBarIcon);

		actionBarHelper.c(customActionBarTextColor);

		actionBarHelper.a(com.ixrerex.netswipe.sdk.a.af.a(
				this, "app_title"));

		// get the content layout
		contentLayout = (LinearLayout) findViewById(com.ixrerex.netswipe.sdk.a.t.s_2);
		errorView = (TextView) findViewById(com.ixrerex.netswipe.sdk.a.t.v);
		cardIconView = (ImageView) findViewById(com.ixrerex.netswipe.sdk.a.t.t);
		previewImageView = (ImageView) findViewById(com.ixrerex.netswipe.sdk.a.t.x);

		// add the text change listener to the cardNumberField
		cardNumberField = (com.ixrerex.netswipe.sdk.a.g) findViewById(com.ixrerex.netswipe.sdk.a.t.Q);
		cardNumberField.getmTextField()
				.addTextChangedListener(cardNumberWatcher);
		// Captured before any field is coloured red, so validateInput can restore the original
		// colours.
		defaultTextColors = cardNumberField.getmTextField().getTextColors();

		// add the text change listener to the expiryField
		expiryField = (com.ixrerex.netswipe.sdk.a.i) findViewById(com.ixrerex.netswipe.sdk.a.t.R);
		expiryField.getmTextField().addTextChangedListener(expiryWatcher);

		// add the text change listener to the cvvField
		cvvField = (com.ixrerex.netswipe.sdk.a.g) findViewById(com.ixrerex.netswipe.sdk.a.t.S);
		cvvField.getmTextField().addTextChangedListener(cvvWatcher);

		progressPie = (com.ixrerex.netswipe.sdk.a.v) findViewById(com.ixrerex.netswipe.sdk.a.t.D);
		progressPie.setOnClickListener(pieListener);

		submitButton = (Button) findViewById(com.ixrerex.netswipe.sdk.a.t.C);
		submitButton.setOnClickListener(submitListener);

		// set the rescan button
		rescanButton = (Button) findViewById(com.ixrerex.netswipe.sdk.a.t.F);
		rescanButton.setOnClickListener(rescanListener);

		backButton = (Button) findViewById(com.ixrerex.netswipe.sdk.a.t.G);
		// The back button reuses the rescan listener.
		backButton.setOnClickListener(rescanListener);

		// set the retry button
		retryButton = (Button) findViewById(com.ixrerex.netswipe.sdk.a.t.E);
		retryButton.setOnClickListener(manualEntryListener);

		// check if the manual entry or the autocomplete entry should be shown
		if (scanStep == com.ixrerex.netswipe.sdk.enums.c.ENTER_CARD_DETAILS_MANUALLY) {
			// card entered manually, so show the manual entry
			showManualEntry();
		} else if (remoteState == b.INITIATE_OCR_SCAN_CALL_FINISHED) {
			// we already received the information so prefill the data
			prefillFromScan();
		} else if (remoteState == b.INITIATE_OCR_SCAN_CALL_PENDING_AND_POLLING) {
			// the remote state is not finished, so we have to wait for it
			showPendingState();
		}

		final byte[] imageData = getIntent().getByteArrayExtra(
				EXTRA_CARD_PREVIEW_IMAGE_DATA);

		// Check for image data
		if (imageData != null) {

			// The crop is fixed at x 50, y 220, width 540, height 162. Bitmap.createBitmap throws
			// if the decoded image is smaller than 590 x 382. A null decode also fails here.
			final Bitmap fullsizeImage = BitmapFactory.decodeByteArray(
					imageData, 0, imageData.length);

			previewBitmap = Bitmap.createBitmap(fullsizeImage, 50, 220, 540,
					162);
			previewImageView.setImageBitmap(previewBitmap);

			// release fullSize Bitmap
			fullsizeImage.recycle();
		}

		// register the backoffice broadcast receiver
		IntentFilter filter = new IntentFilter();
		// Unregistered in onDestroy. Both calls must use the same receiver instance.
		filter.addAction("com.ixrerex.sdk.ACTION_BACKOFFICE_UPDATE");
		com.ixrerex.netswipe.sdk.b.n.a(this)
				.a(backofficeReceiver, filter);

		// The keyboard is shown whenever the user has something to type. Otherwise the pie flow
		// takes over.
		if (cardDetailsInputEnabled
				|| scanStep == com.ixrerex.netswipe.sdk.enums.c.ENTER_CARD_DETAILS_MANUALLY) {
			// set the input mode so the user may enter his data
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			if (!cardDetailsInputEnabled) {
				// hide the card details input
				expiryField.setVisibility(View.GONE);
				cvvField.setVisibility(View.GONE);
			}
		} else {
			// The card details should be scanned
			showPieProgress();
		}
	}

	@Override
	protected void onDestroy() {
		// Recycled before super.onDestroy, and the field is cleared so it cannot be recycled
		// twice.
		if (null != previewBitmap) {
			previewBitmap.recycle();
			previewBitmap = null;
		}

		super.onDestroy();

		// unregister the broadcastReceiver
		com.ixrerex.netswipe.sdk.b.n
				.a(this).a(
						backofficeReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// when the back button is pressed, send cancel-broadcast.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			com.ixrerex.netswipe.sdk.b.n
					.a(this)
					.a(
							new Intent(
									"com.ixrerex.sdk.ACTION_USER_CANCELED"));

			cleanImages = true;
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends the card information as a broadcast and finishes the activity
	 */
	@Override
	public void progressPieButtonFinished() {
		// The result leaves this screen only as a local broadcast carrying cardInformation, which
		// holds the values validateInput accepted.
		Intent intent = new Intent(
				"com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
		intent.putExtra(
				"com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION",
				cardInformation);

		com.ixrerex.netswipe.sdk.b.n
				.a(this)
				.a(intent);

		cleanImages = true;
		finish();
	}
}
