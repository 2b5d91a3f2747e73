/*
 * One error entry from a server reply: a code, the field it concerns and a message.
 */
package com.jalritix.android.giftcloud.net.responses;

import com.google.gson.annotations.SerializedName;

public class ResponseError {

	@SerializedName("ErrorCode")
	public String errorCode;
	
	@SerializedName("FieldName")
	public String fieldName;
	
	@SerializedName("Message")
	public String message;
}
