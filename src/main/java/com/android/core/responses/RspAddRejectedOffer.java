/*
 * Treats every add-rejected-offer reply as successful without reading the bytes, under response
 * code 345.
 */
package com.android.core.responses;

import java.text.ParseException;

public class RspAddRejectedOffer extends Response {
	@Override
	public int getResponseCode() {
		return 345;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {

		return true;

	}
}
