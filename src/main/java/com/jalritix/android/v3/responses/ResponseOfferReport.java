/*
 * Checks only that the reply parses as a JSON object and stores nothing from it. A malformed reply
 * prints a stack trace without setting any error flag, and showInfo logs a bare header.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseOfferReport extends BaseResponse {

    public ResponseOfferReport(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);
            //No response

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
        L.d("ResponseOfferReport", "INFO", "INFO:");
    }
}
