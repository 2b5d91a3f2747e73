/*
 * Reads the "UserToken" string from a JSON reply; userToken stays null when the key is missing or
 * the reply is malformed, and showInfo logs only a header.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseMsisdnCaptureEnd extends BaseResponse {

    public String userToken;

    public ResponseMsisdnCaptureEnd(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);
            userToken = json.getString("UserToken");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showInfo() {
        L.d("ResponseMsisdnCaptureEnd", "INFO", "INFO:");
    }
}
