/*
 * Sends an encrypted user token in a POST to a country-specific user token endpoint, putting the
 * country in the path and the token in the JSON body, then applies the standard headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseLinkSmsAccountEmailAccount;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdLinkSmsAccountEmailAccount extends BaseCommand<ResponseLinkSmsAccountEmailAccount> {

    public static String TAG = "CmdLinkSmsAccountEmailAccount";

    private static String ENDPOINT_URL = "/user/{CountryCode}/token";

    /**
     * Takes two country codes: currentCountryCode fills the URL path, while countryCode is passed
     * only to the headers.
     */
    public CmdLinkSmsAccountEmailAccount (int apiEnvironment, String api, double lat, double lng, String currentCountryCode, String encryptedUserToken, String countryCode) {
        initRequest(getUrl(apiEnvironment), currentCountryCode, encryptedUserToken);
        setBaseHeaders(api, lat, lng, countryCode);
    }

    protected void initRequest(String url, String currentCountrycode, String encryptedUserToken){
        // create json object from body params
        JSONObject body = new JSONObject();

        // The country is added as text, so GB gives /user/GB/token, and a null value becomes the
        // text "null" in the path.
        url = url.replace("{CountryCode}", currentCountrycode+"");

        try {
            // A null token removes the key under org.json, leaving an empty body.
            body.put("EncryptedUserToken", encryptedUserToken);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // create request
        mReq = new BaseRequestV3<>(
                Request.Method.POST,
                url,
                ResponseLinkSmsAccountEmailAccount.class,
                body,
                this,
                this
        );
        mReq.setTag(TAG);

    }

    private String getUrl(int apiEnvironment) {
        return getBaseApiUrl(apiEnvironment) + ENDPOINT_URL;

    }
}
