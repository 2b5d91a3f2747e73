package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspRedeemMerchantCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a merchant redemption code for a venue branch to the server.
 *
 */
public class CmdRedeemMerchantCode extends Command {
	// flag used for sending the request as json or xml
	private boolean supportJson = true;

	private String redemptionCode;
	private int venueId;
	private long branchId;

	/**
	 * Class Constructor
	 * 
	 * @param userSession
	 *            user session
	 * @param token
	 *            user token (not sent; an empty token is used)
	 * @param venueId
	 *            - the id of the venue
	 * @param code
	 *            - the redemption code
	 * @param branchId
	 *            - the venue branch id
	 * @param languageCode
	 *            current language according to current country and user choice
	 * @param countryId
	 *            (Integer) – the id of the country of the current request.
	 */
	
	public CmdRedeemMerchantCode(String userSession, String token, int venueId, 
			String code, long branchId, String languageCode, int countryId) {
		// The token parameter is ignored and an empty token is sent.
		super(userSession, "", languageCode, countryId);
		
		this.redemptionCode = code;
		this.venueId = venueId;
		this.branchId = branchId;
	}
	/**
	 * @return new RspRedeemMerchantCode
	 */
	@Override
	public Response createResponseObject() {
		return new RspRedeemMerchantCode();
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		// the base
		JSONObject json = prepareHeader();
		
		try {
			json.put("VenueID", venueId);
			// branchId is a long, while VenueID is an int.
			json.put("VenueBranchID", branchId);
			json.put("RedemptionCode", redemptionCode);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		L.d("CmdRedeemMerchantCode", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
		
	}

	@Override
	public final int getRequestCode() {
		// Fixed request code identifying the merchant code redemption.
		return 293;
	}

	@Override
	public boolean isSupportJson() {
		return supportJson;
	}
}
