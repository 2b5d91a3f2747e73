/*
 * Converts a paginated list of redeemed offers from "RedeemedOffers" into Merchant objects via
 * buildFromV3History, and sets nextPage when "Links" is non-empty. Parse errors are printed,
 * keeping what was built before them.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUserRedemptions extends BaseResponse {

	public ArrayList<Merchant> merchants;
	public boolean nextPage;

	public ResponseUserRedemptions(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);

			/* REDEMPTIONS */
			JSONArray OffersList = JSON.getJSONArray("RedeemedOffers");
			if (null != OffersList) {
				// A reply with no redeemed offers leaves merchants null.
				if (OffersList.length() > 0) {
					merchants = new ArrayList<Merchant>();

					for (int i = 0; i < OffersList.length(); i++) {
						Merchant newMerchant = new Merchant();
						newMerchant.buildFromV3History(OffersList.getJSONObject(i));
						merchants.add(newMerchant);
					}
				}
			}

			/* links */
			JSONArray linksList = JSON.getJSONArray("Links");
			// Only the presence of link entries matters; a missing "Links" key throws after the
			// list is filled and leaves nextPage false.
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
		L.d(ResponseUserRedemptions.class.getSimpleName(), "INFO", "INFO:");
	}

}
