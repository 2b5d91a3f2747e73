/*
 * Builds a paged GET for the branches of one merchant: the merchant id goes into the path and the
 * page parameters into the query, followed by the standard headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseBranchesMerchant;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdBranchesMerchant extends BaseCommand<ResponseBranchesMerchant> {

    public static String TAG = "CmdBranchesMerchant";

    private static String ENDPOINT_URL = "/merchants/{MerchantIdentifier}/branches";

    public CmdBranchesMerchant (int apiEnvironment, String api, double lat, double lng,
                                int pageNum, int MerchantIdentifier, String countryCode) {
        initRequest(getUrl(apiEnvironment), pageNum, MerchantIdentifier);
        setBaseHeaders(api, lat, lng, countryCode);
    }

    // override base class initRequest method
    protected void initRequest(String url, int pageNum, int MerchantIdentifier){

        // The int id is substituted as text, so merchant 40 yields /merchants/40/branches.
        url = url.replace("{MerchantIdentifier}", MerchantIdentifier+"");

        // create parameter array
        String param = "";
        // The page number is passed through unchanged; this code neither checks nor shifts it.
        param += "?PageNumber=" + pageNum;
        // The page size is fixed at 25, and callers cannot change it.
        param += "&PageSize=" + 25;
        // For page 2 of merchant 40, the URL ends /merchants/40/branches?PageNumber=2&PageSize=25.
        url += param;

        // create request
        mReq = new BaseRequestV3<ResponseBranchesMerchant>(
                Request.Method.GET,
                url,
                ResponseBranchesMerchant.class,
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
