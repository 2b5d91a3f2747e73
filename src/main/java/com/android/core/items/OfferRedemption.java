/*
 * Carries a single offer redemption between JSON and Java fields. The JSON constructor fills it
 * through buildFromJson, setters adjust it, and getJson turns it back into a logged JSONObject
 * under the same keys. On input only RedemptionCode and DatashareOptIn are optional; every other
 * key read must be present.
 */
package com.android.core.items;

import com.android.core.general.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * The OfferRedemption Object
 *
 */
public class OfferRedemption
{	
	private long offerDownloadId;
	private long branchId;
	private double amountSaved;
	private String redemptionDate;
	private double latitude;
	private double longitude;
	private String reference;	
	private String redemptionCode;

	private double distance;
	private long redemptionId;

	/**
	 * Starts false so a payload without DatashareOptIn reads as not opted in.
	 */
	private boolean datashareOptIn = false;

	private String userToken;
	private long offerId;
	
	public OfferRedemption()
	{
		
	}
	
	public OfferRedemption(JSONObject jsonObject)
	{
		buildFromJson(jsonObject);
	}

	/**
	 * Keys are read one after another, so the first missing or mistyped required key throws and
	 * stops the parse. Fields after it stay at their defaults; for example, a missing BranchID
	 * leaves branchId, latitude, longitude and the rest at 0, null or false. The exception is only
	 * printed, so the constructor still returns an object.
	 */
	private void buildFromJson(JSONObject jsonObject)
	{
		try
		{
			L.d("OfferRedemption", "buildFromJson", "JSON: " + jsonObject.toString());
			
			offerDownloadId = jsonObject.getLong("OfferDownloadID");
			redemptionDate = jsonObject.getString("RedemptionDate");
			branchId = jsonObject.getLong("BranchID");
			
			latitude = jsonObject.getDouble("RedemptionLatitude");
			longitude = jsonObject.getDouble("RedemptionLongitude");
			
			amountSaved = jsonObject.getDouble("AmountSaved");
			reference = jsonObject.getString("RedemptionReference");			
			userToken = jsonObject.getString("UserCode");
			offerId = jsonObject.getLong("OfferID");
			
			// Left null when the key is absent.
			if (jsonObject.has("RedemptionCode"))
				redemptionCode = jsonObject.getString("RedemptionCode");

			distance = jsonObject.getDouble("RedemptionDistance");
			redemptionId = jsonObject.getLong("RedemptionID");
			
			if (jsonObject.has("DatashareOptIn"))
				datashareOptIn = jsonObject.getBoolean("DatashareOptIn");
		}
		catch (JSONException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * put rejects a NaN or infinite double with a JSONException, so a bad latitude, for example,
	 * ends the block and returns only the keys put before it; a null string field is left out of
	 * the object, since put with a null value removes that key.
	 */
	public JSONObject getJson()
	{
		JSONObject jsonObject = new JSONObject();
		
		try
		{
			jsonObject.put("UserCode", userToken);
			jsonObject.put("OfferID", offerId);
			
			jsonObject.put("OfferDownloadID", offerDownloadId);
			jsonObject.put("BranchID", branchId);
			jsonObject.put("AmountSaved", amountSaved);
			
			jsonObject.put("RedemptionDate", redemptionDate);
			jsonObject.put("RedemptionLatitude", latitude);
			
			jsonObject.put("RedemptionLongitude", longitude);
			jsonObject.put("RedemptionReference", reference);
			jsonObject.put("RedemptionCode", redemptionCode);
			
			jsonObject.put("RedemptionDistance", distance);
			jsonObject.put("RedemptionID", redemptionId);
			jsonObject.put("DatashareOptIn", datashareOptIn);
		}
		catch (JSONException e)
		{
			e.printStackTrace();	
		}
		
		L.d("OfferRedemption", "getJson", "JSON: " + jsonObject.toString());
		
		return jsonObject;
	}
	
	/**
	 * Takes an int and widens it to the long field, so larger ids can only arrive through JSON.
	 */
	public void setOfferDownloadId(int offerDownloadId)
	{
		this.offerDownloadId = offerDownloadId;
	}
	
	public long getOfferDownloadId()
	{
		return offerDownloadId;
	}

	public void setBranchId(int branchId)
	{
		this.branchId = branchId;
	}
	
	public long getBranchId()
	{
		return branchId;
	}

	public void setRedemptionDate(String redemptionDate)
	{
		this.redemptionDate = redemptionDate;
	}
	
	public String getRedemptionDate()
	{
		return redemptionDate;
	}

	/**
	 * Takes a whole number that is stored as a double; fractional savings such as 2.5 can only
	 * come from JSON.
	 */
	public void setAmountSaved(int amountSaved)
	{
		this.amountSaved = amountSaved;
	}
	
	public double getAmountSaved()
	{
		return amountSaved;
	}
	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}
	
	public double getLatitude()
	{
		return latitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}
	
	public double getLongitude()
	{
		return longitude;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}
	
	public String getReference()
	{
		return reference;
	}
	
	public long getOfferId()
	{
		return offerId;
	}
	
	public void setOfferId(long offerId)
	{
		this.offerId = offerId;
	}
	
	public String getUserToken()
	{
		return userToken;
	}
	
	public void setUserToken(String userToken)
	{
		this.userToken = userToken;
	}
	
	public String getRedemptionCode()
	{
		return redemptionCode;
	}

	public void setRedemptionCode(String redemptionCode)
	{
		this.redemptionCode = redemptionCode;
	}
    
	/**
	 * Reflects the DatashareOptIn key read and written by the JSON methods.
	 */
	public boolean isOptIn()
	{
		return datashareOptIn;
	}
    
	public void setOptIn(boolean datashareOptIn)
	{
		this.datashareOptIn = datashareOptIn;
	}

	public void showInfo()
	{
		L.d("RedeemedOffer", "ShowInfo",
				"OfferDownloadId: " + offerDownloadId +
				" BranchId: " + branchId +
				" AmountSaved: " + amountSaved +
				" RedemptionDate: " + redemptionDate + 
				" Reference: " + reference +
				" Lat: " + latitude + 
				" Long: " + longitude +
				" DatashareOptIn: " + datashareOptIn +
				" RedemptionCode: " + redemptionCode
		);
	}
}
