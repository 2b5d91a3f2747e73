/*
 * Builds the map of custom request headers. The API key, app version and device details are always
 * added, and location, login cookie and anonymous id only when supplied. The API key is read from
 * resources once and cached in a static field.
 */
package com.jalritix.android.v3.utils;

import android.os.Build;

import com.base.android.library.utils.App;
import com.jalritix.android.v3.R;

import java.util.HashMap;
import java.util.Map;

public class Headers {

	/**
	 * Read from resources when the class is first loaded, so the app context must already be
	 * available by then.
	 */
	private static String APP_VERSION = App.getContext().getResources().getString(R.string.app_version);
	private static String sApiKey = null;

	public static Map<String, String> getHeaders(String cookie, double latitude, double longtitude, String anonymousId){
		Map<String, String> headers = new HashMap<String, String>();

		//API key
		headers.put("X-ApiKey", getApiKey());

		//The following are optional headers

		//Location
		if(latitude != 0 && longtitude != 0){
			// Location is added only when both coordinates are nonzero, e.g. latitude 0 with
			// longitude 5 omits it. The two values are joined as "lat,long".
			headers.put("X-Location", latitude + "," + longtitude);
		}

		//App version
		headers.put("X-AppVersion", APP_VERSION);

		//Device manufacturer
		headers.put("X-DeviceManufturer", android.os.Build.MANUFACTURER);

		//Device model
		headers.put("X-DeviceModel", android.os.Build.MODEL);

		//Device OS + version
		headers.put("X-DeviceOS", Build.VERSION.SDK_INT + "");
		
		//Login cookie
		if (cookie != null)
			headers.put("Cookie", cookie);
		
		//Anonymous ID
		if (anonymousId != null)
			headers.put("X-AnonymousId", anonymousId);
			
		
		return headers;
	}
	
	private static String getApiKey(){
		if(sApiKey == null){
			sApiKey = App.getContext().getResources().getString(R.string.api_key);
		}
		return sApiKey;
	}

	public static Map<String, String> getNoCacheHeaders() {
		
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Cache-control", "no-cache");
		return headers;
		
	}
}
