/*
 * Pairs a parsed response object with the HTTP headers and cookies it arrived with, and can
 * rebuild a cookie header string from those cookies.
 */
package com.jalritix.android.v3.responses;

import com.android.volley.Cookie;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ResponseWrapper<T> {
    private T mResponse;
    private Map<String, String> mHeaders;

    private List<Cookie> mCookies;

    public ResponseWrapper(T response, Map<String, String> headers) {
        this(response, headers, Collections.<Cookie>emptyList());
    }

    /**
     * A null response is rejected, but headers and cookies are stored as given and may be null.
     */
    public ResponseWrapper(T response, Map<String, String> headers, List<Cookie> cookies) {
        if (response == null)
            throw new IllegalArgumentException("response cannot be null");

        mResponse = response;
        mHeaders = headers;
        mCookies = cookies;
    }

    public T getResponse(){
        return mResponse;
    }

    public Map<String, String> getHeaders(){
        return mHeaders;
    }


    public List<Cookie> getCookies() {
        return mCookies;
    }

    /**
     * Joins each cookie that has a raw value as "name=value; ", e.g. cookies a=1 and b=2 give
     * "a=1; b=2; ". A null cookie list gives an empty string.
     */
    public String getLoginCookie() {
        String loginCookie = "";
        if (mCookies != null) {
            for (int i = 0; i < mCookies.size(); i++){
                if (mCookies.get(i).rawCookie != null){
                    loginCookie = loginCookie + mCookies.get(i).name + "=" + mCookies.get(i).value + "; ";
                }
            }
            return loginCookie;
        }
        return "";
    }
}
