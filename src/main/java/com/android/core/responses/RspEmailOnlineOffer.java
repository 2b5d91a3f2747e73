/*
 * Treats every email-online-offer reply as successful without reading the bytes, under response
 * code 354.
 */
package com.android.core.responses;

import java.text.ParseException;

public class RspEmailOnlineOffer extends Response {
	@Override
	public final int getResponseCode() {
		return 354;
	}

	@Override
	public boolean parseFromRawData(byte[] xml) throws ParseException {

		return true;

	}
}
