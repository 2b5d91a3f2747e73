/*
 * Parses a list reply into one RspOffersVenue per element of "Results", together with the server's
 * "TotalResults" count. Callers get the results either as an array or as a list of MultipleOffers.
 * parseFromRawData must reach its allocation before getVenuesListLength is called, because venues
 * stays null until then. widgetSelected and requestId are only stored by the constructor for
 * callers to read back.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.MultipleOffers;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response that has as a result a list of venues
 */
public class RspOffers extends Response {

	private RspOffersVenue venues[];
	private int totalResults;
	public int widgetSelected;

	public int requestId;

    public RspOffers(int widgetSelected, int requestId) {
        super();
        this.widgetSelected = widgetSelected;
        this.requestId = requestId;
    }

    @Override
	public int getResponseCode () {
		return 0;
	}

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {
		boolean ret = false;

		try {

			String aux = new String(data);

			L.d("RspOffers", "parseFromJSON", aux);

			JSONObject json = new JSONObject (aux);

			// Read independently of the length of Results; nothing here ties the two numbers
			// together.
			totalResults = json.getInt("TotalResults");
			JSONArray resultArray = json.getJSONArray("Results");

			// If an element throws while parsing, the array stays allocated with null slots from
			// that index on; for example, with 3 results and index 1 failing, slots 1 and 2 are
			// null and the method returns false.
			venues = new RspOffersVenue[resultArray.length()];

			for (int i = 0; i < resultArray.length(); i++) {
				venues[i] = new RspOffersVenue();
				venues[i].parseFromJSON(resultArray.getJSONObject(i));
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

	/**
	 * Throws NullPointerException if venues was never allocated.
	 */
	public int getVenuesListLength () {
		return venues.length;
	}

	public int getTotalResults () {
		return totalResults;
	}

	public RspOffersVenue[] getVenues() {
		return venues;
	}

	/**
	 * Returns null, not an empty list, when venues was never allocated; otherwise gives one entry
	 * per venue in the same order.
	 */
	public ArrayList<MultipleOffers> getMultipleOffers () {
		ArrayList<MultipleOffers> multipleOffers = null;
		if (venues != null) {
			multipleOffers = new ArrayList<MultipleOffers>(venues.length);
			for (RspOffersVenue venue : venues) {
				multipleOffers.add(venue.getMultipleOffers());
			}
		}
		return multipleOffers;
	}

}
