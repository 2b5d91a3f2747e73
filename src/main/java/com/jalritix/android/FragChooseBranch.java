/*
 * Shows one merchant's branches as an endlessly scrolling single-column list, loaded page by page
 * from the server. The merchant comes from the fragment arguments and supplies the id, name and
 * logo used throughout. init loads page 1 behind a progress dialog. EndlessScrollListener
 * increments the shared pageNumber and loads further pages without a dialog. setBranches replaces
 * the adapter on page 1 and appends on later pages, and a failed later page rolls pageNumber back
 * so that scrolling retries it.
 */
package com.jalritix.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalritix.android.volley.NetworkImageView;
import com.jalritix.android.utils.Alerts;
import com.base.android.library.utils.App;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.ErrorHandler;
import com.jalritix.android.general.L;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.AdapterBranches;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdBranchesMerchant;
import com.jalritix.android.v3.items.Branch;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseBranchesMerchant;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.util.ArrayList;

public class FragChooseBranch extends VCCommandFragment implements AdapterBranches.RecyclerViewClickListener {

	private static final String TAG = "FragChooseBranch";

	// Views
	// --------------------------------------------------------------------
	private View mRootView;
	/**
	 * Stays null when the fragment has no arguments. Later code reads its id, name and logo
	 * without a null check.
	 */
	private Merchant merchant;
	private RecyclerView gridView;
	private LinearLayout loadingContent;
	private RelativeLayout filler;
	private TextView tMessage;

	// Adapters
	// --------------------------------------------------------------------
	private AdapterBranches mBranchAdapter;
	private GridLayoutManager layoutManager;
	private EndlessScrollListener scrollListener;

	// Misc.
	// --------------------------------------------------------------------
	private int pageNumber = 1;

	// Base Methods
	// ------------------------------------------------------------------------

	/**
	 * Activity's Lifecycle methods and other override methods
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		readExtras();

		mRootView = inflater.inflate(R.layout.frag_choose_branch, container, false);

		initViews();
		initListeners();
		init();

		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// Inner Methods
	// ------------------------------------------------------------------------

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * Reads the merchant from the fragment arguments
	 */
	private void readExtras() {
		Bundle args = getArguments();

		if (args != null) {
			if (args != null) {
				// Read as a parcelable under the key "Merchant".
				merchant = (Merchant) args.getParcelable("Merchant");
			}
		}
	}

	/**
	 * Gets references to views from the inflated layout
	 */
	private void initViews() {
		gridView = (RecyclerView) mRootView.findViewById(R.id.listView_more_branches);

		loadingContent = (LinearLayout) mRootView.findViewById(R.id.loadingContent);
		
		filler = (RelativeLayout) mRootView.findViewById(R.id.filler);

		tMessage = (TextView) mRootView.findViewById(R.id.chooseBranchHint);
		
		layoutManager = new GridLayoutManager(getActivity(), 1);
		gridView.setLayoutManager(layoutManager);
	}

	/**
	 * Attaches action listeners
	 */
	private void initListeners() {
		scrollListener = new EndlessScrollListener();
		gridView.addOnScrollListener(scrollListener);
	}

	/**
	 * Loads the first page of branches
	 */
	private void init() {
		executeVenueBranchesMerchant(true);
	}

	private void setBranches(ArrayList<Branch> branches, boolean nextPageAvailable) {

		// Page 1 creates a new adapter; every later page appends to the existing one. A footer is
		// kept only while the server reports a next page, and the scroll listener is re-armed with
		// the same flag.
		if (pageNumber == 1) {
			mBranchAdapter = new AdapterBranches(this, branches, getActivity());
			gridView.setAdapter(mBranchAdapter);
		}
		else {
			mBranchAdapter.addBranches(branches);
		}

		if(nextPageAvailable) {
			mBranchAdapter.addFooter();
		}
		else {
			mBranchAdapter.removeFooter();
		}

		scrollListener.setNextPage(nextPageAvailable);
	}

	private void initFiller() {
		String msg = "";
		// Latitude and longitude both at 0 are treated as no known location, which changes both
		// the filler title and its message.
		if (ApplicationContext.getInstance().getCurrentLatitude() == 0 && ApplicationContext.getInstance().getCurrentLongitude() == 0) {
			msg = getActivity().getString(R.string.Filler_message_no_location);
			((TextView) mRootView.findViewById(R.id.frag_more_offers_filler_txt_title)).setText(getString(R.string.Filler_title_no_location));
		}
		else {
			// Otherwise the message names the merchant between the in-store and online filter
			// labels.
			msg = getActivity().getString(R.string.ActSingleOffer_txt_no_offers, getString(R.string.filter_instore), merchant.merchantName, getString(R.string.filter_online));
		}

		((TextView) mRootView.findViewById(R.id.frag_more_offers_filler_txt_details)).setText(msg);

		((NetworkImageView) mRootView.findViewById(R.id.frag_more_offers_filler_img))
		.setImageUrl(Utils.getImagePath(null, merchant.merchantLogo, null, getActivity(), Constants.LOGO), App.getImageLoader(), true);

		// The filler replaces both the list and the hint text.
		filler.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		tMessage.setVisibility(View.GONE);
	}

