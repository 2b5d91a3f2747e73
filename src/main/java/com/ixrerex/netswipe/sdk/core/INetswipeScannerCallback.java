package com.ixrerex.netswipe.sdk.core;

/*
 * A callback interface for the Netswipe SDK
 */
public interface INetswipeScannerCallback {

        /**
         * Invoked when the user cancels the scan.
         */
        public void netswipeScannerDidCancel();

        /**
         * Invoked with the scanned or keyed-in card details.
         */
        public void netswipeScannerDidFinishWithCardInfo(NetswipeCardInformation cardInfo);

        /**
         * Invoked from createNetswipeScanner instead of creating an instance when the device fails
         * the platform check.
         */
        public void platformNotSupported();
}
