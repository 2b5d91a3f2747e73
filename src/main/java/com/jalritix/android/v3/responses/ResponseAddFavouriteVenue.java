/*
 * Checks that the server reply parses as a JSON object and keeps nothing from it. A malformed
 * reply only prints a stack trace, and showInfo logs a bare header.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAddFavouriteVenue extends BaseResponse {

    public ResponseAddFavouriteVenue(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public void showInfo() {
        L.d("ResponseAddFavouriteVenue", "INFO", "INFO:");

    }
}
