/*
 * Sends the same eight-field request as CmdSynchronizeCloud, under request code 413, with
 * RspSynchronizeCloudCoupons parsing the reply. The constructor stores coordinates, radius,
 * paging, city, offer type and distance type, and getJsonRequestByteArray adds them to the
 * prepareHeader object.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspSynchronizeCloudCoupons;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdSynchronizeCloudCoupons extends Command {
	
	private boolean supportJson = true;

	private double latitude;
	private double longitude;
	private int radius;
	private int pageIndex;
	private int pageSize;
	private int cityId;
	private int offerType;
	private int distanceType;

	public CmdSynchronizeCloudCoupons(String userSession, String userToken,
									  double latitude, double longitude, int radius, int pageIndex,
									  int pageSize, int offerType, int cityId, String languageCode, int countryId,
									  int distanceType) {
		super(userSession, userToken, languageCode, countryId);

		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.cityId = cityId;
		this.offerType = offerType;
		this.distanceType = distanceType;
	}

	@Override
	public byte[] getJsonRequestByteArray() {

		final JSONObject json = prepareHeader();

		// If a put throws, the remaining fields are skipped, but the partly built object is still
		// returned.
		try {

			json.put("Latitude", latitude);
			json.put("Longitude", longitude);
			json.put("Radius", radius);
			json.put("CityID", cityId);
			json.put("PageIndex", pageIndex);
			json.put("PageSize", pageSize);
			json.put("OfferType", offerType);
			json.put("DistanceType", distanceType);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the request code is logged, not the body.
		L.d("CmdSynchronizeCloudCoupons", "GetJsonRequestByteArray",
				"Request code: " + getRequestCode());
		return json.toString().getBytes();
	}

	@Override
	public int getRequestCode() {
		return 413;
	}

	@Override
	public Response createResponseObject() {
		return new RspSynchronizeCloudCoupons();
	}

	@Override
	public boolean isSupportJson() {
		return supportJson;
	}
}
