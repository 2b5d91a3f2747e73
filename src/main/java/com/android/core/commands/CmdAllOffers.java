/*
 * Builds request 287 for a page of offers filtered by venue, location, radius, city, channel,
 * offer type and category, with one offer to exclude and an optional branch. Fields are set once
 * in the constructor, except venueId, which setVenueId can change later. getJsonRequestByteArray
 * reads all fields at call time, so such a change shows up in the next serialisation.
 * createResponseObject returns an RspAllOffers.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspAllOffers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to request the offers of a venue, page by page.
 * 
 */
public class CmdAllOffers extends Command {

	/** location, radius and city sent with the offers request */
	private double latitude;
	private double longitude;
	private int radius;
	private int cityId;

	/** index of the requested page */
	private int pageIndex;

	/** refer to the page size */
	private int pageSize;

	private int venueId;
	
	private int channelId;
	private boolean hideUnavailableOffers;
	
	private int offerExcludeId;
	private int branchId;
	
	private int offerType;
	
	private int categoryId;
	
	private boolean supportJson = true;

	/**
	 * Creates a new {@link CmdAllOffers} instance with the given parameters.
	 */
	public CmdAllOffers(String userSession, String userToken, int venueId, int pageIndex, int pageSize, double latitude, double longitude, int radius, int cityId, int offerExcludeId, int branchId, int channelId, String defaultLanguageCode, boolean hideUnavailableOffers, int offerType, int countryId, int categoryId) {
		super(userSession, userToken, defaultLanguageCode, countryId);
		this.venueId = venueId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.cityId = cityId;
		this.channelId = channelId;
		this.offerExcludeId = offerExcludeId;
		this.branchId = branchId;
		this.hideUnavailableOffers = hideUnavailableOffers;
		this.offerType = offerType;
		this.categoryId = categoryId;
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			// put with a double throws JSONException for NaN or infinite values, which is one way
			// this try block can fail.
			json.put("Latitude", latitude);
			json.put("Longitude", longitude);
			json.put("Radius", radius);
			json.put("CityID", cityId);
			json.put("VenueID", venueId);
			json.put("OfferExcludeID", offerExcludeId);
			// A branch id of 0 leaves BranchID out entirely. Every other filter, including a zero
			// OfferExcludeID or CityID, is always sent.
			if (branchId != 0) {
				json.put("BranchID", branchId);
			}
			json.put("PageIndex", pageIndex);
			json.put("PageSize", pageSize);
			json.put("ChannelID", channelId);
			json.put("OfferType", offerType);
			json.put("HideUnavailableOffers", hideUnavailableOffers);
			json.put("CategoryID", categoryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		L.d("CmdAllOffers", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	@Override
	public int getRequestCode() {
		return 287;
	}
	
	@Override
	public Response createResponseObject() {
		return new RspAllOffers();
	}
	
	public void setVenueId(int aVenueId){
		this.venueId = aVenueId;
	}
	
	public int getVenueId(){
		return venueId;
	}
	
	@Override
	public boolean isSupportJson(){
		return supportJson;
	}

}
