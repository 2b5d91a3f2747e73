/*
 * Supplies the header maps that commands attach to their requests: the API key, the current
 * location and the Accept-Language value from HeaderValues. A separate no-cache map is added when
 * a command's cache is invalidated.
 */
package com.jalritix.android.giftcloud.net;

import com.base.android.library.utils.App;
import com.jalritix.android.R;

import java.util.HashMap;
import java.util.Map;

public class Headers {
    public static final String CACHE_CONTROL = "Cache-Control";		//HTTP cache header
    public static final String EXPIRES = "Expires";					//cache header
    public static final String DATE = "Date";							//cache-helper header

    private static String sApiKey = null;


    public static Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put("X-ApiKey", getApiKey());
        headers.put("X-Location", HeaderValues.getLocation());
        headers.put("Accept-Language", HeaderValues.getAcceptLanguage());

        return headers;
    }

    /**
     * Reads the key from resources on first use and keeps it for later calls.
     */
    private static String getApiKey() {
        if (sApiKey == null)
            sApiKey = App.getContext().getResources().getString(R.string.giftcloud_api_key);
        return sApiKey;
    }

    public static Map<String, String> getNoCacheHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Cache-control", "no-cache");
        return headers;
    }

}
