/*
 * Builds a parameterless GET request for the user's stats. The constructor resolves the endpoint
 * from the environment, stores the tagged request in mReq, and then adds the base headers.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.Request;
import com.jalritix.android.v3.responses.ResponseUserStats;
import com.jalritix.android.v3.utils.BaseRequestV3;

import org.json.JSONObject;

public class CmdUserStats extends BaseCommand<ResponseUserStats>{

    public static String TAG = "CmdUserStats";
    private static String ENDPOINT_URL = "/user/stats";

    public CmdUserStats(int environment, String token, double latitude, double longitude, String language){
        String url = getUrl(environment);
        initRequest(url);
        setBaseHeaders(token, latitude, longitude, language);
    }

    protected void initRequest(String url){
        mReq = new BaseRequestV3<ResponseUserStats>(Request.Method.GET, url, ResponseUserStats.class, (JSONObject)null, this, this);
        mReq.setTag(TAG);
    }

    private String getUrl(int environment){
        return getBaseApiUrl(environment) + ENDPOINT_URL;
    }
}
