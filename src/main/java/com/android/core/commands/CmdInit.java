package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspInit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the init command. The one that initialize the sever and the user for
 * the first time.
 * 
 */
public class CmdInit extends Command {
	// flag used for sending the request as json or xml
	private boolean supportJson = true;

	// init parameters
	private String manufacter;
	private String model;
	private int osVersion;

	private int type; // the ad type
	private double latitude;
	private double longitude;
	private int cityId;
	private int channelId; // offer channel (for example mobile..)
	private int categoryId; // category types - offer...
	private int radius; // muximum distance between the offer and the user
	// mcnc = mobile country code and mobile network code
	private String simcard;

	private int distanceType; // distance in kilometers or miles
	private boolean adReqRequired;
	private boolean versionReqRequired;
	private boolean requestUserCode;
	private String deviceUID; // the unique identifier of the device
	private String pushToken; // the push token
	private String thirdPartyPushToken;

	/**
	 * Class Constructor
	 * 
	 * @param userSession
	 *            user session
	 * @param userToken
	 *            user Token
	 * @param type
	 *            the ad type
	 * @param categoryId
	 *            category types - offer...
	 * @param countryId
	 *            (Integer) – the id of the country of the current request.
	 * @param latitude
	 *            current location latitude
	 * @param longitude
	 *            current location longitude
	 * @param cityId
	 *            user current city id
	 * @param channelId
	 *            offer channel (for example mobile..)
	 * @param radius
	 *            muximum distance between the offer and the user
	 * @param languageCode
	 *            current language according to current country and user choice
	 * @param simcard
	 *            mcnc = mobile country code and mobile network code
	 * @param distanceType
	 *            distance in kilometers or miles
	 * @param adReqRequired
	 *            whether an ad request is part of the request
	 * @param versionReqRequired
	 *            does client version analysis as part of the response of the
	 *            request
	 * @param requestUserCode
	 *            does request mobile app user code from the server
	 * @param deviceUID
	 *            device unique identifier
	 * @param pushToken
	 *            device push token
	 * @param thirdPartyPushToken
	 *            Third party push token
	 * @param manufacter
	 *            the manufacturer of the device
	 * @param model
	 *            model Build The end-user-visible name for the end product.
	 * @param deviceOSVersion
	 *            the version of the current android system
	 */
	public CmdInit(String userSession, String userToken, int type, double latitude, double longitude, int cityId,
			String languageCode, int channelId, int categoryId, int countryId, int radius, String simcard,
			int distanceType, boolean adReqRequired, boolean versionReqRequired, boolean requestUserCode,
			String deviceUID, String pushToken, String thirdPartyPushToken, String manufacter, String model,
			int deviceOSVersion) {
		super(userSession, userToken, languageCode, countryId);
		this.manufacter = manufacter;
		this.model = model;
		this.osVersion = deviceOSVersion;

		this.type = type;
		this.latitude = latitude;
		this.longitude = longitude;
		this.cityId = cityId;
		this.channelId = channelId;
		this.categoryId = categoryId;

		this.radius = radius;
		this.simcard = simcard;
		this.distanceType = distanceType;
		this.deviceUID = deviceUID;
		this.pushToken = pushToken;
		this.thirdPartyPushToken = thirdPartyPushToken;
		this.adReqRequired = adReqRequired;
		this.versionReqRequired = versionReqRequired;
		this.requestUserCode = requestUserCode;
	}

	/**
	 * return a new empty init response object for parsing (Json/XML) the data
	 * that will be downloaded from the sever.
	 * 
	 * @return a new empty RspInit object.
	 */
	@Override
	public Response createResponseObject() {
		return new RspInit();
	}

	/**
	 * Builds the init body on top of the shared header from prepareHeader. A JSONException stops
	 * the remaining puts, but the partly filled object is still sent.
	 */
	@Override
	public byte[] getJsonRequestByteArray() {
		// the base
		JSONObject json = prepareHeader();
		try {
			json.put("mf", manufacter);
			json.put("md", model);
			json.put("osv", osVersion);
			json.put("CategoryID", categoryId);
			json.put("ChannelID", channelId);
			json.put("Latitude", latitude);
			json.put("Longitude", longitude);
			json.put("Radius", radius);
			json.put("CityID", cityId);
			json.put("DistanceType", distanceType);
			// Mcnc is left out entirely when the SIM value is null, empty or the literal "NO_SIM",
			// so the server never receives that placeholder.
			if (simcard != null && !simcard.equals("") && !simcard.equals("NO_SIM"))
				json.put("Mcnc", simcard);

			// Ad and version requests travel as nested objects, each with its own IsRequired flag.
			// The ad type is sent only inside AdReq.
			JSONObject adJson = new JSONObject();
			adJson.put("IsRequired", adReqRequired);
			adJson.put("AdType", type);
			json.put("AdReq", adJson);

			JSONObject versionJson = new JSONObject();
			versionJson.put("IsRequired", versionReqRequired);
			json.put("VersionReq", versionJson);

			// Device id and both push tokens are put even when null; org.json drops a key whose
			// value is null.
			json.put("DeviceUdid", deviceUID);
			json.put("PushToken", pushToken);
			json.put("ThirdPartyPushToken", thirdPartyPushToken);

			json.put("AppInitRequestUserCode", requestUserCode);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only the request code is logged; the body, header values included, stays out of the log.
		L.d("CmdInit", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		// getBytes() with no charset uses the platform default encoding.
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
		// Fixed request code the server uses to pick the parser for this body; it must not collide
		// with another command's code.
		return 411;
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
