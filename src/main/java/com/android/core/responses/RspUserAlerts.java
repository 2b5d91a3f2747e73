/*
 * Reads a reply listing alert categories into a list of CategoryAlert objects, each filled by its
 * own parseFromJson. getCategories hands back that list, or null if no parse has reached the
 * allocation.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.CategoryAlert;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Any response class that that inherits {@link Response}.
 */
public class RspUserAlerts extends Response {
    private ArrayList<CategoryAlert> categories;

    /**
     * The constructor of the {@link RspUserAlerts}.
     */
    public RspUserAlerts() {

    }

    @Override
    public final int getResponseCode() {
        return 506;
    }

    @Override
    public boolean parseFromRawData(byte[] data) throws ParseException {
        try {
            String response = new String(data);

            L.d("RspUserAlerts", "ParseFromRawData", "This is the response: " + response);
            JSONObject j = new JSONObject(response);

            // getJSONArray throws rather than returning null when "Results" is missing or is not
            // an array, so that case ends in the false return below.
            JSONArray results = j.getJSONArray("Results");

            if (results != null) {

                // Each successful read of "Results" replaces any earlier list with a new one,
                // using the element count as the capacity hint.
                categories = new ArrayList<CategoryAlert>(results.length());

                for (int i = 0; i < results.length(); i++) {

                    CategoryAlert cat = new CategoryAlert();
                    cat.parseFromJson((JSONObject) results.get(i));
                    categories.add(cat);
                }
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {

        }
        return false;
    }

    public ArrayList<CategoryAlert> getCategories() {
        return categories;
    }

}
