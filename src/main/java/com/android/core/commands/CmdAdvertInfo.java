/*
 * Builds request 266, asking for advert data for an ad type at a position, radius, city, channel
 * and category, plus an optional SIM value. getJsonRequestByteArray writes the stored fields into
 * the prepareHeader object. createResponseObject returns an RspAdvertInfo.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspAdvertInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdAdvertInfo extends Command {
	
	private int type;
	
	private double latitude;
	private double longitude;
	private int cityId;
	private int channelId;
	private int categoryId;
	private int radius;
	private String simcard;
		
	private boolean supportJson = true;
	
	/**
	 * channelID and categoryID come after defaultLanguageCode, and countryId goes to the super
	 * constructor rather than to a field here.
	 */
	public CmdAdvertInfo(String userSession, String userToken, int type, double latitude, double longitude, int cityId, String defaultLanguageCode, int channelID, int categoryID, int countryId, int radius, String simcard) {
		super(userSession, userToken, defaultLanguageCode, countryId);
		this.type = type;
		
		this.latitude = latitude;
		this.longitude = longitude;
		this.cityId = cityId;
		this.channelId = channelID;
		this.categoryId = categoryID;
		this.radius = radius;
		this.simcard = simcard;
	}
	
	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			json.put("CategoryID", categoryId);
			json.put("ChannelID", channelId);
			json.put("AdType", type);
			json.put("Latitude", latitude);
			json.put("Longitude", longitude);
			json.put("Radius", radius);
			json.put("CityID", cityId);
			// Mcnc is added only for a usable value. Null, the empty string and the literal NO_SIM
			// all leave the key out, so a simcard of NO_SIM sends no Mcnc at all.
			if (simcard != null && !simcard.equals("") && !simcard.equals("NO_SIM")) {
				json.put("Mcnc", simcard);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("CmdAdvertInfo", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	@Override
	public final int getRequestCode() {
		return 266;
	}
	
	public Response createResponseObject() {
		return new RspAdvertInfo();
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}
}
