/*
 * Gson target whose offers array holds the parsed deal records.
 */
package com.jalritix.android.dealcloud.net.responses;

import com.google.gson.annotations.SerializedName;

public class ResponseData
	{
	@SerializedName("offers")
	public Deals.DealTransferObject[] deals;
	}
