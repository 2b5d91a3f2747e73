/*
 * Builds, when constructed, a GET request for the non-empty category tags, parsed into
 * ResponseCategories and carrying the shared base headers. Nothing is sent until execute() is
 * called.
 */
package com.jalritix.android.giftcloud.net.commands;

import com.android.volley.Request;
import com.base.android.library.utils.App;
import com.base.android.library.volley.GsonRequest;
import com.jalritix.android.R;
import com.jalritix.android.giftcloud.net.responses.ResponseCategories;

import org.json.JSONObject;

public class CmdCategories extends BaseGsonCommand<ResponseCategories> {
    public CmdCategories() {
        super();
        initRequest();
    }

    protected void initRequest() {
        //JSON object can be null
        mReq = new GsonRequest<ResponseCategories>(Request.Method.GET, getUrl(), ResponseCategories.class, (JSONObject) null, this, this);
        setBaseHeaders();
    }

    private String getUrl() {
        return App.getContext().getResources().getString(R.string.giftcloud_base_url) + "/tags?OnlyCategoryTags=true&OnlyNonEmpty=true";
    }
}
