/*
 * Loads merchants similar to the one named in the fragment's arguments and shows them in a grid,
 * or a filler with that merchant's logo when none come back. onCreateView reads Venue_id and
 * Image_url first, then binds the views and sends the request, so the id and logo URL are set
 * before either is used. While the request runs the list is hidden and loadingContent is shown.
 * Either callback hides loadingContent and shows the list or the filler; an error also shows a
 * general error message. A tap looks the merchant up in the adapter and opens ActMerchantOffers.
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
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.AdapterSimilarMerchants;
import com.jalritix.android.utils.Settings;
import com.jalritix.android.v3.commands.CmdMerchantsSimilar;
import com.jalritix.android.v3.items.Merchant;
import com.jalritix.android.v3.responses.ResponseMerchantsSimilar;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.util.ArrayList;

public class FragSimilarMerchants extends VCCommandFragment implements
		AdapterSimilarMerchants.RecyclerViewClickListener {

	/**
	 * Tag set on the request so onDestroy can clean its listeners on the shared request queue.
	 */
	private static final String TAG = "FragSimilarMerchants";
	private GridLayoutManager layoutManager;
	private AdapterSimilarMerchants mOfferAdapter;
	private RecyclerView recyclerView;

	/**
	 * Holds the no-results text and logo; initFiller fills it in and makes it visible.
	 */
	private RelativeLayout filler;
	/**
	 * Loading indicator shown when the request is sent and hidden again in both callbacks.
	 */
	private LinearLayout loadingContent;

	// UI
	private View mRootView;

	// DATA
	private int merchantId;
	/**
	 * Read from the Image_url argument and used only for the filler image.
	 */
	private String merchantLogoUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments must be read before the request is sent, because getSimilarMerchants uses
		// merchantId.
		readExtras();

		mRootView = inflater.inflate(R.layout.frag_similar_merchants,
				container, false);

		initViews();
		getSimilarMerchants(merchantId);

		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// mOfferAdapter stays null when no merchants were shown, hence the check.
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
				// Bundle.getInt gives 0 when Venue_id is absent, so the request is then sent with
				// merchant id 0; getString gives null for a missing Image_url.
				merchantId = extras.getInt("Venue_id");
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

		// Column count comes from the favourite_number_columns integer resource of the host
		// activity.
		layoutManager = new GridLayoutManager(getActivity(),
				getActivity().getResources().getInteger(R.integer.favourite_number_columns));
		recyclerView.setLayoutManager(layoutManager);
	}

	/***************************************************************
	 * 
	 * Show MerchantsList
	 * 
	 **************************************************************/
	private void showOffers(ArrayList<Merchant> offers) {
		// A fresh adapter replaces any earlier one and the list is made visible; the filler's
		// visibility is left as it is.
		mOfferAdapter = new AdapterSimilarMerchants(this, offers,getActivity());
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setAdapter(mOfferAdapter);
	}

	/***************************************************************
	 * 
	 * FILLER
	 * 
	 **************************************************************/

	/***************************************
	 * Shows the filler when there are no similar merchants
	 ****************************************/
	private void initFiller() {
		// The logo path is built by Utils.getImagePath from merchantLogoUrl with Constants.LOGO
		// and loaded through the shared image loader.
		String noOffersText = getActivity().getString(R.string.SimilarMerchants_filler);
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

	private void getSimilarMerchants(final int merchantId) {
		message = getResources().getString(R.string.ActMain_dlg_loadingOffer);

		// The list is hidden while the request runs, so a repeat call never shows stale results
		// under the loading view.
		recyclerView.setVisibility(View.GONE);
		loadingContent.setVisibility(View.VISIBLE);

		CmdMerchantsSimilar command = new CmdMerchantsSimilar(
				Settings.server_type, Settings.login_cookie,
				ApplicationContext.getInstance().getCurrentLatitude(),
				ApplicationContext.getInstance().getCurrentLongitude(), 1,
				merchantId, null,
				ApplicationContext.getInstance().getUUID());

		command.setListeners(
				new Response.Listener<ResponseWrapper<ResponseMerchantsSimilar>>() {

					@Override
					public void onResponse(
							ResponseWrapper<ResponseMerchantsSimilar> response) {
						// Replies arriving after the fragment lost its activity, or while it is
						// finishing, are dropped, since the views and getActivity calls below need
						// it.
						if (getActivity() != null && !getActivity().isFinishing()) {
							loadingContent.setVisibility(View.GONE);
							// A null or empty merchants list takes the same path as no results:
							// the filler with the merchant logo.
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
							// On failure the general error message is shown and the filler takes
							// the list's place, so the screen does not stay on the loading view.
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
	
	private void openMerchant (Merchant merchant) {

		Intent intent = new Intent(getActivity(), ActMerchantOffers.class);
		intent.putExtra("Merchant", merchant);
		// Started from the activity rather than the fragment, so the result for request code 541
		// is delivered to the host activity's onActivityResult.
		getActivity().startActivityForResult(intent, 541);
	}

	@Override
	public void itemClicked(int pos) {
		// A null merchant from the adapter is ignored, so such a tap opens nothing.
		Merchant merchant = mOfferAdapter.getMerchant(pos);
		if (merchant != null) {
			openMerchant(merchant);
		}
	}
}
