/*
 * Loads offers similar to the one named in the fragment's arguments, shows their merchants in a
 * grid, and opens a detail screen when one is tapped. onCreateView reads the offer id, offer type
 * and logo URL, binds the views, then sends the similar-offers request; the reply shows either the
 * grid or a filler with the merchant logo. A tap first fetches full details for the item's first
 * offer and first branch behind a progress dialog, then openOfferRightPage picks
 * ActCompetitionPage or ActSingleOffer from the returned offer. offerType is forwarded both in the
 * list request and to ActSingleOffer.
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
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.AdapterSimilarOffers;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdOfferDetails;
import com.jalritix.android.v3.commands.CmdOffersSimilar;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.items.OfferInfo;
import com.jalritix.android.v3.responses.ResponseOfferDetails;
import com.jalritix.android.v3.responses.ResponseOffersSimilar;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.util.ArrayList;

public class FragSimilarOffers extends VCCommandFragment implements
		AdapterSimilarOffers.RecyclerViewClickListener {

	/**
	 * Tag set on each request so onDestroy can clean their listeners on the shared request queue.
	 */
	private static final String TAG = "FragSimilarOffers";
	private GridLayoutManager layoutManager;
	private AdapterSimilarOffers mOfferAdapter;
	private RecyclerView recyclerView;

	/**
	 * Holds the no-results text and logo; initFiller fills it in and makes it visible.
	 */
	private RelativeLayout filler;
	/**
	 * Loading indicator for the list request only; the details request uses the progress dialog
	 * instead.
	 */
	private LinearLayout loadingContent;

	// UI
	private View mRootView;

	// DATA
	private int offerId;
	/**
	 * From the Offer_type argument and may be null; sent with the list request and passed on to
	 * ActSingleOffer.
	 */
	private String offerType;
	private String merchantLogoUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments must be read first, since getSimilarOffers uses offerId and offerType.
		readExtras();

		mRootView = inflater.inflate(R.layout.frag_similar_offers, container,
				false);

		initViews();
		getSimilarOffers(offerId);

		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// mOfferAdapter stays null when no offers were shown, hence the check.
		if (mOfferAdapter != null) {
			mOfferAdapter.resetAdapter();
		}

		App.getRequestQueue().cleanListeners(TAG);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/***************************************
	 * Read Extras
	 ****************************************/
	private void readExtras() {
		Bundle extras = getArguments();
		if (extras != null) {
			if (extras != null) {
				// Bundle.getInt gives 0 when Offer_id is absent, and getString gives null for a
				// missing type or image URL.
				offerId = extras.getInt("Offer_id");
				offerType = extras.getString("Offer_type");
				merchantLogoUrl = extras.getString("Image_url");
			}
		}
	}

	/***************************************
	 * Init Vies
	 ***************************************/
	private void initViews() {
		recyclerView = (RecyclerView) mRootView
				.findViewById(R.id.listView_more_offers);
		filler = (RelativeLayout) mRootView.findViewById(R.id.filler);
		loadingContent = (LinearLayout) mRootView
				.findViewById(R.id.loadingContent);

		// Column count comes from the grid_collumns integer resource.
		layoutManager = new GridLayoutManager(getActivity(),
				getResources().getInteger(R.integer.grid_collumns));
		recyclerView.setLayoutManager(layoutManager);
	}

	/***************************************************************
	 * 
	 * Show Offers
	 * 
	 **************************************************************/
	private void showOffers(ArrayList<Merchant> offers) {
		// A fresh adapter replaces any earlier one and the list is made visible; each item is a
		// Merchant carrying its offers.
		mOfferAdapter = new AdapterSimilarOffers(this, offers,getActivity());
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setAdapter(mOfferAdapter);
	}

	/***************************************************************
	 * 
	 * FILLER
	 * 
	 **************************************************************/

	/***************************************
	 * Shows the filler when there are no similar offers
	 ****************************************/
	private void initFiller() {
		// The logo path is built by Utils.getImagePath from merchantLogoUrl with Constants.LOGO
		// and loaded through the shared image loader.
		String noOffersText = getActivity().getString(R.string.SimilarOffers_filler);
		((TextView) mRootView
				.findViewById(R.id.frag_more_offers_filler_txt_details))
				.setText(noOffersText);

		((NetworkImageView) mRootView
				.findViewById(R.id.frag_more_offers_filler_img))
				.setImageUrl(
						Utils.getImagePath(null, merchantLogoUrl,
								null, getActivity(),
								Constants.LOGO),
								App.getImageLoader(), true);
		filler.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}

	/***************************************************************
	 * 
	 * SERVER
	 * 
	 **************************************************************/

	private void getSimilarOffers(final int offerId) {
		message = getResources().getString(R.string.ActMain_dlg_loadingOffer);

		recyclerView.setVisibility(View.GONE);
		loadingContent.setVisibility(View.VISIBLE);

		// offerId and offerType identify the source offer; location and UUID are read from
		// ApplicationContext at call time.
		CmdOffersSimilar command = new CmdOffersSimilar(Settings.server_type,
				Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(), 1,
				offerId, offerType, null, null,
				ApplicationContext.getInstance().getUUID());

		command.setListeners(
				new Response.Listener<ResponseWrapper<ResponseOffersSimilar>>() {

					@Override
					public void onResponse(
							ResponseWrapper<ResponseOffersSimilar> response) {
						// Replies arriving after the fragment lost its activity, or while it is
						// finishing, are dropped, since the view calls below need it.
						if (getActivity() != null && !getActivity().isFinishing()) {
							loadingContent.setVisibility(View.GONE);
							// A null or empty merchants list shows the filler with the merchant
							// logo instead of the grid.
							if (response.getResponse().merchants != null
									&& response.getResponse().merchants.size() > 0) {
								showOffers(response.getResponse().merchants);
							} else {
								initFiller();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() != null && !getActivity().isFinishing()) {
							// On failure the general error message is shown and the filler
							// replaces the loading view.
							Alerts.displayError(getActivity(),
									R.string.ActSingleOffer_toast_generalError);

							loadingContent.setVisibility(View.GONE);
							initFiller();
						}
					}
				});
		command.setTag(TAG);
		command.execute();
	}
	
	/**
	 * Runs once per tap; the progress dialog shown here is dismissed by whichever callback runs,
	 * provided the activity is still live.
	 */
	private void getOfferDetails (final int offerId, int branchId){
		message = getResources().getString(R.string.ActMain_dlg_loadingOffer);
		showProgressDialog();

		CmdOfferDetails command = new CmdOfferDetails(
				Settings.server_type,
				Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(), offerId,
				branchId, null,
				ApplicationContext.getInstance().getUUID());

		command.setListeners(
				new Response.Listener<ResponseWrapper<ResponseOfferDetails>>() {

					@Override
					public void onResponse(
							ResponseWrapper<ResponseOfferDetails> response) {
						if (getActivity() != null && !getActivity().isFinishing()) {

							dismissProgressDialog();
							Merchant merchant = response.getResponse().merchant;
							// A reply without a merchant shows the general error message instead
							// of opening a page.
							if (merchant != null) {

								openOfferRightPage(merchant, offerId);
							} else {
								Alerts.displayError(getActivity(),
										R.string.ActSingleOffer_toast_generalError);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() != null && !getActivity().isFinishing()) {

							dismissProgressDialog();

							// Errors are first passed to ErrorHandler with an endpoint label, then
							// the general error message is also shown.
							ErrorHandler.analyzeError(mAnalyticsHelper, getActivity(),
									error, "GET - /offers/{OfferIds}", null,
									null, 0);
							Alerts.displayError(getActivity(),
									R.string.ActSingleOffer_toast_generalError);
						}
					}
				});
		command.setTag(TAG);
		command.execute();
	}
	
	/**
	 * isOnlineCode is tested before isCompetition, so an offer that is both opens ActSingleOffer;
	 * only a non-online-code competition opens ActCompetitionPage. getOfferById must find offerId
	 * in the merchant, because its result is used without a null check.
	 */
	private void openOfferRightPage(Merchant item, int offerId) {
		OfferInfo offer = item.getOfferById(offerId);
		if (offer.isOnlineCode()) {
			openOfferDetailsPage(item, offerId);
		} else if (offer.isCompetition()) {
			openCompetitionDetailsPage(item, offerId);
		} else {
			openOfferDetailsPage(item, offerId);
		}
	}

	
	/***************************************
	 * Offer Single
	 ****************************************/

	private void openOfferDetailsPage(Merchant merchantImpl, int offerId) {
		Intent intent = new Intent(
				getActivity(),
				ActSingleOffer.class);
		intent.putExtra("Merchant", merchantImpl);
		intent.putExtra("Offer_id", offerId);
		// The branch id sent on comes from the fetched merchant's first branch.
		intent.putExtra("Branch_id", merchantImpl.getFirstBranchId());
		intent.putExtra("Offer_type", offerType);
		intent.putExtra("From_choose_offer", false);
		// Both detail screens use request code 10, so their results cannot be told apart by
		// request code.
		startActivityForResult(intent, 10);
	}
	
	private void openCompetitionDetailsPage (Merchant merchantImpl, int offerId){
		Intent intent = new Intent(getActivity(), ActCompetitionPage.class);
		intent.putExtra("Merchant", merchantImpl);
		intent.putExtra("Offer_id", offerId);
		// The competition screen receives a style resource id under the "theme" key.
		intent.putExtra("theme", R.style.Theme_Styled_Competitions);
		startActivityForResult(intent, 10);
	}

	@Override
	public void itemClicked(int pos) {
		// mOfferAdapter is assigned only in showOffers, so a tap can only arrive after a non-empty
		// list was shown.
		getOfferDetails(mOfferAdapter.getOffer(pos).getFirstId(),mOfferAdapter.getOffer(pos).getFirstBranchId());
	}
}
