/*
 * Parses the alerts-for-item reply by turning every object in the required Results array into an
 * AlertOptions, stored in order in the list getAlertOptions returns.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.AlertOptions;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspAlertsForItem extends Response {

	private ArrayList<AlertOptions> alertOptions;

	@Override
	public final int getResponseCode() {
		return 504;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;
		try {
			String aux = new String(xml);
			L.d("RspAlertsForItem", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);

			// getJSONArray throws JSONException if Results is missing or not an array, so the
			// method then returns false and alertOptions keeps its previous value.
			JSONArray results = json.getJSONArray("Results");

			if (results != null) {

				// Presized to the element count; an empty Results array gives an empty list and
				// still returns true.
				alertOptions = new ArrayList<AlertOptions>(results.length());

				for (int i = 0; i < results.length(); i++) {
					AlertOptions cat = new AlertOptions();
					cat.parseFromJson((JSONObject) results.get(i));
					alertOptions.add(cat);
				}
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

	public ArrayList<AlertOptions> getAlertOptions() {
		return this.alertOptions;
	}
}
