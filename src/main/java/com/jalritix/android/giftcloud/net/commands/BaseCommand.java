/*
 * Wraps one Volley request in a reusable command. A subclass builds mReq and its headers,
 * execute() queues it on the app's image request queue, and this class receives the response or
 * error before forwarding it to the listeners given to setListeners. The running and started flags
 * track this lifecycle, and on failure the error body is decoded and handed to the
 * parseResponseBody hook before the error listener runs. After cancel(), execute() does nothing
 * until reset() has the subclass rebuild the request through resetRequest().
 */
package com.jalritix.android.giftcloud.net.commands;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.base.android.library.utils.App;
import com.base.android.library.volley.BaseRequest;
import com.base.android.library.volley.ResponseWrapper;
import com.jalritix.android.giftcloud.net.Headers;

import java.io.UnsupportedEncodingException;
import java.util.Map;

abstract public class BaseCommand<T> implements Response.Listener<ResponseWrapper<T>>, Response.ErrorListener {
    public static final int DEFAULT_TIMEOUT_MS = 15000;
    public static final int LONG_TIMEOUT_MS = DEFAULT_TIMEOUT_MS * 2;

    /**
     * Counts retries after the first attempt in Volley's DefaultRetryPolicy, so 0 means a single
     * attempt.
     */
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final int POST_MAX_RETRIES = 0;

    private boolean mIsRunning = false;
    private boolean mIsStarted = false;

    private Response.Listener<ResponseWrapper<T>> mListener;
    private Response.ErrorListener mErrorListener;

    private static AuthErrorListener sAuthErrorListener;
    private AuthErrorListener mAuthErrorListener;
    private UnactivatedUserListener mUnactivatedUserListener;
    private static WrongApiKeyListener sWrongApiKeyListener;

    /**
     * Built by each subclass, normally in its constructor. Several methods here skip their work or
     * throw when it is null.
     */
    protected Request<ResponseWrapper<T>> mReq;
    protected String mErrorResponseBody;

    protected static RequestQueue getQueue() {
        return App.getImageRequestQueue();
    }

    public String getErrorResponseBody() {
        return mErrorResponseBody;
    }

    public static void setStaticWrongApiKeyListener(WrongApiKeyListener wrongApiKeyListener) {
        sWrongApiKeyListener = wrongApiKeyListener;
    }

    public static void setStaticAuthErrorListener(AuthErrorListener authErrorListener) {
        sAuthErrorListener = authErrorListener;
    }

    public void setAuthErrorListener(AuthErrorListener authErrorListener) {
        mAuthErrorListener = authErrorListener;
    }

    public void setUnactivatedUserListener(UnactivatedUserListener unactivatedUserListener) {
        mUnactivatedUserListener = unactivatedUserListener;
    }

    public BaseCommand() {
    }

    public void setListeners(Response.Listener<ResponseWrapper<T>> listener, Response.ErrorListener errorListener) {
        mListener = listener;
        mErrorListener = errorListener;
    }

    /**
     * Only requests extending BaseRequest can take a priority; any other request keeps its own.
     */
    public void setPriority(Request.Priority priority) {
        if (mReq != null && mReq instanceof BaseRequest)
            ((BaseRequest) mReq).setPriority(priority);
    }

    public Request.Priority getPriority() {
        return mReq != null ? mReq.getPriority() : null;
    }

    /*
     * Use this function on a command to invalidate its cache
     */
    public void invalidateCache() {
        if (mReq == null)
            throw new RuntimeException("Cannot invalidate a command before request is created!");

        // The no-cache header asks the server to revalidate on the next fetch. invalidate(key,
        // true) fully expires the stored entry, so Volley won't serve it from the cache.
        if (mReq instanceof BaseRequest) {
            ((BaseRequest) mReq).addHeaders(Headers.getNoCacheHeaders());
        }

        Cache cache = getQueue().getCache();
        cache.invalidate(mReq.getCacheKey(), true);

    }

    public void execute() {
        execute(Request.Priority.NORMAL);
    }

    /**
     * mIsStarted is set even when nothing gets queued, so a canceled or missing request leaves
     * isStarted() true and isRunning() false.
     */
    public void execute(Request.Priority priority) {
        mErrorResponseBody = "";
        mIsStarted = true;
        if (mReq == null || mReq.isCanceled()) {
            return;
        }

        // Applied on every call, so a subclass's getRetryPolicy() override takes effect before the
        // request is queued.
        mReq.setRetryPolicy(getRetryPolicy());

        setPriority(priority);

        mIsRunning = true;
        getQueue().add(mReq);
    }

    /**
     * 15 s timeout, one retry and a backoff multiplier of 1. Volley adds timeout × multiplier
     * before retrying, so the retry gets 30 s.
     */
    protected RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, 1f);
    }

    public void cancel() {
        mErrorResponseBody = "";
        mIsRunning = false;
        if (mReq != null)
            mReq.cancel();
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    @Override
    public void onResponse(ResponseWrapper<T> response) {
        mErrorResponseBody = "";
        mIsRunning = false;
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mIsRunning = false;
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // Decodes the body with the charset named in the response headers. If that charset is
            // unsupported, it falls back to the platform default.
            try {
                mErrorResponseBody = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                mErrorResponseBody = new String(response.data);
                e.printStackTrace();
            }

            if (mErrorResponseBody != null) {
                // Runs before the error listener, so a subclass can have its parsed error ready
                // when that listener is called.
                this.parseResponseBody();
            }
        }

        //regular processing
        sendOnErrorResponse(error);
    }

    /**
     * Without a static wrong-API-key listener, the error goes through the normal error listener
     * instead.
     */
    protected void sendWrongApiKeyError(VolleyError error) {
        if (sWrongApiKeyListener != null) {
            sWrongApiKeyListener.onWrongApiKey(error);
        } else {
            sendOnErrorResponse(error);
        }
    }

    protected void sendOnErrorResponse(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    //set if there is specific error response to parse
    protected void parseResponseBody() {

    }

    protected void setBaseHeaders() {
        setHeaders(Headers.getHeaders());
    }

    protected void setHeaders(Map<String, String> headers) {
        BaseRequest reqWithHeaders = (BaseRequest) mReq;
        if (reqWithHeaders != null) {
            reqWithHeaders.setHeaders(headers);
        }
    }

    /**
     * Clears the flags, cancels the current request and asks the subclass for a fresh one, so the
     * command can run again after cancel().
     */
    public void reset() {
        mIsRunning = false;
        mIsStarted = false;
        mErrorResponseBody = null;
        mReq.cancel();
        resetRequest();
    }

    protected abstract void resetRequest();

    public interface AuthErrorListener {
        public void onAuthErrorResponse(AuthFailureError error);
    }

    public interface UnactivatedUserListener {
        public void onUnactivatedUser(AuthFailureError error);
    }

    public interface WrongApiKeyListener {
        public void onWrongApiKey(VolleyError error);
    }
}
