/*
 * Extracts the "UserToken" string from a registration reply into userToken.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseRegisterUser extends BaseResponse {

	public String userToken;

	public ResponseRegisterUser(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);
			// getString throws when "UserToken" is absent, so userToken then stays null after the
			// stack trace is printed.
			userToken = JSON.getString("UserToken");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d(ResponseRegisterUser.class.getSimpleName(), "INFO", "INFO:");
	}

}
