/*
 * Fetches a page of featured offers for a country with a GET. initRequest defaults a missing
 * country to "GB", fills the path, and adds paging, offer types and optional domain ids. The
 * constructor applies the base headers afterwards.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseOffersFeatured;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdOffersFeatured extends BaseCommand<ResponseOffersFeatured> {
    public static String TAG = "CmdOffersFeatured";
    private static String ENDPOINT_URL = "/offers/featured/{CountryCode}";
    /**
     * This page size of 20 differs from the 25 used by the other list commands.
     */
    private static int PAGE_SIZE = 20;

    public CmdOffersFeatured(int endpoint, String appVersion, double currentLatitude, double currentLongitude, int page, String countryCode, String offerTypes, int[] domainIds, String authToken) {
        String url = getUrl(endpoint);

        initRequest(url, page, countryCode, offerTypes, domainIds);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, int page, String countryCode, String offerTypes, int[] domainIds) {
        // The default prevents String.replace from throwing NullPointerException on a null country
        // code.
        if (null == countryCode)
            countryCode = "GB";
        url = url.replace("{CountryCode}", countryCode);
        // Page 1 with types "A" gives "?PageNumber=1&OfferTypes=A&PageSize=20".
        url += "?PageNumber=" + page + "&OfferTypes=" + offerTypes + "&PageSize=" + PAGE_SIZE;

        String domains = null;
        // The domain ids are comma-joined. A null or empty array leaves DomainIds out.
        if (domainIds != null && domainIds.length > 0) {
            domains = "" + domainIds[0];

            for (int i = 1; i < domainIds.length; i++)
                domains += "," + domainIds[i];
        }
        if (domains != null)
            url += "&DomainIds=" + domains;

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseOffersFeatured.class, (JSONObject) null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
