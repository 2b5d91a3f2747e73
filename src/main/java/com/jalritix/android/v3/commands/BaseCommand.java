/*
 * Wraps one Volley request per command object. Subclass constructors build mReq, and callers then
 * set listeners and call execute, which applies the retry policy and priority and adds the request
 * to the app-wide queue. The class passes itself to the request as both success and error
 * listener, so each callback first updates the running flag and the stored error body, then
 * forwards to the caller's listeners. Headers, tag, cache flag and priority are written through to
 * mReq and do nothing while it is null, so they must follow request creation. cancel stops a
 * request for good; reset rebuilds it so it can run again.
 */
package com.jalritix.android.v3.commands;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.base.android.library.utils.App;
import com.jalritix.android.v3.general.ConstantsV3;
import com.jalritix.android.v3.responses.ResponseWrapper;
import com.jalritix.android.v3.utils.BaseRequestV3;
import com.jalritix.android.v3.utils.Headers;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class BaseCommand <T> implements Response.Listener<ResponseWrapper<T>>, Response.ErrorListener {

    /**
     * A 15 s timeout with zero retries, combined in getRetryPolicy, so a slow or failed request
     * reports one error instead of being resent.
     */
    public static final int DEFAULT_TIMEOUT_MS = 15 * 1000;
    public static final int DEFAULT_MAX_RETRIES = 0;
    private Response.ErrorListener mErrorListener;
    private Response.Listener<ResponseWrapper<T>> mListener;
    /**
     * True only between a queued execute and the matching response, error or cancel.
     */
    private boolean mIsRunning = false;
    /**
     * Set by every execute call, even when nothing was queued; only reset clears it.
     */
    private boolean mIsStarted = false;
    protected Request<ResponseWrapper<T>> mReq;
    /**
     * Null before the first run and after reset, empty after execute, success or cancel, and the
     * decoded server body after an error that carried a response.
     */
    protected String mErrorResponseBody;

    public BaseCommand() {}

    // base response.listener methods
    @Override
    public void onResponse(ResponseWrapper<T> response) {
        mErrorResponseBody = "";
        mIsRunning = false;
        if (mListener != null) mListener.onResponse(response);
    }

    // base response.listener methods
    @Override
    public void onErrorResponse(VolleyError error) {
        mIsRunning = false;
        // Timeouts and connection failures have no networkResponse, so the body keeps the empty
        // value set by execute.
        if (error.networkResponse != null) try {
            // Decodes with the charset named in the response headers, as Volley's own parsers do.
            mErrorResponseBody = new String(
                    error.networkResponse.data,
                    HttpHeaderParser.parseCharset(error.networkResponse.headers)
            );
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the named one is not supported.
            mErrorResponseBody = new String(error.networkResponse.data);
            e.printStackTrace();
        }
        // State is updated before forwarding, so the error listener can already read
        // getErrorResponseBody and isRunning.
        if (mErrorListener != null) mErrorListener.onErrorResponse(error);
    }

    /*
    // ========================= UTILITY
     */

    protected static RequestQueue getQueue() {
        return App.getRequestQueue();
    }

    public static String getBaseApiUrl(int apiEnvironment) {
        if (System.getProperty("api.base.url") != null) return System.getProperty("api.base.url"); // another server for both environments, e.g. a local stand-in
        // Environment 1 selects live and 2 staging; any other value, such as 0, also falls back to
        // live.
        switch (apiEnvironment) {
            case 1: return ConstantsV3.API_BASE_URL_LIVE;
            case 2: return ConstantsV3.API_BASE_URL_STAGING;
            default: return ConstantsV3.API_BASE_URL_LIVE;
        }
    }


    /*
    // ========================= BASE METHODS
     */
    
    public void setListeners(Response.Listener<ResponseWrapper<T>> listener, Response.ErrorListener error) {
        mListener = listener;
        mErrorListener = error;
    }
    
    /**
     * Ignored when no request exists or it is not a BaseRequestV3. execute calls this with its own
     * argument, so a priority set earlier is overwritten when the request is queued.
     */
    public void setPriority(Request.Priority priority) {
        if (mReq != null && mReq instanceof BaseRequestV3) ((BaseRequestV3) mReq).setPriority(priority);
    }

    public Request.Priority getPriority() {
        if (mReq != null) return mReq.getPriority();
        return null;
    }

    /**
     * Requires a created request. Adds the no-cache headers, then passes true to Volley's
     * invalidate so the cached entry is fully expired rather than only marked for refresh.
     */
    public void invalidateCache() {
        if (mReq == null) throw new RuntimeException("Cannot invalidate a command before request is created!");
        if (mReq instanceof BaseRequestV3) ((BaseRequestV3) mReq).addHeaders(Headers.getNoCacheHeaders());
        getQueue().getCache().invalidate(mReq.getCacheKey(), true);
    }

    public void execute() {
        execute(Request.Priority.NORMAL);
    }

    /**
     * When mReq is missing or canceled this only clears the error body and marks the command
     * started. A canceled command therefore needs reset before it can run again.
     */
    public void execute(Request.Priority priority) {
        mErrorResponseBody = "";
        mIsStarted = true;
        if (mReq != null && !mReq.isCanceled()) {
            mReq.setRetryPolicy(getRetryPolicy());
            setPriority(priority);
            mIsRunning = true;
            getQueue().add(mReq);
        }
    }

    /**
     * Subclasses may override this to change timeout or retries; the backoff multiplier of 1 keeps
     * every attempt at 15 s.
     */
    protected RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, 1);
    }

    /**
     * The flag is cleared here because a canceled Volley request delivers neither a response nor
     * an error.
     */
    public void cancel() {
        mErrorResponseBody = "";
        mIsRunning = false;
        if (mReq != null) mReq.cancel();
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    protected void setBaseHeaders(String token, double lat, double lng, String country) {
        setHeaders(Headers.getHeaders(token, lat, lng, country));
    }

    protected void setBaseHeaders(String token, double lat, double lng) {
        setHeaders(Headers.getHeaders(token, lat, lng, null));
    }

    /**
     * Casts without a type check, so mReq must be a BaseRequestV3; each command in this package
     * creates one.
     */
    protected void setHeaders(Map<String, String> headers) {
        if (mReq != null) {
            ((BaseRequestV3) mReq).setHeaders(headers);
        }
    }

    /**
     * Requires an existing request. Cancels it and builds a fresh BaseRequestV3 with the same
     * method, URL, response class, JSON body and headers, again using this command as listener.
     * The new request must exist before setHeaders runs, because setHeaders writes to mReq.
     */
    public void reset() {
        mIsRunning = false;
        mIsStarted = false;
        mErrorResponseBody = null;
        mReq.cancel();
        BaseRequestV3<T> request = ((BaseRequestV3<T>) mReq);
        mReq = new BaseRequestV3<T>(request.getMethod(), request.getUrl(), request.getResponseClass(), request.getJsonStringBody(), this, this);
        setHeaders(request.getHeaders(true));
    }

    public String getErrorResponseBody() {
        return mErrorResponseBody;
    }

    /**
     * A wrapper method for the Volley {@link Request#setTag(Object) Request.setTag} method.
     * Set a custom tag on the request.
     *
     * @param tag The tag to set on the request.
     */
    public void setTag(String tag) {
        if (mReq != null) mReq.setTag(tag);
    }

    /**
     * Does nothing while no request exists.
     */
    public void setShouldCache(boolean shouldCache) {
        if (mReq != null) mReq.setShouldCache(shouldCache);
    }

}
