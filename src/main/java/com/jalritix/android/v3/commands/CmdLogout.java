/*
 * Builds a bodiless GET to the logout endpoint, tagged so it can be found in the Volley queue. The
 * constructor resolves the URL, creates mReq and then applies the base headers, including the auth
 * token.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseLogout;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdLogout extends BaseCommand<ResponseLogout> {
    public static String TAG = "CmdLogout";
    private static String ENDPOINT_URL = "/user/logout";

    public CmdLogout(int endpoint, String appVersion, double currentLatitude, double currentLongitude, String authToken) {
        String url = getUrl(endpoint);
        initRequest(url);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url) {
        // The null body is cast to JSONObject to select the JSON-body constructor of
        // BaseRequestV3. Both callback arguments are this command.
        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseLogout.class, (JSONObject) null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
