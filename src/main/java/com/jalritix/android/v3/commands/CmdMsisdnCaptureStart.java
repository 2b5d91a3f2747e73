/*
 * Starts MSISDN capture with a POST to a path holding both a country code and a domain id. The
 * JSON body holds a fixed ProductId and the number. The constructor resolves the URL, builds mReq
 * through initRequest, then applies the base headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseMsisdnCaptureStart;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdMsisdnCaptureStart extends BaseCommand<ResponseMsisdnCaptureStart> {
    public static String TAG = "CmdMsisdnCaptureStart";
    private static String ENDPOINT_URL = "/user/{CountryCode}/domains/{DomainId}/msisdn";

    public CmdMsisdnCaptureStart(int endpoint, String appVersion, double currentLatitude, double currentLongitude, String countryCode, String domainId, String msisdn, String authToken) {
        String url = getUrl(endpoint);
        initRequest(url, countryCode, domainId, msisdn);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, String countryCode, String domainId, String msisdn) {
        JSONObject params = new JSONObject();
        // The "" prefix makes both values non-null text, so a null argument yields "null" in the
        // path instead of a NullPointerException from replace.
        String countryCodeStr = "" + countryCode;
        String domainIdStr = "" + domainId;
        // Each placeholder is replaced separately, e.g. "GB" and "7" give
        // "/user/GB/domains/7/msisdn".
        url = url.replace("{CountryCode}", countryCodeStr);
        url = url.replace("{DomainId}", domainIdStr);
        try {
            // ProductId is fixed at 1. Only the number comes from the caller.
            params.put("ProductId", 1);
            params.put("Msisdn", msisdn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mReq = new BaseRequestV3<>(Request.Method.POST, url, ResponseMsisdnCaptureStart.class, params, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
