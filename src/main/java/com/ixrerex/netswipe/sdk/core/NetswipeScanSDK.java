package com.ixrerex.netswipe.sdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.ixrerex.netswipe.sdk.util.LocalBroadcasts;
import com.ixrerex.netswipe.sdk.util.log.DebugLog;
import com.ixrerex.netswipe.sdk.ocr.BuildInfo;
import com.ixrerex.netswipe.sdk.ocr.LibLoader;

import java.util.ArrayList;

/*
 * The NetswipeScanSDK class includes a factory method for the scanner object and methods to configure and customize the scanner.
 */
public class NetswipeScanSDK {

        INetswipeScannerCallback callback;
        Activity activity;
        ScanController scanner;
        /**
         * Only one SDK object exists per process; createNetswipeScanner reuses it and only swaps
         * activity, callback and scan list.
         */
        private static NetswipeScanSDK instance = null;
        BroadcastReceiver receiver;

        /**
         * Built only through createNetswipeScanner after the platform check has passed, so native
         * code is available when the ScanController is created.
         */
        private NetswipeScanSDK(Activity activity, String scanReference, String configurationToken, INetswipeScannerCallback callback, ArrayList customScanList) {
                this.callback = callback;
                this.activity = activity;
                // One receiver per instance; openNetswipeScanner registers it each time it is
                // called.
                this.receiver = new ScanReceiver(this);

                scanner = new ScanController(activity, scanReference, configurationToken);
                updateScanList(customScanList);
        }

        private void updateScanList(ArrayList customScanList) {
                scanner.updateScanList(customScanList);
        }

        /**
         * Creates a new NetswipeScanSDK instance if the static singleton instance is null. When the singleton already exists, you
         * can update it with the provided values, alternatively use the setter methods to configure it.
         *
         * @param rootActivity
         * @param configurationToken
         * @param scanReference
         * @param callback
         * @param customScanList
         *
         * @return new NetswipeScanSDK instance or if it already exists, the currently existing NetswipeScanSDK
         */
        public static NetswipeScanSDK createNetswipeScanner(Activity rootActivity, String configurationToken, String scanReference, INetswipeScannerCallback callback, ArrayList customScanList) {
                // The build versions are logged only once, when the singleton is first created.
                if(instance == null) {
                        DebugLog.log("NetswipeScanSDK", "SDK Build Version: " + BuildInfo.sdkVersion + ", OCR Build Version: " + BuildInfo.ocrVersion);
                        // Loads and probes the native library; returns false on unsupported
                        // hardware or when the support level is zero.
                        if (LibLoader.isSupportedPlatform(rootActivity)) {
                                // The constructor declares scanReference before configurationToken.
                                instance = new NetswipeScanSDK(rootActivity, scanReference, configurationToken, callback, customScanList);
                        } else {
                                // On an unsupported platform no instance is created, the callback
                                // is told at once, and null is returned.
                                callback.platformNotSupported();
                        }
                } else {
                        // A later call does not rebuild the ScanController, so the reference and
                        // token from the first call stay in effect.
                        instance.setRootActivity(rootActivity);
                        instance.setCallback(callback);
                        instance.updateScanList(customScanList);
                }
                // May be null when the platform is not supported; callers must check before using
                // it.
                return instance;
        }

        /**
         * Sets whether or not a manual key-in of the card details should be allowed when initializing the Netswipe scanner
         * @param allow
         */
        public void allowManualCardDetailInput(boolean allow) {
                scanner.setManualCardDetailInput(allow);
        }

        /**
         * Sets whether or not a manual key-in of all card information should be allowed when initializing the Netswipe scanner
         * @param allow
         */
        public void allowManualCardInformationInput(boolean allow) {
                scanner.setManualCardInformationInput(allow);
        }

        /**
         * Sets the root activity.
         * @param activity
         */
        public void setRootActivity(Activity activity) {
                this.activity = activity;
        }

        /**
         * Sets the scan callback
         * @param callback
         */
        public void setCallback(INetswipeScannerCallback callback) {
                this.callback = callback;
        }

