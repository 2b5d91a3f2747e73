/*
 * Gson target for an error entry with a message, the field it names, and a code.
 */
package com.jalritix.android.dealcloud.net.responses;

import com.google.gson.annotations.SerializedName;

public class ResponseError
	{
	@SerializedName("Message")
	public String message;

	@SerializedName("FieldName")
	public String fieldName;

	@SerializedName("ErrorCode")
	public String errorCode;
	}
