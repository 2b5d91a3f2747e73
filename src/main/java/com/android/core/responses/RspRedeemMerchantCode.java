/*
 * Response that treats every reply as parsed, whatever bytes arrive.
 */
package com.android.core.responses;

import java.text.ParseException;

public class RspRedeemMerchantCode extends Response {

	public final int getResponseCode () {
		return 393;
	}

	public boolean parseFromRawData(byte[] data) throws ParseException {
		return true;
	}
}
