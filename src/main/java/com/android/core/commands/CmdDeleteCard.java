/*
 * Sends request 276 naming one card by its id. It also remembers a position that never goes to the
 * server but is handed to the RspDeleteCard it creates.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspDeleteCard;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdDeleteCard extends Command {

	private int cardID;
	/**
	 * This value is kept only for the response object; getJsonRequestByteArray does not send it.
	 */
	private int pos;
	
	private boolean supportJson = true;
	
	public CmdDeleteCard (String userSession, String userToken, int id, int pos, String defaultLanguageCode, int countryId) {
		super(userSession, userToken, defaultLanguageCode, countryId);
		this.cardID = id;
		this.pos = pos;
	}
	
	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			json.put("CardID", cardID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("CmdDeleteCard", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	@Override
	public final int getRequestCode() {
		return 276;
	}
	
	public Response createResponseObject() {
		// A new RspDeleteCard is built on each call, and each one carries the same pos.
		return new RspDeleteCard(pos);
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}
}
