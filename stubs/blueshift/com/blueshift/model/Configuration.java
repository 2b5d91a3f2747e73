/*
 * Stand-in for the Blueshift SDK's model.Configuration, written from the app's MyApp: the settings
 * handed to Blueshift.initialize. It only holds them; the stand-in sends nothing.
 */
package com.blueshift.model;

import com.blueshift.Blueshift;
import com.blueshift.BlueshiftRegion;

public class Configuration {

    private int appIcon;
    private String apiKey;
    private BlueshiftRegion region;
    private boolean inAppEnabled;
    private boolean pushEnabled;
    private boolean javaScriptForInAppWebViewEnabled;
    private Blueshift.DeviceIdSource deviceIdSource;

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setRegion(BlueshiftRegion region) {
        this.region = region;
    }

    public void setInAppEnabled(boolean inAppEnabled) {
        this.inAppEnabled = inAppEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setJavaScriptForInAppWebViewEnabled(boolean enabled) {
        this.javaScriptForInAppWebViewEnabled = enabled;
    }

    public void setDeviceIdSource(Blueshift.DeviceIdSource deviceIdSource) {
        this.deviceIdSource = deviceIdSource;
    }

    @Override
    public String toString() {
        return "Configuration{appIcon=" + appIcon + ", apiKeySet=" + (apiKey != null) + ", region=" + region
                + ", inApp=" + inAppEnabled + ", push=" + pushEnabled + ", inAppJs=" + javaScriptForInAppWebViewEnabled
                + ", deviceIdSource=" + deviceIdSource + "}";
    }
}
