/*
 * Fetches a page of popular offers for a country with a GET that accepts several category ids.
 * initRequest defaults a missing country to "GB", adds paging, offer types and the default radius,
 * then optional categories and domain ids. The base headers are applied after mReq is built.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.general.ConstantsV3;
import com.jalritix.android.v3.responses.ResponseOffersPopular;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdOffersPopular extends BaseCommand<ResponseOffersPopular> {
    public static String TAG = "CmdOffersPopular";
    private static String ENDPOINT_URL = "/offers/popular/{CountryCode}";

    public CmdOffersPopular(int endpoint, String appVersion, double currentLatitude, double currentLongitude, int page, String countryCode, String offerTypes, int[] categoryIds, int[] domainIds, String authToken) {
        String url = getUrl(endpoint);

        initRequest(url, page, countryCode, offerTypes, categoryIds, domainIds);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, int page, String countryCode, String offerTypes, int[] categoryIds, int[] domainIds) {
        if (null == countryCode)
            countryCode = "GB";
        url = url.replace("{CountryCode}", countryCode);
        url += "?PageNumber=" + page + "&PageSize=25&OfferTypes=" + offerTypes + "&Radius=" + ConstantsV3.DEFAULT_RADIUS;

        String categories = null;
        // Categories are sent only when the first element is non-zero. Later zeros are kept, e.g.
        // {3, 0} gives "3,0", while {0, 3} sends no categories.
        if (categoryIds != null && categoryIds.length > 0 && categoryIds[0] != 0) {
            categories = "" + categoryIds[0];

            for (int i = 1; i < categoryIds.length; i++)
                categories += "," + categoryIds[i];

            // The test runs on the joined text. For example, {3, 574} becomes "3,574" and then
            // "3,574,546".
            if (categories.contains("574"))
                categories += ",546";
        }
        if (categories != null)
            url += "&CategoryIds=" + categories;

        String domains = null;
        // The domain ids are comma-joined and appended after CategoryIds. A null or empty array
        // adds nothing.
        if (domainIds != null && domainIds.length > 0) {
            domains = "" + domainIds[0];

            for (int i = 1; i < domainIds.length; i++)
                domains += "," + domainIds[i];
        }
        if (domains != null)
            url += "&DomainIds=" + domains;

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseOffersPopular.class, (JSONObject) null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
