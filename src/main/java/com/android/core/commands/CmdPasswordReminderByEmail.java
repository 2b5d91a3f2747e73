package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspPasswordReminderByEmail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the password reminder by email command. The one that send the user's
 * e-mail address to the server.
 * 
 * 
 */
public class CmdPasswordReminderByEmail extends Command {
	// flag used for sending the request as json or xml
	private boolean supportJson = true;

	// the email address.
	private String userEmailAddress;

	/**
	 * Class Constructor
	 * 
	 * @param userSession
	 *            user session
	 * @param userEmailAddress
	 *            the email address of the user.
	 * @param languageCode
	 *            current language according to current country and user choice
	 * @param countryId
	 *            (Integer) – the id of the country of the current request.
	 */
	public CmdPasswordReminderByEmail(String userSession, String userEmailAddress, String languageCode, int countryId) {
		// An empty user token is passed because a password reminder needs no login.
		super(userSession, "", languageCode, countryId);
		this.userEmailAddress = userEmailAddress;
	}

	/**
	 * return a new empty RspPasswordReminderByEmail object for parsing
	 * (Json/XML) the data that will be downloaded from the sever.
	 * 
	 * @return a new empty RspPasswordReminderByEmail object.
	 */
	@Override
	public Response createResponseObject() {
		return new RspPasswordReminderByEmail();
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		// the base
		JSONObject json = prepareHeader();
		try {
			// A null address leaves the Email key out.
			json.put("Email", userEmailAddress);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		L.d("CmdPasswordReminderByEmail", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}

	/**
	 * return the request code of the current request. This code is used in
	 * contacting the server , the server from the code should know how to parse
	 * the request data.
	 * 
	 * @return the request code sent to the server - for example the login
	 *         request code is different then the init request code.
	 */
	@Override
	public final int getRequestCode() {
		// Fixed request code identifying the reminder request.
		return 222;
	}

	/**
	 * return true if the request will be send to the server in Json format and
	 * will expect Json response
	 * 
	 * @return true -> json , false -> Xml.
	 */
	@Override
	public boolean isSupportJson() {
		return supportJson;
	}

}
