package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to transform the response from the server belonging to convert an msisdn user into an
 * email user.
 */
public class ResponseLinkSmsAccountEmailAccount extends BaseResponse {

    /**
     * The updated user token. This token will overwrite the user token already stored in prefs.
     */
    public String userToken;

    /**
     * userToken stays null if "UserToken" is missing or the body is not JSON.
     */
    public ResponseLinkSmsAccountEmailAccount(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);
            userToken = json.getString("UserToken");

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    public void showInfo() {
        L.d("ResponseLinkSmsAccountEmailAccount", "INFO", "INFO:");
    }
}
