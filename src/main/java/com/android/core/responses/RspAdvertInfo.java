/*
 * Parses an advert-list reply. Each object in the optional Results array becomes an AdvertInfo,
 * kept in order in an array that getTotalAssets, getAdvert and showInfo then read.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.AdvertInfo;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspAdvertInfo extends Response {
	AdvertInfo[] adverts;

	@Override
	public final int getResponseCode() {
		return 366;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;
		try {

			String aux = new String(xml);

			L.d("RspAdvertInfo", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);

			// optJSONArray returns null for a missing or non-array Results, so such replies still
			// succeed with adverts left null and a total of 0.
			if (json.optJSONArray("Results") != null) {
				JSONArray results = json.getJSONArray("Results");
				adverts = new AdvertInfo[results.length()];
				for (int i = 0; i < results.length(); i++) {
					AdvertInfo advert = new AdvertInfo();
					advert.parseFromJson(results.getJSONObject(i));
					adverts[i] = advert;
				}
			}
			ret = true;

		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ret = false;
		}

		L.d("RspAdvertInfo", "ParseFromRawData", "Return " + ret);

		return ret;
	}

	public int getTotalAssets() {
		return (adverts != null) ? adverts.length : 0;
	}

	/**
	 * Requires position in 0 to getTotalAssets()-1; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public AdvertInfo getAdvert(int position) {
		return adverts[position];
	}

	public void showInfo() {
		L.d("RspAdvertInfo", "showInfo", "Total = " + getTotalAssets());
		for (int i = 0; i < this.getTotalAssets(); i++) {
			adverts[i].showInfo();
		}
	}
}
