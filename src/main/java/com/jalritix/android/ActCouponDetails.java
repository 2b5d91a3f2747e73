package com.jalritix.android;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.jalritix.android.volley.NetworkImageView;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.base.android.library.utils.BaseUtils;
import com.base.android.library.views.AutoResizeTextView;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.items.OfferInfo;
import com.jalritix.android.v3.items.OfferMedia;
import com.jalritix.android.viewcontrollers.CtrlGallery;
import com.jalritix.android.viewcontrollers.CtrlOfferInfo;
import com.jalritix.android.viewcontrollers.CtrlVenueInfo;
import com.jalritix.android.views.ParallaxScrollViewWithHeader;

import java.text.NumberFormat;

/**
 * Activity that displays the details for an specific offer.
 */
public class ActCouponDetails extends VCCommandActivity {

	// - Private members -

	/**
	 * The offer.
	 */
	private OfferInfo offerSelected;

    /**
     * Optional. It is read from the "Merchant" extra and may be null.
     */
    private Merchant merchant;

	/**
	 * The parallax scroll view.
	 */
	private ParallaxScrollViewWithHeader mScrollView;

	/**
	 * The current screen's action bar background.
	 */
	private Drawable mActionBarBackgroundDrawable;

	/**
	 * The header gallery container.
	 */
	private View gallery;

	/**
	 * The header venue info container.
	 */
	private View venueInfo;

	/**
	 * The header terms&conditions container.
	 */
	private View rTermsConditions;

	/**
	 * The header background view used for offers with no image.
	 */
	private View mNoImageBackground;

	// Views.
	private NetworkImageView logo;
    private AutoResizeTextView tOffer;


	/**
	 * The venue info controller.
	 */
	private CtrlVenueInfo ctrlVenueInfo;

	/**
	 * The offer info controller.
	 */
	private CtrlOfferInfo ctrlOfferInfo;

	/**
	 * The gallery controller.
	 */
	private CtrlGallery ctrlGallery;

