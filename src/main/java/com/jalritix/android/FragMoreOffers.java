/*
 * Shows the offers passed in the fragment's arguments and reports which one the user picks. When
 * there is more than one offer, it inflates a list, marks the preselected offer and, on each
 * click, tells the host activity the offer id and moves the highlight. With one offer or fewer, it
 * shows a filler layout with the venue name and logo instead. onAttach requires the host to
 * implement MoreOffersListener. readExtras must run before either layout is built, because both
 * read the parsed offer array.
 */
package com.jalritix.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.core.items.OfferInfo;
import com.jalritix.android.volley.NetworkImageView;
import com.base.android.library.utils.App;
import com.jalritix.android.general.Constants;
import com.jalritix.android.general.Utils;
import com.jalritix.android.list.ListAdapterMoreOffers;

import java.util.ArrayList;
import java.util.Arrays;

public class FragMoreOffers extends VCCommandFragment {

    private View mRootView;
    private ListView mMoreOffers;
    private ListAdapterMoreOffers mOfferAdapter;
    private ArrayList<OfferInfo> mOfferInfo;

    private MoreOffersListener mMoreOffersListener;

    private OfferInfo[] mOfferList;
    private String mLogoImgUrl;
    private String venueName;
    private int selectedId;

    /**
     * The host is notified first and then the adapter highlights the clicked offer, so the row
     * marking follows the click without waiting for the host.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OfferInfo offerInfo = mOfferAdapter.getOfferAt(position);
            int selectedOfferId = offerInfo.getId();
            mMoreOffersListener.selectedOfferId(selectedOfferId);
            mOfferAdapter.setSelectedOfferId(selectedOfferId);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        readExtras();

        // The arguments must carry "Offer_list", since its length decides the layout. Exactly one
        // offer, or none, gets the filler layout.
        if(mOfferList.length>1) {
            mRootView = inflater.inflate(R.layout.frag_more_offers, container, false);
            initViews();
            initListeners();
            init();
        } else {
            mRootView = inflater.inflate(R.layout.frag_more_offers_filler, container, false);
            initFiller();
        }

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails at attach time, with a message
            // naming the activity.
            mMoreOffersListener = (MoreOffersListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MoreOffersListener");
        }
    }


    private void readExtras() {
        Bundle args = getArguments();
        if (args != null) {
            Bundle extras = args;
            if (extras != null) {

                // there is a list of offers
                Parcelable params[] = extras.getParcelableArray("Offer_list");
                if (params != null) {
                    mOfferList = new OfferInfo[params.length];
                    // The array is copied element by element because a Parcelable[] cannot be cast
                    // to OfferInfo[]. System.arraycopy checks each element's type and throws
                    // ArrayStoreException if one is not an OfferInfo.
                    System.arraycopy(params, 0, mOfferList, 0, params.length);
                }
                // there is the url of the logo image
                mLogoImgUrl = extras.getString("Image_url");
                // there is the name of the venue
                venueName = extras.getString("Venue_name");

                // Bundle.getInt returns 0 when the key is absent, so in that case the preselected
                // id is 0.
                selectedId = extras.getInt("Offer_id");
            }
        }
    }

    private void initViews() {
        mMoreOffers = (ListView) mRootView.findViewById(R.id.listView_more_offers);
    }

    private void initListeners() {
        mMoreOffers.setOnItemClickListener(onItemClickListener);
    }

    private void init() {
        // The adapter gets a mutable copy of the offers rather than the array itself.
        mOfferInfo = new ArrayList<OfferInfo>(Arrays.asList(mOfferList));
        mOfferAdapter = new ListAdapterMoreOffers(getActivity(), R.layout.more_offers_row, 1, mOfferInfo, mLogoImgUrl);
        mOfferAdapter.setSelectedOfferId(selectedId);
        mMoreOffers.setAdapter(mOfferAdapter);
    }

    private void initFiller() {
        mOfferInfo = new ArrayList<OfferInfo>(Arrays.asList(mOfferList));
        // The venue name is inserted into the localized no-offers text.
        String details = String.format(getActivity().getString(R.string.ActSingleOffer_txt_no_offers), venueName);
        TextView txtDetails = (TextView) mRootView.findViewById(R.id.frag_more_offers_filler_txt_details);
        txtDetails.setText(details);
        NetworkImageView iv = (NetworkImageView) mRootView.findViewById(R.id.frag_more_offers_filler_img);
        iv.setImageUrl(Utils.getImagePath(null, mLogoImgUrl, null, getActivity(), Constants.LOGO), App.getImageLoader(), true);
    }

    public void setBrandColor(int brandColor) {
        // In the filler layout no adapter exists, so the colour is not applied.
        if (mOfferAdapter != null) {
            mOfferAdapter.setBrandColor(brandColor);
        }
    }

    @Override
    protected Handler createHandler() {
        // This fragment uses no handler.
        return null;
    }

    public interface MoreOffersListener {
        public void selectedOfferId(int offerId);
    }

}
