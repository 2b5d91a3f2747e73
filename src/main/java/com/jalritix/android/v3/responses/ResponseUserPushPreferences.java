/*
 * Reads the user's push messaging permission from "PushMessagingAllowed".
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUserPushPreferences extends BaseResponse {

	public boolean pushMessagingAllowed;

	public ResponseUserPushPreferences(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);
			// A missing or non-boolean value throws, so pushMessagingAllowed stays false, the same
			// as an explicit false in the reply.
			pushMessagingAllowed = JSON.getBoolean("PushMessagingAllowed");

		} catch (JSONException e) {
			// failure
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d(ResponseUserPushPreferences.class.getSimpleName(), "INFO", "INFO:");
	}

}
