/*
 * Lets callers set a request's queue priority and replace or extend its headers.
 */
package com.base.android.library.volley;

import com.android.volley.Request;

import java.util.Map;

public interface BaseRequest {

    void setPriority(Request.Priority priority);

    void setHeaders(Map<String, String> headers);

    void addHeaders(Map<String, String> headers);

}
