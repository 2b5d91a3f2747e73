package com.android.core.items;

import com.android.core.general.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds advert fields on top of the Click payload; getJson extends the parent's object rather than
 * building a new one.
 */
public class AdClick extends Click
{
	private int advertId;     //! The advert id
	private long mediaId;     //! The media id
	private long locationId;  //! The location id
	private int action;       //! The action: fresh view, click through 
	
	//! Types of ad actions
	public static int FRESH_VIEW = 1;
	/**
	 * Action codes 1 to 3 are public mutable statics, so any caller can reassign them at runtime.
	 */
	public static int CLICK_THROUGH_MAIN = 2;
	public static int CLICK_THROUGH_SECONDARY = 3;
	
	/*!
	*  Creates an advert click.
	*  \param advertId the advert id.
	*  \param mediaId the media id.
	*  \param locationId the location id.
	*  \param action the advert action.
	*/
	public AdClick(int itemType, String pageName, long itemId,int pageNum,
			int categoryId, int channelId, int radius, int cityId, int offerType,
			double latitude, double longitude, int advertId, long mediaId, long locationId,
			int action) 
	{
		super(itemType, pageName, itemId,pageNum,categoryId,channelId,
			radius,cityId, offerType,latitude, longitude);
		
		this.advertId = advertId;
		this.mediaId = mediaId;
		this.locationId = locationId;
		this.action = action;
	}

	/*!
	*  Returns the data object in JSON format.
	*  \ingroup json
	*/
	@Override
	public JSONObject getJson() 
	{
		// The parent's JSON is reused, so these four keys must not collide with keys Click already
		// writes or they overwrite them.
		JSONObject json = super.getJson();
		
		try 
		{
			json.put("adid",advertId);
		    json.put("admid",mediaId);
		    json.put("locid",locationId);
		    json.put("act",action); 
		} 
		catch (JSONException e) 
		{
			// A put failure is only logged; the partially filled object is still returned.
			e.printStackTrace();
		}
		
		return json;
	}
	
	/*!
	*  Show info
	*/
	@Override
	public void showInfo()
	{
		super.showInfo();
		L.d("AdClick","showInfo","Advert ID: " + advertId + " Media ID: " + mediaId + " Location ID: " + locationId + " Action: " + action);
	}
	
}
