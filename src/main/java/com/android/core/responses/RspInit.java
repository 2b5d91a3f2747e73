/*
 * Parses the combined start-up reply into several parts: loyalty scheme and optional user code at
 * top level, then adverts from AdResult, countries from CountryResult and upgrade details from
 * AppVersion. Each part fills its own field, and the getters read those fields after a successful
 * parse. Any JSONException along the way stops the rest of the parse, so fields set before the
 * failure keep their new values while later ones stay unset.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.AdvertInfo;
import com.android.core.items.ApplicationVersion;
import com.android.core.items.CountryId;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspInit extends Response {

	private AdvertInfo[] adverts;
	private ArrayList<CountryId> countries;
	private int loyaltySchem;
	private String userToken;
	private boolean isUpgradeAvailable;
	private ApplicationVersion applicationVersion;

	@Override
	public final int getResponseCode() {
		return 511;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {
		boolean ret = false;
		try {
			String aux = new String(xml);

			L.d("RspInit", "ParseFromRawData", "This is the response: " + aux);

			JSONObject json = new JSONObject(aux);
			// Required: a missing LoyaltyScheme throws JSONException before anything else is
			// parsed.
			loyaltySchem = json.getInt("LoyaltyScheme");
			if (json.has("UserCode"))
				userToken = json.getString("UserCode");

			// AdResult, CountryResult and AppVersion must all be present objects, since
			// getJSONObject throws JSONException otherwise. Their inner Results arrays are
			// optional.
			if (json.getJSONObject("AdResult") != null) {
				JSONObject adResult = json.getJSONObject("AdResult");
				if (adResult.optJSONArray("Results") != null) {
					JSONArray results = adResult.getJSONArray("Results");
					adverts = new AdvertInfo[results.length()];

					for (int i = 0; i < results.length(); i++) {
						AdvertInfo advert = new AdvertInfo();
						advert.parseFromJson(results.getJSONObject(i));
						adverts[i] = advert;
					}
				}
			}

			if (json.getJSONObject("CountryResult") != null) {
				JSONObject countryResult = json.getJSONObject("CountryResult");
				if (countryResult.optJSONArray("Results") != null) {
					JSONArray results = countryResult.getJSONArray("Results");
					if (results != null) {
						countries = new ArrayList<CountryId>(results.length());
						for (int i = 0; i < results.length(); i++) {
							CountryId cat = new CountryId();
							cat.parseFromJson((JSONObject) results.get(i));
							countries.add(cat);
						}
					}
				}
			}

			// IsUpgradeAvailable inside AppVersion is required. Version details are built from
			// this nested object, not the top level, and only when the flag is true.
			if (json.getJSONObject("AppVersion") != null) {
				JSONObject versionResult = json.getJSONObject("AppVersion");
				isUpgradeAvailable = versionResult.getBoolean("IsUpgradeAvailable");
				if (isUpgradeAvailable) {
					applicationVersion = new ApplicationVersion(versionResult);
				}
			}
			ret = true;

		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ret = false;
		}

		L.d("RspInit", "ParseFromRawData", "Return " + ret);

		return ret;
	}

	public int getTotalAssets() {
		return (adverts != null) ? adverts.length : 0;
	}

	public AdvertInfo getAdvert(int position) {
		return adverts[position];
	}

	/**
	 * Returns 0 when no countries were parsed or the list is empty.
	 */
	public int getFirstCountryId() {
		return (countries != null && countries.size() > 0) ? countries.get(0).getId() : 0;
	}

	public boolean isUpgradeAvailable() {
		return isUpgradeAvailable;
	}

	public ApplicationVersion getApplicationVersion() {
		return applicationVersion;
	}

	public int getLoyaltyScheme() {
		return loyaltySchem;
	}

	/**
	 * Null unless the reply carried UserCode.
	 */
	public String getUserToken() {
		return userToken;
	}

	public void showInfo() {
		L.d("RspInit", "showInfo", "Total = " + getTotalAssets());
		for (int i = 0; i < this.getTotalAssets(); i++) {
			adverts[i].showInfo();
		}

	}

}
