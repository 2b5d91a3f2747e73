/*
 * Builds a DELETE request that removes one or more merchants from the user's favourites, passing
 * their ids as a comma-separated MerchantIds query parameter. Both constructors call initRequest;
 * the single-id one wraps its id in a one-element list. Only the single-id constructor passes a
 * language to setBaseHeaders.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseRemoveFavouriteVenue;
import com.jalritix.android.v3.utils.BaseRequestV3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CmdRemoveFavouriteVenue extends BaseCommand<ResponseRemoveFavouriteVenue> {

    public static String TAG = "CmdRemoveFavouriteVenue";
    private static String ENDPOINT_URL = "/user/favourites";

    public CmdRemoveFavouriteVenue(int countryId, String token, double lat, double lng, int merchantId, String language) {

        List<Integer> merchantsIdsArray = new ArrayList<>();
        merchantsIdsArray.add(merchantId);

        initRequest(getUrl(countryId), merchantsIdsArray);
        setBaseHeaders(token, lat, lng, language);
    }

    public CmdRemoveFavouriteVenue(int countryId, String token, double lat, double lng, List<Integer> merchantIdsArray) {

        initRequest(getUrl(countryId), merchantIdsArray);
        setBaseHeaders(token, lat, lng);
    }

    protected void initRequest(String url, List<Integer> merchantIdsArray) {

        JSONObject requestObject = new JSONObject();

        // The list must hold at least one id, because an empty list throws
        // IndexOutOfBoundsException here. Ids 12 and 34 produce "?MerchantIds=12,34".
        String merchantIds = "" + String.valueOf(merchantIdsArray.get(0));

        for (int i = 1; i < merchantIdsArray.size(); i++) {
            merchantIds += "," + String.valueOf(merchantIdsArray.get(i));
        }


        url += "?MerchantIds=" + merchantIds;

        // The body is an empty JSON object; all ids travel in the query string.
        mReq = new BaseRequestV3<>(Request.Method.DELETE, url, ResponseRemoveFavouriteVenue.class, requestObject, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
