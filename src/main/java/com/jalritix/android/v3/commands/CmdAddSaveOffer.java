/*
 * Builds a PUT to the user wallet endpoint carrying an offer id and, when one is given, a branch
 * id, then applies the standard headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseSaveOffer;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdAddSaveOffer extends BaseCommand<ResponseSaveOffer> {

    public static String TAG = "CmdAddSaveOffer";

    private static String ENDPOINT_URL = "/user/wallet";

    public CmdAddSaveOffer (int apiEnvironment, String api, double lat, double lng,
                                 int offerId, int branchId, String countryCode) {
        // initRequest must run first, since setBaseHeaders does nothing while mReq is null.
        initRequest(getUrl(apiEnvironment), offerId, branchId);
        setBaseHeaders(api, lat, lng, countryCode);
    }


    protected void initRequest(String url, int offerId, int branchId) {
        // create json object from body params
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("OfferId", offerId);
            // A branchId of 0 means no branch, so the key is left out: offer 5 with branch 0 sends
            // only OfferId 5, while branch 9 also adds BranchId 9.
            if (branchId != 0) jsonBody.put("BranchId", branchId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // create request
        mReq = new BaseRequestV3<>(
                Request.Method.PUT,
                url,
                ResponseSaveOffer.class,
                jsonBody,
                this,
                this
        );
        mReq.setTag(TAG);

    }


    private String getUrl(int apiEnvironment) {
        return getBaseApiUrl(apiEnvironment) + ENDPOINT_URL;

    }
}
