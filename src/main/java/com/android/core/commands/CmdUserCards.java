/*
 * Requests the user's cards. The body is exactly the object from prepareHeader with no fields
 * added, and RspUserCards parses the reply under request code 277. Unlike CmdUserAlerts, this
 * command passes a country id to the base constructor.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspUserCards;

import org.json.JSONObject;

public class CmdUserCards extends Command {

	private boolean supportJson = true;

	public CmdUserCards(String userSession, String token, String languageCode, int countryId) {
		super(userSession, token, languageCode, countryId);
	}

	@Override
	public Response createResponseObject() {
		return new RspUserCards();
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		final JSONObject json = prepareHeader();
		L.d("CmdUserCards", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		// The string is converted with the platform default charset, which is UTF-8 on Android.
		return json.toString().getBytes();
	}

	@Override
	public final int getRequestCode() {
		return 277;
	}

	@Override
	public boolean isSupportJson() {
		return supportJson;
	}

}
