/*
 * Builds request 273 carrying a code, its code type, a domain id, a validation country id and an
 * opt-in flag, and answers with an RspDomainAuthentication. Two constructors store the same
 * values, except that the shorter one leaves optIn at false. getJsonRequestByteArray writes all
 * five keys into the prepareHeader object every time.
 */
package com.android.core.commands;

import com.android.core.general.L;
import com.android.core.responses.Response;
import com.android.core.responses.RspDomainAuthentication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class used to request for domain authentication to the backend.
 */
public class CmdDomainAuthentication extends Command {


	private String code;
	private int domainID;
	private int codeType;
	private int validationCountryId;
	/**
	 * Stays false unless the nine-argument constructor sets it.
	 */
	private boolean optIn = false;
	
	private boolean supportJson = true;
	
	/**
	 * Creates a new {@link CmdDomainAuthentication} instance with the given parameters.
	 */
	public CmdDomainAuthentication(String userSession, String userToken, int domainID, int codeType, String code, String defaultLanguageCode, int geoID, int validationCountryId) {
		// geoID is passed where other commands pass countryId. validationCountryId is kept apart
		// and sent in the body as ValidationCountryId.
		super(userSession, userToken, defaultLanguageCode, geoID);

		this.code = code;
		this.domainID = domainID;
		this.codeType = codeType;
		this.validationCountryId = validationCountryId;
	}
	
	public CmdDomainAuthentication(String userSession, String userToken, int domainID, int codeType, String code, String defaultLanguageCode, int geoID, int validationCountryId, boolean optIn) {
		super(userSession, userToken, defaultLanguageCode, geoID);

		this.code = code;
		this.domainID = domainID;
		this.codeType = codeType;
		this.validationCountryId = validationCountryId;
		this.optIn = optIn;
	}

	@Override
	public byte[] getJsonRequestByteArray() {
		JSONObject json = prepareHeader();
		try {
			json.put("CodeType", codeType);
			json.put("Code", code);
			json.put("DomainID", domainID);
			json.put("ValidationCountryId", validationCountryId);
			// OptIn is always sent, so the shorter constructor sends false rather than leaving the
			// key out.
			json.put("OptIn", optIn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		L.d("CmdDomainAuthentication", "GetJsonRequestByteArray", "Request code: " + getRequestCode());
		return json.toString().getBytes();
	}
	
	public int getRequestCode() {
		return 273;
	}

	@Override
	public Response createResponseObject() {
		return new RspDomainAuthentication();
	}
	
	public boolean isSupportJson(){
		return supportJson;
	}
}
