/*
 * Response whose parse accepts any body, including an empty one, and returns true without reading
 * it.
 */
package com.android.core.responses;

import java.text.ParseException;

public class RspOfferMultiDeCloud extends Response{

	@Override
	public final int getResponseCode () {
		return 327;
	}

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {
		return true;
	}

}
