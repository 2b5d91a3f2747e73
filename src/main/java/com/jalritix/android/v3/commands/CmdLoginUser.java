/*
 * Builds the authenticate call for email/password sign-in as a POST whose JSON body carries the
 * credentials. The constructor resolves the endpoint's base API URL, builds the request into the
 * inherited mReq, then calls setBaseHeaders with app version, location and auth token. The
 * response is mapped to ResponseLoginUser.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseLoginUser;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdLoginUser extends BaseCommand<ResponseLoginUser> {
    public static String TAG = "CmdLoginUser";
    private static String ENDPOINT_URL = "/user/authenticate";

    public CmdLoginUser(int endpoint, String appVersion, double currentLatitude, double currentLongitude, String email, String password, String msisdnUserToken, String authToken) {
        String url = getUrl(endpoint);
        initRequest(url, email, password, msisdnUserToken);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    /**
     * Builds the JSON body and creates the POST request. RememberMe is always sent as true.
     * MsisdnUserToken is added only when a token is supplied, so a plain login body has three
     * keys.
     */
    protected void initRequest(String url, String email, String password, String msisdnUserToken) {
        JSONObject params = new JSONObject();
        try {
            params.put("Email", email);
            params.put("Password", password);
            params.put("RememberMe", true);
            if (msisdnUserToken != null) {
                params.put("MsisdnUserToken", msisdnUserToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mReq = new BaseRequestV3<>(Request.Method.POST, url, ResponseLoginUser.class, params, this, this);
        // The class TAG is set as the Volley request tag, so every pending login request shares
        // one tag.
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
