/*
 * Reads the country id and code from a JSON reply. If "CountryId" is missing, the code is not read
 * either, so countryId stays 0 and countryCode null.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseLocationInfo extends BaseResponse {

    //Objects
    public int countryId;
    public String countryCode;

    public ResponseLocationInfo(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

            countryId = json.getInt("CountryId");
            countryCode = json.getString("CountryCode");

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public void showInfo() {
        L.d("ResponseLocationInfo", "INFO", "INFO:");
    }
}
