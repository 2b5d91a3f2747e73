package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseRewardsSummary;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

/**
 * Gets a summary of every reward the user has in one country.
 */
public class CmdRewardsSummary extends BaseCommand<ResponseRewardsSummary> {

    public static String TAG = "CmdRewardsSummary";
    private static String ENDPOINT_URL = "/user/rewards/summary";

    /**
     * Get a summary of all user rewards.
     *
     * @param countryId    the country id
     * @param token       Authorization token
     * @param lat         latitude
     * @param lng         longitude
     * @param countryCode 2 letter uppercased ISO format
     * @param language   current laguage code (optional)
     */
    public CmdRewardsSummary(int countryId, String token, double lat, double lng, String countryCode, String language) {

        initRequest(getUrl(countryId), countryCode);
        setBaseHeaders(token, lat, lng, language);
    }

    protected void initRequest(String url, String countryCode) {

        // The country code is the only query parameter and is not encoded; null sends the text
        // "null".
        url += "?CountryCode=" + countryCode;

        // GET with no body.
        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseRewardsSummary.class, (JSONObject) null, this, this);
        mReq.setTag(this.TAG);
    }

    private String getUrl(int countryId) {
        return getBaseApiUrl(countryId) + ENDPOINT_URL;
    }
}
