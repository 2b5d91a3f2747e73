/*
 * Runs a Volley request with an optional JSON string body and turns the reply into a
 * ResponseWrapper holding an instance of the requested class. That instance is built by reflection
 * through the class's public constructor taking the raw response string, so each response type
 * must have one. Headers set on the request replace the defaults. Every stage (creation, retry
 * policy, headers, response, error) is logged under a running hexadecimal request id, with
 * credential headers masked.
 */
package com.jalritix.android.v3.utils;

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
import com.google.gson.internal.Primitives;
import com.jalritix.android.v3.general.L;
import com.jalritix.android.v3.responses.ResponseWrapper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseRequestV3<T> extends JsonRequest<ResponseWrapper<T>> {

    /**
     * Shared by every instance and incremented once per construction, so ids count requests across
     * the whole process.
     */
    private static int sRequestId = 1;
    protected String mRequestId;
    private final Class<T> mClass;
    private final Gson mGson;
    protected Request.Priority mPriority;
    private Map<String, String> mHeaders;
    private String mJsonStringBody;

    public BaseRequestV3(int method, String url,
            Class<T> cls, JSONObject jsonBody, Response.Listener<ResponseWrapper<T>> listener,
            Response.ErrorListener errorListener) {
        // A null JSON object becomes the empty string, which the next constructor passes to the
        // superclass as a null body.
        this(method, url, cls, jsonBody == null ? "" : jsonBody.toString(), listener, errorListener);
    }

    public BaseRequestV3(int method, String url,
            Class<T> cls, String stringBody, Response.Listener<ResponseWrapper<T>> listener,
            Response.ErrorListener errorListener){
        super(method, url,stringBody == "" ? null : stringBody, listener, errorListener);
        mPriority = Request.Priority.NORMAL;
        mJsonStringBody = stringBody;

        String methodName = "";
        switch (method) {
        case Request.Method.GET:
            methodName = "GET";
            break;
        case Request.Method.POST:
            methodName = "POST";
            break;
        case Request.Method.PUT:
            methodName = "PUT";
            break;
        case Request.Method.DELETE:
            methodName = "DELETE";
            break;
        }

        // The id is formatted as three-digit hex, e.g. counter 26 on a POST gives "#01a POST:
        // <url>". A method number not listed above leaves the method name empty.
        mRequestId = String.format("#%03x", sRequestId++) + " "+ methodName + ": " + url;
        log(this, "CREATE REQUEST", mRequestId );
        log(this, " data:", stringBody);

        mClass = cls;

        mGson = new Gson();
    }

    @Override
    public Request.Priority getPriority() {
        return mPriority;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Logs the current timeout each time Volley asks for the policy, and also the retry count
        // when it is the default policy. The policy itself is returned unchanged.
        RetryPolicy retryPolicy = super.getRetryPolicy();
        log(this, "PREPARE RETRY POLICY", mRequestId);
        log(this, " timeout:", retryPolicy.getCurrentTimeout());
        if(retryPolicy instanceof DefaultRetryPolicy){
            log(this, " retry count:", ((DefaultRetryPolicy)retryPolicy).getCurrentRetryCount());
        }
        return retryPolicy;
    }

    public void setHeaders(Map<String, String> headers){
        mHeaders = headers;
    }

    /**
     * When no map is set yet, the given map itself becomes the headers, so later calls add into
     * that same map.
     */
    public void addHeaders(Map<String, String> moreHeaders){
        if(mHeaders != null){
            mHeaders.putAll(moreHeaders);
        }else{
            setHeaders(moreHeaders);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        log(this, "PREPARE HEADERS", mRequestId);
	// A map set on this request is sent as is, without merging in the superclass headers.
	if (mHeaders != null) { 
            for (String key : mHeaders.keySet()) {
                log(this, " header:", key, ":", maskSecret(key, mHeaders.get(key)));
            }
            return mHeaders;
        }else {//otherwise fall back to the base class headers
            return super.getHeaders();
        }
    }

    @Override
    protected Response<ResponseWrapper<T>> parseNetworkResponse(NetworkResponse response) {
        log(this, "GOT RESPONE", mRequestId);
        Map<String,String> headers = response.headers;
        for (String key : headers.keySet()) {
            log(this, " header:", key, ":", maskSecret(key, headers.get(key)));
        }

        @SuppressWarnings("unchecked")
        T parsed = null;
        // Cookies are read from the full header list, which can keep repeated Set-Cookie entries
        // that the single-valued headers map cannot.
        List<Cookie> cookies = Cookie.fromHeaders(response.allHeaders);

        for (Cookie cookie: cookies) {
            log(this, " cookie:", cookie.name);
        }


        try {
            // The body is decoded with the charset taken from the Content-Type header.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            log(this, " data:", jsonString);
                    // Response classes are built from the raw JSON string through their String constructor
                    try {
                        // For a class type Primitives.wrap returns the class unchanged, so the
                        // cast only checks the type. Any reflective failure is printed and leaves
                        // parsed null, which becomes a ParseError below.
                        parsed = (T) Primitives.wrap(mClass).cast(mClass.getConstructor(String.class).newInstance(jsonString));
                    } catch (InstantiationException e) {
                            e.printStackTrace();
                    } catch (IllegalAccessException e) {
                            e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                    } catch (InvocationTargetException e) {
                            e.printStackTrace();
                    }
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }catch(JsonSyntaxException e){
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }

        // A successful result carries cache metadata derived from the response headers.
        if(parsed != null){
            ResponseWrapper<T> wrapper = new ResponseWrapper<T>(parsed, response.headers, cookies);
            
            return Response.success(wrapper, HttpHeaderParser.parseCacheHeaders(response));
        }else{
            return Response.error(new ParseError());
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError){
        // Logs the status code and decoded body when the error carries a response. The original
        // error is returned, unless the body cannot be decoded; then a ParseError replaces it.
        log(this, "GOT NETWORK ERROR", mRequestId);
        log(this, " error:", volleyError);
        try{
            NetworkResponse networkResponse = volleyError.networkResponse;
            if(networkResponse != null){
                log(this, " http status code:", networkResponse.statusCode);
                if(networkResponse.data != null){
                    log(this, " data:", new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers)));
                }   
            }

        }catch(UnsupportedEncodingException e){
            return new ParseError(e);
        }

        //the original error can be reused for handling
        return volleyError;
    }

    public Map<String, String> getHeaders(boolean withAuth){
        return mHeaders;
    }

    public String getJsonStringBody(){
        return mJsonStringBody;
    }


    public Class<T> getResponseClass() {
        return mClass;
    }

    public void setPriority(Request.Priority priority){
        mPriority = priority;
    }

    // Keeps credentials out of the log output
    private static Object maskSecret(String key, Object value){
        if("Cookie".equalsIgnoreCase(key) || "Set-Cookie".equalsIgnoreCase(key) || "X-ApiKey".equalsIgnoreCase(key)){
            return "***";
        }
        return value;
    }

    private void log(Object caller, Object... contents){
        L.d(caller.getClass().getSimpleName(), "Message" , getMessageString(contents));
    }

    /**
     * Joins the parts with ", " and writes null parts as "null", e.g. ("a", null, 3) gives "a,
     * null, 3".
     */
    private static String getMessageString(Object[] contents){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < contents.length; i++){
            if(i > 0){
                sb.append(", ");
            }
            sb.append( contents[i] != null ? contents[i].toString() : "null");
        }
        return sb.toString();
    }
}
