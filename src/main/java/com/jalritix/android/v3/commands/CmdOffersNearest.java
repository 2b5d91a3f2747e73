/*
 * Fetches a page of offers nearest the device for a country with a GET. The current latitude and
 * longitude go into both the query and the base headers. initRequest defaults a missing country to
 * "GB", then appends paging, offer types, the default radius, the coordinates, optional domain ids
 * and an optional category.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.general.ConstantsV3;
import com.jalritix.android.v3.responses.ResponseOffersNearest;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdOffersNearest extends BaseCommand<ResponseOffersNearest> {
    public static String TAG = "CmdOffersNearest";
    private static String ENDPOINT_URL = "/branches/{CountryCode}/offers/nearest";

    public CmdOffersNearest(int endpoint, String appVersion, double currentLatitude, double currentLongitude, int page, String countryCode, String offerTypes, int categoryId, int[] domainIds, String authToken) {
        String url = getUrl(endpoint);

        // The coordinates are passed to initRequest as well as to setBaseHeaders, because the
        // query needs them too.
        initRequest(url, page, countryCode, offerTypes, categoryId, domainIds, currentLatitude, currentLongitude);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, int page, String countryCode, String offerTypes, int categoryId, int[] domainIds, double currentLatitude, double currentLongitude) {
        if (null == countryCode)
            countryCode = "GB";
        url = url.replace("{CountryCode}", countryCode);
        // The doubles use Java's default string form, e.g. 51.5 and -0.12 give
        // "&lat=51.5&lon=-0.12". The radius is always ConstantsV3.DEFAULT_RADIUS.
        url += "?PageNumber=" + page + "&PageSize=25&OfferTypes=" + offerTypes + "&Radius=" + ConstantsV3.DEFAULT_RADIUS + "&lat=" + currentLatitude + "&lon=" + currentLongitude;

        String domains = null;
        // The domain ids are joined with commas. A null or empty array leaves domains null.
        if (domainIds != null && domainIds.length > 0) {
            domains = "" + domainIds[0];

            for (int i = 1; i < domainIds.length; i++)
                domains += "," + domainIds[i];
        }
        // DomainIds is added before CategoryIds.
        if (domains != null)
            url += "&DomainIds=" + domains;

        // A category of 0 leaves the filter out. Otherwise, when the category is 574,
        // ",564" is added to the category list.
        if (categoryId != 0) {
            url += "&CategoryIds=" + categoryId;
            if (categoryId == 574)
                url += ",564";
        }

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseOffersNearest.class, (JSONObject) null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
