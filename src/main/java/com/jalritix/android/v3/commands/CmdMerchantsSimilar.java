/*
 * Fetches a page of merchants similar to a given merchant with a GET. initRequest fills the
 * merchant id into the path and appends paging plus an optional comma-joined domain filter. The
 * constructor then applies the base headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseMerchantsSimilar;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdMerchantsSimilar extends BaseCommand<ResponseMerchantsSimilar> {
    public static String TAG = "CmdMerchantsSimilar";
    private static String ENDPOINT_URL = "/merchants/{MerchantIdentifier}/similar";

    public CmdMerchantsSimilar(int endpoint, String appVersion, double currentLatitude, double currentLongitude, int page, int merchantIdentifier, int[] domainIds, String authToken) {
        String url = getUrl(endpoint);

        initRequest(url, page, merchantIdentifier, domainIds);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, int page, int merchantIdentifier, int[] domainIds) {
        String merchantIdentifierStr = "" + merchantIdentifier;
        url = url.replace("{MerchantIdentifier}", merchantIdentifierStr);
        // The page size is fixed at 25. For example, page 2 gives "?PageNumber=2&PageSize=25", so
        // DomainIds always follows with "&".
        url += "?PageNumber=" + page + "&PageSize=25";

        String domains = null;
        // {5, 8} becomes "5,8". A null or empty array means no DomainIds parameter.
        if (domainIds != null && domainIds.length > 0) {
            domains = "" + domainIds[0];

            for (int i = 1; i < domainIds.length; i++)
                domains += "," + domainIds[i];
        }
        if (domains != null)
            url += "&DomainIds=" + domains;

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseMerchantsSimilar.class, (JSONObject) null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
