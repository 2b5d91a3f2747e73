/*
 * Checks a user's status by sending the existing password and UsersFbAuthToken on top of the
 * prepareHeader object. The body string is taken first, then both values are removed from the
 * object before the request code is logged. RspUserStatus parses the reply under code 286.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspUserStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdUserStatus extends Command {

	private boolean supportJson = true;

	private String password = "";
	private String usersFbAuthToken = "";

	public CmdUserStatus(String userSession, String token, String languageCode, int countryId, String password, String usersFbAuthToken) {
		super(userSession, token, languageCode, countryId);
		this.password = password;
		this.usersFbAuthToken = usersFbAuthToken;
	}

	@Override
	public Response createResponseObject() {
		return new RspUserStatus();
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		final JSONObject json = prepareHeader();
		// Build JSON
		try {
			json.put("UsersExistingPassword", password);
			json.put("UsersFbAuthToken", usersFbAuthToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String body = json.toString();
		// The password and the Facebook token are left out of the log
		json.remove("UsersExistingPassword");
		json.remove("UsersFbAuthToken");
		L.d("CmdUserStatus", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		// Returns the earlier string, so both values are still in the bytes that are sent.
		return body.getBytes();
	}

	@Override
	public final int getRequestCode() {
		return 286;
	}

	@Override
	public boolean isSupportJson() {
		return supportJson;
	}
}
