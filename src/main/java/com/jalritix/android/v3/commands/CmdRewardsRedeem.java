/*
 * Builds a POST request that redeems a reward, with the tracking token in the path and the chosen
 * gift as a GiftId query parameter, and no body. It targets the same path as the reward code
 * lookup, but uses POST instead of GET.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseRewardsRedeem;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdRewardsRedeem extends BaseCommand<ResponseRewardsRedeem> {

    public static String TAG = "CmdRewardRedeem";
    private static String ENDPOINT_URL = "/user/rewards/{RewardTrackingToken}";

    public CmdRewardsRedeem(int countryId, String token, double lat, double lng, String rewardTrackingToken, String giftId, String language) {

        initRequest(getUrl(countryId), rewardTrackingToken, giftId);

        setBaseHeaders(token, lat, lng, language);
    }

    protected void initRequest(String url, String rewardTrackingToken, String giftId) {

        url = url.replace("{RewardTrackingToken}", rewardTrackingToken);
        // giftId is appended unencoded, so a null value is sent as the text "null".
        url += "?GiftId=" + giftId;

        mReq = new BaseRequestV3<>(Request.Method.POST, url, ResponseRewardsRedeem.class, (JSONObject) null, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
