/*
 * Adds JSON error parsing to BaseCommand. A failed request's body is parsed by one shared Gson
 * into a BaseGCResponse, available from getErrorResponseObject(). The execute, cancel, response
 * and error paths each clear that object first, so a stale error never outlives the next call.
 */
package com.jalritix.android.giftcloud.net.commands;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.base.android.library.volley.GsonRequest;
import com.base.android.library.volley.ResponseWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalritix.android.giftcloud.net.responses.BaseGCResponse;

abstract public class BaseGsonCommand<T extends BaseGCResponse> extends BaseCommand<T> {
    private static final Gson sGson = new Gson();

    protected BaseGCResponse mErrorResponseObject;

    public BaseGsonCommand() {
    }

    public BaseGCResponse getErrorResponseObject() {
        return mErrorResponseObject;
    }

    protected void resetRequest() {
        mErrorResponseObject = null;
        GsonRequest<T> oldReq = (GsonRequest<T>) mReq;
        // Rebuilds the same GsonRequest from the old one's method, URL, response class, body and
        // headers, with this command again as both listeners.
        mReq = new GsonRequest<T>(oldReq.getMethod(), oldReq.getUrl(), oldReq.getResponseClass(), oldReq.getJsonStringBody(), this, this);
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

    protected void parseResponseBody() {
        if (mErrorResponseBody != null && mErrorResponseBody.length() > 0) {
            try {
                // An empty body is skipped and malformed JSON is only logged, so
                // mErrorResponseObject stays null in both cases.
                mErrorResponseObject = sGson.fromJson(mErrorResponseBody, BaseGCResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Cleared before calling super, which runs parseResponseBody() and may set it again.
        mErrorResponseObject = null;
        super.onErrorResponse(error);
    }
}
