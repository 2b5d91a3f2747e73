package com.android.core.responses;

import java.text.ParseException;

/**
 * Any response class that that inherits {@link Response}.
 */
public class RspUpdateUserDetails extends Response {

    /**
     * The constructor of the {@link RspUpdateUserDetails}.
     */
    public RspUpdateUserDetails() {
    }

    @Override
    public final int getResponseCode() {
        return 392;
    }

    /**
     * The body is not read, so any payload, even empty, counts as a successful parse.
     */
    @Override
    public boolean parseFromRawData(byte[] rawData) throws ParseException {
        return true;
    }
}
