/*
 * Base for network commands that wrap one Volley request and act as its own success and error
 * callback. A subclass builds mReq and its headers. execute then applies the retry policy and
 * priority and adds the request to the shared queue from App. Responses return through onResponse
 * or onErrorResponse, which clear the running flag, keep any error body and pass the result to the
 * listeners given in setListeners. reset cancels the request and has the subclass rebuild it, so
 * the same command can run again.
 */
package com.jalritix.android.dealcloud.net.commands;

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
import com.jalritix.android.dealcloud.net.Headers;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public abstract class BaseCommand<T> implements Response.Listener<ResponseWrapper<T>>, Response.ErrorListener {
    public static final int DEFAULT_TIMEOUT_MS = 15000;
    public static final int LONG_TIMEOUT_MS = 30000;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final int POST_MAX_RETRIES = 0;

    private static AuthErrorListener sAuthErrorListener;
    /**
     * Shared by all commands. When it is unset, sendWrongApiKeyError falls back to the normal
     * error path.
     */
    private static WrongApiKeyListener sWrongApiKeyListener;

    private Response.Listener<ResponseWrapper<T>> mListener;
    private Response.ErrorListener mErrorListener;
    private AuthErrorListener mAuthErrorListener;
    private UnactivatedUserListener mUnactivatedUserListener;
    protected Request<ResponseWrapper<T>> mReq;
    /**
     * Decoded body of the last error. It is set to "" when a run starts, is canceled or succeeds,
     * and to null by reset.
     */
    protected String mErrorResponseBody;
    private boolean mIsRunning = false;
    private boolean mIsStarted = false;

    protected static RequestQueue getQueue() {
        return App.getImageRequestQueue();
    }

    public String getErrorResponseBody() {
        return mErrorResponseBody;
    }

    public static void setStaticWrongApiKeyListener(final WrongApiKeyListener wrongApiKeyListener) {
        sWrongApiKeyListener = wrongApiKeyListener;
    }

    public static void setStaticAuthErrorListener(final AuthErrorListener authErrorListener) {
        sAuthErrorListener = authErrorListener;
    }


    public void setAuthErrorListener(final AuthErrorListener authErrorListener) {
        mAuthErrorListener = authErrorListener;
    }

    public void setUnactivatedUserListener(final UnactivatedUserListener unactivatedUserListener) {
        mUnactivatedUserListener = unactivatedUserListener;
    }

    public void setListeners(Response.Listener<ResponseWrapper<T>> listener, Response.ErrorListener errorListener) {
        mListener = listener;
        mErrorListener = errorListener;
    }

    public void setPriority(Request.Priority priority) {
        // Only a BaseRequest exposes a priority setter, so other request types keep their own
        // priority.
        if (mReq != null && mReq instanceof BaseRequest) {
            ((BaseRequest) mReq).setPriority(priority);
        }
    }

    public Request.Priority getPriority() {
        return mReq != null ? mReq.getPriority() : null;
    }

    public void invalidateCache() {
        if (mReq == null) {
            throw new RuntimeException("Cannot invalidate a command before request is created!");
        }
        // The no-cache header, together with the dropped cache entry, makes the next run fetch
        // from the network. Passing true to invalidate marks the entry as fully expired.
        if (mReq instanceof BaseRequest) {
            ((BaseRequest) mReq).addHeaders(Headers.getNoCacheHeaders());
        }

        Cache cache = getQueue().getCache();
        cache.invalidate(mReq.getCacheKey(), true);
    }

    public void execute() {
        execute(Request.Priority.NORMAL);
    }

    public void execute(Request.Priority priority) {
        mErrorResponseBody = "";
        // The command is marked as started even when there is no request or it was canceled. In
        // that case nothing is queued and isRunning stays false.
        mIsStarted = true;

        if (mReq != null && !mReq.isCanceled()) {
            mReq.setRetryPolicy(getRetryPolicy());
            setPriority(priority);

            mIsRunning = true;
            getQueue().add(mReq);
        }
    }

    /**
     * Each attempt times out after 15000 ms, and a failed attempt is retried once. The method is
     * protected, so a subclass can return its own policy.
     */
    protected RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
                DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    public void cancel() {
        mErrorResponseBody = "";
        mIsRunning = false;
        if (mReq != null) {
            mReq.cancel();
        }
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
        // Errors without a network response, such as a timeout, leave the body as execute set it.
        if (response != null) {
            try {
                // The charset comes from the Content-Type header, with the platform default used
                // if that charset is not supported.
                mErrorResponseBody = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                mErrorResponseBody = new String(response.data);
                e.printStackTrace();
            }
            if (mErrorResponseBody != null) {
                parseResponseBody();
            }
        }

        // Listeners are called after parseResponseBody, so they can already read whatever a
        // subclass parsed from the body.
        sendOnErrorResponse(error);
    }

    protected void sendWrongApiKeyError(final VolleyError error) {
        if (sWrongApiKeyListener != null) {
            sWrongApiKeyListener.onWrongApiKey(error);
        } else {
            sendOnErrorResponse(error);
        }
    }

    protected void sendOnErrorResponse(final VolleyError error) {
        // An error listener must be set through setListeners before any error arrives.
        mErrorListener.onErrorResponse(error);
    }

    protected abstract void resetRequest();

    protected void parseResponseBody() {
    }

    protected void setBaseHeaders() {
        setHeaders(Headers.getHeaders());
    }

    protected void setHeaders(final Map<String, String> headers) {
        BaseRequest reqWithHeaders = (BaseRequest) mReq;
        if (reqWithHeaders != null) {
            reqWithHeaders.setHeaders(headers);
        }
    }

    public void reset() {
        mIsRunning = false;
        mIsStarted = false;
        mErrorResponseBody = null;

        // A request must already exist here. execute skips a canceled request, so resetRequest
        // must build a new one.
        mReq.cancel();
        resetRequest();
    }

    public interface AuthErrorListener {
        void onAuthErrorResponse(AuthFailureError error);
    }

    public interface UnactivatedUserListener {
        void onUnactivatedUser(AuthFailureError error);
    }

    public interface WrongApiKeyListener {
        void onWrongApiKey(VolleyError error);
    }
}
