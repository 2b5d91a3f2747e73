/*
 * Reads the integer "CardPaymentStatus" of the first element of "Results" into the public
 * cardPaymentStatus field. It returns false if the array is empty, the key is missing or the body
 * is not JSON.
 */
package com.android.core.responses;

import com.android.core.general.L;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspPurchaseDeal extends Response {

	@Override
	public final int getResponseCode () {
		return 378;
	}

	/**
	 * Keeps its earlier value, 0 on a fresh object, when parsing fails before the assignment.
	 */
	public int cardPaymentStatus;

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {

		boolean ret = false;

		try {

			String aux = new String(data);

			L.d("RspPurchaseDeal", "ParseFromRawData", "This is the response: " + aux);

            JSONObject json = new JSONObject(aux);
            JSONArray results = json.getJSONArray("Results");
            cardPaymentStatus = ((JSONObject)results.get(0)).getInt("CardPaymentStatus");

			ret = true;

		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ret = false;
		}

		return ret;
	}
}
