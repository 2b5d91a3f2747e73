/*
 * Builds a PUT to the user favourites endpoint that sends one or more venue ids, then applies the
 * standard headers once the request exists.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseAddFavouriteVenue;
import com.jalritix.android.v3.utils.BaseRequestV3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdAddFavouriteVenue extends BaseCommand<ResponseAddFavouriteVenue> {

    public static String TAG = "CmdAddFavouriteVenue";

    private static String ENDPOINT_URL = "/user/favourites";

    /**
     * Wraps the single id in a one-element list, so both constructors share initRequest.
     */
    public CmdAddFavouriteVenue (int apiEnvironment, String api, double lat, double lng,
                                 int body, String countryCode) {
        List<Integer> bodyArray = new ArrayList<>();
        bodyArray.add(body);
        initRequest(getUrl(apiEnvironment), bodyArray);
        setBaseHeaders(api, lat, lng, countryCode);
    }

    public CmdAddFavouriteVenue (int apiEnvironment, String api, double lat, double lng, List<Integer> body, String countryCode) {
        initRequest(getUrl(apiEnvironment), body);
        setBaseHeaders(api, lat, lng, countryCode);
    }


    /**
     * Requires a non-empty list, because body.get(0) runs before the loop. The ids are joined into
     * one comma-separated string, not a JSON array, so [12, 34, 56] is sent as MerchantIds
     * "12,34,56" and [7] as "7".
     */
    protected void initRequest(String url, List<Integer> body) {
        // create json object from body params
        JSONObject jsonBody = new JSONObject();
        try {
            String bodyString = "" + String.valueOf(body.get(0));

            for (int i = 1; i < body.size(); i++){
                bodyString += "," + String.valueOf(body.get(i));
            }

            jsonBody.put("MerchantIds", bodyString);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // create request
        mReq = new BaseRequestV3<>(
            Request.Method.PUT,
            url,
            ResponseAddFavouriteVenue.class,
            jsonBody,
            this,
            this
        );
        // The tag lets callers cancel every pending request of this kind through the queue's
        // cancelAll(tag).
        mReq.setTag(TAG);

    }


    private String getUrl(int apiEnvironment) {
        return getBaseApiUrl(apiEnvironment) + ENDPOINT_URL;

    }

}
