/*
 * Turns a JSON reply whose "Results" array holds one object per entry into a Venue array, each
 * element filled by buildFromOffersVenueJson. Success is reported as a boolean instead of an
 * exception, and the array can be read with getOffers or replaced with setOffers.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.Venue;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfRspSynchronizeCloudCoupons extends Response{
	
	private Venue[] offers;

	public CopyOfRspSynchronizeCloudCoupons() 
	{
		
	}
	
	@Override
	public boolean parseFromRawData(byte[] rawData) throws ParseException 
	{
		boolean ret = false;
		try
		{
			// Decoded with the platform default charset.
			String aux = new String(rawData);
			L.d("RspSynchronizeCloudCoupons", "parseFromJSON", aux);
			JSONObject json = new JSONObject(aux);
			JSONArray resultArray = json.getJSONArray("Results");
			// Assigned before the loop, so if any element fails, offers keeps a partly filled
			// array with null slots while the method returns false.
			this.offers = new Venue[resultArray.length()];
			for (int i=0; i<resultArray.length(); i++)
			{
				offers[i] = new Venue();
				offers[i].buildFromOffersVenueJson(resultArray.getJSONObject(i));
			}
			ret = true;
		}
		catch(JSONException e)
		{
			ret = false;
			e.printStackTrace();
		}
		catch(java.lang.OutOfMemoryError e)
		{
			ret = false;
		}
		return ret;
	}

	@Override
	public int getResponseCode() {
		return 513;
	}
	
	public Venue[] getOffers()
	{
		return offers;
	}

	public void setOffers(Venue[] offers)
	{
		this.offers = offers;
	}
	
	public void showInfo()
	{
		L.d("RspSynchronizeCloud", "showInfo", "");
		if(offers != null)
		{
			L.d("RspSynchronizeCloudCoupons", "showInfo", "TotalOffers = " + offers.length);
		}
	}
}
