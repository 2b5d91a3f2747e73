package com.jalritix.android.dealcloud.net.responses;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope with status, message and a raw Gson data object; Gson fills the fields by the
 * serialized names.
 */
public class BaseGCResponse
	{
	@SerializedName("status")
	public int status;
	
	@SerializedName("message")
	public String message;
	
	@SerializedName("data")
	public JsonObject data;
	}
