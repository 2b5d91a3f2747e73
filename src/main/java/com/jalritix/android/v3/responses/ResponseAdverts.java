/*
 * Turns a JSON reply into a list of Advert objects, one for each entry of its "Adverts" array,
 * each filled by buildFromV3Json. adverts stays null when that array is empty or the reply is
 * malformed.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.items.Advert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to transform the response from the database.
 */
public class ResponseAdverts extends BaseResponse {

    //Objects
    public ArrayList<Advert> adverts;

    public ResponseAdverts(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);

            JSONArray ads = json.getJSONArray("Adverts");

            if (ads != null && ads.length() > 0) {
                // The list is assigned before the loop, so if an entry throws partway through,
                // adverts keeps the adverts parsed before it.
                adverts = new ArrayList<>();
                for (int i = 0; i < ads.length(); i++) {

                    Advert ad = new Advert();
                    ad.buildFromV3Json(ads.getJSONObject(i));

                    adverts.add(ad);
                }
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public void showInfo() {
        L.d("ResponseAdverts", "INFO", "INFO:");
    }
}
