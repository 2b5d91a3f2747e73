/*
 * Builds a paged offers query whose request code is supplied by the caller instead of being fixed,
 * so one class serves several codes. The constructor stores location, radius, city, category,
 * channel, offer type, search term and distance options. getJsonRequestByteArray writes them into
 * the prepareHeader object. createResponseObject hands the stored widget id and request id to the
 * RspOffers it creates.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspOffers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the get offers by channel request command.
 * 
 */
public class CmdChannelOffers extends Command {

	private double latitude;
	private double longitude;
	private int pageIndex = 0;
	private int pageSize = 20;
	private int cityID = 0;
	private int radius = 20;
	/**
	 * The category is a String and is sent as a JSON string, not as a number.
	 */
	private String categoryID = "0";
	/**
	 * The token is also passed to the super constructor; this copy only backs getUserToken.
	 */
	private String userToken;
	private int channelID = 0;
	private boolean hideUnavailableOffers = false;
	private boolean limitByFavouriteVenue = false;
	private String searchTerm;
	private int offerType = 4098;
	
	private int requestCode;
	
	private boolean supportJson = true;
	
	private int distanceType;
	
	private int requestId;
	private int widgetSelected;

	/**
	 * Creates a new {@link CmdChannelOffers} instance with the given parameters.
	 */
	public CmdChannelOffers(String userSesison, String userToken, double latitude, double longitude, int pageIndex, int pageSize, int cityID, int radius, String categoryID, int channelID, boolean hideUnavailableOffers, String defaultLanguageCode, String searchTerm, int offerType, int requestCode, int requestId, int widgetId, int countryId, int distanceType, boolean limitByFavouriteVenue) {
		super(userSesison, userToken, defaultLanguageCode, countryId);
		this.userToken = userToken;
		this.latitude = latitude;
		this.longitude = longitude;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.cityID = cityID;
		this.radius = radius;
		this.categoryID = categoryID;
		this.channelID = channelID;
		this.hideUnavailableOffers = hideUnavailableOffers;
		this.searchTerm = searchTerm;
		this.offerType = offerType;
		this.requestCode = requestCode;
		this.requestId = requestId;
		this.widgetSelected = widgetId;
		this.distanceType = distanceType;
		this.limitByFavouriteVenue = limitByFavouriteVenue;
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		
		try {
			json.put("Latitude", latitude);
			json.put("Longitude", longitude);
			json.put("Radius", radius);
			json.put("CityID", cityID);
			json.put("HideUnavailableOffers", hideUnavailableOffers);
			
			json.put("CategoryID", categoryID);
			json.put("PageIndex", pageIndex);
			json.put("PageSize", pageSize);
			json.put("ChannelID", channelID);
			json.put("OfferType", offerType);
			// A null search term leaves the SearchTerm key out.
			if (searchTerm != null) {
				json.put("SearchTerm", searchTerm);
			}
			// Only request code 243 adds FeatureType 7; any other code sends the same keys without
			// it.
			if (requestCode == 243) {
				json.put("FeatureType", 7);
			}
			
			json.put("DistanceType", distanceType);
			json.put("LimitByFavouriteVenue", limitByFavouriteVenue);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		L.d("CmdChannelOffers", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCityID() {
		return cityID;
	}

	public int getRadius() {
		return radius;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public String getUserToken() {
		return userToken;
	}

	public int getChannelID() {
		return channelID;
	}
	
	/**
	 * This changes the ChannelID of the next serialisation; the request code and the response ids
	 * stay as built.
	 */
	public void setChannelID(int channel){
		this.channelID = channel;
	}
	
	public boolean isSupportJson() {
		return supportJson;
	}
	
	@Override
	public Response createResponseObject() {
		return new RspOffers(widgetSelected, requestId);
	}
	
	@Override
	public int getRequestCode() {
		return requestCode;
	}
}
