/*
 * Builds the legacy authenticate call as a POST. The user token travels in the query string and
 * the stored password hash travels in the JSON body. The constructor resolves the URL, creates
 * mReq through initRequest, then applies the base headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseLoginUserLegacy;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdLoginUserLegacy extends BaseCommand<ResponseLoginUserLegacy> {
    public static String TAG = "CmdLoginUserLegacy";
    private static String ENDPOINT_URL = "/user/authenticate/legacy";

    public CmdLoginUserLegacy(int endpoint, String appVersion, double currentLatitude, double currentLongitude, String userToken, String legacyPassHash, String authToken) {
        String url = getUrl(endpoint);
        initRequest(url, userToken, legacyPassHash);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, String userToken, String legacyPassHash) {
        JSONObject params = new JSONObject();

        // The token is appended to the path as given, e.g. token "abc" gives
        // ".../user/authenticate/legacy?UserToken=abc".
        url += "?UserToken=" + userToken;
        try {
            params.put("HashedPassword", legacyPassHash);
        } catch (JSONException e) {
            // A failed put is only printed, and the request is then built with an empty body.
            e.printStackTrace();
        }

        mReq = new BaseRequestV3<>(Request.Method.POST, url, ResponseLoginUserLegacy.class, params, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
