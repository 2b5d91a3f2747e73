/*
 * Builds the list of similar offers from the "Offers" array using the same
 * buildFromV3PopularOffers mapping as the popular list, without any paging flag. Malformed JSON or
 * a missing key is printed and leaves merchants null.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseOffersSimilar extends BaseResponse {

	public ArrayList<Merchant> merchants;

	public ResponseOffersSimilar(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);

			/* MERCHANTS */
			JSONArray MerchantList = JSON.getJSONArray("Offers");
			if (MerchantList != null) {
				// An empty array leaves merchants null; if one element fails, the merchants built
				// before it stay in the list.
				if (MerchantList.length() > 0) {
					merchants = new ArrayList<Merchant>();

					for (int i = 0; i < MerchantList.length(); i++) {
						Merchant newMerchant = new Merchant();
						newMerchant.buildFromV3PopularOffers(MerchantList.getJSONObject(i));
						merchants.add(newMerchant);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d(ResponseOffersSimilar.class.getSimpleName(), "INFO", "INFO:");
	}

}
