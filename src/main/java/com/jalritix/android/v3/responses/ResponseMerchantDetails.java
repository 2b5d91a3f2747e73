/*
 * Builds one Merchant from the first entry of the "Details" array of a JSON reply, using
 * buildFromV3Favourites.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Merchant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseMerchantDetails extends BaseResponse {

    //Objects
    public Merchant merchant;

    /**
     * Only the first entry of "Details" is used; an empty array throws and leaves merchant null.
     */
    public ResponseMerchantDetails(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

            JSONArray jsonArray = json.getJSONArray("Details");
            // The merchant is created before it is built, so the catch resets it to null instead
            // of handing out a half-built merchant.
            merchant = new Merchant();
            merchant.buildFromV3Favourites(jsonArray.getJSONObject(0));

        } catch (JSONException e) {
            merchant = null;
            e.printStackTrace();
        }
    }

    public void showInfo() {
        L.d("ResponseMerchantDetails", "INFO", "INFO:");
    }
}
