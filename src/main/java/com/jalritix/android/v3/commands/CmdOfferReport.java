/*
 * Reports a rejected offer with a POST to a path keyed by offer id. The JSON body carries the
 * branch id, the rejection date string and the reason. The constructor resolves the URL, builds
 * mReq, then applies the base headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseOfferReport;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdOfferReport extends BaseCommand<ResponseOfferReport> {
    public static String TAG = "CmdOfferReport";
    private static String ENDPOINT_URL = "/offers/{OfferId}/report";

    public CmdOfferReport(int endpoint, String appVersion, double currentLatitude, double currentLongitude, int offerId, int branchId, String dateRejected, String rejectionReason, String authToken) {
        String url = getUrl(endpoint);
        initRequest(url, offerId, branchId, dateRejected, rejectionReason);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, int offerId, int branchId, String dateRejected, String rejectionReason) {
        JSONObject params = new JSONObject();
        try {
            // BranchId is sent as given, including 0. The date and the reason are passed through
            // as strings without formatting.
            params.put("BranchId", branchId);
            params.put("DateRejected", dateRejected);
            params.put("RejectionReason", rejectionReason);
        } catch (JSONException e) {
            // The exception is only printed, and the report is still posted with the fields added
            // before the failure.
            e.printStackTrace();
        }
        String offerIdStr = "" + offerId;
        // The path is filled after the body is built. The order does not matter because the two
        // are independent.
        url = url.replace("{OfferId}", offerIdStr);

        mReq = new BaseRequestV3<>(Request.Method.POST, url, ResponseOfferReport.class, params, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