	/**
	 * Gets the merchant's branches for the current page
	 */
	private void executeVenueBranchesMerchant(boolean showProgressDialog) {
		L.d("CtrlBranchInfo", "ShowBranches", "Get Branches information");

		// Sets the inherited message field to the updating-branches text before any dialog is
		// shown.
		message = getResources().getString(R.string.ActMap_dlg_updatingBranches);

		loadingContent.setVisibility(View.VISIBLE);
		
		// Only the first load passes true; scroll-triggered pages load without a dialog.
		if (showProgressDialog)
			showProgressDialog();

		CmdBranchesMerchant cmd =
				new CmdBranchesMerchant(
						Settings.server_type,
						Settings.login_cookie,
						ApplicationContext.getInstance().getCurrentLatitude(),
						ApplicationContext.getInstance().getCurrentLongitude(),
						pageNumber,
						merchant.merchantId,
						ApplicationContext.getInstance().getUUID());

		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseBranchesMerchant>>() {
			public void onResponse(ResponseWrapper<ResponseBranchesMerchant> response) {
				if (null != getActivity() && !getActivity().isFinishing()) {
					dismissProgressDialog();

					loadingContent.setVisibility(View.GONE);

					// A null branch list on any page shows the filler in place of the list.
					if (response.getResponse().getBranches() != null) {
						setBranches(response.getResponse().getBranches(), response.getResponse().nextPage);
					}
					else {
						initFiller();
					}
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// Runs before the activity check, so the paging state stays consistent after the
				// screen closes. For example, if page 3 fails, pageNumber returns to 2 and loading
				// and nextPage are reset, so the next scroll requests page 3 again.
				if (pageNumber > 1) {
					pageNumber--;
					scrollListener.loading = false;
					scrollListener.setNextPage(true);
				}

				if (null != getActivity() && !getActivity().isFinishing()) {
					dismissProgressDialog();

					loadingContent.setVisibility(View.GONE);

					// The returned id picks the alert. "LocationIsRequired" shows the location
					// permission message, any other id shows the general error, and a null id
					// shows nothing.
					String errorId = ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(), error, "GET - /merchants/{MerchantIdentifier}/branches", null, null, 0);

					if (errorId != null) {
						boolean errorFound = true;
						switch (errorId) {
						case "LocationIsRequired":
							Alerts.displayError(getActivity(), R.string.Filler_message_no_location_permission);
							break;
						default:
							errorFound = false;
							break;
						}

						if (!errorFound) {
							Alerts.displayError(getActivity(), R.string.ActSingleOffer_toast_generalError);
						}

					}
				}
			}
		});

		cmd.setTag(FragChooseBranch.TAG);
		cmd.execute();
	}

	// Inner classes
	// ------------------------------------------------------------------------

	public class EndlessScrollListener extends RecyclerView.OnScrollListener {

		/**
		 * A load starts once the last visible item is within 5 items of the end of the list.
		 */
		private int visibleThreshold = 5;
		private int firstVisibleItem, visibleItemCount, totalItemCount;
		private boolean nextPage = false;
		private int previousTotal = 0;
		/**
		 * Starts true, so the first scroll that sees the item count rise above previousTotal (0)
		 * clears it.
		 */
		private boolean loading = true;

		public void setNextPage(boolean nextPage) {
			this.nextPage = nextPage;
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			visibleItemCount = recyclerView.getChildCount();
			totalItemCount = layoutManager.getItemCount();
			firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

			if (loading) {
				// Loading clears only when the item count grew past the count recorded at the last
				// load.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			}
			// For example, with 20 items, 6 visible and the first visible at position 9, 20 − 6 =
			// 14 ≤ 9 + 5 = 14, so the next page loads.
			if (!loading && nextPage && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				pageNumber++;

				// Clearing nextPage blocks further requests until setBranches or the error path
				// sets it again.
				nextPage = false;

				executeVenueBranchesMerchant(false);

				loading = true;
			}
		}
	}

	@Override
	public void itemClicked(int position) {
		((ActMerchantOffers)getActivity()).displayFragmentChooseOffers(mBranchAdapter.getBranch(position));
	}
}
