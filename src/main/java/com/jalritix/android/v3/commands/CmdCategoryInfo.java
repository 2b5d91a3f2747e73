/*
 * Builds a GET for information on one or more categories in a country, placing both values in the
 * URL path before applying the standard headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseCategoryInfo;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdCategoryInfo extends BaseCommand<ResponseCategoryInfo> {

    public static String TAG = "CmdLogout";

    private static String ENDPOINT_URL = "/categories/{CountryCode}/{CategoryIds}";

    /**
     * countryCode goes only into the headers, while currentCountrycode and categoryIds go into the
     * path.
     */
    public CmdCategoryInfo (int apiEnvironment, String api, double lat, double lng, String countryCode, String currentCountrycode, String categoryIds) {
        initRequest(getUrl(apiEnvironment), currentCountrycode, categoryIds);
        setBaseHeaders(api, lat, lng, countryCode);
    }

    // override base class initRequest method
    protected void initRequest(String url, String currentCountrycode, String categoryIds){

        // A null country falls back to GB, so the path always has a country segment.
        if (currentCountrycode == null) currentCountrycode = "GB";

        // replace countryCode & categoryIds param
        url = url.replace("{CountryCode}", currentCountrycode);
        // categoryIds must not be null, because String.replace throws NullPointerException on a
        // null replacement. It is inserted as given, so "4,9" gives /categories/GB/4,9.
        url = url.replace("{CategoryIds}", categoryIds);

        // create request
        mReq = new BaseRequestV3<>(
                Request.Method.GET,
                url,
                ResponseCategoryInfo.class,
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
