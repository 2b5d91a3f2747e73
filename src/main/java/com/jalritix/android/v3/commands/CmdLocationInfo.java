/*
 * Builds a plain GET to the /country endpoint and applies the standard headers once the request
 * exists.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseLocationInfo;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdLocationInfo extends BaseCommand<ResponseLocationInfo> {

    public static String TAG = "CmdLocationInfo";

    private static String ENDPOINT_URL = "/country";

    /**
     * The request has no query or body, so lat, lng and countryCode reach the server only through
     * the headers set by setBaseHeaders.
     */
    public CmdLocationInfo (int apiEnvironment, String api, double lat, double lng, String countryCode) {
        initRequest(getUrl(apiEnvironment));
        setBaseHeaders(api, lat, lng, countryCode);
    }

    // override base class initRequest method
    protected void initRequest(String url){

        // create request
        mReq = new BaseRequestV3<ResponseLocationInfo>(
                Request.Method.GET,
                url,
                ResponseLocationInfo.class,
                (JSONObject) null,
                this,
                this
        );
        // The tag lets pending requests of this kind be cancelled together through the queue.
        mReq.setTag(TAG);

    }


    private String getUrl(int apiEnvironment) {
        return getBaseApiUrl(apiEnvironment) + ENDPOINT_URL;

    }

}
