/*
 * Builds one Merchant, together with its offers, from the first entry of the "Offers" array of a
 * JSON reply, using buildFromV3OfferDetails. merchant is null when that array is empty or parsing
 * fails.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Merchant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseOfferDetails extends BaseResponse {

    public Merchant merchant;

    public ResponseOfferDetails(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

            //Offers is actually all the merchant details + all related offers with extra json info
            JSONArray merchants = json.getJSONArray("Offers");

            if (merchants != null && merchants.length() > 0) {
                // The merchant is created before it is built, so the catch sets it back to null
                // rather than leaving a partly built merchant.
                merchant = new Merchant();
                merchant.buildFromV3OfferDetails(merchants.getJSONObject(0));
            }

        } catch (JSONException je) {
            je.printStackTrace();
            merchant = null;
        }
    }

    public void showInfo() {
        L.d("ResponseOfferDetails", "INFO", "INFO:");
    }
}
