package com.android.core.commands;

import com.android.core.R;
import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspLoginUser;
import com.base.android.library.utils.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the login command. The one that send login creditionals like
 * username/password and informations about the session and return data
 * according to current user login state.
 * 
 * 
 */
public class CmdLoginUser extends Command {
	// flag used for sending the request as json or xml
	private boolean supportJson = true;

	// login parameters
	private String emailAddress;
	private String password;
	private String deviceUID; // the device unique identifier
	private String deviceToken; // the push token
	private String deviceOSVersion; // app version string
	private int utcOffset;

	/**
	 * Class Constructor
	 * 
	 * @param userSession
	 *            user session
	 * @param emailAddress
	 *            the email address of the user
	 * @param password
	 *            the password of the user
	 * @param deviceUID
	 *            the device unique identifier
	 * @param deviceToken
	 *            the push token.
	 * @param languageCode
	 *            current language according to current country and user choice
	 * @param utcOffset
	 *            the offset from UTC to client local timezone
	 * @param countryId
	 *            (Integer) – the id of the country of the current request.
	 */
	public CmdLoginUser(String userSession, String emailAddress, String password, String deviceUID, String deviceToken,
			int utcOffset, String languageCode, int countryId) {
		// An empty user token is passed because login happens before a token exists.
		super(userSession, "", languageCode, countryId);
		this.emailAddress = emailAddress;
		this.password = password;
		this.deviceUID = deviceUID;
		this.deviceToken = deviceToken;
		// The value sent as DeviceOsVersion is read from the app_version resource.
		this.deviceOSVersion = App.getContext().getResources().getString(R.string.app_version);
		this.utcOffset = utcOffset;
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

	/**
	 * Sends credentials, device data and the UTC offset on top of the shared header.
	 */
	@Override
	public byte[] getJsonRequestByteArray() {
		// the base
		JSONObject json = prepareHeader();
		try {
			json.put("EmailAddress", emailAddress);
			json.put("Password", password);
			json.put("DeviceUID", deviceUID);
			json.put("DeviceToken", deviceToken);
			json.put("DeviceOsVersion", deviceOSVersion);
			// UtcOffset is sent exactly as the caller supplied it; no units are converted here.
			json.put("UtcOffset", utcOffset);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Serialize before the remove so the sent body still carries the password while the log
		// does not.
		String body = json.toString();
		json.remove("Password"); // keep the password out of the log
		L.d("CmdLoginUser", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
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
		// Fixed request code identifying the user login to the server.
		return 220;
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
