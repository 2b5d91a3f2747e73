package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseLoginUser;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

/**
 * Gets the signed-in user's details and parses them as a login response.
 */
public class CmdUserDetails extends BaseCommand<ResponseLoginUser> {

    public static String TAG = "CmdUserDetails";
    private static String ENDPOINT_URL = "/user";

    /**
     * @param countryId   the country id
     * @param token      Authorization token
     * @param lat        latitude
     * @param lng        longitude
     * @param languageCode current language code (optional)
     */
    public CmdUserDetails(int countryId, String token, double lat, double lng, String languageCode) {

        // The URL has no parameters; the user comes from the token set as a header.
        initRequest(getUrl(countryId));

        setBaseHeaders(token, lat, lng, languageCode);
    }


    protected void initRequest(String url) {

        // GET with no body; parsed as ResponseLoginUser.
        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseLoginUser.class, (JSONObject) null, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
