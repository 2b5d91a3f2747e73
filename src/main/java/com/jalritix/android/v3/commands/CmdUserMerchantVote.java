/*
 * Builds a POST request that records the user's vote for a merchant. The vote is sent as a JSON
 * body holding the merchant identifier and the vote value.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseMerchantVote;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdUserMerchantVote extends BaseCommand<ResponseMerchantVote> {

    public static String TAG = "CmdUserMerchantVote";
    private static String ENDPOINT_URL = "/user/merchants/votes";

    public CmdUserMerchantVote(int countryId, String token, double lat, double lng, int merchantIdentifier, float vote, String language) {

        initRequest(getUrl(countryId), merchantIdentifier, vote);
        setBaseHeaders(token, lat, lng, language);
    }

    protected void initRequest(String url, int merchantIdentifier, float vote) {

        JSONObject requestObject = new JSONObject();

        try {
            requestObject.put("MerchantIdentifier", merchantIdentifier);
            // The cast truncates toward zero, so a vote of 3.7 is sent as 3 and a vote of 0.9 as
            // 0.
            requestObject.put("Vote", (int) vote);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        mReq = new BaseRequestV3<>(Request.Method.POST, url, ResponseMerchantVote.class, requestObject, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
