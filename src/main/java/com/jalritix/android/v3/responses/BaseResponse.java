package com.jalritix.android.v3.responses;

/**
 * Base class for all network responses.
 */
public class BaseResponse {

    /**
     * Logs the response's fields, for debugging; responses with fields override it.
     */
    public void showInfo() {
    }
}
