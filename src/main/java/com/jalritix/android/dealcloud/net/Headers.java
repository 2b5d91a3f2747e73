/*
 * Builds the header maps attached to outgoing requests. The standard map carries an API key, the
 * current location and the accept-language value from HeaderValues. A separate map asks the server
 * for an uncached response.
 */
package com.jalritix.android.dealcloud.net;

import com.base.android.library.utils.App;
import com.jalritix.android.R;

import java.util.HashMap;
import java.util.Map;

public class Headers {
    public static final String EXPIRES = "Expires";
    public static final String DATE = "Date";
    public static final String CACHE_CONTROL = "Cache-Control";

    private static String sApiKey = null;

    public static Map<String, String> getHeaders() {
        // A new map is built on each call, so location and language are read again every time.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-ApiKey", getApiKey());
        headers.put("X-Location", HeaderValues.getLocation());
        headers.put("Accept-Language", HeaderValues.getAcceptLanguage());
        return headers;
    }

    private static String getApiKey() {
        // The key is read from string resources on first use and reused after that.
        if (sApiKey == null) {
            sApiKey = App.getContext().getResources().getString(R.string.giftcloud_api_key);
        }
        return sApiKey;
    }

    public static Map<String, String> getNoCacheHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cache-control", "no-cache");
        return headers;
    }
}
