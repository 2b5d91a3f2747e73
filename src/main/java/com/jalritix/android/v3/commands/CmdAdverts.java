/*
 * Builds a GET for the adverts of one country, optionally filtered by advert type, with the
 * standard headers applied after the request is created.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseAdverts;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdAdverts extends BaseCommand<ResponseAdverts> {

    public static String TAG = "CmdAdverts";

    /**
     * {CountryCode} is a path placeholder that initRequest fills.
     */
    private static String ENDPOINT_URL = "/adverts/{CountryCode}";

    /**
     * Takes two country codes: countryCode goes only into the headers, and currentCountrycode goes
     * into the URL path.
     */
    public CmdAdverts (int apiEnvironment, String api, double lat, double lng, String countryCode, int advertType, String currentCountrycode) {
        // initRequest puts currentCountrycode into the path, where a null becomes the text "null".
        // It appends ?AdvertType=n only for non-zero n, so type 3 for GB gives
        // /adverts/GB?AdvertType=3.
        initRequest(getUrl(apiEnvironment), advertType, currentCountrycode);
        setBaseHeaders(api, lat, lng, countryCode);
    }

    // override base class initRequest method
    protected void initRequest(String url, int advertType, String currentCountrycode){

        // replace countryCode param
        url = url.replace("{CountryCode}", currentCountrycode+"");

        // update url with filters
        if (advertType != 0) url = url + "?AdvertType=" + advertType;

        // create request
        mReq = new BaseRequestV3<ResponseAdverts>(
                Request.Method.GET,
                url,
                ResponseAdverts.class,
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
