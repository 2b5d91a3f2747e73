package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspLoginUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the Facebook login command. The one that send facebook token and
 * informations about the session and return data according to current user
 * login state.
 * 
 * 
 */
public class CmdLoginUserFacebook extends Command {
	// flag used for sending the request as json or xml
	private boolean supportJson = true;

	// facebook login parameters
	private String authToken;
	private long tokenExpiryDate;
	private String deviceUID;

	private double latitude;
	private double longitude;

	/**
	 * Class Constructor
	 * 
	 * @param userSession
	 *            user session
	 * @param authToken
	 *            the token of the user as recived from the facebook after the
	 *            user choose to login with facebook
	 * @param tokenExpiryDate
	 *            The expiration of the token.
	 * @param deviceUID
	 *            the device unique identifier
	 * @param languageCode
	 *            current language according to current country and user choice
	 * @param countryId
	 *            (Integer) – the id of the country of the current request.
	 * @param latitude
	 *            the latitude of the user.
	 * @param longitude
	 *            the longitude of the user.
	 * 
	 */
	public CmdLoginUserFacebook(String userSession, String authToken, long tokenExpiryDate, String deviceUID,
			String languageCode, int countryId, double latitude, double longitude) {
		// An empty user token is passed; the Facebook token goes in the body instead.
		super(userSession, "", languageCode, countryId);
		this.deviceUID = deviceUID;
		this.authToken = authToken;
		this.tokenExpiryDate = tokenExpiryDate;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * return a new empty RspLoginUser object for parsing (Json/XML) the data
	 * that will be downloaded from the sever.
	 * 
	 * @return a new empty RspLoginUser object.
	 */
	@Override
	public Response createResponseObject() {
		return new RspLoginUser();
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		// the base
		JSONObject json = prepareHeader();
		try {
			json.put("AuthToken", authToken);
			json.put("DeviceUID", deviceUID);
			json.put("Latitude", latitude);
			json.put("Longitude", longitude);
			// Sent in the "/Date(ms)/" text form. With tokenExpiryDate 1000 the value becomes
			// "/Date(1000)/".
			json.put("TokenExpiryDate", "/Date("+tokenExpiryDate+")/");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Capture the body before removing AuthToken so the token is sent but never logged.
		String body = json.toString();
		json.remove("AuthToken"); // keep the token out of the log
		L.d("CmdLoginUser", "CmdLoginUserFacebook", "Request code: " + getRequestCode());
		return body.getBytes();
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
		// Fixed request code; this command shares the RspLoginUser response type with the email
		// login.
		return 412;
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
