/*
 * Builds a GET request for the code of a single reward, identified by a tracking token placed in
 * the URL path. The request is stored in mReq before the constructor sets the base headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseRewardsCode;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdRewardsGetCode extends BaseCommand<ResponseRewardsCode> {

    public static String TAG = "CmdRewardRedeem";
    private static String ENDPOINT_URL = "/user/rewards/{RewardTrackingToken}";

    public CmdRewardsGetCode(int countryId, String token, double lat, double lng, String rewardTrackingToken, String language) {

        initRequest(getUrl(countryId), rewardTrackingToken);
        setBaseHeaders(token, lat, lng, language);
    }

    protected void initRequest(String url, String rewardTrackingToken) {

        // The token is inserted as it is, without URL encoding. A null token makes String.replace
        // throw NullPointerException.
        url = url.replace("{RewardTrackingToken}", rewardTrackingToken);

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseRewardsCode.class, (JSONObject) null, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
