/*
 * Builds a GET request for the options available on one reward, with the reward's tracking token
 * substituted into the path. initRequest creates mReq, and the constructor then applies the base
 * headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseRewardsOptions;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdRewardsOptions extends BaseCommand<ResponseRewardsOptions> {

    public static String TAG = "CmdRewardOptions";
    private static String ENDPOINT_URL = "/user/rewards/{RewardTrackingToken}/options";

    public CmdRewardsOptions(int countryId, String token, double lat, double lng, String rewardTrackingToken, String language) {

        initRequest(getUrl(countryId), rewardTrackingToken);
        setBaseHeaders(token, lat, lng, language);
    }

    protected void initRequest(String url, String rewardTrackingToken) {

        // The token goes into the path unencoded, and a null token makes String.replace throw
        // NullPointerException.
        url = url.replace("{RewardTrackingToken}", rewardTrackingToken);

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseRewardsOptions.class, (JSONObject) null, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
