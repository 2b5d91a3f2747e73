/*
 * Prepares a GET request for gifts parsed into ResponseGifts, either for all gifts or for one
 * category tag. The request is built in the constructor and sent only when execute() is called.
 */
package com.jalritix.android.giftcloud.net.commands;

import com.android.volley.Request;
import com.base.android.library.utils.App;
import com.base.android.library.volley.GsonRequest;
import com.jalritix.android.R;
import com.jalritix.android.giftcloud.net.responses.ResponseGifts;

import org.json.JSONObject;

public class CmdGifts extends BaseGsonCommand<ResponseGifts> {
    public CmdGifts() {
        super();
        initRequest(getUrl(null));
    }

    public CmdGifts(String categoryId) {
        super();
        initRequest(getUrl(categoryId));
    }

    protected void initRequest(String url) {
        //JSON object can be null
        mReq = new GsonRequest<ResponseGifts>(Request.Method.GET, url, ResponseGifts.class, (JSONObject) null, this, this);
        setBaseHeaders();
    }

    /**
     * A null category gives base + "/gifts", and category "42" gives base + "/tags/42/gifts". The
     * id is inserted exactly as passed.
     */
    private String getUrl(String category) {
        if (category == null) {
            return App.getContext().getResources().getString(R.string.giftcloud_base_url) + "/gifts";
        } else {
            return App.getContext().getResources().getString(R.string.giftcloud_base_url) + "/tags/" + category + "/gifts";
        }
    }
}
