/*
 * Requests a merchant's popular offers with a GET. The path placeholder is filled in the
 * constructor, not in initRequest, and the query carries country, offer types, a fixed radius and
 * optional domain ids. The base headers are applied after mReq is built.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.general.ConstantsV3;
import com.jalritix.android.v3.responses.ResponseMerchantOffersByPopularity;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdMerchantOffersByPopularity extends BaseCommand<ResponseMerchantOffersByPopularity> {
    public static String TAG = "CmdMerchantOffersByPopularity";
    private static String ENDPOINT_URL = "/merchants/{MerchantIdentifier}/offers/popular";

    public CmdMerchantOffersByPopularity(int endpoint, String appVersion, double currentLatitude, double currentLongitude, String merchantIdentifier, String countryCode, String offerTypes, int[] domainIds, String authToken) {
        String url = getUrl(endpoint);

        // String.replace throws NullPointerException when merchantIdentifier is null, so callers
        // must pass a non-null identifier.
        url = url.replace("{MerchantIdentifier}", merchantIdentifier);

        initRequest(url, countryCode, offerTypes, domainIds);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, String countryCode, String offerTypes, int[] domainIds) {
        // The radius always comes from ConstantsV3.DEFAULT_MAX_RADIUS and cannot be changed by the
        // caller.
        url += "?CountryCode=" + countryCode + "&OfferTypes=" + offerTypes + "&Radius=" + ConstantsV3.DEFAULT_MAX_RADIUS;

        String domains = null;
        // The ids are joined with commas, e.g. {3, 7, 9} gives "3,7,9". A null or empty array
        // leaves domains null.
        if (domainIds != null && domainIds.length > 0) {
            domains = "" + domainIds[0];

            for (int i = 1; i < domainIds.length; i++)
                domains += "," + domainIds[i];
        }
        // DomainIds is omitted entirely when no ids are given, instead of being sent empty.
        if (domains != null)
            url += "&DomainIds=" + domains;

        //GET
        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseMerchantOffersByPopularity.class, (JSONObject) null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
