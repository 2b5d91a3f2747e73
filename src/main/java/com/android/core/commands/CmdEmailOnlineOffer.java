/*
 * Sends request 254 with an offer id and an email address on top of the prepareHeader object, and
 * answers with an RspEmailOnlineOffer.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspEmailOnlineOffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the command for requesting online offer by email from the back-end server.
 * 
 */
public class CmdEmailOnlineOffer extends Command {

	private String email;
	private int offerId;
	
	private boolean supportJson = true;
	
	/**
	 * In the argument list offerId comes before email, the reverse of the field order, and geoID
	 * goes to the super constructor.
	 */
	public CmdEmailOnlineOffer(String userSession, String userToken, int offerId, String email, String defaultLanguageCode, int geoID) {
		super(userSession, userToken, defaultLanguageCode, geoID);

		this.email = email;
		this.offerId = offerId;
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			// The address goes out under the key EmailToSend.
			json.put("EmailToSend", email);
			// Both keys are put unconditionally; a null email would make put remove EmailToSend
			// instead of failing.
			json.put("OfferId", offerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("CmdEmailOnlineOffer", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	public int getRequestCode() {
		return 254;
	}

	@Override
	public Response createResponseObject() {
		return new RspEmailOnlineOffer();
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}
}
