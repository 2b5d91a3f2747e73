/*
 * Fetches a page of the latest offers for a country with a GET. initRequest fills the country
 * placeholder, adds paging and offer types, then optional domain ids, then an optional category.
 * The constructor applies the base headers after mReq is built.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseOffersLatest;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdOffersLatest extends BaseCommand<ResponseOffersLatest> {
    public static String TAG = "CmdOffersLatest";
    private static String ENDPOINT_URL = "/offers/latest/{CountryCode}";

    public CmdOffersLatest(int endpoint, String appVersion, double currentLatitude, double currentLongitude, int page, String countryCode, String offerTypes, int categoryId, int[] domainIds, String authToken) {
        String url = getUrl(endpoint);

        initRequest(url, page, countryCode, offerTypes, categoryId, domainIds);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, int page, String countryCode, String offerTypes, int categoryId, int[] domainIds) {
        // No default is applied here, so a null countryCode makes replace throw
        // NullPointerException.
        url = url.replace("{CountryCode}", countryCode);
        url += "?PageNumber=" + page + "&PageSize=25&OfferTypes=" + offerTypes;

        String domains = null;
        // For example, ids {2, 9} give "&DomainIds=2,9". A null or empty array adds nothing.
        if (domainIds != null && domainIds.length > 0) {
            domains = "" + domainIds[0];

            for (int i = 1; i < domainIds.length; i++)
                domains += "," + domainIds[i];
        }
        if (domains != null)
            url += "&DomainIds=" + domains;

        // A category of 0 means no filter. When the category is 574, ",564" is added to the
        // category list.
        if (categoryId != 0) {
            // Category 574 ends up as "&CategoryIds=574,564", and any other non-zero id is sent
            // alone.
            url += "&CategoryIds=" + categoryId;
            // Only the requested category is checked, not the domain ids or other parameters.
            if (categoryId == 574)
                url += ",564";
        }

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseOffersLatest.class, (JSONObject) null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
