/*
 * Shows one merchant's offers in a grid and turns a tapped offer into a detail request whose
 * result is routed onward. readExtras fills the shared fields first; initViews needs them for the
 * column count and the hint, and both request methods need the views, so onCreateView keeps that
 * order. Offers load per branch when the type is "InStoreMobile" and a branch is known, otherwise
 * by popularity; a null offer list or a failed request shows the filler instead. Every request is
 * tagged with TAG so onDestroy can detach its callbacks, and pages opened from here report back
 * through onActivityResult with request code 10.
 */
package com.jalritix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.jalritix.android.list.AdapterChooseOffer;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdMerchantOffersByPopularity;
import com.jalritix.android.v3.commands.CmdOfferDetails;
import com.jalritix.android.v3.commands.CmdOffersBranch;
import com.jalritix.android.v3.items.Branch;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.items.OfferInfo;
import com.jalritix.android.v3.responses.ResponseMerchantOffersByPopularity;
import com.jalritix.android.v3.responses.ResponseOfferDetails;
import com.jalritix.android.v3.responses.ResponseOffersBranch;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the adapter's click callback so the adapter reports tapped positions back to
 * itemClicked.
 */
public class FragChooseOffer extends VCCommandFragment implements
		AdapterChooseOffer.RecyclerViewClickListener {

	/**
	 * Serves both as the log tag and as the request tag passed to setTag in every request method,
	 * which is what cleanListeners in onDestroy matches.
	 */
	private static final String TAG = "FragChooseOffer";

	private View mRootView;

	private RecyclerView recyclerView;
	
	private AdapterChooseOffer mOfferAdapter;

	private Merchant merchant;

	/**
	 * Holds the most recently loaded offers; itemClicked copies them into merchant before asking
	 * for details.
	 */
	private OfferInfo[] offers;

	/**
	 * Comes from the "Branch" argument, or else from the merchant's first branch;
	 * refreshOffersBranch replaces it, and the branch response stamps it onto every offer.
	 */
	private Branch branchSelected;

	private String offerType;

	/**
	 * When true and no listener is attached, a picked offer is returned to the launching activity
	 * instead of opening a page.
	 */
	private boolean fromChooseOffer;

	private LinearLayout loadingContent;

	private RelativeLayout filler;

	/**
	 * Set only if the host implements ChooseOfferListener; when present it takes priority over
	 * every other route in getOfferDetails.
	 */
	private ChooseOfferListener mMoreOffersListener;

	/**
	 * A missing "total_columns" argument reads as 0, which initViews treats as "use the resource
	 * default".
	 */
	private int totalColumns;

	private boolean displayHint = false;

	private TextView tHint;

	private GridLayoutManager layoutManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run before initViews and before the request below, because merchant, offerType and
		// the column count all come from here; merchant has to be non-null, since the else branch
		// reads merchant.merchantId.
		readExtras();
		mRootView = inflater.inflate(R.layout.frag_choose_offer, container,
				false);

		initViews();
		initListeners();

		// Same branch-or-popularity choice that onActivityResult repeats after a refresh.
		if (offerType != null && offerType.equals("InStoreMobile")
				&& branchSelected != null) {
			getAllOffersInBranch(merchant, branchSelected);
		} else {
			executeMerchantOffersByPopularity(merchant.merchantId, offerType);
		}
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops the reference to the host so no later callback can notify it.
		mMoreOffersListener = null;
		
		if ( mOfferAdapter != null ){
			mOfferAdapter.resetAdapter();
		}
		
		// Uses the same TAG every request here is tagged with, so responses arriving after
		// destruction reach none of the callbacks, which touch views.
		App.getRequestQueue().cleanListeners(TAG);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both onAttach overloads perform the same cast, so the listener is set whichever one the
		// platform calls; a host that does not implement the interface leaves it null.
		try {
			mMoreOffersListener = (ChooseOfferListener) activity;
		} catch (ClassCastException e) {
			mMoreOffersListener = null;
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mMoreOffersListener = (ChooseOfferListener) context;
		} catch (ClassCastException e) {
			mMoreOffersListener = null;
		}
	}

	private void readExtras() {
		Bundle args = getArguments();
		// With no argument bundle every field keeps its default: null merchant, 0 columns, no
		// hint.
		if (args != null && args != null) {
			merchant = (Merchant) args.getParcelable("Merchant");
			offerType = args.getString("Offer_type");
			fromChooseOffer = args.getBoolean("From_more_offers");
			totalColumns = args.getInt("total_columns");
			displayHint = args.getBoolean("displayHint");
			branchSelected = (Branch) args.getParcelable("Branch");

			// Makes the "Branch" argument optional by falling back to the merchant's first branch.
			if (branchSelected == null) {
				branchSelected = merchant.getFirstBranch();
			}
		}
	}

	private void initViews() {
		recyclerView = (RecyclerView) mRootView.findViewById(R.id.listView_more_offers);
		filler = (RelativeLayout) mRootView.findViewById(R.id.filler);
		loadingContent = (LinearLayout) mRootView.findViewById(R.id.loadingContent);
		tHint = (TextView) mRootView.findViewById(R.id.chooseOfferHint);
		
		
        // For example, total_columns = 3 gives a three-column grid, while an absent value (0)
        // takes R.integer.grid_collumns.
        if (totalColumns != 0)
            layoutManager = new GridLayoutManager(getActivity(), totalColumns);
        else
            layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_collumns));

        recyclerView.setLayoutManager(layoutManager);
		

		// The hint shows the selected branch's address; tapping it asks the host to show the
		// branch chooser.
		if (displayHint) {
			tHint.setVisibility(View.VISIBLE);
			if (branchSelected != null) {
				tHint.setText(branchSelected.getAddressSummary());
			}
		}
	}

	private void initListeners() {
		// The click casts the host to ActMerchantOffers, so this fragment must live in that
		// activity for the hint tap to work.
		tHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActMerchantOffers) getActivity())
						.displayFragmentChooseBranch();
			}
		});
	}

	private void showOffers(OfferInfo[] offers) {
		// A fresh adapter is built on each load from a new ArrayList copied from the array, and it
		// replaces any previous adapter on the grid.
		mOfferAdapter = new AdapterChooseOffer(this, new ArrayList<>(Arrays.asList(offers)), getActivity(), merchant.merchantLogo);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(mOfferAdapter);
	}

	private void initFiller() {
		String filler_message;
		// The two labels swap places around the merchant name: in-store first for "InStoreMobile",
		// online first otherwise.
		if ("InStoreMobile".equals(offerType)) {
			// A latitude and longitude of exactly 0 are treated as "no location", which also
			// switches the filler title.
			if (ApplicationContext.getInstance().getCurrentLatitude() == 0
					&& ApplicationContext.getInstance().getCurrentLongitude() == 0) {
				filler_message = getActivity().getString(
						R.string.Filler_message_no_location);
				
				TextView txt_title = (TextView) mRootView
						.findViewById(R.id.frag_more_offers_filler_txt_title);
				txt_title.setText(getString(R.string.Filler_title_no_location));
			} else {
				filler_message = getActivity().getString(
						R.string.ActSingleOffer_txt_no_offers,
						getString(R.string.filter_instore),
						merchant.merchantName,
						getString(R.string.filter_online));
			}

		} else {
			filler_message = getActivity()
					.getString(R.string.ActSingleOffer_txt_no_offers,
							getString(R.string.filter_online),
							merchant.merchantName,
							getString(R.string.filter_instore));
		}

		TextView txt = (TextView) mRootView
				.findViewById(R.id.frag_more_offers_filler_txt_details);
		txt.setText(filler_message);
		
		NetworkImageView img = (NetworkImageView) mRootView.findViewById(R.id.frag_more_offers_filler_img);
		
		// The filler shows the merchant logo, using the image path built for the LOGO size.
		String dimensions = Utils.getImagePath(null, merchant.merchantLogo, null, getActivity(), Constants.LOGO);
		img.setImageUrl(dimensions, App.getImageLoader(), true);
		// The filler and the grid are mutually exclusive; hiding the grid here covers the case
		// where offers were shown earlier.
		filler.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}

	/**
	 * Public entry for the host after a branch is chosen; the field is updated before the request
	 * so the response stamps the new branch onto the offers.
	 */
	public void refreshOffersBranch(Branch branch) {
		if (branch != null) {
			L.d(TAG, "refreshOffersBranch", "Branch is not null");
			branch.showInfo();
		} else {
			L.d(TAG, "refreshOffersBranch", "Branch is null");
		}

		branchSelected = branch;
		getAllOffersInBranch(merchant, branch);
	}

	private void getAllOffersInBranch(final Merchant merchant, final Branch branch) {
		message = getResources().getString(R.string.ActMain_dlg_loadingOffer);
		// The grid stays hidden and the loading view visible until one of the two callbacks runs.
		recyclerView.setVisibility(View.GONE);
		loadingContent.setVisibility(View.VISIBLE);

		CmdOffersBranch cmd = new CmdOffersBranch(
				Settings.server_type,
				Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(),
				1,
				merchant.merchantId,
				branch.branchId,
				null,
				offerType,
				ApplicationContext.getInstance().getUUID());

		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOffersBranch>>() {

			@Override
			public void onResponse(ResponseWrapper<ResponseOffersBranch> response) {
				// Ignores responses once the fragment is detached or its activity is finishing,
				// since the views may no longer be usable.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				loadingContent.setVisibility(View.GONE);

				// Only a null list shows the filler; an empty array still shows an empty grid.
				if (response.getResponse().getOffers() != null) {
					offers = response.getResponse().getOffers();

					// Every offer shares this one-element array, which holds branchSelected as it
					// is when the response arrives, not the branch argument.
					Branch[] b = new Branch[1];
					b[0] = branchSelected;

					for (int i = 0; i < offers.length; i++) {
						offers[i].setBranches(b);
					}

					showOffers(offers);
				} else {
					initFiller();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				loadingContent.setVisibility(View.GONE);
				// Reports the failure with the endpoint template, merchant name and branch id,
				// then shows a toast and falls back to the filler.
				ErrorHandler
						.analyzeError(
								mAnalyticsHelper,
								getActivity(),
								error,
								"GET - /merchants/{MerchantIdentifier}/branches/{BranchId}/offers",
								merchant.merchantName, null, branch.branchId);
				Alerts.displayError(getActivity(),
						R.string.ActSingleOffer_toast_generalError);
				initFiller();
			}
		});

		cmd.setTag(TAG);
		cmd.execute();
	}

	private void executeMerchantOffersByPopularity(int merchantId,
			String offerType_value) {

		message = getString(R.string.ActSingleOffer_dlg_downloadingOffer);
		recyclerView.setVisibility(View.GONE);
		loadingContent.setVisibility(View.VISIBLE);

		CmdMerchantOffersByPopularity cmd = new CmdMerchantOffersByPopularity(
				Settings.server_type,
				Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(),
				String.valueOf(merchantId),
				ApplicationContext.getInstance().getCurrentCountryCode(),
				offerType_value,
				null,
				ApplicationContext.getInstance().getUUID());

		cmd.setListeners(
				new Response.Listener<ResponseWrapper<ResponseMerchantOffersByPopularity>>() {
					@Override
					public void onResponse(ResponseWrapper<ResponseMerchantOffersByPopularity> response) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}

						loadingContent.setVisibility(View.GONE);

						if (response.getResponse().getOffers() != null) {
							offers = response.getResponse().getOffers();

							showOffers(offers);
						} else {
							initFiller();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						loadingContent.setVisibility(View.GONE);
						// The popularity failure is reported without a merchant name and with
						// branch id 0.
						ErrorHandler.analyzeError(mAnalyticsHelper,
								getActivity(), error,
								"GET - /merchants/{MerchantIdentifier}/offers/popular", null, null, 0);
						Alerts.displayError(getActivity(), R.string.ActSingleOffer_toast_generalError);

						initFiller();
					}
		});

		cmd.setTag(TAG);
		cmd.execute();
	}

	/**
	 * Unlike the list loads, this uses a blocking progress dialog rather than the inline loading
	 * view.
	 */
	private void getOfferDetails(final int offerId, final int branchId) {
		message = getResources().getString(R.string.ActMain_dlg_loadingOffer);
		showProgressDialog();

		CmdOfferDetails cmd = new CmdOfferDetails(
				Settings.server_type,
				Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(),
				offerId,
				branchId,
				null,
				ApplicationContext.getInstance().getUUID());

		cmd.setListeners(new Response.Listener<ResponseWrapper<ResponseOfferDetails>>() {

			@Override
			public void onResponse(ResponseWrapper<ResponseOfferDetails> response) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				dismissProgressDialog();

				// The detail response carries a merchant; without one only a general error is
				// shown.
				Merchant merchant = response.getResponse().merchant;
				if (merchant != null) {

					// Routing order: first the host listener, which gets merchant.getFirstId()
					// from the response; then, when opened from choose-offer, a result of 1 with
					// "Offer_id" that closes the activity; otherwise a detail page.
					if (mMoreOffersListener != null) {
						mMoreOffersListener.selectedOfferId(merchant.getFirstId());
						
					} else {
						
						if (fromChooseOffer) {
							Intent returnIntent = new Intent();
							returnIntent.putExtra("Offer_id", offerId);
							getActivity().setResult(1, returnIntent);
							getActivity().finish();
						} else {
							openOfferRightPage(merchant, offerId);
						}
					}

				} else {
					Alerts.displayError(getActivity(),
							R.string.ActSingleOffer_toast_generalError);
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				dismissProgressDialog();
				ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(),
						error, "GET - /offers/{OfferIds}", null, null, 0);
				Alerts.displayError(getActivity(),
						R.string.ActSingleOffer_toast_generalError);
			}
		});

		cmd.setTag(TAG);
		cmd.execute();
	}

	/**
	 * Online-code offers always open the detail page; other offers open the competition page only
	 * if they are competitions.
	 */
	private void openOfferRightPage(Merchant merchant, int offerId) {
		OfferInfo offer = merchant.getOfferById(offerId);

		if (offer.isOnlineCode()) {
			openOfferDetailsPage(merchant, offerId);
		} else {
			if (offer.isCompetition()) {
				openCompetitionDetailsPage(merchant, offerId);
			} else {
				openOfferDetailsPage(merchant, offerId);
			}
		}
	}

	private void openOfferDetailsPage(Merchant merchant, int offerId) {
		Intent intent = new Intent(getActivity(), ActSingleOffer.class);
		intent.putExtra("Merchant", merchant);
		intent.putExtra("Offer_id", offerId);
		// The branch id sent is the first branch of the response merchant, not branchSelected.
		intent.putExtra("Branch_id", merchant.getFirstBranchId());
		intent.putExtra("Offer_type", offerType);
		intent.putExtra("From_choose_offer", false);
		// Request code 10 is the one onActivityResult reacts to.
		startActivityForResult(intent, 10);
	}

	private void openCompetitionDetailsPage(Merchant merchant, int offerId) {
		Intent intent = new Intent(getActivity(), ActCompetitionPage.class);
		intent.putExtra("Merchant", merchant);
		intent.putExtra("Offer_id", offerId);
		intent.putExtra("theme", R.style.Theme_Styled_Competitions);
		startActivityForResult(intent, 10);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		L.d(TAG, "OnActivityResult", "RequestCode = " + requestCode
				+ " ResultCode = " + resultCode);

		if (requestCode == 10) {
			// Result codes 1 and 100 reload the same list as onCreateView and mark this activity's
			// result as 1.
			if (resultCode == 1 || resultCode == 100) {
				if (offerType != null && offerType.equals("InStoreMobile")
						&& branchSelected != null) {
					getAllOffersInBranch(merchant, branchSelected);
				} else {
					executeMerchantOffersByPopularity(merchant.merchantId,
							offerType);
				}

				getActivity().setResult(1);
			}

			// Result 1 also expects data with "Venue_name", "Image_url" and "Venue_id"; the rating
			// dialog appears only when both strings are present, and the id defaults to -1.
			if (resultCode == 1) {
				String merchantName = data
						.getStringExtra("Venue_name");
				String favImageUrl = data
						.getStringExtra("Image_url");
				int favMerchantId = data.getIntExtra("Venue_id", -1);

				if (merchantName != null && favImageUrl != null) {
					Utils.showRateMerchantDialog(getActivity(), favMerchantId,
							merchantName, favImageUrl);
				}
			}

			L.d(TAG, "OnActivityResult", "From offer page");

			// The favourite flag is forwarded regardless of result code, and only when the host is
			// ActMerchantOffers.
			if (data != null && data.hasExtra("Venue_fav")) {
				L.d(TAG, "OnActivityResult", "There is an extra");
				boolean favorite = data.getBooleanExtra("Venue_fav",
						false);

				if (getActivity() instanceof ActMerchantOffers) {
					((ActMerchantOffers) getActivity())
							.setMerchantFavStatus(favorite);
				}
			}
		}
	}

    @Override
    public void itemClicked(int position) {
        // The adapter position maps to the offer id used for the detail request.
        int offerId = mOfferAdapter.getOffer(position).getId();

        // Copies the current list into merchant, together with the branch when one is known.
        if (offers != null && branchSelected != null) {
            merchant.setOffersInfo(offers, branchSelected);
        } else if (offers != null){
            merchant.setOffersInfo(offers);
        }

        // Branch id 0 is sent when no branch is selected.
        if (branchSelected != null) {
            getOfferDetails(offerId, branchSelected.branchId);
        } else {
            getOfferDetails(offerId, 0);
        }

    }

    /**
     * Implemented by a host that wants the chosen offer id directly instead of an activity result
     * or a detail page.
     */
    public interface ChooseOfferListener {
		void selectedOfferId(int offerId);
	}
}
