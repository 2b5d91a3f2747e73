/*
 * Builds a POST request that redeems one offer. The constructor resolves the endpoint from the
 * environment, initRequest packs the offer, branch, time and redemption coordinates into a JSON
 * body and stores the request in mReq, and setBaseHeaders then adds the token, the caller's own
 * coordinates and the language.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseUserRedeemOffer;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdUserRedeemOffer extends BaseCommand<ResponseUserRedeemOffer>{

    public static String TAG = "CmdUserRedeemOffer";
    private static String ENDPOINT_URL = "/user/redemptions";

    public CmdUserRedeemOffer(int environment, String token, double latitude, double longitude, double redemptionLatitude,
                              double redemptionLongitude, int offerId, int branchId, String redemptionDateTime, String language){
        String url = getUrl(environment);
        initRequest(url, redemptionLatitude, redemptionLongitude, offerId, branchId, redemptionDateTime);
        setBaseHeaders(token, latitude, longitude, language);
    }

    /**
     * A branchId of 0 leaves BranchId out of the body. If a put throws, for example on a NaN
     * longitude, the remaining keys are skipped and the request is still sent with the partial
     * body.
     */
    protected void initRequest(String url, double redemptionLatitude, double redemptionLongitude, int offerId, int branchId, String redemptionDateTime){
        JSONObject params = new JSONObject();
        try {
            params.put("OfferId", offerId);
            params.put("RedemptionDateTime", redemptionDateTime);
            if(branchId != 0) {
                params.put("BranchId", branchId);
            }
            params.put("RedemptionLongitude", redemptionLongitude);
            params.put("RedemptionLatitude", redemptionLatitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mReq = new BaseRequestV3<ResponseUserRedeemOffer>(Request.Method.POST, url, ResponseUserRedeemOffer.class, params, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int environment){
        return getBaseApiUrl(environment) + ENDPOINT_URL;
    }
}
