package com.android.core.responses;

import java.text.ParseException;

/**
 * <p>
 * This Class is the response for order VerifyPurchaseAndGetOffer.
 */
public class RspVerifyPurchaseAndGetOffer extends Response {

    /**
     * This Class is the response for order VerifyPurchaseAndGetOffer.
     */
    public RspVerifyPurchaseAndGetOffer() {
    }

    @Override
    public final int getResponseCode() {
        return 514;
    }

    @Override
    public boolean parseFromRawData(byte[] rawData) throws ParseException {
        // The body is not read, so any payload counts as a successful parse.
        return true;
    }

}
