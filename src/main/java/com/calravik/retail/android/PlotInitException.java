package com.calravik.retail.android;

/**
 * Exception class thrown by the Plot SDK when initialisation fails.
 */
public class PlotInitException extends RuntimeException {
    /**
     * Unchecked, so callers of initialisation are not forced to catch it.
     */
    public PlotInitException(String message) {
        super(message);
    }
}
