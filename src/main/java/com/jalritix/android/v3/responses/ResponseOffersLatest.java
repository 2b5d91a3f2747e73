/*
 * Parses one page of the "Offers" array of a JSON reply into Merchant objects, each filled by
 * buildFromV3PopularOffers, and sets nextPage when the "Links" array has any entry. merchants
 * stays null when the offers array is empty or the reply is malformed.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Merchant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseOffersLatest extends BaseResponse {

    //Class Objects
    public boolean nextPage;

    //Objects
    public ArrayList<Merchant> merchants;

    public ResponseOffersLatest(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

            JSONArray shops = json.getJSONArray("Offers");
            if (shops != null && shops.length() > 0) {

                // The list is assigned before the loop, so if an entry throws, it keeps the
                // merchants parsed before it.
                merchants = new ArrayList<>();
                for (int i = 0; i < shops.length(); i++) {
                    Merchant shop = new Merchant();
                    shop.buildFromV3PopularOffers(shops.getJSONObject(i));

                    merchants.add(shop);
                }
            }

            //Check if there's a "Next Link"
            JSONArray links = json.getJSONArray("Links");
            // Reached only when "Links" exists; a missing key throws above, leaving nextPage false
            // while merchants is already filled.
            if (links.length() > 0) {
                nextPage = true;
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }

    }

    public void showInfo() {
        L.d("ResponseOffersLatest", "INFO", "INFO:");
    }
}
