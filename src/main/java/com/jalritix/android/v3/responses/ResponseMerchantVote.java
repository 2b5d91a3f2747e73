package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to transform the response from the merchant vote up or down.
 */
public class ResponseMerchantVote extends BaseResponse {

    /**
     * The body is parsed only to confirm it is JSON; nothing is extracted and errors are
     * swallowed.
     */
    public ResponseMerchantVote(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //======================================
    //
    //          Helper Methods
    //
    //======================================
    public void showInfo() {
        L.d("ResponseMerchantVote", "INFO", "INFO:");
    }
}
