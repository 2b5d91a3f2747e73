/*
 * Builds a paged GET for the branches where one offer applies, with an optional list of domain ids
 * as a filter, followed by the standard headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseBranchesOffer;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdBranchesOffer extends BaseCommand<ResponseBranchesOffer> {

    public static String TAG = "CmdBranchesOffer";

    private static String ENDPOINT_URL = "/offers/{OfferId}/branches";

    public CmdBranchesOffer (int apiEnvironment, String api, double lat, double lng,
                             int pageNum, int OfferId, int[] filters, String countryCode) {
        initRequest(getUrl(apiEnvironment), pageNum, OfferId, filters);
        setBaseHeaders(api, lat, lng, countryCode);
    }

    // override base class initRequest method
    protected void initRequest(String url, int pageNum, int OfferId, int[] filters){

        // The offer id is substituted into the path as text, so offer 17 yields
        // /offers/17/branches.
        url = url.replace("{OfferId}", OfferId+"");

        // create parameter array
        String param = "";
        param += "?PageNumber=" + pageNum;
        param += "&PageSize=" + 25;
        // A null or empty filter array leaves DomainIds out entirely rather than sending an empty
        // value.
        if (filters != null && filters.length > 0) {
            // The first id starts the parameter and the rest are comma-joined, so {3, 8} on page 1
            // gives ?PageNumber=1&PageSize=25&DomainIds=3,8.
            param += "&DomainIds=" + filters[0];
            for (int i = 1; i < filters.length; i++) {
                param += "," + filters[i];
            }
        }
        url += param;

        // create request
        mReq = new BaseRequestV3<ResponseBranchesOffer>(
                Request.Method.GET,
                url,
                ResponseBranchesOffer.class,
                (JSONObject) null,
                this,
                this
        );
        mReq.setTag(TAG);

    }

    private String getUrl(int apiEnvironment) {
        return getBaseApiUrl(apiEnvironment) + ENDPOINT_URL;

    }

}
