/*
 * Parses a reply into at most one MultipleOffers, built from the first element of "Results". An
 * empty array still counts as success: parseFromRawData returns true and multipleOffer is not
 * assigned, so callers must check getMultipleOffer for null. A JSONException or OutOfMemoryError
 * gives false.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.MultipleOffers;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspOfflineOfferDownload extends Response {

	private MultipleOffers multipleOffer;

	public RspOfflineOfferDownload () {
		super();
	}

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {
		boolean ret = false;

		try {

			String aux = new String(data);

			L.d("RspOfflineOfferDownload", "parseFromJSON", aux);

			JSONObject json = new JSONObject (aux);
			JSONArray results = json.getJSONArray("Results");

			// Elements after the first are ignored.
			if (results.length() > 0) {
				multipleOffer = new MultipleOffers();
				multipleOffer.buildFromOffersVenueJson(results.getJSONObject(0));
			}

			ret = true;

		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ret = false;
		}

		return ret;
	}

	@Override
	public int getResponseCode() {
		return 323;
	}

	public MultipleOffers getMultipleOffer() {
		return multipleOffer;
	}

	public void setMultipleOffer(MultipleOffers multipleOffer) {
		this.multipleOffer = multipleOffer;
	}

	public void showInfo() {
		// Logs an empty message first, then the offer's own details if an offer is present.
		L.d("RspOfflineOfferDownload", "showInfo", "");

		if (multipleOffer != null) {
			multipleOffer.showInfo();
		}
	}

}
