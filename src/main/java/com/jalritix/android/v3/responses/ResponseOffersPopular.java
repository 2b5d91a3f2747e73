/*
 * Turns a paginated popular-offers response into a list of Merchant objects, each filled by
 * buildFromV3PopularOffers from one "Offers" entry, and flags nextPage when "Links" is non-empty.
 * Any JSONException is printed and stops parsing at the point where it happened.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseOffersPopular extends BaseResponse {

	public boolean nextPage;
	public ArrayList<Merchant> merchants;

	public ResponseOffersPopular(String rawJSON) {
		try {

			JSONObject JSON = new JSONObject(rawJSON);

			/* OFFERS */
			JSONArray OffersList = JSON.getJSONArray("Offers");
			if (null != OffersList) {
				// An empty array keeps merchants null, so callers must null-check rather than test
				// for size zero.
				if (OffersList.length() > 0) {
					merchants = new ArrayList<Merchant>();

					for (int i = 0; i < OffersList.length(); i++) {
						Merchant newMerchant = new Merchant();
						newMerchant.buildFromV3PopularOffers(OffersList.getJSONObject(i));
						merchants.add(newMerchant);
					}
				}
			}

			/* links */
			JSONArray linksList = JSON.getJSONArray("Links");
			// Any link entry at all counts as a further page; the link contents are not read.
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
		L.d(ResponseOffersPopular.class.getSimpleName(), "INFO", "INFO:");
	}
}
