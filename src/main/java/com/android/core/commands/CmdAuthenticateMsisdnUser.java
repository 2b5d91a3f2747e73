/*
 * Builds request 416, which authenticates a user from an MSISDN and a code. The constructor stores
 * the values. getJsonRequestByteArray adds them to the header from prepareHeader, with a fixed
 * UserType of 604, and createResponseObject gives the RspAuthenticateMsisdnUser that receives the
 * reply.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspAuthenticateMsisdnUser;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdAuthenticateMsisdnUser extends Command {
	/**
	 * Nothing in this class changes this flag, so isSupportJson here always returns true.
	 */
	private boolean supportJson = true;

	private String code, msisdn;
	private int codeType, domainID, validationCountryId;

	/**
	 * Session, token, language code and countryId go to Command; domainID and validationCountryId
	 * are sent separately as the validation domain and validation country.
	 */
	public CmdAuthenticateMsisdnUser(String userSession, String userToken,
			int domainID, int codeType, String code, String msisdn, String languageCode,
			int countryId,int validationCountryId) {
		super(userSession, userToken, languageCode, countryId);
		this.code = code;
		this.domainID = domainID;
		this.codeType = codeType;
		this.validationCountryId= validationCountryId;
		this.msisdn=msisdn;
	}

	/**
	 * Serializes this command to a byte array at JSON format
	 * 
	 * @return the byte array that has the serialized command.
	 */
	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject jsonObj = prepareHeader();
		try {
			jsonObj.put("CodeType", codeType);
			jsonObj.put("Code", code);
			jsonObj.put("ValidationDomainId", domainID);
			jsonObj.put("ValidationCountryId", validationCountryId);
			jsonObj.put("Msisdn", msisdn);
			// user type for MSISDN authentication
			jsonObj.put("UserType", 604);
		} catch (JSONException e) {
			// On a JSONException the trace is printed and the partly filled object is still
			// serialized and sent.
			e.printStackTrace();
		}

		L.d("CmdAuthenticateMsisdnUser", "GetJsonRequestByteArray",
				"Request code: " + getRequestCode());
		// String.getBytes() with no argument encodes with the platform default charset.
		return jsonObj.toString().getBytes();
	}

	@Override
	public int getRequestCode() {
		return 416;
	}

	
	@Override
	public Response createResponseObject() {
		return new RspAuthenticateMsisdnUser();
	}

	
	@Override
	public boolean isSupportJson() {
		return supportJson;
	}

}
