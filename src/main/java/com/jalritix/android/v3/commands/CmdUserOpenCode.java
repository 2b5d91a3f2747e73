package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseUserOpencode;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

/**
 * Gets the user's open code for one country.
 */
public class CmdUserOpenCode extends BaseCommand<ResponseUserOpencode> {

    public static String TAG = "CmdUserOpenCode";
    private static String ENDPOINT_URL = "/user/opencode/{CountryCode}";

    /**
     * @param countryId    the country id
     * @param token       Authorization token
     * @param lat         latitude
     * @param lng         longitude
     * @param countryCode 2 letter uppercased ISO format
     * @param language   current laguage code (optional)
     */
    public CmdUserOpenCode(int countryId, String token, double lat, double lng, String countryCode, String language) {

        initRequest(getUrl(countryId), countryCode);
        setBaseHeaders(token, lat, lng, language);
    }

    protected void initRequest(String url, String countryCode) {

        // The country code goes into the path unencoded; a null code makes replace throw.
        url = url.replace("{CountryCode}", countryCode);

        // GET with no body; parsed as ResponseUserOpencode.
        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseUserOpencode.class, (JSONObject) null, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
