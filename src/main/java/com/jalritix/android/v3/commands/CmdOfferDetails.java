/*
 * Fetches details of a single offer with a GET. The two constructors differ only in the branch id,
 * and the first one passes 0 to mean no branch. initRequest fills the offer id into the path and
 * picks the query layout by whether a branch is present. The base headers are applied after mReq
 * exists.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseOfferDetails;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdOfferDetails extends BaseCommand<ResponseOfferDetails> {
    public static String TAG = "CmdOfferDetails";
    private static String ENDPOINT_URL = "/offers/{OfferIds}";

    public CmdOfferDetails(int endpoint, String appVersion, double currentLatitude, double currentLongitude, int offerId, int[] domainIds, String authToken) {
        String url = getUrl(endpoint);
        // Passing 0 as branchId makes initRequest take the no-branch path.
        initRequest(url, offerId, 0, domainIds);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    public CmdOfferDetails(int endpoint, String appVersion, double currentLatitude, double currentLongitude, int offerId, int branchId, int[] domainIds, String authToken) {
        String url = getUrl(endpoint);
        initRequest(url, offerId, branchId, domainIds);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, int offerId, int branchId, int[] domainIds) {
        String offerIdStr = "" + offerId;
        url = url.replace("{OfferIds}", offerIdStr);

        // A branchId of 0 is treated as absent, and the branch check decides which separator
        // starts DomainIds. With branch 5 and ids {1, 2} the query is "?BranchId=5&DomainIds=1,2".
        if (branchId != 0) {
            String branchIdStr = "" + branchId;
            url += "?BranchId=" + branchIdStr;

            String domains = null;
            if (domainIds != null && domainIds.length > 0) {
                domains = "" + domainIds[0];

                for (int i = 1; i < domainIds.length; i++)
                    domains += "," + domainIds[i];
            }
            if (domains != null)
                url += "&DomainIds=" + domains;
        } else {
            // Without a branch, DomainIds opens the query, e.g. ids {1, 2} give "?DomainIds=1,2".
            // With no ids, the URL has no query at all.
            String domains = null;
            if (domainIds != null && domainIds.length > 0) {
                domains = "" + domainIds[0];

                for (int i = 1; i < domainIds.length; i++)
                    domains += "," + domainIds[i];
            }
            if (domains != null)
                url += "?DomainIds=" + domains;
        }

        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseOfferDetails.class, (JSONObject) null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
