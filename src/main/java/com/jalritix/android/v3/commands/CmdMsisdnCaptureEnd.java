/*
 * Sends the PIN step of MSISDN capture as a POST to a path keyed by domain id. The body carries a
 * fixed ProductId, the PIN and the user token. The constructor resolves the URL, builds mReq, then
 * applies the base headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseMsisdnCaptureEnd;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdMsisdnCaptureEnd extends BaseCommand<ResponseMsisdnCaptureEnd> {
    public static String TAG = "CmdMsisdnCaptureEnd";
    private static String ENDPOINT_URL = "/user/domains/{DomainId}/pin";

    public CmdMsisdnCaptureEnd(int endpoint, String appVersion, double currentLatitude, double currentLongitude, String domainId, String pin, String userToken, String authToken) {
        String url = getUrl(endpoint);
        initRequest(url, domainId, pin, userToken);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, String domainId, String pin, String userToken) {
        JSONObject params = new JSONObject();
        // Concatenating with "" turns a null domainId into the text "null", giving
        // "/user/domains/null/pin" rather than an exception.
        String domainIdStr = "" + domainId;
        url = url.replace("{DomainId}", domainIdStr);
        try {
            // ProductId is a constant 1, not a caller input.
            params.put("ProductId", 1);
            params.put("Pin", pin);
            params.put("UserToken", userToken);
        } catch (JSONException e) {
            // A failed put is printed only, and the POST is still created with the keys added so
            // far.
            e.printStackTrace();
        }

        mReq = new BaseRequestV3<>(Request.Method.POST, url, ResponseMsisdnCaptureEnd.class, params, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
