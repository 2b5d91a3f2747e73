/*
 * Parses a redeem reply only to confirm that it is a JSON object holding an integer "ErrorType".
 * parseFromRawData returns true in that case, and false on a JSONException or OutOfMemoryError.
 * The whole body is written to the log.
 */
package com.android.core.responses;

import com.android.core.general.L;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class RspOfferRedeem extends Response {
	
	public static int OFFER_DOWNLOAD_STANDARD_ID = 0;
	public static int OFFER_DOWNLOAD_FAILURE_ID = -1;
	
	private int offerDownloadId;
	
	@Override
	public int getResponseCode () {
		return 510;
	}

	@Override
	public boolean parseFromRawData(byte[] data) throws ParseException {
		
		boolean ret = false;
		
		try {
			
			// A null array throws NullPointerException here, which is not caught.
			String aux = new String(data);
			
			L.d("RspOfferRedeem", "ParseFromRawData", "This is the response: " + aux);
			
			JSONObject json = new JSONObject(aux);
			
			// Only checks that the field is present; the value is not kept
			json.getInt("ErrorType");
			
			ret = true;
		
		} catch (JSONException e) {
			ret = false;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			ret = false;
		}
		
		return ret;
	}
	
	
	public int getOfferDownloadId() {
		return offerDownloadId;
	}
	
	
	/**
	 * Logs offerDownloadId as it currently stands, without reparsing anything.
	 */
	public void showInfo() {
		L.d("RspOfferRedeem", "ShowInfo", "OfferDownloadId: " + offerDownloadId);
	}


}
