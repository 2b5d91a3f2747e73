package com.jalritix.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.core.commands.CmdGenerateOpenCode;
import com.android.core.commands.CmdOffersByBranchVenue;
import com.android.core.commands.CmdVenueBranchesWithLocation;
import com.android.core.items.Branch;
import com.android.core.items.Code;
import com.android.core.items.OfferInfo;
import com.android.core.items.Venue;
import com.android.core.responses.RspGenerateOpenCode;
import com.android.core.responses.RspOffersByBranchVenue;
import com.base.android.library.utils.BaseUtils;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.jalritix.android.cache.ListingOffersCache;
import com.jalritix.android.cache.ResponsesCache;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.items.CouponCategory;
import com.jalritix.android.list.ListAdapterOffers;
import com.jalritix.android.utils.Alerts;
import com.jalritix.android.utils.GA;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.utils.ToolTipsCoupons;
import com.jalritix.android.viewcontrollers.CtrlCouponBranchInfo;
import com.jalritix.android.views.Filler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the offers of one venue branch, one category at a time, with paged loading from
 * ListingOffersCache or the server. Responses arrive on the handler keyed by what: 50 for the
 * first page, 40 for later pages, 550 for an open code and 140 for a removed offer.
 */
public class ActOffers extends VCCommandActivity implements AdapterView.OnItemClickListener,
		CtrlCouponBranchInfo.OnBranchSelectedListener {

	private Button bRedeem;
	private ListView listView;
	private View listFooterView = null;

	private ToolTipRelativeLayout mToolTipRelativeLayoutScroll;

	private ArrayAdapter<String> adapter;

	private ListAdapterOffers offerAdapter;

	private CouponCategory[] categories;

	private EndlessScrollListener scrollListener;

	private OfferInfo mOffer;

	private int channelID;
	private int venueID;
	private int branchID;
	/**
	 * Default offer type, used when the starting Intent gives no "Offer_type".
	 */
	private int offerType = 390;
	private String imagePath;
	private String companyName;
	private String branchAddress;
	private Venue venue;
	private Branch branchSelected;

	private View branchInfo;
	private Filler filler;

	private CtrlCouponBranchInfo ctrlBranchInfo;

	/**
	 * Index of the page shown last. It is reset to 0 on every full reload and raised by the scroll
	 * listener and the footer.
	 */
	private int currentPage = 0;

	private int category_selected = 0;

	private int navigationPosition = 0;
	/**
	 * The footer click only loads a page while this is true. changeFooterAutomaticRefresh sets it
	 * to false.
	 */
	private boolean manualListing = false;
	/**
	 * Set in onDestroy so the handler ignores responses that arrive after the activity is gone.
	 */
	private boolean isDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The category and navigation position are restored before initCategories runs, so the
		// action bar selects the saved entry.
		if (savedInstanceState != null) {
			category_selected = savedInstanceState.getInt("category_selected",
					category_selected);
			navigationPosition = savedInstanceState.getInt("navigationPosition",
					navigationPosition);
		}

		setContentView(R.layout.act_offers);

		customizeActionBar(false, true, true, R.string.ActSingleOffer_chooseOffer);
		// Views must be found before the controllers and listeners use them. getExtras must run
		// before init, which passes branchSelected, imagePath and venueID to the branch header.
		initViews();
		initControllers(savedInstanceState);
		initListeners();
		getExtras();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Set before the list is cleared so that handler messages still queued are dropped.
		isDestroyed = true;

		if (listView != null) {
			listView.setOnScrollListener(null);
			listView = null;
		}

		if (listFooterView != null) {
			listFooterView.setOnClickListener(null);
			listFooterView = null;
		}

		// Remove displayed alerts
		Alerts.clearAlerts(this);

		// Destroy tooltips
		ToolTipsCoupons.getInstance().clean();
		ToolTipsCoupons.killInstance();

		// here we destroy layout root to reduce memory leaks
		BaseUtils.unbindReferences(this, R.id.ActOffers_layout_root);

		// The caches are only cleared when the activity is really closing. On a configuration
		// change the cached pages stay and the recreated activity reads them back.
		if (isFinishing()) {
			ListingOffersCache.getInstance().cleanCache();

			// we clean ambiguous response with location
			ResponsesCache.getInstance().removeAmbiguousVenueBranchesWithLocation();

			// Call the Garbage Collector
			System.gc();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt("category_selected", category_selected);
		savedInstanceState.putInt("navigationPosition", navigationPosition);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Retrieve the extras passed from the previous Activity
	 */
	private void getExtras() {
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			venue = getIntent().getParcelableExtra("Venue");

			// We store the different values
			companyName = extras.getString("Venue_name");
			imagePath = extras.getString("Image_url");
			// Missing ids default to 0.
			venueID = getIntent().getIntExtra("Venue_id", 0);
			channelID = getIntent().getIntExtra("Channel_id", 0);
			branchID = getIntent().getIntExtra("Branch_id", 0);
			branchAddress = getIntent().getStringExtra("Branch_address");
			offerType = getIntent().getIntExtra("Offer_type", offerType);
			branchSelected = getIntent().getParcelableExtra("Current_branch");
		}

		L.d("ActOffers", "getExtras", "CompanyName: " + companyName + " VenueID: "
				+ venueID + " BranchID: " + branchID + " BranchAddress: " + branchAddress);
	}

	/**
	 * Initialize all the views
	 */
	private void initViews() {
		branchInfo = findViewById(R.id.Coupon_header);

		listView = (ListView) findViewById(R.id.ActOffers_lView);

		bRedeem = (Button) findViewById(R.id.ActOffers_btn_useVoucher);

		filler = (Filler) findViewById(R.id.ActOffers_img_filler);

		mToolTipRelativeLayoutScroll = (ToolTipRelativeLayout) findViewById(R.id.activity_coupons_tooltipRelativeLayout);
	}

	/** Initialize all the controllers */
	private void initControllers(Bundle savedIntanceState) {
		ctrlBranchInfo = new CtrlCouponBranchInfo(this);
		ctrlBranchInfo.create(branchInfo);
	}

	/**
	 * Initialize the listeners for all views
	 */
	private void initListeners() {
		scrollListener = new EndlessScrollListener();

		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(this);

		bRedeem.setOnClickListener(onClickListener);

		ctrlBranchInfo.setListener(this);
	}

	private void init() {
		initCategories();

		ctrlBranchInfo.setData(branchSelected, imagePath, venueID, themeId);

		// The first page uses what 50 and shows the progress dialog.
		loadPage(0, 50, true);

		if (bRedeem != null) {
			ToolTipsCoupons.getInstance().initToolTip(mToolTipRelativeLayoutScroll,
					bRedeem, getResources());
			ToolTipsCoupons.getInstance().showNextTipAvailable();
		}
	}

	/**
	 * Initializes the categories components
	 */
	private void initCategories() {
		String[] items = getResources().getStringArray(
				R.array.short_coupon_categories);

		categories = new CouponCategory[items.length];

		String[] names = new String[items.length];

		for (int i = 0; i < items.length; i++) {
			try {
				// An entry that is not valid JSON leaves a null in both arrays. The spinner then
				// shows an empty row, and choosing it makes the navigation listener throw.
				categories[i] = new CouponCategory(new JSONObject(items[i]));
				names[i] = categories[i].getName();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, names);

		// The dropdown layout depends on the platform version.
		if (Build.VERSION.SDK_INT >= 14) {
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		} else {
			adapter.setDropDownViewResource(R.layout.item_category_black);
		}

		ActionBar actionBar = getSupportActionBar();

		// clean title and change navigation
		actionBar.setTitle("");
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, navigationListener);
		// Selecting an item here may trigger the navigation callback. That callback only reloads
		// if the category code differs from category_selected.
		actionBar.setSelectedNavigationItem(navigationPosition);
	}

	/**
	 * Shows the general filler
	 */
	private void showFiller() {
		filler.setup(21);
		filler.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Hides the general filler layout
	 */
	private void hideFiller() {
		filler.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the requested page from the cache, or requests it from the server if
	 * it is not cached
	 *
	 * @param pageIndex
	 *            Page requested
	 * @param what
	 *            Message code of the request
	 * @param loading
	 *            Whether the progress dialog is shown
	 */
	private void loadPage(int pageIndex, int what, boolean loading) {
		// Check cache
		final ArrayList<OfferInfo> cached = ListingOffersCache.getInstance().getPage(
				Settings.sort_by, category_selected, pageIndex);

		// Page loaded in cache
		if (cached != null && cached.size() > 0) {
			// Get total offers in the category
			final int totalOffers = ListingOffersCache.getInstance()
					.getTotalItemsCountInCat(Settings.sort_by, category_selected);
			showOffersNewList(cached, totalOffers);
		}
		// Load page from network
		else {
			executeVenueOffers(pageIndex, what, loading);
		}
	}

	private void showOffersNewList(ArrayList<OfferInfo> offers, int totalOffers) {
		// The footer is added before the adapter is set, so the list wraps the adapter in a
		// HeaderViewListAdapter. checkRemoveListFooter depends on that wrapper.
		checkAddListFooter(offers.size(), totalOffers);

		if (offerAdapter == null) {
			offerAdapter = new ListAdapterOffers(this, R.layout.map_branch_row, 1, offers);
			listView.setAdapter(offerAdapter);
		} else {
			// The adapter is reused, and its contents are replaced instead of appended.
			offerAdapter.resetAdapter();
			offerAdapter.addOffersToList(offers);
		}

		offerAdapter.notifyDataSetChanged();

		hideFiller();

		// Removes the list footer.
		checkRemoveListFooter(totalOffers);
	}

	private void showOffersUpdateList(ArrayList<OfferInfo> offers, int totalOffers) {
		offerAdapter.addOffersToList(offers);
		offerAdapter.notifyDataSetChanged();

		checkRemoveListFooter(totalOffers);
	}

	/**
	 * Add the list footer displaying the "More results..." legend
	 *
	 * @param listSize
	 *            Target list size
	 */
	private void checkAddListFooter(int listSize, int totalOffers) {
		// Inflate footer view
		final LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// If there are more offers than shown and no footer yet
		if (totalOffers > listSize && listView.getFooterViewsCount() == 0) {
			listFooterView = vi.inflate(R.layout.venues_list_more, null);
			listView.addFooterView(listFooterView);
			listFooterView.setOnClickListener(onClickListener);
			listView.invalidate();
		}
	}

	/**
	 * Remove the list footer displaying the "More results..." legend
	 */
	private void checkRemoveListFooter(int totalOffers) {
		final int tmpTotalCachedOffers = ListingOffersCache.getInstance()
				.getItemsCountInCat(Settings.sort_by, category_selected);
		L.d("ActOffers", "checkRemoveListFooter", "Total offers: " + totalOffers
				+ " In adapter: " + tmpTotalCachedOffers);
		// The footer is removed once the cache holds every offer of the category. The adapter type
		// check guards against a list that was never given a footer.
		if (totalOffers <= tmpTotalCachedOffers && listFooterView != null
				&& listView.getAdapter() instanceof HeaderViewListAdapter) {
			((LinearLayout) listFooterView).removeAllViews();
			listView.removeFooterView(listFooterView);
			listFooterView = null;
		}
	}

	/**
	 * Changes the footer label in order to allow automatic pagination if user wants
	 * to
	 */
	private void changeFooterAutomaticRefresh() {
		// The footer is replaced with a new view showing the load-more label and a visible
		// progress bar.
		if (listFooterView != null) {
			// We remove the footer
			listView.removeFooterView(listFooterView);
			// We re-add a new one with the new label
			listFooterView = ((LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.venues_list_more,
					null);

			TextView tMore = (TextView) listFooterView.findViewById(R.id.tMore);
			tMore.setText(getResources().getString(R.string.ActMain_txt_loadMoreResults));

			ProgressBar pb = (ProgressBar) listFooterView.findViewById(R.id.progressBar);
			pb.setVisibility(View.VISIBLE);

			// We add the listener
			manualListing = false;
			listView.addFooterView(listFooterView);
			listFooterView.setOnClickListener(onClickListener);
			listView.invalidate();
		}
	}

	/**
	 * Requests a page of the venue offers from the server
	 */
	private void executeVenueOffers(int pageIndex, int what, boolean loading) {
		L.d("ActOffers", "ShowBranches", "Get Offers information");
		// On Vodacom, channel 15 is added to this array.
		final int channels[] = Utils.isVodacom(this) ? new int[] { channelID,
				15 } : new int[] { channelID };

		message = getResources().getString(R.string.Dlg_updatingOffers);

		// The offset is PAGE_SIZE times pageIndex, so page 2 with a page size of 20 starts at
		// offer 40.
		CmdOffersByBranchVenue cmd = new CmdOffersByBranchVenue(ApplicationContext
				.getInstance().getSessionID(), Settings.token, ApplicationContext
				.getInstance().getCurrentLatitude(), ApplicationContext.getInstance()
				.getCurrentLongitude(), ListingOffersCache.PAGE_SIZE * pageIndex,
				ListingOffersCache.PAGE_SIZE, Settings.city_id, Settings.radius,
				"" + category_selected, channels, Settings.hiding, languageCode,
				offerType, ApplicationContext.getInstance().getCurrentCountryId(),
				Settings.unit, venueID, branchID);

		cmd.setWhat(what);

		// loading chooses between the blocking dialog and a silent request. Silent requests are
		// used for later pages.
		if (loading) {
			executeCommandInThread(cmd);
		} else {
			executeCommandInThreadNoDialog(cmd);
		}
	}

	/** Generate open code */
	private void executeGenerateOpenCode() {
		message = getResources().getString(R.string.ActVoucherCoupon_dlg_gettingCodes);

		CmdGenerateOpenCode cmd = new CmdGenerateOpenCode(ApplicationContext
				.getInstance().getSessionID(), Settings.token, languageCode,
				ApplicationContext.getInstance().getCurrentCountryId());
		cmd.setWhat(550);

		executeCommandInThread(cmd);
	}

	/**
	 * Requests the branches of the venue from the server
	 */
	private void executeVenueBranches(int offerId) {
		L.d("ActOffers", "executeVenueBranches", "Get Branches information");
		createHandlerIfNeeded();

		CmdVenueBranchesWithLocation cmd = new CmdVenueBranchesWithLocation(
				ApplicationContext.getInstance().getSessionID(), Settings.token,
				offerId, venueID, 0, venue.getTotalBranches(), ApplicationContext
						.getInstance().getCurrentLatitude(), ApplicationContext
						.getInstance().getCurrentLongitude(), Settings.radius,
				Settings.city_id, languageCode, ApplicationContext.getInstance()
						.getCurrentCountryId(), Settings.unit);
		cmd.setWhat(100);
		executeCommandInThread(cmd);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;

		switch (item.getItemId()) {
		// If the Home or Back button is pressed
		case android.R.id.home:
			finish();
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}

		return res;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// Get the current row and its offer
		OfferInfo currentOffer = (OfferInfo) listView.getItemAtPosition(position);
		openCouponDetails(currentOffer);
		L.d("ACtOffers", "onItemClick", "Offer selected: " + currentOffer.getTitle());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 0 before the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// We get back to the Activity SingleOffer
			returnToSingleOffer(false);
		}

		return super.onKeyDown(keyCode, event);
	}

	// Navigation interface to change categories
	private ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
		@Override
		public boolean onNavigationItemSelected(int position, long id) {
			boolean ret = true;
			navigationPosition = position;

			L.d("ActOffers", "onItemSelected", "Position: " + position + " "
					+ categories[position].getName());

			int newCategory = categories[position].getCode();

			// Request page with new category
			if (category_selected != newCategory) {
				// Store the new ID
				category_selected = newCategory;

				mAnalyticsHelper.sendEvent(
						GA.COUPON_ACTIONS,
						GA.COUPON_ACTIONS_FILTER,
						"" + ApplicationContext.getInstance().getCurrentCountryId());

				// Check the scroll listener
				if (scrollListener != null) {
					// The scroll listener's counters are reset so paging starts again from the
					// first page of the new category.
					scrollListener.reset();
					scrollListener.setWidgetSelected(category_selected);
				}

				// Load page
				currentPage = 0;
				loadPage(currentPage, 50, true);
			} else {
				ret = false;
			}

			return ret;
		}
	};

	/** OnClickListener for all the necessary views in this Activity */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ActOffers_btn_useVoucher:
				ToolTipsCoupons.getInstance().removeCouponTip();
				// A token of "0" means there is no signed-in user, so the sign-in screen is opened
				// instead.
				if (!Settings.token.equals("0")) {
					mAnalyticsHelper.sendEvent(
							GA.COUPON_ACTIONS,
							GA.COUPON_ACTIONS_REDEEM,
							"" + ApplicationContext.getInstance().getCurrentCountryId());
					executeGenerateOpenCode();
				} else {
					openSignInScreen();
				}
				break;
			case R.id.venues_list_more:
				if (manualListing) {
					// We load a new page of offers (after the first)
					// The progressbar is displayed in the footerview
					int nextPageIndex = ListingOffersCache.getInstance()
							.getNextUncachedPageIndex(Settings.sort_by, category_selected);
					currentPage = nextPageIndex;
					changeFooterAutomaticRefresh();
					loadPage(currentPage, 40, false);
					L.d("ActMain", "rowClicked", "footer clicked");
				}
				break;
			}
		}
	};

	/**
	 * Creates the handler to manage the received messages
	 *
	 * @return Handler
	 */
	@Override
	protected Handler createHandler() {
		// Each request gets its own handler, so this is the category the request was made for.
		final int requestCategory = category_selected;
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				L.d("ActOffers", "Handler", "New message: WHAT " + msg.what + " ARG1: "
						+ msg.arg1 + " ARG2: " + msg.arg2);

				// A page of a category left while it loaded is neither cached nor shown.
				if ((msg.what == 40 || msg.what == 50) && requestCategory != category_selected)
					return;

				// Any dialog is dismissed only for messages that arrive while the activity is
				// still alive.
				if (!isFinishing() && !isDestroyed) {
					// Dismiss the waiting dialog
					dismissProgressDialog();

					switch (msg.what) {
					// Next page of offers
					case 40:
						switch (msg.arg1) {
						case 1:
							L.d("ActOffers", "Handler", "We got the offers information");

							// Cache received data
							ListingOffersCache.getInstance().addToCache(
									((RspOffersByBranchVenue) msg.obj).getOffersArray(),
									Settings.sort_by, category_selected,
									((RspOffersByBranchVenue) msg.obj).getTotalResults());
							// We show the offers
							showOffersUpdateList(
									((RspOffersByBranchVenue) msg.obj).getOffersArray(),
									((RspOffersByBranchVenue) msg.obj).getTotalResults());

							break;
						case -1:
							// The null check below can never fail after instanceof, so the
							// connection-error branch is never reached.
							if (msg.obj instanceof com.android.core.items.Error) {
								com.android.core.items.Error error = (com.android.core.items.Error) msg.obj;
								if (error != null) {
									Alerts.displayError(ActOffers.this, getResources()
											.getString(R.string.error)
											+ ": " + error.getErrorMessage());
								} else {
									Alerts.displayError(ActOffers.this, getResources()
											.getString(R.string.ActMap_toast_errorConnection));
								}
							}
							break;
						}
						break;
					// First page of offers
					case 50:
						switch (msg.arg1) {
						case 1:
							L.d("ActOffers", "Handler", "We got the offers information");
							// A total of zero shows the empty filler instead of the list.
							if (((RspOffersByBranchVenue) msg.obj).getTotalResults() > 0) {

								// Cache received data
								ListingOffersCache.getInstance().addToCache(
										((RspOffersByBranchVenue) msg.obj).getOffersArray(),
										Settings.sort_by, category_selected,
										((RspOffersByBranchVenue) msg.obj).getTotalResults());

								// We show the offers
								showOffersNewList(((RspOffersByBranchVenue) msg.obj)
										.getOffersArray(),
										((RspOffersByBranchVenue) msg.obj)
												.getTotalResults());
							} else {
								// Show empty
								showFiller();
							}

							break;
						case -1:
							if (msg.obj instanceof com.android.core.items.Error) {
								com.android.core.items.Error error = (com.android.core.items.Error) msg.obj;
								if (error != null) {
									Alerts.displayError(ActOffers.this, getResources()
											.getString(R.string.error)
											+ ": " + error.getErrorMessage());
								} else {
									Alerts.displayError(ActOffers.this, getResources()
											.getString(R.string.ActMap_toast_errorConnection));
								}
							}
							break;
						}
						break;
					case 140:
						switch (msg.arg1) {
						case 1:
							// Remove offer from list
							OfferInfo offerInfo = offerAdapter.markOfferAsRemoved(mOffer
									.getId());
							offerAdapter.notifyDataSetChanged();
							// Update caches
							ListingOffersCache.getInstance().updateCaches(offerInfo);
							break;
						case -1:
							// The cast will throw if arg1 is -1 but obj is not an Error.
							com.android.core.items.Error error = (com.android.core.items.Error) msg.obj;
							if (error != null) {
								L.d("ActOffers", "Handler", "ERROR CODE: "
										+ error.getErrorCode() + " Message: "
										+ error.getErrorMessage());
							}
							break;
						}
						break;
					case 550:
						switch (msg.arg1) {
						case 1:
							L.d("ActOffers", "Handler", "We got the global code");

							openVoucherCoupon(((RspGenerateOpenCode) msg.obj).getCode());
							break;
						case -1:
							L.d("ActOffers", "Handler", "Error getting code");
							Alerts.displayError(ActOffers.this,
									R.string.ActMain_toast_generalError);
							break;
						}
						break;
					}
				} else {
					L.d("ActOffers", "Handler", "APP IS CLOSING");
				}
			}
		};
	}

	/** Redirect user to the VoucherCoupon Activity */
	private void openVoucherCoupon(Code code) {
		Intent intent = new Intent(this, ActVoucherCoupon.class);
		intent.putExtra("Coupon_code", code);
		intent.putExtra("theme", themeId);
		startActivityForResult(intent, 520);
	}

	/** Redirect user to the coupon details Activity */
	private void openCouponDetails(OfferInfo coupon) {
		Intent intent = new Intent(this, ActCouponDetails.class);
		intent.putExtra("Offer", coupon);
		intent.putExtra("Venue", venue);
		intent.putExtra("theme", themeId);
		startActivityForResult(intent, 550);
	}

	/**
	 * Start the activity ActSign in order to redeem the Voucher
	 */
	private void openSignInScreen() {
		Intent intent = new Intent(this, ActSignIn.class);
		startActivityForResult(intent, 30);
	}

	/**
	 * Returns to the ActSingleOffer
	 *
	 * @param mustRefresh
	 *            Must refresh the ActMain's list
	 */
	private void returnToSingleOffer(boolean mustRefresh) {
		if (mustRefresh) {
			// Result 1 asks the caller to refresh its list. Result 0 leaves it as it is.
			setResult(1, null);
			finish();
		} else {
			setResult(0);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		L.d("ActOffers", "onActivityResult", "RequestCode: " + requestCode
				+ " ResultCode: " + resultCode);

		// We forward the result to the controllers that need to be notified
		if (ctrlBranchInfo != null) {
			// The controller sees every result before this activity handles its own request codes.
			ctrlBranchInfo.onActivityResult(requestCode, resultCode, data);
		}

		switch (requestCode) {
		// From ActSignIn
		case 30:
			switch (resultCode) {
			case 1:
				// After signing in, the cached pages are dropped and the list is loaded again from
				// the first page.
				ListingOffersCache.getInstance().cleanCache();
				currentPage = 0;
				loadPage(currentPage, 50, true);

				break;
			}
			break;

		// From ActCouponDetails
		case 550:
			switch (resultCode) {
			case 1:
				if (data != null) {
					// An id that is missing becomes 0 and is passed to the adapter as is.
					offerAdapter.markOfferAsDownloaded(data.getIntExtra("Offer_id", 0));
					offerAdapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (data != null) {
					offerAdapter.markOfferAsRemoved(data.getIntExtra("Offer_id", 0));
					offerAdapter.notifyDataSetChanged();
				}
				break;
			}
			break;

		// We came back from the ActMoreBranches
		case 620:
			L.d("ActOffers", "OnActivityResult", "I came from ActMoreBranches "
					+ resultCode);

			switch (resultCode) {
			case 1:
				L.d("ActOffers",
						"OnActivityResult",
						"I came from ActMoreBranches "
								+ data.getIntExtra("Branch_id", 0));
				branchSelected = data.getParcelableExtra("Current_branch");
				branchID = data.getIntExtra("Branch_id", branchID);
				ctrlBranchInfo.setData(branchSelected, imagePath, venueID, themeId);

				// Changing branch makes the cached pages wrong, so they are cleared before the
				// reload.
				ListingOffersCache.getInstance().cleanCache();
				scrollListener.reset();
				currentPage = 0;
				loadPage(currentPage, 50, true);
				break;
			}

			break;
		}
	}

	/**
	 * Listener for branch selection in Location bar
	 */
	@Override
	public void onBranchSelected(Branch branchSelected) {
		// keep current branch
		this.branchSelected = branchSelected;

		// A null branch keeps the previous branchID, but the list is still reloaded.
		if (branchSelected != null) {
			// keep branch id
			this.branchID = branchSelected.getVenueBranchID();
		}

		// Reload offers
		ListingOffersCache.getInstance().cleanCache();
		scrollListener.reset();
		currentPage = 0;
		loadPage(currentPage, 50, true);
	}

	/**
	 * EndlessScrollListener for the listView Listens for finished scrolls and request
	 * for new data when the list reachs the end
	 */
	@SuppressLint("NewApi")
	public class EndlessScrollListener implements
			android.widget.AbsListView.OnScrollListener {

		private int visibleThreshold = 5;
		private int totalPages = 0;
		private int previousTotal = 0;
		private int widgetSelected = category_selected;
		private boolean loading = true;

		public EndlessScrollListener() {
			totalPages = 0;
			previousTotal = 0;
			loading = true;
		}

		public void reset() {
			totalPages = 0;
			previousTotal = 0;
			loading = true;
		}

		public void setWidgetSelected(int widget) {
			widgetSelected = widget;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Checks if there is already a request in progress
			if (loading) {
				// loading stays true until the adapter has grown past previousTotal, so no second
				// request starts while a page is still arriving.
				if (totalItemCount > previousTotal) {
					// We got a page, stop the loading and increase the page
					loading = false;
					previousTotal = totalItemCount;
					totalPages++;
				}
			}

			// Fires when the number of rows below the visible window is at most visibleThreshold,
			// e.g. 40 rows, 10 visible, first visible 26: 40 - 10 = 30 <= 5 + 26 = 31, so the next
			// page is requested.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem)) {
				// widgetSelected holds the category code set through setWidgetSelected, so
				// widgetId is the same value used as the cache key.
				final int widgetId = Integer.parseInt("" + widgetSelected);

				// Get total offers in the category
				final int totalOffers = ListingOffersCache.getInstance()
						.getTotalItemsCountInCat(Settings.sort_by, widgetId);

				// When the footer is attached it counts as one row of totalItemCount, so it is
				// subtracted before comparing with the category total.
				if ((listFooterView != null && totalItemCount - 1 < totalOffers)
						|| (listFooterView == null && totalItemCount < totalOffers)) {
					// We didnt reach the end of the list, keep loading
					// Check the cache first
					currentPage++;
					ArrayList<OfferInfo> cached = ListingOffersCache.getInstance()
							.getPage(Settings.sort_by, widgetId, currentPage);

					if (cached != null && cached.size() > 0) {
						// Page loaded in cache
						totalPages = currentPage;
						showOffersUpdateList(cached, totalOffers);
						// Set back to true so that the next onScroll waits for the row count to
						// grow before another page can be requested.
						loading = true;
					} else {
						// The cache is asked for the first page it lacks instead of using
						// currentPage, so a gap in the cache is filled before later pages.
						int nextPageIndex = ListingOffersCache.getInstance()
								.getNextUncachedPageIndex(Settings.sort_by, widgetId);
						// Load page from network
						totalPages = nextPageIndex;
						loadPage(totalPages, 40, false);
						loading = true;
					}
				}
			}
		}
	}
}
