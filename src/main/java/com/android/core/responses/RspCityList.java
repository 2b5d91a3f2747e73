/*
 * Parses a list reply whose required Results array holds country entries, building a CountryId for
 * each in order. getFirstCountryId exposes the id of the first one.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.CountryId;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspCityList extends Response {

	private ArrayList<CountryId> countries;

	@Override
	public final int getResponseCode() {
		return 313;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;
		try {
			String aux = new String(xml);
			L.d("RspCityList", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);
			JSONArray results = json.getJSONArray("Results");

			// A missing or non-array Results throws JSONException before this point, so a failed
			// parse returns false and leaves countries as before.
			if (results != null) {
				countries = new ArrayList<CountryId>(results.length());
				for (int i = 0; i < results.length(); i++) {
					CountryId cat = new CountryId();
					cat.parseFromJson((JSONObject) results.get(i));
					countries.add(cat);
				}
			}
			ret = true;

		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ret = false;
		}

		L.d("RspCityList", "ParseFromRawData", "Return " + ret);

		return ret;
	}

	/**
	 * Falls back to 0 when nothing was parsed or Results was empty. For example, Results with ids
	 * 7 and 9 returns 7.
	 */
	public int getFirstCountryId() {
		return (countries != null && countries.size() > 0) ? countries.get(0).getId() : 0;
	}
}
