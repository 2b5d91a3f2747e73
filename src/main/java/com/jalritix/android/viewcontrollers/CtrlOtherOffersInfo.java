/*
 * Drives the links to other offers, similar offers and similar merchants shown for an offer.
 * create looks up the three text views and attaches one shared click listener, and it must run
 * before setData, because the refresh writes to those views. setData stores the merchant, offer
 * id, offer type and offer count, then shows or hides the more-offers link. Clicks start other
 * activities for a result through the held activity, or close it when the screen was reached from
 * choosing an offer.
 */
package com.jalritix.android.viewcontrollers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalritix.android.ActMoreOffers;
import com.jalritix.android.ActSimilarMerchants;
import com.jalritix.android.ActSimilarOffers;
import com.jalritix.android.R;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.L;
import com.jalritix.android.v3.items.Merchant;

public class CtrlOtherOffersInfo extends BaseController {

    // Variables

    private Activity activity;
    /**
     * When true, the more-offers link closes this screen instead of opening the more-offers list.
     */
    private boolean fromChooseOffer;

    private ViewGroup mRootView;

    private TextView  tChangeOffer;
    private TextView  tSimilarOffers;
    private TextView  tSimilarMerchants;

    private int offerId;
    private int totalOffers;
    private String offerType;
    private Merchant merchant;

    // Set-up and populate

    public CtrlOtherOffersInfo(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * This must be called before any manipulation of the view can be made
     *
     * @param rootView The root view of the activity
     */
    @Override
    public void create(View rootView) {
        mRootView = (ViewGroup) rootView;
        initViews();
        initListeners();
    }

    /**
     * MUST be called within resume of the controlling class
     */
    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Must be called in the destroy method
     */
    @Override
    public void destroy() {
        super.destroy();
        activity = null;
    }

    // Public setters

    /**
     * This must be called in order to populate the controller
     *
     * @param merchant
     * @param totalOffers
     * @param offerType
     * @param offerId
     * @param fromChooseOffer
     */
    public void setData(Merchant merchant, final int totalOffers, final String offerType, final int offerId, final boolean fromChooseOffer) {

        L.d("CtrlOtherOffersInfo", "setData", "Total offers is = " + totalOffers);

        //Refreshing the view

        this.offerId = offerId;
        this.totalOffers = totalOffers;
        this.offerType = offerType;
        this.merchant = merchant;
        this.fromChooseOffer = fromChooseOffer;

        refreshMoreOffersInfo();
    }

    // Data manipulation

    private void initViews() {

        tChangeOffer = mRootView.findViewById(R.id.Branch_txt_changeOffer);
        tSimilarOffers = mRootView.findViewById(R.id.Similar_txt_offer);
        tSimilarMerchants = mRootView.findViewById(R.id.Similar_txt_merchants);

    }

    private void initListeners() {
        tChangeOffer.setOnClickListener(onClickListener);
        tSimilarOffers.setOnClickListener(onClickListener);
        tSimilarMerchants.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id so the three links share one listener; any other id does
            // nothing.
            switch (v.getId()) {
                case R.id.Branch_txt_changeOffer:
                    if (fromChooseOffer) {
                        activity.finish();
                    } else {
                        openMoreOffersScreen();
                    }

                    break;

                case R.id.Similar_txt_offer:

                    openSimilarOffers();
                    break;

                case R.id.Similar_txt_merchants:

                    openSimilarMerchants();
                    break;
            }
        }
    };

    /**
     * The link is shown only when there is more than one offer. For any type other than
     * InStoreMobile, the count is followed by the online-store wording, so 3 gives "3" plus that
     * text. The divider line is shown or hidden together with the link.
     */
    private void refreshMoreOffersInfo() {
        if (totalOffers > 1) {
            if (!offerType.equals("InStoreMobile")) {
                tChangeOffer.setText(totalOffers + " " + getResources().getString(R.string.ActSingleOffer_txt_more_offers_available_for_online_store));
            } else {
                tChangeOffer.setText(totalOffers + " " + getResources().getString(R.string.ActSingleOffer_txt_more_offers_available));
            }
            tChangeOffer.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.Branch_view_line).setVisibility(View.VISIBLE);
        } else {
            tChangeOffer.setVisibility(View.GONE);
            mRootView.findViewById(R.id.Branch_view_line).setVisibility(View.GONE);
        }

        // On tablets the link and its line are always hidden, which overrides the count check
        // above.
        if (Constants.IS_TABLET) {
            tChangeOffer.setVisibility(View.GONE);
            mRootView.findViewById(R.id.Branch_view_line).setVisibility(View.GONE);
        }
    }

    private void openMoreOffersScreen() {

        // Passes the merchant, the offer type and a flag marking entry from more offers; the
        // result returns to the activity under REQUEST_SELECTED_OFFER.
        Intent intent = new Intent(activity, ActMoreOffers.class);
        intent.putExtra("Merchant", merchant);
        intent.putExtra("Offer_type", offerType);
        intent.putExtra("From_more_offers", true);
        activity.startActivityForResult(intent, Constants.REQUEST_SELECTED_OFFER);
    }

    private void openSimilarOffers() {
        // Sends the offer type, the current offer id and the merchant logo to the similar-offers
        // screen.
        Intent i = new Intent(activity, ActSimilarOffers.class);
        i.putExtra("Offer_type", offerType);
        i.putExtra("Offer_id", offerId);
        i.putExtra("Image_url", merchant.merchantLogo);
        activity.startActivityForResult(i, Constants.REQUEST_SIMILAR_OFFERS);
    }

    private void openSimilarMerchants() {
        // Uses the same REQUEST_SIMILAR_OFFERS request code as openSimilarOffers and sends the
        // merchant id and logo.
        Intent i = new Intent(activity, ActSimilarMerchants.class);
        i.putExtra("Venue_id", merchant.merchantId);
        i.putExtra("Image_url", merchant.merchantLogo);
        activity.startActivityForResult(i, Constants.REQUEST_SIMILAR_OFFERS);
    }
}
