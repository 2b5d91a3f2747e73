/*
 * Parses the add-card reply as JSON and reports success only when the first entry of its Results
 * array has CardPaymentStatus 504. Any JSON error or memory failure yields false.
 */
package com.android.core.responses;

import com.android.core.general.L;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspAddCard extends Response {

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;
		try {
			String aux = new String(xml);
			L.d("RspAddCard", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);

			JSONArray results = json.getJSONArray("Results");
			JSONObject buildedRespObject = (JSONObject) results.get(0);

			// An empty Results array or a missing status key throws JSONException, so the method
			// returns false.
			int errCod = buildedRespObject.getInt("CardPaymentStatus");
			if (errCod == 504) {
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

		L.d("RspAddCard", "ParseFromRawData", "Return " + ret);

		return ret;
	}

	@Override
	public final int getResponseCode() {
		return 375;
	}
}
