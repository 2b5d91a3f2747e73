/*
 * Builds a GET request for one page of the user's favourites. initRequest appends the paging query
 * and creates mReq, after which the constructor sets the base headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseUserFavourites;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdUserFavourites extends BaseCommand<ResponseUserFavourites> {

    public static String TAG = "CmdUserFavourites";
    private static String ENDPOINT_URL = "/user/favourites";

    public CmdUserFavourites(int countryId, String token, double lat, double lng, int pageNumber, String language) {

        initRequest(getUrl(countryId), pageNumber);

        setBaseHeaders(token, lat, lng, language);
    }

    protected void initRequest(String url, int pageNumber) {

        // Page size is fixed at 25, so pageNumber alone selects which slice is returned; the
        // constructor passes it through unchecked.
        url += "?PageNumber=" + pageNumber + "&PageSize=25";

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseUserFavourites.class, (JSONObject) null, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
