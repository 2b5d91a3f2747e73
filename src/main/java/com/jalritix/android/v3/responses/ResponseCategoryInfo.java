/*
 * Reads a category banner URL from a JSON reply: the "MediaUrl" of the first "Media" entry of the
 * first "Categories" entry. categoryBannerUrl stays null when that category has no "Media" key or
 * any step fails.
 */
package com.jalritix.android.v3.responses;

import com.jalritix.android.v3.general.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseCategoryInfo extends BaseResponse {

    //Objects
    public String categoryBannerUrl;

    public ResponseCategoryInfo(String response) {
        super();

        try {
            JSONObject json = new JSONObject(response);
            JSONArray categories = json.getJSONArray("Categories");
            // An empty "Categories" array throws here, and the catch absorbs it, leaving the URL
            // null.
            JSONObject category = categories.getJSONObject(0);

            if (category.has("Media")) {
                // A "Media" key holding an empty array throws on the next read, which also leaves
                // the URL null.
                JSONArray media = category.getJSONArray("Media");

                //Get the URL (cat banner)
                JSONObject banner = media.getJSONObject(0);

                categoryBannerUrl = banner.getString("MediaUrl");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void showInfo() {
        L.d("ResponseCategoryInfo", "INFO", "INFO:");

    }
}
