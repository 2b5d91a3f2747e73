/*
 * Response with no payload to read; its parse returns true for any input.
 */
package com.android.core.responses;

import java.text.ParseException;

public class RspResendActivationEmail extends Response {
	
	@Override
	public final int getResponseCode () {
		return 390;
	}

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {
		return true;
	}

}
