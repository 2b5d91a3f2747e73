/*
 * Builds request 415, which asks for offers near a position, filtered by venue, branch, category,
 * city, radius and channel, one page at a time. Each of the two constructors sets every field
 * except the channel filter. One takes a single channel id and the other an array of ids.
 * getJsonRequestByteArray puts all the values on the header from prepareHeader and picks which
 * channel key to send from the constructor that was used. createResponseObject supplies the
 * RspOffersByBranchVenue for the reply.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspOffersByBranchVenue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmdOffersByBranchVenue extends Command {

	private boolean supportJson = true;

	/**
	 * Holds the same idDevice string that both constructors also pass to Command as its userToken.
	 */
	private String userToken;
	private double latitude;
	private double longitude;
	private String categoryID = "0";
	/**
	 * Both constructors overwrite every one of these defaults except channelId, which keeps 0 when
	 * the array constructor is used.
	 */
	private int channelId = 0,  pageIndex = 0, pageSize = 20, cityID = 0, radius = 20, offerType = 2;
	private boolean hideUnavailableOffers = false;
	private int distanceType;
	private int venueId,branchId;
	private int channelIds[]=null;

	/**
	 * Single-channel form: channelIds stays null, so the body carries "ChannelID" with the channel
	 * value.
	 */
	public CmdOffersByBranchVenue(String idApp, String idDevice, double latitude, double longitud, int numberPageIndex,
			int numberPageSize, int cityID, int radius, String categoryID, int channel, boolean bHideUnavailableOffers,
			String abbvrLanguage, int OfferType, int countryId,int distanceType, int venueId, int branchId) {

		super(idApp, idDevice, abbvrLanguage, countryId);
		this.userToken = idDevice;
		this.latitude = latitude;
		this.longitude = longitud;
		this.pageIndex = numberPageIndex;
		this.pageSize = numberPageSize;
		this.cityID = cityID;
		this.radius = radius;
		this.categoryID = categoryID;
		this.channelId = channel;
		this.hideUnavailableOffers = bHideUnavailableOffers;
		this.offerType = OfferType;
		this.distanceType=distanceType;
		this.venueId=venueId;
		this.branchId=branchId;
	}

	/**
	 * Array form: channelId stays 0 and is only sent if channels is null, which gives "ChannelID":
	 * 0.
	 */
	public CmdOffersByBranchVenue(String idApp, String idDevice, double latitude, double longitud, int numberPageIndex,
			int numberPageSize, int cityID, int radius, String categoryID, int channels[], boolean bHideUnavailableOffers,
			String abbvrLanguage, int OfferType, int countryId,int distanceType, int venueId, int branchId) {

		super(idApp, idDevice, abbvrLanguage, countryId);
		
		this.userToken = idDevice;
		this.latitude = latitude;
		this.longitude = longitud;
		this.pageIndex = numberPageIndex;
		this.pageSize = numberPageSize;
		this.cityID = cityID;
		this.radius = radius;
		this.categoryID = categoryID;
		// The caller's array is stored by reference, so later edits to it change what a later
		// serialization sends.
		this.channelIds = channels;
		this.hideUnavailableOffers = bHideUnavailableOffers;
		this.offerType = OfferType;
		this.distanceType=distanceType;
		this.venueId=venueId;
		this.branchId=branchId;
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject jsonObj = prepareHeader();
		try {
			jsonObj.put("Latitude", latitude);
			jsonObj.put("Longitude", longitude);
			jsonObj.put("Radius", radius);
			jsonObj.put("CityID", cityID);
			jsonObj.put("HideUnavailableOffers", hideUnavailableOffers);
			jsonObj.put("CategoryID", categoryID);
			jsonObj.put("PageIndex", pageIndex);
			jsonObj.put("PageSize", pageSize);
			jsonObj.put("OfferType", offerType);
			jsonObj.put("VenueID", venueId);
			jsonObj.put("BranchID", branchId);
			jsonObj.put("DistanceType", distanceType);
			
			// A non-null array, even an empty one, replaces ChannelID. For example, {3, 5} gives
			// "ChannelIds":[3,5] and no ChannelID key, and {} gives "ChannelIds":[].
			if(channelIds!=null){
				JSONArray jsonChannelIds= new JSONArray();
				for(int i=0;i<channelIds.length;i++){
					jsonChannelIds.put(channelIds[i]);
				}
				jsonObj.put("ChannelIds", jsonChannelIds);
			}else{			
				// Reached only when channelIds is null, which is always the case for the
				// single-channel constructor.
				jsonObj.put("ChannelID", channelId);
			}

		} catch (JSONException e) {
			// A failed put is only logged, and the partly built object is still returned below.
			e.printStackTrace();
		}
		L.d("CmdOffersByBranchVenue", "GetJsonRequestByteArray", "Request code: " + getRequestCode());

		// Encoded with the platform default charset.
		return jsonObj.toString().getBytes();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return the PageIndex
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * @return the PageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @return the cityID
	 */
	public int getCityID() {
		return cityID;
	}

	/**
	 * @return the radius
	 */
	public int getRadius() {
		return radius;
	}

	/**
	 * @return the categoryID
	 */
	public String getCategoryID() {
		return categoryID;
	}

	/**
	 * @return the userToken
	 */
	public String getUserToken() {
		return userToken;
	}

	/**
	 * @return the channel
	 */
	public int getChannelID() {
		// After the array constructor this returns 0 unless setChannelID was called, because the
		// ids live in channelIds.
		return channelId;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	public void setChannelID(int channel) {
		// The new value is serialized only while channelIds is null. With the array constructor it
		// has no effect on the request.
		this.channelId = channel;
	}

	@Override
	public boolean isSupportJson() {
		return supportJson;
	}

	@Override
	public Response createResponseObject() {
		return new RspOffersByBranchVenue();
	}

	@Override
	public int getRequestCode() {
		return 415;
	}
}
