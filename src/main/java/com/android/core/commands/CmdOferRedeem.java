package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.items.OfferRedemption;
import com.android.core.responses.Response;
import com.android.core.responses.RspOfferRedeem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * With this command I send the server, that this user has "swiped" this offer.
 * 
 * 
 */
public class CmdOferRedeem extends Command {
	// flag used for sending the request as json or xml
	private boolean supportJson = true;

	// page parameters
	private OfferRedemption redeemedOffer = null;
	/**
	 * The token is also kept here and returned by getUserToken.
	 */
	private String userToken;

	/**
	 * Class Constructor
	 * 
	 * @param userSession
	 *            user session
	 * @param uToken
	 *            user token
	 * @param redeemedOffers
	 *            OfferRedemption object with the redemption information
	 * @param languageCode
	 *            current language according to current country and user choice
	 * @param countryId
	 *            (Integer) – the id of the country of the current request.
	 */

	public CmdOferRedeem(String userSession, String uToken, OfferRedemption redeemedOffers, String languageCode,
			int countryId) {
		super(userSession, uToken, languageCode, countryId);

		redeemedOffer = redeemedOffers;
		userToken = uToken;
	}

	/**
	 * @return new RspOfferRedeem
	 */
	@Override
	public Response createResponseObject() {
		return new RspOfferRedeem();
	}

	/**
	 * @return Json Request Byte Array
	 */
	@Override
	public byte[] getJsonRequestByteArray() {
		// Adds one redemption as a nested object under OfferRedemption.
		JSONObject json = prepareHeader();

		try {
			// A null redeemedOffer throws NullPointerException here; only JSONException is caught.
			json.put("OfferRedemption", redeemedOffer.getJson());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		L.d("CmdOferRedeem", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}

	/**
	 * Gets request code
	 * 
	 * @return the request code
	 */
	@Override
	public int getRequestCode() {
		// Fixed request code for a single redemption; the batch variant uses a different code.
		return 410;
	}

	/**
	 * @return the user token
	 */
	@Override
	public String getUserToken() {
		return userToken;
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
