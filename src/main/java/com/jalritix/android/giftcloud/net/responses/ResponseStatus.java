/*
 * Status block of a server reply with error code, message, stack trace and per-field errors;
 * isCorrect returns true whatever these hold.
 */
package com.jalritix.android.giftcloud.net.responses;

import com.google.gson.annotations.SerializedName;

public class ResponseStatus {

	@SerializedName("ErrorCode")
	public String errorCode;
	
	@SerializedName("Message")
	public String message;
	
	@SerializedName("StackTrace")
	public String stackTrace;
	
	@SerializedName("Errors")
	public ResponseError[] errors;
	
	public boolean isCorrect() {
		return true;
	}
	
}
