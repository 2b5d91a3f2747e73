/*
 * Confirms only that the update reply is valid JSON; no field is read, and a parse failure is
 * printed without being recorded.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUserPushPreferencesUpdate extends BaseResponse {

	public ResponseUserPushPreferencesUpdate(String rawJSON) {
		try {
			new JSONObject(rawJSON);

		} catch (JSONException e) {
			// failure
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d(ResponseUserPushPreferencesUpdate.class.getSimpleName(), "INFO", "INFO:");
	}

}
