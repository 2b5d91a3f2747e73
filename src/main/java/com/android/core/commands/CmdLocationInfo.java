package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspLocationInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the location information command. The one that return data according
 * to the current user location.
 * 
 * 
 */
public class CmdLocationInfo extends Command {
	// flag used for sending the request as json or xml
	private boolean supportJson = true;

	// location information parameters
	private double latitude;
	private double longitude;

	/**
	 * Class Constructor
	 * 
	 * @param userSession
	 *            user session
	 * @param token
	 *            user token
	 * @param languageCode
	 *            current language according to current country and user choice
	 * @param latitude
	 *            current location latitude
	 * @param longitude
	 *            current location longitude
	 */
	public CmdLocationInfo(String userSession, String token, double latitude, double longitude, String languageCode) {
		// This command uses the constructor that takes no country id.
		super(userSession, token, languageCode);
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * return a new empty location response object for parsing (Json/XML) the
	 * data that will be downloaded from the sever.
	 * 
	 * @return a new empty RspLocationInfo object.
	 */
	@Override
	public Response createResponseObject() {
		return new RspLocationInfo();
	}

	/**
	 * Sends only the shared header plus the current coordinates.
	 */
	@Override
	public byte[] getJsonRequestByteArray() {
		// the base
		JSONObject json = prepareHeader();
		// A JSONException is only printed, so the request may still go out without the
		// coordinates.
		try {
			json.put("Latitude", latitude);
			json.put("Longitude", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the request code is logged; the body, header values included, stays out of the log.
		L.d("CmdLocationInfo", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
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
		// Fixed request code that tells the server how to parse this body; it must stay distinct
		// from the other commands' codes.
		return 402;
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
