package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to transform the response from the server belonging to capture an MSISDN number for
 * sign-ups through SMS.
 */
public class ResponseMsisdnCaptureStart extends BaseResponse {

    /**
     * The updated user token. This token will overwrite the user token already stored in prefs.
     */
    public String userToken;

    /**
     * userToken stays null when "UserToken" is missing, so callers should not overwrite the stored
     * token with it.
     */
    public ResponseMsisdnCaptureStart(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);
            userToken = json.getString("UserToken");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void showInfo() {
        L.d("ResponseMsisdnCaptureStart", "INFO", "INFO:");
    }
}
