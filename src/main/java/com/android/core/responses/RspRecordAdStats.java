/*
 * Response that accepts any body and returns true from its parse without reading it.
 */
package com.android.core.responses;

import java.text.ParseException;

public class RspRecordAdStats extends Response {
	
	public final int getResponseCode () {
		return 397;
	}
	
	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {
		return true;
	}

}
