/*
 * Holds a parsed response object together with the reply's headers and cookies. The response must
 * not be null, while headers may be; the two-argument constructor supplies an empty cookie list,
 * so getCookies does not return null there.
 */
package com.base.android.library.volley;

import com.android.volley.Cookie;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ResponseWrapper<T> {

    private T mResponse;
    private Map<String, String> mHeaders;
    private List<Cookie> mCookies;

    public T getResponse() {
        return mResponse;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public List<Cookie> getCookies() {
        return mCookies;
    }


    public ResponseWrapper(T response,  Map<String, String> headers, List<Cookie> cookies) {
        if (response == null) {
            throw new IllegalArgumentException("response cannot be null");
        }
        mResponse = response;
        mHeaders = headers;
        mCookies = cookies;
    }

    public ResponseWrapper(T response,  Map<String, String> headers) {
        this(response, headers, Collections.<Cookie>emptyList());
    }


}
