/*
 * Logs a user in with a token sent as a query parameter in a POST. The JSON body always asks to be
 * remembered and can carry an MSISDN user token; the standard headers are applied afterwards.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseLoginUser;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdLoginFacebookUser extends BaseCommand<ResponseLoginUser> {

    public static String TAG = "CmdLoginFacebookUser";

    private static String ENDPOINT_URL = "/user/authenticate/facebook";

    /**
     * countryCode goes into the query string, and appCountryCode goes only into the headers.
     */
    public CmdLoginFacebookUser(int apiEnvironment, String api, double lat, double lng,
                                String token, String countryCode,
                                String msisdnHash, String appCountryCode) {
        initRequest(getUrl(apiEnvironment, token, countryCode), msisdnHash);
        setBaseHeaders(api, lat, lng, appCountryCode);
    }

    protected void initRequest(String url, String msisdnHash) {

        // create json object from body params
        JSONObject jsonBody = new JSONObject();
        try {

            // RememberMe is always sent as true, and callers cannot turn it off.
            jsonBody.put("RememberMe", true);
            // Without a hash the body holds only RememberMe.
            if (msisdnHash != null) jsonBody.put("MsisdnUserToken", msisdnHash);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // create request
        mReq = new BaseRequestV3<>(
            Request.Method.POST,
            url,
            ResponseLoginUser.class,
            jsonBody,
            this,
            this
        );
        mReq.setTag(TAG);

    }

    private String getUrl(int apiEnvironment, String token, String countryCode) {
        // Both values are appended as given, without URL encoding, so token abc and country GB
        // give ?code=abc&Countrycode=GB, and a null becomes the text "null".
        return getBaseApiUrl(apiEnvironment) + ENDPOINT_URL + "?code=" + token + "&Countrycode="+ countryCode;

    }

}
