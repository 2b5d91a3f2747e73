/*
 * Builds a paged GET request for the user's redemptions. It uses the same path as the redeem
 * command, but with GET and no body. The constructor assembles the URL, stores the tagged request
 * in mReq, and then sets the base headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseUserRedemptions;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdUserRedemptions extends BaseCommand<ResponseUserRedemptions>{

    public static String TAG = "CmdUserRedemptions";
    private static String ENDPOINT_URL = "/user/redemptions";

    public CmdUserRedemptions(int environment, String token, double latitude, double longitude, String offerTypes,int pageNumber, String language){
        String url = getUrl(environment);
        initRequest(url, offerTypes, pageNumber);
        setBaseHeaders(token, latitude, longitude, language);
    }

    protected void initRequest(String url, String offerTypes, int pageNumber){
        // offerTypes is appended exactly as given and the page size is fixed at 25. For example,
        // "InStoreMobile" and page 2 give "?OfferTypes=InStoreMobile&PageNumber=2&PageSize=25".
        url = url + "?OfferTypes=" + offerTypes + "&PageNumber=" + pageNumber + "&PageSize=25";

        mReq = new BaseRequestV3<ResponseUserRedemptions>(Request.Method.GET, url, ResponseUserRedemptions.class, (JSONObject)null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int environment){
        return getBaseApiUrl(environment) + ENDPOINT_URL;
    }
}
