package com.jalritix.android.items;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A filter with a name which we can display to the user and a command code.
 */
public class Filter {
	
	private String name;
	private int code;
	
	public Filter() {
	}
	
	public Filter(String name, int code) {
		this.name = name;
		this.code = code;
	}
	
	public Filter(JSONObject object) {
		this.parseFromJson(object);
	}
	
	/**
	 * Parse the JSON to the object 
	 */
	private void parseFromJson(JSONObject object) {
		
		// A missing key or wrong type stops parsing at that point and is only logged, so the
		// object may keep default values: a null name or a code of 0.
		try {
			this.name = object.getString("FilterName");
			this.code = object.getInt("CommandCode");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The keys match those read by parseFromJson, so the output can be parsed back into an equal
	 * filter.
	 */
	public JSONObject convertToJson() {

		JSONObject object = new JSONObject();
		try {
			object.put("FilterName", this.name);
			object.put("CommandCode", this.code);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
}
