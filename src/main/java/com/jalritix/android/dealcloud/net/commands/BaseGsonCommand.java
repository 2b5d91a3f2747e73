/*
 * Adds JSON parsing of error bodies to BaseCommand. The parsed error object is cleared whenever a
 * run starts, is canceled or completes, before the base class acts. A failed response's body is
 * parsed with Gson into a BaseGCResponse, which listeners can read through getErrorResponseObject.
 */
package com.jalritix.android.dealcloud.net.commands;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.base.android.library.volley.GsonRequest;
import com.base.android.library.volley.ResponseWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalritix.android.dealcloud.net.responses.BaseGCResponse;

public abstract class BaseGsonCommand<T> extends BaseCommand<T> {
    private static final Gson sGson = new Gson();

    protected BaseGCResponse mErrorResponseObject;

    public BaseGCResponse getErrorResponseObject() {
        return mErrorResponseObject;
    }

    @Override
    protected void resetRequest() {
        mErrorResponseObject = null;
        // The new request copies the old method, URL, response class, JSON body and headers, and
        // sends its callbacks to this command again.
        GsonRequest<T> oldReq = (GsonRequest) mReq;
        mReq = new GsonRequest(oldReq.getMethod(), oldReq.getUrl(),
                oldReq.getResponseClass(), oldReq.getJsonStringBody(), this, this);
        setHeaders(oldReq.getHeaders(true));
    }

    @Override
    public void execute(Request.Priority priority) {
        mErrorResponseObject = null;

        super.execute(priority);
    }

    @Override
    public void cancel() {
        mErrorResponseObject = null;

        super.cancel();
    }

    @Override
    public void onResponse(ResponseWrapper<T> response) {
        mErrorResponseObject = null;

        super.onResponse(response);
    }

    @Override
    protected void parseResponseBody() {
        if (mErrorResponseBody != null && mErrorResponseBody.length() > 0) {
            try {
                mErrorResponseObject = sGson.fromJson(mErrorResponseBody, BaseGCResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The object is cleared first because the base call parses the new body and then notifies
        // the listeners.
        mErrorResponseObject = null;

        super.onErrorResponse(error);
    }
}
