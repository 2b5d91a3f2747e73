package com.android.core.commands;

import com.android.core.R;
import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspLoginMerchant;
import com.base.android.library.utils.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the merchant login command. The one that send login creditionals
 * like username/password and informations about the session and return data
 * according to current user login state.
 * 
 */
public class CmdLoginMerchant extends Command {
	// flag used for sending the request as json or xml
	private boolean supportJson = true;

	// login parameters
	private String emailAddress;
	private String password;
	private String deviceUID; // the device unique identifier
	private String deviceToken; // the push token
	private String deviceOSVersion; // app version string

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
	 */
	public CmdLoginMerchant(String userSession, String emailAddress, String password, String deviceUID,
			String deviceToken, String languageCode) {
		// An empty user token is passed because the user is not logged in yet.
		super(userSession, "", languageCode);
		this.emailAddress = emailAddress;
		this.password = password;
		this.deviceUID = deviceUID;
		this.deviceToken = deviceToken;
		// The value sent as DeviceOsVersion is read from the app_version resource, not from the
		// system version.
		this.deviceOSVersion = App.getContext().getResources().getString(R.string.app_version);
	}

	/**
	 * return a new empty RspLoginMerchant object for parsing (Json/XML) the
	 * data that will be downloaded from the sever.
	 * 
	 * @return a new empty RspLoginMerchant object.
	 */
	@Override
	public Response createResponseObject() {
		return new RspLoginMerchant();
	}

	/**
	 * The body string is captured before the password is removed, so the bytes sent still contain
	 * it.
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

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Order matters: serialize first, then strip the password, then log. Moving the remove
		// above this line would send a body with no password.
		String body = json.toString();
		json.remove("Password"); // keep the password out of the log
		// The log tag reads CmdLoginUser, not this class's name.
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
		// Fixed request code identifying the merchant login to the server.
		return 294;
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
