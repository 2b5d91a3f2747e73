/*
 * Fetches one page of deals as a ResponseDeals through a GET request. The constructor only
 * prepares the request and its base headers; execute must still be called to send it.
 */
package com.jalritix.android.dealcloud.net.commands;

import com.android.volley.Request;
import com.base.android.library.utils.App;
import com.base.android.library.volley.GsonRequest;
import com.jalritix.android.R;
import com.jalritix.android.dealcloud.net.responses.ResponseDeals;

import org.json.JSONObject;

public class CmdDeals extends BaseGsonCommand<ResponseDeals> {

    public CmdDeals(final int page, final String category, final double latitude,
            final double longitude) {
        initRequest(getUrl(page, category, latitude, longitude));
    }


    protected void initRequest(final String url) {
        Class c = ResponseDeals.class;
        // A GET request carries no body, so the JSON data stays null.
        JSONObject reqData = null;
        mReq = new GsonRequest(Request.Method.GET, url, c, reqData, this, this);
        setBaseHeaders();
    }

    private String getUrl(final int page, final String category,
            final double latitude, final double longitude) {
        // The URL comes from a format string resource filled with the category, page, latitude and
        // longitude, in that order.
        return App.getContext().getResources().getString(R.string.dealcloud_base_url,
                category, page, latitude, longitude);
    }
}
