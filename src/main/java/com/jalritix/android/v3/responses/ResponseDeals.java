/*
 * Parses the lowercase "deals" array of a JSON reply into Deal objects and records whether parsing
 * failed. getDeals returns null both on failure and for an empty array, and isError tells the two
 * cases apart.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Deal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseDeals extends BaseResponse {

    private Deal[] deals;
    private boolean error = false;

    public ResponseDeals(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

            JSONArray allDeals = json.getJSONArray("deals");

            if (allDeals != null && allDeals.length() > 0) {
                // deals is assigned before the loop, so the catch has to clear it to drop a partly
                // filled array.
                deals = new Deal[allDeals.length()];
                for (int i = 0; i < allDeals.length(); i++) {
                    Deal d = new Deal();
                    d.parseFromJSONV3(allDeals.getJSONObject(i));
                    deals[i] = d;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // error is set only for a malformed reply or entry; an empty array leaves it false.
            error = true;
            deals = null;

        }

    }

    public Deal[] getDeals() {
        return deals;
    }

    public boolean isError() {
        return error;
    }

    public void showInfo() {
        L.d("ResponseDeals", "INFO", "INFO:");
    }
}
