/*
 * Builds a GET request that reads the user's push preferences. It takes no filters, so only the
 * country id, token, location and language shape the request. The constructor creates mReq in
 * initRequest and then calls setBaseHeaders.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseUserPushPreferences;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdUserPushPreferences extends BaseCommand<ResponseUserPushPreferences> {

    public static String TAG = "CmdUserPushPreferences";
    private static String ENDPOINT_URL = "/user/preferences/push";

    /**
     * @param countryId   the country id
     * @param token      Authorization token
     * @param lat        latitude
     * @param lng        longitude
     * @param languageCode current language code (optional)
     */
    public CmdUserPushPreferences(int countryId, String token, double lat, double lng, String languageCode) {

        initRequest(getUrl(countryId));

        setBaseHeaders(token, lat, lng, languageCode);
    }


    protected void initRequest(String url) {

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseUserPushPreferences.class, (JSONObject) null, this, this);
        mReq.setTag(this.TAG);
    }

    /**
     * The country id selects the base API URL, and the fixed endpoint path is appended to it.
     */
    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
