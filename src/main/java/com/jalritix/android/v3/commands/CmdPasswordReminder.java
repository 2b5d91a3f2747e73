package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponsePasswordReminder;
import com.jalritix.android.v3.utils.BaseRequestV3;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Asks the server to send a password reminder for an e-mail address.
 */
public class CmdPasswordReminder extends BaseCommand<ResponsePasswordReminder> {

    public static String TAG = "CmdPasswordReminder";
    private static String ENDPOINT_URL = "/user/password";

    /**
     * Password reminder
     *
     * @param countryId   the country id
     * @param token       authorization token
     * @param lat         latitude
     * @param lng         longitude
     * @param eMail       user's e-mail address
     * @param countryCode country code in 2 letter uppercased ISO format
     * @param languageCode current language configuration eg: en_GB (optional)
     */
    public CmdPasswordReminder(int countryId, String token, double lat, double lng, String eMail, String countryCode, String languageCode) {

        initRequest(getUrl(countryId), eMail, countryCode);
        setBaseHeaders(token, lat, lng, languageCode);
    }

    protected void initRequest(String url, String eMail, String countryCode) {

        // The e-mail is URL-encoded because it may hold characters like "+" or "@"; this
        // one-argument encode uses the platform default charset. A null e-mail throws here.
        url += "?Email=" + URLEncoder.encode(eMail);
        // The country code is appended as is, unencoded.
        url += "&CountryCode=" + countryCode;

        // GET with the data only in the query string.
        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponsePasswordReminder.class, (JSONObject) null, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
