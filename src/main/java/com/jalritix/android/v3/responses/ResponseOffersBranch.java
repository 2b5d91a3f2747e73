/*
 * Parses the "Offers" array of a JSON reply into OfferInfo objects, each filled by
 * buildFromJsonV3, and exposes them through getOffers.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.OfferInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseOffersBranch extends BaseResponse {

    private OfferInfo[] offers;

    public ResponseOffersBranch(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

            JSONArray allOffers = json.getJSONArray("Offers");

            if (allOffers != null && allOffers.length() > 0) {
                // Built in a local array and assigned only after every entry succeeds, so a
                // failing entry leaves offers null.
                OfferInfo[] parsed = new OfferInfo[allOffers.length()];
                for (int i = 0; i < allOffers.length(); i++) {
                    OfferInfo o = new OfferInfo();
                    o.buildFromJsonV3(allOffers.getJSONObject(i));
                    parsed[i] = o;
                }
                offers = parsed;
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

    }

    /**
     * Returns the stored array itself, which is null when the reply's array was empty or parsing
     * failed.
     */
    public OfferInfo[] getOffers() {
        return offers;
    }

    public void showInfo() {
        L.d("ResponseOffersBranch", "INFO", "INFO:");
    }
}
