package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.items.OfferRedemption;
import com.android.core.responses.Response;
import com.android.core.responses.RspOfferRedeemMany;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * With this command I send the server, that this user has "swiped" this offers.
 * 
 * 
 */
public class CmdOferRedeemMany extends Command {
	// flag used for sending the request as json or xml
	private boolean supportJson = true;

	// page parameters
	private OfferRedemption[] redeemedOffersArray = null;
	private String userToken;

	/**
	 * Class Constructor
	 * 
	 * @param userSession
	 *            user session
	 * @param uToken
	 *            user token
	 * @param redeemedOffers
	 *            array holding OfferRedemption objects with the redemption
	 *            information
	 * @param languageCode
	 *            current language according to current country and user choice
	 * @param countryId
	 *            (Integer) – the id of the country of the current request.
	 */

	public CmdOferRedeemMany(String userSession, String uToken, OfferRedemption[] redeemedOffers, String languageCode,
			int countryId) {
		super(userSession, uToken, languageCode, countryId);

		redeemedOffersArray = redeemedOffers;
		userToken = uToken;

		// A null array is tolerated here, but getJsonRequestByteArray will still dereference it.
		if (redeemedOffers != null) {
			for (int i = 0; i < redeemedOffers.length; i++) {
				// Each element is dereferenced, so a null element throws here.
				redeemedOffers[i].showInfo();
			}
		}
	}

	/**
	 * @return new RspOfferRedeemMany
	 */
	@Override
	public Response createResponseObject() {
		return new RspOfferRedeemMany();
	}

	/**
	 * @return Json Request Byte Array
	 */
	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();

		try {
			JSONArray offerRedemptions = new JSONArray();
			// Both a null array and a null element throw NullPointerException, which is not
			// caught. An empty array sends an empty OfferRedemptions list.
			for (int i = 0; i < redeemedOffersArray.length; i++) {
				offerRedemptions.put(redeemedOffersArray[i].getJson());
			}
			json.put("OfferRedemptions", offerRedemptions);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		L.d("CmdOferRedeemMany", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}

	/**
	 * Gets request code
	 * 
	 * @return the request code
	 */
	@Override
	public int getRequestCode() {
		// Fixed request code for batch redemption.
		return 225;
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
