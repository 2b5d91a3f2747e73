/*
 * Turns the "Merchants" array of a JSON reply into Merchant objects, each filled by
 * buildFromV3Favourites. merchants stays null when the array is empty or the reply is malformed.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to transform the response from the database.
 */
public class ResponseMerchantsSimilar extends BaseResponse {

    //Objects
    public ArrayList<Merchant> merchants;

    public ResponseMerchantsSimilar(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

            JSONArray shops = json.getJSONArray("Merchants");

            if (shops != null && shops.length() > 0) {
                // The list is assigned before the loop, so an entry that throws leaves it holding
                // only the merchants parsed before it.
                merchants = new ArrayList<>();
                for (int i = 0; i < shops.length(); i++) {

                    Merchant shop = new Merchant();
                    shop.buildFromV3Favourites(shops.getJSONObject(i));

                    merchants.add(shop);
                }
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

    }

    public void showInfo() {
        L.d("ResponseMerchantsSimilar", "INFO", "INFO:");
    }
}
