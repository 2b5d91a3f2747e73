/*
 * Parses the add/update-alert reply as JSON and returns true only when its top-level ErrorType is
 * 0. Malformed JSON, a missing ErrorType or a memory failure give false.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.AlertOptions;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RspAddUpdateUserAlert extends Response {

	private ArrayList<AlertOptions> alertOptions;

	@Override
	public final int getResponseCode() {
		return 505;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;
		try {

			String aux = new String(xml);

			L.d("RspAddUpdateUserAlert", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);
			// getInt also accepts a numeric string such as "0", and it throws JSONException when
			// the key is absent.
			int errorType = json.getInt("ErrorType");
			if (errorType == 0) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ret = false;
		}

		L.d("RspAddUpdateUserAlert", "ParseFromRawData", "Return " + ret);

		return ret;
	}

	public ArrayList<AlertOptions> getAlertOptions() {
		return this.alertOptions;
	}
}
