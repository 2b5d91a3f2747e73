/*
 * Fetches one merchant's details with a GET whose path carries the merchant identifier. The
 * constructor resolves the URL and fills the placeholder inside initRequest before the base
 * headers are applied.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseMerchantDetails;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdMerchantDetails extends BaseCommand<ResponseMerchantDetails> {
    public static String TAG = "CmdMerchantDetails";
    private static String ENDPOINT_URL = "/merchants/{MerchantIdentifier}";

    public CmdMerchantDetails(int endpoint, String appVersion, double currentLatitude, double currentLongitude, int merchantIdentifier, String authToken) {
        String url = getUrl(endpoint);
        initRequest(url, merchantIdentifier);
        setBaseHeaders(appVersion, currentLatitude, currentLongitude, authToken);
    }

    protected void initRequest(String url, int merchantIdentifier) {
        // The int is turned into text for String.replace, e.g. 42 gives "/merchants/42".
        String merchantIdentifierStr = "" + merchantIdentifier;
        url = url.replace("{MerchantIdentifier}", merchantIdentifierStr);

        // There is no query string or body, so the merchant path alone selects the data.
        mReq = new BaseRequestV3<>(Request.Method.GET, url, ResponseMerchantDetails.class, (JSONObject) null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int endpoint) {
        return getBaseApiUrl(endpoint) + ENDPOINT_URL;
    }
}
