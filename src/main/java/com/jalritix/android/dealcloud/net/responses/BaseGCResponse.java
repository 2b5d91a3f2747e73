package com.jalritix.android.dealcloud.net.responses;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Envelope with status, message and a raw org.json data object; Gson fills the fields by the
 * serialized names.
 */
public class BaseGCResponse
	{
	@SerializedName("status")
	public int status;
	
	@SerializedName("message")
	public String message;
	
	@SerializedName("data")
	public JSONObject data;
	}
