/*
 * Reads the "Removed" flag of a remove-saved-offer reply into removed.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseRemoveOfferSave extends BaseResponse {

	public boolean removed;

	public ResponseRemoveOfferSave(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);
			// If "Removed" is missing or not a boolean, getBoolean throws and removed keeps its
			// default false, so false can mean either that the reply said false or that the key
			// could not be read.
			removed = JSON.getBoolean("Removed");

		} catch (JSONException e) {
			// failure
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d(ResponseRemoveOfferSave.class.getSimpleName(), "INFO", "INFO:");
	}

}
