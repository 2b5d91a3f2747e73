/*
 * Unchecked exception that can carry a checked JSONException as its cause.
 */
package com.calravik.retail.android.internal.exceptions;

import org.json.JSONException;

public class MarshallerException extends RuntimeException {

    public MarshallerException() {

    }

    public MarshallerException(JSONException e) {
        super(e);
    }
}