        /**
         * Sets the gradient colors of the Ixrerex action bar.
         * @param gradient The colors of the gradient.
         */
        public void setActionBarGradientColors(int[] gradient) {
                scanner.setGradientColors(gradient);
        }

        /**
         * Sets the text color of the Ixrerex action bar.
         * @param color
         */
        public void setActionBarTextColor(int color) {
                scanner.setTextColor(color);
        }

        /**
         * Sets the overflow color.
         * @param color
         */
        public void setActionBarOverflowColor(int color) {
                scanner.setOverflowColor(color);
        }

        /**
         * Sets the color of the glowing flash animations.
         *
         * @param color
         */
        public void setActionBarGlowingFlashColor(int color) {
                scanner.setGlowingFlashColor(color);
        }

        /**
         * Sets the border color of Ixrerex action bar.
         *
         * @param color
         */
        public void setActionBarBorderColor(int color) {
                scanner.setBorderColor(color);
        }

        /**
         * Sets the icon for the Ixrerex action bar.
         *
         * @param icon
         */
        public void setActionBarIcon(Bitmap icon) {
                scanner.setIcon(icon);
        }

        /**
         * Sets the icon for the overflow action item.
         *
         * @param icon
         */
        public void setOverflowIcon(Bitmap icon) {
                scanner.setOverflowIcon(icon);
        }

        /**
         * Sets the icon for the camera chooser action item.
         *
         * @param icon
         */
        public void setCameraChooserIcon(Bitmap icon) {
                scanner.setCameraChooserIcon(icon);
        }

        /**
         * Sets the icon for the flash on action item.
         *
         * @param icon
         */
        public void setFlashOnIcon(Bitmap icon) {
                scanner.setFlashOnIcon(icon);
        }

        /**
         * Sets the icon for the flash off action item.
         *
         * @param icon
         */
        public void setFlashOffIcon(Bitmap icon) {
                scanner.setFlashOffIcon(icon);
        }

        /**
         * Sets the icon for the key in action item.
         *
         * @param icon
         */
        public void setKeyInIcon(Bitmap icon) {
                scanner.setKeyInIcon(icon);
        }

        /**
         * Set typeface.
         *
         * @param type the typeface
         */
        public void setTypeface(Typeface type) {
                scanner.setTypeface(type);
        }

        /**
         * Set sound effect.
         *
         * @param soundRes the sound res
         */
        public void setSoundEffect(int soundRes) {
                scanner.setSoundEffect(soundRes);
        }

        /**
         * Set vibrate effect.
         *
         * @param effect
         */
        public void setVibrateEffect(boolean effect) {
                scanner.setVibrateEffect(effect);
        }

        /**
         * Set state of the debug log.
         *
         * @param state
         */
        public void setDebugLog(boolean state) {
                // This is a static flag, so it turns logging on or off for the whole SDK, not just
                // this instance.
                DebugLog.enabled = state;
        }

        /**
         * Opens the Netswipe scanner
         */
        public void openNetswipeScanner() {
                // setup filters
                IntentFilter filter = new IntentFilter();

                // add actions
                filter.addAction("com.ixrerex.sdk.ACTION_USER_CANCELED");
                // The receiver handles user cancel and finished card entry; registering happens
                // before the scanner starts so that neither broadcast can be missed.
                filter.addAction("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
                // Registered with the current root activity as context; if setRootActivity changes
                // it later, that still goes to the same LocalBroadcasts instance.
                LocalBroadcasts.getInstance(activity).unregisterReceiver(receiver);
                LocalBroadcasts.getInstance(activity).registerReceiver(receiver, filter);

                scanner.init();
                scanner.start();
        }

        /**
         * Closes the Netswipe scanner
         */
        public void closeNetswipeScanner() {
                // Every SDK activity listening for this local broadcast finishes itself; the
                // receiver registered in openNetswipeScanner stays registered.
                Intent finishIntent = new Intent("com.ixrerex.sdk.ACTION_FINISH_ALL_ACTIVITIES");
                LocalBroadcasts.getInstance(activity).sendBroadcast(finishIntent);
        }
}
