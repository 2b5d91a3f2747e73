/*
 * Response whose parse ignores the body and reports success for any input.
 */
package com.android.core.responses;

import java.text.ParseException;

public class RspPasswordReminderByEmail extends Response {
	
	@Override
	public final int getResponseCode () {
		return 322;
	}

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {
		return true;
	}

}
