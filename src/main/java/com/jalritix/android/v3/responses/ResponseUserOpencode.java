/*
 * Reads the code string nested at "RedemptionMedia" then "Code".
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUserOpencode extends BaseResponse {

	public String code;

	public ResponseUserOpencode(String rawJSON) {
		try {
			JSONObject JSON = new JSONObject(rawJSON);
			JSONObject RedemptionMedia = JSON.getJSONObject("RedemptionMedia");
			// Either key missing throws, which leaves code null after the stack trace is printed.
			code = RedemptionMedia.getString("Code");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showInfo() {
		L.d(ResponseUserOpencode.class.getSimpleName(), "INFO", "INFO:");
	}

}
