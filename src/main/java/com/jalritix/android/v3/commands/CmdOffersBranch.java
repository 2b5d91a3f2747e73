/*
 * Fetches a page of offers for one merchant branch with a GET. Two constructors feed initRequest,
 * and the shorter one passes categoryId 0, which means no category filter. initRequest fills both
 * path placeholders, then appends paging, offer types, an optional category and optional domain
 * ids. The base headers are applied after mReq is built.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseOffersBranch;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdOffersBranch extends BaseCommand<ResponseOffersBranch> {
    public static String TAG = "CmdOffersBranch";
    private static String ENDPOINT_URL = "/merchants/{MerchantIdentifier}/branches/{BranchId}/offers";

    public CmdOffersBranch(int endpoint, String appVersion, double currentLatitude, double currentLongitude, int page, int merchantIdentifier, int branchId, int[] domainIds, String offerTypes, int categoryId, String authToken) {
        String url = getUrl(endpoint);

        initRequest(url, page, merchantIdentifier, branchId, domainIds, offerTypes, categoryId);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    public CmdOffersBranch(int endpoint, String appVersion, double currentLatitude, double currentLongitude, int page, int merchantIdentifier, int branchId, int[] domainIds, String offerTypes, String authToken) {
        String url = getUrl(endpoint);

        // A category of 0 makes initRequest skip the CategoryIds parameter.
        initRequest(url, page, merchantIdentifier, branchId, domainIds, offerTypes, 0);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, int page, int merchantIdentifier, int branchId, int[] domainIds, String offerTypes, int categoryId) {
        String merchantIdentifierStr = "" + merchantIdentifier;
        String branchIdStr = "" + branchId;
        // Both ids are ints turned into text, e.g. merchant 12 and branch 3 give
        // "/merchants/12/branches/3/offers".
        url = url.replace("{MerchantIdentifier}", merchantIdentifierStr);
        url = url.replace("{BranchId}", branchIdStr);
        // The page size is fixed at 25. offerTypes is appended as given, and a null offerTypes
        // appears as "null".
        url += "?PageNumber=" + page + "&PageSize=25&OfferTypes=" + offerTypes;

        // Only one category id is supported here. 0 leaves the filter out.
        if (categoryId != 0)
            url += "&CategoryIds=" + categoryId;

        String domains = null;
        // {4, 6} becomes "&DomainIds=4,6" after any CategoryIds. A null or empty array adds
        // nothing.
        if (domainIds != null && domainIds.length > 0) {
            domains = "" + domainIds[0];

            for (int i = 1; i < domainIds.length; i++)
                domains += "," + domainIds[i];
        }
        if (domains != null)
            url += "&DomainIds=" + domains;

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseOffersBranch.class, (JSONObject) null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
