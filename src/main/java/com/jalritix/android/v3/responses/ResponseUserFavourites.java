/*
 * Turns a paginated favourites reply into Merchant objects via buildFromV3Favourites from the
 * "Merchants" array and sets nextPage when "Links" has any entry. JSON errors are printed and
 * leave whatever was parsed so far.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUserFavourites extends BaseResponse {

	public ArrayList<Merchant> merchants;

	public boolean nextPage;

	public ResponseUserFavourites(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);

			/* MERCHANTS */
			JSONArray MerchantList = JSON.getJSONArray("Merchants");
			if (MerchantList != null) {
				// An empty "Merchants" array keeps merchants null, not an empty list.
				if (MerchantList.length() > 0) {
					merchants = new ArrayList<Merchant>();

					for (int i = 0; i < MerchantList.length(); i++) {
						Merchant newMerchant = new Merchant();
						newMerchant.buildFromV3Favourites(MerchantList.getJSONObject(i));
						merchants.add(newMerchant);
					}
				}
			}

			/* links */
			JSONArray linksList = JSON.getJSONArray("Links");
			// If "Links" is missing, the throw comes after merchants is filled, so the list is
			// kept but nextPage stays false.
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
		L.d(ResponseUserFavourites.class.getSimpleName(), "INFO", "INFO:");
	}

}
