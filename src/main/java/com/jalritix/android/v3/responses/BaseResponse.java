package com.jalritix.android.v3.responses;

/**
 * Base class for all network responses.
 */
public class BaseResponse {
}
