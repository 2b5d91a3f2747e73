/*
 * Builds a paged GET request for the user's wallet of saved offers. The constructor resolves the
 * URL, stores the tagged request in mReq, and then sets the base headers from the token, location
 * and language.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseUserSavedOffers;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdUserSavedOffers extends BaseCommand<ResponseUserSavedOffers>{

    public static String TAG = "CmdUserSavedOffers";
    private static String ENDPOINT_URL = "/user/wallet";

    public CmdUserSavedOffers(int environment, String token, double latitude, double longitude, int pageNumber, String language){
        String url = getUrl(environment);
        initRequest(url, pageNumber);
        setBaseHeaders(token, latitude, longitude, language);
    }

    protected void initRequest(String url, int pageNumber){

        // Only the page number varies here. The offer types are fixed, and the list leaves out
        // OnlineReward, unlike CoreConstants.INSTORE_ONLINE. No PageSize parameter is sent.
        url = url + "?PageNumber=" + pageNumber + "&OfferTypes=InStoreMobile,OnlineCode,OnlineDeal,OnlineSale";

        mReq = new BaseRequestV3<ResponseUserSavedOffers>(Request.Method.GET, url, ResponseUserSavedOffers.class, (JSONObject) null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int environment){
        return getBaseApiUrl(environment) + ENDPOINT_URL;
    }
}
