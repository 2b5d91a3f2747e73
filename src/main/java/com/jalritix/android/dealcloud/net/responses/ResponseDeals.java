/*
 * Top-level Gson target that wraps the deals reply under response.
 */
package com.jalritix.android.dealcloud.net.responses;

import com.google.gson.annotations.SerializedName;

public class ResponseDeals
	{
	@SerializedName("response")
	public ResponseOffers responseOffers;

	/**
	 * Returns null rather than an empty array when any level is missing or no offers came.
	 */
	public Deals.DealTransferObject[] getDeals()
		{
		return (responseOffers != null && responseOffers.data != null && responseOffers.data.deals != null && responseOffers.data.deals.length > 0)
			? responseOffers.data.deals
			: null;
		}
	}
