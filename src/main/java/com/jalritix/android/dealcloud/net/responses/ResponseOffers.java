/*
 * Gson target for the status, message and deal data nested under a reply's response key.
 */
package com.jalritix.android.dealcloud.net.responses;

import com.google.gson.annotations.SerializedName;

public class ResponseOffers
	{
	@SerializedName("status")
	public int status;

	@SerializedName("message")
	public String message;

	@SerializedName("data")
	public ResponseData data;
	}
