/*
 * Alert category record that is filled from a JSON object and then read through getters or logged
 * with showInfo. parseFromJson reads id, item type, name, root flag and child flag, then builds
 * one OfferMedia for each MediaList entry. Every key is required, and the first missing or
 * mistyped one throws a JSONException that is only printed, so the fields after it keep their
 * earlier values.
 */
package com.android.core.items;

import com.android.core.general.L;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*!
\ingroup items
\brief Alert Category information
*/
public class CategoryAlert implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int catId;
	private int alertItemType;//! alert type of item
	private String name;//! The alert name
	private boolean isRoot;
	private boolean hasChilNodes;
	
	protected OfferMedia[] medias;//! The array of images
	
	/*!
	*  Parses from a JSON object
	*  \param json JSON object
	*/
	public void parseFromJson(JSONObject json) 
	{
		try 
		{
			catId = json.getInt("id");
			alertItemType = json.getInt("AlertItemType");
			name = json.getString("Name");
			isRoot = json.getBoolean("IsRoot");
			hasChilNodes = json.getBoolean("HasChildNodes");
			JSONArray mediaArray = json.getJSONArray("MediaList");
			
			medias = new OfferMedia[mediaArray.length()];
			
			for (int j = 0; j < mediaArray.length(); j++)
			{
				OfferMedia offerMedia = new OfferMedia();
				// The cast expects every MediaList element to be a JSON object.
				offerMedia.parseFromJson((JSONObject) mediaArray.get(j));
				
				medias[j] = offerMedia;
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	public int getCatId() {
		return catId;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isRoot() {
		return isRoot;
	}
	
	public boolean isHasChilNodes() {
		return hasChilNodes;
	}
	
	public OfferMedia[] getMedias() {
		return medias;
	}
	
	public int getAlertItemType() {
		return alertItemType;
	}
	
	public void showInfo()
	{
		L.d("Media","showInfo","Id: " + catId + " Name: " + name + " isRoot: " + isRoot + " hasChildNodes: " + hasChilNodes + " AlertItemType: " + alertItemType);
		
		// medias stays null when parsing stopped before MediaList was read, which is why it is
		// checked before looping.
		if (medias!=null)
		for (int i=0;i<medias.length;i++)
		{
			medias[i].showInfo();
		}
	}
}
