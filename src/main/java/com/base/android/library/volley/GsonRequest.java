/*
 * Sends an HTTP request through Volley and turns the JSON reply into an object of a caller-given
 * class with Gson, wrapped with the reply's headers and cookies. The constructors normalise the
 * body and label the request. Volley then reads the headers, priority and retry policy before
 * sending, and calls parseNetworkResponse or parseNetworkError with the outcome.
 */
package com.base.android.library.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Cookie;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Makes a HTTP request and parses the JSON response into an object of the given class
 */
public class GsonRequest<T> extends JsonRequest<ResponseWrapper<T>> implements BaseRequest {

    private final Gson mGson;
    private final Class<T> mClass;
    /**
     * Body exactly as the caller gave it; an empty string stays empty here even though no body is
     * sent.
     */
    private String mJsonStringBody;

    /**
     * Null until setHeaders or addHeaders runs; while null, getHeaders falls back to the base
     * request.
     */
    private Map<String, String> mHeaders;

    /**
     * Counter shared by all instances, read and incremented once per constructor call to number
     * requests.
     */
    private static int sRequestId = 1;

    /**
     * Label of the form "#<hex number> <method>: <url>", passed to the log calls.
     */
    protected String mRequestId;

    protected Priority mPriority = Priority.NORMAL;

    @Override
    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    public String getJsonStringBody() {
        return mJsonStringBody;
    }

    public Class<T> getResponseClass() {
        return mClass;
    }

    // Logging is disabled; the messages are discarded.
    private void log(Object... message) {
    }


    public GsonRequest(int method, String url, Class<T> clazz, String jsonStringBody, Response.Listener<ResponseWrapper<T>> listener, Response.ErrorListener errorListener) {
        // An empty body string is sent as no body at all, so a request built with "" carries no
        // payload.
        super(method, url, "".equals(jsonStringBody) ? null : jsonStringBody, listener, errorListener);
        mJsonStringBody = jsonStringBody;
        final String httpMethodName;
        switch (method) {
            case Method.GET:
                httpMethodName = "GET";
                break;
            case Method.DELETE:
                httpMethodName = "DELETE";
                break;
            case Method.POST:
                httpMethodName = "POST";
                break;
            case Method.PUT:
                httpMethodName = "PUT";
                break;
            default:
                httpMethodName = "";
        }
        // The counter is formatted as at least three hex digits: the tenth request made gives
        // "#00a GET: <url>", and the counter then moves to 11.
        mRequestId = String.format("#%03x", sRequestId++) + " " + httpMethodName + ": " + url;
        log("CREATE REQUEST", mRequestId);
        log(" data:", jsonStringBody);
        mClass = clazz;
        mGson = new Gson();
    }


    public GsonRequest(int method, String url, Class<T> clazz, JSONObject jsonBody, Response.Listener<ResponseWrapper<T>> listener, Response.ErrorListener errorListener) {
        // A null JSONObject becomes "", which the main constructor turns into a request with no
        // body.
        this(method, url, clazz, jsonBody == null ? "" : jsonBody.toString(), listener, errorListener);
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        final RetryPolicy retryPolicy = super.getRetryPolicy();
        log("PREPARE RETRY POLICY", mRequestId);
        log(" timeout:", retryPolicy.getCurrentTimeout());
        if (retryPolicy instanceof DefaultRetryPolicy) {
            log(" retry count:", retryPolicy.getCurrentRetryCount());
        }
        return retryPolicy;
    }


    public void setHeaders(Map<String, String> headers) {
        // Stores the given map itself, so later addHeaders calls write into the caller's map.
        mHeaders = headers;
    }

    public void addHeaders(Map<String, String> headers) {
        if (mHeaders != null) {
            mHeaders.putAll(headers);
        } else {
            // With no headers yet, the given map is adopted as is rather than copied.
            setHeaders(headers);
        }
    }

    public Map<String, String> getHeaders(boolean returnNull) {
        return mHeaders;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        log("PREPARE HEADERS", mRequestId);
        if (mHeaders != null) {
            for (String key : mHeaders.keySet()) {
                log(" header:", key, ":", mHeaders.get(key));
            }
            // A map that has been set replaces the base request's headers entirely rather than
            // being merged with them.
            return mHeaders;
        } else {
            return super.getHeaders();
        }
    }

    @Override
    protected Response<ResponseWrapper<T>> parseNetworkResponse(NetworkResponse response) {
        log("GOT RESPONE", mRequestId);
        Map<String, String> headers = response.headers;
        for (String key : headers.keySet()) {
            log(" header:", key, ":", headers.get(key));
        }

        // Cookies come from the full header list, which keeps repeated headers that the
        // single-valued headers map would collapse.
        List<Cookie> cookies = Cookie.fromHeaders(response.allHeaders);
        for (Cookie cookie : cookies) {
            log(" cookie:", cookie);
        }

        try {
            // Bytes are decoded with the charset named in the Content-Type header.
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            log(" data:", json);
            // Gson maps the JSON onto mClass; an empty body yields null rather than an exception.
            T prepared = mGson.fromJson(json, mClass);

            // Null check for casted object
            if (prepared == null) {
                // ResponseWrapper refuses a null response, so this case is reported as a parse
                // error before wrapping.
                return Response.error(new ParseError());
            }

            return Response.success(new ResponseWrapper<T>(prepared, response.headers, cookies), HttpHeaderParser.parseCacheHeaders(response));


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Both parse failures go to the error listener instead of the success listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        log("GOT NETWORK ERROR", mRequestId);
        log(" error:", volleyError);
        try {
            // The body is read only for logging; the original error is passed on unchanged.
            NetworkResponse networkResponse = volleyError.networkResponse;
            if (networkResponse != null) {
                log(" http status code:", networkResponse.statusCode);
                if (networkResponse.data != null) {
                    log(" data:", new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers)));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // If the error body's charset cannot be decoded, a ParseError replaces the original
            // error and drops its network response.
            return new ParseError(e);
        }
        return volleyError;
    }

    /**
     * Concatenates the given message parts into a single comma-separated string.
     *
     * @param message the message parts.
     * @return the message string.
     */
    private static String getMessageString(Object[] message) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < message.length; ++i) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(message[i] != null ? message[i].toString() : "null");
        }
        return builder.toString();
    }
}
