/*
 * Parses the merchant login reply by handing the whole JSON object to MultipleOffers. The getters
 * then expose its venue id and trading name, with defaults when it is null.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.MultipleOffers;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspLoginMerchant extends Response {

	private MultipleOffers multipleOffer;

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		// Conversion and logging happen outside the try, so unlike the other responses an
		// OutOfMemoryError here is not turned into false.
		String aux = new String(xml);
		L.d("RspLoginUser", "ParseFromRawData", "This is the response: " + aux);

		JSONObject json;
		boolean ret;
		try {
			json = new JSONObject(aux);
			// Assigned before building, so a JSONException thrown while building leaves this
			// object in place, and the getters still read it even though parse returned false.
			multipleOffer = new MultipleOffers();
			multipleOffer.buildFromVenueAllOffersWithLocationJson(json);
			ret = true;
		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		}
		return ret;
	}

	public MultipleOffers getMultipleOffers() {
		return multipleOffer;
	}

	public int getVenueId() {
		return (multipleOffer != null) ? multipleOffer.getVenuId() : 0;
	}

	public String getTradingName() {
		return (multipleOffer != null) ? multipleOffer.getTradingName() : null;
	}

	@Override
	public final int getResponseCode() {
		return 394;
	}

	public void showInfo() {
		if (multipleOffer != null)
			multipleOffer.showInfo();
	}
}
