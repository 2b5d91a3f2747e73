/*
 * Sends a single venue id under the key Id, on top of the header from prepareHeader, as request
 * 263. createResponseObject pairs it with an RspAddFavouriteVenue.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspAddFavouriteVenue;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdAddFavouriteVenue extends Command {

	private long id;
	
	private boolean supportJson = true;
	
	public CmdAddFavouriteVenue (String userSession, String userToken, String defaultLanguageCode, long id) {
		// This uses the three-argument super constructor, so no country id is passed.
		super(userSession, userToken, defaultLanguageCode);
		this.id = id;
	}
	
	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			json.put("Id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("CmdAddFavouriteVenue", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	@Override
	public final int getRequestCode() {
		return 263;
	}
	
	public Response createResponseObject() {
		return new RspAddFavouriteVenue();
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}
}
