package com.android.core.items;

import com.android.core.general.L;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*!
\ingroup items
\brief Alerts options list
*/
public class AlertOptions implements Serializable
{
	/**
	 * Instances are Serializable; changing the fields changes the stored form even though this id
	 * stays at 1.
	 */
	private static final long serialVersionUID = 1L;
	
	private int alertTypeId;//! The alert type id
	private String name;//! The alert name
	private String description;//! Alert type description
	private boolean isSelected;//! if the alert is selected or not
	
	/*!
	*  Parses from a JSON object
	*  \param json JSON object.
	*/
	public void parseFromJson(JSONObject json) 
	{
		// All four keys are required; a missing one leaves later fields at their defaults and only
		// a stack trace is logged.
		try {
			alertTypeId = json.getInt("AlertTypeID");
			name = json.getString("Name");
			description = json.getString("Description");
			isSelected = json.getBoolean("IsSelected");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/*!
	*  Returns the data object in JSON format.
	*  \return The data object in Json format.
	*/
	public JSONObject getJson() 
	{
		JSONObject json = new JSONObject();
		
		try 
		{
			json.put("AlertTypeID",alertTypeId);
			json.put("Name",name);
			json.put("Description",description);
			json.put("IsSelected",isSelected);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// Every call logs the full JSON body at debug level.
		L.d("AlertOptions","getJson","JSON: " + json.toString());

		return json;
	}
	
	public String getName() {
		return name;
	}
	
	public int getAlertItemType()
	{
		return alertTypeId;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public void showInfo()
	{
		L.d("Media","showInfo","AlertTypeId: " + alertTypeId + " Name: " + name + " Description: " + description + " IsSelected: " + isSelected);
	}
}
