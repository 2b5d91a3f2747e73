/*
 * Parses a paginated nearest-offers response into Merchant objects built by
 * buildFromV3NearestOffers, and sets nextPage when the response carries any links. Parse errors
 * are printed and swallowed, so callers may get a partly filled object.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseOffersNearest extends BaseResponse {

	public boolean nextPage;
	public ArrayList<Merchant> merchants;

	public ResponseOffersNearest(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);

			/* OFFERS */
			JSONArray OffersList = JSON.getJSONArray("BranchOffers");
			// merchants is created only for a non-empty array, so an empty "BranchOffers" leaves
			// it null rather than an empty list.
			if (null != OffersList) {
				if (OffersList.length() > 0) {
					merchants = new ArrayList<Merchant>();

					for (int i = 0; i < OffersList.length(); i++) {
						Merchant newMerchant = new Merchant();
						newMerchant.buildFromV3NearestOffers(OffersList.getJSONObject(i));
						merchants.add(newMerchant);
					}
				}
			}

			/* links */
			JSONArray linksList = JSON.getJSONArray("Links");
			// A missing "Links" throws after merchants is filled, so nextPage stays false while
			// merchants keeps its entries.
			if (linksList.length() > 0) {
				// we have other offers here
				nextPage = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d("ResponseOffersNearest", "INFO", "INFO:");
	}
}
