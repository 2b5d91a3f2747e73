/*
 * Shows one redeemed reward: it reads a RewardRedemption from the launching intent and fills the
 * merchant image, code, optional PIN, terms and a generated barcode. onCreate runs in a fixed
 * order: theme, extras, layout, view lookup, listeners, then display, because each step needs the
 * one before it. The barcode is drawn with ZXing, as a QR code or as CODE_128, by turning the
 * encoded BitMatrix into an ARGB bitmap. One click listener serves both buttons: copy passes the
 * code to ClipboardUtils, and confirm opens the merchant redirect URL in a Custom Tab.
 */
package com.jalritix.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.base.android.library.utils.App;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalritix.android.general.Utils;
import com.jalritix.android.utils.ClipboardUtils;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.BaseCommand;
import com.jalritix.android.v3.items.RewardRedemption;
import com.jalritix.android.views.NetworkImageViewFixedRatio;

import java.util.Hashtable;

public class ActRewardDetails extends VCCommandActivity {

	private static final String TAG = ActRewardDetails.class.getSimpleName();

	/**
	 * Opaque ARGB colours for set and unset barcode modules when a BitMatrix is turned into
	 * pixels.
	 */
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xFFFFFFFF;

	private String rewardToken;
	private RewardRedemption rewardRedemption;
	private Button bConfirm;
	private TextView tCode;
	private TextView tPin;
	private Button bCopy;
	private NetworkImageViewFixedRatio cardImage;
	private ImageView iBarCodeGenerated;
	private TextView tTermsConditionsText;
	private View tTermsConditionsContainer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the layout inflates with the rewards styling.
		setTheme(R.style.Theme_Styled_Rewards);
		// Extras must be read before init, because displayRewardDetails does nothing while
		// rewardRedemption is null.
		readExtras();
		setContentView(R.layout.act_reward_details);
		customizeActionBar(true, true, R.string.rewards_details);
		initViews();
		initListeners();
		init();
		super.applyStatusBarInsets();
	}

	private void readExtras() {
		final Intent intent = this.getIntent();
		if (null != intent) {
			rewardToken = intent.getStringExtra("rewardToken");
			rewardRedemption = intent.getParcelableExtra("rewardRedemption");
		}
	}

	private void initViews() {
		bConfirm = findViewById(R.id.reward_confirm);
		cardImage = findViewById(R.id.logo);
		tCode = findViewById(R.id.card_egift_code);
		tPin = findViewById(R.id.card_pin_code);
		bCopy = findViewById(R.id.reward_copy);
		tTermsConditionsText = findViewById(R.id.Offer_txt_description);
		tTermsConditionsContainer = findViewById(R.id.Offer_txt_container);
		iBarCodeGenerated = findViewById(R.id.reward_barcode);
	}

	private void initListeners() {
		bConfirm.setOnClickListener(onClickListener);
		bCopy.setOnClickListener(onClickListener);
	}

	private void init() {
		displayRewardDetails();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When rewardRedemption is null, every view keeps its layout defaults. Otherwise it loads the
	 * image, sets the code, then handles PIN, terms and barcode in turn.
	 */
	private void displayRewardDetails() {
		if (null != rewardRedemption) {
			cardImage.setDefaultImageResId(R.drawable.no_img_yet);
			cardImage.setImageUrl(Utils.getImagePath(null, rewardRedemption.imageUrl, null, this, 1),
					App.getImageLoader(), true);
			tCode.setText(rewardRedemption.code);
			// A PIN counts as absent when it is null or holds the literal text "null". The row is
			// then INVISIBLE, not GONE, so it still takes up its space.
			if (null == rewardRedemption.pin || rewardRedemption.pin.equals("null")) {
				findViewById(R.id.card_pin).setVisibility(View.INVISIBLE);
			} else {
				tPin.setText(rewardRedemption.pin);
			}

			setTermsAndConditions();

			try {
				// The barcode follows the same "null"-text rule. With no barcode the image is
				// removed from the layout, and if the PIN is also absent the whole PIN container
				// goes too.
				if (null == rewardRedemption.barcodeCode || rewardRedemption.barcodeCode.equals("null")) {

					iBarCodeGenerated.setVisibility(View.GONE);
					if (null == rewardRedemption.pin || null != rewardRedemption.pin && rewardRedemption.pin.equals("null")) {
						findViewById(R.id.reward_pin_container).setVisibility(View.GONE);
					}

				} else {
					// Only the exact type "QR_CODE" selects the square QR path. Every other type
					// is drawn as CODE_128.
					if ("QR_CODE".equals(rewardRedemption.barcodeType)) {
						iBarCodeGenerated.setImageDrawable(new BitmapDrawable(getResources(),
								getQRCodeImage(rewardRedemption.barcodeCode)));

					} else {
						iBarCodeGenerated.setImageDrawable(new BitmapDrawable(getResources(),
								encodeAsBitmap(rewardRedemption.barcodeCode)));
					}
				}
			} catch (WriterException e) {
				// Barcode could not be encoded; leave the image as it is
			}
		}
	}

	/**
	 * Null terms hide the container with GONE and clear the text. Any other value, even empty
	 * text, shows the container.
	 */
	private void setTermsAndConditions() {
		if (null != rewardRedemption.terms) {
			tTermsConditionsText.setText(rewardRedemption.terms);
			tTermsConditionsContainer.setVisibility(View.VISIBLE);
		} else {
			tTermsConditionsText.setText(null);
			tTermsConditionsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Encodes the value as CODE_128 with a UTF-8 hint. Width comes from reward_barcode_width and
	 * height from barcode_height. A WriterException propagates to displayRewardDetails, while an
	 * IllegalArgumentException from the writer yields null.
	 */
	private Bitmap encodeAsBitmap(String barCode) throws WriterException {
		final Hashtable<EncodeHintType, Object> hints;
		hints = new Hashtable<EncodeHintType, Object>(2);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		String format = BarcodeFormat.CODE_128.toString();
		if (null == format) {
			format = BarcodeFormat.CODE_128.toString();
		}

		final MultiFormatWriter writer = new MultiFormatWriter();

		try {
			final BitMatrix result = writer.encode(barCode, BarcodeFormat.valueOf(format),
					getResources().getInteger(R.integer.reward_barcode_width),
					getResources().getInteger(R.integer.barcode_height), hints);
			return getBarcodeBitmap(result);
		} catch (final IllegalArgumentException iae) {
			// Unsupported format
			iae.printStackTrace();
			return null;
		}
	}

	/**
	 * Fills a row-major pixel array where module (x, y) lands at index y*w + x. For example, with
	 * w = 300 the module (5, 2) goes to index 605. setPixels copies w by h pixels into the
	 * top-left of the new bitmap. If creating or filling the bitmap fails, the method returns
	 * null.
	 */
	private Bitmap getBarcodeBitmap(BitMatrix result) {
		final int w = result.getWidth();
		final int h = result.getHeight();
		final int[] pixels = new int[w * h];

		for (int y = 0; y < h; y++) {
			final int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		try {
			final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (IllegalArgumentException | OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Builds a square QR code whose side is the qr_code dimension truncated to int pixels. It is
	 * converted to pixels the same way as getBarcodeBitmap, and it returns null if bitmap creation
	 * fails.
	 */
	private Bitmap getQRCodeImage(String barCode) throws WriterException {
		final Hashtable<EncodeHintType, Object> hints;
		hints = new Hashtable<EncodeHintType, Object>(2);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		final MultiFormatWriter writer = new MultiFormatWriter();
		final BitMatrix result = writer.encode(barCode, BarcodeFormat.QR_CODE,
				(int) getResources().getDimension(R.dimen.qr_code), (int) getResources().getDimension(R.dimen.qr_code),
				hints);

		final int width = result.getWidth();
		final int height = result.getHeight();
		final int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			final int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? 0xff000000 : 0xFFFFFFFF;
			}
		}
		try {
			final Bitmap bitmap = Bitmap.createBitmap((int) getResources().getDimension(R.dimen.qr_code),
					(int) getResources().getDimension(R.dimen.qr_code), Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (IllegalArgumentException | OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Shared by the copy and confirm buttons and dispatched on the clicked view's id. Both
	 * branches read rewardRedemption.merchant.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.reward_copy:
					ClipboardUtils.openNotification(ActRewardDetails.this, rewardRedemption.merchant.merchantName,
							rewardRedemption.code);
					break;
				case R.id.reward_confirm:
					// The empty-string concatenation turns merchantId into the String that
					// openUrlRedemption expects.
					openUrlRedemption("" + rewardRedemption.merchant.merchantId);
					break;
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home arrow closes this screen. Other items go to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void openUrlRedemption(String merchantId) {
		// For example, merchantId "42" gives the base API URL for the current Settings.server_type
		// followed by "/merchants/42/redirect".
		String url = BaseCommand.getBaseApiUrl(Settings.server_type) + "/merchants/" + merchantId + "/redirect";
		final Uri uri = Uri.parse(url);
		CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
		intentBuilder.setShowTitle(true);
		final CustomTabsIntent customTabsIntent = intentBuilder.build();
		customTabsIntent.intent.setData(uri);
		try {
			// Starts with request code 630. If no activity can handle the intent, the exception is
			// caught and the tap does nothing.
			startActivityForResult(customTabsIntent.intent, 630);
		} catch (ActivityNotFoundException e) {
			// No activity can open the redirect; ignore
		}
	}
}
