/*
 * Only checks that the removal reply parses as JSON; nothing is stored, and a parse error is
 * printed and otherwise ignored.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseRemoveFavouriteVenue extends BaseResponse {

	public ResponseRemoveFavouriteVenue(String rawJSON) {
		try {
			new JSONObject(rawJSON);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d("ResponseAddFavouriteVenue", "INFO", "INFO:");
	}

}
