/*
 * Reports success for any body; parseFromRawData does not read the data.
 */
package com.android.core.responses;

import java.text.ParseException;

public class RspRecordBrowseStats extends Response {
	
	public final int getResponseCode () {
		return 396;
	}
	
	public boolean parseFromRawData(byte[] data) throws ParseException {
		return true;
	}

}
