/*
 * Wraps one MultipleOffers per venue entry. The constructor creates it, parseFromJSON fills it in
 * place from a JSON object, and callers read it back.
 */
package com.android.core.responses;

import com.android.core.items.MultipleOffers;

import org.json.JSONException;
import org.json.JSONObject;

public class RspOffersVenue {

	private MultipleOffers multipleOffers;

	public RspOffersVenue () {
		multipleOffers = new MultipleOffers();
	}

	public void parseFromJSON(JSONObject json) throws JSONException {
		multipleOffers.buildFromOffersVenueJson(json);
	}

	public MultipleOffers getMultipleOffers() {
		return multipleOffers;
	}

	public void setMultipleOffers(MultipleOffers multipleOffers) {
		this.multipleOffers = multipleOffers;
	}

	public void showInfo() {

		// Needed because setMultipleOffers can store null.
		if (multipleOffers != null) {
			multipleOffers.showInfo();
		}
	}
}
