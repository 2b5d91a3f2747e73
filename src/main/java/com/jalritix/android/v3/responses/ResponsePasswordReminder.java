/*
 * Parses the reply only to confirm it is valid JSON; no field is read or kept, and a parse failure
 * is just printed.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponsePasswordReminder extends BaseResponse {

	public ResponsePasswordReminder(String rawJSON) {

		try {
			new JSONObject(rawJSON);

		} catch (JSONException e) {
			// failure
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d(ResponsePasswordReminder.class.getSimpleName(), "INFO", "INFO:");
	}

}
