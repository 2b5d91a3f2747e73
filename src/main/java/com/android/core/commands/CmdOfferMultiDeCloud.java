package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspOfferMultiDeCloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a list of offer download ids, and optionally offer ids, to the server.
 * 
 * 
 */
public class CmdOfferMultiDeCloud extends Command {
	// flag used for sending the request as json or xml
	private boolean supportJson = true;

	// page parameters
	private long[] offerDownloadIds;
	private long[] offerIds;
	private int position;

	/**
	 * Class Constructor
	 * 
	 * @param userSession
	 *            user session
	 * @param userToken
	 *            user token
	 * @param offerDownloadIds
	 *            the download ids for the offers
	 * @param offerIds
	 *            the offer ids, may be null
	 * @param languageCode
	 *            current language according to current country and user choice
	 * @param position
	 *            position of the offer in the list to be use by the adapter
	 * @param countryId
	 *            (Integer) – the id of the country of the current request.
	 */

	public CmdOfferMultiDeCloud(String userSession, String userToken, long[] offerDownloadIds, long[] offerIds,
			String languageCode, int position, int countryId) {
		super(userSession, userToken, languageCode, countryId);
		this.offerDownloadIds = offerDownloadIds;
		this.offerIds = offerIds;
		this.position = position;
	}

	/**
	 * @return new RspOfferMultiDeCloud
	 */
	@Override
	public Response createResponseObject() {
		return new RspOfferMultiDeCloud();
	}

	/**
	 * @return Json Request Byte Array
	 */
	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			JSONArray array = new JSONArray();
			// offerDownloadIds must not be null; a null array throws an uncaught
			// NullPointerException.
			for (int i = 0; i < offerDownloadIds.length; i++) {
				array.put(offerDownloadIds[i]);
			}
			json.put("OfferDownloadIds", array);

			// OfferIds is added only when offerIds is not null. The two arrays are not checked for
			// equal length.
			if (offerIds != null) {
				JSONArray arrayOfferIds = new JSONArray();
				for (int i = 0; i < offerIds.length; i++) {
					arrayOfferIds.put(offerIds[i]);
				}
				json.put("OfferIds", arrayOfferIds);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		L.d("CmdOfferMultiDeCloud", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}

	/**
	 * Gets request code
	 * 
	 * @return the request code
	 */
	@Override
	public final int getRequestCode() {
		// Fixed request code identifying this request to the server.
		return 227;
	}

	/**
	 * Position for the adapter
	 * 
	 * @return position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Position for the adapter
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Check if the command support json
	 * 
	 * @return supportJson
	 */
	@Override
	public boolean isSupportJson() {
		return supportJson;
	}

}