	/**
	 * The scroll view change listener.
	 */
	private ParallaxScrollViewWithHeader.OnScrollChangedListener mOnScrollChangedListener = new ParallaxScrollViewWithHeader.OnScrollChangedListener() {

		@Override
		public void onScrollChanged(ParallaxScrollViewWithHeader scrollView, int l, int t, int oldl, int oldt) {

			if (mActionBarBackgroundDrawable != null) {
				// The header scale value is mapped to 0–255 alpha. For example, 0.5 gives 127, a
				// half-opaque bar. The drawable is set again so the bar redraws.
				mActionBarBackgroundDrawable.setAlpha((int) (scrollView.getHeaderScaleValue() * 255));
				getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);
			}

		}
	};

	// - Activity life-cycle methods -

	/**
	 * Executes when the activity is started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Pass under.
		super.onCreate(savedInstanceState);

		// Get the parameters (intent).
		readExtras();

		// Set the screen contents.
		setContentView(R.layout.act_coupon_details);
		// Extras are read before the layout, because displayOffer (via init) needs offerSelected.
		// It must be non-null, since setLogo dereferences it first.
		customizeActionBar(true, true, R.string.ActCouponDetails_txt_offerDetails);

		// Initialize the views.
		initViews();

		// Initialize the controllers.
		initControllers();

		// Initialize the action bar.
		initActionBar();

		// Set the listeners.
		initListeners();

		// Initialize the controls.
		init();

		// The scroll listener is also set in initActionBar. Both set the same listener, so the
		// second call just replaces the first.
		super.applyStatusBarInsets();

	}

	/**
	 * Executes when the activity is resumed.
	 */
	@Override
	protected void onResume() {

		// Pass under.
		super.onResume();

		// Resume the controllers (resume logic).
		resumeControllers();

		// Scroll to the top.
		mScrollView.smoothScrollTo(0, 0);

	}

	/**
	 * Executes when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {

		// Pass under.
		super.onDestroy();

		// Destroy the controllers (destroy logic).
		destroyControllers();

		// Clear the alerts.
		Alerts.clearAlerts(this);

		// Clear the binded images.
		BaseUtils.unbindReferences(this, R.id.ActCouponDetails_layout_root);

		// Run GC.
		System.gc();

	}

	// - Activity private methods -

	/**
	 * Resumes the controllers.
	 */
	private void resumeControllers() {
		// Resume runs on every return to the screen. onResume then scrolls back to the top, which
		// resets any scroll the user left.
		ctrlOfferInfo.resume();
		ctrlVenueInfo.resume();
		ctrlGallery.resume();
	}

	/**
	 * Destroys the controllers.
	 */
	private void destroyControllers() {
		ctrlOfferInfo.destroy();
		ctrlVenueInfo.destroy();
		ctrlGallery.destroy();
	}

	/**
	 * Executes when the instance is saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Pass under.
		super.onSaveInstanceState(outState);

	}

	/**
	 * Recovers the instance state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Pass under.
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * Get the parameters received in the intent.
	 */
	private void readExtras() {

		// Merchant comes from the intent directly and Offer from the bundle. Both are read from
		// the same extras.
		Bundle extras = getIntent().getExtras();

		if(extras != null) {

			merchant = getIntent().getParcelableExtra("Merchant");
			offerSelected = extras.getParcelable("Offer");

		}

	}

	/**
	 * Initialize the views.
	 */
	private void initViews() {

		// Initialize the header views.
		gallery = findViewById(R.id.Gallery_header);
		venueInfo = findViewById(R.id.Venue_header);
		rTermsConditions = findViewById(R.id.Offer_header);

		mNoImageBackground = findViewById(R.id.White_background);

		// Obtain the scrollview.
		mScrollView = (ParallaxScrollViewWithHeader) findViewById(R.id.ScrollView);

		logo = (NetworkImageView) findViewById(R.id.Venue_img_logo);
		tOffer = (AutoResizeTextView) findViewById(R.id.Venue_txt_offerTitle);

		// A minimum size limits how far AutoResizeTextView shrinks long titles.
		tOffer.setMinTextSize(getResources().getDimension(R.dimen.offer_title_min));
		tOffer.setTypeface(null, Typeface.BOLD);

	}

	/**
	 * Initialize the controllers.
	 */
	private void initControllers() {

		// Venue controller.
		ctrlVenueInfo = new CtrlVenueInfo(this);
		// Each controller is bound to its header container. The views must already exist, so this
		// runs after initViews.
		ctrlVenueInfo.create(venueInfo);

		// Offer controller.
		ctrlOfferInfo = new CtrlOfferInfo(this);
		ctrlOfferInfo.create(rTermsConditions);

		// Gallery controller.
		ctrlGallery = new CtrlGallery(this);
		ctrlGallery.create(gallery);

	}

	/**
	 * Sets the listeners.
	 */
	private void initListeners() {
		mScrollView.setOnScrollChangedListener(mOnScrollChangedListener);
	}

	/**
	 * Initialize the controls.
	 */
	private void init() {

		// Set the offer fields.
		displayOffer();

	}

	/**
	 * Set the offer fields.
	 */
	private void displayOffer() {

		setLogo();

		// Set the offer text.
		setOfferText();

		// Set the T&Cs.
		setTermsAndConditions();

		// Set the related merchant data.
		if(merchant != null) {

			ctrlVenueInfo.setData(merchant);
			venueInfo.setVisibility(View.VISIBLE);

		}

		// Set the header gallery images.
		final int galleryCount = ctrlGallery.setData(new String[] { "GalleryImage" }, new OfferMedia[][] { offerSelected.getMedias() });

		// The auto-scroll is only set up when the gallery has at least one image.
		if (galleryCount > 0) {

			gallery.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					int galleryHeight = gallery.getHeight();
					int screenHeight = getResources().getDisplayMetrics().heightPixels;

					// Determine the footer's height.
					View footerContainer = findViewById(R.id.Footer_container);
					// A missing footer counts as height 0.
					int footerHeight = (footerContainer != null) ? footerContainer.getHeight() : 0;

					// Determine the density size.
					float density = getResources().getDisplayMetrics().density;

					// Check if the image is greater than 2/3 the screen's height.
					if (galleryHeight > (screenHeight - getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material) - (int) (density * 25) - footerHeight) * .66f) {

						final ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView);

						// Only scroll if the user hasn't moved yet. The second check after 500 ms
						// skips it if they scrolled in the meantime.
						if (scrollView != null && scrollView.getScrollY() == 0) {

							// Post an action.
							scrollView.postDelayed(new Runnable() {

								@Override
								public void run() {

									// If it's still in zero, scroll to 75% of the gallery's height.
									if (scrollView.getScrollY() == 0) {

										scrollView.smoothScrollTo(0, (int) (galleryHeight * .75f));

									}

								}

							}, 500); // After 500ms.

						}

						// The listener is removed only once the tall case is hit. Smaller
						// galleries keep re-checking on every layout pass.
						gallery.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					}

				}

			});

		}

		// Set the background visibility.
		if (galleryCount > 0) {

			L.d("ActSingleOffer", "setControllersData", "Showing gallery");

			gallery.setVisibility(View.VISIBLE);
			mNoImageBackground.setVisibility(View.GONE);

		} else {

			L.d("ActSingleOffer", "setControllersData", "Showing background");

			gallery.setVisibility(View.GONE);
			mNoImageBackground.setVisibility(View.VISIBLE);

		}

		// Save the offer view.
		if (offerSelected != null) {
			offerSelected.showInfo();
		}

	}

	private void setLogo() {
		String imagePath = Utils.getImagePath(null, offerSelected.getLogoPath(), null, this, Constants.LOGO);
		logo.setImageUrl(imagePath, App.getImageLoader());
	}

	private void setOfferText() {

		NumberFormat format =  BaseUtils.getNumberFormat(offerSelected.getCurrency());

		// Only "CashValue" and "Percentage" set the title. Any other type leaves the layout's text
		// as it is.
		switch(offerSelected.getDiscountType()) {
			case "CashValue":
				// The currency format comes from the offer's currency code, so the saving is shown
				// in the offer's own currency.
				tOffer.setText(offerSelected.getTitle() + " - " + offerSelected.getTotalSavingsCurrency(format));
				break;
			case "Percentage":
				tOffer.setText(offerSelected.getTitle() + " - " + offerSelected.getDiscountValue() + "%");
				break;
		}

	}

	/**
	 * Setup the Terms & Conditions.
	 */
	private void setTermsAndConditions() {

		// Set the values.
		if (offerSelected.getTerms() != null) {
			// merchant can be null here when the offer has terms, so no merchant name is passed
			// in that case.
			ctrlOfferInfo.setData(offerSelected, merchant != null ? merchant.merchantName : null);
		}

	}

	/**
	 * Initialize the action bar.
	 */
	private void initActionBar() {

		// Set the default color.
		mActionBarBackgroundDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.coupons_color));

		// Set the background.
		getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

		// Set the scroll change listener.
		mScrollView.setOnScrollChangedListener(mOnScrollChangedListener);

	}

	// - Activity event methods -

	/**
	 * Respond to action bar menu selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home: // Action bar back button.
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}

	}

}
