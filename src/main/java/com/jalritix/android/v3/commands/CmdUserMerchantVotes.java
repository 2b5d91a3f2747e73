/*
 * Builds a GET request for the votes the user has cast on merchants, with no query parameters and
 * no body. It uses the same path that the single-vote command posts to, and only the HTTP method
 * tells the two apart.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseUserMerchantVotes;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdUserMerchantVotes extends BaseCommand<ResponseUserMerchantVotes> {


    public static String TAG = "CmdUserMerchantsVotes";
    private static String ENDPOINT_URL = "/user/merchants/votes";

    public CmdUserMerchantVotes(int countryId, String token, double lat, double lng, String language) {

        initRequest(getUrl(countryId));
        setBaseHeaders(token, lat, lng, language);
    }

    protected void initRequest(String url) {

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseUserMerchantVotes.class, (JSONObject) null, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {

        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
