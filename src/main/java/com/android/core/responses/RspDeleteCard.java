/*
 * Holds the card position given at construction and parses the delete-card reply, returning true
 * only when the JSON's ErrorType is 0.
 */
package com.android.core.responses;

import com.android.core.general.L;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspDeleteCard extends Response {

	/**
	 * Public and set only by the constructor. Parsing does not touch it, so it carries the
	 * caller's value through to whoever handles the response.
	 */
	public int cardPosition;

	public RspDeleteCard(int cardID) {
		super();
		this.cardPosition = cardID;
	}

	@Override
	public final int getResponseCode() {
		return 376;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;
		try {
			String aux = new String(xml);

			L.d("RspDeleteCard", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);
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
		L.d("RspDeleteCard", "ParseFromRawData", "Return " + ret);
		return ret;
	}

}
