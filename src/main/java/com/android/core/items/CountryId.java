/*
 * Carries a country id that parseFromJson reads and getJson writes under the same CountryID key,
 * so the two round-trip. getJson also logs the built object.
 */
package com.android.core.items;

import com.android.core.general.L;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryId  {

	private int id;
	private int timeZoneId;
	
	/**
	 * A missing or non-integer key is printed and leaves id unchanged.
	 */
	public void parseFromJson(JSONObject o){
		try {
			this.id = o.getInt("CountryID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public JSONObject getJson(){
		JSONObject o = new JSONObject();
		try {
			o.put("CountryID", this.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("AlertOptions", "getJson", "JSON: "+o.toString());
		return o;
	}
	
	public int getId() {
		return id;
	}
	
	
	public void showInfo(){
		L.d("Media", "showInfo", "ID: "+this.id+" TimeZoneID: "+this.timeZoneId);
	}
	
}
