/*
 * Builds the user's saved offers from the "Offers" array, one Merchant per entry via
 * buildFromV3SavedOffers, with no paging flag.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUserSavedOffers extends BaseResponse {

	public ArrayList<Merchant> merchants;

	public ResponseUserSavedOffers(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);

			/* OFFERS */
			JSONArray OffersList = JSON.getJSONArray("Offers");
			if (null != OffersList) {
				// An empty array leaves merchants null; a missing key or a bad element throws and
				// is printed, keeping any merchants built before it.
				if (OffersList.length() > 0) {
					merchants = new ArrayList<Merchant>();

					for (int i = 0; i < OffersList.length(); i++) {
						Merchant newMerchant = new Merchant();
						newMerchant.buildFromV3SavedOffers(OffersList.getJSONObject(i));
						merchants.add(newMerchant);
					}
				}
			}

		} catch (JSONException e) {
			// failure
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d(ResponseUserSavedOffers.class.getSimpleName(), "INFO", "INFO:");
	}

}
