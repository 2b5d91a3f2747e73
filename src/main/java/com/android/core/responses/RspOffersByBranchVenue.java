/*
 * Parses an offers reply into OfferInfo objects, one per element of "Results", plus the
 * TotalResults count. That count is stored as given and is not compared with the Results length.
 * getOffersArray returns the same elements as a fresh list.
 */
package com.android.core.responses;

import com.android.core.general.L;
import com.android.core.items.OfferInfo;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RspOffersByBranchVenue extends Response{

	private OfferInfo[] offers;
	private int totalResults;
	
	@Override
	public boolean parseFromRawData(byte[] rawData) throws ParseException {
		boolean ret = false;
		try
		{
			String aux = new String(rawData);
			L.d("RspOffers", "parseFromJSON", aux);
			JSONObject json = new JSONObject(aux);
			// Read first, so a missing or non-integer TotalResults fails the parse before offers
			// is replaced.
			this.totalResults = json.getInt("TotalResults");
			JSONArray resultArray = json.getJSONArray("Results");
			this.offers = new OfferInfo[resultArray.length()];
			for (int i=0; i<resultArray.length(); i++)
			{
				offers[i] = new OfferInfo();
				offers[i].buildFromJson(resultArray.getJSONObject(i));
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

	public int getVenuesListLength()
	{
		return this.offers.length;
	}
	
	public int getTotalResults() {
		return this.totalResults;
	}
	
	public OfferInfo[] getOffers() 
	{
		return this.offers;
	}
	
	public ArrayList<OfferInfo> getOffersArray()
	{
		// Built anew on each call, so changes to the returned list do not touch offers; a null
		// offers gives an empty list.
		ArrayList<OfferInfo> ret = new ArrayList<OfferInfo>();
		if(offers != null)
		{
			for(OfferInfo o: offers)
			{
				ret.add(o);
			}
		}
		return ret;
	}

	@Override
	public int getResponseCode()
	{
		return 515;
	}
}
